package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

/**
 * The bed's router report, read from its JSON: the router it joined, its address there, the
 * signal strength and the Wi-Fi module version.
 */
@Keep
public class BleCmdRcvBean {
    @Keep
    public String ip;
    @Keep
    public String rssi;
    @Keep
    public String routerSSID;
    @Keep
    public String version;

    @Keep
    public String getIp() {
        return ip;
    }

    @Keep
    public String getRssi() {
        return rssi;
    }

    @Keep
    public String getRouterSSID() {
        return routerSSID;
    }

    @Keep
    public String getVersion() {
        return version;
    }
}
