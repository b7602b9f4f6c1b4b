/*
 * Shows a paged grid of feed posts backed by a local cache table. Each load runs DataClass in the
 * background: it syncs, fetches one page, and stores that page's posts as rows. When the auto-like
 * setting is "1", it also stores an auto-like row per post. onPostExecute then rebinds the grid to
 * a fresh cursor over the whole cache. BindData clears both tables before a first load, a retry or
 * a pull. The scroll listener appends further pages while next_page_id is non-empty, with loading
 * and previousTotal gating when a new page may start. Tapping a tile opens the post view and a
 * long press opens the info screen; both pass the post id through Config.postId.
 */
package me.braderio.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import me.braderio.app.database.AutoLikeClass;
import me.braderio.app.database.DBHandler;
import me.braderio.app.database.FeedClass;
import me.braderio.app.dialogs.postInfo;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsFragment extends Fragment {
    GridView feedGridView;
    FeedAdapter feedAdapter;
    DBHandler dbHandler;
    Requests requests;
    ProgressBar progressFeed;
    TextView FeedWarning,lblOne,lblTree,lblLoadMore;
    RelativeLayout FeedWifi,boxLoadMore,boxViewMode;
    /**
     * Page cursor taken from the last response's next_max_id. Empty means there is no further
     * page, which stops scroll loading; a retry also clears it so loading restarts from the first
     * page.
     */
    String next_page_id = "";
    /**
     * Grid index restored by setSelection after each rebind. It is set to the last item before a
     * page load and reset to 0 after a pull or when the cache holds 10 rows or fewer.
     */
    int listPosition=0;
    /**
     * With 0, a page loads only once the last item is in view.
     */
    private int visibleThreshold = 0;
    private int previousTotal = 0;
    /**
     * Starts true with previousTotal 0, so the first onScroll that reports any items clears it and
     * arms paging.
     */
    private boolean loading = true;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Set by the pull listener and cleared in onPostExecute. While set, BindData skips the
     * progress bar and DataClass requests the first page with an empty page id.
     */
    boolean IsPullToRefresh = false;
    /**
     * Finds the views and attaches all listeners. It must run before BindData, because BindData
     * and DataClass use dbHandler, requests and these views.
     */
    private void initView(View view) {
        dbHandler = new DBHandler(getContext());
        requests = new Requests(getContext());
        lblOne = (TextView)view.findViewById(R.id.lblOne);
        lblOne.setTypeface(Config.googleMaterial);
        lblOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is saved as the string "1" or "3" and parsed back into the column count
                // when the view is next built, so the choice outlasts this screen.
                Config.setViewMode(getContext(),"1");
                feedGridView.setNumColumns(1);
            }
        });
        lblTree = (TextView)view.findViewById(R.id.lblTree);
        lblTree.setTypeface(Config.googleMaterial);
        lblTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.setViewMode(getContext(),"3");
                feedGridView.setNumColumns(3);
            }
        });
        pullToRefresh = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be set before BindData so that the progress bar stays hidden and the
                // request ignores the old page cursor.
                IsPullToRefresh = true;
                pullToRefresh.setRefreshing(true);
                // Before BindData clears the cache, the postId of the cursor's last row is saved
                // as last seen. With an empty cache "0" is saved, which DataClass replaces with
                // the user's pk.
                Cursor cursor = dbHandler.getFeedCache();
                // Resetting to 0 lets the first rebind after the reload re-arm scroll paging.
                previousTotal = 0;
                if (cursor.getCount() < 1) {
                    Config.setLastSeen(getContext(),"0");

                } else {
                    cursor.moveToPosition(cursor.getCount() - 1);
                    String lastSeen = cursor.getString(cursor.getColumnIndex("postId"));
                    Config.setLastSeen(getContext(), lastSeen);
                }
                cursor.close();
                BindData();
            }
        });
        boxLoadMore = (RelativeLayout) view.findViewById(R.id.boxLoadMore);
        boxViewMode = (RelativeLayout) view.findViewById(R.id.boxViewMode);
        feedGridView = (GridView) view.findViewById(R.id.feedGridView);
        progressFeed = (ProgressBar) view.findViewById(R.id.progressFeed);
        FeedWarning = (TextView) view.findViewById(R.id.FeedWarning);
        FeedWarning.setTypeface(Config.iranSansBold);
        lblLoadMore = (TextView) view.findViewById(R.id.lblLoadMore);
        lblLoadMore.setTypeface(Config.iranSansNormal);
        FeedWifi = (RelativeLayout) view.findViewById(R.id.FeedWifi);
        FeedWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry reloads from the first page, so the paging state starts over as on a pull.
                previousTotal = 0;
                next_page_id = "";
                BindData();
            }
        });
        feedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id comes from the tile's lblPostID text, so the adapter must fill that view
                // for every item.
                TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
                Config.postId = lblPostID.getText().toString();
                // Marks the post as opened from the feed; MyProfileFragment sets true here.
                Config.IsMyPage=false;
                Intent i2 = new Intent(getActivity(),Activity_View.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i2);
            }
        });
        feedGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
                Config.postId = lblPostID.getText().toString();
                Intent i2 = new Intent(getActivity(),postInfo.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i2);
                // Returning true consumes the long press, so the item click listener does not fire
                // as well.
                return true;
            }
        });
        // Restores the saved column count; the stored mode must be a numeric string such as "1" or
        // "3".
        feedGridView.setNumColumns(Integer.parseInt(Config.getViewMode(getContext())));
        feedGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Re-arms paging once the list has grown past the count recorded when the last
                // request began. For example, with previousTotal 18, a rebind to 36 items clears
                // loading and records 36.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // Loads when the items below the visible window are at most visibleThreshold and a
                // next page exists. For example, with total 30, visible 12 and first 18:
                // 30 - 12 = 18 <= 18 + 0, so it loads.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !next_page_id.equals("")) {
                    // reached the end of the list: load the next page
                    listPosition = totalItemCount - 1;
                    // The page has arrived once the list grows past the size it had now.
                    previousTotal = totalItemCount;
                    loading = true;
                    boxLoadMore.setVisibility(View.VISIBLE);
                    // With 10 cached rows or fewer, the position goes back to 0 so the grid starts
                    // at the top after the rebind; otherwise it stays on the last item already
                    // shown.
                    Cursor cursor = dbHandler.getFeedCache();
                    if(cursor.getCount()>10){

                    }else{
                        listPosition=0;
                    }
                    cursor.close();
                    // Unlike BindData, this path does not clear the cache, so the new page is
                    // appended to the rows already there.
                    new DataClass().execute();
                }
            }
        });

    }
    /**
     * Starts a full reload: it hides the retry panel, empties the feed and auto-like tables, then
     * fetches the first page into them.
     */
    private void BindData() {
        FeedWifi.setVisibility(View.GONE);
        if(!IsPullToRefresh){
            progressFeed.setVisibility(View.VISIBLE);
        }
        // Both tables are emptied first so the grid and the auto-like list hold only posts from
        // this reload.
        dbHandler.DeleteAutoLike();
        dbHandler.DeleteFeedCache();
        new DataClass().execute();
    }

    public static FeedsFragment newInstance() {
        FeedsFragment f = new FeedsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BindData runs on every view creation, so recreating the view reloads the feed from
        // scratch.
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        initView(view);
        BindData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
    /**
     * Fetches one page and appends it to the cache. It returns "ok" when the status is "ok", "no"
     * when the body is empty or has no "status", and "err" on any other status or any exception.
     */
    private class DataClass extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Starts as "err", so an exception anywhere below returns "err".
            String response="err";
            try{
                // Each page fetch first calls Sync with the user's pk.
                requests.Sync(String.valueOf(Config.getUserPk(getContext())));
                String next_id = Config.getLastSeen(getContext());
                // A last seen of "0" (empty cache at the last pull, or none recorded) is replaced
                // by the user's pk as the id sent with the request.
                if(next_id.equals("0")){
                    next_id=String.valueOf(Config.getUserPk(getContext()));
                }
                String json = "";
                // A pull asks for the first page even if next_page_id still holds a cursor from
                // earlier scrolling.
                if(IsPullToRefresh) {
                    json = requests.getFeed(next_id,"");
                }else{
                    json = requests.getFeed(next_id,next_page_id);
                }
                // The "status" check is a plain text search made before parsing. A body that
                // contains "status" but is not valid JSON throws and so returns "err".
                if(!json.equals("") && json.contains("status")){
                    JSONObject jsonObject = new JSONObject(json);
                    String Status = jsonObject.optString("status");
                    // Any other status leaves "err", a failure.
                    if(Status.equals("ok")){

                        // If next_max_id is missing, optString leaves next_page_id empty, so no
                        // further page is asked for on scroll.
                        next_page_id=jsonObject.optString("next_max_id");
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject x = jsonArray.getJSONObject(i);

                            // media_type is read as an int and then compared as a string, so 1
                            // becomes "1".
                            String postMediaType = String.valueOf(x.getInt("media_type"));
                            // A post that is neither an image nor a video (an album) is skipped.
                            if (!postMediaType.equals("1") && !x.has("video_versions")) continue;
                            String postId = x.getString("id");
                            String postPk = x.getString("pk");
                            String postLikes = String.valueOf(x.getInt("like_count"));
                            String postTimeStamp = String.valueOf(x.getLong("device_timestamp"));
                            String userPk = String.valueOf(x.getJSONObject("user").getLong("pk"));
                            String userName = x.getJSONObject("user").getString("username");
                            String userFullName = x.getJSONObject("user").getString("full_name");
                            String userLogo = x.getJSONObject("user").getString("profile_pic_url");
                            String postlogo = "";
                            String postLocName = "";
                            String postLocLat = "";
                            String postLocLon = "";

                            String postCaption = "";
                            String postComments="0";

                            // Picks the first candidate whose width is 480 as the thumbnail. For
                            // example, with widths 1080, 480 and 320 the second URL is used; if
                            // none match, the first candidate is used.
                            for (int z = 0; z < x.getJSONObject("image_versions2").getJSONArray("candidates").length(); z++) {
                                JSONObject c = x.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(z);
                                String width = String.valueOf(c.getInt("width"));
                                if (width.equals("480")) {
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
                            // Only media_type 1 is treated as an image. Any other type has
                            // video_versions and must have video_duration and view_count.
                            // Otherwise a JSONException ends the page, and the posts already
                            // stored stay in the cache.
                            if (postMediaType.equals("1")) {
                                // For an image, the full file is the first candidate, while the
                                // thumbnail may be the smaller 480 one.
                                postFileUrl = x.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                postDuration = "0";
                                postViews = "0";
                            } else {
                                postFileUrl = x.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                postDuration = String.valueOf(x.getDouble("video_duration"));
                                postViews = String.valueOf(x.getInt("view_count"));
                            }
                            // A caption that is not an object, such as JSON null, throws here.
                            // postCaption then stays empty and the post is still stored.
                            try {
                                if (x.has("caption")) {
                                    postCaption = x.getJSONObject("caption").getString("text");

                                }
                            } catch (Exception ignored) {
                            }

                            // Without comment_count the count stays "0".
                            if(x.has("comment_count")) {
                                postComments =String.valueOf(x.getInt("comment_count"));
                            }
                            // If location is present it must have name, lat and lng, or the
                            // exception ends the page. getString turns numeric lat and lng into
                            // text.
                            if (x.has("location")) {
                                postLocName = x.getJSONObject("location").getString("name");
                                postLocLat = x.getJSONObject("location").getString("lat");
                                postLocLon = x.getJSONObject("location").getString("lng");
                            }
                            FeedClass feedClass = new FeedClass(postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,userPk,userName,userFullName,userLogo,postLocName,postLocLat,postLocLon);
                            // Rows are written one at a time, so a failure partway through keeps
                            // the posts already added.
                            dbHandler.addFeeds(feedClass);
                            if(Config.getAutoLike(getContext()).equals("1")){
                                // Each stored post gets an auto-like row with its author, the
                                // current user's pk and "0" as the last field.
                                AutoLikeClass autoLikeClass = new AutoLikeClass(postId,userName,userPk,String.valueOf(Config.getUserPk(getContext())),"0");
                                dbHandler.addAutoLike(autoLikeClass);
                            }
                        }
                        // "ok" is set only after every item on the page has been processed.
                        response="ok";
                    }
                }else{
                    response="no";
                }

            }catch (Exception err){

            }


            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A failed load shows the retry panel.
                FeedWifi.setVisibility(response.equals("ok") ? View.GONE : View.VISIBLE);
                progressFeed.setVisibility(View.GONE);
                boxLoadMore.setVisibility(View.GONE);
                feedGridView.setVisibility(View.VISIBLE);
                // When a pull finishes, the spinner stops, the flag is cleared and the grid is
                // shown from the top.
                if(IsPullToRefresh) {
                    pullToRefresh.setRefreshing(false);
                    IsPullToRefresh = false;
                    listPosition=0;
                }
                if(!response.equals("")) {
                    if (response.equals("ok")) {
                        feedGridView.setVisibility(View.VISIBLE);
                        Cursor getFeed = dbHandler.getFeedCache();
                        // Same rule as in the scroll listener: 10 cached rows or fewer always show
                        // from index 0.
                        if(getFeed.getCount()>10){

                        }else{
                            listPosition=0;
                        }
                        // Each page replaces the adapter with a new cursor over the whole cache,
                        // closing the old one. setSelection then restores the position.
                        if (feedAdapter != null) feedAdapter.getCursor().close();
                        feedAdapter = new FeedAdapter(getActivity(), getFeed);
                        feedGridView.setAdapter(feedAdapter);
                        // After a scroll page, this is the last item of the previous page, so the
                        // view stays where the user was.
                        feedGridView.setSelection(listPosition);
                        boxViewMode.setVisibility(View.VISIBLE);
                    }
                }

            }catch (Exception ignored){

            }
        }
    }
}
