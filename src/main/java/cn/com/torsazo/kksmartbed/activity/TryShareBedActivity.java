/*
 * Shows the share prompt as a full screen. Either answer opens the next screen and finishes this
 * one, so back never returns to the prompt.
 */
package cn.com.torsazo.kksmartbed.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.torsazo.kksmartbed.R;

/**
 * Shown once a side of a two-sided bed is bound: share the bed with the partner now, or go on to
 * the bed.
 */
public class TryShareBedActivity extends BaseActivity {

    @Override
    public void bindListeners() {
        findViewById(R.id.text_confirm).setOnClickListener(v -> {
            startActivity(new Intent(this, ShareBedActivity.class));
            finish();
        });
        findViewById(R.id.text_cancel).setOnClickListener(v -> {
            startActivity(new Intent(this, BedsteadActivity.class).putExtra("version", false));
            finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as ShareQRCodeDialog, so text_confirm and text_cancel are its two
        // buttons.
        setContentView(R.layout.dialog_share_qrcode);
        bindListeners();
    }
}
