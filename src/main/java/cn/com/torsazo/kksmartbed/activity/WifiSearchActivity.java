/*
 * Lists nearby Wi-Fi networks so the user can pick one and pass it, with the bleName and bleMac
 * extras this screen got, to ConnectDeviceActivity. onCreate builds the views, then scanWifi reads
 * the WifiManager scan results, keeps one entry per non-empty SSID, sorts them and installs a new
 * WifiSearchAdapter over the shared wifiList. Pull-to-refresh clears that list and scans again,
 * and a tapped row comes back through the adapter listener to startConnectActivity.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.adapter.WifiSearchAdapter;
import cn.com.torsazo.kksmartbed.bean.WifiBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wifi扫描 Activity
 */
public class WifiSearchActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "WifiSearchActiity";

    /**
     * Both arrays are indexed by signal level 0 to 4, weakest first; the lock set is for encrypted
     * networks.
     */
    private static final int[] wifiLockIcons = {R.drawable.ic_wifi_lock_0,R.drawable.ic_wifi_lock_1,R.drawable.ic_wifi_lock_2,R.drawable.ic_wifi_lock_3,R.drawable.ic_wifi_lock_4};
    private static final int[] wifiIcons = {R.drawable.ic_wifi_0, R.drawable.ic_wifi_1, R.drawable.ic_wifi_2, R.drawable.ic_wifi_3, R.drawable.ic_wifi_4};

    private RecyclerView recyclerView;
    private WifiSearchAdapter adapter;
    private List<WifiBean> wifiList;
    private String bleName, bleMac;
    /**
     * scanWifi sets this to each result's SSID before isSameSsid reads it; after a scan it holds
     * the last SSID examined.
     */
    public String currentSsid = "";

    /**
     * Must run before scanWifi, because setupAdapter sets the adapter on recyclerView.
     */
    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.rv_wifi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    private ImageView backButton;

    /**
     * For example level 3 on an encrypted network gives ic_wifi_lock_3. Math.max only raises
     * negative levels to 0, so callers must pass at most 4.
     */
    public int getWifiIcon(int level, boolean isEncrypted) {
        // 图标按照信号强度从低到高排列
        if (isEncrypted) {
            return wifiLockIcons[Math.max(level, 0)]; // 防止越界
        } else {
            return wifiIcons[Math.max(level, 0)]; // 防止越界
        }
    }

    //处理按钮点击事件
    @Override
    public void onClick(View view) {
        int v_id = view.getId();
        if (v_id == R.id.iv_back) {
            finish();
        }
    }


    /**
     * Reads currentSsid, not a parameter, so the answer is right only while scanWifi has it set to
     * the result being checked.
     */
    private boolean isSameSsid(WifiBean wifiBean) {
        return currentSsid.equals(wifiBean.getWifiName());
    }


    /**
     * 先清空所有现有的WiFi列表项再重新扫描和添加新的项
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void clearAndScan() {
        // 首先清空现有的WiFi列表项
        wifiList.clear();
        // 然后重新扫描和添加新的项
        scanWifi();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_search);

        bleName = getIntent().getStringExtra("bleName");
        bleMac = getIntent().getStringExtra("bleMac");

        // The same list object lives for the whole screen and is cleared on each refresh.
        wifiList = new ArrayList<>();
        initViews();
        scanWifi();



        //下拉刷新
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.srl_wifi);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // The spinner stops at once because the scan runs synchronously here; when results
            // arrive, clearAndScan has already installed a new adapter over the same list before
            // notifyDataSetChanged.
            @Override
            public void onRefresh() {
                //停止刷新动画
                swipeRefreshLayout.setRefreshing(false);
                //添加新的WiFi列表项
                clearAndScan();
                //通知适配器数据更改
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 扫描附近的WiFi，按名称去重后排序并重新设置Adapter
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void scanWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan; getScanResults returns whatever results the manager
        // holds now, so the list may come from an earlier scan.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                // 检查WiFi是否加密
                String capabilities = results.get(i).capabilities.trim();
                // A substring test: "[WPA2-PSK-CCMP][ESS]" counts as encrypted, "[ESS]" as open.
                boolean isEncrypted = capabilities.toUpperCase().contains("WPA") || capabilities.toUpperCase().contains("WEP");


                // 记录当前WiFi名称
                currentSsid = results.get(i).SSID;

                if (!currentSsid.equals("")) {
                    // 获取WiFi信号强度
                    int rssi = results.get(i).level;
                    // With 5 levels the result is 0 to 4, the range getWifiIcon indexes.
                    int level = WifiManager.calculateSignalLevel(rssi, 5);

                    //根据level设置相应的图标
                    WifiBean wifiBean = new WifiBean(getWifiIcon(level, isEncrypted), currentSsid, "", rssi);

                    // 检查是否已存在相同的Wi-Fi名称
                    long count = wifiList.stream()
                            .filter(device -> isSameSsid(device))
                            .count();
                    // 如果没有找到匹配的项，则添加当前项
                    if (count <= 0) {
                        // Only the first result for an SSID is kept; later ones with the same name
                        // are dropped whatever their rssi.
                        wifiList.add(wifiBean);
                    }
                }

            }
            //添加完所有Wi-Fi到列表后进行排序
            Collections.sort(wifiList);
            // Order comes from WifiBean's own compareTo. When results is null, no adapter is built
            // and the list keeps its state.
            setupAdapter();

        }

    }

    /**
     * 设置Adapter
     */
    private void setupAdapter() {
        adapter = new WifiSearchAdapter(this, wifiList);
        adapter.setWifiChooseListener(new WifiSearchAdapter.WifiChooseListener() {
            @Override
            public void onWifiChosen(String wifiName) {
                // 启动ConnectDeviceActivity
                startConnectActivity(wifiName);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 启动ConnectDeviceActivity
     *
     * @param wifiName 选择的WiFi名称
     */
    private void startConnectActivity(String wifiName) {
        // bleName and bleMac are forwarded unchanged from this screen's own intent, beside the
        // chosen name.
        Intent intent = new Intent(this, ConnectDeviceActivity.class);
        intent.putExtra("wifiName", wifiName); // 将选择的WiFi名称作为值传递
        intent.putExtra("bleName", bleName);
        intent.putExtra("bleMac", bleMac);
        startActivity(intent);
    }
}
