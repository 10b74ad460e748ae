/*
 * Runs the bed's massage from a panel of duration buttons, three wave patterns, on and off, and an
 * enhance button. Each tap vibrates, updates which views are selected and sends commands through
 * BedControlManager. The device's current codes, patternCode and timeCode, arrive only in
 * MASSAGE_STATE events over EventBus. onMessageEvent uses them to redraw the panel, and onClick
 * uses them to choose between a change, a stop or no command. Moving to another duration can take
 * up to three identical time commands. The later ones are posted on the shared handler two seconds
 * apart while a waiting dialog is shown. onDestroy unregisters from EventBus and drops any sends
 * still pending.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.dialog.SetPatternDialog;

import com.melderel.util_library.utils.BedControlManager;
import com.melderel.util_library.utils.HPCommandType;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiConfig;
import unnamed.WifiConfigEvent;

public class BedsteadMassageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BedsteadMassageFragment";
    private View rootView;
    private ConstraintLayout massageLayout;
    private ConstraintLayout onLayout;
    private ConstraintLayout offLayout;
    private LinearLayout time10Layout;
    private LinearLayout time20Layout;
    private LinearLayout time30Layout;
    private TextView triangleText;
    private TextView trapezoidText;
    private TextView sinText;
    private TextView enhanceText;
    private Vibrator vibrator;
    //触摸点击索引集合
    private static final int[] timeOptionIds = {R.id.lv_time_10, R.id.lv_time_20, R.id.lv_time_30};
    private static final int[] patternOptionIds = {R.id.tv_triangle, R.id.tv_trapezoid, R.id.tv_sin};
    private static final int[] switchOptionIds = {R.id.cl_on, R.id.cl_off};
    //时长代码
    private String timeCode;
    //模式代码
    private String patternCode;
    //电源开关
    private boolean powerOn = false;
    /**
     * Gap between repeated time commands: the second goes 2000 ms after the first and the third
     * 4000 ms after it.
     */
    private long delayMillis = 2000L;
    // Runs the repeated sends; what it still holds is dropped in onDestroy.
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment, but initViews still runs on every call and binds all
        // listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_massage, container, false);
        }
        // Paired with the unregister in onDestroy; a view made again (the fragment kept) is
        // already registered. Events update both the shown selection and the current codes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        massageLayout = rootView.findViewById(R.id.cl_massage);
        onLayout = rootView.findViewById(R.id.cl_on);
        offLayout = rootView.findViewById(R.id.cl_off);
        time10Layout = rootView.findViewById(R.id.lv_time_10);
        time20Layout = rootView.findViewById(R.id.lv_time_20);
        time30Layout = rootView.findViewById(R.id.lv_time_30);
        triangleText = rootView.findViewById(R.id.tv_triangle);
        trapezoidText = rootView.findViewById(R.id.tv_trapezoid);
        sinText = rootView.findViewById(R.id.tv_sin);
        enhanceText = rootView.findViewById(R.id.text_enhance);
        //注册点击事件
        time10Layout.setOnClickListener(this);
        time20Layout.setOnClickListener(this);
        time30Layout.setOnClickListener(this);
        triangleText.setOnClickListener(this);
        trapezoidText.setOnClickListener(this);
        enhanceText.setOnClickListener(this);
        sinText.setOnClickListener(this);
        onLayout.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        // Taken from the context each time views are bound; onClick vibrates it on every tap.
        vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * 设置为定时
     */
    private void runTimedMassage() {
        //设置中弹框
        SetPatternDialog setPatternDialog = new SetPatternDialog();
        // The dialog is shown only in branches that need more than one send, and the last posted
        // send dismisses it.
        Bundle arguments = new Bundle();
        arguments.putString("loadingStr", "时间设置中，请等待");
        setPatternDialog.setArguments(arguments);
        // The target is the duration onClick just selected, and timeCode is the device's current
        // one. The number of sends equals the steps forward in the order none "00000000", 10 min
        // "00", 20 min "01", 30 min "02", then back to none. For a 10 minute target: none takes
        // one step, 20 takes three (20, 30, none, 10), 30 takes two, and 10 itself takes none.
        if (time10Layout.isSelected()) {
            if ("00000000".equals(timeCode)) {
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            } else if ("00".equals(timeCode)) {
                //已是当前时长
            } else if ("01".equals(timeCode)) {
                // From 20 minutes: three sends at 0, 2000 and 4000 ms.
                setPatternDialog.show(getChildFragmentManager(), "mLvTime10_three");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                    }
                }, delayMillis);
                //启动第三次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        // State loss is allowed because this may run after the fragment's state
                        // has been saved.
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis * 2);
            } else if ("02".equals(timeCode)) {
                // From 30 minutes: two sends at 0 and 2000 ms.
                setPatternDialog.show(getChildFragmentManager(), "mLvTime10_two");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis);
            } else {
                // Unknown or null timeCode, as before any state event: one send and no dialog.
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            }
        } else if (time20Layout.isSelected()) {
            // Target 20 minutes: two steps from none, one from 10, none from 20 and three from 30
            // (30, none, 10, 20).
            if ("00000000".equals(timeCode)) {
                setPatternDialog.show(getChildFragmentManager(), "mLvTime20_two");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis);

            } else if ("00".equals(timeCode)) {
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            } else if ("01".equals(timeCode)) {
                //已是当前时长
            } else if ("02".equals(timeCode)) {
                setPatternDialog.show(getChildFragmentManager(), "mLvTime20_three");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                    }
                }, delayMillis);
                //循环启动第三次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis * 2);
            } else {
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            }
        } else if (time30Layout.isSelected()) {
            // Target 30 minutes: three steps from none, two from 10, one from 20 and none from 30.
            if ("00000000".equals(timeCode)) {
                setPatternDialog.show(getChildFragmentManager(), "mLvTime30_three");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                    }
                }, delayMillis);
                //循环启动第三次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis * 2);
            } else if ("00".equals(timeCode)) {
                setPatternDialog.show(getChildFragmentManager(), "mLvTime30_two");
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                //循环启动第二次
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
                        setPatternDialog.dismissAllowingStateLoss();
                    }
                }, delayMillis);
            } else if ("01".equals(timeCode)) {
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            } else if ("02".equals(timeCode)) {
                //已是当前时长
            } else {
                BedControlManager.getInstance().controlBed(HPCommandType.Massage_All_Level_Time);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //取消关闭按钮的选中状态
        offLayout.setSelected(false);
        // Every tap first clears off's selection, so off stays selected only when off itself was
        // tapped and the switch loop selects it again.
        int id = v.getId();
        //震动反馈200毫秒
        vibrator.vibrate(200);
        //点击时间设置
        for (int timesId : timeOptionIds) {
            View timeV = rootView.findViewById(timesId);
            // The duration selection is made exclusive before runTimedMassage, which reads
            // isSelected to find the target. The next state event then redraws it from the
            // device's code.
            if (id == timesId) {
                time10Layout.setSelected(false);
                time20Layout.setSelected(false);
                time30Layout.setSelected(false);
                timeV.setSelected(true);
                //根据时长设置按摩启动
                runTimedMassage();
            }
        }
        //点击模式设置
        for (int patternsId : patternOptionIds) {
            View patternV = rootView.findViewById(patternsId);
            // Pattern taps toggle: tapping the pattern whose code is current sends a stop, and
            // tapping any other sends that pattern. While patternCode is still null, the pattern
            // command is sent. The yellow and gray colors are set only in onMessageEvent.
            if (id == patternsId) {
                sinText.setSelected(false);
                trapezoidText.setSelected(false);
                triangleText.setSelected(false);
                patternV.setSelected(true);
                switch (v.getId()) {
                    case R.id.tv_triangle:
                        if ("01".equals(patternCode)) {
                            //当前已是模式1
                            sendBedCommand(HPCommandType.Massage_All_Stop);
                        } else {
                            //切换到模式1
                            sendBedCommand(HPCommandType.Massage_Type_Triangle);
                        }
                        break;
                    case R.id.tv_trapezoid:
                        if ("02".equals(patternCode)) {
                            //当前已是模式2
                            sendBedCommand(HPCommandType.Massage_All_Stop);
                        } else {
                            //切换到模式2
                            sendBedCommand(HPCommandType.Massage_Type_Trapezoid);
                        }
                        break;
                    case R.id.tv_sin:
                        if ("03".equals(patternCode)) {
                            //当前已是模式3
                            sendBedCommand(HPCommandType.Massage_All_Stop);
                        } else {
                            //切换到模式3
                            sendBedCommand(HPCommandType.Massage_Type_Sin);
                        }
                        break;
                }
            }
        }
        //设置电源开关状态
        for (int switchesId : switchOptionIds) {
            View switchV = rootView.findViewById(switchesId);
            if (id == switchesId) {
                onLayout.setSelected(false);
                offLayout.setSelected(false);
                switchV.setSelected(true);
                switch (v.getId()) {
                    // Off sends a stop and clears powerOn so the next on sends again. It also
                    // clears the duration selections without waiting for a state event.
                    case R.id.cl_off:
                        sendBedCommand(HPCommandType.Massage_All_Stop);
                        powerOn = false;
                        time10Layout.setSelected(false);
                        time20Layout.setSelected(false);
                        time30Layout.setSelected(false);
                        break;
                    case R.id.cl_on:
                        // powerOn is set by these taps and cleared by off or by a state event with
                        // no time left. So on sends once and then does nothing until then.
                        if (!powerOn) {
                            sendBedCommand(HPCommandType.Massage_Footer_Up);
                            powerOn = true;
                        }
                        break;
                }
            }
        }
        //加强按钮
        if (id == R.id.text_enhance) {
            // Enhance sends the same command as on, but with no powerOn check and no state change,
            // so it goes out on every tap.
            sendBedCommand(HPCommandType.Massage_Footer_Up);
        }
    }

    /**
     * 发送控制信号
     */
    private void sendBedCommand(int code) {
        // Every single-shot command goes through here; the repeated time commands in
        // runTimedMassage call BedControlManager directly.
        BedControlManager.getInstance().controlBed(code);
    }

    @Override
    public void onDestroy() {
        // Registration was made in onCreateView and is only dropped here, so events keep arriving
        // while just the view is gone. rootView is kept, so the views they update still exist.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending repeat sends and their dialog dismissals, so a duration change in progress
        // stops partway.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread, so views are changed directly. Only MASSAGE_STATE events are
     * handled, and their data is read as a raw Map keyed "Massage_Pattern" and "Massage_Time".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WifiConfigEvent event) {
        if (event.getType() == ApiConfig.MASSAGE_STATE) {
            Map resultMap = (Map) event.getData();
            //模式
            patternCode = (String) resultMap.get("Massage_Pattern");
            // "01", "02" and "03" draw the triangle, trapezoid and sine buttons yellow with black
            // text and the other two gray with white. Any other value, null included, grays all
            // three.
            if ("01".equals(patternCode)) {
                //正三角
                triangleText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                triangleText.setBackgroundResource(R.drawable.shape_eclipse_hollow_yellow);
                trapezoidText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                trapezoidText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                sinText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                sinText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
            } else if ("02".equals(patternCode)) {
                //梯形
                triangleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                triangleText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                trapezoidText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                trapezoidText.setBackgroundResource(R.drawable.shape_eclipse_hollow_yellow);
                sinText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                sinText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
            } else if ("03".equals(patternCode)) {
                //正弦波
                triangleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                triangleText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                trapezoidText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                trapezoidText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                sinText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                sinText.setBackgroundResource(R.drawable.shape_eclipse_hollow_yellow);
            } else {
                //全部恢复
                triangleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                triangleText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                trapezoidText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                trapezoidText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
                sinText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                sinText.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
            }
            // Stored for runTimedMassage, which counts its sends from it. A value other than the
            // four known codes leaves the duration selection unchanged.
            timeCode = (String) resultMap.get("Massage_Time");
            if ("00000000".equals(timeCode)) {
                time10Layout.setSelected(false);
                time20Layout.setSelected(false);
                time30Layout.setSelected(false);
                // No time left: the massage is over, so on starts it again.
                powerOn = false;
            } else if ("00".equals(timeCode)) {
                //10分钟时
                time10Layout.setSelected(true);
                time20Layout.setSelected(false);
                time30Layout.setSelected(false);
            } else if ("01".equals(timeCode)) {
                //20分钟时
                time10Layout.setSelected(false);
                time20Layout.setSelected(true);
                time30Layout.setSelected(false);
            } else if ("02".equals(timeCode)) {
                //30分钟时
                time10Layout.setSelected(false);
                time20Layout.setSelected(false);
                time30Layout.setSelected(true);
            }
        }
    }
}
