/*
 * Shows the comments of one cached post in a list. On view creation, on swipe refresh and on an
 * add-comment result of 300, it reads the post row for Config.postId and keeps its postId. It then
 * clears the local comment cache and starts DataClass. DataClass fetches the comments in the
 * background and stores each one through dbHandler, and onPostExecute rebuilds the list from that
 * cache. IsPullToRefresh is set by the swipe listener and cleared when the task ends, so only a
 * swipe-started load stops the refresh spinner.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.FeedCommentAdapter;
import me.braderio.app.database.CommentsClass;
import me.braderio.app.database.DBHandler;
import me.braderio.app.dialogs.addComment;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedPostCommentFragment extends Fragment {
    ListView listView;
    Requests requests;
    DBHandler dbHandler;
    TextView lblAddComment;
    ProgressBar progressComments;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Set by loadData on the main thread and read by DataClass.doInBackground on a worker thread.
     * It stays empty until the first load.
     */
    String postId = "";

    /**
     * True only between a swipe refresh and the end of the DataClass run it started.
     */
    boolean IsPullToRefresh = false;

    FeedCommentAdapter adapter;

    /* Init Functions */
    private void initView(View view){
        requests = new Requests(getContext());
        dbHandler = new DBHandler(getContext());
        listView = (ListView) view.findViewById(R.id.listView);
        progressComments = (ProgressBar) view.findViewById(R.id.progressComments);

        lblAddComment = (TextView) view.findViewById(R.id.lblAddComment);
        lblAddComment.setTypeface(Config.googleMaterial);
        lblAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears Config.replyMention before the add-comment screen opens under request
                // code 300. onActivityResult checks the returned "result" extra, not this request
                // code.
                Config.replyMention = "";
                Intent intent = new Intent(getActivity(), addComment.class);
                startActivityForResult(intent, 300);
            }
        });

        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IsPullToRefresh = true;
                pullToRefresh.setRefreshing(true);
                // Config.IsMyPage decides whether the post row comes from the user feed cache or
                // the general feed cache. Both branches pass the cursor straight to loadData.
                if(Config.IsMyPage){
                    Cursor cr = dbHandler.getUserFeedCacheById(Config.postId);
                    loadData(cr);
                }else{
                    Cursor cr = dbHandler.getFeedCacheById(Config.postId);
                    loadData(cr);
                }

            }
        });


        if(Config.IsMyPage){
            Cursor cr = dbHandler.getUserFeedCacheById(Config.postId);
            loadData(cr);
        }else{
            Cursor cr = dbHandler.getFeedCacheById(Config.postId);
            loadData(cr);
        }
    }

    /**
     * Closes the cursor it is given, so callers must not use it afterwards. Clearing the comment
     * cache before the fetch makes the rebuilt list hold only the rows the new fetch adds.
     */
    private void loadData(Cursor cursor){
        postId = cursor.getString(cursor.getColumnIndex("postId"));
        cursor.close();
        dbHandler.DeleteCommentCache();

        // The list stays hidden and the spinner visible until onPostExecute swaps them back.
        listView.setVisibility(View.GONE);
        progressComments.setVisibility(View.VISIBLE);

        // A new task is built on every load, because an AsyncTask instance can be executed only
        // once.
        DataClass dataClass = new DataClass();
        dataClass.execute();
    }
    public static FeedPostCommentFragment newInstance() {
        FeedPostCommentFragment f = new FeedPostCommentFragment();


        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_post_comment, container, false);

        initView(view);



        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null){
            // A missing extra reads as 0 and matches no case, so only a result of 300 reloads the
            // comments.
            int DataCode = data.getIntExtra("result", 0);
            switch (DataCode){
                case 300:
                    Cursor cr;
                    if(Config.IsMyPage){
                        cr = dbHandler.getUserFeedCacheById(Config.postId);
                    }else{
                        cr = dbHandler.getFeedCacheById(Config.postId);
                    }
                    loadData(cr);
                    break;

            }
        }
    }

    /* Async Tasks */
    private class DataClass extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
            // "ok" is returned for status "ok", "no" for an empty or status-less reply, and "err"
            // for any other status or any exception.
            String s = "err";
            try{
                String json = requests.getPostComments(postId);
                if(!json.equals("") && json.contains("status")){
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.optString("status").equals("ok")){
                        JSONArray jsonArray = jsonObject.getJSONArray("comments");
                        // A row without one of these keys throws and ends the loop with s still
                        // "err". Rows stored before that point stay in the cache and are still
                        // listed.
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject row = jsonArray.getJSONObject(i);
                            String commentText, commentPk, userPk
                                    , userName, userFullName, userLogo;
                            commentPk = String.valueOf(row.getLong("pk"));
                            commentText = row.getString("text");
                            userPk = String.valueOf(row.getJSONObject("user").getLong("pk"));
                            userName = row.getJSONObject("user").getString("username");
                            userFullName = row.getJSONObject("user").getString("full_name");
                            userLogo = row.getJSONObject("user").getString("profile_pic_url");
                            CommentsClass commentsClass = new CommentsClass(commentPk
                                    , commentText, userPk, userName, userFullName, userLogo);
                            dbHandler.addComment(commentsClass);
                        }
                        s = "ok";
                    }
                }else{
                    s = "no";
                }
            }catch (Exception e){}
            return s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // doInBackground never returns an empty string, so the list is always rebuilt from
                // the comment cache, even after "err" or "no", which also say Try again.
                if(!s.equals("")){
                    if(!s.equals("ok")){
                        DevTools.ShowToast("Try again...", getContext());
                    }
                    // Stops the refresh spinner only when a swipe started this load, then clears
                    // the flag for the next one.
                    if(IsPullToRefresh){
                        pullToRefresh.setRefreshing(false);
                        IsPullToRefresh = false;
                    }

                    // The adapter is rebuilt from the comment cache, not from the JSON reply, so
                    // it shows whatever rows the fetch managed to store.
                    adapter = new FeedCommentAdapter(getActivity(), dbHandler.getCommentCache());
                    listView.setAdapter(adapter);

                    listView.setVisibility(View.VISIBLE);
                    progressComments.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
        }
    }


}
