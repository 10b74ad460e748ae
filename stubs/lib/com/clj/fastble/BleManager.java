package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the BLE library FastBle (com.clj.fastble), which is not served: the members the
 * app calls, written from its callers and doing the work on android.bluetooth. A scan runs on the
 * LE scanner until its rule's time-out or cancelScan; connect opens a GATT client, retries
 * failures and reports success once the services are discovered; write sends 20-byte packets one
 * after another; notify enables notifications through the characteristic's 0x2902 descriptor.
 * Every callback arrives on the main thread.
 */
public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static BleManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private BluetoothLeScanner scanner;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;
    private final Map<String, Connection> connections = new HashMap<>();
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private Handler handler;

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            main().post(() -> found(device));
        }
    };

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** Starts over with this application: no scan, no connection. */
    public void init(Application application) {
        context = application;
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        connections.clear();
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void scan(BleScanCallback callback) {
        scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        main().postDelayed(scanTimeout, scanRule.getScanTimeOut());
        scanner.startScan(leScanCallback);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        scanState = BleScanState.STATE_IDLE;
        main().removeCallbacks(scanTimeout);
        scanner.stopScan(leScanCallback);
        scanCallback.onScanFinished(new ArrayList<>(scanResults));
    }

    private void found(BluetoothDevice device) {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        String name = device.getName();
        // Only the rule's device names and fuzzy flag filter results here, while FastBle's scan
        // rule can also filter by service UUIDs and by MAC address.
        String[] names = scanRule.getDeviceNames();
        if (names != null && names.length > 0) {
            boolean match = false;
            for (String n : names) {
                match |= name != null && (scanRule.isFuzzy() ? name.contains(n) : name.equals(n));
            }
            if (!match) {
                return;
            }
        }
        for (BleDevice known : scanResults) {
            if (known.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        scanResults.add(bleDevice);
        scanCallback.onScanning(bleDevice);
    }

    /**
     * There is no check here that Bluetooth is on or that the device is present, unlike FastBle's
     * connect, which reports either case through onConnectFail and returns null.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.open();
        return connection.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        // A device with no connection gives an empty list here, where FastBle gives null.
        return connection == null ? new ArrayList<>() : connection.gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, writeUuid);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (characteristic == null || (characteristic.getProperties() & write) == 0) {
            callback.onWriteFailure(new BleException("this characteristic not support write!"));
            return;
        }
        // Null or empty data is not checked here, unlike FastBle's write, which reports it through
        // onWriteFailure.
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
        connection.writeChar = characteristic;
        connection.packets = packets;
        connection.written = 0;
        connection.writeCallback = callback;
        connection.writeNext();
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, notifyUuid);
        if (characteristic == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            callback.onNotifyFailure(new BleException("this characteristic not support notify!"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (!connection.gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
            callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail"));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Runnable timeout = () -> connection.notifyDone(descriptor, false);
        connection.pending = timeout;
        main().postDelayed(timeout, operateTimeout);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyDone(descriptor, false);
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, notifyUuid);
        if (characteristic == null || connection.notifyCallbacks.remove(characteristic.getUuid()) == null) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return connection.gatt.setCharacteristicNotification(characteristic, false)
                && connection.gatt.writeDescriptor(descriptor);
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.bleDevice);
        }
    }

    public void destroy() {
        disconnectAllDevice();
        connections.clear();
    }

    private static BluetoothGattCharacteristic characteristic(Connection connection, String serviceUuid, String uuid) {
        if (connection == null || !connection.connected) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    private Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** One device's GATT client; the android callbacks are handed on to the main thread. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retriesLeft = reConnectCount;
        /** The time-out of the open connect, write or notify. */
        Runnable pending;
        BluetoothGattCharacteristic writeChar;
        List<byte[]> packets;
        int written;
        BleWriteCallback writeCallback;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void open() {
            Runnable timeout = () -> failed(gatt, "connect timeout");
            pending = timeout;
            main().postDelayed(timeout, connectOverTime);
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        void failed(BluetoothGatt failedGatt, String why) {
            if (connected || failedGatt != gatt) {
                return;
            }
            main().removeCallbacks(pending);
            gatt.close();
            if (retriesLeft-- > 0) {
                main().postDelayed(this::open, reConnectInterval);
            } else {
                connections.remove(bleDevice.getMac(), this);
                callback.onConnectFail(bleDevice, new BleException(why));
            }
        }

        void writeNext() {
            writeChar.setValue(packets.get(written));
            main().removeCallbacks(pending);
            pending = () -> writeDone(false);
            main().postDelayed(pending, operateTimeout);
            if (!gatt.writeCharacteristic(writeChar)) {
                writeDone(false);
            }
        }

        void writeDone(boolean success) {
            main().removeCallbacks(pending);
            BleWriteCallback cb = writeCallback;
            if (cb == null) {
                return;
            }
            if (!success) {
                writeCallback = null;
                cb.onWriteFailure(new BleException("gatt writeCharacteristic fail"));
                return;
            }
            written++;
            cb.onWriteSuccess(written, packets.size(), packets.get(written - 1));
            if (written < packets.size()) {
                writeNext();
            } else {
                writeCallback = null;
            }
        }

        void notifyDone(BluetoothGattDescriptor descriptor, boolean success) {
            main().removeCallbacks(pending);
            BleNotifyCallback cb = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (cb == null || !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            if (success) {
                cb.onNotifySuccess();
            } else {
                notifyCallbacks.remove(descriptor.getCharacteristic().getUuid());
                cb.onNotifyFailure(new BleException("gatt writeDescriptor fail"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main().post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        failed(g, "discover services fail");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (!connected) {
                        failed(g, "connect fail, status " + status);
                        return;
                    }
                    connected = false;
                    connections.remove(bleDevice.getMac(), this);
                    g.close();
                    callback.onDisConnected(activeDisconnect, bleDevice, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main().post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(g, "discover services fail, status " + status);
                } else if (!connected && g == gatt) {
                    main().removeCallbacks(pending);
                    connected = true;
                    callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            main().post(() -> writeDone(status == BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main().post(() -> notifyDone(descriptor, status == BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            main().post(() -> {
                BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
                if (cb != null) {
                    cb.onCharacteristicChanged(value);
                }
            });
        }
    }
}
