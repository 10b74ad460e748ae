package unnamed;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): a packet that SocketManager.send writes to the peer as these bytes.
 */
public interface Sendable {
    byte[] toBytes();
}
