package com.quariro.dao;

import java.util.List;

/**
 * Persisted wafermap transfers.
 */
public interface WafermapTransferDao {

    /**
     * Stores a new transfer under a new id.
     */
    void save(WafermapTransfer wafermapTransfer);

    /**
     * Stores the transfer over the one with the same id.
     */
    void update(WafermapTransfer wafermapTransfer);

    List<WafermapTransfer> findWithChecksumAndNotConfirmed(String sha);

    /**
     * Unconfirmed transfers whose lot holds a wafer with this "filename" config entry.
     */
    List<WafermapTransfer> findWithFilenameAndNotConfirmed(String filename);
}
