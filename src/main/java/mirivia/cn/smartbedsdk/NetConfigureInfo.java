package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

/**
 * Wi-Fi configuration status handed to onWlanConfigurationStatus: 164 checking, 160 the bed
 * reported the configured router with an address, 162 no such report came in time.
 */
@Keep
public class NetConfigureInfo {
    @Keep
    public int status;

    @Keep
    public NetConfigureInfo(int status) {
        this.status = status;
    }

    @Keep
    public int getStatus() {
        return status;
    }
}
