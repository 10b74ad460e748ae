package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

import mirivia.cn.smartbedsdk.regulate.net.NetConfig;

/**
 * The Wi-Fi settings sent in a WlanSetBean: the same apsta, ssid and password as NetConfig.
 */
@Keep
public class DataBean extends NetConfig {
}
