/*
 * Tests another user's profile opened from search: the header, the paged post grid, the photo
 * screen, the lock on a private profile, and the unfollow and block options that change the test
 * server's state. open logs in, searches with SearchTest's helper and taps the first result's
 * name, returning the profile screen that startNext builds. choose clicks the option button,
 * presses one button of the latest AlertDialog and waits for the given toast, so each call
 * finishes before the next begins.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import me.braderio.app.activities.Activity_Search;
import me.braderio.app.activities.Activity_UserPhoto;
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ServerTestBase {

    /** Opens the profile of the first user a search finds, by tapping the name. */
    private Activity_UserProfile open(String query) throws Exception {
        logIn();
        Activity_Search search = Robolectric.buildActivity(Activity_Search.class).setup().get();
        ListView list = SearchTest.search(search, query);
        // The name label in the first row is what opens the profile.
        list.getChildAt(0).findViewById(R.id.lblUserName).performClick();
        return startNext(Activity_UserProfile.class);
    }

    @Test
    public void profileShowsHeaderPagesPostsAndOpensPhoto() throws Exception {
        final Activity_UserProfile profile = open("alice");
        final GridView grid = (GridView) profile.findViewById(R.id.feedGridView);
        // Waiting for the adapter first means the header and first page are in before anything is
        // read.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("alice_w", text(profile, R.id.lblUserName));
        assertEquals("Alice Walker", text(profile, R.id.lblUserFullName));
        assertEquals("Followers\n6", text(profile, R.id.lblFollowers));
        assertEquals("Following\n4", text(profile, R.id.lblFollowing));
        assertEquals("Travel and coffee.", text(profile, R.id.lblDesc));
        assertEquals(6, grid.getAdapter().getCount());
        // The first page holds six posts, and selecting position 5 asks for the next one.
        grid.setSelection(5); // scrolled to the end: the next page follows
        waitFor(() -> grid.getAdapter().getCount() == 8);
        // Eight posts are all the server has for this user, so the grid must match the server's
        // full list.
        assertEquals(server.postIds("102").size(), grid.getAdapter().getCount());

        profile.findViewById(R.id.imgUserLogo).performClick();
        startNext(Activity_UserPhoto.class);
        // The photo screen gets the server's profile image url through Config.userPhoto.
        assertEquals(server.url() + "/img/profile_102.png", Config.userPhoto);
    }

    @Test
    public void failedLaterPageKeepsTheGridAndPagingGoesOn() throws Exception {
        final Activity_UserProfile profile = open("alice");
        final GridView grid = (GridView) profile.findViewById(R.id.feedGridView);
        waitFor(() -> grid.getAdapter() != null);
        // Loads fail from here on; the first page is already shown, so only the next page request
        // is affected.
        System.setProperty("app.server", "http://127.0.0.1:1");
        grid.setSelection(5);
        waitFor(() -> "Try again...".equals(ShadowToast.getTextOfLatestToast()));
        // A failed later page only shows a toast: the grid stays visible with its six rows, and
        // the lock stays hidden.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lblLock).getVisibility());
        assertEquals(6, grid.getAdapter().getCount());

        System.setProperty("app.server", server.url());
        // With the server back, selecting the end again loads the page, so a failure does not stop
        // paging.
        grid.setSelection(5);
        waitFor(() -> grid.getAdapter().getCount() == 8);
    }

    @Test
    public void privateProfileNotFollowedShowsLock() throws Exception {
        final Activity_UserProfile profile = open("ivy");
        waitFor(() -> profile.findViewById(R.id.lblLock).getVisibility() == View.VISIBLE);
        assertEquals("ivy_r", text(profile, R.id.lblUserName));
        // The lock replaces the grid when the profile is private and not followed.
        assertEquals(View.GONE, profile.findViewById(R.id.feedGridView).getVisibility());
        assertEquals("Private Profile", ShadowToast.getTextOfLatestToast());
    }

    private void choose(Activity_UserProfile profile, int button, final String toast) throws Exception {
        profile.findViewById(R.id.lblOption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Waiting for this toast means the server has answered before the next step runs.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unfollowAndBlockChangeServerState() throws Exception {
        Activity_UserProfile profile = open("alice");
        // The seed user follows this user before anything is chosen.
        assertTrue(server.follows("101", "102"));
        // The positive button unfollows, and the negative button then blocks.
        choose(profile, DialogInterface.BUTTON_POSITIVE, "User Unfollowed");
        assertFalse(server.follows("101", "102"));
        choose(profile, DialogInterface.BUTTON_NEGATIVE, "User Blocked.");
        assertTrue(server.blocks("101", "102"));
    }
}
