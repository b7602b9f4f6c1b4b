package me.braderio.app.Services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import me.braderio.app.database.AutoLikeClass;
import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;

import org.json.JSONObject;

/**
 * While started, a worker thread likes every post queued in the autolike table (FeedsFragment
 * queues them while auto-like is on) and removes each liked row. A row whose like fails stays
 * queued and is tried again on the next pass. The queue is read again every POLL_INTERVAL ms
 * until the service is stopped.
 */
public class AutoLikeService extends Service {

    public static final long POLL_INTERVAL = 5000;

    DBHandler dbHandler;
    Requests requests;
    Thread worker;
    volatile boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHandler = new DBHandler(getApplicationContext());
        requests = new Requests(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start command while running keeps the one worker.
        if (worker == null) {
            running = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        likeQueued();
                        try {
                            Thread.sleep(POLL_INTERVAL);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            worker.start();
        }
        return START_STICKY;
    }

    private void likeQueued() {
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
                if (!running) {
                    return;
                }
                try {
                    String s = requests.LikePost(row.getMediaId(), row.getUsername(), row.getUserPk(), row.getMyUserId());
                    if (s.contains("status") && new JSONObject(s).optString("status").equals("ok")) {
                        dbHandler.setAutoLike(row.getMediaId());
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
