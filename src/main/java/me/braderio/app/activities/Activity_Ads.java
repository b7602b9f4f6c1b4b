/*
 * onCreate sets the layout, and initView styles the header, sets up the WebView and sends one
 * analytics "View" event through the tracker that AnalyticsApplication shares. Config.Url must
 * hold the page address before this screen opens; the activity only reads it.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.braderio.app.R;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.utility.Config;

/**
 * Opened from the static banner: shows the page at Config.Url, the last entry of the settings.
 */
public class Activity_Ads extends Activity {
    TextView lblHeader;
    WebView webView;

    private void initView() {
        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        webView = (WebView) findViewById(R.id.webView);
        // Links followed on the page open in this WebView too.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL itself keeps the navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript is enabled before loadUrl, so scripts on the first page run too.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Config.Url);

        // The cast holds only when the app's Application class is AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Ads")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
