/*
 * Pages through a fragment list supplied by the caller, under a parent fragment, so the pages live
 * in that fragment's child manager.
 */
package cn.com.torsazo.kksmartbed.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 电机页面 ViewPager2 FragmentAdapter: one page per given fragment, in the given order.
 */
public class BedsteadMotorFragmentAdapter extends FragmentStateAdapter {
    /**
     * Held as given, not copied: the caller's list decides page count and order.
     */
    private List<Fragment> fragments;

    public BedsteadMotorFragmentAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
