package com.quariro.datastore.wafermap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Keeps wafermap files in memory under the SHA-1 of their bytes.
 */
public class WafermapDataStore {

    private final Map<String, byte[]> wafermaps = new ConcurrentHashMap<String, byte[]>();

    /**
     * Stores the wafermap and returns the key to get it back with.
     */
    public String put(byte[] wafermap) {
        String key = DigestUtils.sha1Hex(wafermap);
        wafermaps.put(key, wafermap);
        return key;
    }

    public byte[] get(String key) {
        return wafermaps.get(key);
    }
}
