/*
 * Runs as a foreground Android service that scans for BLE devices whose name contains "MK_",
 * connects to one of them by address over GATT, and links it to the rest of the app through
 * RxEventBus. A start intent supplies the address and the notification text. Later connect,
 * disconnect and stop-scan requests arrive as BleConnBean events, and WLAN settings arrive as
 * WlanSetBean events, which are turned into JSON and queued on a CommandPool for the write
 * characteristic. BleGattCallback drives the connection: state change, repeated service discovery,
 * notification enable and an MTU request. After that, incoming notifications are parsed and posted
 * back on the bus.
 */
package mirivia.cn.smartbedsdk.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandPool;
import com.melderel.util_library.utils.HexUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.RxEventBus;
import unnamed.LogUtil;

import mirivia.cn.smartbedsdk.R;
import mirivia.cn.smartbedsdk.ble.BleCmdRcvBean;
import mirivia.cn.smartbedsdk.ble.BleConnBean;
import mirivia.cn.smartbedsdk.ble.BleConstantPool;
import mirivia.cn.smartbedsdk.ble.WlanSetBean;

/****
 * 后台服务，用于蓝牙通讯
 */
@Keep
public class BleService extends Service {
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled by scanCallback with one entry per device address.
     */
    public List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
    public BluetoothLeScanner mBluetoothScanner;
    /**
     * Resolved from the address in connectBle and reused by every reconnect in BleGattCallback.
     */
    public BluetoothDevice device;
    /**
     * The current GATT client, replaced on each reconnect and set to null after a disconnect, so
     * code that runs later checks it for null.
     */
    public BluetoothGatt mGatt;
    /**
     * Set when connectGatt is called and cleared when services are discovered; connectBle uses it
     * to avoid a second connectGatt, and discoverServices keeps retrying while it is true.
     */
    public boolean isConnecting;

    /**
     * Set in onServicesDiscovered from the characteristic matching UUID_WRITE; writeCmd queues
     * every command against it.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Created anew on each successful service discovery and run on its own thread; the GATT
     * completion callbacks report to it through onOperationComplete.
     */
    public CommandPool commandPool;
    /**
     * Static, so it is shared by every instance; set by the first notification from the device and
     * checked by the WLAN handler to decide whether to keep the command in tmpCmd.
     */
    public static boolean isConnected;
    /**
     * Holds the last WLAN command sent while isConnected was false. onMtuChanged sends it again,
     * once.
     */
    public byte[] tmpCmd;
    /**
     * Both subscriptions are created in solveSubscribe and released in onDestroy.
     */
    public Disposable bleConnSubscription;
    public Disposable wlanSetSubscription;

    public BluetoothGattCallback mGattCallback;
    /**
     * Last requested address in its colon form, used in the STATUS_DISSCONN and STATUS_CONNERR
     * events.
     */
    public String address;
    /**
     * Counts reconnect attempts in the unexpected-state branch of onConnectionStateChange:
     * starting at 0, five retries raise it to 5, and the sixth such state change posts
     * STATUS_CONNERR instead of retrying.
     */
    public int connFailCount;

    public Thread heartThread;
    /**
     * Becomes true only in onServicesDiscovered, which ends the discoverServices retry loop.
     */
    public boolean gattConnected = false;
    public ScanCallback scanCallback = new ScanCallback() {
        /**
         * Callback when a BLE advertisement has been found.
         *
         * @param callbackType Determines how this callback was triggered.
         * @param result       A Bluetooth LE scan result.
         */
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            // Devices without a name are skipped, and the name match is a substring check, so
            // "MK_" may appear anywhere in the name.
            if (device.getName() != null && device.getName().contains("MK_")) {
                //扫描到MK_设备
                LogUtil.log(device.getName() + " < " + device.getAddress() + " < ");
                // Deduplicates by address with a linear search over the list.
                boolean known = false;
                for (int i = 0; i < bluetoothDeviceList.size(); i++) {
                    if (bluetoothDeviceList.get(i).getAddress().equals(device.getAddress())) {
                        known = true;
                    }
                }
                if (!known) {//不重复
                    bluetoothDeviceList.add(device);
                }
                // The current device is posted on every result, including devices already in the
                // list.
                RxEventBus.getInstance().post(device);
                // Once more than one device is known, the whole list is posted again, so
                // subscribers get repeats: with two known devices, one result produces three
                // posts.
                if (bluetoothDeviceList.size() > 1) {
                    for (int i = 0; i < bluetoothDeviceList.size(); i++) {
                        RxEventBus.getInstance().post(bluetoothDeviceList.get(i));
                    }
                }
            }
        }
    };

    public BleService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is driven only by start intents and bus events.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Subscribing here, before any start command, lets bus connect requests reach the service
        // as soon as it exists.
        solveSubscribe();
    }

    /**
     * Releases both subscriptions, stops the scan, closes the GATT client and clears the flags.
     * isConnected is static and would otherwise carry over to the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxEventBus.getInstance().unsubscribe(bleConnSubscription);
        RxEventBus.getInstance().unsubscribe(wlanSetSubscription);
        stopScanBle();
        if (mGatt != null)
            mGatt.close();
        isConnected = false;
        isConnecting = false;
        gattConnected = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Scanning starts on every start command, before the address is read.
        startScanBle();
        String address = "";
        String app_name;
        String text;
        int small_icon;
        int bg_color;
        int notifycation_id;
        // On a restart with a null intent, address stays empty, no foreground notification is
        // posted, and connectBle returns without connecting.
        if (intent != null) {
            address = intent.getStringExtra("BLE");
            app_name = intent.getStringExtra("mirivia.cn.smartbedsdk.app_name");
            if (TextUtils.isEmpty(app_name)) app_name = "mirivia";
            text = intent.getStringExtra("mirivia.cn.smartbedsdk.content_text");
            if (TextUtils.isEmpty(text))
                text = "mirivia";
            small_icon = intent.getIntExtra("mirivia.cn.smartbedsdk.small_icon", R.drawable.ic_stat_name);


            bg_color = intent.getIntExtra("mirivia.cn.smartbedsdk.bg_color", ContextCompat.getColor(this, R.color.bg_color_notifycation));
            //通知id
            notifycation_id = intent.getIntExtra("mirivia.cn.smartbedsdk.notifycation_id", (int) (Math.random() * 100) + 1);

            // Targets this app's own launcher activity, so tapping the notification opens the app.
            Intent launchIntent = new Intent().setPackage(getPackageName());
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Android 12 and later require an explicit mutability flag on a PendingIntent, and
            // FLAG_IMMUTABLE provides it.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "access_log_channel";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), id);
            // Android 8.0 and later reject notifications without a channel; IMPORTANCE_LOW shows
            // the notification without sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "channel_1";
                NotificationChannel mChannel = new NotificationChannel(id,
                        channelName, NotificationManager.IMPORTANCE_LOW);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mBuilder.setChannelId(id);
            }
            mBuilder.setContentIntent(contentIntent)
                    .setSmallIcon(small_icon)
                    .setContentTitle(app_name)
                    .setContentText(text)
                    .build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mBuilder.setColor(bg_color);
            }

            // Puts the service in the foreground with this notification, so the system is less
            // likely to stop it while the link is in use.
            startForeground(notifycation_id, mBuilder.build());
        }


        connectBle(address);
        // The base Service implementation returns START_STICKY, so the system may restart the
        // service with a null intent, which the null check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 连接蓝牙
     * 先连接GATT
     */
    private void connectBle(String address) {
        // With no address, only the scan started by the caller keeps running.
        if (address == null || TextUtils.isEmpty(address))
            return;
        // Kept so a later connection error can report it, also when the start intent gave it.
        this.address = address;
        // Colons are removed and the remaining hex digits are turned into bytes for
        // getRemoteDevice(byte[]), which needs exactly 6 bytes; for example "AA:BB:CC:DD:EE:FF"
        // becomes "AABBCCDDEEFF".
        address = address.replace(":", "");
        byte[] deviceAddr = HexUtils.string2Bytes(address);
        device = mBluetoothAdapter.getRemoteDevice(deviceAddr);
        // Reset so that discoverServices retries for the new link.
        gattConnected = false;
        mGattCallback = new BleGattCallback();
        //连接GATT服务
        if (!isConnecting) {
            // The old client is closed before a new one is opened, so the service never holds two
            // open clients.
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
            }
            // autoConnect false asks for a direct connection; TRANSPORT_LE needs API 23 and the
            // PHY mask needs API 26, hence the three branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(this, false, mGattCallback);
            }
            isConnecting = true;
            LogUtil.logInfo("connecting " + address);
        }
        mBluetoothAdapter.getBondedDevices().contains(device);
    }

    private void readData(byte[] bytes) {
        // Bytes are decoded with the platform default charset.
        String text = new String(bytes);
        LogUtil.log(text);
        // A reply with "OK" and no "{" is taken as a WLAN acknowledgement with the "OK_" prefix
        // removed, for example "OK_abc" becomes "abc". Any other reply is parsed as JSON, and
        // replies that fail to parse are logged and dropped.
        if (!text.contains("{") && text.contains("OK")) {
            RxEventBus.getInstance().post(new BleConnBean(text.replace("OK_", ""), BleConnBean.RCV_SET_WLAN));
        } else {
            try {
                BleCmdRcvBean bean = new Gson().fromJson(text, BleCmdRcvBean.class);
                RxEventBus.getInstance().post(bean);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }

    /**
     * Every completion callback below calls commandPool.onOperationComplete, so the pool learns
     * when each GATT operation has ended.
     */
    public class BleGattCallback extends BluetoothGattCallback {
        /**
         * 通过反射调用隐藏的 BluetoothGatt.refresh() 刷新缓存
         */
        public boolean refreshGatt(BluetoothGatt gatt) {
            if (gatt != null) {
                try {
                    Method refresh = gatt.getClass().getMethod("refresh");
                    if (refresh != null) {
                        return (Boolean) (refresh.invoke(gatt));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logInfo("An exception occured while refreshing device");
                }
            }
            return false;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // The client passed to the callback becomes the current one, so the close and
            // reconnect calls below act on it.
            mGatt = gatt;
            LogUtil.trace("MSL BLEGATTCallBack", "onConnectionStateChange: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //连接成功
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogUtil.info("MSL, BleService", "Connected to mGatt server 连接成功");
                    // Reset so that discoverServices keeps retrying until onServicesDiscovered
                    // succeeds for this link.
                    gattConnected = false;
                    discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A clean disconnect releases the client, tells subscribers, and stops the
                    // whole service.
                    LogUtil.info("MSL, BleService", "Disconnected from mGatt server");
                    mGatt.disconnect();
                    mGatt.close();
                    mGatt = null;
                    RxEventBus.getInstance().post(new BleConnBean(address, BleConnBean.STATUS_DISSCONN));
                    stopSelf();
                } else {
                    // Any other state with a success status counts as a failed attempt: the cache
                    // is refreshed, the client is closed, and the service retries up to the
                    // connFailCount limit.
                    refreshGatt(mGatt);
                    mGatt.disconnect();
                    mGatt.close();
                    if (connFailCount >= 5) {
                        RxEventBus.getInstance().post(new BleConnBean(address, BleConnBean.STATUS_CONNERR));
                    } else {
                        connFailCount++;
                        try {
                            // Waits 1.5 s before retrying and blocks the callback thread for that
                            // time.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Retries use autoConnect true, so the stack connects whenever the
                            // device next becomes reachable.
                            mGatt = device.connectGatt(BleService.this, true, mGattCallback, BluetoothDevice.TRANSPORT_AUTO);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mGatt = device.connectGatt(BleService.this, true, mGattCallback, BluetoothDevice.TRANSPORT_AUTO);
                        } else {
                            mGatt = device.connectGatt(BleService.this, true, mGattCallback);
                        }
                    }
                }
            } else {
                // A non-success status closes the client and starts a new direct LE connection to
                // the same device.
                mGatt.disconnect();
                mGatt.close();
                // Connecting again, so the new link's services are discovered when it is up.
                isConnecting = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mGatt = device.connectGatt(BleService.this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mGatt = device.connectGatt(BleService.this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mGatt = device.connectGatt(BleService.this, false, mGattCallback);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success the service marks itself connected, starts a new CommandPool thread,
            // posts STATUS_CONN, stops scanning and requests a 512-byte MTU; the WLAN command held
            // in tmpCmd is sent from onMtuChanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.info("MSL, BleService", "onServicesDiscovered: 连接成功");
                isConnecting = false;
                gattConnected = true;
                commandPool = new CommandPool(BleService.this, mGatt);
                new Thread(commandPool).start();
                RxEventBus.getInstance().post(new BleConnBean(BleConnBean.STATUS_CONN));
                //停止扫描蓝牙
                stopScanBle();
                gatt.requestMtu(512);
            }
            // This walk runs whatever the status, picking out the notify and write characteristics
            // by UUID.
            List<BluetoothGattService> gattServices = gatt.getServices();
            if (gattServices != null) {
                LogUtil.info("MSL, BleService", "onServicesDiscovered: " + gattServices);
                for (BluetoothGattService gattService : gattServices) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    LogUtil.info("MSL, BleService", "扫描到Service: " + gattService.getUuid());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        LogUtil.info("MSL, BleService", "characteristic: " + gattCharacteristic.getUuid() + "\n" + gattCharacteristic.getProperties());
                        if (gattCharacteristic.getUuid().equals(BleConstantPool.UUID_NOTIFY)) {
                            // Turns on local delivery of this characteristic's changes to
                            // onCharacteristicChanged.
                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                        }
                        if (gattCharacteristic.getUuid().equals(BleConstantPool.UUID_WRITE)) {
                            writeCharacteristic = gattCharacteristic;
                        }

                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            commandPool.onOperationComplete();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.debug("MSL, BleService", "onCharacteristicWrite: " + status);
            commandPool.onOperationComplete();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            commandPool.onOperationComplete();
            byte[] bytes = characteristic.getValue();
            LogUtil.debug("MSL, BleService", "onCharacteristicChanged: " + HexUtils.bytes2HexString(bytes));
            // The first notification sets the static flag, so from then on the WLAN handler no
            // longer keeps commands in tmpCmd.
            if (!isConnected) {
                isConnected = true;
            }
            readData(bytes);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] bytes = descriptor.getValue();
            LogUtil.debug("MSL, BleService", "onDescriptorRead: " + HexUtils.bytes2HexString(bytes));
            commandPool.onOperationComplete();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Logs only the first byte of the descriptor value.
            LogUtil.debug("MSL, BleService", "onDescriptorWrite: " + descriptor.getValue()[0]);
            commandPool.onOperationComplete();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            commandPool.onOperationComplete();
            LogUtil.debug("MSL, BleService", "onReliableWriteCompleted: ");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            commandPool.onOperationComplete();
            LogUtil.debug("MSL, BleService", "onReadRemoteRssi: ");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            commandPool.onOperationComplete();
            LogUtil.debug("MSL, BleService", "onMtuChanged: " + mtu);
            // Reached after the requestMtu in onServicesDiscovered, so commandPool has already
            // been created when the held command is queued.
            if (tmpCmd != null && tmpCmd.length != 0) {
                writeCmd(tmpCmd);
                tmpCmd = null;
            }
        }
    }

    /**
     * 订阅连接命令和WLAN配置事件
     */
    private void solveSubscribe() {
        // A new subscription is made only when none is live, so calling this again does not
        // double-subscribe.
        if (bleConnSubscription == null || bleConnSubscription.isDisposed()) {
            bleConnSubscription = RxEventBus.getInstance().subscribe(BleConnBean.class,
                    new Consumer<BleConnBean>() {
                        @Override
                        public void accept(BleConnBean bleConnBean) throws Exception {
                            int cmdType = bleConnBean.getCmdType();
                            if (cmdType == BleConnBean.CMD_CONN) {//连接蓝牙
                                stopScanBle();
                                // The address from the event replaces the stored one before
                                // connecting, so later status events report it.
                                address = bleConnBean.getAddress();
                                connectBle(address);
                            } else if (cmdType == BleConnBean.CMD_DISCONN) {//断开连接
                                // Disconnecting also stops scanning and stops the service itself.
                                endBle();
                            } else if (cmdType == BleConnBean.CMD_STOPSCAN) {//停止扫描
                                stopScanBle();
                            }
                        }
                    });
        }
        if (wlanSetSubscription == null || wlanSetSubscription.isDisposed()) {
            wlanSetSubscription = RxEventBus.getInstance().subscribe(WlanSetBean.class,
                    new Consumer<WlanSetBean>() {
                        @Override
                        public void accept(WlanSetBean wlanSetBean) throws Exception {
                            // The WLAN bean is sent as JSON text once services are discovered. If no
                            // notification has arrived yet, the bytes are kept for sending again
                            // after MTU negotiation.
                            String cmd = new GsonBuilder().create().toJson(wlanSetBean);
                            LogUtil.log(cmd);
                            byte[] cmdBytes = cmd.getBytes();
                            // Before services are discovered commandPool is null, so nothing is
                            // written here and the command waits in tmpCmd.
                            if (commandPool != null)
                                writeCmd(cmdBytes);
                            if (!isConnected) {
                                tmpCmd = cmdBytes;
                            }
                        }
                    });
        }
    }

    private void writeCmd(byte[] cmdBytes) {
        // Queues the bytes as a write on writeCharacteristic and then posts CMD_SET_WLAN. This
        // happens on every call, including the resend from onMtuChanged.
        commandPool.addCommand(CommandPool.CommandType.write, cmdBytes, writeCharacteristic);
        RxEventBus.getInstance().post(new BleConnBean(BleConnBean.CMD_SET_WLAN));
    }

    /**
     * 结束连接
     */
    private void endBle() {
        // Closing releases the client, and setting it to null stops the pending discoverServices
        // runnable from using it.
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
            LogUtil.log("close ble with config receive-success");
        }
        stopScanBle();
        // stopSelf leads to onDestroy, which clears the same flags again.
        stopSelf();
        isConnected = false;
        isConnecting = false;
        gattConnected = false;
    }

    private void stopScanBle() {
        // No scanner yet means no scan was started, so there is nothing to stop.
        if (mBluetoothScanner == null)
            return;
        mBluetoothScanner.stopScan(scanCallback);
    }

    /**
     * 开启蓝牙扫描查询设备
     */
    private void startScanBle() {
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() runs asynchronously, so the adapter may still be off on the next line.
            mBluetoothAdapter.enable();
        }
        LogUtil.log("aaaa");
        // getBluetoothLeScanner returns null while the adapter is off, in which case no scan
        // starts on this call.
        mBluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothScanner == null)
            return;
        // The scan has no filter; devices are filtered by name in scanCallback.
        mBluetoothScanner.startScan(scanCallback);
    }


    /**
     * 每秒重试发现服务，直到服务发现成功或不再处于连接中
     */
    private void discoverServices() {
        // The loop stops once services are discovered or no connection attempt is in progress.
        if (gattConnected) return;
        if (!isConnecting) return;
        // Discovery is requested on the main thread, and a new request is made each second until
        // the checks above end the loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The link may have dropped since this was posted.
                if (mGatt != null)
                    mGatt.discoverServices();
                LogUtil.logInfo("discover services");
            }
        });
        // Example: if discovery succeeds at 2.5 s, requests are made at 0, 1 and 2 s, and the
        // check at 3 s returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                discoverServices();
            }
        }, 1000);
    }
}
