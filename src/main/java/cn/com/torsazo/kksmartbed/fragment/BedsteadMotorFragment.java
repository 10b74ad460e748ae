/*
 * Drives the bed's motors from a screen with four body-part tabs (head, back, waist, foot) tied to
 * a ViewPager2 of images, plus preset buttons, a "more" popup with further presets, and up/down
 * arrows. The tabs and the pager stay in step through selectTab, which takes either a page
 * position or a tab view id. The current page decides which up or down command the arrows send.
 * Presses act on ACTION_DOWN in onTouch, each sending one BedControlManager command with a 200 ms
 * vibration, and releasing an arrow sends two stop commands. Pattern setting from the popup
 * resends a preset on a Timer for five seconds; holdTimer blocks an overlapping start and
 * onDestroy ends a running one.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.adapter.BedsteadMotorFragmentAdapter;
import cn.com.torsazo.kksmartbed.dialog.SetPatternDialog;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;

import com.melderel.util_library.utils.BedControlManager;
import com.melderel.util_library.utils.HPCommandType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BedsteadMotorFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static String TAG = "BedsteadMotorFragment";
    private View rootView;
    private LinearLayout tabHead, tabBack, tabWaist, tabFoot;
    /**
     * Tab currently highlighted. selectTab clears it before marking the next one, so it has to be
     * set (to tabHead in initViews) before the first selectTab call.
     */
    private LinearLayout selectedTab;

    private TextView flatView, protectSpineView, sootheSpineView, moreView;
    private ImageView upImage, downImage;

    private ViewPager2 viewPager;
    private PopupWindow popupWindow;
    private Vibrator vibrator;

    /**
     * Views of the popup content, reassigned each time showMorePopup builds a new popup, so they
     * only ever refer to the latest one.
     */
    private TextView relaxView, readView, tvView, memoryView;

    /**
     * These three fields belong to one running pattern setting. holdTimer being non-null marks a
     * setting in progress.
     */
    private PatternTask holdTask;
    private Timer holdTimer;
    private CountDownTimer holdCountDown;


    @Override
    public void onClick(View v) {
        // Every click source registered in initViews except tv_more is a tab, so its view id goes
        // to the view-id branches of selectTab.
        int id = v.getId();
        if (v.getId() != R.id.tv_more) {
            selectTab(v.getId());
        } else {
            handleMoreClick(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view outlives view destruction, so later calls reuse it and initViews binds
        // listeners and a new adapter onto the same views again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_motor, container, false);
        }
        initViews();
        return rootView;
    }

    /**
     * 定义一个定时器任务，并实现其run方法
     */
    public class PatternTask extends TimerTask {
        /**
         * Preset to resend: 1 sends Position_TV, 2 sends Position_Read, and any other value makes
         * each run send nothing.
         */
        private int position = 0;

        public PatternTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Timer runs this on its own background thread, so the command is posted to the
            // activity's UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (position == 1) {
                        BedControlManager.getInstance().controlBed(HPCommandType.Position_TV);
                    } else if (position == 2) {
                        BedControlManager.getInstance().controlBed(HPCommandType.Position_Read);
                    }
                }

            });
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        tabHead = rootView.findViewById(R.id.lv_tab1_head);
        // Starting value so that selectTab has a tab to clear on its very first call.
        selectedTab = tabHead;
        tabBack = rootView.findViewById(R.id.lv_tab2_back);
        tabWaist = rootView.findViewById(R.id.lv_tab3_waist);
        tabFoot = rootView.findViewById(R.id.lv_tab4_foot);
        flatView = rootView.findViewById(R.id.tv_flat);
        protectSpineView = rootView.findViewById(R.id.tv_protect_spine);
        sootheSpineView = rootView.findViewById(R.id.tv_soothe_spine);
        moreView = rootView.findViewById(R.id.tv_more);
        upImage = rootView.findViewById(R.id.iv_up);
        downImage = rootView.findViewById(R.id.iv_down);
        tabHead.setOnClickListener(this);
        tabBack.setOnClickListener(this);
        tabWaist.setOnClickListener(this);
        tabFoot.setOnClickListener(this);
        moreView.setOnClickListener(this);

        // Preset buttons and arrows act on touch-down in onTouch rather than on click, which lets
        // the arrows also react to release.
        flatView.setOnTouchListener(this);
        protectSpineView.setOnTouchListener(this);
        sootheSpineView.setOnTouchListener(this);
        moreView.setOnTouchListener(this);
        upImage.setOnTouchListener(this);
        downImage.setOnTouchListener(this);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // The kept root view keeps its pager, and with it the callback registered on the first bind.
        boolean firstBind = viewPager == null;
        viewPager = rootView.findViewById(R.id.vp_motor);
        // Page order head, back, waist, foot gives positions 0–3, the same mapping selectTab,
        // sendUpCommand and sendDownCommand use.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(BedsteadMotorPositionFragment.newInstance(R.mipmap.ic_bed_pillow));
        fragments.add(BedsteadMotorPositionFragment.newInstance(R.mipmap.ic_bed_head));
        fragments.add(BedsteadMotorPositionFragment.newInstance(R.mipmap.ic_bed_lumbar));
        fragments.add(BedsteadMotorPositionFragment.newInstance(R.mipmap.ic_bed_foot));
        BedsteadMotorFragmentAdapter fragmentAdapter = new BedsteadMotorFragmentAdapter(this, fragments);
        viewPager.setAdapter(fragmentAdapter);

        // 注册回调接口，监听页面变化
        if (firstBind) viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A swipe reaches the 0–3 branches of selectTab, which highlight the tab without
                // moving the pager again.
                selectTab(position);
            }
        });
        // Opens on the back page (position 1). The page callback then calls selectTab(1), which
        // moves the highlight from the head tab to the back tab.
        viewPager.setCurrentItem(1);
    }


    /**
     * Shows the dialog and resends the preset command every 300 ms for 5 s, from 0 to about 4800
     * ms, which is roughly 17 sends. A tap while a setting still runs is ignored.
     */
    private void startPatternSetting(int position) {
        if (holdTimer != null) {
            return;
        }
        SetPatternDialog dialog = new SetPatternDialog();
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        dialog.show(getChildFragmentManager(), "setPatternDialog");
        holdTask = new PatternTask(position);
        // 立即开始，每隔300毫秒重复执行一次任务
        holdTimer = new Timer();
        holdTimer.schedule(holdTask, 0, 300);

        // 5秒后结束模式设置
        holdCountDown = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // 定时器完成时的操作
                dialog.dismissAllowingStateLoss();
                if (holdTask != null) {
                    holdTask.cancel();
                    holdTask = null;
                }
                if (holdTimer != null) {
                    // Clearing holdTimer to null is what lets the next startPatternSetting call
                    // pass its guard.
                    holdTimer.purge();
                    holdTimer.cancel();
                    holdTimer = null;
                }
            }
        }.start();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void showMorePopup() {
        // 获取Popup内容视图
        LayoutInflater inflater = LayoutInflater.from(moreView.getContext());
        // A fresh content view is built on every open, so its click listeners and the four view
        // fields are bound again each time.
        View popupView = inflater.inflate(R.layout.popbody_pattern, null);
        relaxView = popupView.findViewById(R.id.tv_relax);
        readView = popupView.findViewById(R.id.tv_read);
        tvView = popupView.findViewById(R.id.tv_tv);
        memoryView = popupView.findViewById(R.id.tv_memory);
        popupView.findViewById(R.id.set_tv_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPatternSetting(1);
            }
        });
        popupView.findViewById(R.id.set_read_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPatternSetting(2);
            }
        });

        // Popup presets use the same onTouch as the main buttons, so they also send on touch-down.
        relaxView.setOnTouchListener(this);
        readView.setOnTouchListener(this);
        tvView.setOnTouchListener(this);
        memoryView.setOnTouchListener(this);

        // 创建Popup
        popupWindow = null;
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        // 禁用Popup外部点击关闭
        popupWindow.setOutsideTouchable(false);

        // 测量Popup视图大小
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();
        // 获取TextView在屏幕上的位置
        int[] location = new int[2];
        moreView.getLocationOnScreen(location);
        // 计算横向位置，使Popup中线对齐TextView中线，再左移24dp
        int xOffset = location[0] + moreView.getWidth() / 2 - (popupWidth / 2) - CommonUtil.dp2px(getContext(), 24f);

        // Puts the popup's bottom edge a small gap above moreView's top. For example, with the top
        // at y=1800, a popup 400 high, and dp2px returning 12: 1800−400−12 = 1388.
        int yOffset = location[1] - popupHeight - CommonUtil.dp2px(getContext(), 4f);
        // 显示Popup
        popupWindow.showAtLocation(moreView, Gravity.NO_GRAVITY, xOffset, yOffset);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 如果触摸事件是按下事件
            // 处理按钮按下时的逻辑
            switch (v.getId()) {
                case R.id.iv_up:
                    vibrator.vibrate(200);
                    sendUpCommand();
                    break;
                case R.id.iv_down:
                    vibrator.vibrate(200);
                    sendDownCommand();
                    break;
                case R.id.tv_flat:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_Flat);
                    break;
                case R.id.tv_protect_spine:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_ProtectSpine);
                    break;
                case R.id.tv_soothe_spine:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_Zero);
                    break;
                // Nothing happens here on touch. The popup toggle comes from onClick, which still
                // runs because onTouch returns false.
                case R.id.tv_more:
                    break;
                case R.id.tv_relax:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_Relax);
                    break;
                case R.id.tv_read:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_Read);
                    break;
                case R.id.tv_tv:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_TV);
                    break;
                case R.id.tv_memory:
                    vibrator.vibrate(200);
                    BedControlManager.getInstance().controlBed(HPCommandType.Position_Memory);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) { // 如果触摸事件是取消事件或松开事件
            // 处理按钮松开或取消时的逻辑
            int id = v.getId();
            // Only the arrows are hold-to-move, so only they stop on release or cancel: first
            // STOPSEND, then Control_Zero through sendStopCommand.
            if (id == R.id.iv_up || id == R.id.iv_down) {
                vibrator.vibrate(200);
                BedControlManager.getInstance().controlBed(HPCommandType.STOPSEND);
                sendStopCommand();
            }
        }
        return false; // 返回false，表示不消费事件，继续传递
    }

    /**
     * Clears the selected state of moreView and the three preset buttons, then toggles the popup.
     * It opens when none has been built yet or the current one is hidden, and is dismissed
     * otherwise.
     */
    private void handleMoreClick(int id) {
        vibrator.vibrate(200);
        moreView.setSelected(false);

        flatView.setSelected(false);
        protectSpineView.setSelected(false);
        sootheSpineView.setSelected(false);

        // 处理“更多”点击事件
        if (id == R.id.tv_more) {
            if (popupWindow == null || !popupWindow.isShowing()) {
                showMorePopup();
            } else {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and zeroes bottomMargin on every ImageView it finds. The
     * cast requires each ImageView's layout params to be MarginLayoutParams.
     */
    private void clearImageMargins(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearImageMargins((ViewGroup) child);
            } else if (child instanceof ImageView) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.bottomMargin = 0;
                child.requestLayout();
            }
        }
    }

    // id 为页面位置(0-3)或标签视图的id
    private void selectTab(int id) {
        // Clearing the old tab first keeps at most one tab highlighted. Resource ids never fall in
        // 0–3, so the two kinds of argument cannot clash. Any other value leaves no tab
        // highlighted while selectedTab still points to the old one.
        selectedTab.setSelected(false);
        switch (id) {
            case 0:
                tabHead.setSelected(true);
                selectedTab = tabHead;
                break;
            case 1:
                tabBack.setSelected(true);
                selectedTab = tabBack;
                break;
            case 2:
                tabWaist.setSelected(true);
                selectedTab = tabWaist;
                break;
            case 3:
                tabFoot.setSelected(true);
                selectedTab = tabFoot;
                break;
            case R.id.lv_tab1_head:
                // When the page actually changes, onPageSelected then runs the matching position
                // branch and selects this same tab again.
                viewPager.setCurrentItem(0);
                tabHead.setSelected(true);
                selectedTab = tabHead;
                break;
            case R.id.lv_tab2_back:
                viewPager.setCurrentItem(1);
                tabBack.setSelected(true);
                selectedTab = tabBack;
                break;
            case R.id.lv_tab3_waist:
                viewPager.setCurrentItem(2);
                tabWaist.setSelected(true);
                selectedTab = tabWaist;
                break;
            case R.id.lv_tab4_foot:
                viewPager.setCurrentItem(3);
                tabFoot.setSelected(true);
                selectedTab = tabFoot;
                break;
        }

    }


    private void sendUpCommand() {
        vibrator.vibrate(200);
        // Maps the visible page to its motor: 0 head, 1 back, 2 waist, 3 foot. On the waist page
        // (2), for example, Waist_Up is sent. A position outside 0–3 keeps −1, and the check below
        // then sends nothing.
        int position = viewPager.getCurrentItem();
        int command = -1;
        switch (position) {
            case 0:
                command = HPCommandType.Header_Up;
                break;
            case 1:
                command = HPCommandType.Back_Up;
                break;
            case 2:
                command = HPCommandType.Waist_Up;
                break;
            case 3:
                command = HPCommandType.Footer_Up;
                break;
        }
        if (command > 0) {
            BedControlManager.getInstance().controlBed(command);
        }
    }

    private void sendDownCommand() {
        vibrator.vibrate(200);
        // Same page-to-motor mapping as sendUpCommand, with the Down commands.
        int position = viewPager.getCurrentItem();
        int command = -1;
        switch (position) {
            case 0:
                command = HPCommandType.Header_Down;
                break;
            case 1:
                command = HPCommandType.Back_Down;
                break;
            case 2:
                command = HPCommandType.Waist_Down;
                break;
            case 3:
                command = HPCommandType.Footer_Down;
                break;
        }

        if (command > 0) {
            BedControlManager.getInstance().controlBed(command);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A setting still running ends with the page: its timer would go on sending and reach
        // for an activity that is gone.
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
            // holdCountDown is always assigned in the same call that sets holdTimer, so it is
            // non-null whenever this branch runs.
            holdCountDown.cancel();
        }
    }

    private void sendStopCommand() {
        // Called from onTouch, which is already on the UI thread, so runOnUiThread runs the
        // command at once, straight after STOPSEND.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BedControlManager.getInstance().controlBed(HPCommandType.Control_Zero);
            }
        });
    }

}
