/*
 * Drives a Bluetooth LE device through an event bus and sets up its WLAN connection. The
 * constructor subscribes to three event types: found devices, connection events and device
 * replies. The public methods post commands or start BleService. A WLAN setup sends the SSID and
 * password held in WlanCredentials. Once the device acknowledges, a background thread polls until
 * a reply reports an IP on the requested network, asking again at regular intervals, and each
 * check is reported to the listener and uploaded as a record. Flags shared by the event callbacks
 * and the polling thread decide whether a disconnect leads to a reconnect and when polling stops.
 */
package mirivia.cn.smartbedsdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import unnamed.WlanCredentials;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.RxEventBus;
import unnamed.ConfigRecordApi;
import unnamed.LogUtil;
import unnamed.HttpClientFactory;

import mirivia.cn.smartbedsdk.ble.BleCmdRcvBean;
import mirivia.cn.smartbedsdk.ble.BleConnBean;
import mirivia.cn.smartbedsdk.ble.BleDeviceBean;
import mirivia.cn.smartbedsdk.ble.DataBean;
import mirivia.cn.smartbedsdk.ble.WlanSetBean;
import mirivia.cn.smartbedsdk.service.BleService;

/**
 * Build instances through Builder; each one subscribes while it is constructed, and finishBle
 * hands those subscriptions back.
 */
@Keep
public class BleConnector {
    /**
     * Subscribes right away, so events posted after construction reach this listener even before
     * any scan is started.
     */
    public BleConnector(Builder builder)  {
        context = builder.context;
        onBleArrivedListener = builder.onBleArrivedListener;
        smallIcon = builder.smallIcon;
        appName = builder.appName;
        contentText = builder.contentText;
        bgColor = builder.bgColor;
        notificationId = builder.notificationId;
        getRxSubscribeRCV();
    }

    @Keep
    public final static class Builder {
        public final Context context;
        public OnBleArrivedListener onBleArrivedListener;
        public int smallIcon = R.drawable.ic_stat_name;
        public String appName = "mirivia";
        public String contentText = "";
        public int notificationId = -1;
        public int bgColor;

        @Keep
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }
        public Builder setNotificationName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setNotificationContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setOnBleArrivedListener(OnBleArrivedListener onBleReceiveListener) {
            this.onBleArrivedListener = onBleReceiveListener;
            return this;
        }

        public Builder setBgColorAndroidN(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public BleConnector build() {
            return new BleConnector(this);
        }

    }

    public OnBleArrivedListener onBleArrivedListener;
    public Disposable bluetoothDeviceSubscription;
    public Disposable bleConnSubscription;
    public Disposable bleCmdRcvSubscription;
    /**
     * Address of the device that acknowledged the WLAN command. It stays empty until then and is
     * sent with every uploaded record.
     */
    public String mac = "";
    public int smallIcon = R.drawable.ic_stat_name;
    public int bgColor;
    public String appName = "mirivia";
    public String contentText = "";
    public int notificationId = -1;
    /**
     * Set on the first connected event and not cleared in this class, so isBleConn reports whether
     * a connection has happened at all.
     */
    public boolean bleConn;
    /**
     * Query round reached by the polling thread, 0 before the first extra query and 1 to 5 after
     * it. It prefixes the status text of uploaded records.
     */
    public int currentI;
    public boolean needReconn;
    /**
     * Poll state. The thread resets it to 1003 when it starts, and a successful device reply sets
     * it to 200, which ends the loop.
     */
    public int bleStatus = 1003;
    /**
     * True once the device acknowledged the WLAN command. From then on a disconnect event returns
     * early instead of starting a reconnect.
     */
    public boolean cmdOK;
    /**
     * The current polling thread; a new acknowledgement interrupts it and replaces it.
     */
    public Thread thread;
    public boolean endSelf;
    public boolean threadBreak;
    /**
     * Set after a reconnect is started, so the next connected event resends the stored credentials
     * once.
     */
    public boolean reconn;
    public final Context context;


    /**
     * Waits up to 51 rounds of 500 ms (about 25 s) for bleStatus to become 200. Any earlier
     * polling thread is interrupted, which ends it, and dropped first.
     */
    private void checkWlanSwitchResult() {
            if (this.thread != null) {
                this.thread.interrupt();
                this.thread = null;
            }

            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Resetting here keeps a 200 left by an earlier success from ending this round
                    // at once; status 164 is reported as polling starts.
                    bleStatus = 1003;
                    notifyWlanConfigStatus(new NetConfigureInfo(164));
                    // poll for the switch result; re-query the device every 10 rounds
                    for (int i = 0; i <= 50; i++) {
                        if (threadBreak) return;
                        if (bleStatus == 200) {
                            break;
                        }
                        try {
                            Thread.sleep(1000 / 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // A newer round took over: this one ends without a disconnect or a report.
                            return;
                        }
                        // Example: i=20 gives 20/10=2 and 20%10=0, so currentI becomes 2 and a 242
                        // query is posted. At i=0 nothing is posted because 0/10 is 0, and i=50
                        // posts one last query right before the loop ends.
                        if ((i / 10) != 0 && ((i % 10) == 0)) {
                            currentI = (i / 10);
                            RxEventBus.getInstance().post(new WlanSetBean(242, ""));
                        }

                    }
                    // Disconnects whether or not the switch worked. Only when bleStatus never
                    // reached 200 is status 162 reported and a failure record uploaded with the
                    // last round number.
                    RxEventBus.getInstance().post(new BleConnBean("ble", BleConnBean.CMD_DISCONN));
                    if (bleStatus != 200) {
                        notifyWlanConfigStatus(new NetConfigureInfo(162));
                        uploadConfigRecord("", WlanCredentials.ssid, "", "", currentI +": failed") ;
                    }
                }
            });
            this.thread.start();
        }

    /**
     * Each handler is registered only when it is missing or disposed, so calling this again adds
     * no duplicate subscriptions.
     */
    private void getRxSubscribeRCV() {

        if (this.bluetoothDeviceSubscription == null || this.bluetoothDeviceSubscription.isDisposed()) {
            this.bluetoothDeviceSubscription = RxEventBus.getInstance().subscribe(BluetoothDevice.class, new Consumer<BluetoothDevice>() {
                @Override
                public void accept(BluetoothDevice bluetoothDevice) throws Exception {
                    if (onBleArrivedListener != null) {
                        onBleArrivedListener.onBluetoothFound(bluetoothDevice);
                    }

                }

            });
        }

        if (this.bleConnSubscription == null || this.bleConnSubscription.isDisposed()) {
            this.bleConnSubscription = RxEventBus.getInstance().subscribe(BleConnBean.class, new Consumer<BleConnBean>() {
                @Override
                public void accept(BleConnBean bleConnBean) throws Exception {
                    // The device accepted the WLAN command: its address is kept for uploads and
                    // polling starts, or restarts if a thread is already running.
                    if (bleConnBean.getCmdType() == BleConnBean.RCV_SET_WLAN) {
                        mac = bleConnBean.getAddress();
                        if (onBleArrivedListener != null) {
                            onBleArrivedListener.onCmdReceiveMsgArrived(bleConnBean);
                        }
                        cmdOK = true;
                        checkWlanSwitchResult();
                    } else if (bleConnBean.getCmdType() == BleConnBean.STATUS_CONN) {
                        bleConn = true;
                        if (onBleArrivedListener != null) {
                            onBleArrivedListener.onConnectInfoMsgArrived(BleConnBean.STATUS_CONN);
                        }
                        // After a reconnect caused by an early disconnect, the same payload as
                        // configWlan is rebuilt from the stored credentials and sent again.
                        if (reconn) {
                            reconn = false;
                            WlanSetBean wlanSetBean = new WlanSetBean();
                            wlanSetBean.setCmd(241);
                            DataBean dataBean = new DataBean();
                            dataBean.setApsta("sta");
                            dataBean.setSsid(WlanCredentials.ssid);
                            dataBean.setPassword(WlanCredentials.password);
                            wlanSetBean.setData(Base64.encodeToString(new GsonBuilder().create().toJson(dataBean).getBytes(), Base64.NO_WRAP));
                            RxEventBus.getInstance().post(wlanSetBean);
                        }
                    } else if (bleConnBean.getCmdType() == BleConnBean.STATUS_DISSCONN) {
                        // Once the command was acknowledged, disconnect events are ignored. Before
                        // that, the link is torn down and BleService is restarted with the event's
                        // address to reconnect.
                        if (cmdOK) {
                            return;
                        }
                        needReconn = true;
                        RxEventBus.getInstance().post(new BleConnBean(BleConnBean.CMD_DISCONN));
                        Thread.sleep(100);
                        String mac = bleConnBean.getAddress();
                        // The event's own address is used here, not the mac field; without an
                        // address no reconnect starts and reconn stays false.
                        if (mac == null) return;
                        Intent intent = new Intent(context, BleService.class);
                        intent.putExtra("BLE", mac);
                        context.startService(intent);
                        reconn = true;
                    }
                }
            });
        }
        if (this.bleCmdRcvSubscription == null || this.bleCmdRcvSubscription.isDisposed()) {
            this.bleCmdRcvSubscription = RxEventBus.getInstance().subscribe(BleCmdRcvBean.class, new Consumer<BleCmdRcvBean>() {
                @Override
                public void accept(BleCmdRcvBean bleCmdRcvBean) throws Exception {
                    String ip = bleCmdRcvBean.getIp();
                    String rssi = bleCmdRcvBean.getRssi();
                    String routerSSID = bleCmdRcvBean.getRouterSSID();
                    String wifiVer = bleCmdRcvBean.getVersion();
                    if (TextUtils.isEmpty(ip) || !routerSSID.equals(WlanCredentials.ssid) || ip.equals("0.0.0.0")) {
                        notifyWlanConfigStatus(new NetConfigureInfo(164));
                        uploadConfigRecord(wifiVer, routerSSID, ip, rssi,currentI+": checking...");
                    } else {
                        needReconn = false;
                        RxEventBus.getInstance().post(new BleConnBean("ble", BleConnBean.CMD_DISCONN));
                        notifyWlanConfigStatus(new NetConfigureInfo(160, ip));
                        // Setting 200 makes the polling loop break at its next check. It then
                        // posts its own disconnect and reports no failure.
                        bleStatus = 200;
                        uploadConfigRecord(wifiVer, routerSSID, ip, rssi,currentI+": success");
                    }
                }
            });
        }
    }

    /**
     * Sends one record asynchronously. The first field joins the requested and reported SSIDs with
     * <->, and the status gets the prefix Android_BLE_SDK, so currentI 2 gives "Android_BLE_SDK 2:
     * checking...". Responses and failures are only logged.
     */
    private void uploadConfigRecord(String wifiVer, String ssid, String ip, String rssi, String status) {
        HttpClientFactory.getClient(false, 5)
                .create(ConfigRecordApi.class)
                .uploadConfigRecord(WlanCredentials.ssid+"<->"+ssid, mac, "Android_BLE_SDK " + status, wifiVer, ip, rssi)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                LogUtil.log(" uploadConfigRecord , " + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.logError(t.toString());
                    }
                });
    }


    /**
     * Does nothing when no listener was set.
     */
    private void notifyWlanConfigStatus(NetConfigureInfo status) {
        if (this.onBleArrivedListener != null)
            this.onBleArrivedListener.onWlanConfigurationStatus(status);
    }


    /**
     * The credentials are stored in WlanCredentials before sending, so the reconnect path and the
     * SSID check on device replies use the same values. The DataBean in mode sta is turned into
     * JSON by Gson and sent Base64 encoded without line breaks as command 241.
     */
    @Keep
    public void configWlan(String ssid, String password) {
        WlanCredentials.ssid = ssid;
        // This configuration is not accepted yet, so a disconnect before it is retried.
        cmdOK = false;
        WlanCredentials.password = password;
        WlanSetBean wlanSetBean = new WlanSetBean();
        wlanSetBean.setCmd(241);
        DataBean dataBean = new DataBean();
        dataBean.setApsta("sta");
        dataBean.setSsid(ssid);
        dataBean.setPassword(password);
        wlanSetBean.setData(Base64.encodeToString(new GsonBuilder().create().toJson(dataBean).getBytes(), Base64.NO_WRAP));
        RxEventBus.getInstance().post(wlanSetBean);
    }


    /**
     * Only posts a connect request for the given address; the result arrives later as a connected
     * or disconnected event.
     */
    @Keep
    public void connBleDevice(BleDeviceBean bleDeviceBean) {
        String address = bleDeviceBean.getAddress();
        BleConnBean connBean = new BleConnBean(address, BleConnBean.CMD_CONN);
        RxEventBus.getInstance().post(connBean);
    }

    /**
     * Posts a disconnect with an empty address, hands all three subscriptions back to the event
     * bus and sets endSelf. The subscriptions are made only in the constructor, so a new instance
     * is needed afterwards.
     */
    @Keep
    public void finishBle() {
        BleConnBean bleConnBean = new BleConnBean("", BleConnBean.CMD_DISCONN);
        RxEventBus.getInstance().post(bleConnBean);
        RxEventBus.getInstance().unsubscribe(this.bluetoothDeviceSubscription);
        RxEventBus.getInstance().unsubscribe(this.bleConnSubscription);
        RxEventBus.getInstance().unsubscribe(this.bleCmdRcvSubscription);
        endSelf = true;
    }

    @Keep
    public boolean isBleConn() {
        return bleConn;
    }

    /**
     * Starts BleService with the builder's notification settings as extras. Found devices reach
     * the listener only through the BluetoothDevice events this instance subscribed to.
     */
    @Keep
    public void scanDevice() {
        Intent intent = new Intent(this.context, BleService.class);
        intent.putExtra("mirivia.cn.smartbedsdk.app_name", appName);
        intent.putExtra("mirivia.cn.smartbedsdk.content_text", contentText);
        intent.putExtra("mirivia.cn.smartbedsdk.small_icon", smallIcon);
        intent.putExtra("mirivia.cn.smartbedsdk.bg_color", bgColor);
        this.context.startService(intent);
        LogUtil.logInfo(("connector scan"));
    }

    @Keep
    public void stopScanDevice() {
        BleConnBean bleConnBean = new BleConnBean("", BleConnBean.CMD_STOPSCAN);
        RxEventBus.getInstance().post(bleConnBean);
    }

}
