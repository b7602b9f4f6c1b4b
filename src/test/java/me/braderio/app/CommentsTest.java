package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import me.braderio.app.activities.Activity_View;
import me.braderio.app.dialogs.addComment;
import me.braderio.app.request.Requests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends FeedTestBase {

    private Activity_View view;
    private ListView list;

    /** Opens the newest feed post (alice_w's, commented by bob_k and demo_user) and its comments. */
    private void openComments(final int count) throws Exception {
        view = openPost(openFeed(), 0);
        list = (ListView) view.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private View row(String userName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.lblUserName).equals(userName)) return row;
        }
        throw new AssertionError("no comment by " + userName);
    }

    /** Types into the add-comment screen the app asked for, sends it and hands its result back. */
    private addComment send(String text) throws Exception {
        ShadowToast.reset();
        ShadowActivity.IntentForResult asked = shadowOf(view).getNextStartedActivityForResult();
        final ActivityController<addComment> screen = Robolectric.buildActivity(addComment.class, asked.intent).setup();
        EditText box = (EditText) screen.get().findViewById(R.id.txtComment);
        box.append(text);
        screen.get().findViewById(R.id.btnAddComment).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        if (screen.get().isFinishing()) {
            shadowOf(view).receiveResult(asked.intent, shadowOf(screen.get()).getResultCode(),
                    shadowOf(screen.get()).getResultIntent());
        }
        return screen.get();
    }

    @Test
    public void commentsTabListsAddsAndRepliesAndReloads() throws Exception {
        openComments(2);
        assertEquals("Looks great!", text(row("bob_k"), R.id.txtCommentText));
        // one's own comment offers no actions, another's offers reply, follow and block
        assertEquals(View.GONE, row(USER).findViewById(R.id.lblReply).getVisibility());
        assertEquals(View.GONE, row(USER).findViewById(R.id.lblBlock).getVisibility());
        assertEquals(View.VISIBLE, row("bob_k").findViewById(R.id.lblFollow).getVisibility());

        view.findViewById(R.id.lblAddComment).performClick();
        send("Great light");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Looks great!", "Enjoy!", "Great light"), server.comments("3030_102"));

        row("bob_k").findViewById(R.id.lblReply).performClick();
        send("thanks");
        assertEquals("@bob_k thanks", server.comments("3030_102").get(3));
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void followAndBlockOnACommenterReachTheServer() throws Exception {
        openComments(2);
        new Requests(context).unFollow("103");
        refuseNetworkOnMainThread();
        row("bob_k").findViewById(R.id.lblFollow).performClick();
        waitFor(() -> server.follows(USER_PK, "103"));
        row("bob_k").findViewById(R.id.lblBlock).performClick();
        waitFor(() -> server.blocks(USER_PK, "103"));
        assertFalse(server.follows(USER_PK, "103"));
    }

    @Test
    public void emptyCommentIsRefusedAndTheScreenStays() throws Exception {
        openComments(2);
        view.findViewById(R.id.lblAddComment).performClick();
        addComment screen = send("");
        assertEquals("Try again...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(2, server.comments("3030_102").size());
    }
}
