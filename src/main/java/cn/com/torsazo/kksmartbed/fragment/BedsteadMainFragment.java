/*
 * Shows a plain bedstead main page, inflating its layout once and returning the same view on later
 * view creations.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;

public class BedsteadMainFragment extends Fragment {
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the kept view, because rootView
        // lives as long as the fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_main, container, false);
        }
        setupView();
        return rootView;
    }

    private void setupView() {

    }

}
