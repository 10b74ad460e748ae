package unnamed;

import java.nio.ByteOrder;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): how the stream is cut into packets. Each packet is a header of getHeaderLength()
 * bytes, then a body of getBodyLength(header, byteOrder) bytes.
 */
public interface PacketParser {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
