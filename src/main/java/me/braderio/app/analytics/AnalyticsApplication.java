/*
 * There is one Application object per process, so the tracker it holds is shared by every screen
 * that casts getApplication() to this class.
 */
package me.braderio.app.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. Screens take the one analytics Tracker of the process from here.
 */
public class AnalyticsApplication extends Application {
    // Placeholder property id.
    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    /**
     * The tracker is made on the first call and the same one is returned afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized, so two threads making the first call at once still create only one
        // tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
