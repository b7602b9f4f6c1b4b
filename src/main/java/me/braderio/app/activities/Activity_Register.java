/*
 * Runs the sign-up screen. The register button copies the four text fields into fields and checks
 * them locally; only then does it show the progress overlay and start RegisterTask. Off the main
 * thread, the task gets a cookie token if none is held yet. It then asks the server about the
 * email and username, sends the registration, and leaves its outcome in registerState and message.
 * onPostExecute reads those two fields back on the main thread and either opens the RegisterAlert
 * dialog, whose button closes the activity, or shows message as a toast.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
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

public class Activity_Register extends Activity {
    //define
    final public int RegisterAlert = 10;
    /**
     * Filled from the text fields on each button press on the main thread and read by RegisterTask
     * in the background, so the task sends the values from the press that started it.
     */
    String firstname = "", email = "", username = "", password = "";
    /**
     * Set only by RegisterTask on success and not cleared anywhere here; onPostExecute uses it to
     * choose the dialog over the toast.
     */
    boolean registerState = false;
    /**
     * message is the toast text the task builds; token is the cookie from requests.getCookie(),
     * fetched on the first attempt and reused by later attempts while it is non-empty.
     */
    String message = "", token = "";
    PrettyProgress prettyProgress;

    //define view
    Button btnRegister;
    EditText txtFirstname, txtEmail, txtUsername, txtPassword;
    TextView lblLogo, lblDsc, lblBack;

    //Requests
    Requests requests;

    //init pretty progress and views
    private void initView() {
        // Built once and shared by the click handler, which shows it, and onPostExecute, which
        // dismisses it; it is not cancellable, so the user cannot close it while the request runs.
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel("در حال اعتبار سنجی...")
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);


        lblBack = (TextView) findViewById(R.id.lblBack);
        lblBack.setTypeface(Config.googleMaterial);
        lblBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lblLogo = (TextView) findViewById(R.id.lblLogo);
        lblLogo.setTypeface(Config.iranSansBold);

        lblDsc = (TextView) findViewById(R.id.lblDsc);
        lblDsc.setTypeface(Config.iranSansNormal);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTypeface(Config.iranSansNormal);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstname = txtFirstname.getText().toString();
                email = txtEmail.getText().toString();
                username = txtUsername.getText().toString();
                password = txtPassword.getText().toString();
                // Checks run in a fixed order and only the first failure shows a toast: a
                // 5-character password stops here even if the name is empty and the email is
                // malformed, while a password of 6 or more characters moves on to the name check.
                if (password.length() < 6) {
                    DevTools.ShowToast("کلمه عبور باید بیش از ۶ حرف باشد", getApplicationContext());
                } else if (firstname.length() < 1) {
                    DevTools.ShowToast("نام نمایشی را وارد نمایید", getApplicationContext());
                } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    prettyProgress.show();
                    new RegisterTask().execute();
                } else {
                    DevTools.ShowToast("ایمیل را به صورت صحیح وارد نمایید", getApplicationContext());
                }
            }
        });

        // The text fields are looked up after the click listener is attached, which works because
        // the listener reads them only when clicked, after initView has returned.
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword.setTypeface(Config.iranSansNormal);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtUsername.setTypeface(Config.iranSansNormal);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtEmail.setTypeface(Config.iranSansNormal);

        txtFirstname = (EditText) findViewById(R.id.txtFirstname);
        txtFirstname.setTypeface(Config.iranSansNormal);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        requests = new Requests(getApplicationContext());
        initView();
        // Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Sends one View event each time the activity is created, including when it is recreated.
        Tracker mTracker = application.getDefaultTracker();
        // Send a view event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Register")
                .setAction("View")
                .build());
    }

    /**
     * Reached through showDialog(RegisterAlert) from onPostExecute; any other id leaves dialog
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case RegisterAlert:
                builder.setMessage("حساب کاربری با موفقیت ایجاد شد  . لطفا جهت تائید حساب کاربری وارد ایمیل شوید و بروی لینک ارسال شده از طرف اینستاگرام کلیک نمایید");
                builder.setCancelable(true);
                builder.setPositiveButton("باشه", new OkOnClickListener());
                AlertDialog alertDialog = builder.create();
                // show() runs before the lookups below because an AlertDialog builds its message
                // and button views only when it is shown; before that, findViewById would return
                // null.
                alertDialog.show();

                TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
                tv.setTypeface(Config.iranSansNormal);

                Button btnOk = (Button) alertDialog.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);

                dialog = alertDialog;
                break;
        }
        return dialog;
    }

    /**
     * The positive button closes the registration screen, so a successful sign-up ends the
     * activity here.
     */
    private final class OkOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * The outcome goes back through the registerState and message fields, which onPostExecute
     * reads on the main thread.
     */
    private class RegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // Each attempt starts with no message, so earlier attempts' lines do not repeat.
                message = "";
                //check token
                if (token.equals("")) {
                    // Fetched only while the token is empty, so a retry after a failed attempt
                    // reuses the same cookie.
                    token = requests.getCookie();
                }
                //check email
                boolean check_mail = requests.CheckEmail(email, token);
                //check username
                boolean check_username = requests.CheckUserName(username, token);
                // Both checks have already run at this point. When both return false, the email
                // message wins because the email branch is tested first. A true result from each
                // check is what lets the registration request go out.
                if (check_mail) {
                    if (check_username) {
                        String callback = requests.Register(username, firstname, email, password, token);
                        JSONObject jsonObject = new JSONObject(callback);
                        // optBoolean gives false when the key is absent, so a reply without
                        // account_created falls into the error_type branch.
                        if (jsonObject.optBoolean("account_created")) {
                            registerState = true;
                            AnalyticsApplication application = (AnalyticsApplication) getApplication();
                            Tracker mTracker = application.getDefaultTracker();
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Activity_Register")
                                    .setAction("Register")
                                    .build());
                        } else {
                            // error_type is a comma-separated list, and each entry is trimmed. For
                            // example, "username_is_taken, email_is_taken" adds both lines. If the
                            // key is missing, getString throws and the catch below sets the
                            // failure message.
                            String[] callbackError = jsonObject.getString("error_type").split(",");
                            for (String s : callbackError) {
                                if (s.trim().equals("username_is_taken")) {
                                    message += "این نام کاربری قبلا ثبت شده است\n";
                                }
                                if (s.trim().equals("email_is_taken")) {
                                    message += "این ایمیل قبلا ثبت شده است\n";
                                }
                            }
                        }

                    } else {
                        // Assigns rather than appends, so the toast shows this single line.
                        message = "این نام کاربری قبلا ثبت شده است";
                    }
                } else {
                    message = "این ایمیل قبلا ثبت شده است";
                }
            } catch (Exception ex) {
                // A failed request or a reply missing its fields is shown, not an empty toast.
                message = "Try again...";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before either outcome appears, so the overlay is gone before the dialog or
            // toast is shown.
            prettyProgress.dismiss();
            if (registerState) {
                // showDialog builds the dialog through onCreateDialog with the RegisterAlert id.
                showDialog(RegisterAlert);
            } else {
                DevTools.ShowToast(message, getApplicationContext());
            }
        }
    }
}
