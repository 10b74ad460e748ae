/*
 * Day view of the sleep statistics. It inflates its layout once, keeps it for later view
 * creations, and calls setupViews each time before returning the view.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;

/**
 * 数据统计 - 日
 */
public class BedsteadSleepDayFragment extends Fragment {
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_sleep_day, container, false);
        }
        setupViews();
        return rootView;
    }

    private void setupViews() {


    }
}
