/*
 * Stand-in for the ad service's banner view com.google.android.gms.ads.AdView (a plain
 * stand-in: no ad network is contacted), written from this app's callers. Usable in layouts
 * (no custom attributes); loadAd shows a grey placeholder banner with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This is a TextView here, while the real AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Ad");
    }
}
