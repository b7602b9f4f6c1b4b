/*
 * Stand-in for the analytics service's com.google.android.gms.analytics.Tracker (a plain
 * stand-in: nothing leaves the device), written from this app's callers. It keeps every hit it
 * is sent, in order (getHits), and logs each one under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void send(Map<String, String> hit) {
        hits.add(new HashMap<>(hit));
        Log.i("Tracker", trackingId + " " + hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
