/*
 * onCreate shows the progress dialog and runs InfoTask, which fetches the user's info by the pk in
 * Config and fills both fields. Save trims the name, copies both fields into fullName and
 * biography, and runs SaveTask, which reads those two fields on its background thread. Both tasks
 * dismiss the same progress dialog in onPostExecute. Both show "Try again..." on any failure,
 * including the empty body of a request that got no answer.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

/**
 * Edits the logged-in user's full name and biography. Both are loaded from the server when the
 * screen opens; a saved full name is also stored in Config for the side menu.
 */
public class Activity_EditProfile extends Activity {
    TextView lblHeader;
    EditText txtFullName, txtBiography;
    Button btnSave;
    Requests requests;
    PrettyProgress prettyProgress;
    /**
     * Shared with SaveTask: written on the main thread before execute() and read in
     * doInBackground, so they hold the values as they were when Save was tapped.
     */
    String fullName = "";
    String biography = "";

    private void initView() {
        requests = new Requests(getApplicationContext());

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);
        txtFullName = (EditText) findViewById(R.id.txtFullName);
        txtFullName.setTypeface(Config.iranSansNormal);
        txtBiography = (EditText) findViewById(R.id.txtBiography);
        txtBiography.setTypeface(Config.iranSansNormal);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(Config.iranSansNormal);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed; the biography is sent exactly as typed and may be
                // empty.
                fullName = txtFullName.getText().toString().trim();
                biography = txtBiography.getText().toString();
                // A name of only spaces trims to "" and also ends here, so no request is sent.
                if (fullName.equals("")) {
                    DevTools.ShowToast("Type your full name", getApplicationContext());
                } else {
                    prettyProgress.show();
                    new SaveTask().execute();
                }
            }
        });
        // Built in initView, before onCreate calls show() on it. Because it is not cancellable,
        // only a task's onPostExecute dismisses it.
        this.prettyProgress = PrettyProgress
                .create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setDimAmount(0.5f).setTypeFace(Config.iranSansNormal);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_EditProfile")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        initView();
        prettyProgress.show();
        new InfoTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the fields with the full name and biography the server has.
     */
    private class InfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // An exception leaves result as "". new JSONObject then throws on it in
                // onPostExecute, which leads to the toast.
                result = requests.getUserInfo(String.valueOf(Config.getUserPk(getApplicationContext())));
            } catch (Exception ex) {}
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            prettyProgress.dismiss();
            try {
                JSONObject rootQuery = new JSONObject(json);
                // A success returns before the toast. A status other than "ok", a missing "user"
                // object, or unparsable JSON all fall through to it.
                if (rootQuery.optString("status").equals("ok")) {
                    JSONObject rowUser = rootQuery.getJSONObject("user");
                    txtFullName.setText(rowUser.optString("full_name"));
                    txtBiography.setText(rowUser.optString("biography"));
                    return;
                }
            } catch (Exception ex) {}
            DevTools.ShowToast("Try again...", getApplicationContext());
        }
    }

    /**
     * Sends the new full name and biography; only status "ok" counts as saved.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                result = requests.editProfile(fullName, biography);
            } catch (Exception ex) {}
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            prettyProgress.dismiss();
            try {
                // Config gets the new name only after an "ok" answer, so the side menu never shows
                // a name the server did not accept.
                if (new JSONObject(json).optString("status").equals("ok")) {
                    Config.setUserFullName(getApplicationContext(), fullName);
                    DevTools.ShowToast("Profile saved.", getApplicationContext());
                    return;
                }
            } catch (Exception ex) {}
            DevTools.ShowToast("Try again...", getApplicationContext());
        }
    }
}
