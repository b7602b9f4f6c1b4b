package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.braderio.app.Services.AutoFollowBack;
import me.braderio.app.Services.AutoLikeService;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_Reports;
import me.braderio.app.activities.Activity_Settings;
import me.braderio.app.database.AutoLikeClass;
import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class AutoServicesTest extends ServerTestBase {

    @Test
    public void autoLikeLikesQueuedFeedPostsUntilStopped() throws Exception {
        logIn();
        Config.setAutoLike(context, "1");
        Robolectric.buildActivity(Activity_Main.class).setup();
        DBHandler db = new DBHandler(context);
        waitFor(() -> queued(db).size() >= 6);
        // Lets a page still loading land; every post the grid loaded (one page or more) is queued.
        for (int i = 0; i < 10; i++, Thread.sleep(100)) shadowOf(Looper.getMainLooper()).idle();
        List<String> queued = queued(db), loaded = new ArrayList<>();
        Cursor feed = db.getFeedCache();
        for (int i = 0; i < feed.getCount(); i++, feed.moveToNext()) loaded.add(feed.getString(feed.getColumnIndex("postId")));
        feed.close();
        assertEquals(loaded, queued);
        Map<String, Boolean> wasLiked = likedInFeed();
        Map<String, Integer> before = new HashMap<>();
        for (String id : queued) before.put(id, server.likeCount(id));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoLikeService.class.getName(), start.getComponent().getClassName());
        ServiceController<AutoLikeService> service = Robolectric.buildService(AutoLikeService.class, start).create().startCommand(0, 1);
        waitFor(() -> queued(db).isEmpty());
        Map<String, Boolean> liked = likedInFeed();
        for (String id : queued) {
            assertTrue(id, liked.get(id));
            assertEquals(id, before.get(id) + (wasLiked.get(id) ? 0 : 1), server.likeCount(id));
        }

        // Turned off in Settings: the service is stopped and likes nothing queued later.
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        settings.findViewById(R.id.switchAutoLike).performClick();
        assertEquals("0", Config.getAutoLike(context));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AutoLikeService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        String later = server.postIds("102").get(7);
        int count = server.likeCount(later);
        db.addAutoLike(new AutoLikeClass(later, "alice_w", "102", USER_PK, "0"));
        Thread.sleep(AutoLikeService.POLL_INTERVAL + 1000);
        assertEquals(count, server.likeCount(later));
        assertEquals(Arrays.asList(later), queued(db));
    }

    @Test
    public void rowsQueuedWhileRunningAreLikedLaterAndAFailedLikeStaysQueued() throws Exception {
        logIn();
        ServiceController<AutoLikeService> service = Robolectric.buildService(AutoLikeService.class).create().startCommand(0, 1);
        Thread.sleep(1000);
        DBHandler db = new DBHandler(context);
        String post = server.postIds("102").get(7), hidden = server.postIds("110").get(0);
        int count = server.likeCount(post), hiddenCount = server.likeCount(hidden);
        db.addAutoLike(new AutoLikeClass(post, "alice_w", "102", USER_PK, "0"));
        // ivy_r is private and not followed, so the server refuses this like.
        db.addAutoLike(new AutoLikeClass(hidden, "ivy_r", "110", USER_PK, "0"));
        waitFor(() -> server.likeCount(post) == count + 1 && queued(db).size() == 1);
        assertEquals(Arrays.asList(hidden), queued(db));
        assertEquals(hiddenCount, server.likeCount(hidden));
        service.destroy();
    }

    @Test
    public void autoFollowBackFollowsFormerNonFollowedAndReportsListThem() throws Exception {
        logIn();
        List<String> back = Arrays.asList("frank_t", "grace_h", "henry_l", "leo_d");
        for (String name : back) assertFalse(server.follows(USER_PK, server.pk(name)));
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        settings.findViewById(R.id.switchFlw).performClick();
        assertEquals("1", Config.getAutoFollow(context));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoFollowBack.class.getName(), start.getComponent().getClassName());
        ServiceController<AutoFollowBack> service = Robolectric.buildService(AutoFollowBack.class, start).create().startCommand(0, 1);
        DBHandler db = new DBHandler(context);
        waitFor(() -> db.getReport().getCount() == 4);
        for (String name : back) assertTrue(name, server.follows(USER_PK, server.pk(name)));
        service.destroy();

        Activity_Reports reports = Robolectric.buildActivity(Activity_Reports.class).setup().get();
        ListView list = (ListView) reports.findViewById(R.id.listView);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            names.add(c.getString(c.getColumnIndex("username")));
        }
        assertEquals(new HashSet<>(back), names);

        Cursor first = (Cursor) list.getAdapter().getItem(0);
        String pk = first.getString(first.getColumnIndex("pk"));
        View row = list.getAdapter().getView(0, null, list);
        refuseNetworkOnMainThread();
        row.findViewById(R.id.lblBlock).performClick();
        waitFor(() -> row.findViewById(R.id.lblBlock).getVisibility() == View.GONE);
        assertTrue(server.blocks(USER_PK, pk));
        // The same row view, recycled for another report, offers Block again.
        list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lblBlock).getVisibility());

        reports.findViewById(R.id.lblClearAll).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.getReport().getCount());
    }

    private static List<String> queued(DBHandler db) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.getAutoLike();
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) ids.add(c.getString(c.getColumnIndex("mediaId")));
        c.close();
        return ids;
    }

    /** has_liked of every timeline post, read through all pages. */
    private Map<String, Boolean> likedInFeed() throws Exception {
        Map<String, Boolean> liked = new HashMap<>();
        String maxId = "";
        JSONObject page;
        do {
            page = new JSONObject(new Requests(context).getFeed(USER_PK, maxId));
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                liked.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i).getBoolean("has_liked"));
            }
            maxId = page.optString("next_max_id");
        } while (page.optBoolean("more_available"));
        return liked;
    }
}
