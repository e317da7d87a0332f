/*
 * Keeps wafermap transfers in an in-memory map keyed by ids from a counter, so iteration follows
 * the order of saves. save and update both store a fresh copy under the id. Each query skips
 * confirmed transfers, then matches on checksum or on a wafer's "filename" config entry, and
 * returns copies. A caller that changes a returned transfer must pass it back through update to
 * keep the change.
 */
package com.quariro.dao.impl;

import com.quariro.dao.WafermapTransfer;
import com.quariro.dao.WafermapTransferDao;
import com.quariro.dto.WaferVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Keeps the transfers in memory, in the order they were saved. Like a database, it hands out copies, so a
 * change to a transfer is kept only once it is updated.
 */
public class WafermapTransferDaoImpl implements WafermapTransferDao {

    /**
     * Counter for new ids; incrementAndGet runs before use, so the first save gets 1.
     */
    private final AtomicLong ids = new AtomicLong();
    private final ConcurrentNavigableMap<Long, WafermapTransfer> transfers =
            new ConcurrentSkipListMap<Long, WafermapTransfer>();

    @Override
    public void save(WafermapTransfer wafermapTransfer) {
        long id = ids.incrementAndGet();
        // Any id already in the given transfer is ignored; the stored copy carries the new id.
        transfers.put(id, copy(id, wafermapTransfer));
    }

    @Override
    public void update(WafermapTransfer wafermapTransfer) {
        // put replaces the transfer under the same id, or adds one if that id was never saved.
        transfers.put(wafermapTransfer.getId(), copy(wafermapTransfer.getId(), wafermapTransfer));
    }

    @Override
    public List<WafermapTransfer> findWithChecksumAndNotConfirmed(String sha) {
        return findNotConfirmed(wt -> wt.getSha().equals(sha));
    }

    @Override
    public List<WafermapTransfer> findWithFilenameAndNotConfirmed(String filename) {
        return findNotConfirmed(wt -> hasFilename(wt, filename));
    }

    private List<WafermapTransfer> findNotConfirmed(Predicate<WafermapTransfer> matches) {
        List<WafermapTransfer> found = new ArrayList<WafermapTransfer>();
        for (WafermapTransfer wt : transfers.values()) {
            // The confirmation check runs first, so the matcher only sees unconfirmed transfers.
            if (wt.getConfirmationDate() == null && matches.test(wt)) {
                // Returning a copy keeps setConfirmationDate on a result from changing the stored
                // transfer.
                found.add(copy(wt.getId(), wt));
            }
        }
        return found;
    }

    private static boolean hasFilename(WafermapTransfer wt, String filename) {
        for (WaferVO wafer : wt.getLot().getWafers()) {
            // Calling equals on the filename lets a wafer without a "filename" entry simply not
            // match.
            if (filename.equals(wafer.getConfig().get("filename"))) {
                return true;
            }
        }
        return false;
    }

    private static WafermapTransfer copy(Long id, WafermapTransfer wt) {
        // Only the transfer is copied; the lot is shared with the original.
        return new WafermapTransfer(id, wt.getLot(), wt.getShipmentDate(), wt.getConfirmationDate(), wt.getSha());
    }
}
