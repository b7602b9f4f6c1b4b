/*
 * FragmentPagerAdapter calls getItem only when it has no fragment for a page yet; after that, the
 * FragmentManager keeps the fragment it made. Each call creates a new fragment through
 * newInstance.
 */
package me.braderio.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.braderio.app.fragments.FaveVideoFragment;
import me.braderio.app.fragments.FaveImageFragment;
import me.braderio.app.utility.Config;

/**
 * Tabs of Activity_Favorits: page 0 is FaveVideoFragment, page 1 is FaveImageFragment,
 * titled by Config.pagerTitlesFave in the same order.
 */
public class FaveViewPagerAdapter extends FragmentPagerAdapter {

    public FaveViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the image page, so a longer title array would repeat that
        // page.
        if (position == 0) {
            return FaveVideoFragment.newInstance();
        }
        return FaveImageFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so the titles and getItem must stay in step.
        return Config.pagerTitlesFave.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Config.pagerTitlesFave[position];
    }
}
