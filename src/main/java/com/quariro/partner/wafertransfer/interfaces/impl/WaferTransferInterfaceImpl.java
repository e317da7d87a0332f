/*
 * Records wafermap transfers keyed by the SHA-1 hex digest of the wafermap bytes, and later
 * confirms pending transfers found by that digest or by filename. Sending builds a transfer from
 * the lot narrowed to one wafer, stamps it with now() and saves it. Both confirm paths load
 * unconfirmed transfers from the DAO. They pass them through a lazy transforming view that sets
 * the confirmation date and updates each transfer, then keep only the newest transfer per
 * subcontractor.
 */
package com.quariro.partner.wafertransfer.interfaces.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.quariro.dao.WafermapTransfer;
import com.quariro.dao.WafermapTransferDao;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.partner.wafertransfer.interfaces.WaferTransferInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.perf4j.StopWatch;
import org.perf4j.aop.Profiled;
import org.perf4j.log4j.Log4JStopWatch;
import org.springframework.util.Assert;

/**
 * Interactions for wafer transfer.
 */
public class WaferTransferInterfaceImpl implements WaferTransferInterface {

    private static final Logger log = Logger.getLogger(WaferTransferInterfaceImpl.class);

    private final WafermapTransferDao wafermapTransferDao;

    // -- Constructor
    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * Constructor.
     * @param wafermapTransferDao dao object for persisted transfers.
     */
    public WaferTransferInterfaceImpl(WafermapTransferDao wafermapTransferDao) {
        this.wafermapTransferDao = wafermapTransferDao;
    }

    // -- Public methods
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Mark a wafer contained in a lot and wafermap as sent.
     * @param lot wafer lot.
     * @param map wafermap file.
     */
    @Profiled
    public void markWaferAsSent(LotVO lot, WaferVO wafer, byte[] map) {

        log.info("Marking a wafer as sent.");

        // This digest is the checksum that confirmAndReturnWafermapTransfersByChecksum later
        // matches, so the same bytes must be supplied there.
        String sha = DigestUtils.shaHex(map);

        // ImmutableSet.of rejects null, so a missing wafer fails here with an exception before
        // anything is saved.
        WafermapTransfer wt = new WafermapTransfer(null, lot.setWafers(ImmutableSet.of(wafer)), now(), null, sha);
        this.wafermapTransferDao.save(wt);
    }

    /**
     * Filter the newest wafermaps. Although this filter takes a list, it assumes that all wafermaps from the same
     * subcontractor are for the same lot.
     * @param wts current wafermap transfers
     * @return the newest wafermap transfers per subcontractor
     */
    static List<WafermapTransfer> filterNewestWafermapTransfersPerSubcontractor(List<WafermapTransfer> wts) {
        StopWatch stopWatch = new Log4JStopWatch("waferTransferInterface#filterNewestWafermapTransfersPerSubcontractor");
        if (log.isDebugEnabled()) {
            // Building this message calls toString on the list; when the list is a lazy
            // transformed view, this reads every element and so runs the confirmation function.
            log.debug("Filtering the newest wafermap transfer per subcontractor for " + wts);
        }

        List<WafermapTransfer> wafermapTransfers;
        // Zero or one transfer needs no comparison, so the input list itself is returned uncopied;
        // if it is a lazy view, its element is confirmed only when the caller reads it.
        if (wts.size() < 2) {
            wafermapTransfers = wts;
        } else {
            // Maps each subcontractor to its newest transfer seen so far; a null subcontractor is
            // a valid HashMap key.
            Map<String, WafermapTransfer> newestTransfers = new HashMap<String, WafermapTransfer>();
            for (WafermapTransfer wt : wts) {
                String subcontractor = wt.getLot().getSubcontractor();

                WafermapTransfer newest = newestTransfers.get(subcontractor);

                if (newest == null) {
                    newestTransfers.put(subcontractor, wt);
                } else {
                    // Strict after() keeps the earlier entry when shipment dates are equal.
                    // Example: one subcontractor's transfers shipped at t1, then t2 > t1, then t2
                    // again; the second replaces the first and the third is ignored.
                    if (wt.getShipmentDate().after(newest.getShipmentDate())) {
                        newestTransfers.put(subcontractor, wt);
                    }

                }

            }
            // Result order follows HashMap iteration and is unspecified; the loop above has
            // already read every element.
            wafermapTransfers = ImmutableList.copyOf(newestTransfers.values());
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("Filtered the following wafermap transfers %s in %d ms",
                                    wafermapTransfers,
                                    stopWatch.getElapsedTime()));
        }
        stopWatch.stop();
        return wafermapTransfers;
    }

    /**
     * Mark a wafermap as confirmed.
     * @param wafermap wafermap file content
     */
    @Profiled (tag = "waferTransferInterface#confirmAndReturnWafermapTransfersByChecksum")
    public List<WafermapTransfer> confirmAndReturnWafermapTransfersByChecksum(byte[] wafermap) {

        log.info("Marking a wafer as confirmed for a wafermap.");

        String checksum = DigestUtils.shaHex(wafermap);
        if (log.isDebugEnabled()) {
            log.debug("Confirming wafermaps for sha " + checksum);
        }

        // Uses the same digest as markWaferAsSent, so identical bytes find the transfers recorded
        // when they were sent.
        List<WafermapTransfer> wts = this.wafermapTransferDao.findWithChecksumAndNotConfirmed(checksum);

        if (log.isDebugEnabled()) {
            log.debug("Found the following wafermaps for sha " + checksum + ": " + wts);
        }

        // Lists.transform is lazy, so confirmation and the DAO update run when an element is read.
        // With two or more transfers, filtering reads every element, so all of them are confirmed,
        // including those filtered out.
        List<WafermapTransfer> transfers = Lists.transform(wts, markAsConfirmedIfNotConfirmed);
        List<WafermapTransfer> wafermapTransfers = filterNewestWafermapTransfersPerSubcontractor(transfers);

        if (log.isDebugEnabled()) {
            log.debug("Returning the following wafermaps for sha " + checksum + ": " + wafermapTransfers);
        }

        return wafermapTransfers;
    }

    @Profiled (tag = "waferTransferInterface#confirmAndReturnWafermapTransfersByFilename")
    public List<WafermapTransfer> confirmAndReturnWafermapTransfersByFilename(String filename) {
        log.info("Marking a wafer as confirmed for filename.");

        // Spring's Assert throws IllegalArgumentException for a null filename before the DAO is
        // queried.
        Assert.notNull(filename);

        // Both debug deltas are measured from this point, so the second one also includes the
        // lookup time.
        long before = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug("Searching all transfers for filename: " + filename);
        }

        List<WafermapTransfer> wts = this.wafermapTransferDao.findWithFilenameAndNotConfirmed(filename);

        if (log.isDebugEnabled()) {
            long delta = System.currentTimeMillis() - before;
            log.debug(String.format("Found the following wafermaps for filename %s: %s in %d ms",
                                    filename,
                                    wts,
                                    delta));
        }

        List<WafermapTransfer> transfers = Lists.transform(wts, markAsConfirmedIfNotConfirmed);
        List<WafermapTransfer> wafermapTransfers = filterNewestWafermapTransfersPerSubcontractor(transfers);

        if (log.isDebugEnabled()) {
            long delta = System.currentTimeMillis() - before;
            log.debug(String.format("Returning the following wafermaps for filename %s: %s in %d ms",
                                    filename,
                                    wafermapTransfers,
                                    delta));
        }

        return wafermapTransfers;
    }

    // -- Protected methods
    // ---------------------------------------------------------------------------------------------------------

    protected Date now() {
        // Single clock for both the sent timestamp and confirmation dates; overriding now()
        // changes both.
        return new Date();
    }

    /**
     * Applied per element by the lazy views above; it mutates and persists the transfer it is
     * given and returns that same object.
     */
    private final Function<WafermapTransfer, WafermapTransfer> markAsConfirmedIfNotConfirmed =
            new Function<WafermapTransfer, WafermapTransfer>() {
                @Override
                public WafermapTransfer apply(WafermapTransfer wt) {

                    StopWatch stopWatch = new Log4JStopWatch("waferTransferInterface#markAsConfirmedIfNotConfirmed");

                    log.info("Marking a transfer as confirmed if it wasn't already confirmed.");

                    // This check keeps repeated reads of a lazy view from moving the date or
                    // issuing another update; already-confirmed transfers are returned untouched,
                    // with no DAO call.
                    if (wt.getConfirmationDate() == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("Transfer wasn't confirmed yet.  Adding confirmation date to transfer: " + wt);
                        }

                        wt.setConfirmationDate(now());
                        if (log.isDebugEnabled()) {
                            log.debug("Updating the transfer: " + wt);
                        }
                        wafermapTransferDao.update(wt);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Transfer was already confirmed.  Leaving it as it is: " + wt);
                        }
                    }

                    stopWatch.stop();
                    return wt;
                }

            };

}
