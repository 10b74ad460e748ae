/*
 * Gives every screen the same step names (views, data, listeners, Wi-Fi receiver, agreement reset)
 * as empty methods, so a screen overrides only those its onCreate calls.
 */
package cn.com.torsazo.kksmartbed.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. Each screen sets its content in onCreate and then calls the steps it
 * needs; the steps do nothing unless a screen overrides them.
 */
public class BaseActivity extends FragmentActivity {

    public void initViews() {
    }

    public void initData() {
    }

    public void bindListeners() {
    }

    public void initListener() {
    }

    public void registerWifiReceiver() {
    }

    public void resetAgreement() {
    }
}
