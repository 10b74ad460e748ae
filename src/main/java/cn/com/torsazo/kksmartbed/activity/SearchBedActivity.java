/*
 * Lets the user add a bed from a search tab or a QR-scan tab, both hosted in one frame and swapped
 * by switchTab. A scanned code that carries an expiry is parsed as JSON, checked for age and app
 * code, and sent to the authorization API. Any other accepted code is handed to
 * ConnectDeviceActivity as a Bluetooth name. onCreate must set mmkv before initData reads the user
 * name, and must find the views before switchTab(0) styles them. While the activity is alive it
 * stays registered on EventBus, so an ADD_DEVICE event from this or another screen closes it.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.bean.QRBean;
import cn.com.torsazo.kksmartbed.fragment.QrcodeFragment;
import cn.com.torsazo.kksmartbed.fragment.SearchBedFragment;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ToastUtil;
import unnamed.WifiConfigEvent;

public class SearchBedActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = SearchBedActivity.class.getSimpleName();

    private LinearLayout linearSearch;
    private LinearLayout linearQrCode;
    private ImageView imgRadar;
    private ImageView imgQrCode;
    private ImageView ivBack;
    private TextView textSearch;
    private TextView textScan;
    /**
     * The fragment now visible in R.id.frame_search_bed; switchTab hides it before showing the
     * next one, and it is null only before the first switch.
     */
    private Fragment currentFragment;
    private SearchBedFragment searchBedFragment;
    private QrcodeFragment qrcodeFragment;
    private MMKV mmkv;
    /**
     * Stored user name, read in initData and sent as apply_account when binding by QR.
     */
    private String userName;


    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        userName = mmkv.decodeString("userName");
    }


    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners() {
        linearSearch.setOnClickListener(this);
        linearQrCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }



    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        linearSearch = findViewById(R.id.linear_search);
        linearQrCode = findViewById(R.id.linear_qr_code);
        imgRadar = findViewById(R.id.img_radar);
        imgQrCode = findViewById(R.id.img_qr_code);
        ivBack = findViewById(R.id.iv_back);
        textSearch = findViewById(R.id.text_search);
        textScan = findViewById(R.id.text_scan);
        // Opens on the search tab; this call has to follow the findViewById calls because
        // switchTab restyles these views.
        switchTab(0);
    }


    /**
     * 控件点击类事件在这里执行
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_search:
                switchTab(0);
                break;
            case R.id.linear_qr_code:
                // The scan tab needs coarse location, fine location and camera all granted; if any
                // one is missing, all three are requested with code 100 and the tab is not
                // switched on this tap.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    switchTab(1);
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA},100);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * onCreate()
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bed);
        // Registered here and unregistered in onDestroy, so onMessageEvent only fires while this
        // activity exists.
        EventBus.getDefault().register(this);
        //检查授权
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请授权
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
        // Must be assigned before initData, which reads the user name from it.
        mmkv = MMKV.defaultMMKV();
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WifiConfigEvent event) {
        // Any ADD_DEVICE event closes this screen, whether it came from bindDevice here or from
        // another screen such as SelectSideActivity after a successful bind.
        if(event.getType()== ApiConfig.ADD_DEVICE){
            finish();
        }
    }

    /**
     * Type 0 selects search and 1 selects scan; any other value only hides the current fragment
     * and unhighlights both tabs. Each fragment is created and added on first use and only shown
     * again after that, so both keep their state while hidden.
     */
    private void switchTab(int type){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        if(currentFragment!=null){
            transaction.hide(currentFragment);
        }
        // Both tabs are reset to the unselected look first, so only the tab chosen below ends up
        // highlighted.
        imgRadar.setImageResource(R.mipmap.icon_unselect_radar);
        imgQrCode.setImageResource(R.mipmap.icon_unsel_qrcode);
        textSearch.setTextColor(Color.WHITE);
        textScan.setTextColor(Color.WHITE);
        switch (type){
            case 0:
                imgRadar.setImageResource(R.mipmap.icon_select_radar);
                textSearch.setTextColor(0xFFD7A461);
                if(searchBedFragment==null){
                    searchBedFragment=new SearchBedFragment();
                    this.currentFragment=searchBedFragment;
                    transaction.add(R.id.frame_search_bed,currentFragment);
                }else{
                    currentFragment=searchBedFragment;
                    transaction.show(searchBedFragment);
                }
                break;
            case 1:
                imgQrCode.setImageResource(R.mipmap.icon_select_qrcode);
                textScan.setTextColor(0xFFD7A461);
                if(qrcodeFragment==null){
                    qrcodeFragment=new QrcodeFragment();
                    // Scan results are routed back to handleScanText; the listener is set once,
                    // when the fragment is created.
                    qrcodeFragment.setListener(new QrcodeFragment.ScanResultListener() {
                        @Override
                        public void onScanResult(String result) {
                            handleScanText(result);
                        }
                    });
                    this.currentFragment=qrcodeFragment;
                    transaction.add(R.id.frame_search_bed,currentFragment);
                }else{
                    currentFragment=qrcodeFragment;
                    transaction.show(qrcodeFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 处理扫描到的二维码文本
     */
    private void handleScanText(String text) {
        // Text with neither marker is rejected, so a JSON code with an expiry must still contain
        // one of the markers to get past this check.
        if(text.contains("KSWF") || text.contains("MK_")){
            handleQrPayload(text);
        }else{
            showInvalidQrCode();
        }
    }

    private void showInvalidQrCode() {
        ToastUtil.show(this,"无效二维码...");
    }

    /**
     * 扫到合法二维码后续处理
     */
    private void handleQrPayload(String text){
        // The presence of "exp" decides the path: such text must parse as JSON into QRBean, while
        // text without it is passed on whole as a Bluetooth name.
        if(text.contains("exp")){
            QRBean bindInfo = new Gson().fromJson(text, QRBean.class);
            long time = System.currentTimeMillis() / 1000;
            // Age in seconds since the code's exp value; for example, now 5100 and exp 5000 give
            // 100, which is under 180 and accepted, while 200 would be rejected. A negative age
            // also passes.
            long sub = time - Long.parseLong(bindInfo.getExp());
            if (sub < 180){
                // ShareBedActivity writes this same app code into the QR it generates, so only
                // codes built with it are bound.
                if (("7669292f2f6969fb1fe95d65c02d9e80").equals(bindInfo.getApp_code())) {
                    bindDevice(bindInfo);
                } else {
                    showInvalidQrCode();
                }
            }else{
                showInvalidQrCode();
            }
        }else{
            Intent intent=new Intent(this,ConnectDeviceActivity.class);
            intent.putExtra("bleName",text);
            intent.putExtra("addType",1);
            startActivity(intent);
        }
    }

    /**
     * Sends this user's name as apply_account, along with the account, code, exp and device id
     * read from the scanned bean, to the QR authorization API.
     */
    private void bindDevice(QRBean bindInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("apply_account", userName);
        params.put("reply_account", bindInfo.getUser_account());
        params.put("qr_code", bindInfo.getQr_code());
        params.put("serve_tag", "1");
        params.put("exp", bindInfo.getExp());
        params.put("device_id", bindInfo.getDevice_id());
        ApiClient.request(ApiClient.getApi().qrCodeAuthorization(params), new ApiClient.BedsideCallback<BaseOutput2>() {
            @Override
            public void onSuccess(BaseOutput2 output) {
                // 10000 is the success code. On success the device id is saved under mBleName,
                // which SelectSideActivity and ShareBedActivity later read, and ADD_DEVICE is
                // posted before this screen finishes.
                if(output.getCode()==10000){
                    MMKV.defaultMMKV().encode("mBleName",bindInfo.getDevice_id());
                    WifiConfigEvent event=new WifiConfigEvent();
                    event.setType(ApiConfig.ADD_DEVICE);
                    EventBus.getDefault().post(event);
                    ToastUtil.show(getApplicationContext(), "添加设备成功");
                    finish();
                }else{
                    ToastUtil.show(getApplicationContext(), output.getMsg());
                }
            }

            @Override
            public void onError() {
                ToastUtil.show(getApplicationContext(),"添加设备失败");
            }
        });
    }
}
