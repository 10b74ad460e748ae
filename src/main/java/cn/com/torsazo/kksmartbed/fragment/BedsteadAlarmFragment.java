/*
 * Shows and edits a bed alarm made of two mode switches, of which only one may be on, and a time
 * picker. The values are loaded from the server and saved back on tap. Every onCreateView finds
 * the views, binds the listeners and calls initData, which reads the user id from MMKV and
 * requests the alarm. The reply sets the switches and the picker, then clears the highlight on the
 * setting text. Any switch or time change turns that highlight back on to mark an edit not yet
 * sent. Tapping the setting text posts both switch states as 1 or 0 with the picked time, and a
 * successful reply clears the highlight.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.AlarmClockBean;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.dialog.OneButtonDialog;

import com.tencent.mmkv.MMKV;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class BedsteadAlarmFragment extends Fragment implements View.OnClickListener, TimePicker.OnTimeChangedListener {
    private static final String TAG = "BedsteadAlarmFragment";
    private View rootView;
    //闹钟模式1开关
    private Switch alarmModel1Switch;
    //闹钟模式2开关
    private Switch alarmModel2Switch;
    //设置文字
    private TextView settingText;
    //问号图标
    private ImageView questionImage;
    //定时闹钟
    private TimePicker timePicker;
    private MMKV mmkv;
    /**
     * Zero means not read yet; loadAlarmClock and submitAlarm both read it again from MMKV under
     * "userId" while it is still 0.
     */
    private int userId;
    /**
     * 1 when mode 1's switch is on, else 0; readSwitchStates fills it just before each submit, and
     * postAlarmClock sends it as is.
     */
    private int model1Enabled;
    private int model2Enabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the life of the fragment, but views are looked up,
        // listeners bound and data reloaded from the server on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_alarm, container, false);
        }
        findViews();
        bindListeners();
        initData();
        return rootView;
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        settingText.setOnClickListener(this);
        questionImage.setOnClickListener(this);
        alarmModel1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only one mode may be on. Turning this one on while mode 2 is on flips it back
                // off and shows a toast. That setChecked(false) fires this listener again with
                // false, which reaches the else branch, so the highlight is set in that case too.
                if (isChecked && alarmModel2Switch.isChecked()) {
                    alarmModel1Switch.setChecked(false);
                    ToastUtil.show(getContext(), "关闭闹钟模式2，开启闹钟模式1");
                } else {
                    setSettingHighlight(true);
                }
            }
        });
        alarmModel2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule, mirrored for mode 2; any other change, on or off, marks an unsent
                // edit.
                if (isChecked && alarmModel1Switch.isChecked()) {
                    alarmModel2Switch.setChecked(false);
                    ToastUtil.show(getContext(), "关闭闹钟模式1，开启闹钟模式2");
                } else {
                    setSettingHighlight(true);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        alarmModel1Switch = rootView.findViewById(R.id.swh_alarm_model1);
        alarmModel2Switch = rootView.findViewById(R.id.swh_alarm_model2);
        settingText = rootView.findViewById(R.id.tv_setting);
        questionImage = rootView.findViewById(R.id.img_question);
        timePicker = rootView.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * 显示弹框
     */
    private void showOneButtonDialog() {
        DialogFragment dialog = new OneButtonDialog().createInstance();
        // Back press and outside taps do not close this dialog.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * 设置 背景颜色是否高亮显示
     */
    private void setSettingHighlight(boolean selected) {
        // A cloud reply can come after the page was left, when there is no context.
        if (getContext() == null) {
            return;
        }
        // true after a switch or time change; false after a load or a successful save.
        if (selected) {
            settingText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_010101));
            settingText.setBackgroundResource(R.drawable.setting_select_bg);
        } else {
            settingText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_60));
            settingText.setBackgroundResource(R.drawable.setting_unselect_bg);
        }
    }

    /**
     * 加载闹钟
     */
    private void loadAlarmClock() {
        if (userId == 0) {
            userId = MMKV.defaultMMKV().decodeInt("userId");
        }
        ApiClient.request(ApiClient.getApi().getAlarmClock(userId), new ApiClient.BedsideCallback<AlarmClockBean>() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSuccess(AlarmClockBean alarmClockBean) {
                // Status strings are compared to "1". If both modes report "1", mode 2 wins
                // because it is applied last. The other mode is turned off first, so the rule in
                // the listeners lets the reported one on.
                if (alarmClockBean.getData().getFirstModeStatus().equals("1")) {
                    alarmModel2Switch.setChecked(false);
                    alarmModel1Switch.setChecked(true);
                }
                if (alarmClockBean.getData().getSecondModeStatus().equals("1")) {
                    alarmModel1Switch.setChecked(false);
                    alarmModel2Switch.setChecked(true);
                }
                // Only when this status equals 1 is the time applied. executeTime is split at its
                // first colon, so "07:30" gives hour 7 and minute 30.
                if (alarmClockBean.getData().getAlarmClockStatus().equals(1)) {
                    String executeTime = alarmClockBean.getData().getExecuteTime();
                    int hour = Integer.parseInt(executeTime.substring(0, executeTime.indexOf(":")));
                    int minute = Integer.parseInt(executeTime.substring(executeTime.indexOf(":") + 1));
                    timePicker.setHour(hour);
                    timePicker.setMinute(minute);
                }
                // setChecked and setHour/setMinute above fire their listeners, and those turn the
                // highlight on, so this clear must come last.
                setSettingHighlight(false);
            }

            // A failed load leaves the switches and picker as they were.
            @Override
            public void onError() {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mmkv = MMKV.defaultMMKV();
        userId = mmkv.decodeInt("userId");
        // Because initData runs on every onCreateView, each new view shows the server's state
        // rather than what the user left unsent.
        loadAlarmClock();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        int id = v.getId();
        // The question icon opens the help dialog, and the setting text sends the current alarm.
        if (id == R.id.img_question) {
            showOneButtonDialog();
        } else if (id == R.id.tv_setting) {
            submitAlarm();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void submitAlarm() {
        // postAlarmClock sends the 1/0 fields, not the switches, so they are refreshed first.
        readSwitchStates();
        // A failure is still told when the page was left before the reply.
        Context appContext = getContext().getApplicationContext();
        if (userId == 0) {
            userId = MMKV.defaultMMKV().decodeInt("userId");
        }
        ApiClient.BedsideCallback<BaseOutput2> callback = new ApiClient.BedsideCallback<BaseOutput2>() {
            @Override
            public void onSuccess(BaseOutput2 baseOutput2) {
                // Only success clears the highlight; after a failure it stays on and the toast is
                // shown.
                setSettingHighlight(false);
            }

            @Override
            public void onError() {
                ToastUtil.show(appContext, "设置失败");
            }
        };
        // Sends the user id, the two 1/0 flags and the picked time as hour:minute text.
        ApiClient.request(ApiClient.getApi().postAlarmClock(userId, model1Enabled, model2Enabled, getSelectedTime()), callback);
    }

    /**
     * 读取开关状态
     */
    private void readSwitchStates() {
        if (alarmModel1Switch.isChecked()) {
            model1Enabled = 1;
        } else {
            model1Enabled = 0;
        }
        if (alarmModel2Switch.isChecked()) {
            model2Enabled = 1;
        } else {
            model2Enabled = 0;
        }
    }

    /**
     * 读取设置的时间
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private String getSelectedTime() {
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();
        // No zero padding: 7:05 gives "7:5" and 14:30 gives "14:30". The colon split in
        // loadAlarmClock reads both forms.
        return String.valueOf(hour) + ":" + String.valueOf(minute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Fires for user changes and for setHour/setMinute in loadAlarmClock alike.
        setSettingHighlight(true);
    }

    /**
     * Fetches the alarm again for outside callers; it does not reset userId or the switches first.
     */
    public void reload() {
        loadAlarmClock();
    }
}
