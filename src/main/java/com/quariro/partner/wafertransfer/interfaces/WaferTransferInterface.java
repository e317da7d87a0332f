package com.quariro.partner.wafertransfer.interfaces;

import com.quariro.dao.WafermapTransfer;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;

import java.util.List;

/**
 * Interactions for wafer transfer.
 */
public interface WaferTransferInterface {

    /**
     * Mark a wafer contained in a lot and wafermap as sent.
     * @param lot wafer lot.
     * @param wafer wafer that was sent.
     * @param wafermap wafermap file.
     */
    void markWaferAsSent(LotVO lot, WaferVO wafer, byte[] wafermap);

    /**
     * Mark a wafermap as confirmed.  Returns the wafermapTransfer with the set confirmation date.
     * @param wafermap wafermap file.
     */
    List<WafermapTransfer> confirmAndReturnWafermapTransfersByChecksum(byte[] wafermap);

    /**
     * Mark a wafermap as confirmed for a given filename. Returns the wafermapTransfer with
     * the set confirmation date.
     * @param filename the filename.
     * @return a list of wafermap transfers.
     */
    List<WafermapTransfer> confirmAndReturnWafermapTransfersByFilename(String filename);

}
