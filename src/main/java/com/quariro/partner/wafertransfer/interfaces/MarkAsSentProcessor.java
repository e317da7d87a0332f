/*
 * Camel processing step that reads the lot and wafer from message headers and the wafermap bytes
 * from the body. It then passes all three to the wafer transfer interface, which records the wafer
 * as sent.
 */
package com.quariro.partner.wafertransfer.interfaces;

import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.perf4j.aop.Profiled;
import org.springframework.util.Assert;

/**
 * Mark wafer as sent.
 */
public class MarkAsSentProcessor implements Processor {

    private final WaferTransferInterface wti;

    /**
     * Constructor.
     * @param wti interface for dao operations.
     */
    public MarkAsSentProcessor(WaferTransferInterface wti) {
        this.wti = wti;
    }

    @Override
    @Profiled
    public void process(Exchange exchange) throws Exception {
        Message in = exchange.getIn();
        LotVO lot = in.getHeader("lot", LotVO.class);
        WaferVO wafer = in.getHeader("wafer", WaferVO.class);

        // Only the lot is required here; a missing wafer header reaches the interface as null.
        Assert.notNull(lot);

        byte[] wafermap = in.getBody(byte[].class);
        wti.markWaferAsSent(lot, wafer, wafermap);
    }

}
