/*
 * onCreate sets the layout, and initView styles the header, starts the image load and sends one
 * analytics "View" event. Config.userPhoto must be set before this screen opens; it is only read
 * here.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.braderio.app.R;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.utility.Config;

/**
 * Shows the photo whose address the opening screen put in Config.userPhoto.
 */
public class Activity_UserPhoto extends Activity {
    TextView lblHeader;
    ImageView imgPhoto;

    private void initView() {
        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        // Glide loads in the background and shows ic_pic when loading fails. fitCenter scales the
        // whole photo to fit inside the view, and DiskCacheStrategy.ALL keeps both the downloaded
        // and the resized image on disk, so reopening the same photo can skip the network.
        Glide.with(getApplicationContext()).load(Config.userPhoto).error(R.drawable.ic_pic)
                .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPhoto);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_UserPhoto")
                .setAction("View")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userphoto);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
