/*
 * Lists favourite images from the local database in a grid and opens the viewer for a tapped item.
 * bindData queries DBHandler.getFaveCacheImage and attaches a new FeedAdapter, both on first
 * creation and on every resume, so database changes made while the screen was away show up. A tap
 * hands the post id over through Config's static fields before the viewer starts.
 */
package me.braderio.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import me.braderio.app.R;
import me.braderio.app.activities.Activity_View;
import me.braderio.app.adapters.FeedAdapter;
import me.braderio.app.database.DBHandler;
import me.braderio.app.utility.Config;

public class FaveImageFragment extends Fragment{

    DBHandler dbHandler;
    GridView faveImageGridView;
    FeedAdapter feedAdapter;

    public FaveImageFragment() {
    }

    private void initView(View view) {
        dbHandler = new DBHandler(getContext());
        faveImageGridView = (GridView) view.findViewById(R.id.faveImageGridView);
        bindData();
    }

    private void bindData(){
        // A fresh adapter and query on each call; the old adapter is simply replaced.
        feedAdapter = new FeedAdapter(getActivity(),dbHandler.getFaveCacheImage());
        faveImageGridView.setAdapter(feedAdapter);
        faveImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post id is read from the tapped cell's lblPostID label, so the adapter's
                // item layout must contain that view.
                TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
                // Config.postId is shared static state, and postInfo, for one, reads it to pick
                // its cache row, so it must be set before the activity starts.
                Config.postId = lblPostID.getText().toString();
                Config.IsMyPage = false;
                Intent i = new Intent(getActivity(), Activity_View.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after initView has already bound once, so the first showing queries the database
        // twice.
        bindData();
    }

    public static FaveImageFragment newInstance() {
        FaveImageFragment fragment = new FaveImageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fave_image, container, false);
        initView(view);
        return view;
    }

}
