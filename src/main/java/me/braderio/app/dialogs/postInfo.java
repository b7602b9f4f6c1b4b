/*
 * Shows who posted a cached feed item and when, on a dialog-styled screen. loadInfo reads the row
 * for Config.postId from DBHandler's feed cache and starts a Glide load of the avatar. The labels
 * are filled in the Glide listener, so the details stay behind the progress bar until the image
 * load ends, whether it succeeds or fails.
 */
package me.braderio.app.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Locale;

import me.braderio.app.R;
import me.braderio.app.database.DBHandler;
import me.braderio.app.utility.Config;

public class postInfo extends Activity {

    TextView lblUserName,lblUserFullName,lblDate,lblSize;
    CircleImageView imgUserLogo;
    ProgressBar progressView;
    /**
     * Container of the details, made visible only once the listener runs.
     */
    RelativeLayout postInfo;
    DBHandler dbHandler;

    private void initView(){
        dbHandler = new DBHandler(getApplicationContext());
        postInfo = (RelativeLayout) findViewById(R.id.postInfo);
        progressView = (ProgressBar) findViewById(R.id.progressView);
        imgUserLogo = (CircleImageView) findViewById(R.id.imgUserLogo);
        lblUserName = (TextView) findViewById(R.id.lblUserName);
        lblUserName.setTypeface(Config.iranSansNormal);
        lblUserFullName = (TextView) findViewById(R.id.lblUserFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblDate.setTypeface(Config.iranSansNormal);
        loadInfo();
    }

    /**
     * Takes epoch milliseconds and formats them as year/month/day with a 12-hour time and AM/PM
     * marker.
     */
    private String getDate(long dateLong) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(dateLong);
        return DateFormat.format("yyyy/MM/dd hh:mm a", cal).toString();
    }

    private void loadInfo() {
        // Every column is copied into locals before close, because the listener runs later and
        // cannot use the closed cursor.
        Cursor cursor = dbHandler.getFeedCacheById(Config.postId);
        final String username = cursor.getString(cursor.getColumnIndex("userName"));
        final String fullname = cursor.getString(cursor.getColumnIndex("userFullName"));
        final String time = cursor.getString(cursor.getColumnIndex("postTimeStamp"));
        // Image source for Glide, cached on disk in both original and transformed form by
        // DiskCacheStrategy.ALL.
        String userlogo = cursor.getString(cursor.getColumnIndex("userLogo"));
        cursor.close();
        //load cache
        Glide.with(getApplicationContext()).load(userlogo)
                .fitCenter()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The labels are filled and the progress hidden as on success. Returning
                        // false leaves the failed avatar to Glide.
                        onResourceReady(null, model, target, false, isFirstResource);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        lblUserName.setText(username);
                        lblUserFullName.setText(fullname);
                        // postTimeStamp is stored as a string and must parse as a long in
                        // milliseconds, or this throws inside the callback.
                        lblDate.setText("Sent : "+getDate(Long.parseLong(time)));
                        progressView.setVisibility(View.GONE);
                        postInfo.setVisibility(View.VISIBLE);
                        // Returning false lets Glide put the image into imgUserLogo itself.
                        return false;
                    }
                })
                .into(imgUserLogo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
        setContentView(R.layout.activity_postinfo);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
