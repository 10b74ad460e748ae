/*
 * Keeps the agreement tick as a toggled flag and sends every tap through one onClick. On login it
 * validates the input before posting it to ApiService.login. A success stores userName, phone,
 * token and userId in the default MMKV and opens BedsteadActivity as the only screen of a new
 * task; BedsteadActivity later sends that stored phone to find a bound bed. Retrofit callbacks run
 * on the UI thread, and any parse error becomes one generic toast.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mmkv.MMKV;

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
import unnamed.InputUtils;
import unnamed.ToastUtil;

/**
 * Log-in with phone and password, once the agreement is ticked. The session is stored and the bed
 * screen opens; sign-up, the forgotten password and both policy pages are reached from here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView selectAgreementButton;
    private Button loginButton;
    /**
     * False on each new screen; only the tick image flips it, and login refuses to proceed until
     * it is true.
     */
    private boolean agreed;

    @Override
    public void initViews() {
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        selectAgreementButton = findViewById(R.id.img_select);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    public void bindListeners() {
        selectAgreementButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.text_agreement).setOnClickListener(this);
        findViewById(R.id.text_privacy).setOnClickListener(this);
        findViewById(R.id.text_register).setOnClickListener(this);
        findViewById(R.id.text_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_select) {
            agreed = !agreed;
            // The image mirrors the flag after each toggle.
            selectAgreementButton.setImageResource(agreed ? R.mipmap.icon_circle_sel : R.mipmap.icon_circle_unsel);
        } else if (id == R.id.text_agreement) {
            startActivity(new Intent(this, ClausePolicyActivity.class));
        } else if (id == R.id.text_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } else if (id == R.id.text_register) {
            // Type 0 is the value InitPasswordActivity reads as sign-up.
            startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 0));
        } else if (id == R.id.text_forget_pwd) {
            startActivity(new Intent(this, InitPwdVerifyActivity.class));
        } else if (id == R.id.btn_login && !CommonUtil.isDuplicateClick(id, 500L)) {
            login();
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Checks run in this order: agreement, phone format, non-empty password. Only the first
        // failure's toast is shown.
        if (!agreed) {
            ToastUtil.show(this, "请先阅读并同意用户协议和隐私政策");
            return;
        }
        if (!InputUtils.isPhoneNumber(phone)) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        if (password.isEmpty()) {
            ToastUtil.show(this, "请输入密码");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("password", password);
        data.put("app_id", "YOUR_APP_ID");
        data.put("platform", "Android");
        // Built per attempt with a UI-thread callback executor, so the callbacks below can show
        // toasts and start screens directly.
        ApiService apiService = new Retrofit.Builder().baseUrl(ApiConfig.BASE_URL)
                .callbackExecutor(this::runOnUiThread).build().create(ApiService.class);
        apiService.login(CommonUtil.toRequestBodyMap(data)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body, so it ends in the generic failure toast
                    // along with malformed JSON.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Any code but 10000 shows the server's msg and keeps the user on this screen.
                    if (jsonObject.getInt("code") != 10000) {
                        ToastUtil.show(LoginActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    MMKV mmkv = MMKV.defaultMMKV();
                    mmkv.encode("userName", dataObject.getString("user_name"));
                    // The phone stored is the one typed here, not one taken from the reply.
                    mmkv.encode("phone", phone);
                    mmkv.encode("token", dataObject.getString("token"));
                    // user_id is read as an int; a missing or non-numeric value throws and ends in
                    // the generic failure toast.
                    mmkv.encode("userId", dataObject.getInt("user_id"));
                    startActivity(new Intent(LoginActivity.this, BedsteadActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                } catch (Exception e) {
                    ToastUtil.show(LoginActivity.this, "登录失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(LoginActivity.this, "网络错误，请稍后重试");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        bindListeners();
    }
}
