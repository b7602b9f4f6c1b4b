/*
 * Shows one cached post's author header, a tabbed pager of post sections, optional ads, and an
 * options dialog to unfollow or block the author. onCreate runs initView, which picks the cache
 * table by Config.IsMyPage, reads the author row for Config.postId through LoadUserInfo, and then
 * builds the tabs and ads. LoadUserInfo copies the author's logo and pk into Config and creates
 * the progress dialog that the dialog listeners later show. Each listener starts a background
 * task, and the task's outcome reaches the toast in onPostExecute through the shared isDone flag.
 */
package me.braderio.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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

import de.hdodenhof.circleimageview.CircleImageView;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;
import ir.obvito.viewpager.PagerSlidingTabStrip;

import me.braderio.app.R;
import me.braderio.app.adapters.FeedsViewPagerAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;
import me.braderio.app.utility.NetUtils;

import org.json.JSONObject;

public class Activity_View extends FragmentActivity {
    /**
     * <H1>Variables</H1>
     */
    DBHandler dbHandler;
    /**
     * Built in initView from the application context; the background tasks call it with userPk, so
     * its requests run off the main thread.
     */
    Requests requests;
    FeedsViewPagerAdapter adapter;
    /**
     * LoadUserInfo fills these from the cursor; userPk is the id sent by the unfollow and block
     * requests, and the empty defaults remain only if LoadUserInfo never ran.
     */
    String userPk = "", userName = "", userLogo = "";
    WebView instaPlaceHolder;
    TextView lblUserName, lblUserFullName, lblOption;
    CircleImageView imgUserLogo;
    RelativeLayout userInfo;
    ViewPager sectionPager;
    PagerSlidingTabStrip sectionTabs;
    TextView lblClose;
    ImageView imgStatic;
    RelativeLayout rel_static, rel_clickyab;
    /**
     * Created in LoadUserInfo; the dialog listeners call show() on it, so it must exist before the
     * options dialog can be answered, and each task's onPostExecute dismisses it.
     */
    PrettyProgress prettyProgress;
    /**
     * Dialog id that the options label passes to showDialog and that onCreateDialog matches; as a
     * compile-time constant it can serve as a case label.
     */
    public final int postAction = 10;
    /**
     * Outcome flag shared by both tasks: a listener resets it to false, doInBackground sets it
     * true only when status is ok, and onPostExecute reads it to pick the toast.
     */
    boolean isDone = false;

    /**
     * <H1>iniMyPlaceHolder</H1>
     * <H2>Init InstaPlaceHolder</H2>
     */
    private void initMyPlaceHolder() {
        instaPlaceHolder = (WebView) findViewById(R.id.insta_placeholder);
        // Each link the page follows is loaded inside this same WebView, because the method
        // returns true after calling loadUrl itself; load errors are ignored.
        instaPlaceHolder.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }
        });
        // Cache and history are wiped before loading, so the page below is fetched fresh.
        instaPlaceHolder.clearCache(true);
        instaPlaceHolder.clearHistory();
        instaPlaceHolder.getSettings().setJavaScriptEnabled(true);
        instaPlaceHolder.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);

        // The URL to open is whatever NetUtils.getToken returns.
        instaPlaceHolder.loadUrl(NetUtils.getToken(getApplicationContext()));
    }

    /**
     * <H1>initProgress</H1>
     * <H2>Init Dialog Design</H2>
     *
     * @param title String
     */
    private void initProgress(String title) {
        // Non-cancellable spinner over a half-dimmed background, labelled with the given title;
        // since it cannot be cancelled, only dismiss() in a task's onPostExecute removes it.
        prettyProgress = PrettyProgress.create(this).setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(title)
                .setCancellable(false)
                .setDimAmount(0.5f).setTypeFace(Config.iranSansNormal);
    }

    /**
     * <H1>initView</H1>
     * <H2>Init Views</H2>
     */
    private void initView() {
        // Order matters below: dbHandler must exist before the cursor lookup, and the labels must
        // be found before LoadUserInfo, because its logo callbacks write into them.
        dbHandler = new DBHandler(getApplicationContext());
        requests = new Requests(getApplicationContext());
        sectionTabs = (PagerSlidingTabStrip) findViewById(R.id.sectionTabs);
        sectionPager = (ViewPager) findViewById(R.id.sectionPager);
        imgUserLogo = (CircleImageView) findViewById(R.id.imgUserLogo);
        userInfo = (RelativeLayout) findViewById(R.id.userInfo);
        lblUserName = (TextView) findViewById(R.id.lblUserName);
        lblUserName.setTypeface(Config.iranSansNormal);
        lblUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches close this screen and open Activity_UserProfile; the new-task flag
                // is needed because the intent is started from the application context, which has
                // no task of its own.
                if (Config.IsMyPage) {
                    finish();
                    Intent i = new Intent(getApplicationContext(),
                            Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    finish();
                    Config.IsMyPage = false;
                    Intent i = new Intent(getApplicationContext(),
                            Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }
        });
        lblUserFullName = (TextView) findViewById(R.id.lblUserFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        lblUserFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the user name label.
                if (Config.IsMyPage) {
                    finish();

                    Intent i = new Intent(getApplicationContext(),
                            Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    finish();

                    Config.IsMyPage = false;
                    Intent i = new Intent(getApplicationContext(),
                            Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }
        });
        lblOption = (TextView) findViewById(R.id.lblOption);
        lblOption.setTypeface(Config.googleMaterial);
        lblOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the unfollow/block dialog built in onCreateDialog under the postAction id.
                showDialog(postAction);
            }
        });
        // Opens Activity_UserPhoto with no extras; by this point LoadUserInfo has stored the logo
        // in Config.userPhoto.
        imgUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        Activity_UserPhoto.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        Cursor cr;
        // On the user's own page the options label stays hidden and the row comes from the user
        // feed cache; otherwise it comes from the general feed cache. Both look up Config.postId,
        // and the cursor must already sit on a row, since LoadUserInfo reads it without moving it.
        if (Config.IsMyPage) {
            lblOption.setVisibility(View.GONE);
            cr = dbHandler.getUserFeedCacheById(Config.postId);
            LoadUserInfo(cr);
        } else {
            cr = dbHandler.getFeedCacheById(Config.postId);
            LoadUserInfo(cr);
        }
        // MakeTabs and initAds need only views, not the cursor.
        MakeTabs();
        initAds();

    }

    private void initAds() {
        rel_static = (RelativeLayout) findViewById(R.id.rel_static);
        rel_clickyab = (RelativeLayout) findViewById(R.id.rel_clickyab);
        imgStatic = (ImageView) findViewById(R.id.imgStatic);
        lblClose = (TextView) findViewById(R.id.lblClose);
        lblClose.setTypeface(Config.googleMaterial);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides only the static banner; the other ad container is left as it is.
                rel_static.setVisibility(View.GONE);
            }
        });
        checkAds();
    }

    private void checkAds() {
        // Config.Static and Config.Ads must be non-null, since equals is called on them. The
        // static banner appears only once Glide has the image ready, so a failed load leaves
        // rel_static hidden; the image skips the disk cache, so each visit fetches it again.
        if (Config.Static.equals("1")) {
            Glide.with(getApplicationContext()).load(Config.Img).fitCenter()
                    .centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide run its default failure handling on the target.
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
                    // A tap on the banner opens Activity_Ads.
                    Intent i = new Intent(getApplicationContext(), Activity_Ads.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }
            });
        }
        // The container is made visible before the request, the ads SDK is initialized with the id
        // in Config.AdMob, and a default AdRequest is loaded into adView.
        if (Config.Ads.equals("1")) {
            rel_clickyab.setVisibility(View.VISIBLE);
            MobileAds.initialize(getApplicationContext(), Config.AdMob);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }
    }

    /**
     * <H1>LoadUserInfo</H1>
     *
     * @param cursor cursor
     */
    private void LoadUserInfo(final Cursor cursor) {
        // Values are copied out here and published through Config.userPhoto and Config.userPk; the
        // cursor itself is kept for the logo callbacks.
        userLogo = cursor.getString(cursor.getColumnIndex("userLogo"));
        userPk = cursor.getString(cursor.getColumnIndex("userPk"));
        userName = cursor.getString(cursor.getColumnIndex("userName"));
        Config.userPhoto = userLogo;
        Config.userPk = userPk;
        // The cursor is read again when Glide reports back, so it has to stay open until the logo
        // load finishes.
        loadUserLogo(userLogo, cursor);
        // Creating the progress here makes it ready before the options dialog can start a task.
        initProgress("Please wait...");
    }

    private void loadUserLogo(final String logo, final Cursor cursor) {
        // The logo is cached on disk in all forms. Both callbacks return false, so Glide still
        // updates imgUserLogo itself after they fill the labels.
        Glide.with(getApplicationContext()).load(logo).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the name comes from the userName field copied earlier, and the full
                // name comes straight from the cursor.
                lblUserName.setText(userName);
                lblUserFullName.setText(cursor.getString(cursor.getColumnIndex("userFullName")));
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The name labels and the options label are filled when the logo loads. If the
                // load fails, onException fills both names and the options label keeps its
                // earlier visibility.
                lblUserName.setText(cursor.getString(cursor
                        .getColumnIndex("userName")));
                lblUserFullName.setText(cursor.getString(cursor
                        .getColumnIndex("userFullName")));
                if (Config.IsMyPage) {
                    lblOption.setVisibility(View.GONE);
                } else {
                    lblOption.setVisibility(View.VISIBLE);
                }
                return false;
            }
        }).into(imgUserLogo);
    }

    /**
     * <H1>MakeTabs</H1>
     * <H2>Init PagerSlidingTabStrip</H2>
     */
    private void MakeTabs() {
        // One adapter over the support fragment manager feeds the pager and, through setViewPager,
        // the tab strip, so the adapter is set before the strip is bound.
        adapter = new FeedsViewPagerAdapter(getSupportFragmentManager());
        int active = 0;
        sectionPager.setAdapter(adapter);
        // Converts 4 dp to pixels for the gap between pages; at a density of 2.0 this is 8, and at
        // 2.625 it is 10.5, which the int cast truncates to 10.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        sectionPager.setPageMargin(pageMargin);
        sectionTabs.setViewPager(sectionPager);
        sectionTabs.setTextColor(Color.parseColor("#ffffff"));
        sectionTabs.setTypeface(Config.iranSansNormal, Typeface.BOLD);
        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // rebuild their fragments.
        sectionPager.setOffscreenPageLimit(5);
        // Opens on the first tab.
        sectionPager.setCurrentItem(active);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, or its view lookups would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        initView();
        // The cast requires the application class to be AnalyticsApplication; one event with
        // category Activity_View and action View is sent per creation.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_View")
                .setAction("View")
                .build());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The alert is built and shown inside this method. Its message and buttons are looked up
        // only after show(), because the dialog creates those views when it is first shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case postAction:
                builder.setMessage("What do you need ?");
                builder.setCancelable(true);
                // Unfollow is the positive button (button1) and Block the negative one (button2).
                builder.setPositiveButton("Unfollow", new OkOnClickListener());
                builder.setNegativeButton("Block", new CancelOnClickListener());
                AlertDialog alert = builder.create();
                alert.show();
                TextView tv = (TextView) alert
                        .findViewById(android.R.id.message);
                tv.setTypeface(Config.iranSansNormal);

                Button btnOk = (Button) alert
                        .findViewById(android.R.id.button1);
                btnOk.setTypeface(Config.iranSansNormal);

                Button btnNo = (Button) alert
                        .findViewById(android.R.id.button2);
                btnNo.setTypeface(Config.iranSansNormal);
                // The value returned comes from the base implementation; the alert above is
                // already showing on its own.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private final class OkOnClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Progress is shown and isDone is reset before the task starts, so a true left over
            // from an earlier request cannot count as success.
            prettyProgress.show();
            isDone = false;
            UnFollowTask unFollowTask = new UnFollowTask();
            unFollowTask.execute();
        }
    }

    private final class CancelOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Same sequence as unfollow, but running BlockTask.
            prettyProgress.show();
            isDone = false;
            BlockTask blockTask = new BlockTask();
            blockTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A reply started from a comment row comes back here under 300; the comments tab gets it so
     * its list reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            // Every fragment held by the support manager receives the call, so each must ignore
            // request codes it does not handle.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class UnFollowTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Success requires the body to contain the text status and to parse with status equal
            // to ok. For example, {"status":"ok"} sets isDone, {"status":"fail"} leaves it false,
            // and a body without status sets it false. An exception, including a JSON parse error,
            // leaves isDone as the listener set it, and the task returns an empty string.
            String s = "";
            try {
                s = requests.unFollow(userPk);
                if (s.contains("status")) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("status").equals("ok")) {
                        isDone = true;
                    }
                } else {
                    isDone = false;
                }
            } catch (Exception e) {
                s = "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, dismisses the progress and reports through a toast; the
            // returned string is not used.
            prettyProgress.dismiss();
            if (isDone) {
                DevTools.ShowToast("User Unfollowed", getApplicationContext());
            } else {
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }

    private class BlockTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Same success rule as UnFollowTask, applied to the block request.
            String s = "";
            try {
                s = requests.Block(userPk);
                if (s.contains("status")) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("status").equals("ok")) {
                        isDone = true;
                    }
                } else {
                    isDone = false;
                }
            } catch (Exception e) {
                s = "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // Mirrors UnFollowTask.onPostExecute with the block wording.
            prettyProgress.dismiss();
            if (isDone) {
                DevTools.ShowToast("User Blocked", getApplicationContext());
            } else {
                DevTools.ShowToast("Try again...", getApplicationContext());
            }
        }
    }
}
