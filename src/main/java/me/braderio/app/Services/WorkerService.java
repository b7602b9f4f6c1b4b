/*
 * Subclasses give an interval to the constructor and implement work(). onCreate builds the
 * DBHandler and Requests they use, onStartCommand starts a single thread, and onDestroy clears
 * running and interrupts that thread. work() always runs on that thread, never on the main thread.
 * START_STICKY asks the system to restart the service after it is killed, which runs onCreate and
 * onStartCommand again.
 */
package me.braderio.app.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;

/**
 * A started service whose worker thread runs work() right after start and then every interval ms
 * until the service is stopped.
 */
public abstract class WorkerService extends Service {

    private final long interval;

    /**
     * Package-visible so the subclasses in this package can use them. They are set in onCreate,
     * which the system runs before any start command.
     */
    DBHandler dbHandler;
    Requests requests;
    Thread worker;
    /**
     * volatile so the worker thread, and work() inside it, see the false that onDestroy sets on
     * the main thread.
     */
    volatile boolean running = false;

    WorkerService(long interval) {
        this.interval = interval;
    }

    abstract void work();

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
                    // A stop while work() runs takes effect only when work() returns or checks
                    // running itself.
                    while (running) {
                        work();
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep, sent by onDestroy, ends the thread at
                            // once instead of waiting out the interval.
                            return;
                        }
                    }
                }
            });
            worker.start();
        }
        return START_STICKY;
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
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }
}
