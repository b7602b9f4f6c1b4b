/*
 * Exercises the main screen's Recent Posts and My Posts grids under Robolectric, against the test
 * server that ServerTestBase supplies. Each test opens the feed through FeedTestBase, which logs
 * in and waits for a first page. It then acts on a grid by selecting positions, clicking views or
 * calling listeners directly, and polls with waitFor until the asynchronous loads show. Tests
 * switch the app.server system property between an address where loads fail and the server's url
 * to force failures. The long-press test pins the default time zone and restores it in finally, so
 * later tests see the usual zone.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import me.braderio.app.activities.Activity_Main;
import me.braderio.app.dialogs.postInfo;
import me.braderio.app.fragments.FeedsFragment;
import me.braderio.app.fragments.MyProfileFragment;
import me.braderio.app.request.Requests;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends FeedTestBase {

    @Test
    public void recentPostsPageOnScrollEndAndReloadOnPull() throws Exception {
        final AdapterView<?> grid = openFeed();
        assertEquals("3030_102", postId(grid, 0));
        // scroll to the end until the timeline's three pages are in
        while (grid.getAdapter().getCount() < 18) {
            final int before = grid.getAdapter().getCount();
            // Selecting the last row stands for scrolling to the end. Each round must add a whole
            // page of six, so the count goes 6, 12, 18 and the loop stops at 18.
            grid.setSelection(before - 1);
            waitFor(() -> grid.getAdapter().getCount() > before);
            // The count stays a multiple of six after every load, so a page is never appended
            // partly.
            assertEquals(0, grid.getAdapter().getCount() % 6);
        }
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 18; i++) ids.add(postId(grid, i));
        // A set of the 18 ids must still hold 18 members, so no page was appended twice or
        // overlapped the one before it.
        assertEquals(18, ids.size());
        assertEquals("3013_102", postId(grid, 17));
        // past the timeline's last page no page is asked for again
        grid.setSelection(17);
        // Idling the main looper runs whatever the selection queued before the check that no
        // load-more footer appears and the count stays at 18.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.boxLoadMore).getVisibility());
        assertEquals(18, grid.getAdapter().getCount());

        // A new comment on the top post gives the refresh a visible change: once reloaded, that
        // row's comment count reads 3.
        new Requests(context).AddComment("3030_102", USER_PK, "fresh");
        final SwipeRefreshLayout pull = pullToRefresh();
        // Waits for both the new count and the spinner stopping, so the refresh has fully finished
        // before the row count is checked.
        waitFor(() -> comments(grid, 0).equals("3") && !pull.isRefreshing());
        // A refresh starts again from the first page, so the grid shrinks below the 18 rows paged
        // in earlier.
        assertTrue(grid.getAdapter().getCount() < 18);
    }

    @Test
    public void failedLoadsShowTheRetryPanelAndARetryStartsFromTheFirstPage() throws Exception {
        logIn();
        // Keeps the server's url so it can be restored after the failing start.
        String url = server.url();
        System.setProperty("app.server", "http://127.0.0.1:1");
        // Main is built while loads fail, so its first page load fails and the FeedWifi retry
        // panel must appear.
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        final View retry = main.findViewById(R.id.FeedWifi);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        System.setProperty("app.server", url);
        // The real server is restored before the click, so the retry succeeds and fills the grid
        // to 12 rows.
        retry.performClick();
        final AdapterView<?> grid = grid(main, FeedsFragment.class, R.id.feedGridView);
        waitFor(() -> grid.getAdapter().getCount() == 12);

        // a next page that fails shows the panel too; its retry starts again from the first page
        System.setProperty("app.server", "http://127.0.0.1:1");
        // Selecting position 11, the last of 12 rows, asks for the next page while loads fail.
        grid.setSelection(11);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        System.setProperty("app.server", url);
        retry.performClick();
        waitFor(() -> grid.getAdapter().getCount() == 12);
        // The top row is the first post again, so the retry reloaded from page one instead of
        // appending to the rows already shown.
        assertEquals("3030_102", postId(grid, 0));
    }

    /**
     * Reads the postComments column of the grid's cursor row. A missing row gives an empty string,
     * so the refresh wait can poll without a null pointer.
     */
    private static String comments(AdapterView<?> grid, int position) {
        Cursor c = (Cursor) grid.getItemAtPosition(position);
        return c == null ? "" : c.getString(c.getColumnIndex("postComments"));
    }

    @Test
    public void columnButtonsSwitchAndAreRememberedOnNextLaunch() throws Exception {
        final GridView grid = (GridView) openFeed();
        assertEquals(3, grid.getNumColumns());
        // lblOne switches the grid to one column.
        main.findViewById(R.id.lblOne).performClick();
        waitFor(() -> grid.getNumColumns() == 1);
        // Finishing this Main and building a fresh one checks that the column choice survives a
        // relaunch.
        main.finish();

        Activity_Main again = Robolectric.buildActivity(Activity_Main.class).setup().get();
        final GridView next = (GridView) grid(again, FeedsFragment.class, R.id.feedGridView);
        assertEquals(1, next.getNumColumns());
        // lblTree switches back to three columns.
        again.findViewById(R.id.lblTree).performClick();
        waitFor(() -> next.getNumColumns() == 3);
    }

    @Test
    public void myPostsTabShowsOwnPosts() throws Exception {
        openFeed();
        // The tab strip's first child holds the tab views; child 1 is the second tab, which must
        // move the pager to page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sectionTabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.sectionPager)).getCurrentItem());
        final AdapterView<?> mine = grid(main, MyProfileFragment.class, R.id.feedGridView);
        // The My Posts grid must hold exactly the server's posts for USER_PK, in the server's
        // order.
        waitFor(() -> mine.getAdapter().getCount() == server.postIds(USER_PK).size());
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            assertEquals(server.postIds(USER_PK).get(i), postId(mine, i));
        }
    }

    @Test
    public void longPressOnPostShowsAuthorAndDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the formatted send time the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            AdapterView<?> grid = openFeed();
            View cell = cell(grid, 0);
            // Calls the grid's long-click listener directly, with a cell bound by the adapter, as
            // a real long press would.
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, grid.getItemIdAtPosition(0));
            final postInfo info = startNext(postInfo.class);
            // Waits until the date label is filled before any label is read.
            waitFor(() -> text(info.getWindow().getDecorView(), R.id.lblDate).length() > 0);
            assertEquals("alice_w", text(info.getWindow().getDecorView(), R.id.lblUserName));
            assertEquals(server.fullName("102"), text(info.getWindow().getDecorView(), R.id.lblUserFullName));
            assertEquals("Sent : 2023/11/14 10:13 PM", text(info.getWindow().getDecorView(), R.id.lblDate));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void longPressOfflineStillShowsAuthorWhenAvatarFails() throws Exception {
        AdapterView<?> grid = openFeed();
        View cell = cell(grid, 0);
        // The server stops after the first page is in, so only the dialog's own loads fail.
        server.stop();
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, grid.getItemIdAtPosition(0));
        final View info = startNext(postInfo.class).getWindow().getDecorView();
        // The progress view turning GONE marks the dialog's failed load as over; the author name
        // must still be shown.
        waitFor(() -> info.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals("alice_w", text(info, R.id.lblUserName));
    }
}
