package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

/**
 * The bed to connect to: its advertised name and its Bluetooth address.
 */
@Keep
public class BleDeviceBean {
    @Keep
    public String name;
    @Keep
    public String address;

    @Keep
    public BleDeviceBean(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Keep
    public String getAddress() {
        return address;
    }
}
