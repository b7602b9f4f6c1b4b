/*
 * Tests where the splash screen leads. A logged-out start ends in Login whether or not the
 * settings request reaches the server. A logged-in start refreshes the stored profile before
 * opening Main. The splash's next activity is caught through the application shadow's queue of
 * started activities, then built with startNext.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import me.braderio.app.activities.Activity_Login;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_SplashIn;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ServerTestBase {

    @Test
    public void loggedOutLaunchReadsSettingsAndOpensLogin() throws Exception {
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        // Peeking leaves the intent queued, so startNext can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        startNext(Activity_Login.class);
        // Config's static fields now hold the values from the settings response.
        assertEquals("1", Config.Ads);
        assertEquals(server.url() + "/token", Config.Token);
    }

    @Test
    public void launchWithoutSettingsStillOpensLogin() throws Exception {
        server.stop();
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        startNext(Activity_Login.class);
    }

    @Test
    public void loggedInLaunchRefreshesProfileAndOpensMain() throws Exception {
        logIn();
        refuseNetworkOnMainThread();
        // A stale follower count is stored first, so reading 8 afterwards shows the launch fetched
        // the profile again from the server.
        Config.setFollowers(context, "stale");
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity_Main main = startNext(Activity_Main.class);
        assertEquals("8", Config.getFollowers(context));
        TextView followers = (TextView) main.findViewById(R.id.lblFollowers);
        // Main's label is built from the refreshed count rather than the stale one.
        assertTrue(followers.getText().toString().contains("8"));
    }
}
