/*
 * FragmentPagerAdapter calls getItem only when it has no fragment for a page yet, and the
 * FragmentManager keeps what it returns. Each call builds a new fragment through newInstance.
 */
package me.braderio.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.braderio.app.fragments.FeedsFragment;
import me.braderio.app.fragments.MyProfileFragment;
import me.braderio.app.utility.Config;

/**
 * Tabs of Activity_Main: page 0 is FeedsFragment, page 1 is MyProfileFragment,
 * titled by Config.pagerTitles in the same order.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the profile page, so a longer title array would repeat
        // that page.
        if (position == 0) {
            return FeedsFragment.newInstance();
        }
        return MyProfileFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so the titles and getItem must stay in step.
        return Config.pagerTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Config.pagerTitles[position];
    }
}
