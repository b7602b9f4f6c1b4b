/*
 * Binds a list of users from a Cursor, each row showing a username, full name, user key and
 * avatar, with a block action. A block tap sends the request on a new thread. A handler made on
 * the main thread posts the result back, and on an "ok" status the row's block label is swapped
 * for a done label. Tapping the avatar opens the full-size photo, whose URL travels through
 * Config.userPhoto after being read from the full-name label's tag.
 */
package me.braderio.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.activities.Activity_UserPhoto;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class FollowingAdapter extends CursorAdapter {
    /**
     * Used for Glide, toasts and starting the photo screen; the base adapter receives the
     * application context instead.
     */
    private Activity activity;

    public FollowingAdapter(Activity context, Cursor cursor) {
        super(context.getApplicationContext(), cursor);

        this.activity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the list adds the row to its parent itself.
        return LayoutInflater.from(context).inflate(R.layout.row_unfollowers, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imgUserLogo = (ImageView) view.findViewById(R.id.imgUserLogo);
        TextView txtUserPk = (TextView) view.findViewById(R.id.txtUserPk);
        TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
        final TextView lblUserFullName = (TextView) view.findViewById(R.id.lblUserFullName);
        final TextView lblBlock = (TextView) view.findViewById(R.id.lblBlock);
        final TextView lblBlockDone = (TextView) view.findViewById(R.id.lblBlockDone);

        lblBlock.setTypeface(Config.googleMaterial);
        lblBlockDone.setTypeface(Config.googleMaterial);
        // A recycled row may still show another user's block.
        lblBlock.setVisibility(View.VISIBLE);
        lblBlockDone.setVisibility(View.GONE);

        // This list reads its full name and photo from the columns "fullName" and "userPhoto";
        // these names must exist in the cursor's query.
        final String userPk = cursor.getString(cursor.getColumnIndex("userPk"));
        String userName = cursor.getString(cursor.getColumnIndex("userName"));
        String userFullName = cursor.getString(cursor.getColumnIndex("fullName"));
        final String userLogo = cursor.getString(cursor.getColumnIndex("userPhoto"));

        // The click takes the user key from the tapped view's tag.
        lblBlock.setTag(userPk);
        lblBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Requests requests = new Requests(activity.getApplicationContext());
                // Created in the click, on the main thread, so tasks posted to it from the worker
                // run there too and may touch the row's views.
                final Handler handler = new Handler();
                // A one-element array carries the worker's reply into the posted task, since
                // captured locals must be final.
                final String[] reply = new String[1];

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // The toast shows and the labels switch to the done state only for a reply
                        // whose status is "ok". Any other reply, or an exception, keeps both and
                        // asks to try again.
                        try {
                            if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                DevTools.ShowToast("Users Blocked", activity);
                                lblBlock.setVisibility(View.GONE);
                                lblBlockDone.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        DevTools.ShowToast("Try again...", activity);
                    }
                };
                // Each tap starts a separate thread and request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Block is called off the main thread. The task is posted only once it
                        // returns, so reply[0] is filled before the task reads it.
                        reply[0] = requests.Block(v.getTag().toString());
                        handler.post(task);
                    }
                }).start();
            }
        });

        txtUserPk.setText(userPk);
        txtUserPk.setTypeface(Config.iranSansNormal);
        lblUserName.setText(userName);
        lblUserName.setTypeface(Config.iranSansNormal);
        lblUserFullName.setText(userFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);

        // The avatar URL rides on the full-name label so the avatar click can read it.
        lblUserFullName.setTag(userLogo);
        imgUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drop the thumbnail size segment to open the full-size photo
                Config.userPhoto = lblUserFullName.getTag().toString().replace("/s150x150/", "/");

                Intent intent = new Intent(activity, Activity_UserPhoto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        try {
            // Any exception while starting the load is swallowed, leaving the row bound without
            // its image. The avatar is decoded to 80 × 80 pixels and cross-fades in. It skips the
            // memory cache and keeps source and result on disk.
            Glide.with(activity)
                    .load(userLogo)
                    .override(80, 80)
                    .fitCenter()
                    .centerCrop()
                    .crossFade()

                    .skipMemoryCache(true)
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
                    }).into(imgUserLogo);
        } catch (Exception ignored) {
        }
    }
}
