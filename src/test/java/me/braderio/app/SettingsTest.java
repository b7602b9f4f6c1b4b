/*
 * Exercises the settings screen. The auto-like and auto-follow switches store "1" or "0" in Config
 * and start or stop their services, and are restored when the screen reopens. The folder button
 * opens a file picker with request code 100 and turns its result into the download path. Service
 * starts and stops are read back from the ShadowApplication queues in the order they were made.
 * Folder results either come from a real FilePickerActivity built from the recorded intent, or are
 * handed to the screen directly by answerPicker to check how each kind of result is stored.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

import me.braderio.app.Services.AutoFollowBack;
import me.braderio.app.Services.AutoLikeService;
import me.braderio.app.activities.Activity_Settings;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class SettingsTest extends ServerTestBase {

    @Test
    public void switchesStoreFlagsStartStopServicesAndComeBackOn() {
        logIn();
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        ShadowApplication app = shadowOf(settings.getApplication());
        settings.findViewById(R.id.switchAutoLike).performClick();
        settings.findViewById(R.id.switchFlw).performClick();
        assertEquals("1", Config.getAutoLike(context));
        assertEquals("1", Config.getAutoFollow(context));
        // The two clicks above queue their service starts in click order, so auto-like comes out
        // first.
        assertEquals(AutoLikeService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(AutoFollowBack.class.getName(), app.getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.switchAutoLike).performClick();
        assertEquals("0", Config.getAutoLike(context));
        // Switching auto-like off stops only its own service; AutoFollowBack is left running.
        assertEquals(AutoLikeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        // Reopened: only the switch stored as "1" comes back on, and its service is started again.
        Activity_Settings again = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchAutoLike)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchFlw)).isChecked());
        // Reopening starts exactly one service; the null below shows the switched-off auto-like
        // service is not started again.
        assertEquals(AutoFollowBack.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void folderButtonPicksFolderThatConfigHolds() {
        logIn();
        File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        // mkdirs returns false if the folder already exists, so this also checks the storage
        // starts empty; the picker then lists it as its first entry.
        assertTrue(folder.mkdirs());
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        settings.findViewById(R.id.btnFolderSelect).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        // The picker's views are reached by position: child 1 holds the button bar and child 2 the
        // folder list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(2);
        assertEquals("Saved", list.getAdapter().getItem(0));
        // Row 0 is the folder checked above, and the result below names it.
        list.performItemClick(null, 0, 0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        // The last button in the bar, confirmed by its text before it is pressed.
        Button select = (Button) buttons.getChildAt(buttons.getChildCount() - 1);
        assertEquals("Select", select.getText().toString());
        select.performClick();

        assertTrue(picker.isFinishing());
        // The finished picker's result is passed back by hand, since Robolectric does not deliver
        // it to the caller.
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Uri.fromFile(folder).toString(), Config.getDownloadPath(context));
    }

    @Test
    public void pickerResultRules() {
        // No logIn here, so Config starts from its defaults.
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        // A cancelled picker keeps the default folder.
        answerPicker(settings, Activity.RESULT_CANCELED, null);
        // "BradeRioDL" is the stored default; a cancelled result leaves it untouched.
        assertEquals("BradeRioDL", Config.getDownloadPath(context));
        // The device's storage root becomes "/".
        answerPicker(settings, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///storage/emulated/0/DCIM/Saved")));
        assertEquals("/DCIM/Saved", Config.getDownloadPath(context));
        // With several folders the last one is kept.
        Intent several = new Intent().putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///storage/emulated/0/A"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///storage/emulated/0/B")));
        several.setClipData(clip);
        answerPicker(settings, Activity.RESULT_OK, several);
        // Items A then B are each handled in order, so B's "/B" is what remains stored.
        assertEquals("/B", Config.getDownloadPath(context));
    }

    private static void answerPicker(Activity_Settings settings, int resultCode, Intent data) {
        settings.findViewById(R.id.btnFolderSelect).performClick();
        ShadowActivity shadow = shadowOf(settings);
        // Each call clicks the button first and answers the intent that click recorded, so every
        // result is matched to a fresh request with code 100.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }
}
