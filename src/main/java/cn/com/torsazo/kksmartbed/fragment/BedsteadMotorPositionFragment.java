/*
 * Shows one motor-position image as a pager page. newInstance stores the drawable id in the
 * arguments, onCreate reads it back, and onCreateView puts it on the layout's image view.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.com.torsazo.kksmartbed.R;

public class BedsteadMotorPositionFragment extends Fragment {
    private static final String ARG_IMAGE_ID = "imageId";
    private View rootView;
    /**
     * Stays −1 when the fragment was created without arguments.
     */
    private int imageResId = -1;

    // 加载并设置图片到ImageView
    private void bindImage() {
        ImageView imageView = rootView.findViewById(R.id.iv_motor_position);
        imageView.setImageResource(imageResId);
    }

    public static BedsteadMotorPositionFragment newInstance(int imageId) {
        BedsteadMotorPositionFragment fragment = new BedsteadMotorPositionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageResId = getArguments().getInt(ARG_IMAGE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused when the view is created again, with the image bound on every
        // creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_motor_position, container, false);
        }
        bindImage();
        return rootView;
    }

}
