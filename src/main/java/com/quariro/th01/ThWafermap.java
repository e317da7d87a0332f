package com.quariro.th01;

/**
 * A wafermap file of the TH01 format, held as its bytes.
 */
public class ThWafermap {

    private final byte[] bytes;

    public ThWafermap(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes;
    }
}
