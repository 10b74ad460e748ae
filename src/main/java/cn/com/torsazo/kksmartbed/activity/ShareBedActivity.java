/*
 * Shows a QR code that another user can scan to bind the current device, with a 180-second
 * countdown. loadQrCode asks the server for a token, then builds a QRBean from the token's exp,
 * the stored phone and device name, and a fixed app code. It renders that bean with the logo and
 * loads it into the image. Independently, a countdown shows the seconds left and marks the code
 * expired at zero. SearchBedActivity applies the same 180-second limit to the exp it reads.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.QRBean;
import cn.com.torsazo.kksmartbed.bean.RefreshTokenOutput;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import com.google.gson.Gson;

public class ShareBedActivity extends BaseActivity {
    private TextView countDownText;
    private TextView countDownUnitText;
    private ImageView qrImage;
    private TextView shareText;
    private MMKV mmkv;
    private CountDownTimer countDownTimer;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners() {
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
    }

    /**
     * onCreate()
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bed);
        mmkv = MMKV.defaultMMKV();
        countDownText = findViewById(R.id.text_count_down);
        countDownUnitText = findViewById(R.id.text_count_down_unit);
        qrImage = findViewById(R.id.img_qr_code);
        shareText = findViewById(R.id.share_text);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadQrCode();
        // The timer starts at once whether or not the code has loaded, so its 180 seconds count
        // from opening the screen.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(180000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, rounded down; for example, 179400 ms shows 179.
                    countDownText.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onFinish() {
                    // At zero the number is cleared, the unit label shows the expired message and
                    // the share hint is hidden; the QR image itself stays.
                    countDownText.setText("");
                    countDownUnitText.setText("二维码已失效");
                    shareText.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    private void loadQrCode() {
        // The platform and app version go with the token refresh; the exp in the response becomes
        // the code's expiry.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("app_version", CommonUtil.getVersionName());
        ApiClient.request(ApiClient.getApi().refreshToken(params), new ApiClient.BedsideCallback<RefreshTokenOutput>() {
            @Override
            public void onSuccess(RefreshTokenOutput refreshTokenOutput) {
                // The user may have left before the answer: Glide refuses a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                // Uses the same app code that SearchBedActivity compares against, so scans of this
                // code pass that check.
                QRBean qrBean = new QRBean(
                        String.valueOf(refreshTokenOutput.getData().getUser_info().getExp()),
                        mmkv.decodeString("phone"),
                        mmkv.decodeString("mBleName"),
                        "7669292f2f6969fb1fe95d65c02d9e80"
                );
                Bitmap qrBitmap = null;
                try {
                    // The bean's JSON is the QR content, drawn in black with the logo; on a
                    // WriterException the bitmap stays null.
                    qrBitmap = CommonUtil.createQrCode(
                            new Gson().toJson(qrBean),
                            CommonUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.ic_logo)), BarcodeFormat.QR_CODE, Color.BLACK);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                Glide.with(ShareBedActivity.this).load(qrBitmap).into(qrImage);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
