/*
 * A Camel aggregation strategy that builds one lot from the lots of a group. The first exchange is
 * kept as it is, and each later exchange adds its wafers to the lot in that first exchange's body.
 */
package com.quariro.partner.confirm.route.impl;

import com.google.common.collect.ImmutableSet;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;

import org.apache.camel.Exchange;
import org.apache.camel.processor.aggregate.AggregationStrategy;

/**
 * Merges the wafers of each newly confirmed lot into the lot aggregated so far.
 */
public class LotAggregationStrategy implements AggregationStrategy {

    @Override
    public Exchange aggregate(Exchange oldExchange, Exchange newExchange) {
        if (oldExchange == null) {
            // The first exchange of a group becomes the aggregate unchanged.
            return newExchange;
        }
        LotVO aggregated = oldExchange.getIn().getBody(LotVO.class);
        LotVO confirmed = newExchange.getIn().getBody(LotVO.class);
        // All fields except the wafers come from the aggregated lot; ImmutableSet drops a wafer
        // equal to one already held.
        oldExchange.getIn().setBody(aggregated.setWafers(ImmutableSet.<WaferVO>builder()
                .addAll(aggregated.getWafers()).addAll(confirmed.getWafers()).build()));
        return oldExchange;
    }
}
