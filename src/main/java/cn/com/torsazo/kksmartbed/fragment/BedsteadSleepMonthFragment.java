/*
 * Inflates the sleep month layout on the first onCreateView and returns that same kept view on
 * every later call; it reads no arguments or data.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;

public class BedsteadSleepMonthFragment extends Fragment {
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is returned again instead of being inflated a second
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_sleep_month, container, false);
        }
        this.initViews();
        return rootView;
    }

    private void initViews() {
    }
}
