/*
 * Signs the user in and caches their profile in Config. initView first loads the three shared
 * Config typefaces, which this screen and the favorites and forgot screens read. It then sets up a
 * progress dialog, links to the forgot and register screens, and the login button. The button
 * checks that both fields are non-empty and runs LoginTask. In the background the task logs in,
 * stores the login flag and user pk, and fetches the profile JSON. On the UI thread it saves the
 * counts, picture, name and username, then opens Activity_Main. The back key and the exit label
 * both raise ExitAlert, whose Yes ends the process.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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
import me.braderio.app.objects.LoginResponse;
import me.braderio.app.objects.User;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class Activity_Login extends Activity{
    TextView lblLogo, lblDsc, lblForgot, lblRegister, lblExit;
    String username,password;
    EditText txtUsername, txtPassword;
    Button btnLogin;
    Requests requests;
    PrettyProgress prettyProgress;
    /**
     * This id is passed to showDialog and matched in onCreateDialog.
     */
    public final int ExitAlert = 10;
    /**
     * Only LoginTask sets this to true, after a successful login and profile fetch; onPostExecute
     * requires both this and the stored Config flag.
     */
    boolean isLogin = false;

    private void initView(){
        // The typefaces must be assigned before any setTypeface call below, which reads these
        // static fields.
        Config.googleMaterial = Config.Material(getApplicationContext());
        Config.iranSansNormal = Config.IranSans(getApplicationContext(),false,false);
        Config.iranSansBold = Config.IranSans(getApplicationContext(),false,true);
        requests = new Requests(getApplicationContext());

        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);

        lblLogo = (TextView) findViewById(R.id.lblLogo);
        lblLogo.setTypeface(Config.iranSansBold);
        lblDsc = (TextView) findViewById(R.id.lblDsc);
        lblDsc.setTypeface(Config.iranSansNormal);
        lblForgot = (TextView) findViewById(R.id.lblForgot);
        lblForgot.setTypeface(Config.iranSansNormal);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_Login.this,Activity_Forgot.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        lblRegister = (TextView) findViewById(R.id.lblRegister);
        lblRegister.setTypeface(Config.iranSansNormal);
        lblRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_Login.this,Activity_Register.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtUsername.setTypeface(Config.iranSansNormal);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword.setTypeface(Config.iranSansNormal);

        lblExit = (TextView) findViewById(R.id.lblExit);
        lblExit.setTypeface(Config.googleMaterial);
        lblExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(ExitAlert);
            }
        });
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setTypeface(Config.iranSansNormal);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = txtUsername.getText().toString();
                password = txtPassword.getText().toString();
                // An empty username or password stops here with a toast; no progress is shown and
                // no task runs.
                if(username.equals("") || password.equals("")) {
                    DevTools.ShowToast("Type username and password",getApplicationContext());
                } else {
                    // The progress cannot be cancelled and stays until the end of
                    // LoginTask.onPostExecute.
                    prettyProgress.show();
                    LoginTask loginTask = new LoginTask();
                    loginTask.execute();
                }
            }
        });
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Login")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back opens the exit dialog instead of closing the screen; every other key gets the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                showDialog(ExitAlert);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Yes ends the app. No runs an empty listener, and the dialog closes on its own, as
        // AlertDialog buttons dismiss it after their listener runs.
        switch (id) {
            case ExitAlert:
                builder.setMessage("Do you want to exit ?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new OkOnClickListener());
                builder.setNegativeButton("No", new CancelOnClickListener());
                // The typefaces are applied after show() because the message and button views
                // exist only once the dialog is shown.
                final AlertDialog alert = builder.create();
                alert.show();
                TextView messageText = (TextView) alert
                        .findViewById(android.R.id.message);
                messageText.setTypeface(Config.iranSansNormal);
                Button btnOk = (Button) alert.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);
                Button btnNo = (Button) alert.findViewById(android.R.id.button2);
                btnNo.setTypeface(Config.iranSansNormal);
                dialog = super.onCreateDialog(id);
                break;
            default:
                break;
        }
        return dialog;
    }

    private final class CancelOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Left empty because the dialog dismisses itself when the button is clicked.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    private final class OkOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            finish();
            // finish() alone would only close this screen; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
    }

    private class LoginTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... params) {
            String result ="";
            try {
                LoginResponse loginResponse = requests.login(username,password);
                // A null logged_in_user means the login failed. The stored flag is set to false,
                // so onPostExecute shows the retry toast.
                if (loginResponse.getLogged_in_user() != null) {
                    User user = loginResponse.getLogged_in_user();
                    Config.setLogin(getApplicationContext(),true);
                    // The pk is stored and then read back to build the profile request; for
                    // example, pk 12345 is sent as "12345".
                    Config.setUserPk(getApplicationContext(),user.getPk());
                    // The profile is fetched here, off the UI thread, and onPostExecute stores it.
                    result = requests.getUserInfo(String.valueOf(Config.getUserPk(getApplicationContext())));
                    isLogin = true;
                } else {
                    Config.setLogin(getApplicationContext(),false);
                }
            } catch (Exception ex){
                // If getUserInfo throws, the Config flag is already true but isLogin is still
                // false, so onPostExecute takes the retry branch.
                result = "";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            try{
                // Checking isLogin as well stops a true flag left from an earlier session from
                // passing when this attempt failed.
                if(Config.isLogin(getApplicationContext()) && isLogin){
                    JSONObject data = new JSONObject(s);
                    JSONObject row = data.getJSONObject("user");
                    // optInt returns 0 when a count is missing, so it is stored as "0"; optString
                    // returns "" for missing text fields.
                    String Followers = String.valueOf(row.optInt("follower_count"));
                    String Following =String.valueOf(row.optInt("following_count"));
                    String userLogo = row.optString("profile_pic_url");
                    String full_name = row.optString("full_name");
                    String username = row.optString("username");
                    Config.setFollowers(getApplicationContext(),Followers);
                    Config.setFollowings(getApplicationContext(),Following);
                    Config.setMyLogo(getApplicationContext(),userLogo);
                    Config.setUserName(getApplicationContext(),username);
                    Config.setUserFullName(getApplicationContext(),full_name);
                    DevTools.ShowToast("Welcome to BradeRio",getApplicationContext());
                    // Finishing first removes the login screen, so back from the main screen does
                    // not return here.
                    finish();
                    startActivity(new Intent(Activity_Login.this, Activity_Main.class));
                } else {
                    DevTools.ShowToast("Try again...",getApplicationContext());
                }
            } catch (Exception ex){
                // Parsing failures, such as a response without a "user" object, show the exception
                // message as a toast.
                DevTools.ShowToast(ex.getMessage(),getApplicationContext());
            }
            // The progress is dismissed after every branch, including the catch.
            prettyProgress.dismiss();
        }
    }
}
