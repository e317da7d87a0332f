/*
 * Declares what a partner route does with lots and wafermaps. It covers creating a lot and
 * attaching refdies, marking lots as sent or to be processed, and confirming by contents, wafer
 * name or whole lot. Only the signatures are given here.
 */
package com.quariro.partner.interfaces;

import com.quariro.dto.LotVO;

import java.io.IOException;
import java.io.InputStream;

/**
 * What a partner (subcontractor) route does with lots and wafermaps.
 */
public interface PartnerInterface {

    byte[] markAsSent(LotVO lot, byte[] wafermap) throws Exception;

    LotVO markAsToBeProcessed(LotVO lot) throws Exception;

    LotVO createLot(String lotname, String item, String partner, int wafernumber, int wafersInLot, byte[] wafermap);

    void confirm(InputStream contents) throws IOException;

    LotVO attachRefdies(LotVO lot);

    void confirmWafermapsWithName(String wafername);

    boolean isCompleteLotConfirmed(String lotname);

    LotVO findWaferinfoForPartnerFilename(String filename);
}
