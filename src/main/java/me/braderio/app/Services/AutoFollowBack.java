/*
 * Runs as a WorkerService subclass, so work() is called on the worker thread and uses the
 * dbHandler and requests that WorkerService creates in onCreate. Each pass builds a set of the pks
 * the user follows, then walks the follower list and sends a follow only for pks missing from that
 * set. An exception anywhere, including getAll throwing on a bad page, ends the pass quietly. The
 * next pass starts after INTERVAL and begins again from the first page.
 */
package me.braderio.app.Services;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.braderio.app.database.ReportClass;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Right after start, and then every INTERVAL ms until stopped, a worker thread reads all pages of
 * the user's followers and followings, follows each follower the user does not follow, and stores
 * a report for each one followed. A pass whose lists cannot be read follows nobody.
 */
public class AutoFollowBack extends WorkerService {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes. It is computed in int and widened to long, and
     * it fits in int.
     */
    private static final long INTERVAL = 30 * 60 * 1000;

    public AutoFollowBack() {
        super(INTERVAL);
    }

    @Override
    void work() {
        try {
            long myPk = Config.getUserPk(getApplicationContext());
            Set<String> following = new HashSet<String>();
            for (JSONObject user : getAll(myPk, false)) {
                // Both lists key users by the pk turned into a String, so the contains check below
                // compares like with like. getLong throws when "pk" is missing or not numeric,
                // which ends the whole pass.
                following.add(String.valueOf(user.getLong("pk")));
            }
            for (JSONObject user : getAll(myPk, true)) {
                String pk = String.valueOf(user.getLong("pk"));
                // Checked once per follower, so a stop during a long list ends the pass before the
                // next follow request is sent.
                if (!running) {
                    return;
                }
                if (following.contains(pk)) {
                    continue;
                }
                String s = requests.Follow(pk);
                // The contains check keeps an empty or non-JSON body from being parsed, since
                // Requests returns "" when no answer comes. A non-ok answer adds no report, and
                // that follower is tried again next pass.
                if (s.contains("status") && new JSONObject(s).optString("status").equals("ok")) {
                    dbHandler.addReport(new ReportClass(user.optString("username"), user.optString("profile_pic_url"), pk, "Followed back"));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every page of followers (or followings), following next_max_id until a page has none.
     * Throws when a page is not status "ok".
     */
    private List<JSONObject> getAll(long pk, boolean followers) throws Exception {
        List<JSONObject> users = new ArrayList<JSONObject>();
        // An empty maxId makes Requests add no max_id parameter, so the first call reads the first
        // page.
        String maxId = "";
        do {
            String response = followers ? requests.getFollowers(pk, maxId) : requests.getFollowing(pk, maxId);
            JSONObject data = new JSONObject(response);
            // A failed request gives "", and new JSONObject throws on it before this check. Either
            // way the exception reaches work(). Both lists are read before any follow, so such a
            // pass follows nobody.
            if (!data.optString("status").equals("ok")) {
                throw new Exception(response);
            }
            JSONArray array = data.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getJSONObject(i));
            }
            // optString gives "" when next_max_id is absent, which ends the loop. For example,
            // pages answering "A", then "B", then nothing take three requests.
            maxId = data.optString("next_max_id");
        } while (!maxId.equals(""));
        return users;
    }
}
