package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.braderio.app.activities.Activity_EditProfile;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditProfileTest extends ServerTestBase {

    @Test
    public void editProfileSavesNewFullNameThatServerAndSideMenuShow() throws Exception {
        logIn();
        ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
        Activity_Main main = controller.get();
        main.findViewById(R.id.lblMenu).performClick();
        main.findViewById(R.id.lblEditProfile).performClick();
        controller.pause().stop();
        Activity_EditProfile edit = startNext(Activity_EditProfile.class);
        // PrettyProgress was shown with its label while the profile loaded, and went when it had.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(hasText(progress.getWindow().getDecorView(), "Please wait..."));
        final EditText txtFullName = (EditText) edit.findViewById(R.id.txtFullName);
        waitFor(() -> txtFullName.getText().toString().equals("Demo User"));
        assertFalse(progress.isShowing());
        assertEquals(server.biography(USER_PK), ((EditText) edit.findViewById(R.id.txtBiography)).getText().toString());

        txtFullName.setText("Demo Renamed");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Demo Renamed".equals(Config.getUserFullName(context)));
        assertEquals("Demo Renamed", server.fullName(USER_PK));
        assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());

        edit.onBackPressed();
        controller.restart().resume();
        assertEquals("Demo Renamed", ((TextView) main.findViewById(R.id.lblUserFullName)).getText().toString());
    }

    @Test
    public void emptyFullNameIsRefusedAndAFailedSaveKeepsTheStoredName() throws Exception {
        logIn();
        Activity_EditProfile edit = Robolectric.buildActivity(Activity_EditProfile.class).setup().get();
        final EditText txtFullName = (EditText) edit.findViewById(R.id.txtFullName);
        waitFor(() -> txtFullName.getText().length() > 0);
        txtFullName.setText("  ");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Type your full name", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.stop();
        txtFullName.setText("Someone");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Try again...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Demo User", Config.getUserFullName(context));
        assertEquals("Demo User", server.fullName(USER_PK));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
