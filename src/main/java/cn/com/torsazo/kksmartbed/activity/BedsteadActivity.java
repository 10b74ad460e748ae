/*
 * Builds the four-tab bed screen, then decides which bed to show from the name stored under
 * mBleName in MMKV. onCreate fixes the order: MMKV and EventBus first, then views, listeners and
 * data, because initData reads both MMKV and the views. Data flows from the cloud into MMKV and
 * then to a LAN connection. loadBoundBed may store a name and re-run initData; loadBedInfo stores
 * the bed's settings and calls connectBed. The BedControlManager listener puts everything the bed
 * sends back onto EventBus. An ADD_DEVICE event re-runs initData, and onDestroy undoes the
 * registration and drops the LAN link.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.melderel.util_library.utils.BedControlManager;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.adapter.BedsteadFragmentAdapter;
import cn.com.torsazo.kksmartbed.bean.BindBedBean;
import cn.com.torsazo.kksmartbed.bean.TotalDeviceInfoBean;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.WifiConfigEvent;

/**
 * The main bed screen: the motor, massage, alarm and sleep tabs. For the stored bed (or, with none
 * stored, the bed the cloud has bound to the account) it reads the bed's info from the cloud, keeps what the bed settings screen shows, connects to the bed on the
 * LAN and relays what the bed sends on EventBus: readings as a Map, massage state as a
 * WifiConfigEvent. With no bed it leads to adding one.
 */
public class BedsteadActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    /**
     * Tab labels in page order: index i selects page i, which selectTab and onClick both rely on.
     */
    private TextView[] tabs;
    private TextView bedNameText;
    private TextView addBedText;
    /**
     * Set in onCreate before any step runs, since initData and the click handler read it.
     */
    private MMKV mmkv;

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.vp_bedstead);
        viewPager.setAdapter(new BedsteadFragmentAdapter(this, this));
        // Swiping is off, so only the tab labels change the page and the label colours cannot fall
        // out of step with it.
        viewPager.setUserInputEnabled(false);
        tabs = new TextView[]{findViewById(R.id.text_tab_motor), findViewById(R.id.text_tab_massage),
                findViewById(R.id.text_tab_alarm), findViewById(R.id.text_tab_sleep)};
        bedNameText = findViewById(R.id.text_bed_name);
        addBedText = findViewById(R.id.text_add_bed);
        // Runs last, once viewPager and tabs both exist, so the first page starts highlighted.
        selectTab(0);
    }

    @Override
    public void bindListeners() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        addBedText.setOnClickListener(this);
        findViewById(R.id.img_my_bed).setOnClickListener(this);
    }

    @Override
    public void initData() {
        String bleName = mmkv.decodeString("mBleName");
        // An empty or missing stored name counts as no bed: the title shows the placeholder and
        // the add-bed link appears.
        boolean hasBed = !TextUtils.isEmpty(bleName);
        bedNameText.setText(hasBed ? bleName : "还没有智能床");
        addBedText.setVisibility(hasBed ? View.GONE : View.VISIBLE);
        if (hasBed) {
            loadBedInfo(bleName);
        } else {
            loadBoundBed();
        }
    }

    /** With no bed stored here (a new install, say), asks the cloud for the bed bound to the account. */
    private void loadBoundBed() {
        ApiClient.request(ApiClient.getApi().requestCheckBindBed(mmkv.decodeString("phone")), new ApiClient.BedsideCallback<BindBedBean>() {
            @Override
            public void onSuccess(BindBedBean result) {
                // Only code 10000 with at least one bound bed counts; with several, the first
                // one's device_id is taken. Any other reply, or onError, leaves the screen in its
                // no-bed state.
                if (result.getCode() == 10000 && result.getData() != null && !result.getData().isEmpty()) {
                    mmkv.encode("mBleName", result.getData().get(0).getDevice_id());
                    // Re-running initData now finds the stored name, so it shows it, hides the
                    // add-bed link and goes on to loadBedInfo.
                    initData();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_add_bed) {
            startActivity(new Intent(this, SearchBedActivity.class));
        } else if (id == R.id.img_my_bed) {
            // The same stored name decides where the bed icon leads: with no bed, to the search;
            // with a bed, to its settings.
            startActivity(new Intent(this, TextUtils.isEmpty(mmkv.decodeString("mBleName"))
                    ? SearchBedActivity.class : MySmartBedActivity.class));
        } else {
            for (int i = 0; i < tabs.length; i++) {
                // Views are matched by identity against the tab array.
                if (tabs[i] == v) {
                    selectTab(i);
                }
            }
        }
    }

    private void selectTab(int position) {
        // false jumps straight to the page without the sliding animation.
        viewPager.setCurrentItem(position, false);
        for (int i = 0; i < tabs.length; i++) {
            // For example, position 2 colours the third tab golden and the other three white.
            tabs[i].setTextColor(getColor(i == position ? R.color.color_golden_dark_n : R.color.white));
        }
    }

    private void loadBedInfo(String bleName) {
        ApiClient.request(ApiClient.getApi().requestTotalBedInfo(bleName), new ApiClient.BedsideCallback<TotalDeviceInfoBean>() {
            @Override
            public void onSuccess(TotalDeviceInfoBean result) {
                // A code other than 10000, or no data, stops here, so no LAN connection is tried.
                if (result.getCode() != 10000 || result.getData() == null) {
                    return;
                }
                TotalDeviceInfoBean.DataDTO info = result.getData();
                // Each field is stored only when present, so a reply that lacks one keeps the
                // value stored before.
                if (info.getBedMode() != null) mmkv.encode("bed_model", info.getBedMode());
                if (info.getAntiSnoreLevel() != null) mmkv.encode("anti_snore_level", info.getAntiSnoreLevel());
                if (info.getDeviceStatus() != null) mmkv.encode("deviceStatus", info.getDeviceStatus());
                connectBed(info.getSoftwareVersion());
            }

            @Override
            public void onError() {
            }
        });
    }

    private void connectBed(String softwareVersion) {
        String ip = mmkv.decodeString("mIp");
        // Without a stored IP nothing is connected and nothing is relayed; the screen keeps only
        // what the cloud gave.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        BedControlManager.getInstance().connectLan(ip, mmkv.decodeInt("mPort"), softwareVersion,
                new BedControlManager.OnReceiverSocketResponseListener() {
                    @Override
                    public void onSocketConnectionSuccess(String action) {
                    }

                    @Override
                    public void onSocketConnectionFailed(String action, Exception e) {
                    }

                    @Override
                    public void onReceiverSocketResponse(Map<String, Object> map) {
                        // Readings are posted as the Map itself, so they reach subscribers of Map.
                        EventBus.getDefault().post(map);
                    }

                    @Override
                    public void onReceiverBackData(Map<String, Object> map) {
                        WifiConfigEvent event = new WifiConfigEvent();
                        // Tagging lets WifiConfigEvent subscribers tell massage data apart; this
                        // screen's own subscriber acts only on ADD_DEVICE, so it ignores these.
                        event.setType(ApiConfig.MASSAGE_STATE);
                        event.setData(map);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * MAIN delivery lets initData touch views even when the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WifiConfigEvent event) {
        if (event.getType() == ApiConfig.ADD_DEVICE) {
            initData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedstead);
        // Must come before initData, which reads the stored bed name from it.
        mmkv = MMKV.defaultMMKV();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the LAN connection that connectBed opened on the shared BedControlManager
        // instance.
        BedControlManager.getInstance().disconnect();
    }
}
