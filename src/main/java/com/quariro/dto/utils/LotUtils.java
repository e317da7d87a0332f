package com.quariro.dto.utils;

import com.google.common.collect.ImmutableSet;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;

/**
 * Helpers for lots.
 */
public final class LotUtils {

    /**
     * Gives the wafermap that replaces the given one.
     */
    public interface WafermapFunction {
        WafermapVO apply(LotVO lot, WaferVO wafer, WafermapVO wafermap) throws Exception;
    }

    private LotUtils() {
    }

    /**
     * Returns the lot with every wafermap of every wafer replaced by what the function returns for it.
     */
    public static LotVO eachWafermap(LotVO lot, WafermapFunction function) throws Exception {
        ImmutableSet.Builder<WaferVO> wafers = ImmutableSet.builder();
        for (WaferVO wafer : lot.getWafers()) {
            ImmutableSet.Builder<WafermapVO> wafermaps = ImmutableSet.builder();
            for (WafermapVO wafermap : wafer.getWafermaps()) {
                wafermaps.add(function.apply(lot, wafer, wafermap));
            }
            wafers.add(wafer.setWafermaps(wafermaps.build()));
        }
        return lot.setWafers(wafers.build());
    }
}
