/*
 * Shows the splash screen, first checking the package signature and then whether the device is
 * rooted. Failing either check shows a dialog whose only action exits the process. When both pass,
 * bindListeners starts a 2.5-second timer. When it ends, the timer opens the login screen if no
 * user name is stored and BedsteadActivity otherwise, clearing the task in both cases.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import cn.com.torsazo.kksmartbed.R;

import com.tencent.mmkv.MMKV;

import java.util.Objects;

import unnamed.InputUtils;
import unnamed.SignatureChecker;

public class SplashActivity extends BaseActivity {
    private static String TAG = SplashActivity.class.getSimpleName();
    private MMKV mmkv;
    private CountDownTimer delayTimer;

    @Override
    public void bindListeners() {
        int delay = 2500; // milliseconds
        // Only onFinish matters; the 1000 ms ticks do nothing.
        delayTimer = new CountDownTimer(delay, 1000){
            @Override
            public void onFinish() {
                //如果已经登录过了，就自动登录进首页
                    if(mmkv.decodeString("userName")==null|| Objects.equals(mmkv.decodeString("userName"), "")){
                        // CLEAR_TASK together with NEW_TASK drops the splash and anything below
                        // it, so back does not return here.
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }else{
                        startActivity(new Intent(SplashActivity.this, BedsteadActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
            }
            @Override
            public void onTick(long millisUntilFinished){ }
        }.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Assigned before the checks so the timer's onFinish can read it.
        mmkv = MMKV.defaultMMKV();
        // 校验安装包签名
        if (!new SignatureChecker(SplashActivity.this, "DC:2B:23:C5:6F:84:1D:81:0F:FE:79:CB:59:D2:C3:55:41:B3:E6:5F").isSignatureValid()){
            Dialog dialog = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("提示")
                    .setMessage("请下载官方APP！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            System.exit(0);
                        }
                    }).create();
            // Neither back nor an outside tap dismisses the dialog, leaving only the button that
            // calls System.exit.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else{
            if(InputUtils.isRooted()) {
                Dialog dialog = new AlertDialog.Builder(SplashActivity.this)
                        .setTitle("提示")
                        .setMessage("此为ROOT设备！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                System.exit(0);
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else{
                // Only this branch starts the timer, so a failed check never navigates anywhere.
                initViews();
                bindListeners();
                initData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the delay ends opens no next screen.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {

    }
}
