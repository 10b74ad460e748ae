package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Part of the stand-in for the BLE library FastBle (com.clj.fastble, not served): a device seen
 * in a scan or made from a known address.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
