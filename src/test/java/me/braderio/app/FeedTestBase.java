/*
 * Shared helpers that open the main screen as a logged-in user and reach into its grids, cursors
 * and cells. openFeed sets the main field, which pullToRefresh reads later, so openFeed must run
 * first. grid looks the tab up by fragment class and returns only once the adapter has rows. Items
 * are read as Cursor rows by column name, and labels as TextView text by id.
 */
package me.braderio.app;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;

import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_View;
import me.braderio.app.fragments.FeedsFragment;

import org.robolectric.Robolectric;

/** Opens Main's feed as the seed account and posts from it. */
public abstract class FeedTestBase extends ServerTestBase {

    /**
     * Set by openFeed and null until then; each test that calls openFeed replaces it.
     */
    protected Activity_Main main;

    /** Logs in, starts Main and waits for the Recent Posts grid's first page. */
    protected AdapterView<?> openFeed() throws Exception {
        logIn();
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        return grid(main, FeedsFragment.class, R.id.feedGridView);
    }

    /** The grid of a tab (the tabs share view ids), once it shows at least one page. */
    protected static AdapterView<?> grid(FragmentActivity activity, Class<?> tab, int id) throws Exception {
        // Matched by fragment class, since the tabs share view ids and a lookup on the activity
        // could return another tab's grid.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                final AdapterView<?> grid = (AdapterView<?>) f.getView().findViewById(id);
                waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
                return grid;
            }
        }
        // Reached when no attached fragment is of the tab class.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    protected static String postId(AdapterView<?> grid, int position) {
        Cursor c = (Cursor) grid.getItemAtPosition(position);
        // Assumes the position has a row; a null row throws here, unlike FeedTest's comments
        // helper.
        return c.getString(c.getColumnIndex("postId"));
    }

    /** The cell the grid shows for a position, bound by the app's adapter. */
    protected static View cell(AdapterView<?> grid, int position) {
        // Passing null as convertView makes the adapter build and bind a new cell instead of
        // reusing one.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps a cell and waits for Activity_View to show the author (filled once the photo loads). */
    protected Activity_View openPost(AdapterView<?> grid, int position) throws Exception {
        // performItemClick reaches the grid's item-click listener, which is what starts
        // Activity_View.
        grid.performItemClick(cell(grid, position), position, grid.getItemIdAtPosition(position));
        Activity_View view = startNext(Activity_View.class);
        final TextView name = (TextView) view.findViewById(R.id.lblUserName);
        waitFor(() -> name.getText().length() > 0);
        return view;
    }

    /** Pulls the Recent Posts grid down (the gesture ends in the layout's refresh listener). */
    protected SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        return pull;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
