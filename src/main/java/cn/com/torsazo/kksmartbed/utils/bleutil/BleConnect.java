/*
 * Finds, connects to and listens to a BLE device through the FastBle BleManager singleton, and
 * reports every stage as a MessageEvent sent through EventBusUtils instead of through return
 * values. A scan posts each advertiser whose name starts with "KSWF"; connect then runs a chain
 * where a successful connection stores the device and its MAC, requests an MTU of 243, and only
 * once the MTU changes enables notifications. Each notification arrives as raw bytes and is posted
 * as a list of unsigned values. Unexpected disconnects and failed attempts loop back into connect
 * while Bluetooth is on, and isConnect reads the device recorded by the last successful
 * connection.
 */
package cn.com.torsazo.kksmartbed.utils.bleutil;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.torsazo.kksmartbed.bean.BleBean;
import cn.com.torsazo.kksmartbed.utils.Constants;
import cn.com.torsazo.kksmartbed.utils.SPUtils;
import cn.com.torsazo.kksmartbed.utils.ToastUtil;
import cn.com.torsazo.kksmartbed.utils.message.EventBusUtils;
import cn.com.torsazo.kksmartbed.utils.message.MessageEvent;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance exists per process, and the arguments of the first getInstance call to run fix
 * its context and handler.
 */
public class BleConnect {

    private static String TAG = "BleConnect";


    private boolean isHasWifiDevice = false;
    private MyScanListener scanListener;
    private BleDevice bleDevice;
    private Context context;
    /**
     * Stays null when the instance was created through the single-argument getInstance.
     */
    private Handler handler;
    /**
     * Set only in onConnectSuccess, so it holds the most recently connected device and is what
     * isConnect checks.
     */
    private BleDevice bleDevice1;
    private static BleConnect bleConnect;

    private BleConnect(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private BleConnect(Context context) {
        this.context = context;
    }

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check stops
     * two threads that both saw null from each creating an instance. Arguments passed after
     * creation are ignored.
     */
    public static BleConnect getInstance(Context context, Handler handler) {
        if (bleConnect == null) {
            synchronized (BleConnect.class) {
                if (bleConnect == null) {
                    bleConnect = new BleConnect(context, handler);
                }
            }
        }
        return bleConnect;
    }

    /**
     * Same lazy creation as the two-argument overload, but the handler stays null if this overload
     * runs first.
     */
    public static BleConnect getInstance(Context context) {
        if (bleConnect == null) {
            synchronized (BleConnect.class) {
                if (bleConnect == null) {
                    bleConnect = new BleConnect(context);
                }
            }
        }
        return bleConnect;
    }

    public interface MyScanListener {
        void getBleService(BleBean service);
    }


    public void cancelScan() {
        // A scan state code of -1 is treated as idle; any other code means a scan may be running,
        // so it is cancelled.
        if (BleManager.getInstance().getScanSate().getCode() != -1) {
            BleManager.getInstance().cancelScan();
        }
    }

    public void scan() {
        if (BleManager.getInstance().getScanSate().getCode() != -1) {
            BleManager.getInstance().cancelScan();
        }
        try {
            // Blocks the calling thread for 100 ms between cancelling and starting a new scan; an
            // interrupt is only logged and scanning still starts.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 300000 ms is a five-minute timeout, and the rule is installed before scan() so it
        // applies to this scan.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setScanTimeOut(300000).build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
                // Devices that advertise no name give null and are skipped.
                String name = result.getName();
                if (null != name) {
                    // The prefix test is case-sensitive, so "kswf…" names are not reported.
                    if (name.startsWith("KSWF")) {
                        BleBean serviceBean = new BleBean();
                        serviceBean.setBleName(name);
                        serviceBean.setDeviceId(name);
                        // Subscribers get Constants.GET_BLEINFO as both the event type and
                        // message.what, with the BleDevice itself in message.obj, once per
                        // matching scan callback.
                        Message message = Message.obtain();
                        message.what = Constants.GET_BLEINFO;
                        message.obj = result;
                        MessageEvent event = new MessageEvent();
                        event.setEventType(Constants.GET_BLEINFO);
                        event.setMessage(message);
                        EventBusUtils.sendEvent(event);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
    }


    /**
     * One Message object is shared by every callback of this attempt, and each callback overwrites
     * obj before posting. After onStartConnect posts obj = CON_BLE, a later success sets obj on
     * that same object to the BleDevice, and message.what stays CON_BLE throughout.
     */
    private void connect(String mac) {
        Message message = Message.obtain();
        message.what =  Constants.CON_BLE;
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                message.obj =  Constants.CON_BLE;
                MessageEvent event = new MessageEvent();
                event.setEventType(Constants.CON_BLE);
                event.setMessage(message);
                EventBusUtils.sendEvent(event);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                try {
                    // If this sleep is interrupted, the lines after it in the try block do not
                    // run, so no CON_FAILED event is posted.
                    Thread.sleep(100);
                    message.obj =  Constants.CON_FAILED;
                    MessageEvent event = new MessageEvent();
                    event.setEventType(Constants.CON_FAILED);
                    event.setMessage(message);
                    EventBusUtils.sendEvent(event);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With Bluetooth off the user only sees a toast and no retry happens; otherwise
                // connect(mac) runs again at once with a new Message and callback, so attempts
                // repeat for as long as they keep failing.
                if (!BleManager.getInstance().isBlueEnable()) {
                    //没有开蓝牙
                    ToastUtil.showInfoTips(context, "Bluetooth not enable");
                } else {
                    connect(mac);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                bleDevice1 = bleDevice;
                BleConnect.this.bleDevice = bleDevice;
                // The MAC is persisted under the key "deviceid".
                SPUtils.put(context, "deviceid", bleDevice.getMac());
                // Notifications are enabled only from the MTU callback, so they follow only if
                // this request succeeds.
                setMtu(bleDevice, 243);

                // CON_SUCCESS is posted right after the MTU request is issued, without waiting for
                // the MTU or notification result.
                message.obj = bleDevice;
                MessageEvent event = new MessageEvent();
                event.setEventType(Constants.CON_SUCCESS);
                event.setMessage(message);
                EventBusUtils.sendEvent(event);

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Only disconnects the app did not request, and only while Bluetooth is on, lead
                // to a reconnect; all other disconnects post nothing.
                if (BleManager.getInstance().isBlueEnable()) {
                    if (!isActiveDisConnected) {
                        // This cancels any scan and destroys BleManager before reconnecting to the
                        // same MAC, then CON_FAILED is posted with the device in obj.
                        disConnectAllDevice();
                        connect(bleDevice.getMac());
                        message.obj = bleDevice;
                        MessageEvent event = new MessageEvent();
                        event.setEventType(Constants.CON_FAILED);
                        event.setMessage(message);
                        EventBusUtils.sendEvent(event);
                    }
                }
            }
        });
    }


    /**
     * Order is cancel scan, disconnect, then destroy, and it affects every device BleManager
     * holds, not just the one connected here.
     */
    public void disConnectAllDevice() {
        if (BleManager.getInstance().getScanSate().getCode() != -1) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    private void setMtu(BleDevice bleDevice, int mtu) {

        // onSetMTUFailure is empty, so a failed MTU change leaves notifications off and posts
        // nothing.
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {


            }

            @Override
            public void onMtuChanged(int mtu) {
                // The callback's mtu argument is not used; notifications are enabled on the device
                // captured from setMtu.
                sendDataToDeviceNo(bleDevice);
            }
        });
    }

    public void sendDataToDeviceNo(BleDevice bleDevice) {
        // Arguments are the service UUID, then the notify characteristic UUID, in FastBle's notify
        // order.
        BleManager.getInstance().notify(bleDevice, "d973f2e0-b19e-11e2-9e96-0800200c9a66", "d973f2e1-b19e-11e2-9e96-0800200c9a66", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // Event type is CON_BLE with message.what CON_SUCCESS, the reverse of the pairing
                // posted from onConnectSuccess, so subscribers must check both fields to tell them
                // apart.
                MessageEvent event = new MessageEvent();
                event.setEventType(Constants.CON_BLE);
                Message message = Message.obtain();
                message.what = Constants.CON_SUCCESS;
                message.obj = bleDevice;
                event.setMessage(message);
                EventBusUtils.sendEvent(event);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(final byte[] data) {
                List<Integer> pillowValues = new ArrayList<>();
                // Masking with 0xFF turns each signed byte into 0..255, for example byte -16
                // (0xF0) becomes 240; an empty array still posts an empty list.
                for (int i = 0; i < data.length; i++) {
                    pillowValues.add(data[i] & 0xFF);
                }
                MessageEvent event = new MessageEvent();
                event.setEventType(Constants.PILLOW_INFO);
                Message message = new Message();
                message.what = Constants.PILLOW_INFO;
                message.obj = pillowValues;
                event.setMessage(message);
                EventBusUtils.sendEvent(event);
            }

        });
    }

    /**
     * Checks only the device from the most recent successful connection, not any other device
     * BleManager may hold.
     */
    public boolean isConnect() {
        return BleManager.getInstance().isConnected(bleDevice1);
    }
}
