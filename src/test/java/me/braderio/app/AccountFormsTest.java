package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import ir.obvito.utility.DevTools;

import java.util.Map;

import me.braderio.app.activities.Activity_Forgot;
import me.braderio.app.activities.Activity_Offer;
import me.braderio.app.activities.Activity_Register;
import me.braderio.app.request.Requests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password recovery, registration and the contact form, as a user fills them in. */
public class AccountFormsTest extends ServerTestBase {

    private static final String USERNAME_TAKEN = "این نام کاربری قبلا ثبت شده است";
    private static final String EMAIL_TAKEN = "این ایمیل قبلا ثبت شده است";

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    private static String toastAfterClick(Activity activity, int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownUsernameShowsTheEmailDialog() throws Exception {
        Activity_Forgot forgot = Robolectric.buildActivity(Activity_Forgot.class).setup().get();
        type(forgot, R.id.txtUsername, "alice_w");
        forgot.findViewById(R.id.btnForgot).performClick();
        waitFor(() -> dialogShown());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownUsernameFails() throws Exception {
        Activity_Forgot forgot = Robolectric.buildActivity(Activity_Forgot.class).setup().get();
        type(forgot, R.id.txtUsername, "nobody_here");
        assertEquals("Try again...", toastAfterClick(forgot, R.id.btnForgot));
    }

    private Activity_Register fillRegister(String username, String email, String password) {
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(register, R.id.txtFirstname, "New Person");
        type(register, R.id.txtUsername, username);
        type(register, R.id.txtEmail, email);
        type(register, R.id.txtPassword, password);
        return register;
    }

    @Test
    public void newUserIsCreatedAndCanLogIn() throws Exception {
        fillRegister("new_person", "new@example.com", "newpass1").findViewById(R.id.btnRegister).performClick();
        waitFor(() -> dialogShown());
        assertNotNull(server.pk("new_person"));
        assertEquals(server.pk("new_person"),
                String.valueOf(new Requests(context).login("new_person", "newpass1").getLogged_in_user().getPk()));
    }

    @Test
    public void takenUsernameOrEmailIsReported() throws Exception {
        Activity_Register register = fillRegister("alice_w", "fresh@example.com", "newpass1");
        assertEquals(USERNAME_TAKEN, toastAfterClick(register, R.id.btnRegister));
        type(register, R.id.txtUsername, "fresh_name");
        type(register, R.id.txtEmail, "demo@example.com");
        assertEquals(EMAIL_TAKEN, toastAfterClick(register, R.id.btnRegister));
        assertNull(server.pk("fresh_name"));
        server.stop();
        assertEquals("Try again...", toastAfterClick(register, R.id.btnRegister));
    }

    @Test
    public void localChecksRefuseShortPasswordAndBadEmail() throws Exception {
        Activity_Register register = fillRegister("fresh_name", "fresh@example.com", "12345");
        assertEquals("کلمه عبور باید بیش از ۶ حرف باشد", toastAfterClick(register, R.id.btnRegister));
        type(register, R.id.txtPassword, "123456");
        type(register, R.id.txtEmail, "not-an-email");
        assertEquals("ایمیل را به صورت صحیح وارد نمایید", toastAfterClick(register, R.id.btnRegister));
        assertNull(server.pk("fresh_name"));
    }

    @Test
    public void contactFormSendsTheMessage() throws Exception {
        Activity_Offer offer = Robolectric.buildActivity(Activity_Offer.class).setup().get();
        type(offer, R.id.txtSubject, "Bug & crash");
        type(offer, R.id.txtMessage, "Grid & list: 1 + 1 = 3");
        type(offer, R.id.txtEmail, "me@example.com");
        assertEquals("Message Sent.", toastAfterClick(offer, R.id.btnSend));
        assertTrue(offer.isFinishing());
        assertEquals(1, server.contacts().size());
        Map<String, String> sent = server.contacts().get(0);
        assertEquals("Bug & crash", sent.get("s"));
        assertEquals("Grid & list: 1 + 1 = 3------me@example.com", sent.get("m"));
        assertEquals(DevTools.getDeviceID(context), sent.get("d"));
    }

    @Test
    public void shortSubjectIsRefused() throws Exception {
        Activity_Offer offer = Robolectric.buildActivity(Activity_Offer.class).setup().get();
        type(offer, R.id.txtSubject, "Hi");
        type(offer, R.id.txtMessage, "The grid does not refresh");
        assertEquals("Type valid subject / message", toastAfterClick(offer, R.id.btnSend));
        assertEquals(0, server.contacts().size());
    }
}
