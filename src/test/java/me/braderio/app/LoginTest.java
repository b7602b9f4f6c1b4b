/*
 * Tests the login form. The seed account reaches Main, where the side menu shows its profile and a
 * welcome toast appears. A wrong password leaves the user logged out with a retry toast, and an
 * empty field is refused before any request is made. typeAndLogIn fills both fields, clicks the
 * button and returns the screen for later checks.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import me.braderio.app.activities.Activity_Login;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

    private Activity_Login typeAndLogIn(String user, String password) {
        refuseNetworkOnMainThread();
        // Built after refuseNetworkOnMainThread, so the login runs under that setting.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void seedAccountReachesMainAndSideMenuShowsProfile() throws Exception {
        final Activity_Login login = typeAndLogIn(USER, PASSWORD);
        // On success Login finishes itself, and the activity it started is Main.
        waitFor(() -> login.isFinishing());
        Activity_Main main = startNext(Activity_Main.class);
        // The menu opens synchronously, so the profile labels can be read right after the click.
        main.findViewById(R.id.lblMenu).performClick();
        assertEquals("demo_user", text(main, R.id.lblUserName));
        assertEquals("Demo User", text(main, R.id.lblUserFullName));
        assertEquals("Followers\n8", text(main, R.id.lblFollowers));
        assertEquals("Followings\n7", text(main, R.id.lblFollowing));
        assertEquals("Welcome to BradeRio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordSaysTryAgain() throws Exception {
        typeAndLogIn(USER, "wrong-password");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.isLogin(context));
        // Nothing was started, so the failed login stayed on the form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity_Login login = typeAndLogIn(USER, "");
        // No wait is needed because the refusal toast is shown during the click itself.
        assertEquals("Type username and password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(Config.isLogin(context));
    }
}
