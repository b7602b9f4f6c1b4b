/*
 * Shows art items in a grid with pull-to-refresh, built from the "ds" array of a JSON string
 * returned by the ArtsData task. BindData runs the first load behind a centered progress bar. A
 * swipe runs the task directly, with the swipe spinner showing instead. IsPullToRefresh, shared by
 * both paths and the task's result handler, records which indicator has to be cleared.
 */
package me.braderio.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.ArtsAdapter;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtsFragment extends Fragment{

    ProgressBar progressArts;
    GridView ArtsGridView;
    RelativeLayout ArtWifi;
    SwipeRefreshLayout pullToRefresh;
    TextView artWarning;
    /**
     * True only while a swipe-triggered load is pending; onPostExecute resets it.
     */
    boolean IsPullToRefresh = false;
    ArtsAdapter artsAdapter;
    JSONArray artJsonArray;

    public ArtsFragment() {
    }

    private void initView(View view) {
        progressArts = (ProgressBar) view.findViewById(R.id.progressArts);
        ArtWifi = (RelativeLayout) view.findViewById(R.id.ArtWifi);
        artWarning = (TextView) view.findViewById(R.id.artWarning);
        artWarning.setTypeface(Config.iranSansBold);
        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IsPullToRefresh = true;
                pullToRefresh.setRefreshing(true);
                // The grid stays hidden during a refresh until a parsed result or an error shows
                // it again.
                ArtsGridView.setVisibility(View.GONE);
                new ArtsData().execute();
            }
        });
        ArtsGridView = (GridView) view.findViewById(R.id.ArtsGridView);
        ArtsGridView.setVisibility(View.GONE);
        BindData();
    }

    private void BindData() {
        ArtWifi.setVisibility(View.GONE);
        // A swipe already shows its own spinner, so the center progress is shown only for a normal
        // load.
        if (!IsPullToRefresh)
            progressArts.setVisibility(View.VISIBLE);
        new ArtsData().execute();
    }

    public static ArtsFragment newInstance() {
        ArtsFragment fragment = new ArtsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arts, container, false);
        initView(view);
        return view;
    }

    private class ArtsData extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The flag is cleared first, so the swipe spinner stops whether parsing then succeeds
            // or fails.
            if(IsPullToRefresh){
                pullToRefresh.setRefreshing(false);
                IsPullToRefresh = false;
            }

            try{
                // An empty string changes nothing, so the grid and progress keep their current
                // visibility.
                if(!s.equals("")){
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without a "ds" array throws into the catch below, which shows the
                    // grid and a retry toast.
                    artJsonArray = jsonObject.getJSONArray("ds");
                    artsAdapter = new ArtsAdapter(getActivity(),artJsonArray);
                    ArtsGridView.setAdapter(artsAdapter);
                    progressArts.setVisibility(View.GONE);
                    ArtsGridView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                progressArts.setVisibility(View.GONE);
                ArtsGridView.setVisibility(View.VISIBLE);
                DevTools.ShowToast("Try again...",getContext());
            }
        }
    }

}
