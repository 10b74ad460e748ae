package cn.com.torsazo.kksmartbed.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 睡眠页面 ViewPager2 FragmentAdapter：实时、日、周、月
 */
public class BedsteadSleepFragmentAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments;

    public BedsteadSleepFragmentAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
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
