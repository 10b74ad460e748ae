/*
 * Reads the flow's type, phone, code and token from the intent and checks the two password fields.
 * It then posts them as multipart text, with the token, to ApiService.setPassword. The reply is
 * parsed by hand as JSON: code 10000 sends the user to a fresh login task, and any other code
 * shows the server's msg. Callbacks run on the UI thread through the Retrofit callback executor.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.ApiConfig;
import unnamed.ApiService;
import unnamed.ToastUtil;

/**
 * Sets the password after the SMS code was verified: type 0 finishes a sign-up, type 1 resets a
 * forgotten password; the token that verifyCode gave goes along. Either way the user then logs in.
 */
public class InitPasswordActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    /**
     * 0 means sign-up and 1 means reset. It is set from the intent before initViews, which picks
     * the title by it.
     */
    private int type;
    private String phone;
    private String verCode;
    private String token;

    @Override
    public void initViews() {
        passwordEdit = findViewById(R.id.et_password);
        passwordAgainEdit = findViewById(R.id.et_password_again);
        ((TextView) findViewById(R.id.text_title)).setText(type == 0 ? "设置密码" : "重置密码");
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(this::submitPassword);
    }

    private void submitPassword(View view) {
        String password = passwordEdit.getText().toString();
        // Length bounds are inclusive: 5 characters fail, 6 and 16 pass, 17 fails. Length is
        // checked before the match, so a too-short pair reports length, not mismatch.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.show(this, "密码长度为6-16位");
            return;
        }
        if (!password.equals(passwordAgainEdit.getText().toString())) {
            ToastUtil.show(this, "两次输入的密码不一致");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("password", password);
        data.put("verification_code", verCode);
        // Any type other than 0 is sent as a reset.
        data.put("target", type == 0 ? "register" : "forget");
        // No converter is added, so the call returns a raw ResponseBody. Running callbacks through
        // runOnUiThread lets them show toasts and start screens directly.
        ApiService apiService = new Retrofit.Builder().baseUrl(ApiConfig.BASE_URL)
                .callbackExecutor(this::runOnUiThread).build().create(ApiService.class);
        apiService.setPassword(token, CommonUtil.toRequestBodyMap(data)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // On a non-2xx reply Retrofit's body() is null, so that case ends in the catch
                    // below, as malformed JSON does.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("code") == 10000) {
                        ToastUtil.show(InitPasswordActivity.this, type == 0 ? "注册成功，请登录" : "密码已重置，请登录");
                        startActivity(new Intent(InitPasswordActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    } else {
                        ToastUtil.show(InitPasswordActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.show(InitPasswordActivity.this, "设置密码失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only transport failures arrive here; HTTP error codes go through onResponse.
                ToastUtil.show(InitPasswordActivity.this, "网络错误，请稍后重试");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_password);
        // A missing type defaults to 0, a sign-up.
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("phone");
        verCode = getIntent().getStringExtra("verCode");
        token = getIntent().getStringExtra("token");
        initViews();
        bindListeners();
    }
}
