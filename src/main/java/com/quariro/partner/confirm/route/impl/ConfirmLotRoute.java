/*
 * Consumes confirmed-shipment messages from an ActiveMQ topic, replaces each body with the lot it
 * carries, and groups lots that share a subcontractor/item/name key using the injected strategy
 * and the "aggregationRepository" bean. When the "lotCompletePredicate" bean's matches method
 * returns true, the grouped exchange is sent to the per-lot topic.
 */
package com.quariro.partner.confirm.route.impl;

import com.quariro.dao.WafermapTransfer;
import com.quariro.dto.LotVO;
import com.quariro.partner.route.common.RouteBuilder;

import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.processor.aggregate.AggregationStrategy;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ConfirmLotRoute extends RouteBuilder {

    private static final Logger log = Logger.getLogger(ConfirmLotRoute.class);

    private static final Processor EXTRACT_LOT_PROCESSOR = new Processor() {

        @Override
        public void process(Exchange exchange) throws Exception {
            Message in = exchange.getIn();
            WafermapTransfer wt = in.getBody(WafermapTransfer.class);

            // Spring's Assert throws IllegalArgumentException when the body cannot be read as a
            // WafermapTransfer or has no lot, so such messages never reach the aggregator.
            Assert.notNull(wt);
            Assert.notNull(wt.getLot());

            in.setBody(wt.getLot());

        }

    };

    private static final Expression CORRELATION_EXPRESSION = new Expression() {

        @Override
        public <T> T evaluate(Exchange exchange, Class<T> type) {
            Message in = exchange.getIn();
            LotVO lot = in.getBody(LotVO.class);

            // For subcontractor "S1", item "A" and name "L7" the key is "S1/A/L7", and every lot
            // with that same triple joins one aggregate.
            String expression = String.format("%s/%s/%s", lot.getSubcontractor(), lot.getItem(), lot.getName());

            if (log.isDebugEnabled()) {
                log.debug("Created aggregation token " + expression);
            }

            return (T) expression;
        }
    };

    private final AggregationStrategy aggregationStrategy;

    public ConfirmLotRoute(AggregationStrategy aggregationStrategy) {
        this.aggregationStrategy = aggregationStrategy;
    }

    @Override
    public void routes() throws Exception {
        // The extract step must come before aggregate because the correlation expression reads the
        // body as a LotVO.
        from("activemq:topic:com.quariro.ewafermap.shipments.confirmed").process(EXTRACT_LOT_PROCESSOR)
                .aggregate(CORRELATION_EXPRESSION, aggregationStrategy)
                .aggregationRepositoryRef("aggregationRepository")
                .completionPredicate(bean("lotCompletePredicate", "matches").isEqualTo(true))
                .to("activemq:topic:com.quariro.ewafermap.shipments.confirmed.lot");
    }

}
