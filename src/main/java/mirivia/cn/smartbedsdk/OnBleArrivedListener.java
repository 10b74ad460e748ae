package mirivia.cn.smartbedsdk;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Keep;

import mirivia.cn.smartbedsdk.ble.BleConnBean;

/**
 * Bluetooth counterpart of the MQTT listener: scan results, received messages, connection state
 * and network configuration status.
 */
@Keep
public interface OnBleArrivedListener {

    /**
     * 收到ble消息
     * @param bean      信息实体
     */
    @Keep
    void onCmdReceiveMsgArrived(BleConnBean bean);


    /**
     * 当前连接状态
     * @param connectState      连接状态
     */
    @Keep
    void onConnectInfoMsgArrived(int connectState);

    /**
     * 扫描设备
     * @param bluetoothDevice     设备
     */
    @Keep
    void onBluetoothFound(BluetoothDevice bluetoothDevice);


    /**
     * 设备配网信息
     * @param configureInfo     配网信息
     */
    @Keep
    void onWlanConfigurationStatus(NetConfigureInfo configureInfo);
}
