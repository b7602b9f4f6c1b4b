/*
 * Feedback form that sends a subject, a message and an email to the contact endpoint. The Send
 * button validates the text, shows a blocking progress spinner and starts ContactTask. The task
 * posts the form in the background, then on the UI thread dismisses the spinner and reports the
 * outcome. The subject, msg and email fields are filled on the click and read by the task, so each
 * send uses the values captured at that click.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.request.Hashing;
import me.braderio.app.request.JsonRequest;
import me.braderio.app.utility.Config;

public class Activity_Offer extends Activity {
    TextView lblSettingIcon, lblHeader;
    EditText txtSubject, txtEmail, txtMessage;
    Button btnSend;
    String subject = "";
    String msg = "";
    String email = "";
    JsonRequest jsonRequest;
    PrettyProgress prettyProgress;


    private void initView() {
        this.lblSettingIcon = (TextView) findViewById(R.id.lblSettingIcon);
        this.lblSettingIcon.setTypeface(Config.googleMaterial);
        this.lblHeader = (TextView) findViewById(R.id.lblHeader);
        this.lblHeader.setTypeface(Config.iranSansBold);
        this.txtSubject = (EditText) findViewById(R.id.txtSubject);
        this.txtSubject.setTypeface(Config.iranSansNormal);
        this.txtEmail = (EditText) findViewById(R.id.txtEmail);
        this.txtEmail.setTypeface(Config.iranSansNormal);
        this.txtMessage = (EditText) findViewById(R.id.txtMessage);
        this.txtMessage.setTypeface(Config.iranSansNormal);
        this.btnSend = (Button) findViewById(R.id.btnSend);
        this.btnSend.setTypeface(Config.iranSansNormal);
        this.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = txtSubject.getText().toString();
                msg = txtMessage.getText().toString();
                email = txtEmail.getText().toString();
                // The subject needs at least 3 characters and the message at least 11; for
                // example, a subject of "Hi" (2) fails. The email is not checked.
                if (subject.length() > 2 && msg.length() > 10) {
                    prettyProgress.show();
                    new ContactTask().execute();
                } else
                    DevTools.ShowToast("Type valid subject / message", getApplicationContext());
            }
        });
        // The spinner is not cancellable, so it stays up until onPostExecute dismisses it.
        this.prettyProgress = PrettyProgress
                .create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setDimAmount(0.5f).setTypeFace(Config.iranSansNormal);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class ContactTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            // Any failure leaves result empty, which onPostExecute treats as nothing to report.
            try {
                // The email has no parameter of its own. It is appended to the message after a
                // "------" separator, and subject and message are URL-encoded before going into
                // the form body with the device id.
                jsonRequest = new JsonRequest(Hashing.getContactUrl(), "act=new&s=" + Hashing.urlEncode(subject) + "&m=" + Hashing.urlEncode(msg+"------"+email) + "&d=" + DevTools.getDeviceID(getApplicationContext()));
                result = jsonRequest.SendRequest();
            }catch (Exception es){}
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            prettyProgress.dismiss();
            try {
                // An empty reply only closes the spinner. "sent" closes the form with a
                // confirmation toast, and any other text asks the user to try again.
                if(!s.equals("")){
                    if(s.equals("sent")){
                        finish();
                        DevTools.ShowToast("Message Sent.", getApplicationContext());
                    }else {
                        DevTools.ShowToast("Try again...", getApplicationContext());
                    }
                }
            }catch (Exception ex){}
        }
    }
}
