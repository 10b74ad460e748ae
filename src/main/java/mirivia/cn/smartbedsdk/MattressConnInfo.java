/*
 * Wraps one integer connection status. The constants name the codes it is meant to hold, but the
 * constructor and setter accept any int without checking it.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class MattressConnInfo {
    public final static int CONNECTED = 200;
    public final static int DISCONNECTED = 400;
    public final static int CLIENT_FULL = 202;
    public final static int CONNECT_ERR = 404;
    public final static int CONNECTING = 204;

    public int connectedStatus;

    public MattressConnInfo(int status) {
         this.connectedStatus = status;
    }

    @Keep
    public int getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(int connectedStatus) {
        this.connectedStatus = connectedStatus;
    }
}
