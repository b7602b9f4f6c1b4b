/*
 * Checks back-key handling. On Main and on Login, back asks before exiting. On Main with the side
 * drawer open, back closes the drawer without asking. assertExitAsked presses back, reads the
 * latest AlertDialog, answers No and checks that the activity is still running. The drawer test
 * reuses SideMenuTest's helpers to open the menu and find the drawer.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import me.braderio.app.activities.Activity_Login;
import me.braderio.app.activities.Activity_Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends ServerTestBase {

    @Test
    public void backOnMainAndLoginAsksBeforeExiting() {
        logIn();
        assertExitAsked(Robolectric.buildActivity(Activity_Main.class).setup().get());
        assertExitAsked(Robolectric.buildActivity(Activity_Login.class).setup().get());
    }

    @Test
    public void backWithTheMenuOpenClosesItInstead() {
        logIn();
        Activity_Main main = SideMenuTest.openMenu();
        pressBack(main);
        assertFalse(SideMenuTest.drawer(main).isDrawerOpen(Gravity.LEFT));
        // With no dialog shown at all, the back press was used up by closing the drawer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void pressBack(Activity activity) {
        // Only ACTION_DOWN is sent, so the screens must react to the down event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertExitAsked(Activity activity) {
        pressBack(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit ?", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // "No" only closes the question ("Yes" ends the process).
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal the click queued before the check that the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
