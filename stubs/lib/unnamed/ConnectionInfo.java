package unnamed;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): the address of the peer, an IP and a port.
 */
public class ConnectionInfo {
    private final String ip;
    private final int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
