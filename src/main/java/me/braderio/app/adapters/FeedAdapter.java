/*
 * Binds rows of a post feed from a Cursor into card layouts, showing the caption, like and comment
 * counts, the media type, the row's _id, a media badge and a cover image. newView only inflates
 * the row. bindView looks every view up again on each bind, since no holder is kept. It then fills
 * the views from the cursor's current row. The cover is sized from the screen width, so every card
 * image has the same 5:3 box.
 */
package me.braderio.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.utility.Config;

public class FeedAdapter extends CursorAdapter {
    /**
     * Kept for the display width and Glide, while the base adapter holds only the application
     * context.
     */
    private Activity activity;

    public FeedAdapter(Activity context, Cursor cursor) {
        // This two-argument CursorAdapter constructor turns on auto-requery of the cursor when its
        // content changes.
        super(context.getApplicationContext(), cursor);
        this.activity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view itself adds the returned row to the parent.
        return LayoutInflater.from(context).inflate(R.layout.row_feeds, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int displayWidth = DevTools.getDisplayWidth(activity);
        // Integer division truncates before the multiply: a 1080-pixel width gives 216 × 3 = 648,
        // and 1082 also gives 648.
        int height = (displayWidth / 5) * 3;

        CardView gvp = (CardView) view.findViewById(R.id.gvp);
        // Both branches paint the card white; below API 22 the CardView's own background setter is
        // used, above it the plain view background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            gvp.setCardBackgroundColor(Color.WHITE);
        } else {
            gvp.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        RelativeLayout catlayout = (RelativeLayout) view.findViewById(R.id.catlayout);
        ImageView imgPostLogo = (ImageView) view.findViewById(R.id.imgPostLogo);
        TextView lblPostID = (TextView) view.findViewById(R.id.lblPostID);
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        TextView lblMediaType = (TextView) view.findViewById(R.id.lblMediaType);
        TextView lblCountCm = (TextView) view.findViewById(R.id.lblCountCm);
        TextView lblCountLike = (TextView) view.findViewById(R.id.lblCountLike);
        TextView lblImageMode = (TextView) view.findViewById(R.id.lblImageMode);
        TextView lblVideoMode = (TextView) view.findViewById(R.id.lblVideoMode);

        lblImageMode.setTypeface(Config.googleMaterial);
        lblVideoMode.setTypeface(Config.googleMaterial);

        // getColumnIndex returns -1 for an absent column, so each of these column names must exist
        // in the cursor's query.
        String findID = cursor.getString(cursor.getColumnIndex("_id"));
        String postlogo = cursor.getString(cursor.getColumnIndex("postlogo"));
        String postLikes = cursor.getString(cursor.getColumnIndex("postLikes"));
        String postComments = cursor.getString(cursor.getColumnIndex("postComments"));
        String postCaption = cursor.getString(cursor.getColumnIndex("postCaption"));
        String postMediaType = cursor.getString(cursor.getColumnIndex("postMediaType"));
        lblTitle.setText(postCaption);
        lblTitle.setTypeface(Config.iranSansNormal);
        lblCountLike.setText(postLikes);
        lblCountLike.setTypeface(Config.iranSansNormal);
        lblMediaType.setText(postMediaType);
        lblMediaType.setTypeface(Config.iranSansNormal);
        lblCountCm.setText(postComments);
        lblCountCm.setTypeface(Config.iranSansNormal);
        lblPostID.setText(findID);

        // "1" shows the image badge and "2" the video badge. Each branch sets both badges, so a
        // recycled row never keeps the other badge visible.
        if (postMediaType.equals("1")) {
            lblVideoMode.setVisibility(View.GONE);
            lblImageMode.setVisibility(View.VISIBLE);
        }

        if (postMediaType.equals("2")) {
            lblImageMode.setVisibility(View.GONE);
            lblVideoMode.setVisibility(View.VISIBLE);
        }

        // Any other value, such as "3" or an empty string, hides the whole badge container and
        // leaves the inner badges as they were.
        if (!postMediaType.equals("1") && !postMediaType.equals("2")) {
            catlayout.setVisibility(View.GONE);
        } else {
            catlayout.setVisibility(View.VISIBLE);
        }

        // The image is decoded to the full screen width by the computed height. ALL keeps both the
        // source and the resized result on disk. Returning false from the listener leaves normal
        // handling to Glide.
        Glide.with(activity)
                .load(postlogo)
                .override(displayWidth, height)
                .fitCenter()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgPostLogo);
    }
}
