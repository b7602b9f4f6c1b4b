package me.braderio.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.braderio.app.R;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.request.Hashing;
import me.braderio.app.request.JsonRequest;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch screen. It fetches remote settings, refreshes the cached profile when the user is logged
 * in, then opens Main or Login.
 */
public class Activity_SplashIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_in);

        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Splash")
                .setAction("View")
                .build());

        lblTitle.setTypeface(Config.IranSans(getApplicationContext(),false,true));
        new VersionControl().execute();

    }

    private class VersionControl extends AsyncTask<Void,Void,String>{
        // The logged-in user's profile answer, fetched here off the UI thread.
        String profile = "";

        @Override
        protected String doInBackground(Void... params) {
           // Stays empty if the request fails. The JSON parse in onPostExecute then fails, and
           // its catch opens the next screen all the same.
           String response = "";
            try{
                JsonRequest jsonRequest = new JsonRequest(Hashing.getSettingsUrl(),Hashing.getVersionActionParam());
                 response = jsonRequest.SendRequest();
                if(Config.isLogin(getApplicationContext()))
                    profile = new Requests(getApplicationContext()).getUserInfo(String.valueOf(Config.getUserPk(getApplicationContext())));
            }catch (Exception ignored){}
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try{
                // Positions in "ds" are fixed. Index 0 is never read, 1 holds an int, 2 supplies
                // both appUrl and Caption, and 3 to 6 supply Token, Static, Img and Url. A missing
                // index or any parse error skips everything below, so the profile is not
                // refreshed; the catch still opens the next screen.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("ds");
                Config.Ads = String.valueOf(jsonArray.getJSONObject(1).getInt("data"));
                Config.appUrl = jsonArray.getJSONObject(2).getString("data");
                Config.Caption = jsonArray.getJSONObject(2).getString("name");
                Config.Token = jsonArray.getJSONObject(3).getString("data");
                Config.Static = jsonArray.getJSONObject(4).getString("data");
                Config.Img = jsonArray.getJSONObject(5).getString("data");
                Config.Url = jsonArray.getJSONObject(6).getString("data");

                if(Config.isLogin(getApplicationContext())) {

                    JSONObject row = new JSONObject(profile).getJSONObject("user");
                    // optInt gives 0 and optString gives "" for absent keys, so missing fields are
                    // stored as "0" or empty instead of aborting.
                    String Followers = String.valueOf(row.optInt("follower_count"));
                    String Following = String.valueOf(row.optInt("following_count"));
                    String userLogo = row.optString("profile_pic_url");
                    String full_name = row.optString("full_name");
                    String username = row.optString("username");

                    Config.setFollowers(getApplicationContext(),Followers);
                    Config.setFollowings(getApplicationContext(),Following);
                    Config.setMyLogo(getApplicationContext(),userLogo);
                    Config.setUserName(getApplicationContext(),username);
                    Config.setUserFullName(getApplicationContext(),full_name);

                    // finish() does not stop this method. It only keeps the splash out of the back
                    // stack once the next screen opens.
                    finish();
                    Intent i = new Intent(Activity_SplashIn.this,Activity_Main.class);
                    startActivity(i);

                }else{
                    finish();
                    Intent i = new Intent(Activity_SplashIn.this,Activity_Login.class);
                    startActivity(i);
                }
            }catch (Exception ignored){
                // Without settings or a fresh profile the defaults and stored values stay, and the
                // screen the login state asks for opens.
                finish();
                startActivity(new Intent(Activity_SplashIn.this, Config.isLogin(getApplicationContext()) ? Activity_Main.class : Activity_Login.class));
            }
        }
    }
}
