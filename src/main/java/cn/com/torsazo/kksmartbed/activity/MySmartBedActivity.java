/*
 * Shows the settings screen for the user's bound smart bed: device ID, online state, anti-snore
 * switch, chosen bed side, a share entry and a delete button. onCreate opens the MMKV store, finds
 * the views, binds listeners and then runs initData, which fills the views from stored values. The
 * bed side and share visibility come from a server query. That query runs at start and again after
 * the side dialog is confirmed. The anti-snore switch posts its new level to the server and puts
 * itself back on failure, while deleting the bed clears the local binding and restarts at
 * BedsteadActivity in a fresh task.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.bean.SelectBedSideInfo;
import cn.com.torsazo.kksmartbed.dialog.CommonDialog;
import cn.com.torsazo.kksmartbed.dialog.SelectSideDialog;
import cn.com.torsazo.kksmartbed.dialog.ShareQRCodeDialog;

import com.melderel.util_library.utils.BedControlManager;
import com.tencent.mmkv.MMKV;

import unnamed.ApiClient;
import unnamed.LoadingDialog;
import unnamed.ToastUtil;

public class MySmartBedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private ImageView statusIcon;
    private TextView deviceStatesView;
    private ImageView selectIcon;
    private Switch openSwitch;
    private Button deleteButton;
    private LinearLayout selectSideLayout;
    private LinearLayout shareLayout;
    private TextView deviceNumberView;
    private TextView selectSideView;
    private TextView shareView;
    private TextView shareNoticeView;
    private TextView reportSideView;
    /**
     * Created on the first delete confirmation and reused after that; both delete callbacks
     * dismiss it if it is showing.
     */
    private LoadingDialog progressDialog;
    private String phone;
    private String bleName;
    private int deviceStatus;
    private int antiSnoreLevel;
    private int bedModel;
    /**
     * True only while the error callback resets the switch, so the checked-change listener skips
     * its request during that reset.
     */
    private boolean revertingSwitch;
    private SelectSideDialog selectSideDialog;
    /**
     * Default MMKV store opened in onCreate; holds phone, mBleName, anti_snore_level,
     * deviceStatus, bed_model and select_side.
     */
    private MMKV kvStore;
    private LinearLayout shareTotalLayout;
    private static String tag = "MySmartBedActivity";

    /* 二次确认对话框 content-对话框描述内容 */
    private void showDeleteConfirm(String content) {
        CommonDialog dialog = new CommonDialog(content, "确认");
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), null);
        dialog.setCallback(new CommonDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                // The callback picks its action by the prompt text: only the delete prompt starts
                // deletion, and the cancel-share prompt just closes. For any other text, confirm
                // leaves the dialog open.
                if (content.contains("智能床删除后")) {
                    // Created lazily once, so repeated deletes reuse the same loading dialog.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(MySmartBedActivity.this, "删除中");
                    }
                    progressDialog.show();
                    requestDeleteBed();
                    dialog.dismiss();
                } else if (content.contains("取消分享后")) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

    }

    private void showSelectSideDialog() {
        // A new dialog is built on each click and kept in the field so the callbacks below can
        // dismiss it.
        selectSideDialog = null;
        selectSideDialog = new SelectSideDialog("确定");
        selectSideDialog.setCancelable(true);
        selectSideDialog.show(getSupportFragmentManager(), null);
        selectSideDialog.setCallback(new SelectSideDialog.SideCallback() {
            @Override
            public void onConfirm() {
                selectSideDialog.dismiss();
                // Re-queries the side info after confirm so the labels and share row follow the
                // server's current state.
                fetchBedSideInfo();
            }

            @Override
            public void onCancel() {
                selectSideDialog.dismiss();
            }
        });
    }

    private void requestDeleteBed() {
        // Deletes the binding for this phone and device name; the loading dialog is dismissed on
        // both success and error.
        ApiClient.request(
                ApiClient.getApi().requestDelectBed(phone, bleName),
                new ApiClient.BedsideCallback<BaseOutput2>() {
                    @Override
                    public void onSuccess(BaseOutput2 data) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        //删除后，清除本地的绑定信息
                        kvStore.encode("mBleName", "");
                        // select_side is reset to 4, a value outside the 0, 1 and 2 that
                        // renderBedSide labels.
                        kvStore.encode("select_side", 4);
                        BedControlManager.getInstance().disconnect();
                        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the task,
                        // so Back cannot return to the deleted bed's screen.
                        startActivity(new Intent(MySmartBedActivity.this, BedsteadActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("version", false));
                    }

                    @Override
                    public void onError() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.show(getApplicationContext(), "删除失败");
                    }
                }
        );
    }

    private void renderBedSide(SelectBedSideInfo info) {
        // Bed mode 0 shows the no-sensor text and disables the side row without storing a side.
        // Any other mode stores the server's side in select_side. Sides map as 1 left, 0 right and
        // 2 one sleeper on a double bed, and other values show not chosen. In that last case the
        // report line keeps its old text.
        if (info.getData().getBedInfo().getBedMode() == 0) {
            selectSideView.setText("无传感器");
            reportSideView.setText("将不产生睡眠报告");
            selectSideLayout.setClickable(false);
        } else {
            kvStore.encode("select_side", info.getData().getBedSelect().getBedSide());
            switch (info.getData().getBedSelect().getBedSide()) {
                case 1:
                    selectSideView.setText("左");
                    reportSideView.setText("输出左床的睡眠报告");
                    break;
                case 0:
                    selectSideView.setText("右");
                    reportSideView.setText("输出右床的睡眠报告");
                    break;
                case 2:
                    selectSideView.setText("一人睡双人床");
                    reportSideView.setText("输出双边的睡眠报告");
                    break;
                default:
                    selectSideView.setText("未选择床边");
                    break;
            }
        }
    }

    /* 刷新在线状态文案及图像 */
    private void updateOnlineStatus() {
        // Only status 1 counts as online; MMKV returns 0 for an absent key, so a missing status
        // shows offline.
        if (deviceStatus == 1) {
            statusIcon.setImageResource(R.mipmap.icon_true);
            deviceStatesView.setText(getString(R.string.online));
        } else {
            statusIcon.setImageResource(R.mipmap.icon_leave);
            deviceStatesView.setText(getString(R.string.offline));
        }
    }

    /* 刷新止鼾开关状态 */
    private void updateAntiSnoreSwitch() {
        // Any nonzero stored level, not just 2, shows the switch on.
        if (antiSnoreLevel == 0) {
            openSwitch.setChecked(false);
        } else {
            openSwitch.setChecked(true);
        }
    }


    /* 请求止鼾档位 -open-开关当前值 */
    private void requestAntiSnore(boolean open) {
        // On maps to level 2 and off to 0. The level is written to MMKV only after the server
        // accepts it, so a failed post leaves the stored level unchanged.
        final int level = open ? 2 : 0;
        ApiClient.request(
                ApiClient.getApi().postAntiSnoreLevel(bleName, level),
                new ApiClient.BedsideCallback<BaseOutput2>() {
                    @Override
                    public void onSuccess(BaseOutput2 data) {
                        kvStore.encode("anti_snore_level", level);
                    }

                    @Override
                    public void onError() {
                        // Reverting the switch must not fire the change listener's request: that
                        // one would fail too and flip the switch back, without end.
                        revertingSwitch = true;
                        openSwitch.setChecked(!open);
                        revertingSwitch = false;
                    }
                }
        );
    }

    @Override
    public void initData() {
        // phone and mBleName must be read before fetchBedSideInfo, which sends phone, and before
        // the switch posts with bleName.
        bedModel = kvStore.decodeInt("bed_model",0);
        phone = kvStore.decodeString("phone");
        bleName = kvStore.decodeString("mBleName");
        antiSnoreLevel = kvStore.decodeInt("anti_snore_level",0);
        deviceStatus = kvStore.decodeInt("deviceStatus");
        deviceNumberView.setText("ID:"+bleName);
        fetchBedSideInfo();
        updateAntiSnoreSwitch();
        updateOnlineStatus();
    }

    @Override
    public void bindListeners() {
        backIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectSideLayout.setOnClickListener(this);

        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!revertingSwitch) {
                    requestAntiSnore(isChecked);
                }
            }
        });
    }

    @Override
    public void initViews() {
        backIcon = findViewById(R.id.iv_back);
        statusIcon = findViewById(R.id.img_status);
        deviceStatesView = findViewById(R.id.device_states);
        selectIcon = findViewById(R.id.img_select);
        openSwitch = findViewById(R.id.swh_open);
        deleteButton = findViewById(R.id.btn_delete);
        selectSideLayout = findViewById(R.id.linear_select_side);
        shareLayout = findViewById(R.id.linear_share);
        shareTotalLayout = findViewById(R.id.linear_share_total);
        // The share row's listener is set here rather than in bindListeners; onClick handles it
        // like the others.
        shareTotalLayout.setOnClickListener(this);
        deviceNumberView = findViewById(R.id.text_device_number);
        selectSideView = findViewById(R.id.text_select_side);
        shareView = findViewById(R.id.text_share);
        shareNoticeView = findViewById(R.id.text_share_notice);
        reportSideView = findViewById(R.id.text_report_side);

    }

    /**
     * Switching on R.id values needs this lint suppression because resource IDs are not constants
     * in library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_delete:
                showDeleteConfirm("智能床删除后，睡眠报告将无法生成，确认删除？");
                break;
            case R.id.linear_select_side:
                showSelectSideDialog();
                break;
            case R.id.linear_share_total:
                // Each tap builds a new share dialog that only its own controls can close.
                ShareQRCodeDialog shareQRCodeDialog = new ShareQRCodeDialog(this);
                shareQRCodeDialog.setCancelable(false);
                shareQRCodeDialog.show(getSupportFragmentManager(), null);
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_smartbed);
        // The store is opened before initData, which reads it. initViews must come before
        // bindListeners because listeners attach to the views it finds.
        kvStore = MMKV.defaultMMKV();
        initViews();
        bindListeners();
        initData();
    }

    public void fetchBedSideInfo() {
        ApiClient.request(ApiClient.getApi().requestSelectBedSideInfo(phone), new ApiClient.BedsideCallback<SelectBedSideInfo>() {
            @Override
            public void onSuccess(SelectBedSideInfo data) {
                // Code 10017 sets only the no-sensor label and skips renderBedSide; the steps
                // below still read bed info from the same response.
                if (data.getCode() == 10017) {
                    selectSideView.setText("无传感器");
                } else {
                    renderBedSide(data);
                }

                final Integer share_flag = data.getData().getBedInfo().getShareFlag();
                final Integer bedMode = data.getData().getBedInfo().getBedMode();
                final Integer bedSide = data.getData().getBedSelect().getBedSide();
                // The side row stays tappable only for bed mode 3 with a share flag other than 2;
                // otherwise it is disabled and its arrow hidden. Example: mode 3 with flag 0 keeps
                // it, mode 1 disables it.
                if (!bedMode.equals(3) || share_flag.equals(2)) {
                    selectSideLayout.setClickable(false);
                    selectIcon.setVisibility(View.GONE);
                }
                // 分享标记为 1 或 2 时隐藏分享入口，为 0 时按床型和床边决定
                if (share_flag == 1 || share_flag == 2) {
                    shareTotalLayout.setVisibility(View.GONE);
                } else if (share_flag == 0) {
                    shareView.setText("分享智能床");
                    shareNoticeView.setText("可将智能床的另一边分享给另一半");
                    if (bedMode == 3) {
                        if (bedSide == 2) {
                            shareTotalLayout.setVisibility(View.GONE);
                        } else {
                            shareTotalLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        shareTotalLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                // A failed query resets bedModel and leaves every view as it was.
                bedModel = 0;
            }
        });
    }
}
