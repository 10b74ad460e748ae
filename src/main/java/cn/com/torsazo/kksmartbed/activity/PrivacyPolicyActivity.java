/*
 * Shows the privacy policy as a remote page in a WebView, with a back icon that closes the screen.
 * onCreate sets the layout, then initViews configures the WebView and starts loading,
 * bindListeners wires back, and initData does nothing.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.torsazo.kksmartbed.R;

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView webView;
    private ImageView backIcon;

    private void loadPolicyPage() {
        webView.loadUrl("https://www.vendor.example/thirdAdmin/appPrivate/api/private_policy?appId=YOUR_APP_ID");
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void initData() {
        // no-op
    }

    @Override
    public void bindListeners() {
        backIcon.setOnClickListener(this::onBackClick);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_privacy_policy);
        WebSettings settings = webView.getSettings();
        // These three settings stop the page from reading local files through file URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        backIcon = findViewById(R.id.iv_back);
        // Loading starts inside initViews, before listeners are bound.
        loadPolicyPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initViews();
        bindListeners();
        initData();
    }

}
