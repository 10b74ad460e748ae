/*
 * Shows a message with a single confirm button at the bottom of the screen, stretched to full
 * width; tapping the button only dismisses the dialog, with no callback to the caller. It has no
 * onCreate check, so an instance rebuilt by the system through the no-argument constructor stays
 * on screen with the layout's own text.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;

public class OneButtonDialog extends DialogFragment implements View.OnClickListener {

    private static String TAG = "CommonDialog";

    private View rootView;
    private TextView confirmView;
    private TextView contentView;
    private String content;

    public OneButtonDialog(String content){
        this.content = content;
    }

    public OneButtonDialog(){

    }

    /**
     * Returns a new dialog with no message; since bindViews sets the text only when content is
     * non-null, that dialog shows whatever text the layout defines. The receiver is not changed.
     */
    public OneButtonDialog createInstance(){
       return new OneButtonDialog();
    }

    private void bindViews() {
        contentView = rootView.findViewById(R.id.text_content);
        confirmView = rootView.findViewById(R.id.text_confirm);

        // The dialog is its own click listener; onClick below acts on the confirm id only.
        confirmView.setOnClickListener(this);

        if (content != null){
            contentView.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_confirm){
            this.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_one_button, container, false);
        }
        bindViews();
        return rootView;
    }

    /**
     * Bottom gravity, display width and wrap-content height, set before super.onStart shows the
     * window.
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
}
