/*
 * Stand-in for the analytics service's com.google.android.gms.analytics.Tracker (a plain
 * stand-in: nothing leaves the device), written from this app's callers. It logs every hit it
 * is sent under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " " + hit);
    }
}
