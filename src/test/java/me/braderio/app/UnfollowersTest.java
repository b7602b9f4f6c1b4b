/*
 * Tests the unfollowers screen and its fragment against the server's seed data. NOT_FOLLOWING_BACK
 * is the set of names the list must show. Lists come from the Get list button or a pull-to-refresh
 * and are read as cursor rows by their userName column. Blocks are checked on the server by the
 * pks of the blocking and blocked users. Failure cases stop the server partway through so later
 * requests fail, then check the toast and which views remain. Pull-to-refresh is run by calling
 * the SwipeRefreshLayout's registered listener, read through reflection.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.braderio.app.activities.Activity_Unfollowers;
import me.braderio.app.fragments.UnFollowersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UnfollowersTest extends ServerTestBase {

    /**
     * No other user may appear in the list; the one follower that does follow back is checked
     * below never to be blocked.
     */
    private static final Set<String> NOT_FOLLOWING_BACK = new HashSet<>(Arrays.asList("carol_s", "dave_m", "erin_p"));

    @Test
    public void getListAndRefreshShowNonFollowersAndBlocksReachServer() throws Exception {
        Activity_Unfollowers activity = openList();
        // After the first load, any request made on the main thread throws, so refreshes and
        // blocks only pass if the app sends them from background threads.
        refuseNetworkOnMainThread();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(NOT_FOLLOWING_BACK, names(list));

        pullToRefresh(activity);
        assertEquals(NOT_FOLLOWING_BACK, names(list));

        // Block on one row.
        View row = list.getAdapter().getView(0, null, list);
        String first = ((TextView) row.findViewById(R.id.lblUserName)).getText().toString();
        row.findViewById(R.id.lblBlock).performClick();
        // The block reply arrives asynchronously; the done label turning visible marks the end of
        // the run.
        waitFor(() -> row.findViewById(R.id.lblBlockDone).getVisibility() == View.VISIBLE);
        // server.pk turns the row's user name into the pk the server recorded the block against.
        assertTrue(server.blocks(USER_PK, server.pk(first)));
        // The same row view, recycled for another user, offers Block again.
        list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.lblBlockDone).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lblBlock).getVisibility());

        // Block all, confirmed in the dialog.
        activity.findViewById(R.id.unflw_All).performClick();
        // Blocking all happens only after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The Get list button reappears when the block-all run ends, and this is used as the end
        // signal.
        waitFor(() -> activity.findViewById(R.id.btnGetList).getVisibility() == View.VISIBLE);
        for (String name : NOT_FOLLOWING_BACK) assertTrue(name, server.blocks(USER_PK, server.pk(name)));
        // A user who follows back is left unblocked.
        assertFalse(server.blocks(USER_PK, server.pk("alice_w")));
    }

    @Test
    public void failedBlockAllAndFailedRefreshShowTheFailure() throws Exception {
        Activity_Unfollowers activity = openList();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // 3 is the size of NOT_FOLLOWING_BACK.
        assertEquals(3, list.getAdapter().getCount());

        // With the server stopped, every later request fails, for block-all and refresh alike.
        server.stop();
        activity.findViewById(R.id.unflw_All).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.btnGetList).getVisibility() == View.VISIBLE);
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());

        // Clearing the toast makes sure the next check sees a toast raised by the refresh, not the
        // one left by block-all.
        ShadowToast.reset();
        pullToRefresh(activity);
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());
        // After a failed refresh the screen is back to its starting state: only Get list is
        // showing.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnGetList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.unflw_All).getVisibility());
    }

    @Test
    public void failedBlockKeepsTheRowAndAsksToTryAgain() throws Exception {
        Activity_Unfollowers activity = openList();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        server.stop();
        row.findViewById(R.id.lblBlock).performClick();
        // No view changes when a single block fails, so the test waits for any toast instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.lblBlockDone).getVisibility());
    }

    /** Logs in, opens Unfollowers and waits for the list that Get list fetches. */
    private Activity_Unfollowers openList() throws Exception {
        logIn();
        Activity_Unfollowers activity = Robolectric.buildActivity(Activity_Unfollowers.class).setup().get();
        activity.findViewById(R.id.btnGetList).performClick();
        // The list becomes visible only once Get list's reply has been shown.
        waitFor(() -> activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void fragmentListsNonFollowersOnEachLoadAndSaysWhenALoadFails() throws Exception {
        logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, UnFollowersFragment.newInstance()).commitNow();
        ListView list = (ListView) host.findViewById(R.id.listView);
        // Each pull pages both lists again.
        pullToRefresh(host);
        assertEquals(NOT_FOLLOWING_BACK, names(list));
        pullToRefresh(host);
        assertEquals(NOT_FOLLOWING_BACK, names(list));

        server.stop();
        // Called directly rather than through pullToRefresh, so the test waits on the Get list
        // button instead of the refresh indicator.
        refreshListener(host).onRefresh();
        View button = host.findViewById(R.id.btnGetList);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.findViewById(R.id.loadingBox).getVisibility());
        // The fragment's failure toast differs from the activity's "Try again...".
        assertEquals("خطا در ارتباط با اینترنت", ShadowToast.getTextOfLatestToast());
    }

    /** Calls the layout's own refresh listener, as a swipe would, and waits for the run to end. */
    private static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout pull = (SwipeRefreshLayout) activity.findViewById(R.id.pullToRefresh);
        View list = activity.findViewById(R.id.listView);
        refreshListener(activity).onRefresh();
        // The list is hidden as soon as the refresh starts, before any reply arrives.
        assertEquals(View.GONE, list.getVisibility());
        // The layout stops refreshing when the run ends, whether it succeeded or failed.
        waitFor(() -> !pull.isRefreshing());
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(Activity activity) throws Exception {
        // Reads the private field that holds the listener the screen registered; getDeclaredField
        // throws NoSuchFieldException if the layout has no such field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.pullToRefresh));
    }

    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            // Each adapter item is a Cursor moved to that row; the name comes from its userName
            // column.
            names.add(c.getString(c.getColumnIndex("userName")));
        }
        return names;
    }
}
