/*
 * Relies on WorkerService for the thread, the running flag, dbHandler and requests. Each pass
 * copies the queued rows into AutoLikeClass objects, then sends one like per row and, on an "ok"
 * answer, clears that row through dbHandler.setAutoLike with its media id. A failure on one row is
 * caught inside the loop, so the remaining rows still get their attempt in the same pass.
 */
package me.braderio.app.Services;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.braderio.app.database.AutoLikeClass;

import org.json.JSONObject;

/**
 * While started, a worker thread likes every post queued in the autolike table (FeedsFragment
 * queues them while auto-like is on) and removes each liked row. A row whose like fails stays
 * queued and is tried again on the next pass. The queue is read again every POLL_INTERVAL ms
 * until the service is stopped.
 */
public class AutoLikeService extends WorkerService {

    /**
     * 5000 ms, so the queue is polled every five seconds after each pass ends.
     */
    public static final long POLL_INTERVAL = 5000;

    public AutoLikeService() {
        super(POLL_INTERVAL);
    }

    @Override
    void work() {
        try {
            // The rows are read first, so deleting liked rows does not move the cursor.
            List<AutoLikeClass> rows = new ArrayList<AutoLikeClass>();
            Cursor cursor = dbHandler.getAutoLike();
            for (int i = 0; i < cursor.getCount(); i++) {
                rows.add(new AutoLikeClass(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("mediaId")),
                        cursor.getString(cursor.getColumnIndex("username")),
                        cursor.getString(cursor.getColumnIndex("userPk")),
                        cursor.getString(cursor.getColumnIndex("myUserId")),
                        cursor.getString(cursor.getColumnIndex("isLike"))));
                cursor.moveToNext();
            }
            cursor.close();

            for (AutoLikeClass row : rows) {
                // Checked before each request, so a stop ends the pass without sending the
                // remaining likes.
                if (!running) {
                    return;
                }
                try {
                    String s = requests.LikePost(row.getMediaId(), row.getUsername(), row.getUserPk(), row.getMyUserId());
                    if (s.contains("status") && new JSONObject(s).optString("status").equals("ok")) {
                        // The row is cleared by its media id, not by the _id read above.
                        dbHandler.setAutoLike(row.getMediaId());
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }
}
