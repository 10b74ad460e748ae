/*
 * Lets the user pick which side of the bed is theirs (left, right or both) and submits that choice
 * with the stored phone and device name. The side field carries the result: selectSide sets 1 for
 * left and 0 for right, and confirm turns it into 2 when the double option is on. initData
 * restores the choice saved under select_side. A successful bind posts ADD_DEVICE and moves on to
 * a screen that depends on single or double use.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.BindBedSideOutput;

import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ToastUtil;
import unnamed.WifiConfigEvent;

@SuppressLint("ResourceType")
public class SelectSideActivity extends BaseActivity implements View.OnClickListener{
    private static String TAG = SelectSideActivity.class.getSimpleName();
    private ImageView backButton;
    private ImageView bedImage;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView agreeIcon;
    private TextView leftText;
    private TextView rightText;
    private LinearLayout leftSideLayout;
    private LinearLayout rightSideLayout;
    private LinearLayout doubleSideLayout;
    private Button confirmButton;
    private MMKV mmkv;
    /**
     * Value read from select_side; only 0, 1 and 2 restore a selection.
     */
    private int savedSide;
    /**
     * While true, the single-side controls are unclickable, so only the double toggle and confirm
     * can change the choice.
     */
    private boolean doubleSelected = false;
    /**
     * Remembers the last single side even while double is on, so turning double off can restore
     * it.
     */
    private boolean rightSelected = false;
    /**
     * Starts at 1, so with no saved choice, confirming sends 1 (left) unless the user picks
     * otherwise.
     */
    public int side = 1;


    /**
     * 初始化数据
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initData() {
        // The fallback 4 matches no case, so a first visit highlights nothing.
        savedSide = mmkv.decodeInt("select_side", 4);
        switch (savedSide){
            case 0:
                // A stored 0 highlights the left option and a stored 1 the right one.
                selectSide(true);
                break;
            case 1:
                selectSide(false);
                break;
            case 2:
                // Cleared first so that toggleDoubleSide takes its turn-on branch.
                doubleSelected = false;
                toggleDoubleSide();
                break;
        }

    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        bedImage.setOnClickListener(this);
        rightSideLayout.setOnClickListener(this);
        leftSideLayout.setOnClickListener(this);
        doubleSideLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        bedImage = findViewById(R.id.img_bed);
        leftIcon = findViewById(R.id.img_left_icon);
        rightIcon = findViewById(R.id.img_right_icon);
        agreeIcon = findViewById(R.id.img_isAgree);
        leftText = findViewById(R.id.text_left_text);
        rightText = findViewById(R.id.text_right_text);
        leftSideLayout = findViewById(R.id.linear_left_side);
        rightSideLayout = findViewById(R.id.linear_right_side);
        doubleSideLayout = findViewById(R.id.linear_one_by_two);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    /**
     * 控件点击类事件在这里执行
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_one_by_two:
                toggleDoubleSide();

                break;
            case R.id.linear_left_side:
                selectSide(true);
                break;
            case R.id.linear_right_side:
                selectSide(false);
                break;
            case R.id.img_bed:
                // Tapping the bed image flips the side: with right selected, rightSelected is
                // true, which selectSide reads as left, and the other way round.
                selectSide(rightSelected);
                break;
            case R.id.iv_back:
                    finish();
                break;
            case R.id.btn_confirm:
                // side is set to 2 only here; turning double off again calls selectSide, which
                // puts it back to 0 or 1.
                if(doubleSelected) {
                    side=2;
                }
                submitBinding();
                break;
        }
    }



    /**
     * onCreate()
     *
     * @param savedInstanceState
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_side);
        mmkv = MMKV.defaultMMKV();
        // Views are found before listeners are bound and before initData restyles them; mmkv must
        // exist before initData reads from it.
        initViews();
        bindListeners();
        initData();
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    private void selectSide(boolean isLeft) {
        // isLeft true means left: side becomes 1 and rightSelected false.
        rightSelected = !isLeft;
        if (isLeft) {
            side = 1;
            bedImage.setImageResource(R.mipmap.icon_left_side);
            leftIcon.setImageResource(R.mipmap.icon_select_side);
            leftText.setTextColor(getColor(R.color.color_golden_dark_n));
            rightIcon.setImageResource(R.mipmap.icon_unselect_side);
            rightText.setTextColor(getColor(R.color.gray_949494));
        } else {
            side = 0;
            bedImage.setImageResource(R.mipmap.icon_right_side);
            rightIcon.setImageResource(R.mipmap.icon_select_side);
            rightText.setTextColor(getColor(R.color.color_golden_dark_n));
            leftIcon.setImageResource(R.mipmap.icon_unselect_side);
            leftText.setTextColor(getColor(R.color.gray_949494));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void toggleDoubleSide() {
        // Turning double off re-enables the single controls and calls selectSide(!rightSelected),
        // which restores the side chosen before. For example, right chosen, then double on, then
        // double off gives right again with side 0.
        if (doubleSelected) {
            doubleSelected = false;
            bedImage.setClickable(true);
            leftSideLayout.setClickable(true);
            rightSideLayout.setClickable(true);
            selectSide(!rightSelected);
            agreeIcon.setImageResource(R.mipmap.icon_circle_unsel);
        } else {
            doubleSelected = true;
            bedImage.setClickable(false);
            leftSideLayout.setClickable(false);
            rightSideLayout.setClickable(false);
            rightIcon.setImageResource(R.mipmap.icon_select_side);
            rightText.setTextColor(getColor(R.color.color_golden_dark_n));
            leftIcon.setImageResource(R.mipmap.icon_select_side);
            leftText.setTextColor(getColor(R.color.color_golden_dark_n));
            agreeIcon.setImageResource(R.mipmap.icon_circle_sel);
            bedImage.setImageResource(R.mipmap.icon_double_sides);
        }
    }

    /**
     * Sends the phone, the device name and side; the device name is whatever was last saved under
     * mBleName, for example by bindDevice in SearchBedActivity.
     */
    private void submitBinding(){
        ApiClient.request(ApiClient.getApi().requestBindAndSel(mmkv.decodeString("phone"),
                mmkv.decodeString("mBleName"),side), new ApiClient.BedsideCallback<BindBedSideOutput>() {
            @Override
            public void onSuccess(BindBedSideOutput bindBedSideOutput) {
                if(bindBedSideOutput.getCode()==10000){
                    ToastUtil.show(SelectSideActivity.this,"成功添加设备");
                    WifiConfigEvent event=new WifiConfigEvent();
                    event.setType(ApiConfig.ADD_DEVICE);
                    // ADD_DEVICE closes SearchBedActivity if it is still open.
                    EventBus.getDefault().post(event);
                    // A double-side binding goes to BedsteadActivity with version false and a
                    // single-side one to TryShareBedActivity; both paths close this screen.
                    if(side==2){
                        startActivity(new Intent(SelectSideActivity.this,BedsteadActivity.class).putExtra("version",false));
                        finish();
                    }else{
                        startActivity(new Intent(SelectSideActivity.this,TryShareBedActivity.class));
                        finish();
                    }
                }else{
                    ToastUtil.show(SelectSideActivity.this,bindBedSideOutput.getMsg());
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
