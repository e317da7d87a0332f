/*
 * Checks that UnixToDos rewrites the bytes of every external format of a wafermap with CRLF line
 * ends. The rewritten bytes are stored again in the datastore, so the processed lot's format keys
 * lead to the converted bytes.
 */
package com.quariro.partner.unixtodos.impl;

import static org.junit.Assert.assertEquals;

import com.quariro.datastore.wafermap.WafermapDataStore;
import com.quariro.dto.LotVO;
import com.quariro.dto.WafermapVO;
import com.quariro.dto.utils.LotUtils;
import com.quariro.partner.route.PartnerTestSupport;

import org.junit.Test;

public class UnixToDosTest extends PartnerTestSupport {

    @Test
    public void storesEveryExternalFormatAgainWithDosLineEnds() throws Exception {
        final WafermapDataStore store = new WafermapDataStore();
        // Gives each wafermap two formats, "a" with two lines and "b" with one, so more than one
        // format per wafermap is covered.
        LotVO lot = LotUtils.eachWafermap(createLot("X1"), (l, wafer, wafermap) -> wafermap
                .addFormat("a", store.put("1\n2\n".getBytes())).addFormat("b", store.put("3\n".getBytes())));

        LotVO processed = new UnixToDos(store).process(lot);

        // Only the first wafer's first wafermap is checked.
        WafermapVO wafermap = processed.getWafers().iterator().next().getWafermaps().iterator().next();
        assertEquals("1\r\n2\r\n", new String(store.get(wafermap.getExternalFormats().get("a"))));
        assertEquals("3\r\n", new String(store.get(wafermap.getExternalFormats().get("b"))));
    }
}
