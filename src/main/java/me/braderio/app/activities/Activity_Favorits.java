/*
 * Shows the user's favorites in swipeable tabs, with up to two optional ad areas below them.
 * onCreate inflates the layout and calls initView. initView finds the header views, builds the
 * pager and tab strip through MakeTabs, sets up ads through initAds and then sends one analytics
 * "View" event. initAds finds the ad views before checkAds reads them, so that order matters.
 * checkAds chooses what to show from the shared Config fields Static and Ads, each compared with
 * "1". The fonts come from static Config typefaces, which must already hold loaded fonts when this
 * screen opens.
 */
package me.braderio.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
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

import ir.obvito.viewpager.PagerSlidingTabStrip;

import me.braderio.app.R;
import me.braderio.app.adapters.FaveViewPagerAdapter;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.utility.Config;

public class Activity_Favorits extends FragmentActivity {
    DBHandler dbHandler;
    TextView lblHeader, lblSettingIcon;
    PagerSlidingTabStrip sectionTabs;
    ViewPager sectionPager;
    FaveViewPagerAdapter adapter;

    /**
     * rel_static holds the tappable image banner and rel_clickyab holds the AdView. checkAds turns
     * each one VISIBLE, and lblClose turns rel_static GONE; otherwise both keep the visibility the
     * layout gives them.
     */
    RelativeLayout rel_static, rel_clickyab;
    ImageView imgStatic;
    TextView lblClose;

    private void initView() {
        dbHandler = new DBHandler(getApplicationContext());

        sectionTabs = (PagerSlidingTabStrip) findViewById(R.id.sectionTabs);
        sectionPager = (ViewPager) findViewById(R.id.sectionPager);
        lblSettingIcon = (TextView) findViewById(R.id.lblSettingIcon);
        lblSettingIcon.setTypeface(Config.googleMaterial);
        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        // MakeTabs must run after sectionTabs and sectionPager are found above, because it
        // attaches the adapter and the strip to them.
        MakeTabs();
        initAds();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Favorit")
                .setAction("View")
                .build());
    }

    private void initAds() {
        rel_static = (RelativeLayout) findViewById(R.id.rel_static);
        rel_clickyab = (RelativeLayout) findViewById(R.id.rel_clickyab);
        imgStatic = (ImageView) findViewById(R.id.imgStatic);
        lblClose = (TextView) findViewById(R.id.lblClose);
        lblClose.setTypeface(Config.googleMaterial);
        // The close label hides only the image banner; the AdView container keeps whatever
        // checkAds set.
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_static.setVisibility(View.GONE);
            }
        });
        checkAds();
    }

    private void checkAds() {
        // Config.Static and Config.Ads must be non-null here because equals is called on them; any
        // value other than "1" leaves that ad area untouched.
        if (Config.Static.equals("1")) {
            // Glide loads the image at Config.Img into imgStatic and caches it on disk. The banner
            // becomes visible only in onResourceReady, so a failed load leaves it as the layout
            // defines it.
            Glide.with(getApplicationContext())
                    .load(Config.Img)
                    .fitCenter()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks lets Glide carry on with its
                            // default handling, so on success the drawable is still set into
                            // imgStatic.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            rel_static.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imgStatic);
            // A tap on the banner opens Activity_Ads as a new task, and this screen is left in
            // place.
            imgStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Activity_Ads.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }
        // When Ads is "1", the container is shown, Mobile Ads is initialized with the Config.AdMob
        // id, and a default banner request is loaded into the AdView.
        if (Config.Ads.equals("1")) {
            rel_clickyab.setVisibility(View.VISIBLE);
            MobileAds.initialize(getApplicationContext(), Config.AdMob);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void MakeTabs() {
        adapter = new FaveViewPagerAdapter(getSupportFragmentManager());
        // active is always 0, so the first tab is selected when the screen opens.
        int active = 0;

        sectionPager.setAdapter(adapter);

        // Converts 4 dp to pixels for the screen density; at density 2.0 this gives 8 px between
        // pages.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        sectionPager.setPageMargin(pageMargin);

        sectionTabs.setViewPager(sectionPager);
        sectionTabs.setTextColor(Color.parseColor("#ffffff"));
        sectionTabs.setTypeface(Config.iranSansNormal, Typeface.BOLD);
        sectionTabs.setTextSize(43);
        // Keeps up to five pages on each side of the current one alive, so their fragments are not
        // rebuilt while swiping.
        sectionPager.setOffscreenPageLimit(5);
        sectionPager.setCurrentItem(active);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorits);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
