/*
 * Main screen shown after login. It sends a logged-out user to the login screen; otherwise it
 * builds the tabbed pager, reports the install once, starts the auto-like and auto-follow services
 * when their settings are "1", and shows banners. Config supplies the settings and shared
 * typefaces that decide each branch here. The Back key is intercepted: it closes the inherited
 * side menu or raises an exit prompt whose Yes button stops the auto-like service and ends the
 * process. Install reporting runs on an AsyncTask that sets the install flag only on an "ok"
 * reply.
 */
package me.braderio.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.obvito.sidemenu.MenuDrawer;
import ir.obvito.viewpager.PagerSlidingTabStrip;

import me.braderio.app.R;
import me.braderio.app.Services.AutoFollowBack;
import me.braderio.app.Services.AutoLikeService;
import me.braderio.app.adapters.MainViewPagerAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.request.Hashing;
import me.braderio.app.request.JsonRequest;
import me.braderio.app.utility.Config;
import me.braderio.app.utility.NetUtils;

public class Activity_Main extends MasterPage {

    WebView instaPlaceHolder;
    MainViewPagerAdapter adapter;
    PagerSlidingTabStrip sectionTabs;
    ViewPager sectionPager;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; any other id makes
     * onCreateDialog return null.
     */
    public final int ExitAlert = 10;
    /**
     * Assigned on InstallTask's background thread, not on the UI thread.
     */
    JsonRequest jsonRequest;
    RelativeLayout rel_static,rel_clickyab;
    ImageView imgStatic;
    TextView lblClose;

    private void initMyPlaceHolder() {
        this.instaPlaceHolder = (WebView) this.findViewById(R.id.insta_placeholder);
        this.instaPlaceHolder.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        this.instaPlaceHolder.clearCache(true);
        this.instaPlaceHolder.clearHistory();
        this.instaPlaceHolder.getSettings().setJavaScriptEnabled(true);
        this.instaPlaceHolder.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.instaPlaceHolder.loadUrl(NetUtils.getToken(getApplicationContext()));
    }
    private void initView(){
        sectionTabs = (PagerSlidingTabStrip) findViewById(R.id.sectionTabs);
        sectionPager = (ViewPager) findViewById(R.id.sectionPager);
        // Without a stored login the activity finishes and opens Activity_Login, and the return
        // skips tabs, services and ads, so nothing below runs for a logged-out user.
        if(!Config.isLogin(getApplicationContext())) {
            finish();
            startActivity(new Intent(this, Activity_Login.class));
            return;
        }

        // Install reporting repeats on each launch until InstallTask gets an "ok" reply and sets
        // the flag.
        if(!Config.getInstall(getApplicationContext()))
            new InstallTask().execute();
        MakeTabs();
        // Each service setting holds "1" to enable; any other value leaves that service alone
        // here.
        if(Config.getAutoLike(getApplicationContext()).equals("1")){
            Intent intentAutoLike = new Intent(Activity_Main.this, AutoLikeService.class);
            startService(intentAutoLike);
        }
        if(Config.getAutoFollow(getApplicationContext()).equals("1")){
            Intent intentAutoFollow = new Intent(Activity_Main.this, AutoFollowBack.class);
            // Stopping first means a running follow-back service is torn down and created again,
            // rather than only receiving another start command.
            stopService(intentAutoFollow);
            startService(intentAutoFollow);
        }
        initAds();
    }

    private void initAds() {
        rel_static=(RelativeLayout)findViewById(R.id.rel_static);
        rel_clickyab=(RelativeLayout)findViewById(R.id.rel_clickyab);
        imgStatic=(ImageView)findViewById(R.id.imgStatic);
        lblClose=(TextView)findViewById(R.id.lblClose);
        // The close label uses the Material icon font, so its text renders as an icon. Tapping it
        // hides the static banner for this screen instance only.
        lblClose.setTypeface(Config.googleMaterial);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_static.setVisibility(View.GONE);
            }
        });
        checkAds();
    }

    private void checkAds() {
        // The two ad kinds are chosen independently from Config flags, so either, both or neither
        // may show.
        if(Config.Static.equals("1")){
            // The static banner container stays hidden until Glide delivers the image from
            // Config.Img. On failure onException returns false, which lets Glide run its default
            // error handling, and the banner never appears.
            Glide.with(getApplicationContext()).load(Config.Img).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    rel_static.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(imgStatic);
            imgStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i =new Intent(getApplicationContext(),Activity_Ads.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }
        if(Config.Ads.equals("1")) {
            rel_clickyab.setVisibility(View.VISIBLE);
            // The ad SDK is initialised with the id in Config.AdMob before the banner request is
            // loaded into adView.
            MobileAds.initialize(getApplicationContext(), Config.AdMob);
            // Make Ad View :
            final AdView mAdView = (AdView) findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void MakeTabs() {
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        // The saved page index is stored as a string, and an empty value means the first tab. For
        // example, "2" gives pPage 2 and selects the third tab. Integer.parseInt throws on a
        // non-numeric value.
        String getPage = Config.getActivePage(getApplicationContext());
        int pPage = 0;
        if(!getPage.equals(""))
            pPage = Integer.parseInt(getPage);
        sectionPager.setAdapter(adapter);
        // The strip builds its tabs from the pager, so the adapter has to be set first.
        sectionTabs.setViewPager(sectionPager);
        sectionTabs.setTextColor(Color.parseColor("#ffffff"));
        sectionTabs.setTypeface(Config.iranSansNormal, Typeface.BOLD);
        // The saved page is selected only after the strip is wired, so the strip highlights the
        // matching tab.
        sectionPager.setCurrentItem(pPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView may already have finished the activity for a logged-out user, and the analytics
        // view event below is still sent in that case.
        initView();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Main" )
                .setAction("View")
                .build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never reaches super, so the default close-on-Back is bypassed. An open side
                // menu is closed; otherwise the exit prompt is shown.
                if (this.menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN)
                    this.menuDrawer.closeMenu(true);
                else
                    showDialog(ExitAlert);
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    private final class CancelOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Empty: a button click already dismisses the dialog, so No just closes the prompt.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    private final class OkOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Stops the auto-like service, then finishes the activity and ends the process.
            Intent intentAutoLike = new Intent(Activity_Main.this, AutoLikeService.class);
            stopService(intentAutoLike);
            Activity_Main.this.finish();
            System.exit(0);
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        TextView tv;
        Button btnOk;
        Button btnNo;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case ExitAlert:
                builder.setMessage("Do you want to exit ?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new OkOnClickListener());
                builder.setNegativeButton("No", new CancelOnClickListener());
                AlertDialog alert = builder.create();
                // The message and button views can be found only after the dialog is shown, so the
                // typefaces are applied after show().
                alert.show();
                tv = (TextView) alert.findViewById(android.R.id.message);
                tv.setTypeface(Config.iranSansNormal);
                btnOk = (Button) alert.findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);
                btnNo = (Button) alert.findViewById(android.R.id.button2);
                btnNo.setTypeface(Config.iranSansNormal);
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private class InstallTask extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... params) {
            jsonRequest = new JsonRequest(Hashing.getInstallUrl(), Hashing.buildInstallParams(getApplicationContext()));
            String result = jsonRequest.SendRequest();
            // Only an exact "ok" reply marks the install as reported. Any other reply leaves the
            // flag unset, so the report is retried on the next launch.
            if(result.equals("ok"))
                Config.setInstall(getApplicationContext(),true);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
