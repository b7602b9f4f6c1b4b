/*
 * Lists the reports stored by DBHandler and lets the user delete them all. initView opens the
 * database, styles the labels, fills the list with a ReportsAdapter built from
 * dbHandler.getReport() and sends one analytics View event. The clear label deletes the rows and
 * swaps in an adapter built from a new read.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.braderio.app.R;
import me.braderio.app.adapters.ReportsAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.utility.Config;

public class Activity_Reports extends Activity {
    //database
    DBHandler dbHandler;

    //view and adapter
    TextView lblIcon, lblHeader, lblClearAll;
    ListView listView;
    /**
     * Replaced with a new instance, not updated in place, whenever the list is reloaded.
     */
    ReportsAdapter adapter;

    private void initView() {
        // Created first because both the initial adapter and the clear handler read from it.
        dbHandler = new DBHandler(getApplicationContext());

        lblIcon = (TextView) findViewById(R.id.lblIcon);
        lblIcon.setTypeface(Config.googleMaterial);

        lblClearAll = (TextView) findViewById(R.id.lblClearAll);
        lblClearAll.setTypeface(Config.googleMaterial);
        lblClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every report, then rebuilds the adapter from a fresh database read, so
                // the list is emptied.
                dbHandler.deleteReports();
                adapter = new ReportsAdapter(Activity_Reports.this, dbHandler.getReport());
                listView.setAdapter(adapter);
            }
        });

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);
        
        listView = (ListView) findViewById(R.id.listView);
        // The list is filled once per creation and nothing here reloads it later, so only the
        // clear action refreshes it while the screen is open.
        adapter = new ReportsAdapter(Activity_Reports.this, dbHandler.getReport());
        listView.setAdapter(adapter);
        // Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Send a view event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Reports")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the screen on back, after the default back handling has run.
        finish();
    }
}
