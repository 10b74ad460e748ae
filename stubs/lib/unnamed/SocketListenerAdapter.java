package unnamed;

/**
 * Part of the stand-in for the TCP socket library BedControlManager was written against (not
 * served): the connection's callbacks, each empty here, to be overridden. They run on the main
 * thread.
 */
public class SocketListenerAdapter {
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
    }

    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
    }

    public void onSocketReadResponse(ConnectionInfo info, String action, ReceivedPacket packet) {
    }
}
