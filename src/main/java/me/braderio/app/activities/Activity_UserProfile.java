/*
 * Shows one user's profile: a header with counts, names, bio and picture, and a grid of that
 * user's posts that grows page by page as the grid is scrolled. On creation the activity picks the
 * user key, clears that user's cached feed rows, sets up ads and starts InfoTask. InfoTask fills
 * the header and, on an ok reply, starts FeedTask. FeedTask downloads one page, writes each post
 * into the DBHandler cache and then, on the main thread, rebuilds the grid adapter from a fresh
 * cursor. The scroll listener starts later FeedTasks with the next_id cursor, and the loading,
 * previousTotal and hasMore fields keep requests from overlapping.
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
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import de.hdodenhof.circleimageview.CircleImageView;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.FeedAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.database.FeedClass;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;
import me.braderio.app.utility.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_UserProfile extends Activity {

    TextView lblUserName;
    TextView lblUserFullName;
    TextView lblFollowers;
    TextView lblFollowing;
    TextView lblDesc;
    ProgressBar progressFeed;
    CircleImageView imgUserLogo;
    GridView feedGridView;
    WebView instaPlaceHolder;
    /**
     * Paging cursor sent with each feed request. Empty asks for the first page, and FeedTask
     * replaces it with next_max_id from each ok reply that has one.
     */
    String next_id = "";
    /**
     * Grid position restored after a page is added. It is set to the last item index when the next
     * page is requested, so the rebuilt adapter reopens there instead of at the top.
     */
    int listPosition = 0;
    DBHandler dbHandler;
    FeedAdapter feedAdapter;
    /**
     * Key of the profile shown. It scopes every request and the cached feed rows, and is chosen
     * once in initView.
     */
    String userPk;
    RelativeLayout boxLoadMore;
    TextView lblLoadMore;
    TextView lblOne;
    TextView lblTree;
    RelativeLayout boxViewMode;
    TextView lblLock;
    TextView lblOption;
    /**
     * How many items before the end the next page is requested. With 0, the request starts only
     * when the last item is on screen.
     */
    private int visibleThreshold = 0;
    /**
     * Item count seen when the last page arrived. A larger count from the grid marks the pending
     * page as delivered.
     */
    private int previousTotal = 0;
    /**
     * True while a page is pending. It starts true, so early scroll callbacks wait for the first
     * page that InfoTask requests.
     */
    private boolean loading = true;
    /**
     * Cleared when a reply reports more_available false. After that, reaching the end only hides
     * the load-more box.
     */
    private boolean hasMore = true;
    /**
     * Dialog id for the unfollow/block choice. It is passed to showDialog and matched in
     * onCreateDialog.
     */
    public final int postAction = 10;
    Requests requests;
    PrettyProgress prettyProgress;
    /**
     * Result flag shared by UnFollowTask and BlockTask. The click handler clears it, the
     * background step sets it on an ok status, and onPostExecute picks the toast from it.
     */
    boolean isDone = false;
    RelativeLayout rel_clickyab;
    RelativeLayout rel_static;
    ImageView imgStatic;
    TextView lblClose;


    private void initMyPlaceHolder() {
        instaPlaceHolder = (WebView) findViewById(R.id.insta_placeholder);
        instaPlaceHolder.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        instaPlaceHolder.clearCache(true);
        instaPlaceHolder.clearHistory();
        instaPlaceHolder.getSettings().setJavaScriptEnabled(true);
        instaPlaceHolder.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        instaPlaceHolder.loadUrl(NetUtils.getToken(getApplicationContext()));
    }

    /**
     * Builds the modal spinner used by unfollow and block. It cannot be cancelled, so it stays up
     * until the task's onPostExecute dismisses it.
     */
    private void initProgress(String message) {
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(message)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);
    }

    /**
     * Binds views and listeners, then picks the user key, logs a screen event, clears the cache
     * and starts loading. Clearing must follow the choice of userPk and come before InfoTask
     * starts the first FeedTask.
     */
    private void initView() {
        // Runs first so prettyProgress exists before any dialog button can call show on it.
        initProgress("Please wait...");
        dbHandler = new DBHandler(getApplicationContext());
        requests=new Requests(getApplicationContext());
        boxViewMode = (RelativeLayout) findViewById(R.id.boxViewMode);
        lblLock = (TextView) findViewById(R.id.lblLock);
        lblLock.setTypeface(Config.googleMaterial);
        lblOne = (TextView) findViewById(R.id.lblOne);
        lblOne.setTypeface(Config.googleMaterial);
        lblOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the column count changes; the adapter and its cursor stay the same.
                feedGridView.setNumColumns(1);
            }
        });
        lblTree = (TextView) findViewById(R.id.lblTree);
        lblTree.setTypeface(Config.googleMaterial);
        lblTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedGridView.setNumColumns(3);
            }
        });
        imgUserLogo = (CircleImageView) findViewById(R.id.imgUserLogo);
        imgUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extra is passed. InfoTask leaves the full-size picture URL in
                // Config.userPhoto.
                Intent intent = new Intent(
                        getApplicationContext(),
                        Activity_UserPhoto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        progressFeed = (ProgressBar) findViewById(R.id.progressFeed);
        lblUserName = (TextView) findViewById(R.id.lblUserName);
        lblUserName.setTypeface(Config.iranSansNormal);
        lblUserFullName = (TextView) findViewById(R.id.lblUserFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        lblFollowers = (TextView) findViewById(R.id.lblFollowers);
        lblFollowers.setTypeface(Config.iranSansNormal);
        lblFollowing = (TextView) findViewById(R.id.lblFollowing);
        lblFollowing.setTypeface(Config.iranSansNormal);
        lblDesc = (TextView) findViewById(R.id.lblDesc);
        lblDesc.setTypeface(Config.iranSansNormal);
        lblOption = (TextView) findViewById(R.id.lblOption);
        lblOption.setTypeface(Config.googleMaterial);
        lblOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the framework to onCreateDialog with this id.
                showDialog(postAction);
            }
        });
        boxLoadMore = (RelativeLayout) findViewById(R.id.boxLoadMore);
        feedGridView = (GridView) findViewById(R.id.feedGridView);
        lblLoadMore = (TextView) findViewById(R.id.lblLoadMore);
        lblLoadMore.setTypeface(Config.iranSansNormal);

        feedGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A pending page counts as delivered once the grid reports more items than before,
                // for example 18 items after 0.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With nothing pending, the end is near when the items past the visible window do
                // not exceed first index plus threshold. For example, with 18 items, 12 visible
                // and the first at 6, 18-12=6 <= 6+0, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    if (hasMore) {
                        // The last current item, where onPostExecute scrolls the new adapter back
                        // to.
                        listPosition = totalItemCount - 1;
                        // Set before execute so that further scroll callbacks do not start a
                        // second task for the same page.
                        loading = true;
                        boxLoadMore.setVisibility(View.VISIBLE);
                        new FeedTask().execute();
                    } else {
                        // No further pages, so the load-more box is hidden instead of fetching.
                        boxLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        });

        feedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post id is read from the lblPostID label inside the tapped item view. It is
                // handed over through a Config field, not an intent extra.
                TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
                Config.postId = lblPostID.getText().toString();
                Config.IsMyPage = true;
                Intent intent = new Intent(Activity_UserProfile.this, Activity_View.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // On the own profile the unfollow/block option is hidden and the key comes from the stored
        // account. Otherwise the caller must have put the key in Config.userPk before starting
        // this activity.
        if (Config.IsMyPage) {
            lblOption.setVisibility(View.GONE);
            userPk = String.valueOf(Config.getUserPk(getApplicationContext()));
        } else {
            userPk = Config.userPk;
        }
        // One analytics event is sent each time the screen is created.
        AnalyticsApplication application=(AnalyticsApplication)getApplication();
        Tracker mTracker=application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_UserProfile")
                .setAction("View")
                .build());
        // Drops any rows cached for this user before the first fetch. onBackPressed drops them
        // again on leaving.
        dbHandler.DeleteUserFeedCache(userPk);
        initAds();
        new InfoTask().execute();
    }

    /**
     * Binds the ad containers. The close label hides only the static banner.
     */
    private void initAds(){
        rel_static=(RelativeLayout)findViewById(R.id.rel_static);
        rel_clickyab=(RelativeLayout)findViewById(R.id.rel_clickyab);
        imgStatic=(ImageView)findViewById(R.id.imgStatic);
        lblClose=(TextView)findViewById(R.id.lblClose);
        lblClose.setTypeface(Config.googleMaterial);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_static.setVisibility(View.GONE);
            }
        });
        checkAds();
    }

    private void checkAds(){
        // The static banner loads only when Config.Static is "1". Its container becomes visible in
        // onResourceReady, so a failed image load leaves it hidden.
        if(Config.Static.equals("1")){
            Glide.with(getApplicationContext()).load(Config.Img).
                    fitCenter().
                    centerCrop().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide's own handling of the failure in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            rel_static.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).
                    into(imgStatic);
            // A tap on the static banner opens Activity_Ads.
            imgStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            getApplicationContext(),
                            Activity_Ads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        // The second ad slot is shown only when Config.Ads is "1". Mobile Ads is initialized with
        // the id from Config.AdMob before the request is loaded.
        if(Config.Ads.equals("1")){
            rel_clickyab.setVisibility(View.VISIBLE);
            MobileAds.initialize(getApplicationContext(), Config.AdMob);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, since every findViewById there needs this layout.
        setContentView(R.layout.activity_userprofile);
        initView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case postAction:
                builder.setMessage("What you need ?");
                builder.setCancelable(true);
                // The positive button runs OkOnClickListener, which unfollows. The negative button
                // runs CancelOnClickListener, which blocks.
                builder.setPositiveButton("Unfollow", new OkOnClickListener());
                builder.setNegativeButton("Block", new CancelOnClickListener());
                AlertDialog alert = builder.create();
                alert.show();
                TextView tv = (TextView) alert.findViewById(android.R.id.message);
                tv.setTypeface(Config.iranSansNormal);
                Button btnOk = (Button) alert.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);
                Button btnNo = (Button) alert.findViewById(android.R.id.button2);
                btnNo.setTypeface(Config.iranSansNormal);
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shows the spinner, clears isDone and starts BlockTask. BlockTask's onPostExecute dismisses
     * the spinner.
     */
    private final class CancelOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            prettyProgress.show();
            isDone=false;
            BlockTask blockTask=new BlockTask();
            blockTask.execute();
        }
    }

    /**
     * Shows the spinner, clears isDone and starts UnFollowTask. UnFollowTask's onPostExecute
     * dismisses the spinner.
     */
    private final class OkOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            prettyProgress.show();
            isDone=false;
            UnFollowTask unFollowTask=new UnFollowTask();
            unFollowTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dbHandler.DeleteUserFeedCache(userPk);
        finish();
    }

    /**
     * Fetches the profile JSON off the main thread. A failed request yields an empty string, which
     * fails the status check in onPostExecute, so the header stays unfilled and no feed is
     * requested.
     */
    private class InfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String profile ;
            try {
                profile=requests.getUserInfo(userPk);
            } catch (Exception err) {
                profile = "";
                Log.e("err", err.getMessage());
            }
            return profile;
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // Text without "status" is not parsed at all. Malformed JSON or a missing user
                // object lands in the catch below.
                if (json.contains("status")) {
                    JSONObject rootQuery = new JSONObject(json);
                    String status = rootQuery.optString("status");
                    if (status.equals("ok")) {
                        JSONObject rowUser = rootQuery.getJSONObject("user");
                        // optInt gives 0 when a count is missing, so the labels then read 0.
                        String Followers = String.valueOf(rowUser.optInt("follower_count"));
                        String Following = String.valueOf(rowUser.optInt("following_count"));
                        String userLogo = rowUser.optString("profile_pic_url");
                        // Joins the biography and the external link with a newline. Bio "Hi" with
                        // link "site" gives "Hi\nsite". With only a link, the text starts with a
                        // newline, which trim() removes before display.
                        String Description = "";
                        if (rowUser.has("biography")) {
                            Description = rowUser.optString("biography");
                        }
                        if (rowUser.has("external_url")) {
                            Description += "\n" + rowUser.optString("external_url");
                        }
                        lblFollowers.setText("Followers\n" + Followers);
                        lblFollowing.setText("Following\n" + Following);
                        lblUserFullName.setText(rowUser.optString("full_name"));
                        lblUserName.setText(rowUser.optString("username"));
                        // The description label is made visible only when at least one part is
                        // non-empty. Otherwise its visibility is left as the layout sets it.
                        if (!rowUser.optString("biography").equals("") ||
                                !rowUser.optString("external_url").equals("")) {
                            lblDesc.setText(Description.trim());
                            lblDesc.setVisibility(View.VISIBLE);
                        }
                        Glide.with(getApplicationContext()).load(userLogo).
                                fitCenter().
                                centerCrop().
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }
                                }).
                                into(imgUserLogo);
                        // Removes the 150x150 size segment from the picture path, so
                        // a/s150x150/b.jpg becomes a/b.jpg, for the photo screen.
                        Config.userPhoto = userLogo.replace("/s150x150/", "/");
                        // The feed is requested only after an ok profile reply.
                        new FeedTask().execute();
                    }
                }
            } catch (Exception err) {
                Log.e("err", err.getMessage());
            }
        }
    }

    /**
     * doInBackground returns "ok" after a page is parsed and cached. It returns "no" when the
     * reply carries another status, and "" on an exception or a reply without status.
     */
    private class FeedTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String status = "";
            try {
                // next_id is read here and updated below, so two pages must not run at once. The
                // loading flag enforces this.
                String feeds=requests.getUserFeed(userPk,next_id);
                if (feeds.contains("status")) {
                    JSONObject rootQuery = new JSONObject(feeds);
                    status = rootQuery.optString("status");
                    if (status.equals("ok")) {
                        // Without next_max_id the previous cursor is kept.
                        if (rootQuery.has("next_max_id")) {
                            next_id = rootQuery.optString("next_max_id");
                        }
                        if (rootQuery.has("more_available")) {
                            // The fallback to the current hasMore means a non-boolean value leaves
                            // it unchanged.
                            hasMore = rootQuery.optBoolean("more_available", hasMore);
                        }
                        if (rootQuery.optString("status").equals("ok")) {
                            JSONArray rowItems = rootQuery.getJSONArray("items");
                            for (int i = 0; i < rowItems.length(); i++) {
                                JSONObject item = rowItems.getJSONObject(i);
                                // media_type is kept as a string, the form FeedClass takes.
                                String postMediaType = String.valueOf(item.getInt("media_type"));
                                // A post that is neither an image nor a video (an album) is skipped.
                                if (!postMediaType.equals("1") && !item.has("video_versions")) continue;
                                String postId = item.getString("id");
                                String postPk = item.getString("pk");
                                String postLikes = String.valueOf(item.getInt("like_count"));
                                String postTimeStamp = String.valueOf(item.getLong("device_timestamp"));
                                // This local shadows the field. Inside the loop, userPk is the
                                // post owner's key from the item, not the profile key.
                                String userPk = String.valueOf(item.getJSONObject("user").getLong("pk"));
                                String userName = item.getJSONObject("user").getString("username");
                                String userFullName = item.getJSONObject("user").getString("full_name");
                                String userLogo = item.getJSONObject("user").getString("profile_pic_url");
                                String postlogo = "";
                                String postLocName = "";
                                String postLocLat = "";
                                String postLocLon = "";
                                String postCaption = "";
                                String postComments = "0";
                                // The thumbnail is the first candidate exactly 480 wide, and
                                // otherwise the first candidate. For example, widths 1080, 640,
                                // 480 pick the third.
                                for (int j = 0; j < item.getJSONObject("image_versions2").getJSONArray("candidates").length(); j++) {
                                    JSONObject imgItem = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(j);
                                    if (String.valueOf(imgItem.getInt("width")).equals("480")) {
                                        postlogo = imgItem.getString("url");
                                        break;
                                    }
                                }
                                if (postlogo.equals("")) {
                                    postlogo = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                }
                                String postFileUrl;
                                String postDuration;
                                String postViews;
                                // Only media_type 1 is read as an image. Every other type has
                                // video_versions and must have video_duration and view_count, or
                                // the parse throws.
                                if (postMediaType.equals("1")) {
                                    // For images, the file URL is the first candidate, independent
                                    // of the thumbnail choice above.
                                    postFileUrl = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                    postDuration = "0";
                                    postViews = "0";
                                } else {
                                    postFileUrl = item.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                    postDuration = String.valueOf(item.getDouble("video_duration"));
                                    postViews = String.valueOf(item.getInt("view_count"));
                                }
                                // A caption present but not readable as an object with text is
                                // ignored here, leaving the caption empty instead of failing the
                                // page.
                                try {
                                    if (item.has("caption")) {
                                        postCaption = item.getJSONObject("caption").getString("text");
                                    }
                                } catch (Exception e) {

                                }
                                // Without comment_count the count stays "0".
                                if (item.has("comment_count")) {
                                    postComments = String.valueOf(item.getInt("comment_count"));
                                }
                                // Once location is present, name, lat and lng are all required. A
                                // missing one throws, and the outer catch turns that into an empty
                                // status while rows already written for this page stay cached.
                                if (item.has("location")) {
                                    postLocName = item.getJSONObject("location").getString("name");
                                    postLocLat = item.getJSONObject("location").getString("lat");
                                    postLocLon = item.getJSONObject("location").getString("lng");
                                }
                                FeedClass feedClass = new FeedClass(
                                        postId,
                                        postPk,
                                        postlogo,
                                        postFileUrl,
                                        postLikes,
                                        postViews,
                                        postComments,
                                        postCaption,
                                        postMediaType,
                                        postTimeStamp,
                                        postDuration,
                                        userPk,
                                        userName,
                                        userFullName,
                                        userLogo,
                                        postLocName,
                                        postLocLat,
                                        postLocLon);
                                // Each post is written as soon as it is parsed. The grid sees the
                                // rows only when onPostExecute opens a new cursor.
                                dbHandler.addUserFeeds(feedClass);
                            }
                        }
                    } else {
                        status = "no";
                    }
                }
            } catch (Exception e) {
                Log.e("err", e.getMessage());
                // Any failure during the page, including partial parsing, reports an empty status.
                status = "";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // Anything but "ok" on the first page hides the grid and shows the lock with a
            // "Private Profile" toast. A later page that fails keeps the grid.
            if (result.equals("ok")) {
                progressFeed.setVisibility(View.GONE);
                lblLock.setVisibility(View.GONE);
                feedGridView.setVisibility(View.VISIBLE);
                // Rows for userPk are read back from the cache rather than from the parsed reply.
                Cursor cursor = dbHandler.getUserFeedCache(userPk);
                // The grid's previous cursor is closed, as the new adapter replaces it below.
                if (feedAdapter != null) {
                    feedAdapter.getCursor().close();
                }
                feedAdapter = new FeedAdapter(Activity_UserProfile.this, cursor);
                feedGridView.setAdapter(feedAdapter);
                // listPosition is 0 for the first page, and for later pages it is the index saved
                // when that page was requested.
                feedGridView.setSelection(listPosition);
                boxViewMode.setVisibility(View.VISIBLE);
            } else if (feedAdapter != null) {
                // The box keeps its space (a grid growing into it would ask again at once), and
                // scrolling to the end asks for the page again.
                boxLoadMore.setVisibility(View.INVISIBLE);
                loading = false;
                // loading is false again, so the toast is the only signal before the next scroll
                // retries the request.
                DevTools.ShowToast("Try again...", getApplicationContext());
            } else {
                // First-page failure. No adapter exists yet, so the grid is replaced by the lock
                // icon.
                progressFeed.setVisibility(View.GONE);
                feedGridView.setVisibility(View.GONE);
                lblLock.setVisibility(View.VISIBLE);
                DevTools.ShowToast("Private Profile", getApplicationContext());
            }
        }
    }

    /**
     * Sends the unfollow for userPk. Only a reply whose status is ok sets isDone, and any other
     * outcome leaves it false as the click handler set it.
     */
    private class UnFollowTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response ;
            try {
                response=requests.unFollow(userPk);
                if(response.contains("status")){
                    JSONObject rootQuery=new JSONObject(response);
                    if(rootQuery.optString("status").equals("ok")){
                        isDone=true;
                    }
                }else {
                    isDone=false;
                }
            } catch (Exception err) {
                response="";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The spinner is dismissed before the result toast, whatever the outcome.
            prettyProgress.dismiss();
            if (isDone) {
                DevTools.ShowToast("User Unfollowed", getApplicationContext());
            } else {
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }

    /**
     * Sends the block for userPk with the same isDone rule as UnFollowTask. Only a reply with
     * status ok reports success.
     */
    private class BlockTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response ;
            try {
                response=requests.Block(userPk);
                if(response.contains("status")){
                    JSONObject rootQuery=new JSONObject(response);
                    if(rootQuery.optString("status").equals("ok")){
                        isDone=true;
                    }
                }else {
                    isDone=false;
                }
            } catch (Exception err) {
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The spinner is dismissed first, then isDone selects the success or retry toast.
            prettyProgress.dismiss();
            if (isDone) {
                DevTools.ShowToast("User Blocked.", getApplicationContext());
            } else {
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }

}
