package com.quariro.partner.confirm.route.impl;

import com.quariro.dto.LotVO;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;

/**
 * True once the aggregated lot holds as many wafers as the lot has.
 */
public class LotCompletePredicate implements Predicate {

    @Override
    public boolean matches(Exchange exchange) {
        LotVO lot = exchange.getIn().getBody(LotVO.class);
        return lot.getWafers().size() >= lot.getWafersInLot();
    }
}
