/*
 * Checks the main screen's side drawer. It opens from the menu label, and its header is filled
 * from Config: user name, full name, follower and following counts, and a photo Glide loads from
 * the server. Each row starts its own screen, the share row opens a chooser, and logging out sends
 * both the current session and the next launch to the login screen. Rows are tapped through the
 * ListView's own item-click path with a freshly built row view, and started activities are read
 * from the application's recorded intents.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import me.braderio.app.activities.Activity_Favorits;
import me.braderio.app.activities.Activity_Login;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_Offer;
import me.braderio.app.activities.Activity_Reports;
import me.braderio.app.activities.Activity_Settings;
import me.braderio.app.activities.Activity_SplashIn;
import me.braderio.app.activities.Activity_Unfollowers;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SideMenuTest extends ServerTestBase {

    static Activity_Main openMenu() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        main.findViewById(R.id.lblMenu).performClick();
        return main;
    }

    static DrawerLayout drawer(Activity_Main main) {
        // The drawer is the first child of the window's content view.
        return (DrawerLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a menu row as the list does, with the row's own view. */
    private static void tap(Activity_Main main, int position) {
        ListView items = (ListView) main.findViewById(R.id.sideMenuListView);
        // getView with a null convertView builds a real row, so listeners that read the clicked
        // view receive one; the item id is 0.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
    }

    private static Intent next() {
        // Consumes the intent, so each call returns the next start in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuShowsStoredNameCountsAndPhoto() throws Exception {
        logIn();
        Config.setFollowers(context, "8");
        Config.setFollowings(context, "7");
        // The logo URL points at the test server, so the photo load goes through the same server
        // as other requests.
        Config.setMyLogo(context, server.url() + "/img/s150x150/profile_101.png");
        final Activity_Main main = openMenu();
        assertTrue(drawer(main).isDrawerOpen(Gravity.LEFT));
        assertEquals("demo_user", ((TextView) main.findViewById(R.id.lblUserName)).getText().toString());
        assertEquals("Demo User", ((TextView) main.findViewById(R.id.lblUserFullName)).getText().toString());
        // Counts are stored as strings and shown under a label after a newline: "8" becomes
        // "Followers\n8".
        assertEquals("Followers\n8", ((TextView) main.findViewById(R.id.lblFollowers)).getText().toString());
        assertEquals("Followings\n7", ((TextView) main.findViewById(R.id.lblFollowing)).getText().toString());
        // A loaded photo, not the error placeholder (a plain BitmapDrawable).
        waitFor(() -> ((ImageView) main.findViewById(R.id.imgUserLogo)).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void eachItemOpensItsScreenAndShareOpensChooser() {
        logIn();
        Activity_Main main = openMenu();
        // Entry i belongs to row i+1, since row 0 returns home and is tested after the loop; null
        // marks the share row, which opens a chooser instead of a screen.
        Class<?>[] screens = {Activity_Unfollowers.class, Activity_Favorits.class, Activity_Reports.class,
                null, Activity_Offer.class, Activity_Settings.class};
        for (int i = 0; i < screens.length; i++) {
            tap(main, i + 1);
            Intent next = next();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                assertEquals(Intent.ACTION_SEND, ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
        // pageTitle holds the title of the screen opened last, here Settings from row 6.
        assertEquals("Settings", Config.pageTitle);
        // Row 0 finishes the current main screen and starts a new one.
        tap(main, 0);
        assertTrue(main.isFinishing());
        assertEquals(Activity_Main.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToLoginAndNextLaunchGoesThereToo() throws Exception {
        logIn();
        Activity_Main main = openMenu();
        // Row 7 logs out.
        tap(main, 7);
        assertTrue(main.isFinishing());
        startNext(Activity_Login.class);
        // A fresh launch must also go to login, which shows the stored login flag was cleared and
        // not only the screen changed.
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        startNext(Activity_Login.class);
    }
}
