/*
 * Holds one wafer: its number, scribe, marks, its set of wafermaps and a config map of string
 * entries. setWafermaps returns a new wafer with only the wafermaps replaced. The collections
 * passed in are kept as given.
 */
package com.quariro.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A wafer of a lot with its wafermaps. Immutable: the setters return a changed copy.
 */
public class WaferVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final int wafernumber;
    private final String scribe;
    private final Set<String> marks;
    private final Set<WafermapVO> wafermaps;
    private final Map<String, String> config;

    public WaferVO(Long id, int wafernumber, String scribe, Set<String> marks, Set<WafermapVO> wafermaps,
            Map<String, String> config) {
        this.id = id;
        this.wafernumber = wafernumber;
        this.scribe = scribe;
        this.marks = marks;
        this.wafermaps = wafermaps;
        this.config = config;
    }

    public int getWafernumber() {
        return wafernumber;
    }

    public Set<WafermapVO> getWafermaps() {
        return wafermaps;
    }

    /**
     * The transfer lookup by filename reads the "filename" entry of this map.
     */
    public Map<String, String> getConfig() {
        return config;
    }

    /**
     * LotUtils.eachWafermap uses this to rebuild each wafer; the receiver keeps its old set.
     */
    public WaferVO setWafermaps(Set<WafermapVO> wafermaps) {
        return new WaferVO(id, wafernumber, scribe, marks, wafermaps, config);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("wafernumber", wafernumber).add("scribe", scribe)
                .add("marks", marks).add("wafermaps", wafermaps).add("config", config).toString();
    }
}
