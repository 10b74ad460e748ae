/*
 * Checks a phone number with an SMS code before opening InitPasswordActivity. Text watchers on the
 * phone and code fields enable the next button only when the phone passes InputUtils.isPhoneNumber
 * and the code has six characters. Tapping the send label first fetches an encryption factor,
 * derives a signature from its time, back_h1 and string list, then requests the code and starts a
 * 59-second countdown on a Timer whose ticks post label updates to the UI thread. Tapping next
 * posts the phone and code to a verify endpoint, and a registered number opens the next screen
 * with the returned token.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.AutoCodeInput;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.bean.EncryptionBean;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ApiService;
import unnamed.HashUtils;
import unnamed.InputUtils;
import unnamed.ToastUtil;

public class InitPwdVerifyActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "RegisterActivity";
    private ImageView ivBack;
    private ImageView ivClearPhone;
    private Button btnNext;
    private EditText etPhone;
    private TextView tvSendCode;
    private EditText etVerificationCode;
    private MMKV mmkv;
    private LinearLayout phoneLayout;
    private LinearLayout verificationCodeLayout;


    /**
     * Recomputed by the phone watcher on every edit; read by the code watcher, the click handler
     * and the end of the countdown.
     */
    private boolean phoneValid = false;
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    /**
     * Changed on the Timer thread and reset to 59 both when a countdown starts and when it ends.
     */
    private int countdownSeconds = 59;

    /**
     * Set on a send tap and again on a next tap; read later by requestAuthCode and
     * openInitPassword, after their network calls return.
     */
    private String phone;
    private String verificationCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init_pwd_verify);
        // 隐藏最近任务缩略图( 防截图)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mmkv = MMKV.defaultMMKV();
        // initViews must run first, because the listeners bound next dereference the views it
        // looks up.
        initViews(); // 1: 初始化控件
        bindListeners(); // 2：绑定监听器
        initData(); // 3：处理业务逻辑
    }

    @Override
    public void initViews() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        ivClearPhone = findViewById(R.id.img_clear_phone);
        ivClearPhone.setOnClickListener(this);

        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        etVerificationCode = findViewById(R.id.et_verification_code);

        tvSendCode = findViewById(R.id.tv_verification_code);
        tvSendCode.setText("获取验证码");

        phoneLayout = findViewById(R.id.lv_phone);
        verificationCodeLayout = findViewById(R.id.lv_verification_code);
        etPhone = findViewById(R.id.et_phone);
        tvSendCode.setOnClickListener(this);


        this.bindListeners();
    }

    @Override
    public void bindListeners() {
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_golden);
            } else {
                phoneLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
            }
        });

        etVerificationCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                verificationCodeLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_golden);
            } else {
                verificationCodeLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("Range")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("Range")
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the clear icon sets the text to "", which lands here, hides the
                // icon and, since an empty string fails the phone check, disables next.
                if (s.length() != 0) {
                    ivClearPhone.setVisibility(View.VISIBLE);
                } else {
                    ivClearPhone.setVisibility(View.GONE);
                }
                phoneValid = InputUtils.isPhoneNumber(s.toString());

                // 手机号有效且验证码为6位时，才可以点击下一步按钮
                if (phoneValid && etVerificationCode.getText().length() == 6) {
                    btnNext.setEnabled(true);
                    btnNext.setAlpha(1.0f);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.6f);
                }

            }
        });


        // 监听验证码输入框
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("Range")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("Range")
            @Override
            public void afterTextChanged(Editable s) {
                String senderCodeStr = s.toString();
                // The same gate as in the phone watcher, checked from the code's side: a code of 5
                // or 7 characters keeps next disabled whatever the phone is.
                if (senderCodeStr.length() == 6) {
                    if (phoneValid) {
                        btnNext.setEnabled(true);
                        btnNext.setAlpha(1.0f);
                    } else {
                        btnNext.setEnabled(false);
                        btnNext.setAlpha(0.6f);
                    }
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.6f);
                }
            }
        });
    }

    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.img_clear_phone) {
            // 清除手机号
            etPhone.setText("");
        } else if (id == R.id.btn_next) {
            if (CommonUtil.isDuplicateClick(id, 500L)) {
                // 抖动点击，直接return
                return;
            }
            String code = etVerificationCode.getText().toString();

            if (!phoneValid) {
                ToastUtil.show(this, "请输入手机号码");
            } else if (code.isEmpty()) {
                ToastUtil.show(this, "请输入验证码");
            } else {

                // Stored so that openInitPassword can pass them on once the asynchronous verify
                // call answers.
                this.phone = etPhone.getText().toString();
                this.verificationCode = etVerificationCode.getText().toString();
                checkPhoneRegistered();

            }

        } else if (id == R.id.tv_verification_code) {

            if (!phoneValid) {
                ToastUtil.show(this, "请输入正确的手机号码");
            } else {
                // The number is captured here, so the code request uses it rather than whatever
                // the field holds when the factor arrives.
                phone = etPhone.getText().toString();
                requestEncryptionFactor();
            }
        }


    }


    /**
     * On success the signature is built and requestAuthCode is called; any parse, index or
     * arithmetic error inside the try shows a failure toast instead, and no code is requested.
     */
    private void requestEncryptionFactor() {
        // 请求加密因子，据此计算签名后再请求验证码
        ApiClient.request(ApiClient.getApi().requestEncryptionFactor(),
                new ApiClient.BedsideCallback<EncryptionBean>() {
                    @Override
                    public void onSuccess(EncryptionBean bean) {
                        try {
                            EncryptionBean.DataBean data = bean.getData();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            int back_h1 = data.getBack_h1();
                            // Math.random() is in [0, 1), so the product truncates to 0..9 and
                            // app_h2 is 1..10.
                            int app_h2 = (int) (Math.random() * 10) + 1;
                            Date date = sdf.parse(data.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            // With a non-negative back_h1 each of these five values falls in 0..3.
                            // Example with back_h1 5: month 3 gives 15 % 4 = 3; hour 14 gives 19 *
                            // 19 = 361, and 361 % 4 = 1.
                            int month = (calendar.get(Calendar.MONTH) + 1) * back_h1 % 4;
                            int day = calendar.get(Calendar.DAY_OF_MONTH) * back_h1 % 4;
                            int hour = (calendar.get(Calendar.HOUR_OF_DAY) + back_h1) * (calendar.get(Calendar.HOUR_OF_DAY) + back_h1) % 4;
                            int minute = (calendar.get(Calendar.MINUTE) + back_h1) % 4;
                            int second = Math.abs(calendar.get(Calendar.SECOND) - back_h1) % 4;

                            List<String> Array_b = data.getArray_b();

                            // The offsets 12, 16, 8, 4 and 0 pick one entry from each of five
                            // blocks of four, so Array_b needs at least 20 entries; with month 3
                            // the first pick is index 15. A shorter list throws into the catch.
                            String strFirst = Array_b.get(month + 12) + Array_b.get(day + 16) + Array_b.get(hour + 8) + Array_b.get(minute + 4) + Array_b.get(second);
                            // The character at app_h2 - 1 (index 0..9) is dropped before hashing,
                            // so strFirst must be at least app_h2 characters long or removeCharAt
                            // throws.
                            String hash = HashUtils.hash(removeCharAt(strFirst, app_h2 - 1)).toUpperCase();
                            // Adding the char 'A' to a String concatenates, so each step drops one
                            // character and prefixes an A, keeping the hash length. Example with
                            // back_h1 5 and app_h2 3: index 2 is removed here, then index 3 % 5 =
                            // 3 below.
                            String str_app2 = 'A' + removeCharAt(hash, back_h1 % app_h2);
                            // A back_h1 of zero makes this modulo throw ArithmeticException, which
                            // the catch turns into the failure toast.
                            String str_app = 'A' + removeCharAt(str_app2, app_h2 % back_h1);

                            // The time, both numbers and the derived string are all sent, so the
                            // request carries the inputs along with the result.
                            requestAuthCode(data.getTime(), back_h1, app_h2, str_app);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(InitPwdVerifyActivity.this, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Returns str without the character at index; the first two branches are special cases of the
     * general one, e.g. ("ABCD", 1) gives "ACD". An index outside 0..length-1, or an empty str,
     * makes substring throw.
     */
    private String removeCharAt(String str, int index) {
        String res;
        if (index == 0) {
            res = str.substring(1);
        } else if (str.length() - 1 == index) {
            res = str.substring(0, str.length() - 1);
        } else {
            res = str.substring(0, index) + str.substring(index + 1);
        }
        return res;
    }

    /**
     * Called only from the verify response, after the server reports the number as registered; the
     * extras use the keys type, token, phone and verCode.
     */
    private void openInitPassword(String token) {
        Intent intent = new Intent(this, InitPasswordActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        intent.putExtra("phone", phone);
        intent.putExtra("verCode", verificationCode);
        startActivity(intent);
    }

    /**
     * The phone number is the one validated when the send tap happened (an edit while the factor
     * is asked for does not count). The area code is fixed at 86.
     */
    private void requestAuthCode(String time, int back_h1, int app_h2, String str_app) {
        AutoCodeInput body = new AutoCodeInput();
        body.setUser_phone(phone);
        body.setArea_code("86");
        body.setApp_code("YOUR_APP_ID");
        body.setTime(time);
        body.setBack_h1(back_h1);
        body.setApp_h2(app_h2);
        body.setStr_app(str_app);
        // 发送请求
        ApiClient.request(ApiClient.getApi().requestAuthCode(body),
                new ApiClient.BedsideCallback<BaseOutput2>() {
                    @Override
                    public void onSuccess(BaseOutput2 baseOutput) {
                        // Only a successful response starts the countdown; until then the send
                        // label keeps its current state and can be tapped again.
                        startCountdown();
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Runs from the Timer thread, so the label change is posted to the UI thread.
     */
    private void enableSendCodeIfPhoneValid() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneValid) {
                    tvSendCode.setEnabled(true);
                }
            }
        });
    }

    /**
     * Ticks run at once and then every second: the label shows 59 at the start and 1 after 58
     * seconds, and the tick at 59 seconds, finding zero, restores the resend label.
     */
    public void startCountdown() {
        try {
            // A second code sent while counting (a second tap before the first answer) starts
            // the countdown again, on one timer.
            cancelCountdown();
            countdownSeconds = 59;
            countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // End of the countdown: the label is re-enabled, the timer stops and the
                    // counter is reset for the next send.
                    if (countdownSeconds <= 0) {
                        // 倒计时结束
                        enableSendCodeIfPhoneValid();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSendCode.setText("重新发送");
                                tvSendCode.setEnabled(true);
                            }
                        });
                        // Cancelling a Timer from inside its own task lets the current run finish
                        // and stops every later run.
                        cancelCountdown();
                        countdownSeconds = 59;
                    } else {
                        // The value is taken before the decrement below, for the posted Runnable.
                        final int seconds = countdownSeconds;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSendCode.setEnabled(false);
                                tvSendCode.setText("重新发送" + "(" + seconds + ")");
                            }
                        });

                        // The decrement runs on the Timer thread after the UI update has been
                        // queued with the copied value.
                        countdownSeconds--;
                    }
                }
            };
            countdownTimer.schedule(countdownTask, 0L, 1000L); // 立即开始，每隔一秒执行一次
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops further ticks before the activity goes away, so no new label updates are posted
        // afterwards.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * Both fields are null-checked, so this can be called when no countdown is running.
     * countdownTimer is not cleared, so a later call cancels an already cancelled Timer, which
     * Timer accepts.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        try {
            if (countdownTimer != null) {
                countdownTimer.purge();
                countdownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends phone, code and a "forget" target as form parts through a Retrofit instance built
     * here, separate from ApiClient.
     */
    private void checkPhoneRegistered() {
        phone = etPhone.getText().toString();
        verificationCode = etVerificationCode.getText().toString();

        Map<String, String> reqData = new HashMap<>();

        reqData.put("phone", phone);
        reqData.put("verification_code", verificationCode);
        reqData.put("app_id", "YOUR_APP_ID");
        reqData.put("platform", "Android");
        reqData.put("target", "forget");

        Map<String, RequestBody> fieldMap = CommonUtil.toRequestBodyMap(reqData);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as Retrofit does by itself only where it detects Android
                .callbackExecutor(this::runOnUiThread)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.verifyCode(fieldMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for a non-2xx response. The resulting exception, like any
                    // JSON error, lands in the catch, which says the check failed.
                    String resStr = response.body().string();
                    JSONObject resObj = new JSONObject(resStr);
                    int code = resObj.getInt("code");
                    String msg = resObj.getString("msg");
                    // 10000 is the code this method treats as success; any other code shows the
                    // server's msg as the toast.
                    if (code == 10000) {
                        JSONObject dataObj = resObj.getJSONObject("data");
                        String token = dataObj.getString("token");
                        boolean isRegister = dataObj.getBoolean("is_register");
                        // An unregistered number only shows a toast, and the user stays on this
                        // screen.
                        if (!isRegister) {
                            ToastUtil.show(InitPwdVerifyActivity.this, "该号码还未注册");
                        } else {
                            openInitPassword(token);
                        }
                    } else {
                        ToastUtil.show(InitPwdVerifyActivity.this, msg);
                    }
                } catch (Exception e) {
                    ToastUtil.show(InitPwdVerifyActivity.this, "验证失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
