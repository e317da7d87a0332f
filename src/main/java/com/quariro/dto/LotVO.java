/*
 * Holds a subcontractor's lot in final fields: name, item, expected wafer count, fab, device,
 * wafer set and config map. setWafers and setConfig build a new lot with one field replaced and
 * leave the receiver as it was. The set and map passed in are stored as given, not copied.
 */
package com.quariro.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A lot of wafers for a subcontractor. Immutable: the setters return a changed copy.
 */
public class LotVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String item;
    /**
     * The number of wafers the lot should have, which can differ from wafers.size().
     * LotCompletePredicate compares the two to tell when an aggregated lot is whole. For example,
     * a lot holding 1 wafer with wafersInLot 2 is not yet complete.
     */
    private final int wafersInLot;
    private final String fab;
    private final String device;
    private final String subcontractor;
    private final Set<WaferVO> wafers;
    private final Map<String, String> config;

    public LotVO(Long id, String name, String item, int wafersInLot, String fab, String device, String subcontractor,
            Set<WaferVO> wafers, Map<String, String> config) {
        this.id = id;
        this.name = name;
        this.item = item;
        this.wafersInLot = wafersInLot;
        this.fab = fab;
        this.device = device;
        this.subcontractor = subcontractor;
        this.wafers = wafers;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getItem() {
        return item;
    }

    public int getWafersInLot() {
        return wafersInLot;
    }

    public String getSubcontractor() {
        return subcontractor;
    }

    public Set<WaferVO> getWafers() {
        return wafers;
    }

    /**
     * Copies the other eight fields unchanged; callers must keep the returned lot, because the
     * receiver still holds the old wafers.
     */
    public LotVO setWafers(Set<WaferVO> wafers) {
        return new LotVO(id, name, item, wafersInLot, fab, device, subcontractor, wafers, config);
    }

    /**
     * Like setWafers, this gives a new lot and leaves the receiver's config in place.
     */
    public LotVO setConfig(Map<String, String> config) {
        return new LotVO(id, name, item, wafersInLot, fab, device, subcontractor, wafers, config);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("name", name).add("item", item)
                .add("wafersInLot", wafersInLot).add("fab", fab).add("device", device)
                .add("subcontractor", subcontractor).add("wafers", wafers).add("config", config).toString();
    }
}
