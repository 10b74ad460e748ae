/*
 * Runs a phone-verification screen for either sign-up (type 0) or password reset (any other type).
 * Text watchers keep the next button enabled only while the phone is valid and the code has six
 * characters. The send-code tap fetches an encryption factor, derives a string from it, and
 * requests a code. On success, a 59-second resend countdown runs on a Timer whose ticks post UI
 * updates. The next tap needs the agreement ticked. Sign-up then verifies with the server and
 * opens InitPasswordActivity with the returned token; reset opens it directly. The fields phone,
 * verificationCode and type carry values between these asynchronous steps.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.AutoCodeInput;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.bean.EncryptionBean;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;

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

/**
 * Every clickable view registers this activity as its listener, and onClick dispatches on the view
 * id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "RegisterActivity";

    private ImageView backButton, clearPhoneButton, selectAgreementButton;
    private TextView descView;
    private TextView sendCodeView;
    private Button nextButton;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView agreementView;

    /**
     * Toggled only by the img_select tap; the next button will not proceed while it is false.
     */
    private boolean agreed;//是否同意协议
    /**
     * Written only by the phone watcher, then read by the code watcher, the send-code tap and
     * enableSendButton, so it always reflects the last edit of the phone field.
     */
    private boolean phoneValid = false;//手机号码是否有效

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left before resending is allowed. It is set to 59 on each start and again when it
     * reaches zero, and it is decremented on the Timer thread.
     */
    private int countdown = 59;//倒计时
    private String phone;
    private String verificationCode;
    /**
     * Read from the "type" extra with -1 as default; 0 selects registration and every other value,
     * including a missing extra, takes the reset path.
     */
    private int type;

    /**
     * Golden outline while the phone field has focus, gray otherwise; updateCodeBorder does the
     * same for the code row.
     */
    private void updatePhoneBorder(View view, boolean hasFocus) {
        if (hasFocus) {
            phoneLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_golden);
        } else {
            phoneLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
        }
    }

    private void updateCodeBorder(View view, boolean hasFocus) {
        if (hasFocus) {
            codeLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_golden);
        } else {
            codeLayout.setBackgroundResource(R.drawable.shape_eclipse_hollow_gray);
        }
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        clearPhoneButton = findViewById(R.id.img_clear_phone);
        clearPhoneButton.setOnClickListener(this);
        selectAgreementButton = findViewById(R.id.img_select);
        selectAgreementButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        codeEdit = findViewById(R.id.et_verification_code);
        sendCodeView = findViewById(R.id.tv_verification_code);
        sendCodeView.setText("获取验证码");
        agreementView = findViewById(R.id.text_agreement);
        phoneLayout = findViewById(R.id.lv_phone);
        codeLayout = findViewById(R.id.lv_verification_code);
        phoneEdit = findViewById(R.id.et_phone);
        sendCodeView.setOnClickListener(this);
        descView = findViewById(R.id.tv_desc);
        // type is read in onCreate before initViews runs, so the title matches the chosen flow.
        if (type == 0) {
            descView.setText("用户注册");
        } else {
            descView.setText("重置密码");
        }
        bindListeners();
    }

    @Override
    public void bindListeners() {
        phoneEdit.setOnFocusChangeListener((view, hasFocus) -> {
            updatePhoneBorder(view, hasFocus);
        });

        codeEdit.setOnFocusChangeListener((view, hasFocus) -> {
            updateCodeBorder(view, hasFocus);
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("Range")
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }

                // The button turns on only when both conditions hold: a valid phone with code
                // "12345" (five characters) stays disabled, and adding a sixth character enables
                // it through the code watcher below.
                phoneValid = InputUtils.isPhoneNumber(s.toString());
                if (phoneValid && (codeEdit.getText().length() == 6)) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.shape_ellipse_golden_light);
                    nextButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.shape_ellipse_golden_dark);
                    nextButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white_60));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("Range")
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Applies the same rule as the phone watcher from the other side. phoneValid is
                // refreshed only by the phone watcher, so both watchers must test the same
                // condition or the button state will depend on which field was edited last.
                if (content.length() == 6) {
                    if (phoneValid) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.shape_ellipse_golden_light);
                        nextButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.shape_ellipse_golden_dark);
                        nextButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white_60));
                    }

                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.shape_ellipse_golden_dark);
                    nextButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white_60));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setupAgreementText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Marks the window secure, so Android keeps its content out of screenshots and non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        type = getIntent().getIntExtra("type", -1);
        initViews();
        bindListeners();
        resetAgreement();
    }

    @Override
    public void resetAgreement() {
        agreed = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN, and the event always continues to super, so the touched view
        // still receives it after the keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.img_clear_phone:
                // Setting empty text fires the phone watcher, which hides this button and
                // re-evaluates phoneValid and the next button.
                phoneEdit.setText("");
                break;
            case R.id.img_select:
                if (agreed) {
                    agreed = false;
                    selectAgreementButton.setImageResource(R.mipmap.icon_circle_unsel);
                } else {
                    agreed = true;
                    selectAgreementButton.setImageResource(R.mipmap.icon_circle_sel);
                }
                break;
            case R.id.btn_next:
                // A tap for which CommonUtil.isDuplicateClick returns true with a 500 ms window is
                // dropped before any checks run.
                if (CommonUtil.isDuplicateClick(view.getId(), 500L)) {
                    return;
                }
                String code = codeEdit.getText().toString();
                // The order of checks decides which toast appears: phone first, then an empty
                // code, then the agreement.
                if (!phoneValid) {
                    ToastUtil.show(this, "请输入手机号码");
                } else if (code.isEmpty()) {
                    ToastUtil.show(this, "请输入验证码");
                } else {
                    if (agreed) {
                        if (type == 0) {
                            submitRegistration();
                        } else {
                            // The reset path skips the server check; it stores the typed phone and
                            // code in the fields openInitPassword reads and passes an empty token.
                            phone = phoneEdit.getText().toString();
                            verificationCode = codeEdit.getText().toString();
                            openInitPassword("");
                        }
                    } else {
                        ToastUtil.show(this, "请勾选同意后登录");
                    }
                }
                break;
            case R.id.tv_verification_code:
                if (phoneValid) {
                    // phone is captured here because requestAuthCode reads the field later, after
                    // the asynchronous factor request returns.
                    phone = phoneEdit.getText().toString();
                    fetchEncryptionFactor();
                } else {
                    ToastUtil.show(this, "请输入正确的手机号码");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the code request from the captured phone, a fixed area code, the server time string,
     * backH1, the random number (sent as app_h2) and the derived string (sent as str_app). The
     * countdown starts only when the call succeeds.
     */
    private void requestAuthCode(String time, int backH1, int randNum, String code) {
        AutoCodeInput input = new AutoCodeInput();
        input.setUser_phone(phone);
        input.setArea_code("86");
        input.setApp_code("YOUR_APP_ID");
        input.setTime(time);
        input.setBack_h1(backH1);
        input.setApp_h2(randNum);
        input.setStr_app(code);

        ApiClient.request(ApiClient.getApi().requestAuthCode(input),
                new ApiClient.BedsideCallback<BaseOutput2>() {
                    @Override
                    public void onSuccess(BaseOutput2 result) {
                        startCountdown();
                    }

                    @Override
                    public void onError() {
                        ToastUtil.show(RegisterActivity.this, "获取验证码失败");
                    }
                });
    }

    /**
     * Runs on the UI thread because it is called from the Timer thread. The view is enabled only
     * if the phone is still valid at that moment.
     */
    private void enableSendButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneValid) {
                    sendCodeView.setEnabled(true);
                }
            }
        });
    }

    /**
     * 销毁定时器
     */
    private void cancelTimer() {
        // The task is cancelled and cleared. The timer is cancelled but kept, and a cancelled
        // Timer cannot schedule again, so startCountdown creates a new one each time.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        try {
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown first so that no tick posts UI updates to a destroyed activity.
        cancelTimer();
        super.onDestroy();
    }

    private void submitRegistration() {
        phone = phoneEdit.getText().toString();
        verificationCode = codeEdit.getText().toString();
        // Called only from the type 0 branch of onClick, so target is "register" on that path.
        String target = type == 1 ? "forget" : "register";
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("verification_code", verificationCode);
        data.put("app_id", "YOUR_APP_ID");
        data.put("platform", "Android");
        data.put("target", target);

        // The string map is converted into a RequestBody map for verifyCode.
        Map<String, RequestBody> params = CommonUtil.toRequestBodyMap(data);

        // A new Retrofit instance is built for each submission instead of going through ApiClient.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as Retrofit does by itself only where it detects Android
                .callbackExecutor(this::runOnUiThread)
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        Call<ResponseBody> call = apiService.verifyCode(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A response without a body makes body() return null. The exception lands in
                    // the catch, which says the check failed.
                    String responseData = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 10000 reads the data object; any other code shows the server's msg
                    // as a toast.
                    if (code == 10000) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String token = dataObject.getString("token");
                        boolean isRegister = dataObject.getBoolean("is_register");
                        // Registration proceeds only for an unregistered number, and reset only
                        // for a registered one; the opposite case ends in a toast and stays on
                        // this screen.
                        if (type == 0) {//注册
                            if (isRegister) {
                                ToastUtil.show(RegisterActivity.this, "该号码已注册过");
                            } else {
                                openInitPassword(token);
                            }
                        } else {//重置密码
                            if (isRegister) {
                                openInitPassword(token);
                            } else {
                                ToastUtil.show(RegisterActivity.this, "该号码还未注册");
                            }
                        }
                    } else {
                        ToastUtil.show(RegisterActivity.this, msg);
                    }
                } catch (Exception e) {
                    ToastUtil.show(RegisterActivity.this, "验证失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(RegisterActivity.this, "网络错误，请稍后重试");
            }
        });
    }

    /**
     * Returns s without the character at pos: "abcd" becomes "bcd" for pos 0, "abc" for pos 3 and
     * "acd" for pos 1. A pos outside the string throws StringIndexOutOfBoundsException.
     */
    private String removeCharAt(String s, int pos) {
        return pos == 0 ? s.substring(1) : (s.length() - 1 == pos ? s.substring(0, s.length() - 1) :
                s.substring(0, pos) + s.substring(pos + 1));
    }

    private void fetchEncryptionFactor() {
        ApiClient.request(ApiClient.getApi().requestEncryptionFactor(),
                new ApiClient.BedsideCallback<EncryptionBean>() {
                    @Override
                    public void onSuccess(EncryptionBean result) {
                        try {
                            EncryptionBean.DataBean dataBean = result.getData();
                            // The server time must match this pattern exactly, or parse throws and
                            // the catch shows the failure toast.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            int backH1 = dataBean.getBack_h1();
                            // Math.random is below 1, so randNum falls in 1..10 and randNum - 1 in
                            // 0..9.
                            int randNum = (int) (1 + Math.random() * (10));
                            Date date = sdf.parse(dataBean.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Worked example with backH1 = 5, MONTH 2 (so month 3), day 14, hour
                            // 9, minute 30, second 2: start1 = 15 % 4 = 3, start2 = 70 % 4 = 2,
                            // start3 = 14 * 14 % 4 = 0, start4 = 35 % 4 = 3, start5 = |2 - 5| % 4
                            // = 3.
                            int start1 = ((calendar.get(Calendar.MONTH) + 1) * backH1) % 4;
                            int start2 = (calendar.get(Calendar.DAY_OF_MONTH) * backH1) % 4;
                            int hourSum = backH1 + calendar.get(Calendar.HOUR_OF_DAY);
                            int start3 = (hourSum * hourSum) % 4;
                            int start4 = (backH1 + calendar.get(Calendar.MINUTE)) % 4;
                            int start5 = Math.abs(calendar.get(Calendar.SECOND) - backH1) % 4;

                            // For a non-negative backH1 the five picks fall in index bands 12–15,
                            // 16–19, 8–11, 4–7 and 0–3, so array_b needs at least 20 entries. With
                            // the example above, token joins entries 15, 18, 8, 7 and 3 in that
                            // order.
                            List<String> arrayB = dataBean.getArray_b();
                            String token = arrayB.get(12 + start1) + arrayB.get(16 + start2) + arrayB.get(8 + start3)
                                    + arrayB.get(4 + start4) + arrayB.get(start5);

                            // One character of the token, chosen by randNum, is removed before
                            // hashing, and the hash is upper-cased.
                            String hashed = HashUtils.hash(removeCharAt(token, randNum - 1)).toUpperCase();
                            // With backH1 = 5 and randNum = 3, this removes index 5 % 3 = 2 from
                            // the hash, and the next step removes index 3 % 5 = 3 from code1.
                            String code1 = "A" + removeCharAt(hashed, backH1 % randNum);
                            // code1 already starts with the "A" prefix, so the position counts it.
                            // If backH1 is 0 this throws ArithmeticException: the catch says so,
                            // and no code is requested.
                            String code2 = "A" + removeCharAt(code1, randNum % backH1);
                            // The time is sent as the original string, not the parsed Date.
                            requestAuthCode(dataBean.getTime(), backH1, randNum, code2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(RegisterActivity.this, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onError() {
                        ToastUtil.show(RegisterActivity.this, "网络错误，请稍后重试");
                    }
                });
    }

    /**
     * A null token means no focused window to dismiss the keyboard from, so nothing is done.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Passes the flow type, the server token (empty on the reset path), and the phone and code
     * fields. Those fields must be set before this call.
     */
    private void openInitPassword(String token) {
        Intent intent = new Intent(this, InitPasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("token", token);
        intent.putExtra("phone", phone);
        intent.putExtra("verCode", verificationCode);
        startActivity(intent);
    }

    private void setupAgreementText() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The span offsets below are tied to this text: 7–13 covers "《用户协议》" and 14–20 covers
        // "《隐私政策》", so any change to the text must move them too.
        spannableString.append("我已阅读并同意《用户协议》和《隐私政策》");
        ClickableSpan clickUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, ClausePolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links are drawn in the same golden color without underline.
                ds.setColor(0xFFD7A461);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFD7A461);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickUser, 7, 13, 0);
        spannableString.setSpan(clickPrivacy, 14, 20, 0);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. Any other focus, or none, returns false, so the keyboard stays up.
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The inequalities are strict, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Runs on the thread that delivers the requestAuthCode success callback.
     */
    public void startCountdown() {
        try {
            // A second code sent while counting (a second tap before the first answer) starts
            // the countdown again, on one timer.
            cancelTimer();
            countdown = 59;
            timer = new Timer();
            timerTask = new CountdownTask();
            // The first tick fires at once, so the label shows 59 down to 1 a second apart. The
            // tick after that sees 0, restores "重新发送" and stops the timer.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            if (countdown <= 0) {
                enableSendButton();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeView.setText("重新发送");
                        sendCodeView.setEnabled(true);
                    }
                });
                // Cancelling from inside the running task lets this tick finish and prevents any
                // further ones. countdown is then reset for the next start.
                cancelTimer();
                countdown = 59;
            } else {
                // The value is taken before the decrement below, for the posted Runnable.
                final int seconds = countdown;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeView.setEnabled(false);
                        sendCodeView.setText("重新发送(" + seconds + ")");
                    }
                });
                countdown--;
            }
        }
    }
}
