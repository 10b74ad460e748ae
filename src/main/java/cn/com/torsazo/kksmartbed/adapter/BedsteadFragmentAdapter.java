package cn.com.torsazo.kksmartbed.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.com.torsazo.kksmartbed.fragment.BedsteadAlarmFragment;
import cn.com.torsazo.kksmartbed.fragment.BedsteadMassageFragment;
import cn.com.torsazo.kksmartbed.fragment.BedsteadMotorFragment;
import cn.com.torsazo.kksmartbed.fragment.BedsteadSleepFragment;

import java.util.ArrayList;

/**
 * 智能床主页面 ViewPager2 FragmentAdapter
 */
public class BedsteadFragmentAdapter extends FragmentStateAdapter {
    private Context context;
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;

    public BedsteadFragmentAdapter(@NonNull FragmentActivity fragmentActivity, Context context) {
        super(fragmentActivity);

        this.context = context;
        this.fragmentManager = fragmentActivity.getSupportFragmentManager();

        // Insertion order fixes the tab positions: 0 motor, 1 massage, 2 alarm, 3 sleep.
        fragments = new ArrayList<>();
        fragments.add(new BedsteadMotorFragment());
        fragments.add(new BedsteadMassageFragment());
        fragments.add(new BedsteadAlarmFragment());
        fragments.add(new BedsteadSleepFragment());
    }

    //获取闹钟fragment
    public BedsteadAlarmFragment getAlarmFragment(){
        // The one the pager holds, tagged "f" and its position: after the activity is rebuilt the
        // manager restores it and the one built here is never shown. Until the pager adds it, the
        // one built here, which createFragment hands it. Works only while the alarm fragment stays
        // at index 2; otherwise the cast fails.
        Fragment shown = fragmentManager.findFragmentByTag("f2");
        return (BedsteadAlarmFragment) (shown != null ? shown : fragments.get(2));
    }

    //为每个标签馈送相应的Fragment
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance built in the constructor, not a new one.
        return fragments.get(position);
    }

    //显示的标签数量 目前设定共有4个标签
    @Override
    public int getItemCount() {
        // Must equal the number of fragments added in the constructor.
        return 4;
    }
}
