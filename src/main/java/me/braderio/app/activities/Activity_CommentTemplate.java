/*
 * onCreate sets the layout, and initView creates the DBHandler, fills the list through
 * loadTemplates and wires the Add button. loadTemplates reads the table again on every call. That
 * is how a save made in addTemplate shows up, once onActivityResult sees the success code.
 * Config.isEditMode is a shared static flag that tells add and edit apart across the two screens.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.braderio.app.R;
import me.braderio.app.adapters.TempCommentAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.dialogs.addTemplate;
import me.braderio.app.utility.Config;

/**
 * Lists the stored comment templates. Adding here and editing from a row both open addTemplate
 * under request code 300; each row deletes its own template.
 */
public class Activity_CommentTemplate extends Activity {
    DBHandler dbHandler;
    TextView lblHeader;
    ListView listView;
    Button btnAdd;
    TempCommentAdapter adapter;

    private void initView() {
        dbHandler = new DBHandler(getApplicationContext());

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        listView = (ListView) findViewById(R.id.listView);
        loadTemplates();

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setTypeface(Config.iranSansNormal);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before launching, so a true value left behind by a row's edit does not
                // carry into this add.
                Config.isEditMode = false;
                // Request code 300 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(Activity_CommentTemplate.this, addTemplate.class), 300);
            }
        });

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_CommentTemplate")
                .setAction("View")
                .build());
    }

    private void loadTemplates() {
        // Each call builds a new adapter from a fresh query rather than changing the old one, so
        // the list always matches the table.
        adapter = new TempCommentAdapter(Activity_CommentTemplate.this, dbHandler.getCommentTemplate());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commenttemplate);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * addTemplate answers with the extra "result" 300 after a save; back from it (404 or no data)
     * leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when addTemplate finishes without a result Intent. A missing extra reads as
        // 0, which also fails the check.
        if (requestCode == 300 && data != null && data.getIntExtra("result", 0) == 300) {
            loadTemplates();
        }
    }
}
