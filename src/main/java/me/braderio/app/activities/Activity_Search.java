/*
 * Searches users by name and shows the matches in a list, along with optional ad banners. The
 * search button and the keyboard's search action both trim the text into searchName, show the
 * progress overlay and start SearchTask; only the button also sends a Search analytics event.
 * SearchTask fetches the reply off the main thread and sets isDone when it parses with status
 * "ok". onPostExecute then builds a SearchAdapter from the reply's users array. initAds sets up a
 * static image banner and an AdMob banner according to flags in Config.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.obvito.hdprogress.PrettyProgress;

import me.braderio.app.R;
import me.braderio.app.adapters.SearchAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class Activity_Search extends Activity {
    //init Requests
    Requests requests;

    //init pretty progress
    PrettyProgress prettyProgress;

    //init view and adapter
    ListView listView;
    TextView lblIcon, lblHeader, btnSearch;
    EditText txtSearch;
    /**
     * Written on the main thread just before each task starts and read by the task in the
     * background; an empty field is still sent as an empty name.
     */
    String searchName = "";
    /**
     * Set by SearchTask and read in onPostExecute to decide whether the list gets a new adapter.
     */
    boolean isDone = false;
    SearchAdapter searchAdapter;

    //ads view
    RelativeLayout rel_static, rel_clickyab;
    ImageView imgStatic;
    TextView lblClose;


    /**
     * Must run before any search can start, since both triggers call prettyProgress.show();
     * initView calls it before it returns.
     */
    private void initProgress(String msg) {
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);
    }

    private void initView() {
        requests = new Requests(getApplicationContext());

        listView = (ListView) findViewById(R.id.listView);

        lblIcon = (TextView) findViewById(R.id.lblIcon);
        lblIcon.setTypeface(Config.googleMaterial);

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.setTypeface(Config.iranSansNormal);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other action returns false, so the
                // framework still handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchName = txtSearch.getText().toString().trim();
                    prettyProgress.show();
                    new SearchTask().execute();
                    return true;
                }
                return false;
            }
        });

        btnSearch = (TextView) findViewById(R.id.btnSearch);
        btnSearch.setTypeface(Config.googleMaterial);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get tracker.
                AnalyticsApplication application = (AnalyticsApplication) getApplication();
                Tracker mTracker = application.getDefaultTracker();
                // Send a search event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Activity_Search")
                        .setAction("Search")
                        .build());
                // Same steps as the keyboard path, run after the analytics event.
                searchName = txtSearch.getText().toString().trim();
                prettyProgress.show();
                new SearchTask().execute();
            }
        });

        initProgress("Please wait...");

        initAds();
        // Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Send a view event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Search")
                .setAction("View")
                .build());
    }

    private void initAds() {
        rel_static = (RelativeLayout) findViewById(R.id.rel_static);
        rel_clickyab = (RelativeLayout) findViewById(R.id.rel_clickyab);
        imgStatic = (ImageView) findViewById(R.id.imgStatic);

        lblClose = (TextView) findViewById(R.id.lblClose);
        lblClose.setTypeface(Config.googleMaterial);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the static banner; the AdMob container keeps whatever visibility
                // checkAds gave it.
                rel_static.setVisibility(View.GONE);
            }
        });

        checkAds();
    }

    private void checkAds() {
        // Each flag must equal the string "1"; any other value leaves that banner's visibility
        // untouched and skips its setup.
        if (Config.Static.equals("1")) {
            Glide.with(getApplicationContext())
                    .load(Config.Img)
                    .fitCenter()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself, and rel_static
                            // keeps its current visibility.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The banner is revealed only once the image has loaded; returning
                            // false lets Glide still place the image into imgStatic.
                            rel_static.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imgStatic);

            imgStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Activity_Ads.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }
        if (Config.Ads.equals("1")) {
            rel_clickyab.setVisibility(View.VISIBLE);
            // The SDK is initialized with the Config.AdMob id before the first ad request is made.
            MobileAds.initialize(getApplicationContext(), Config.AdMob);

            AdView mAdView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class SearchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            // Each search starts as not done, so an earlier search's success does not carry over.
            isDone = false;
            try {
                result = requests.getSearch(searchName);
                // A plain text check before parsing. A reply that parses with status "ok", such as
                // one with an empty users array, sets isDone to true. One with status "error"
                // leaves it false. A reply without "status" anywhere skips parsing altogether.
                if (result.contains("status")) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("status").equals("ok")) {
                        isDone = true;
                    }
                } else {
                    isDone = false;
                }
            } catch (Exception ex) {
                // A failed request or an unparsable reply yields an empty string, and isDone stays
                // false because it is set only after a successful parse.
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            prettyProgress.dismiss();
            // When the search did not succeed, nothing is shown and the earlier results stay in
            // the list.
            if (isDone) {
                try {
                    // The reply is parsed a second time here because the task hands over only the
                    // raw string.
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply with status "ok" but no users array throws here, and the catch
                    // leaves the earlier adapter in place.
                    searchAdapter = new SearchAdapter(Activity_Search.this, jsonObject.getJSONArray("users"));
                    listView.setAdapter(searchAdapter);
                } catch (Exception ex) {
                }
            }
        }
    }
}
