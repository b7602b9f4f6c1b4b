/*
 * Covers comment templates from start to finish. The templates switch in settings stores "1" and
 * reveals the list button. The list activity adds, edits and deletes templates through the
 * addTemplate dialog, request code 300, stored in the DBHandler database. The addComment dialog
 * offers stored templates in a spinner, and picking one fills the comment text. The spinner shows
 * only when the flag is "1" and at least one template is stored. Its position 0 is not a template,
 * so real templates start at position 1. Config.replyMention is read when addComment is created,
 * which is why it can be cleared right after set-up.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import me.braderio.app.activities.Activity_CommentTemplate;
import me.braderio.app.activities.Activity_Settings;
import me.braderio.app.database.CommentTemplate;
import me.braderio.app.database.DBHandler;
import me.braderio.app.dialogs.addComment;
import me.braderio.app.dialogs.addTemplate;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TemplatesTest extends ServerTestBase {

    @Test
    public void templateSwitchOpensListThatAddsEditsDeletesAndCommentDialogOffersThem() throws Exception {
        logIn();
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        View btnCmList = settings.findViewById(R.id.btnCmList);
        // The list button stays GONE until the templates switch is on.
        assertEquals(View.GONE, btnCmList.getVisibility());
        settings.findViewById(R.id.switchCm).performClick();
        assertEquals(View.VISIBLE, btnCmList.getVisibility());
        assertEquals("1", Config.getCmTemplate(context));
        btnCmList.performClick();
        Activity_CommentTemplate list = startNext(Activity_CommentTemplate.class);

        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Adding opens the dialog empty, hence the expected "" before typing.
        save(list, list.findViewById(R.id.btnAdd), "", "Nice shot");
        save(list, list.findViewById(R.id.btnAdd), "", "Love it");
        assertEquals(2, rows.getAdapter().getCount());
        // Editing prefills the row's current text; row 0 is the first template added, so rows keep
        // insertion order.
        save(list, row(rows, 0).findViewById(R.id.lblEdit), "Nice shot", "Great shot");
        // Deleting row 1 removes "Love it", leaving only the edited template.
        row(rows, 1).findViewById(R.id.lblDelete).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Great shot", ((TextView) row(rows, 0).findViewById(R.id.lblText)).getText().toString());

        addComment comment = Robolectric.buildActivity(addComment.class).setup().get();
        Spinner spinner = (Spinner) comment.findViewById(R.id.dropCommentTemplate);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // One stored template gives a count of 2, because the spinner has an extra first entry.
        assertEquals(2, spinner.getAdapter().getCount());
        select(spinner, 1);
        assertEquals("Great shot", ((EditText) comment.findViewById(R.id.txtComment)).getText().toString());
    }

    @Test
    public void commentDialogHidesSpinnerWhenTemplatesOffOrNoneStored() {
        Config.setCmTemplate(context, "1");
        // With the flag on but nothing stored the spinner is hidden; after a template is stored,
        // turning the flag off hides it again. Each dialog is built fresh because visibility is
        // settled when it is created.
        assertEquals(View.GONE, Robolectric.buildActivity(addComment.class).setup().get()
                .findViewById(R.id.dropCommentTemplate).getVisibility());
        new DBHandler(context).addCommentTemplate(new CommentTemplate("Nice shot"));
        Config.setCmTemplate(context, "0");
        assertEquals(View.GONE, Robolectric.buildActivity(addComment.class).setup().get()
                .findViewById(R.id.dropCommentTemplate).getVisibility());
    }

    @Test
    public void templateIsAppendedToReplyMention() {
        Config.setCmTemplate(context, "1");
        new DBHandler(context).addCommentTemplate(new CommentTemplate("Nice shot"));
        Config.replyMention = "@alice_w";
        addComment comment = Robolectric.buildActivity(addComment.class).setup().get();
        Config.replyMention = "";
        select((Spinner) comment.findViewById(R.id.dropCommentTemplate), 1);
        // The mention comes first, then two spaces, then the template text.
        assertEquals("@alice_w  Nice shot", ((EditText) comment.findViewById(R.id.txtComment)).getText().toString());
    }

    /** Opens addTemplate through the opener, checks its text, types the new one and saves. */
    private static void save(Activity_CommentTemplate list, View opener, String before, String text) {
        opener.performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(300, request.requestCode);
        addTemplate dialog = Robolectric.buildActivity(addTemplate.class, request.intent).setup().get();
        EditText txtComment = (EditText) dialog.findViewById(R.id.txtComment);
        assertEquals(before, txtComment.getText().toString());
        txtComment.setText(text);
        dialog.findViewById(R.id.btnAddComment).performClick();
        // The dialog's result is passed back by hand, since Robolectric does not deliver it to the
        // list activity.
        shadowOf(list).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private static View row(ListView rows, int position) {
        // Builds a fresh row from the adapter, so its views and click listeners can be used
        // without laying out the list.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Picks an item as the spinner's list does (the one-argument form is shadowed to fire twice). */
    private static void select(Spinner spinner, int position) {
        // Idling before lets the spinner's initial selection event run first, so it is not
        // mistaken for this one; idling after lets the listener for the new selection fill the
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
