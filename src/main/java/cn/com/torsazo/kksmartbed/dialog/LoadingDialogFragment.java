package cn.com.torsazo.kksmartbed.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;

/**
 * Dialog showing only a progress bar, with no text and no buttons.
 */
public class LoadingDialogFragment extends DialogFragment {

    private View rootView;

    public LoadingDialogFragment() {

    }

    private void bindViews() {
        ProgressBar progressBar = rootView.findViewById(R.id.pb_connecting);

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_fragment_loading, container, false);
        } else if (rootView.getParent() != null) {
            // Shown again: the kept view leaves the window it was shown in before.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // ColorDrawable(0) is fully transparent, so only the spinner is visible. Each showing has
        // a new window. This requires showing the fragment as a dialog, because getDialog() is
        // null when it is embedded.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        bindViews();
        return rootView;
    }
}
