/*
 * Shows a two-button prompt pinned to the bottom of the screen at full width, with a message and a
 * confirm label supplied by the caller. onCreateView builds the view and bindViews fills in the
 * texts and attaches one click listener class to both buttons; each tap is passed on to the
 * DialogCallback registered through setCallback, which decides what happens next, since neither
 * button closes the dialog itself. Window placement is applied in onStart, once the dialog window
 * exists.
 */
package cn.com.torsazo.kksmartbed.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;

public class CommonDialog extends DialogFragment {

    private static String TAG = "CommonDialog";

    /**
     * Kept across view recreations of the same instance, so the layout is inflated only once per
     * dialog object.
     */
    private View rootView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView contentView;
    private String confirmText;
    private String content;
    private DialogCallback callback;

    public CommonDialog(String content, String confirmText){
        this.content = content;
        this.confirmText = confirmText;
    }

    /** For the system, which rebuilds a shown dialog (on rotation, say); onCreate then closes it. */
    public CommonDialog(){
    }

    private void bindViews() {
        cancelView = rootView.findViewById(R.id.text_cancel);
        confirmView = rootView.findViewById(R.id.text_confirm);
        contentView = rootView.findViewById(R.id.text_content);

        confirmView.setText(confirmText);
        contentView.setText(content);

        confirmView.setOnClickListener(new ButtonClickListener());
        cancelView.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Builds and returns a separate dialog; the receiver is left as it was, so the caller must set
     * the callback on, and show, the returned instance.
     */
    public CommonDialog createWithContent(String content,String confirmText){
        CommonDialog dialog = new CommonDialog(content,confirmText);
        dialog.content = content;
        return dialog;
    }

    /**
     * Must be called before the dialog is shown: both button handlers call the callback with no
     * null check.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: its texts and callback were the caller's and are gone.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused if the view is recreated, taken out of the window it was
        // shown in before. bindViews still runs every time to re-apply the texts and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_common, container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        bindViews();
        return rootView;
    }

    /**
     * The window exists only once the dialog has been created, so size and gravity are set here,
     * before super.onStart shows it. The width is the display width in pixels read from the
     * activity, e.g. 1080 on a 1080-pixel-wide screen, and the height wraps the layout.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    public interface DialogCallback{
        void onConfirm();
        void onCancel();
    }

    /**
     * Branches on the id of the tapped view; any other view given this listener would match no
     * case and do nothing.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.text_cancel:
                    callback.onCancel();
                    break;
                case R.id.text_confirm:
                    callback.onConfirm();
                    break;
            }
        }
    }
}
