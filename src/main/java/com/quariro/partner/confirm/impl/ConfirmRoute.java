/*
 * Reads the confirm queue, confirms wafermap transfers by checksum through a bean method, and
 * publishes each returned item to the confirmed-shipments topic.
 */
package com.quariro.partner.confirm.impl;

import com.quariro.partner.route.common.RouteBuilder;

import org.apache.log4j.Logger;

public class ConfirmRoute extends RouteBuilder {

    private static final Logger log = Logger.getLogger(ConfirmRoute.class);

    @Override
    public void routes() throws Exception {
        // With five concurrent consumers, messages may finish out of arrival order; streaming
        // sends split parts on as they are produced.
        from("activemq:confirm?concurrentConsumers=5").split()
            .method("waferTransferInterface", "confirmAndReturnWafermapTransfersByChecksum")
            .streaming().to("activemq:topic:com.quariro.ewafermap.shipments.confirmed");
    }
}
