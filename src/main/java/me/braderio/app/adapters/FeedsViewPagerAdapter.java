/*
 * FragmentPagerAdapter calls getItem only when it has no fragment for a page yet, and the
 * FragmentManager keeps what it returns. Each call builds a new fragment through newInstance.
 */
package me.braderio.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.braderio.app.fragments.FeedPostViewFragment;
import me.braderio.app.fragments.FeedPostCommentFragment;
import me.braderio.app.utility.Config;

/**
 * Tabs of Activity_View: page 0 is FeedPostViewFragment, page 1 is FeedPostCommentFragment,
 * titled by Config.pagerTitlesView in the same order.
 */
public class FeedsViewPagerAdapter extends FragmentPagerAdapter {

    public FeedsViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the comment page, so a longer title array would repeat
        // that page.
        if (position == 0) {
            return FeedPostViewFragment.newInstance();
        }
        return FeedPostCommentFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so the titles and getItem must stay in step.
        return Config.pagerTitlesView.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Config.pagerTitlesView[position];
    }
}
