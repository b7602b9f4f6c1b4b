/*
 * Lets the user ask for a password reset by username. A click on the button shows a blocking
 * progress dialog, copies the typed name into the username field and starts ForgotTask. In the
 * background the task fetches a cookie token if none is held yet and sends the reset through
 * Requests. Back on the UI thread it dismisses the progress and shows either the SentAlert dialog
 * or a retry toast. Requests is created in onCreate before initView, and a non-empty token is
 * reused on later taps within the same activity instance.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

public class Activity_Forgot extends Activity {
    TextView lblLogo, lblDsc, lblBack;
    EditText txtUsername;
    Button btnForgot;
    String username="";
    Requests requests;
    PrettyProgress prettyProgress;
    /**
     * This id is passed to showDialog in ForgotTask and matched in onCreateDialog.
     */
    public final int SentAlert = 10;
    /**
     * An empty token means none has been fetched yet; ForgotTask fills it on its first run.
     */
    String token = "";

    private void initView(){
        lblLogo = (TextView) findViewById(R.id.lblLogo);
        lblLogo.setTypeface(Config.iranSansBold);
        lblDsc = (TextView) findViewById(R.id.lblDsc);
        lblDsc.setTypeface(Config.iranSansNormal);
        lblBack = (TextView) findViewById(R.id.lblBack);
        lblBack.setTypeface(Config.googleMaterial);
        lblBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtUsername.setTypeface(Config.iranSansNormal);
        btnForgot = (Button) findViewById(R.id.btnForgot);
        btnForgot.setTypeface(Config.iranSansNormal);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is read here on the UI thread because doInBackground must not touch
                // views; the task then reads it from the field.
                prettyProgress.show();
                username = txtUsername.getText().toString();
                new ForgotTask().execute();
            }
        });

        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel("در حال اعتبار سنجی...")
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Forgot")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        requests = new Requests(getApplicationContext());
        initView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            // Builds a cancellable message with one button whose listener finishes the activity.
            // The typefaces are set after show() because the message and button views exist only
            // once the dialog is shown.
            case SentAlert:
                builder.setMessage("برای ادامه مراحل بازیابی کلمه عبور به ایمیلی که با آن حساب کاربری در اینستاگرام ساخته اید مراجعه نمایید");
                builder.setCancelable(true);
                builder.setPositiveButton("باشه", new OkOnClickListener());
                final AlertDialog alert = builder.create();
                alert.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTypeface(Config.iranSansNormal);
                Button btnOk = (Button) alert.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);
                dialog = super.onCreateDialog(id);
                break;
            default:
                break;
        }
        return dialog;
    }

    private final class OkOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class ForgotTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // The cookie is fetched only while token is still empty; after one success, later
                // attempts send the same token.
                if (token.equals("")) {
                    token = requests.getCookie();
                }
                result = requests.Forgot(username, token);
            } catch (Exception ex) {}
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            // The progress is dismissed first, so it closes on every path below.
            prettyProgress.dismiss();
            try {
                JSONObject obj = new JSONObject(s);
                // Success requires the JSON "title" to be exactly "Email Sent". A missing or
                // different title, or a body that is not valid JSON, ends in the same retry toast.
                if(obj.optString("title").equals("Email Sent")){
                    showDialog(SentAlert);
                } else {
                    DevTools.ShowToast("Try again...",getApplicationContext());
                }
            } catch (Exception ex){
                DevTools.ShowToast("Try again...",getApplicationContext());
            }
        }
    }
}
