/*
 * Adds nothing to the motor page's adapter: the sleep page passes its own fragment list to the
 * same paging code.
 */
package cn.com.torsazo.kksmartbed.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * 睡眠页面 ViewPager2 FragmentAdapter：实时、日、周、月. It pages like the motor page's adapter.
 */
public class BedsteadSleepFragmentAdapter extends BedsteadMotorFragmentAdapter {

    public BedsteadSleepFragmentAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment, fragments);
    }
}
