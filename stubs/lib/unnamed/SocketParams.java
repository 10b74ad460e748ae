/*
 * Builder collects a packet parser and byte order, copying them from an existing instance or
 * defaulting to no parser and big-endian, then build fixes them.
 */
package unnamed;

import java.nio.ByteOrder;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): the settings of one connection, the packet parser and the byte order handed to it.
 */
public class SocketParams {
    private final PacketParser packetParser;
    private final ByteOrder byteOrder;

    private SocketParams(Builder builder) {
        this.packetParser = builder.packetParser;
        this.byteOrder = builder.byteOrder;
    }

    public PacketParser getPacketParser() {
        return packetParser;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public static class Builder {
        private PacketParser packetParser;
        private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

        /** Starts from the given settings, or from the defaults when null. */
        public Builder(SocketParams from) {
            if (from != null) {
                this.packetParser = from.packetParser;
                this.byteOrder = from.byteOrder;
            }
        }

        public Builder setPacketParser(PacketParser packetParser) {
            this.packetParser = packetParser;
            return this;
        }

        public SocketParams build() {
            return new SocketParams(this);
        }
    }
}
