/*
 * Displays a rotating loading image with a message in a small centered window. The message comes
 * from the "loadingStr" argument, the rotation from an animation resource played at constant
 * speed, and the window's size and transparent background are set in onStart.
 */
package cn.com.torsazo.kksmartbed.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;

/**
 * Centered, non-cancelable spinner with a message. It closes only when code calls dismiss, or
 * at once when the system rebuilds it.
 */
public class SetPatternDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (on rotation, say): the code that would dismiss it went with the
        // old page.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_pattern, container, false);
        // Setting the interpolator here replaces whatever easing the resource defines, so the
        // image turns at an even speed.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.img_animation);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotate.setInterpolator(linearInterpolator);
        view.findViewById(R.id.img_loading).setAnimation(rotate);
        // With no arguments at all the layout's own text is kept; with arguments but no
        // "loadingStr" key, the built-in default string is shown instead.
        Bundle args = getArguments();
        if (args != null) {
            TextView textLoading = view.findViewById(R.id.text_loading);
            String loadingStr = args.getString("loadingStr", "记忆位置中，请等待");
            textLoading.setText(loadingStr);
        }
        // Applied before the window is shown, so back presses and taps outside do not close it
        // from the first frame.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow()
                    .getAttributes();
            attributes.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(attributes);
            // Both dimensions wrap the layout, so the window is only as large as the image and
            // message, and the transparent background set next leaves just the layout visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        super.onStart();
    }
}
