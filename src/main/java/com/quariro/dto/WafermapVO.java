/*
 * Holds one wafermap of a wafer with its bin counts and a map from external format name to a
 * datastore key. The public constructor starts with an empty, unmodifiable format map. addFormat
 * copies the current formats into a LinkedHashMap, adds one entry and returns a new wafermap.
 * Formats therefore iterate in the order they were added, and the receiver never changes.
 */
package com.quariro.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A wafermap of a wafer. Its external formats map a format name to the key of that format's bytes in the
 * wafermap datastore. Immutable: the setters return a changed copy.
 */
public class WafermapVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String wafer;
    private final String name;
    private final Map<String, Integer> binCounts;
    private final Map<String, String> externalFormats;

    public WafermapVO(Long id, String wafer, String name, Map<String, Integer> binCounts) {
        // Collections.emptyMap is unmodifiable, so formats are added only through addFormat or
        // setExternalFormats.
        this(id, wafer, name, binCounts, Collections.<String, String>emptyMap());
    }

    private WafermapVO(Long id, String wafer, String name, Map<String, Integer> binCounts,
            Map<String, String> externalFormats) {
        this.id = id;
        this.wafer = wafer;
        this.name = name;
        this.binCounts = binCounts;
        this.externalFormats = externalFormats;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getExternalFormats() {
        return externalFormats;
    }

    public WafermapVO setExternalFormats(Map<String, String> externalFormats) {
        return new WafermapVO(id, wafer, name, binCounts, externalFormats);
    }

    public WafermapVO addFormat(String format, String key) {
        // Copying leaves the receiver's map untouched. Adding "a" then "b" iterates a, b; adding
        // "a" again replaces its key but keeps its place.
        Map<String, String> formats = new LinkedHashMap<String, String>(externalFormats);
        formats.put(format, key);
        return setExternalFormats(formats);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("wafer", wafer).add("name", name)
                .add("binCounts", binCounts).add("externalFormats", externalFormats).toString();
    }
}
