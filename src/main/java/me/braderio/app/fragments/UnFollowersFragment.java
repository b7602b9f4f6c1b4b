/*
 * Builds this screen's list from two cached user lists. A button tap (after a connectivity check)
 * or a pull-to-refresh hides the button and list, shows the loading box and runs FollowingData.
 * That task resets the paging state, clears the following cache and stores every page of followed
 * users. On success it starts FollowerData, which does the same for followers and then fills the
 * ListView from dbHandler.getUnfollowerCache(). Both tasks share the next_id cursor and the static
 * paging flags in Config, so they are run one after the other.
 */
package me.braderio.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.UnFollowerAdapter;
import me.braderio.app.database.DBHandler;
import me.braderio.app.database.FollowerClass;
import me.braderio.app.database.FollowingClass;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnFollowersFragment extends Fragment {
    /**
     * Paging cursor passed to each request, where "" asks for the first page. FollowingData leaves
     * it at "" after its last page, and FollowerData starts from that value.
     */
    String next_id = "";
    ListView listView;
    DBHandler dbHandler;
    Requests requests;
    UnFollowerAdapter adapter;
    Button btnGetList;
    RelativeLayout loadingBox;
    TextView lblLoading;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Set only by the refresh listener, so FollowerData.onPostExecute knows to stop the spinner;
     * that method runs on both success and failure.
     */
    boolean IsPullToRefresh = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UnFollowersFragment(){}
    public static UnFollowersFragment newInstance() {
        UnFollowersFragment fragment = new UnFollowersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        dbHandler = new DBHandler(getContext());
        requests = new Requests(getContext());


        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // The listener reads btnGetList, listView and loadingBox, which are assigned further down;
        // this works because it fires only after initView has returned. Unlike the button, it
        // starts loading without a connectivity check.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IsPullToRefresh = true;
                pullToRefresh.setRefreshing(true);
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBox.setVisibility(View.VISIBLE);
                new FollowingData().execute();
            }
        });


        lblLoading = (TextView) view.findViewById(R.id.lblLoading);
        lblLoading.setTypeface(Config.iranSansBold);

        loadingBox = (RelativeLayout) view.findViewById(R.id.loadingBox);

        listView = (ListView) view.findViewById(R.id.listView);
        // Starting state: only the button shows, and the list and loading box stay hidden until a
        // load starts.
        listView.setVisibility(View.GONE);
        loadingBox.setVisibility(View.GONE);

        btnGetList = (Button) view.findViewById(R.id.btnGetList);
        btnGetList.setTypeface(Config.iranSansBold);

        btnGetList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and the button stays visible.
                if (Config.isConnected(getContext())){
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBox.setVisibility(View.VISIBLE);
                new FollowingData().execute();
                }else {
                    DevTools.ShowToast("خطا در ارتباط با اینترنت", getContext());
                }
            }
        });
    }


    /**
     * Fills the follower cache page by page. Paging stops when a response has no next_max_id,
     * which clears Config.HasNextFollowers and sets Config.isFollowersFinished.
     */
    private class FollowerData extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "err";
            try {
                // The cache is emptied before the first request, so nothing from an earlier load
                // survives, even if this one fails.
                dbHandler.DeleteFollwerCache();
                // This first call only checks the status; the loop below requests the same cursor
                // again, so the first page is fetched twice but stored once.
                String response = requests.getFollowers(Config.getUserPk(getContext()),next_id);
                // If the first response is not status "ok", no page is stored and the result stays
                // "err".
                if (response.contains("status") && new JSONObject(response).optString("status").equals("ok")) {
                    // Trace: page 1 has next_max_id "A", so next_id becomes "A" and the loop goes
                    // on; page 2 has none, so next_id resets to "" and the flags end the loop.
                    while (Config.HasNextFollowers) {
                        response = requests.getFollowers(Config.getUserPk(getContext()),next_id);
                        JSONObject jsonObjectData = new JSONObject(response);
                        // A page with no users array throws to the outer catch and the whole load
                        // reports "err"; pages already stored stay in the cache.
                        JSONArray jsonArray = jsonObjectData.getJSONArray("users");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // pk is read as a number and stored as text; a missing or
                                // non-numeric pk lands in the inner catch.
                                String pk = String.valueOf(jsonObject.getLong("pk"));
                                String username = jsonObject.getString("username");
                                String fullname = jsonObject.getString("full_name");
                                String logo = jsonObject.getString("profile_pic_url");
                                FollowerClass follwer = new FollowerClass(fullname,username,logo,pk);
                                dbHandler.addFollwer(follwer);
                            } catch (Exception e) {
                            }
                        }
                        if (jsonObjectData.has("next_max_id")) {
                            next_id = jsonObjectData.optString("next_max_id");
                            Config.HasNextFollowers = true;
                        } else {
                            next_id = "";
                            Config.HasNextFollowers = false;
                            Config.isFollowersFinished = true;
                        }
                    }

                    // Reached only after the last page; the empty string tells onPostExecute the
                    // load worked.
                    result = "";
                }
            } catch (Exception e) {
                result = "err";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (IsPullToRefresh){
                pullToRefresh.setRefreshing(false);
                IsPullToRefresh=false;
            }
            // A failed load (of either list) says so and gives the button back. Otherwise the list
            // is shown once the last follower page has been reached.
            if (result.equals("err")){
                loadingBox.setVisibility(View.GONE);
                btnGetList.setVisibility(View.VISIBLE);
                DevTools.ShowToast("خطا در ارتباط با اینترنت", getContext());
            } else if (Config.isFollowersFinished){
                loadingBox.setVisibility(View.GONE);
                btnGetList.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // Reads from the database after both caches have been rewritten by this load.
                adapter = new UnFollowerAdapter(getActivity(),dbHandler.getUnfollowerCache());
                listView.setAdapter(adapter);
            }
        }
    }

    private class FollowingData extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each load (button or refresh) starts here, so both lists page again from the first.
            next_id = "";
            // HasNextFollowers is reset here too, because FollowerData has no onPreExecute of its
            // own and its loop would not run if the last load had left the flag false.
            Config.HasNext = Config.HasNextFollowers = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "err";
            try {
                // Same steps as FollowerData.doInBackground, but writing to the following cache
                // and ending on Config.HasNext and Config.isFinished instead.
                dbHandler.DeleteFollowingCache();
                String response = requests.getFollowing(Config.getUserPk(getContext()), next_id);
                if (response.contains("status") && new JSONObject(response).optString("status").equals("ok")) {
                    while (Config.HasNext) {
                        response = requests.getFollowing(Config.getUserPk(getContext()), next_id);
                        JSONObject jsonObjectData = new JSONObject(response);
                        JSONArray jsonArray = jsonObjectData.getJSONArray("users");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String pk = String.valueOf(jsonObject.getLong("pk"));
                                String username = jsonObject.getString("username");
                                String fullname = jsonObject.getString("full_name");
                                String logo = jsonObject.getString("profile_pic_url");
                                FollowingClass follwing = new FollowingClass(fullname,username,logo,pk);
                                dbHandler.addFollwing(follwing);
                            } catch (Exception e) {
                            }
                        }
                        if (jsonObjectData.has("next_max_id")) {
                            next_id = jsonObjectData.optString("next_max_id");
                            Config.HasNext = true;
                        } else {
                            // Clearing next_id on the last page hands FollowerData an empty cursor
                            // for its first page.
                            next_id = "";
                            Config.HasNext = false;
                            Config.isFinished = true;
                        }

                    }
                    result = "";
                }

            } catch (Exception e) {
                result = "err";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The follower load starts only after the following load ends well; a failure goes
            // straight to the follower task's failure branch.
            if (result.equals("err")) {
                new FollowerData().onPostExecute(result);
            } else {
                new FollowerData().execute();
            }
        }
    }

}
