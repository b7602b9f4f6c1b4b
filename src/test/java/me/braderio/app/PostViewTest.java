/*
 * Tests the post screen opened from the feed: its author, image and caption, copying the caption,
 * liking, and downloading or resharing the post's file through DownloadManager, with and without
 * the storage permission. download runs one step with the permission granted and the SDK level
 * held at P, then returns the single request that Robolectric's DownloadManager shadow recorded.
 * Reshare is completed by hand: the test marks the request successful and broadcasts
 * ACTION_DOWNLOAD_COMPLETE, which the screen's registered receiver turns into a share chooser. The
 * last tests check that the receiver is removed on destroy and that an own post hides the option
 * button.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import me.braderio.app.activities.Activity_View;
import me.braderio.app.fragments.MyProfileFragment;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PostViewTest extends FeedTestBase {

    @Test
    public void tappedPostShowsAuthorImageAndCaptionAndCopiesIt() throws Exception {
        final Activity_View view = openPost(openFeed(), 1);
        assertEquals("bob_k", text(view.getWindow().getDecorView(), R.id.lblUserName));
        assertEquals(server.fullName("103"), text(view.getWindow().getDecorView(), R.id.lblUserFullName));
        // The image shows once it has loaded, so the test waits for it before reading the caption.
        waitFor(() -> view.findViewById(R.id.imgPostLogo).getVisibility() == View.VISIBLE);
        assertEquals("New bike day", text(view.getWindow().getDecorView(), R.id.lblCaption));

        view.findViewById(R.id.lblCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the caption text as the first item of the clipboard's primary clip.
        assertEquals("New bike day", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void downloadHandsThePostFileToDownloadManager() throws Exception {
        Activity_View view = openPost(openFeed(), 1);
        // Set after the post opens and before the click, so the download reads the new path when
        // the button is clicked.
        Config.setDownloadPath(context, "/Pictures/Bikes");
        ShadowDownloadManager.ShadowRequest request = download(() -> view.findViewById(R.id.lblDownload).performClick());
        // The destination is the set path plus the post id as a .jpg name, even though the source
        // url ends in .png.
        assertTrue(request.getDestination().getPath().endsWith("/Pictures/Bikes/3029_103.jpg"));
        assertEquals("Download started...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reshareDownloadsThePostFileThenOffersToShareIt() throws Exception {
        Activity_View view = openPost(openFeed(), 1);
        ShadowDownloadManager.ShadowRequest request = download(() -> view.findViewById(R.id.lblReshare).performClick());
        // This toast appears as soon as the button is clicked, before the download has finished.
        assertEquals("Priparing...", ShadowToast.getTextOfLatestToast());

        // The system finishes the download (the shadow's local URI is the file:// destination).
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // Idling delivers the broadcast to the screen's receiver on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the download's destination URI.
        assertEquals(request.getDestination(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A second started activity would mean the completion was handled twice.
        assertNull("one tap shares once", shadowOf(view).getNextStartedActivity());
    }

    /** With storage allowed, runs the step and checks the one request is for the post's file. */
    private ShadowDownloadManager.ShadowRequest download(Runnable step) {
        // With the permission granted first, the step's permission check passes and the request is
        // queued directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Q on, Robolectric's request takes only standard folders; a device keeps this
        // targetSdk 25 app on legacy storage, where any folder is allowed as on P.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            step.run();
        } finally {
            // The real SDK level comes back even if the step throws, so later tests see the
            // configured level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is allowed, so a step that queued two would fail here.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // For this post, the request fetches the server's /img/p image built from the post id's
        // number.
        assertEquals(server.url() + "/img/p/3029_1080.png", request.getUri().toString());
        return request;
    }

    @Test
    public void likeAnswersLikedAndRaisesTheCount() throws Exception {
        Activity_View view = openPost(openFeed(), 1);
        // The server starts at one like, so a single click must raise the count to exactly two.
        assertEquals(1, server.likeCount("3029_103"));
        view.findViewById(R.id.lblLike).performClick();
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.likeCount("3029_103"));
    }

    @Test
    public void downloadWithoutStoragePermissionAsksAndDownloadsOnceAllowed() throws Exception {
        final Activity_View view = openPost(openFeed(), 1);
        view.findViewById(R.id.lblDownload).performClick();
        // Without the permission, the click only asks for it and queues nothing.
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        final ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Answering the request as granted must run the same download that the click would have
        // run.
        download(() -> view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void reshareWithoutStoragePermissionSharesOnceAllowed() throws Exception {
        final Activity_View view = openPost(openFeed(), 1);
        view.findViewById(R.id.lblReshare).performClick();
        final ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        download(() -> view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}));
        // After a granted answer, reshare goes on to the same toast it shows when the permission
        // is already held.
        assertEquals("Priparing...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedPostViewLeavesNoDownloadReceiver() throws Exception {
        AdapterView<?> grid = openFeed();
        grid.performItemClick(cell(grid, 1), 1, grid.getItemIdAtPosition(1));
        // Builds Activity_View from the intent the click started and keeps its controller, so the
        // lifecycle can be run through to destroy.
        ActivityController<Activity_View> post = Robolectric.buildActivity(Activity_View.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Once the screen is set up, exactly one receiver for download completion is registered.
        waitFor(() -> downloadReceivers() == 1);
        post.pause().stop().destroy();
        // The count drops back to zero after destroy, so the screen unregisters the receiver it
        // registered.
        assertEquals(0, downloadReceivers());
    }

    private static long downloadReceivers() {
        // Counts the receivers registered on the application whose filter includes
        // ACTION_DOWNLOAD_COMPLETE; receivers for other actions are not counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    @Test
    public void ownPostFromMyPostsHidesTheAuthorOptions() throws Exception {
        openFeed();
        // My Posts shares the feed grid's view id, so grid finds it by fragment class.
        AdapterView<?> mine = grid(main, MyProfileFragment.class, R.id.feedGridView);
        Activity_View view = openPost(mine, 0);
        assertEquals(USER, text(view.getWindow().getDecorView(), R.id.lblUserName));
        // Own posts hide lblOption.
        assertEquals(View.GONE, view.findViewById(R.id.lblOption).getVisibility());
        // Opening the post stores its id in Config.postPk.
        assertEquals(postId(mine, 0), Config.postPk);
    }
}
