/*
 * Drives the search screen against the server that ServerTestBase starts: a query is typed, search
 * is tapped, and the list built from the reply is checked. The first test reaches search the way a
 * user does, from the splash screen through the main screen. It then follows the single match
 * while main-thread network is refused, and opens that user's profile to check the profile globals
 * in Config. The two shorter tests build the search activity directly. One checks that an
 * already-followed user has no follow button, the other that a query with no match leaves the
 * adapter empty.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_Search;
import me.braderio.app.activities.Activity_SplashIn;
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends ServerTestBase {

    /** Types the query, taps search and waits for the list the reply builds. */
    static ListView search(final Activity_Search activity, String query) throws Exception {
        ((EditText) activity.findViewById(R.id.txtSearch)).setText(query);
        activity.findViewById(R.id.btnSearch).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is captured before the looper runs the reply, so the wait can tell the
        // rebuilt adapter from the one left by set-up; without it a leftover adapter could end the
        // wait at once.
        final Object before = list.getAdapter();
        // The second half waits until every row has a laid-out child, so callers can use
        // getChildAt; for an empty result both counts are 0 and the wait ends as soon as the
        // adapter is replaced.
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    @Test
    public void searchFromMainListsMatchesFollowsAndOpensProfile() throws Exception {
        logIn();
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        // The splash screen picks its next screen asynchronously, so the test waits until it has
        // asked for one before startNext checks that it is the main screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity_Main main = startNext(Activity_Main.class);
        main.findViewById(R.id.lblSearch).performClick();
        Activity_Search activity = startNext(Activity_Search.class);

        ListView list = search(activity, "GRA");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("grace_h", ((TextView) row.findViewById(R.id.lblUserName)).getText().toString());
        View follow = row.findViewById(R.id.lblFollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Account 101 is the logged-in user; 108 is this row's user, as the profile step below
        // confirms through Config.userPk.
        assertFalse(server.follows("101", "108"));
        // From here a follow sent on the main thread throws, so the server only records the follow
        // if the app sends it from a background thread.
        refuseNetworkOnMainThread();
        follow.performClick();
        waitFor(() -> server.follows("101", "108"));

        row.findViewById(R.id.lblUserName).performClick();
        startNext(Activity_UserProfile.class);
        // Opening the profile from the row stores that row's pk and marks the page as someone
        // else's.
        assertEquals("108", Config.userPk);
        assertFalse(Config.IsMyPage);
    }

    @Test
    public void followedUserHasNoFollowButton() throws Exception {
        logIn();
        Activity_Search activity = Robolectric.buildActivity(Activity_Search.class).setup().get();
        ListView list = search(activity, "alice");
        // This query's first row is a user the seed account already follows, so its follow label
        // is GONE rather than VISIBLE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lblFollow).getVisibility());
    }

    @Test
    public void emptyResultListsNothing() throws Exception {
        logIn();
        Activity_Search activity = Robolectric.buildActivity(Activity_Search.class).setup().get();
        assertEquals(0, search(activity, "zzz").getAdapter().getCount());
    }
}
