/*
 * Inflates the share prompt and wires its two buttons. Cancel only dismisses. Confirm opens
 * ShareBedActivity through the context given at construction, then dismisses.
 */
package cn.com.torsazo.kksmartbed.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.activity.ShareBedActivity;

/**
 * Asks whether to share the bed; sharing opens the QR code page.
 */
public class ShareQRCodeDialog extends DialogFragment {

    /**
     * The context used to start the share page, kept for the dialog's whole life.
     */
    private final Context context;

    public ShareQRCodeDialog(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_share_qrcode, container, false);
        rootView.findViewById(R.id.text_cancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.text_confirm).setOnClickListener(v -> {
            context.startActivity(new Intent(context, ShareBedActivity.class));
            dismiss();
        });
        return rootView;
    }
}
