package com.melderel.util_library.utils;

import unnamed.Sendable;

/**
 * One packet for the bed on the LAN, framed as BedControlManager reads the bed's own packets: a
 * 5-byte header (0x00, channel 0x01, type, body length as 2 bytes little-endian) and the body.
 * A command key goes as type 0x01 with a 4-byte little-endian body, e.g. key 4096 gives
 * 00 01 01 04 00 00 10 00 00. Raw bytes (sendTest) go as they are.
 */
public class SendPackage implements Sendable {
    private final byte[] bytes;

    public SendPackage(int key) {
        bytes = new byte[]{0x00, 0x01, 0x01, 0x04, 0x00,
                (byte) key, (byte) (key >> 8), (byte) (key >> 16), (byte) (key >> 24)};
    }

    public SendPackage(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] toBytes() {
        return bytes;
    }
}
