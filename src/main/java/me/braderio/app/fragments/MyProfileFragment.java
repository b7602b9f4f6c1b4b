/*
 * Shows the current user's own posts in a paged grid backed by a cache table keyed by user pk.
 * initView wires the views, clears that user's cached rows and starts FeedTask. Each FeedTask
 * fetches one page using next_id as the cursor, stores its items, and in onPostExecute rebinds the
 * grid to a fresh cursor over all rows for userPk. Scrolling to the end starts another task while
 * hasMore is true. A pull resets the paging fields and clears the cache before reloading, and
 * tapping a tile opens the post view with IsMyPage set.
 */
package me.braderio.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.braderio.app.R;
import me.braderio.app.activities.Activity_View;
import me.braderio.app.adapters.FeedAdapter;
import me.braderio.app.database.DBHandler;
import me.braderio.app.database.FeedClass;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {
    GridView feedGridView;
    FeedAdapter feedAdapter;
    ProgressBar progressFeed;
    TextView lblLoadMore;
    RelativeLayout boxLoadMore;
    SwipeRefreshLayout myPullToRefresh;
    DBHandler dbHandler;
    Requests requests;
    /**
     * Profile owner's pk, set in initView before the first task. Both the cache writes and the
     * cursor reads are keyed by it.
     */
    String userPk;
    /**
     * Empty requests the first page. It is replaced only when a response carries next_max_id, so a
     * response without it repeats the same cursor.
     */
    String next_id = "";
    int listPosition = 0;
    private int visibleThreshold = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * Taken from more_available and kept at its last value when the field is absent. When false,
     * reaching the end hides the load-more box instead of fetching.
     */
    private boolean hasMore = true;
    private void initView(View view) {
        dbHandler = new DBHandler(getContext());
        requests=new Requests(getContext());
        myPullToRefresh = view.findViewById(R.id.myPullToRefresh);
        myPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging state so the reload starts at the first page and the grid
                // shows from the top.
                previousTotal = 0;
                listPosition = 0;
                next_id = "";
                myPullToRefresh.setRefreshing(true);
                // Only this user's rows are removed before the first page is fetched again.
                dbHandler.DeleteUserFeedCache(userPk);
                new FeedTask().execute();
            }
        });


        progressFeed = view.findViewById(R.id.progressFeed);
        boxLoadMore = view.findViewById(R.id.boxLoadMore);
        feedGridView = view.findViewById(R.id.feedGridView);
        lblLoadMore = view.findViewById(R.id.lblLoadMore);
        lblLoadMore.setTypeface(Config.iranSansNormal);
        feedGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same gating as the feed: paging re-arms once the rebound list is longer than it
                // was when the last request began.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // Unlike the feed, the end check runs without the page test, and hasMore decides
                // inside whether to fetch or to hide the load-more box.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // reached the end of the list: load the next page if there is one
                    if (hasMore) {
                        // The selection is kept on the last item already shown, so the rebind
                        // after the page keeps the user's place.
                        listPosition = totalItemCount - 1;
                        // The page has arrived once the list grows past the size it had now.
                        previousTotal = totalItemCount;
                        loading = true;
                        boxLoadMore.setVisibility(View.VISIBLE);
                        new FeedTask().execute();
                    } else {
                        boxLoadMore.setVisibility(View.GONE);
                    }

                }
            }
        });
        feedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
                Config.postId = lblPostID.getText().toString();
                Config.IsMyPage = true;
                Intent i2 = new Intent(getActivity(), Activity_View.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i2);
            }
        });
        // userPk must be set before the cache is cleared and the first task runs, since the task
        // keys its rows by it. Because initView runs from onCreateView, every view creation
        // reloads the profile.
        userPk = String.valueOf(Config.getUserPk(getContext()));
        dbHandler.DeleteUserFeedCache(userPk);
        new FeedTask().execute();
    }

    public static MyProfileFragment newInstance() {
        MyProfileFragment f = new MyProfileFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);
        initView(view);
        return view;
    }

    private class FeedTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Returns the raw body, or "" after an exception. onPostExecute does not read the
            // value, so success and failure both end in a rebind of whatever the cache holds.
            String response = "";
            try {
                response = requests.getUserFeed(userPk, next_id);
                if (response.contains("status")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // next_id and hasMore are updated before the status is checked, so any body
                    // carrying these keys moves the cursor on.
                    if (jsonObject.has("next_max_id")) {
                        next_id = jsonObject.optString("next_max_id");
                    }
                    if (jsonObject.has("more_available")) {
                        // The current hasMore is passed as the fallback, so a value that cannot be
                        // read as a boolean leaves it unchanged.
                        hasMore = jsonObject.optBoolean("more_available", hasMore);
                    }
                    String Status = jsonObject.optString("status");
                    if (Status.equals("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject x = jsonArray.getJSONObject(i);

                            // As in the feed, the type is compared as a string; only "1" is
                            // treated as an image.
                            String postMediaType = String.valueOf(x.getInt("media_type"));
                            // A post that is neither an image nor a video (an album) is skipped.
                            if (!postMediaType.equals("1") && !x.has("video_versions")) continue;
                            String postId = x.getString("id");
                            String postPk = x.getString("pk");
                            String postLikes = String.valueOf(x.getInt("like_count"));
                            String postTimeStamp = String.valueOf(x.getLong("device_timestamp"));
                            // This local shadows the field: it is the post author's pk stored in
                            // the row, while the field stays the owner's pk used as the cache key.
                            String userPk = String.valueOf(x.getJSONObject("user").getLong("pk"));
                            String userName = x.getJSONObject("user").getString("username");
                            String userFullName = x.getJSONObject("user").getString("full_name");
                            String userLogo = x.getJSONObject("user").getString("profile_pic_url");
                            String postlogo = "";
                            String postLocName = "";
                            String postLocLat = "";
                            String postLocLon = "";

                            String postCaption = "";
                            String postComments = "0";

                            // The thumbnail is the first candidate 640 wide, falling back to the
                            // first candidate; the feed looks for 480 instead.
                            for (int z = 0; z < x.getJSONObject("image_versions2").getJSONArray("candidates").length(); z++) {
                                JSONObject c = x.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(z);
                                String width = String.valueOf(c.getInt("width"));
                                if (width.equals("640")) {
                                    postlogo = c.getString("url");
                                    break;
                                }
                            }
                            if (postlogo.equals("")) {
                                postlogo = x.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                            }
                            String postFileUrl;
                            String postDuration;
                            String postViews;
                            // As in the feed, any type other than 1 has video_versions and needs the
                            // other video fields, or the rest of the page is dropped.
                            if (postMediaType.equals("1")) {
                                postFileUrl = x.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                postDuration = "0";
                                postViews = "0";
                            } else {
                                postFileUrl = x.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                postDuration = String.valueOf(x.getDouble("video_duration"));
                                postViews = String.valueOf(x.getInt("view_count"));
                            }
                            // A caption that is not an object throws here and is ignored, leaving
                            // the caption empty.
                            try {
                                if (x.has("caption")) {
                                    postCaption = x.getJSONObject("caption").getString("text");

                                }
                            } catch (Exception ignored) {
                            }

                            if (x.has("comment_count")) {
                                postComments = String.valueOf(x.getInt("comment_count"));
                            }
                            // If location is present it must hold name, lat and lng, or the rest
                            // of the page is dropped.
                            if (x.has("location")) {
                                postLocName = x.getJSONObject("location").getString("name");
                                postLocLat = x.getJSONObject("location").getString("lat");
                                postLocLon = x.getJSONObject("location").getString("lng");
                            }
                            FeedClass feedClass = new FeedClass(postId, postPk, postlogo, postFileUrl, postLikes, postViews, postComments, postCaption, postMediaType, postTimeStamp, postDuration, userPk, userName, userFullName, userLogo, postLocName, postLocLat, postLocLon);
                            // Rows go to the per-user table, separate from the feed cache, one at
                            // a time, so earlier posts survive a later failure.
                            dbHandler.addUserFeeds(feedClass);
                        }
                    }

                }
            } catch (Exception err) {
                Log.e("err",err.getMessage());
                response = "";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs after both success and failure: it stops the pull spinner and shows the grid.
            myPullToRefresh.setRefreshing(false);
            progressFeed.setVisibility(View.GONE);
            feedGridView.setVisibility(View.VISIBLE);
            // The cursor covers every cached row for userPk, so each page rebinds the whole list
            // rather than adding to it.
            Cursor myCursor = dbHandler.getUserFeedCache(userPk);
            // The replaced adapter's cursor is closed.
            if (feedAdapter != null) feedAdapter.getCursor().close();
            feedAdapter = new FeedAdapter(getActivity(), myCursor);
            feedGridView.setAdapter(feedAdapter);
            // Restores the last item of the previous page after a scroll load, or the top after a
            // pull.
            feedGridView.setSelection(listPosition);
            boxLoadMore.setVisibility(View.GONE);
        }
    }
}
