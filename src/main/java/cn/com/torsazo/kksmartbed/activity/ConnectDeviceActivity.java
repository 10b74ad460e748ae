/*
 * Sets up a smart bed's Wi-Fi over Bluetooth LE: the screen shows the SSID of the phone's current
 * Wi-Fi, takes a password, and on confirm sends both to the bed. The bed name picks the path.
 * Names containing "KSWF" go through BleManager and BleUtils, and the bed's JSON reply gives IP,
 * port and model. Names containing "MK_" go through BleConnector's scan, connect and configure
 * callbacks, and a cloud lookup gives the model. Both paths fill the shared fields ip, port and
 * bedModel, then meet in saveDeviceInfo, which stores them in MMKV and either opens side selection
 * or binds the bed on the server. A broadcast receiver keeps the shown SSID current while the
 * screen lives.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.AllBedOutput;
import cn.com.torsazo.kksmartbed.bean.BedsteadInfo;
import cn.com.torsazo.kksmartbed.bean.BindBedSideOutput;
import cn.com.torsazo.kksmartbed.dialog.CommonDialog;
import cn.com.torsazo.kksmartbed.dialog.OneButtonDialog;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.google.gson.Gson;
import com.melderel.util_library.utils.BleUtils;
import com.tencent.mmkv.MMKV;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ToastUtil;
import unnamed.WifiConfigEvent;

import mirivia.cn.smartbedsdk.BleConnector;
import mirivia.cn.smartbedsdk.NetConfigureInfo;
import mirivia.cn.smartbedsdk.OnBleArrivedListener;
import mirivia.cn.smartbedsdk.ble.BleConnBean;
import mirivia.cn.smartbedsdk.ble.BleDeviceBean;

/**
 * Every clickable view on this screen sends its clicks to onClick, which switches on the view id.
 */
public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout reconnectLayout;
    private Button reconnectButton;
    private ImageView loadingImage;
    private EditText wifiPwdEdit;
    private Button confirmButton;
    private ImageView backImage;
    private ImageView visiblePwdImage;
    private ImageView noticeImage;
    private TextView wifiAccountText;
    private TextView changeWifiText;
    /**
     * Application context used for registering the receiver, unregistering it in onDestroy, toasts
     * and the Wi-Fi picker. Registering and unregistering must use the same context.
     */
    private Context appContext;
    /**
     * Comes from the "bleName" intent extra. Its substrings choose the provisioning path, and it
     * is sent to the server in both requests.
     */
    private String bleName;
    /**
     * Comes from the "bleMac" intent extra and may be empty. The KSWF path then scans for the
     * address, and both paths overwrite it with the address they find.
     */
    private String bleMac;
    private BleConnector bleConnector;
    private String wifiSsid;
    private String wifiPassword;
    /**
     * Placeholder until a device reply or a status-160 callback replaces it. saveDeviceInfo stores
     * whatever value it holds at that moment.
     */
    private String ip = "1.1.1.1";
    /**
     * Only the KSWF reply overwrites this. The MK_ path stores the default of 20000.
     */
    private int port = 20000;
    private MMKV mmkv;
    private OneButtonDialog noticeDialog;
    private boolean  pwdVisible ; //密码是否可见
    /**
     * Model string from the device or the cloud. In saveDeviceInfo, "0" to "3" each lead to a next
     * step; null or any other value is stored and nothing follows.
     */
    private String bedModel;
    private String phone;
    /**
     * Set true on the first device BleConnector reports, so later scan results do not start a
     * second connection.
     */
    private boolean connecting = false;

    /**
     * Runs last in onCreate: loadWifiName writes to wifiAccountText, which initViews looks up, and
     * it reads mmkv, which onCreate sets first. The phone number read here is sent with the bind
     * request.
     */
    @Override
    public void initData() {
        phone = mmkv.decodeString("phone");
        pwdVisible = false;
        loadWifiName();
    }

    /**
     * Four actions are registered, but the receiver acts only on NETWORK_STATE_CHANGED_ACTION.
     * onDestroy unregisters this same instance from appContext.
     */
    @Override
    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //网络状态变化
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //Wifi状态改变
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //网络连接变化
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiStateReceiver = new WifiStateReceiver();
        appContext.registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * Binds the views and their click listeners, and asks for the keyboard on the password field.
     * It then checks once whether the phone is on Wi-Fi.
     */
    @Override
    public void initViews() {
        contentLayout = findViewById(R.id.linear_content);
        loadingLayout = findViewById(R.id.rel_loading);
        reconnectLayout = findViewById(R.id.rel_reconnect);
        wifiPwdEdit = findViewById(R.id.et_wifi_pwd);
        wifiPwdEdit.setFocusable(true);
        wifiPwdEdit.requestFocus();
        // With these flags cleared the window can take input-method focus, so the visible
        // soft-input mode set next can open the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        confirmButton = findViewById(R.id.iv_confirm);
        backImage = findViewById(R.id.iv_back);
        loadingImage = findViewById(R.id.img_loading);
        visiblePwdImage = findViewById(R.id.img_visible_pwd);
        visiblePwdImage.setOnClickListener(this);
        noticeImage = findViewById(R.id.img_notice);
        noticeImage.setOnClickListener(this);
        wifiAccountText = findViewById(R.id.text_wifi_account);
        confirmButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        changeWifiText = findViewById(R.id.text_change_wifi);
        changeWifiText.setOnClickListener(this);
        reconnectButton = findViewById(R.id.btn_reconnect);
        reconnectButton.setOnClickListener(this);

        //获取WifiManager
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Android reports "<unknown ssid>" when no Wi-Fi is connected or the app may not read the
        // name. The user is then offered the Wi-Fi settings.
        if (ssid.equals("<unknown ssid>")) {
            showOpenWlanDialog();
        }
    }

    /**
     * On each ACTION_DOWN, if the focused view is an EditText and the touch lands outside it, the
     * keyboard is hidden. The event is always passed on to super, so touches still reach their
     * views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both provisioning paths end here. A non-empty "mBleName" in MMKV returns at once, so the
     * store and next step run once per stored bed. bindBedSide's onError clears that key so a
     * reconnect can pass again. Any exception in the body is caught and nothing further happens.
     */
    private void saveDeviceInfo() {
        try {
            if(!TextUtils.isEmpty(mmkv.decodeString("mBleName",""))){
                return;
            }
            mmkv.encode("mBleName", bleName);
            mmkv.encode("mBleMac", bleMac);
            mmkv.encode("mIp", ip);
            mmkv.encode("mPort", port);
            mmkv.encode("mBedModel", bedModel);
            // For model "3" no bind happens here. SelectSideActivity opens with CLEAR_TOP after
            // "from_connect" is set to "1", and this screen finishes.
            if("3".equals(bedModel)){
                Intent intent = new Intent(this, SelectSideActivity.class);
                // 设置任务栈：清理目标 Activity 上方的所有 Activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mmkv.encode("from_connect", "1");
                startActivity(intent);
                finish();
            }else if("2".equals(bedModel)){
                bindBedSide(1);
            }else if("1".equals(bedModel)){
                bindBedSide(0);
            }else if("0".equals(bedModel)){
                bindBedSide(0);
            }
        }catch (Exception e){

        }
    }

    /**
     * KSWF path. With no MAC it scans for a device whose advertised name equals bleName, then
     * connects to that address. With a MAC it connects at once. Both branches pass the current
     * wifiSsid and wifiPassword to connectBle and install the same listener behaviour.
     */
    private void startBleConnect(){
        if (TextUtils.isEmpty(bleMac)) {
            if (BleManager.getInstance().isBlueEnable()) {
                // Before the new scan, any running scan is cancelled and all devices are
                // disconnected. The sleep then blocks the calling thread for 100 ms.
                if (BleManager.getInstance().getScanSate().getCode() != -1) {
                    BleManager.getInstance().cancelScan();
                }
                BleManager.getInstance().disconnectAllDevice();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The scan stops after 60000 ms, that is 60 s.
                BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder()
                        .setScanTimeOut(60000L)
                        .build();
                BleManager.getInstance().initScanRule(scanRule);
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {

                    }

                    @Override
                    public void onScanning(BleDevice bleDevice) {
                        if (bleDevice != null && bleDevice.getName() != null) {
                            // The match is exact, even though showLoadingAnimation chose this path
                            // with contains("KSWF"). Results with a null name are skipped before
                            // this check.
                            if (bleDevice.getName().equals(bleName)) {
                                BleManager.getInstance().cancelScan();
                                bleMac = bleDevice.getMac();
                                // A BluetoothDevice is built from the found address and wrapped in
                                // a new BleDevice, and only that device goes to BleUtils.
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                //得到蓝牙设备的Mac地址[通过搜索到蓝牙ID直接获取Mac地址]
                                BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(bleMac);
                                // 将蓝牙搜索到的新设备转成通过mac地址匹配到的设备
                                BleDevice newDevice = new BleDevice(remoteDevice);
                                BleUtils.getInstance().connectBle(newDevice, wifiSsid, wifiPassword);
                                // The listener is set after connectBle is called. Connect failure
                                // and write failure both stop the spinner and show the reconnect
                                // panel, whose button reruns showLoadingAnimation. Only the
                                // connect-fail case also shows a toast.
                                BleUtils.getInstance().setOnBleListener(new BleUtils.OnBleListener() {
                                    @Override
                                    public void onSearchBle(BleDevice currentDevice) {

                                    }

                                    @Override
                                    public void onConnectFail(BleDevice currentDevice, BleException exception) {
                                        ToastUtil.show(getApplicationContext(), "设置失败，请确认Wifi密码是否正确");
                                        loadingImage.clearAnimation();
                                        loadingImage.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                        reconnectLayout.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onDisConnected(boolean isActiveDisConnected, BleDevice currentDevice, BluetoothGatt currentGatt, int status) {

                                    }

                                    @Override
                                    public void onConnectSuccess(BleDevice currentDevice, BluetoothGatt currentGatt, int status) {

                                    }

                                    @Override
                                    public void onWriteNetFail() {
                                        loadingImage.clearAnimation();
                                        loadingImage.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                        reconnectLayout.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onWriteNetSuccess(JSONObject info) {
                                        Gson gson = new Gson();
                                        BedsteadInfo bedsteadInfo = gson.fromJson(info.toString(), BedsteadInfo.class);
                                        ip = bedsteadInfo.getiP();
                                        port = Integer.parseInt(bedsteadInfo.getPort());
                                        bedModel = bedsteadInfo.getBed_MOD();
                                        // Only a reply that has an IP goes on to be stored. With a
                                        // null IP, nothing is saved.
                                        if(ip != null){
                                            saveDeviceInfo();
                                        }
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {

                    }
                });
            }else{
                ToastUtil.show(appContext, "请打开蓝牙");
            }
        } else {
            // A MAC came with the intent, so no scan is needed: the address goes straight to
            // connectBle.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //得到蓝牙设备的Mac地址[通过搜索到蓝牙ID直接获取Mac地址]
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(bleMac);
            // 将蓝牙搜索到的新设备转成通过mac地址匹配到的设备
            BleDevice newDevice = new BleDevice(remoteDevice);
            BleUtils.getInstance().connectBle(newDevice, wifiSsid, wifiPassword);
            // Same callbacks as the scan branch: failures show the reconnect panel, and a reply
            // with an IP goes on to saveDeviceInfo.
            BleUtils.getInstance().setOnBleListener(new BleUtils.OnBleListener() {
                @Override
                public void onSearchBle(BleDevice currentDevice) {

                }

                @Override
                public void onConnectFail(BleDevice currentDevice, BleException exception) {
                    ToastUtil.show(getApplicationContext(), "设置失败，请确认Wifi密码是否正确");
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    reconnectLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice currentDevice, BluetoothGatt currentGatt, int status) {

                }

                @Override
                public void onConnectSuccess(BleDevice currentDevice, BluetoothGatt currentGatt, int status) {

                }

                @Override
                public void onWriteNetFail() {
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    reconnectLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onWriteNetSuccess(JSONObject info) {
                    Gson gson = new Gson();
                    BedsteadInfo bedsteadInfo = gson.fromJson(info.toString(), BedsteadInfo.class);
                    ip = bedsteadInfo.getiP();
                    port = Integer.parseInt(bedsteadInfo.getPort());
                    bedModel = bedsteadInfo.getBed_MOD();
                    if(ip != null){
                        saveDeviceInfo();
                    }
                }
            });
        }
    }

    /**
     * MK_ path. BleConnector calls back in order: device found leads to connectBleOnUi, connected
     * status leads to configWlanOnUi, and configuration status 160 leads to lookUpBedModel. The
     * connector is kept in a field so those helpers and onStop can reach it.
     */
    private void startBleScan() {
        bleConnector = new BleConnector.Builder(this)
                .setOnBleArrivedListener(new OnBleArrivedListener() {
                    @Override
                    public void onBluetoothFound(BluetoothDevice bluetoothDevice) {
                        // bluetoothDevice: 扫描到的设备
                        if(!connecting){
                            connecting = true;
                            bleMac = bluetoothDevice.getAddress();
                            connectBleOnUi();
                        }


                    }

                    // Only STATUS_CONN triggers sending the Wi-Fi settings. A disconnect status
                    // does nothing here.
                    @Override
                    public void onConnectInfoMsgArrived(int i) {
                        // 蓝牙连接状态: 连接成功/连接失败
                        if (i == BleConnBean.STATUS_CONN) {
                            // 连接成功; 发送wifi配置指令
                            configWlanOnUi();

                        } else if (i == BleConnBean.STATUS_DISSCONN) {
                        }
                    }

                    @Override
                    public void onWlanConfigurationStatus(NetConfigureInfo netConfigureInfo) {
                        // 用户配网结果回调
                        if (netConfigureInfo.getStatus() != 164 && netConfigureInfo.getStatus() != 160
                                && netConfigureInfo.getStatus() != 162) {
                            netConfigureInfo.getStatus();
                        }
                        // Only status 160 goes on. The IP is taken from the callback, port keeps
                        // its current value, and the model comes from lookUpBedModel.
                        if (netConfigureInfo.getStatus() == 160) {
                            ip = netConfigureInfo.getIp();
                            lookUpBedModel();
                        }

                    }

                    @Override
                    public void onCmdReceiveMsgArrived(BleConnBean bleConnBean) {

                    }
                })
                .build();

        // Starts scanning. Results arrive only through the listener above.
        bleConnector.scanDevice();
    }

    /**
     * An "MK_" bed's reply names no model: the cloud's record of the bed gives it, then the bed is
     * stored as a "KSWF" bed's reply is.
     */
    private void lookUpBedModel() {
        // Looks up beds by bleName and takes bed_mode from the first entry as a string: bed_mode 2
        // gives "2", which leads on to bindBedSide(1). An empty or null list leaves bedModel as it
        // was (null on a first run), and saveDeviceInfo then stores without binding. On error
        // nothing happens.
        ApiClient.request(ApiClient.getApi().requestAllBed(bleName), new ApiClient.BedsideCallback<AllBedOutput>() {
            @Override
            public void onSuccess(AllBedOutput output) {
                if (output.getData() != null && !output.getData().isEmpty()) {
                    bedModel = String.valueOf(output.getData().get(0).getBed_mode());
                }
                saveDeviceInfo();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirm opens the system Wi-Fi
     * picker, and both buttons close the dialog.
     */
    private void showOpenWlanDialog() {
        CommonDialog dialog = new CommonDialog("手机WLAN权限关闭，无法发现连接智能床,是否开启？", "开启");
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), null);
        dialog.setCallback(new CommonDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                CommonUtil.openWifiPicker(appContext);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only network state broadcasts that carry a NetworkInfo extra lead anywhere. Connected or
     * not, loadWifiName runs, so the shown SSID follows the phone's network.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        /**
         * The private constructor means only this activity creates the receiver.
         */
        private WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //wifi状态发生改变
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            //wifi连接状态发生变化
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        loadWifiName();
                    } else {
                        loadWifiName();
                    }
                }
            }
        }

    }

    /**
     * Runs configWlan on the main thread, whatever thread delivered the connect callback. It sends
     * the wifiSsid and wifiPassword held at that moment.
     */
    private void configWlanOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnector.configWlan(wifiSsid, wifiPassword);
            }
        });
    }

    /**
     * Pairs bleName with the address taken from the found device, and connects on the main thread.
     */
    private void connectBleOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleDeviceBean bean = new BleDeviceBean(bleName, bleMac);
                bleConnector.connBleDevice(bean); // 连接设备
            }
        });
    }



    /**
     * Hides the form, starts the spinner, then picks the path by bed name. A name containing
     * "KSWF" wins even if it also contains "MK_". A name with neither only spins. The reconnect
     * button calls this again with the same fields.
     */
    private void showLoadingAnimation() {
        contentLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // A linear interpolator keeps the spin at a constant speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        loadingImage.setAnimation(animation);
        //蓝牙配网开始
        if(bleName.contains("KSWF")){
            startBleConnect();
        }else if(bleName.contains("MK_")){
            startBleScan();
        }
    }

    /**
     * A null token is ignored. HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares the touch point with the focused EditText's box in window coordinates. For example,
     * a field at left 40, top 300, 600 wide and 120 high covers 40 to 640 by 300 to 420, so a
     * touch at (100, 500) returns true. Points on the border count as outside, and a focused view
     * that is not an EditText gives false.
     */
    private boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * Runs only after the device reply. On server success the device info is stored, ADD_DEVICE is
     * posted on the EventBus, and the screen closes. On error the stored bed is forgotten and the
     * reconnect panel shows.
     */
    private void bindBedSide(int bedSide){
        // Sends the phone number, bed name and side chosen by saveDeviceInfo.
        ApiClient.request(ApiClient.getApi().requestBindAndSel(phone, bleName, bedSide), new ApiClient.BedsideCallback<BindBedSideOutput>() {
            @Override
            public void onSuccess(BindBedSideOutput output) {
                // These five keys were already written by saveDeviceInfo. They are written again
                // with the fields' values at bind success.
                mmkv.encode("mBleName", bleName);
                mmkv.encode("mBleMac", bleMac);
                mmkv.encode("mIp", ip);
                mmkv.encode("mPort", port);
                mmkv.encode("mBedModel", bedModel);
                WifiConfigEvent wifiConfigEvent = new WifiConfigEvent();
                wifiConfigEvent.setType(ApiConfig.ADD_DEVICE);
                // Posted on the default EventBus; any subscriber registered for this event type
                // receives it.
                EventBus.getDefault().post(wifiConfigEvent);
                ToastUtil.show(ConnectDeviceActivity.this, "成功添加设备");
                finish();
            }

            @Override
            public void onError() {
                // saveDeviceInfo stored the bed before this bind: forget it, so that reconnect
                // stores and binds it again.
                mmkv.encode("mBleName", "");
                ToastUtil.show(getApplicationContext(), "添加设备失败");
                loadingImage.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Confirm and reconnect both start provisioning. The other ids handle navigation, password
     * visibility and help.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_confirm:
                wifiPwdEdit.clearFocus();
                // Trimmed, so " abc " is sent as "abc". The password is read only here, so a
                // reconnect reuses it.
                wifiPassword = wifiPwdEdit.getText().toString().trim();

                // Only the SSID is checked; an empty password goes through. wifiSsid is "" rather
                // than null, because onCreate and loadWifiName always assign it.
                if (wifiSsid.length() == 0) {
                    ToastUtil.show(appContext, "WiFi名称不能为空");
                    return;
                }
                showLoadingAnimation(); // 开启动画
                break;
            case R.id.btn_reconnect:
                showLoadingAnimation(); // 开启动画
                break;
            // Switches between masked and plain text. setSelection puts the caret back at the end
            // after the transformation changes.
            case R.id.img_visible_pwd:
                if(pwdVisible){
                    pwdVisible = false;
                    wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    wifiPwdEdit.setSelection(wifiPwdEdit.getText().toString().length());
                    visiblePwdImage.setImageResource(R.mipmap.icon_close_eye);
                }else{
                    pwdVisible = true;
                    wifiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    wifiPwdEdit.setSelection(wifiPwdEdit.getText().toString().length());
                    visiblePwdImage.setImageResource(R.mipmap.icon_eye_open);
                }
                break;
            case R.id.img_notice:
                // A new dialog is built on each tap.
                noticeDialog = null;
                noticeDialog = new OneButtonDialog("  2.4GHz和5GHz是无线路由器发出的不同频段WiFi。\n" +
                        "    2.4GHz信号频率低，传播距离远，在用户多的时候，干扰较大；\n" +
                        "  5GHz信号频宽较宽，干扰少，网速稳定，信号覆盖距离较小。");
                noticeDialog.show(getSupportFragmentManager(), null);
                break;
            // After the user changes network in the picker, the receiver's broadcast refreshes the
            // shown SSID.
            case R.id.text_change_wifi:
                CommonUtil.openWifiPicker(appContext);
                break;
        }
    }

    /**
     * Created in registerWifiReceiver and unregistered in onDestroy.
     */
    private WifiStateReceiver wifiStateReceiver;

    /**
     * mmkv and appContext must be set before initViews, registerWifiReceiver and initData, which
     * use them. The intent extras must be read before any provisioning starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        mmkv = MMKV.defaultMMKV();
        appContext = getApplicationContext();
        bleName = getIntent().getStringExtra("bleName");
        bleMac = getIntent().getStringExtra("bleMac");
        wifiSsid = "";
        initViews();
        registerWifiReceiver();
        initData();
    }


    /**
     * Stops any BleManager scan and unregisters the receiver before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        BleManager.getInstance().cancelScan();
        appContext.unregisterReceiver(wifiStateReceiver);
        super.onDestroy();
    }

    /**
     * Ends the BleConnector session each time the screen stops, for example when the Wi-Fi picker
     * opens. A later reconnect on the MK_ path builds a new connector.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(bleConnector != null){
            bleConnector.finishBle();
        }
    }

    //加载wifi名称
    private void loadWifiName() {
        //获取WifiManager
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // With no readable network, the SSID is cleared, so confirm shows the empty-name toast.
        if (!ssid.equals("<unknown ssid>")) {
            wifiSsid = wifiInfo.getSSID();
            // getSSID returns a valid UTF-8 name inside double quotes. Taking the text from index
            // 1 up to the last quote strips them, so "\"HomeNet\"" becomes HomeNet.
            wifiSsid = wifiSsid.substring(1, wifiSsid.lastIndexOf("\""));
            wifiAccountText.setText(wifiSsid);
        }else{
            wifiSsid = "";
            wifiAccountText.setText("");
        }
    }

}
