/*
 * Stand-in for the ad service's com.google.android.gms.ads.MobileAds (a plain stand-in: no ad
 * network is contacted), written from this app's callers.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
