package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

/**
 * Wi-Fi configuration status handed to onWlanConfigurationStatus: 164 checking, 160 the bed
 * reported the configured router with an address (ip), 162 no such report came in time.
 */
@Keep
public class NetConfigureInfo {
    @Keep
    public int status;

    @Keep
    public String ip;

    @Keep
    public NetConfigureInfo(int status) {
        this.status = status;
    }

    @Keep
    public NetConfigureInfo(int status, String ip) {
        this.status = status;
        this.ip = ip;
    }

    @Keep
    public int getStatus() {
        return status;
    }

    @Keep
    public String getIp() {
        return ip;
    }
}
