/*
 * Shared BLE constants: a log tag and the two characteristic UUIDs the app uses to receive
 * notifications from the device and to write commands to it.
 */
package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

import java.util.UUID;

@Keep
public class BleConstantPool {
    @Keep
    public static final  String TAG  =  "MSL BleConstantPool";
    /**
     * Both UUIDs follow the Bluetooth base UUID pattern and must match the characteristics the
     * device exposes. UUID.fromString runs when the class loads and would throw on a malformed
     * string.
     */
    @Keep
    public static final UUID UUID_NOTIFY = UUID.fromString("0000c305-0000-1000-8000-00805f9b34fb"); //ble  notify ,recv message
    @Keep
    public static final UUID UUID_WRITE = UUID.fromString("0000c303-0000-1000-8000-00805f9b34fb"); //ble write, send message
}
