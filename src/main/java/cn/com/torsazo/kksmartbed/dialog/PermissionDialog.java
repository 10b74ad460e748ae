/*
 * Inflates a fixed layout with no texts, listeners or callback and shows it as a full-width panel
 * at the top of the screen; a new view is inflated each time onCreateView runs.
 */
package cn.com.torsazo.kksmartbed.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;

public class PermissionDialog extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission, container, false);
    }

    /**
     * Gravity is TOP, unlike the bottom-anchored prompts in this package; width comes from the
     * display metrics and height wraps the layout, applied before super.onStart shows the window.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            WindowManager.LayoutParams attributes = dialog.getWindow()
                    .getAttributes();
            attributes.gravity = Gravity.TOP;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setLayout(dm.widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }
}
