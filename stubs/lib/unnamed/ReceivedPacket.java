package unnamed;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): one packet read from the peer, its header and its body.
 */
public class ReceivedPacket {
    private final byte[] headBytes;
    private final byte[] bodyBytes;

    public ReceivedPacket(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
