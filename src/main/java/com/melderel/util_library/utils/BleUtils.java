/*
 * Provisions a Bluetooth LE device with Wi-Fi credentials through the FastBle BleManager
 * singleton, reporting each stage to one OnBleListener. connectBle connects, writes a framed
 * credential packet and starts a 60 s failure timer. When that link drops, the device is found
 * again by name and reconnected. Its notifications are then gathered until a JSON reply with five
 * required keys arrives. bleRead, isNetSuccess, downTimer and reConnectTimes are shared across
 * these callbacks.
 */
package com.melderel.util_library.utils;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.clj.fastble.data.BleDevice;

import java.util.List;

import org.json.JSONObject;

import com.clj.fastble.exception.BleException;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.callback.BleWriteCallback;

public class BleUtils {
    /**
     * Created on the first getInstance call and then reused, so the listener, timer and counters
     * are shared by all callers.
     */
    private static BleUtils instance;
    private OnBleListener onBleListener;
    /**
     * Static, like TAG, so the instance setters change the single value seen everywhere.
     */
    public static String base_url = "";
    public static String TAG = "BleUtils";
    /**
     * Hex text from notifications, added to chunk by chunk. Each connectBle starts it empty.
     */
    private String bleRead = "";
    /**
     * Set only when a complete reply is parsed, and cleared by each connectBle. While it is
     * false, the 60 s timer reports onWriteNetFail.
     */
    private boolean isNetSuccess;
    private CountDownTimer downTimer;
    /**
     * Shared by both connect paths. connectBle never resets it, so a count left by connectForRead
     * carries over, while onScanning zeroes it before calling connectForRead.
     */
    private int reConnectTimes = 0;

    public static BleUtils getInstance() {
        if (instance == null)
            instance = new BleUtils();
        return instance;
    }

    /**
     * Every other method goes through BleManager, which gets the application here.
     */
    public void init(Application application) {
        BleManager.getInstance().init(application);
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public void setLogTAG(String logTAG) {
        this.TAG = logTAG;
    }

    public void setOnBleListener(OnBleListener onBleListener) {
        this.onBleListener = onBleListener;
    }

    private BleUtils() {
    }

    /**
     * 开始蓝牙扫描
     */
    public void startBleSearch() {
        // When the scan state code is anything but -1, the running scan is cancelled first, so
        // search starts with its own 40 s rule.
        if (BleManager.getInstance().getScanSate().getCode() != -1)
            BleManager.getInstance().cancelScan();
        search();
    }

    /**
     * 停止蓝牙扫描
     */
    public void stopBleSearch() {
        BleManager.getInstance().cancelScan();
    }

    /**
     * 向蓝牙写入wifi账号密码
     *
     * @param ble      蓝牙设备信息
     * @param wifiName wifi名称
     * @param pass     wifi密码
     */
    public void writeNetWork(BleDevice ble, String wifiName, String pass) {
        if (!BleManager.getInstance().isConnected(ble)) {
            return;
        }
        List<BluetoothGattService> serviceList = BleManager.getInstance().getBluetoothGattServices(ble);
        // One break leaves both loops, so send runs at most once. Without the write
        // characteristic, no packet goes out and no timer starts.
        main:
        for (BluetoothGattService service : serviceList) {
            if ("d973f2e0-b19e-11e2-9e96-0800200c9a66".equals(service.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristicList = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : characteristicList) {
                    if ("d973f2e2-b19e-11e2-9e96-0800200c9a66".equals(characteristic.getUuid().toString())) {
                        send(ble, wifiName, pass);
                        break main;
                    }
                }
            }
        }
    }

    /**
     * 发送配网指令
     */
    private void send(BleDevice ble, String wifiName, String pass) {
        StringBuilder sb = null;
        try {
            // Started before the write. onTick is empty, and after 60000 ms onFinish reports
            // failure unless a reply has set isNetSuccess. Each send replaces downTimer, so only
            // the newest timer can be cancelled.
            downTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isNetSuccess && onBleListener != null) {
                        onBleListener.onWriteNetFail();
                    }
                }
            }.start();
            // There is no separator: "ab" and "12" give "ssid:abpwd:12", which is sent as "0D0A",
            // then its HexUtils hex, then "0A0D".
            String str = "ssid:" + wifiName + "pwd:" + pass;
            sb = new StringBuilder();
            sb.append("0D0A").append(HexUtils.str2HexStrNoSpace(str)).append("0A0D");
            byte[] payload = HexUtils.string2Bytes(sb.toString());
            // Both write callbacks are empty, so the outcome comes only from the reply or the
            // timer, and any exception is dropped by the catch.
            BleManager.getInstance().write(ble, "d973f2e0-b19e-11e2-9e96-0800200c9a66", "d973f2e2-b19e-11e2-9e96-0800200c9a66", payload, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {
                }

                @Override
                public void onWriteFailure(BleException e) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * wifiName and pass are captured by the callbacks for the write and for retries.
     */
    public void connectBle(BleDevice ble, final String wifiName, final String pass) {
        // An earlier attempt's timer, reply text and result do not carry over.
        if (downTimer != null) downTimer.cancel();
        isNetSuccess = false;
        bleRead = "";
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // These BleManager settings are global: 3 library reconnects 10000 ms apart, plus 10000 ms
        // connect and operation timeouts. connectForRead sets the same values.
        BleManager.getInstance().setReConnectCount(3, 10000)
                .setConnectOverTime(10000)
                .setOperateTimeout(10000);
        BleManager.getInstance().connect(ble, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // The first failure calls connectBle again, which resets the timer, bleRead and
                // isNetSuccess. The second failure (count 2) goes to the listener and stops.
                reConnectTimes++;
                if (1 < reConnectTimes) {
                    if (onBleListener != null)
                        onBleListener.onConnectFail(bleDevice, exception);
                    return;
                }
                connectBle(ble, wifiName, pass);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The credentials are written only when a listener is set.
                if (onBleListener != null) {
                    onBleListener.onConnectSuccess(bleDevice, gatt, status);
                    writeNetWork(bleDevice, wifiName, pass);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (onBleListener != null)
                    onBleListener.onDisConnected(isActiveDisConnected, device, gatt, status);
                // Every disconnect, active or not, starts a rescan for device.getName(). A null value
                // would fail at deviceName.equals in scanForRead.
                checkScanBle(device.getName());
            }
        });

    }

    /**
     * 通过蓝牙名称，判断设备是否正在广播，如果是，重连
     */
    private void checkScanBle(String deviceName) {
        // Exceptions here are only printed. After all devices are disconnected and 100 ms pass,
        // scanForRead looks for deviceName.
        try {
            if (BleManager.getInstance().getScanSate().getCode() != -1)
                BleManager.getInstance().cancelScan();
            BleManager.getInstance().disconnectAllDevice();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scanForRead(deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanForRead(final String deviceName) {
        // Exact name filter (fuzzy set to false) with an 18000 ms limit. The rule stays in
        // BleManager, which is why search sets its own.
        BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder()
                .setDeviceName(false, deviceName)
                .setScanTimeOut(18000)
                .build();
        BleManager.getInstance().initScanRule(scanRule);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(final BleDevice bleDevice) {
                // The first exact name match ends the scan and posts the reconnect 100 ms later on
                // this thread's looper. With no match within 18 s nothing more runs, and only the
                // timer can report.
                if (deviceName.equals(bleDevice.getName())) {
                    BleManager.getInstance().cancelScan();
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reConnectTimes = 0;
                            connectForRead(bleDevice);
                        }
                    }, 100);

                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }

        });
    }

    private void connectForRead(final BleDevice bleDevice) {
        BleManager.getInstance().setReConnectCount(3, 10000)
                .setConnectOverTime(10000)
                .setOperateTimeout(10000);
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Post-increment compare starting from 0: failures one to three retry (count 1, 2,
                // 3), and the fourth sees 2 < 3 and stops without any listener callback.
                if (2 < reConnectTimes++) {
                    return;
                }
                connectForRead(bleDevice);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Uses the gatt object's own services; read starts only if the service holds the
                // d973f2e1 characteristic.
                List<BluetoothGattService> serviceList = gatt.getServices();
                main:
                for (BluetoothGattService service : serviceList) {
                    if ("d973f2e0-b19e-11e2-9e96-0800200c9a66".equals(service.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristicList) {
                            if ("d973f2e1-b19e-11e2-9e96-0800200c9a66".equals(characteristic.getUuid().toString())) {
                                read(bleDevice);
                                break main;
                            }
                        }
                    }
                }
            }

            // Empty, so a drop here starts no rescan and reports nothing.
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

            }
        });
    }

    /**
     * onSearchBle comes from search, onWriteNetSuccess from analysisData and onWriteNetFail from
     * the send timer. The other three come only from connectBle's link.
     */
    public interface OnBleListener {
        public void onSearchBle(BleDevice bleDevice);

        public void onWriteNetSuccess(JSONObject jsonObject);

        public void onWriteNetFail();

        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

        public void onConnectFail(BleDevice bleDevice, BleException exception);
    }

    /**
     * Unfiltered and stops after 40000 ms; only devices with a non-empty name reach onSearchBle.
     */
    private void search() {
        BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder()
                .setScanTimeOut(40000)
                .build();
        BleManager.getInstance().initScanRule(scanRule);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())) {
                    if (onBleListener != null)
                        onBleListener.onSearchBle(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }

        });
    }

    /**
     * Waits 100 ms on the calling thread, then subscribes; each changed value goes to
     * analysisData.
     */
    private void read(BleDevice bleDevice) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BleManager.getInstance().notify(bleDevice, "d973f2e0-b19e-11e2-9e96-0800200c9a66", "d973f2e1-b19e-11e2-9e96-0800200c9a66", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                analysisData(data, bleDevice);
            }
        });
    }

    private void analysisData(byte[] data, BleDevice bleDevice) {
        try {
            // 累积通知数据，按0d0a分段后解析JSON
            bleRead = bleRead + HexUtils.bytes2HexString(data);
            if (bleRead.length() < 4) {
                return;
            }
            // contains is case-sensitive, so a reply is seen only if bytes2HexString gives
            // lowercase hex. Until then the text is kept and the method waits.
            if (!bleRead.contains("0d0a")) {
                return;
            }
            // Trailing empty pieces are dropped, so the second-to-last piece is the newest one
            // already ended: "AAAA0d0aBBBB" parses AAAA, and "AAAA0d0a" gives the single piece
            // AAAA.
            String[] segments = bleRead.split("0d0a");
            JSONObject result = null;
            if (1 == segments.length) {
                result = new JSONObject(HexUtils.hex2String(segments[0]));
            } else {
                result = new JSONObject(HexUtils.hex2String(segments[segments.length - 2]));
            }
            // Only a reply with all five keys counts. Text that is not valid JSON throws, is
            // dropped silently, and bleRead keeps growing.
            if (result.has("Bed_MOD") && result.has("Productkey") && result.has("Devicename") && result.has("IP") && result.has("Port")) {
                if (downTimer != null) {
                    downTimer.cancel();
                }
                isNetSuccess = true;
                // Notifications stop here; the disconnect and BleManager.destroy follow only when
                // a listener is set.
                BleManager.getInstance().stopNotify(bleDevice, "d973f2e0-b19e-11e2-9e96-0800200c9a66", "d973f2e1-b19e-11e2-9e96-0800200c9a66");
                if (onBleListener != null) {
                    onBleListener.onWriteNetSuccess(result);
                    BleManager.getInstance().disconnect(bleDevice);
                    BleManager.getInstance().destroy();
                }
            }
        } catch (Exception e) {
        }
    }
}
