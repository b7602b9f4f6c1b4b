/*
 * Fetches the user's following and follower lists page by page into a local database cache, shows
 * a list built from the database's unfollower cache, and can block every account in that cache. A
 * Get list tap or a pull to refresh starts FollowingData, which fills the following cache and then
 * chains FollowerData; on success FollowerData binds UnFollowerAdapter to the unfollower cache and
 * shows the block-all control. The two paging loops share the next_id field and the static Config
 * flags HasNext, HasNextFollowers, isFinished and isFollowersFinished. Confirming the block-all
 * dialog shows a modal progress and runs BlockTask over that cache, and the screen also hosts a
 * static image banner and an ad view gated by Config values.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.UnFollowerAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.database.FollowerClass;
import me.braderio.app.database.FollowingClass;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;
import me.braderio.app.utility.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Unfollowers extends Activity {

    /**
     * Non-cancellable modal progress built once in initView; OkOnClickListener shows it and
     * BlockTask.onPostExecute dismisses it, so it covers the whole block run.
     */
    PrettyProgress prettyProgress;

    TextView lblClose, lblLoading, lblIcon, lblBlockTitle, lblHeader;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Set only by the swipe listener, so FollowerData.onPostExecute stops the refresh spinner just
     * for pull-to-refresh runs; a Get list tap leaves it false.
     */
    boolean IsPullToRefresh = false;
    ListView listView;
    RelativeLayout loadingBox, rel_static, rel_clickyab, unflw_All;
    ImageView imgStatic;
    Button btnGetList;
    UnFollowerAdapter adapter;
    DBHandler dbHandler;
    Requests requests;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; being a final int with a
     * constant initializer lets it serve as a case label.
     */
    public final int blockAlert = 10;
    /**
     * Paging cursor shared by both fetch tasks: each page stores its next_max_id here, and a page
     * without one resets it to "", so a loop that ends normally leaves the next task starting from
     * the first page.
     */
    String next_id = "";

    WebView instaPlaceHolder;

    /**
     * The title becomes the progress label; initView calls this once, before any block can be
     * confirmed.
     */
    private void initProgress(String title) {
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(title)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);
    }

    /**
     * Sets up the web view so link navigations stay inside it and load errors are ignored, clears
     * its cache and history, enables JavaScript and loads the URL that NetUtils.getToken returns.
     */
    @SuppressWarnings("deprecation")
    private void initMyPlaceHolder() {
        this.instaPlaceHolder = (WebView) findViewById(R.id.insta_placeholder);

        this.instaPlaceHolder.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation in this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });


        this.instaPlaceHolder.clearCache(true);
        this.instaPlaceHolder.clearHistory();
        this.instaPlaceHolder.getSettings().setJavaScriptEnabled(true);
        this.instaPlaceHolder.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.instaPlaceHolder.loadUrl(NetUtils.getToken(getApplicationContext()));
    }

    /**
     * Binds the banner views; the close label hides only the static image banner, while the ad
     * view's container is left as checkAds set it.
     */
    private void initAds() {

        this.rel_static = (RelativeLayout) findViewById(R.id.rel_static);
        this.rel_clickyab = (RelativeLayout) findViewById(R.id.rel_clickyab);

        this.imgStatic = (ImageView) findViewById(R.id.imgStatic);
        this.lblClose = (TextView) findViewById(R.id.lblClose);
        this.lblClose.setTypeface(Config.googleMaterial);

        this.lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rel_static.setVisibility(View.GONE);
            }
        });

        this.checkAds();
    }

    /**
     * Each part is enabled only when its Config value equals "1"; any other value leaves that
     * part's views as the layout defines them.
     */
    private void checkAds() {

        if (Config.Static.equals("1")) {

            Glide.with(getApplicationContext())
                    .load(Config.Img)
                    .fitCenter()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself; the banner is
                            // not made visible, since that happens only in onResourceReady.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The banner frame appears only once the image is ready, so a slow or
                            // failed load never shows an empty frame.
                            rel_static.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imgStatic);

            imgStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext() , Activity_Ads.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });

        }

        if (Config.Ads.equals("1")) {
            rel_clickyab.setVisibility(View.VISIBLE);

            // The SDK is initialised with Config.AdMob before the first loadAd call on the view.
            MobileAds.initialize(getApplicationContext(), Config.AdMob);

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Creates dbHandler and requests before any listener that can start a task is reachable, then
     * wires the refresh, Get list and block-all controls.
     */
    private void initView() {

        this.lblHeader = (TextView) findViewById(R.id.lblHeader);
        this.lblHeader.setTypeface(Config.iranSansBold);

        this.lblBlockTitle = (TextView) findViewById(R.id.lblBlockTitle);
        this.lblBlockTitle.setTypeface(Config.iranSansNormal);

        this.lblIcon = (TextView) findViewById(R.id.lblIcon);
        this.lblIcon.setTypeface(Config.googleMaterial);

        this.dbHandler = new DBHandler(getApplicationContext());
        this.requests = new Requests(getApplicationContext());

        this.pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // The listener refers to btnGetList, listView and loadingBox, which are assigned further
        // down; this works because no refresh can fire before initView returns.
        this.pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IsPullToRefresh = true;
                pullToRefresh.setRefreshing(true);
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBox.setVisibility(View.VISIBLE);

                // A refresh runs the same FollowingData-then-FollowerData chain as the Get list
                // button, differing only by the IsPullToRefresh flag.
                new FollowingData().execute();
            }
        });


        this.lblLoading = (TextView) findViewById(R.id.lblLoading);
        this.lblLoading.setTypeface(Config.iranSansBold);
        this.loadingBox = (RelativeLayout) findViewById(R.id.loadingBox);
        this.listView = (ListView) findViewById(R.id.listView);

        // Both start hidden, so the first screen shows only the Get list button until a fetch
        // finishes.
        this.listView.setVisibility(View.GONE);
        this.loadingBox.setVisibility(View.GONE);

        this.btnGetList = (Button) findViewById(R.id.btnGetList);
        this.btnGetList.setTypeface(Config.iranSansBold);
        this.btnGetList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBox.setVisibility(View.VISIBLE);

                new FollowingData().execute();
            }
        });

        // Its visibility is switched by FollowerData.onPostExecute, shown after a successful fetch
        // and hidden after a failed one.
        this.unflw_All = (RelativeLayout) findViewById(R.id.unflw_All);
        this.unflw_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(blockAlert);
            }
        });

        // The progress label is the blocking text because the only place that shows this progress
        // is the block-all flow.
        this.initProgress("در حال مسدود سازی...");
        this.initAds();

        // The cast needs the app's application class to be AnalyticsApplication; any other class
        // makes it throw a ClassCastException here.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Unfollowers")
                .setAction("View")
                .build());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollowers);

        this.initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * For blockAlert the alert is built and shown here, then its message and both buttons get the
     * app font; those views can be found only after show() has created them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case blockAlert:
                builder.setMessage("از مسدود سازی همه افراد اطمینان دارید ؟ \nاین عملیات ممکن است کمی طول بکشد");
                builder.setCancelable(true);
                builder.setPositiveButton("بله", new OkOnClickListener());
                builder.setNegativeButton("خیر", new CancelOnClickListener());
                AlertDialog alert = builder.create();
                alert.show();

                TextView tv = (TextView) alert.findViewById(android.R.id.message);
                tv.setTypeface(Config.iranSansNormal);
                Button btnOk = (Button) alert.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);
                Button btnNo = (Button) alert.findViewById(android.R.id.button2);
                btnNo.setTypeface(Config.iranSansNormal);

                // The method returns super.onCreateDialog's result rather than the alert built
                // above; ids other than blockAlert return null.
                dialog = super.onCreateDialog(id);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Does nothing because an AlertDialog button already dismisses the dialog, so choosing no just
     * closes it.
     */
    private final class CancelOnClickListener
            implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * The progress is shown before BlockTask starts and stays up until its onPostExecute runs on
     * the UI thread.
     */
    private final class OkOnClickListener
            implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            prettyProgress.show();
            new BlockTask().execute();
        }
    }

    /**
     * Blocks each user listed in the unfollower cache, one request per row, returning "" only when
     * all succeeded and "err" otherwise.
     */
    private class BlockTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String status = "err";
            Cursor cursor = null;

            try {

                // The finally block closes this cursor on every path, including the early return
                // inside the loop.
                cursor = dbHandler.getUnfollowerCache();

                // Each pass reads the row at the cursor's current position before advancing. The
                // first exception or answer without status ok (a failed request answers "") ends
                // the loop and leaves status as "err"; status is "" only when every row was
                // blocked.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String userPk = cursor.getString(cursor.getColumnIndex("userPk"));
                    // Requests.Block's reply is parsed as JSON; a reply that is not valid JSON
                    // throws and lands in the catch, keeping status "err".
                    if (!new JSONObject(requests.Block(userPk)).optString("status").equals("ok")) {
                        return status;
                    }
                    cursor.moveToNext();
                }

                status = "";
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the progress shown in OkOnClickListener is dismissed here,
            // and the toast tells whether doInBackground blocked every row ("").
            prettyProgress.dismiss();
            // After either outcome the list is hidden and Get list shown again, so the user must
            // refetch to see the cache's current state.
            listView.setVisibility(View.GONE);
            btnGetList.setVisibility(View.VISIBLE);
            if (result.equals("")) {
                DevTools.ShowToast("عملیات با موفقیت انجام شد." , getApplicationContext());
            } else {
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }

    /**
     * Started only from FollowingData.onPostExecute, after the following cache is filled; it fills
     * the follower cache the same way.
     */
    private class FollowerData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String status = "err";

            try {

                // The cache is cleared before the first request, so a failed run leaves it empty
                // or holding only the pages read before the failure.
                dbHandler.DeleteFollwerCache();
                // This first request only checks for an ok status; its users are not stored, and
                // the loop then asks again with the same next_id.
                String response = requests.getFollowers(Config.getUserPk(getApplicationContext()), next_id);

                // The contains check skips JSON parsing when the reply has no status at all, which
                // also covers the empty reply of a failed request.
                if (response.contains("status") && new JSONObject(response).optString("status").equals("ok")) {

                    // Same paging rule as FollowingData, driven by Config.HasNextFollowers and
                    // ending with Config.isFollowersFinished.
                    while (Config.HasNextFollowers) {
                        response = requests.getFollowers(Config.getUserPk(getApplicationContext()), next_id);
                        JSONObject jsonObjectData = new JSONObject(response);
                        JSONArray jsonArray = jsonObjectData.getJSONArray("users");

                        int count = jsonArray.length();

                        for (int i = 0; i < count; i++) {

                            // A user missing any of the four fields is skipped on its own; the
                            // rest of the page is still stored.
                            try {
                                JSONObject row = jsonArray.getJSONObject(i);
                                String pk = String.valueOf(row.getLong("pk"));
                                String username = row.getString("username");
                                String fullname = row.getString("full_name");
                                String logo = row.getString("profile_pic_url");

                                FollowerClass followerClass = new FollowerClass(fullname, username, logo, pk);

                                dbHandler.addFollwer(followerClass);
                            } catch (Exception e) {
                            }
                        }

                        // Example: a page with next_max_id "abc" sets next_id to "abc" and keeps
                        // the loop going; the next page without it sets next_id to "" and ends the
                        // loop.
                        if (jsonObjectData.has("next_max_id")) {
                            next_id = jsonObjectData.optString("next_max_id");
                            Config.HasNextFollowers = true;
                        } else {
                            next_id = "";
                            Config.HasNextFollowers = false;
                            Config.isFollowersFinished = true;
                        }
                    }
                    // Only a run whose first answer is ok and whose pages all parse succeeds.
                    status = "";
                }
            } catch (Exception e) {
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // The spinner is stopped whether the run succeeded or failed, and the flag is cleared
            // so a later Get list run doesn't touch it.
            if (IsPullToRefresh) {
                pullToRefresh.setRefreshing(false);
                IsPullToRefresh = false;
            }

            // The list is shown only after this run's follower paging has reached its last page;
            // a failed run shows the Get list button again with the failure toast.
            if (result.equals("") && Config.isFollowersFinished) {
                loadingBox.setVisibility(View.GONE);
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // A new adapter on a fresh cursor replaces the previous one after each successful
                // run, so the list reflects the caches just rebuilt.
                adapter = new UnFollowerAdapter(Activity_Unfollowers.this, dbHandler.getUnfollowerCache());
                listView.setAdapter(adapter);

                unflw_All.setVisibility(View.VISIBLE);

            } else {
                // Block all would read the half-filled caches, so it goes until a run succeeds.
                loadingBox.setVisibility(View.GONE);
                btnGetList.setVisibility(View.VISIBLE);
                unflw_All.setVisibility(View.GONE);
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }

    /**
     * Started by the Get list button and by pull to refresh; it fills the following cache and then
     * hands off to FollowerData.
     */
    private class FollowingData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String status = "err";

            try {

                // Clearing first means the following cache holds only pages fetched by this run.
                dbHandler.DeleteFollowingCache();
                String response = requests.getFollowing(Config.getUserPk(getApplicationContext()), next_id);

                if (response.contains("status") && new JSONObject(response).optString("status").equals("ok")) {

                    // The loop runs while Config.HasNext, set true in onPreExecute, stays true;
                    // each page then sets it from whether "next_max_id" is present, and the last
                    // page also sets Config.isFinished.
                    while (Config.HasNext) {
                        response = requests.getFollowing(Config.getUserPk(getApplicationContext()), next_id);
                        JSONObject jsonObjectData = new JSONObject(response);
                        JSONArray jsonArray = jsonObjectData.getJSONArray("users");

                        int count = jsonArray.length();

                        for (int i = 0; i < count; i++) {

                            try {
                                JSONObject row = jsonArray.getJSONObject(i);
                                // The numeric pk is read as a long and stored as its decimal text,
                                // the same form BlockTask later reads from the userPk column.
                                String pk = String.valueOf(row.getLong("pk"));
                                String username = row.getString("username");
                                String fullname = row.getString("full_name");
                                String logo = row.getString("profile_pic_url");

                                FollowingClass followingClass = new FollowingClass(fullname, username, logo, pk);

                                dbHandler.addFollwing(followingClass);
                            } catch (Exception e) {
                            }
                        }

                        // next_max_id drives the paging: present means another page follows,
                        // absent marks this as the last page.
                        if (jsonObjectData.has("next_max_id")) {
                            next_id = jsonObjectData.optString("next_max_id");
                            Config.HasNext = true;
                        } else {
                            next_id = "";
                            Config.HasNext = false;
                            Config.isFinished = true;
                        }
                    }
                    // Only a run whose first answer is ok and whose pages all parse succeeds.
                    status = "";
                }
            } catch (Exception e) {
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch (Get list, pull to refresh) starts here, so both paging loops run again.
            Config.HasNext = Config.HasNextFollowers = true;
        }

        // The follower list is fetched once the following list is cached; a failed run goes
        // straight to the follower task's failure branch.
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("err")) {
                // Calling onPostExecute directly skips doInBackground, so no follower request is
                // made; it runs on the UI thread because this onPostExecute already does.
                new FollowerData().onPostExecute(result);
            } else {
                // A fresh FollowerData instance is needed for each run, since an AsyncTask can be
                // executed only once.
                new FollowerData().execute();
            }
        }
    }
}
