/*
 * Stand-in for the ad service's com.google.android.gms.ads.AdRequest (a plain stand-in: it
 * carries nothing), written from this app's callers.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
