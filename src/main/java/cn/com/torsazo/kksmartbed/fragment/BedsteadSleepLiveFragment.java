/*
 * Shows live bed readings (in-bed state, heart rate, breath rate and movement) from Map events
 * that EventBus delivers on the main thread. The fragment registers when its view is made and
 * unregisters in onDestroy. Each onResume asks the server through ApiClient, with the stored
 * phone, which bed side is chosen; until an answer arrives bedSide is -1 and every event is
 * dropped. Events from the chosen sensor overwrite the shown values, while bedSide 2 merges events
 * from the other sensors by keeping the higher rates.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.SelectBedSideInfo;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;

public class BedsteadSleepLiveFragment extends Fragment {
    private Context context;
    private View rootView;
    private TextView sleepLiveTestView;
    private TextView heartRateView;
    private TextView breathRateView;
    private TextView frettingView;
    private TextView inBedView;
    /**
     * -1 means no side is known yet, and eventMsg ignores every event while it holds; only a
     * successful loadBedSide changes it.
     */
    private int bedSide = -1;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMsg(Map<String, Object> data) {
        if (this.bedSide == -1)
            return;
        // sensor_num, inBed, heartRate and breathRate must be present, or requireNonNull throws.
        // A frame without fretting (no "bm", or no movement bits) counts as no movement.
        int sensorNum = Integer.parseInt(Objects.requireNonNull(data.get("sensor_num")).toString());
        // An event from the selected sensor replaces all four shown values.
        if (this.bedSide == sensorNum) {
            if (Boolean.parseBoolean(Objects.requireNonNull(data.get("inBed")).toString())) {
                this.inBedView.setText(this.getString(R.string.text_on_bed));
                this.heartRateView.setText(Objects.requireNonNull(data.get("heartRate")).toString());
                this.breathRateView.setText(Objects.requireNonNull(data.get("breathRate")).toString());
                // A missing fretting value counts as 0, meaning no movement; any positive value
                // shows movement.
                int fretting = data.get("fretting") == null ? 0 : (Integer) data.get("fretting");
                if (fretting <= 0) {
                    this.frettingView.setText(this.getString(R.string.txt_movement_not));
                } else {
                    this.frettingView.setText(this.getString(R.string.txt_movement_have));
                }
            } else {
                // Out of bed the rates show as 0, which also lets the next in-bed reading in the
                // two-side branch replace them.
                this.inBedView.setText(this.getString(R.string.text_leave_bed));
                this.heartRateView.setText("0");
                this.breathRateView.setText("0");
                this.frettingView.setText(this.getString(R.string.txt_movement_not));
            }
        } else if (this.bedSide == 2) {
            // Both sides selected: keep the higher of the shown and the received values
            boolean inBed = (Boolean) data.get("inBed");
            if (inBed) {
                this.inBedView.setText(this.getString(R.string.text_on_bed));
                int heartRate = (Integer) data.get("heartRate");
                String heartValue = this.heartRateView.getText().toString();
                // Example: with 62 shown, a reading of 58 keeps 62 and a reading of 70 shows 70;
                // an empty view takes the first reading as it is.
                if (!TextUtils.isEmpty(heartValue) && heartRate > Integer.parseInt(heartValue)) {
                    this.heartRateView.setText(String.valueOf(heartRate));
                } else if (TextUtils.isEmpty(heartValue)) {
                    this.heartRateView.setText(String.valueOf(heartRate));
                }
                int breathRate = (Integer) data.get("breathRate");
                String breathValue = this.breathRateView.getText().toString();
                if (!TextUtils.isEmpty(breathValue) && breathRate > Integer.parseInt(breathValue)) {
                    this.breathRateView.setText(String.valueOf(breathRate));
                } else if (TextUtils.isEmpty(breathValue)) {
                    this.breathRateView.setText(String.valueOf(breathRate));
                }
                int fretting = data.get("fretting") == null ? 0 : (Integer) data.get("fretting");
                if (fretting <= 0) {
                    this.frettingView.setText(this.getString(R.string.txt_movement_not));
                } else {
                    this.frettingView.setText(this.getString(R.string.txt_movement_have));
                }

            } else {
                this.inBedView.setText(this.getString(R.string.text_leave_bed));
                this.heartRateView.setText("0");
                this.breathRateView.setText("0");
                this.frettingView.setText(this.getString(R.string.txt_movement_not));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_sleep_live, container, false);
        }
        // Paired with the unregister in onDestroy; a view made again (the fragment kept) is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The side is fetched again on every resume, so a side chosen elsewhere takes effect once
        // this page is shown again.
        this.loadBedSide(MMKV.defaultMMKV().decodeString("phone"));
    }

    private void bindViews() {
        sleepLiveTestView = rootView.findViewById(R.id.tv_sleep_live_test);
        heartRateView = rootView.findViewById(R.id.tv_heart_rate);
        breathRateView = rootView.findViewById(R.id.tv_breath_rate);
        frettingView = rootView.findViewById(R.id.tv_fretting);
        inBedView = rootView.findViewById(R.id.tv_in_bed);
    }

    public void loadBedSide(String phone) {
        ApiClient.request(ApiClient.getApi().requestSelectBedSideInfo(phone), new ApiClient.BedsideCallback<SelectBedSideInfo>() {
            @Override
            public void onSuccess(SelectBedSideInfo info) {
                // On success the received side replaces bedSide; onError leaves it unchanged, so
                // events stay dropped if no side was ever loaded.
                BedsteadSleepLiveFragment.this.bedSide = info.getData().getBedSelect().getBedSide();
            }

            @Override
            public void onError() {
            }
        });
    }
}
