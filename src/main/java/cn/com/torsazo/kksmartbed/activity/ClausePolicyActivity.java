/*
 * Loads the user agreement into a WebView and closes on the back arrow. onCreate sets the layout
 * before initViews and bindListeners, which look up their views in it.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.torsazo.kksmartbed.R;

/**
 * The user agreement page, shown like the privacy policy: a remote page with file access off;
 * back closes the screen.
 */
public class ClausePolicyActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_clause_policy);
        WebSettings settings = webView.getSettings();
        // All three file-access switches are off, so the page cannot read local files or reach
        // them through file URLs; JavaScript is left at its default.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl("https://www.vendor.example/thirdAdmin/appPrivate/api/user_agreement?appId=YOUR_APP_ID");
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clause_policy);
        initViews();
        bindListeners();
    }
}
