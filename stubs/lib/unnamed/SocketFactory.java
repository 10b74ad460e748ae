package unnamed;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): makes the manager of one connection. Nothing is opened until connect().
 */
public class SocketFactory {
    public static SocketManager open(ConnectionInfo info) {
        return new SocketManager(info);
    }
}
