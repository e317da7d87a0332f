/*
 * Tests confirming wafermap transfers through WaferTransferInterfaceImpl over the in-memory DAO.
 * Transfers are created the way routes create them: MarkAsSentProcessor runs on an exchange
 * holding lot and wafer headers and the wafermap bytes. A subclass clock gives each send a later
 * time. The tests confirm by checksum and by filename, then check that a second confirm finds
 * nothing.
 */
package com.quariro.partner.wafertransfer.interfaces.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quariro.dao.WafermapTransfer;
import com.quariro.dao.impl.WafermapTransferDaoImpl;
import com.quariro.dto.LotVO;
import com.quariro.partner.route.PartnerTestSupport;
import com.quariro.partner.wafertransfer.interfaces.MarkAsSentProcessor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.junit.Test;

public class WaferTransferInterfaceImplTest extends PartnerTestSupport {

    /**
     * Every send uses these same bytes, so all transfers share one checksum.
     */
    private static final byte[] WAFERMAP = "wafermap\n".getBytes();

    /**
     * Fake clock in milliseconds. With one now() call per send, the sends land at 1000, 2000 and
     * 3000.
     */
    private long clock;

    // Each wafer is sent a second after the one before, so the newest transfer is well defined.
    private final WaferTransferInterfaceImpl wti = new WaferTransferInterfaceImpl(new WafermapTransferDaoImpl()) {
        @Override
        protected Date now() {
            return new Date(clock += 1000);
        }
    };

    private final MarkAsSentProcessor markAsSentProcessor = new MarkAsSentProcessor(wti);

    private final CamelContext context = new DefaultCamelContext();

    private void markAsSent(String subcontractor) throws Exception {
        LotVO lot = createLot(subcontractor);
        Exchange exchange = new DefaultExchange(context);
        exchange.getIn().setHeader("lot", lot);
        // Only the first wafer of the lot is sent.
        exchange.getIn().setHeader("wafer", lot.getWafers().iterator().next());
        exchange.getIn().setBody(WAFERMAP);
        markAsSentProcessor.process(exchange);
    }

    @Test
    public void confirmByChecksumReturnsTheNewestTransferPerSubcontractorAndConfirmsAll() throws Exception {
        markAsSent("X1");
        markAsSent("Y2");
        // X1 is sent at 1000 and 3000 and Y2 at 2000, so the newest X1 transfer has shipment time
        // 3000.
        markAsSent("X1");

        Map<String, Long> shipped = new HashMap<String, Long>();
        for (WafermapTransfer wt : wti.confirmAndReturnWafermapTransfersByChecksum(WAFERMAP)) {
            assertNotNull(wt.getConfirmationDate());
            shipped.put(wt.getLot().getSubcontractor(), wt.getShipmentDate().getTime());
        }
        Map<String, Long> expected = new HashMap<String, Long>();
        expected.put("X1", 3000L);
        expected.put("Y2", 2000L);
        assertEquals(expected, shipped);
        // A second confirm that finds nothing shows all three transfers, including the older X1
        // one, were confirmed.
        assertTrue(wti.confirmAndReturnWafermapTransfersByChecksum(WAFERMAP).isEmpty());
    }

    @Test
    public void confirmByFilenameConfirmsTheTransferOnceItIsRead() throws Exception {
        markAsSent("X1");

        // A filename matching no wafer's "filename" entry confirms nothing; "blub123" below
        // matches the wafer that createLot builds.
        assertTrue(wti.confirmAndReturnWafermapTransfersByFilename("other").isEmpty());
        List<WafermapTransfer> confirmed = wti.confirmAndReturnWafermapTransfersByFilename("blub123");
        assertEquals(1, confirmed.size());
        assertEquals("X1", confirmed.get(0).getLot().getSubcontractor());
        assertTrue(wti.confirmAndReturnWafermapTransfersByFilename("blub123").isEmpty());
    }

    /**
     * A null filename must be rejected with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void confirmByFilenameRejectsNoFilename() {
        wti.confirmAndReturnWafermapTransfersByFilename(null);
    }
}
