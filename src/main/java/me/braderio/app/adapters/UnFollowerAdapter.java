/*
 * Shows unfollowers from a database cursor, one row per user with pk, username, full name, logo
 * and a block label that turns into a done mark. Each bind resets both labels, reads the row's
 * columns and wires its taps. Name taps store the pk in the shared Config fields and open the
 * profile screen, and a logo tap opens the photo screen with the logo URL kept in the full name
 * label's tag. A block tap sends the request on a worker thread and posts the reply to the main
 * thread, where an "ok" status swaps the block label for the done mark. Glide loads the logo into
 * the row's image view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.activities.Activity_UserPhoto;
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class UnFollowerAdapter extends CursorAdapter {
    /**
     * Used to start screens, show toasts and scope Glide loads; the superclass gets the
     * application context.
     */
    private Activity activity;

    public UnFollowerAdapter(Activity activity, Cursor cursor) {
        super(activity.getApplicationContext(), cursor);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false; the list adds the row after bindView fills it.
        return LayoutInflater.from(context).inflate(R.layout.row_unfollowers, viewGroup, false);
    }

    /**
     * Runs for new and recycled rows alike, so each label's state, tag and listener is set again
     * for this row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        /*****************************************
         *
         *         Views
         *
         *******************************************/

        ImageView imgUserLogo = (ImageView) view.findViewById(R.id.imgUserLogo);
        TextView txtUserPk = (TextView) view.findViewById(R.id.txtUserPk);
        TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
        RelativeLayout relBox = (RelativeLayout) view.findViewById(R.id.relBox);
        TextView lblUserFullName = (TextView) view.findViewById(R.id.lblUserFullName);
        TextView lblBlock = (TextView) view.findViewById(R.id.lblBlock);
        TextView lblBlockDone = (TextView) view.findViewById(R.id.lblBlockDone);

        /*****************************************
         *
         *         Fonts
         *
         *******************************************/

        lblBlock.setTypeface(Config.googleMaterial);
        lblBlockDone.setTypeface(Config.googleMaterial);
        // A recycled row may still show another user's block.
        lblBlock.setVisibility(View.VISIBLE);
        lblBlockDone.setVisibility(View.GONE);

        /*****************************************
         *
         *         Get Data from sql row cursor
         *
         *******************************************/

        final String userPk = cursor.getString(cursor.getColumnIndex("userPk"));
        final String userLogo = cursor.getString(cursor.getColumnIndex("userPhoto"));
        final String userName = cursor.getString(cursor.getColumnIndex("userName"));
        // The column names here are userPk, userPhoto, userName and fullName, read at the row
        // CursorAdapter has moved to. All are final for the listeners.
        final String userFullName = cursor.getString(cursor.getColumnIndex("fullName"));

        /*****************************************
         *
         *         ClickListener for FullName Label
         *
         *******************************************/

        lblUserFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pk and flag go to Config before startActivity, so the profile screen starts with
                // this row's user; the username label below does the same.
                Config.userPk = userPk;
                Config.IsMyPage = false;
                Intent i = new Intent(activity, Activity_UserProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        /*****************************************
         *
         *         ClickListener for userName Label
         *
         *******************************************/

        lblUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.userPk = userPk;
                Config.IsMyPage = false;
                Intent i = new Intent(activity, Activity_UserProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        /*****************************************
         *
         *         ClickListener for Block Label
         *
         *******************************************/

        lblBlock.setTag(userPk);

        // The tag set just above holds this row's pk, read back from the clicked view when the
        // request is sent.
        lblBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                /***********************************************************************************************
                 *
                 *        Variable , Handler , Runnable
                 *
                 ***********************************************************************************************/

                final Requests requests = new Requests(activity.getApplicationContext());
                // The Handler posts to the click's thread, the main thread, where Block's reply
                // is handled; Block runs on a worker thread, as a device refuses the network on
                // the main thread.
                final Handler handler = new Handler();
                // A one-slot array carries the worker thread's reply to the runnable, as captured
                // locals must be final.
                final String[] reply = new String[1];

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The toast and the label swap follow only a reply whose status is
                            // "ok". Any other reply, or an exception, asks to try again.
                            if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                DevTools.ShowToast("User Blocked", activity);
                                // On success both labels swap: block hides and the done mark
                                // shows, until the next bind of this view resets them.
                                lblBlock.setVisibility(View.GONE);
                                lblBlockDone.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (Exception ignored) {

                        }
                        // optString gives an empty string when status is missing, so such a reply
                        // lands here too; the block label then stays visible.
                        DevTools.ShowToast("Try again...", activity);
                    }
                };
                // A new thread per tap runs the request, stores its reply, then posts the runnable
                // to the main thread's queue.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reply[0] = requests.Block(v.getTag().toString());
                        handler.post(runnable);
                    }
                }).start();
            }
        });

        /*****************************************
         *
         *         Set data
         *
         *******************************************/

        txtUserPk.setText(userPk);
        txtUserPk.setTypeface(Config.iranSansNormal);

        lblUserName.setText(userName);
        lblUserName.setTypeface(Config.iranSansNormal);

        lblUserFullName.setText(userFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);

        // The logo URL rides on the full name label's tag for the image tap below.
        lblUserFullName.setTag(userLogo);

        imgUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal segment "/s150x150/" is cut to a single slash; for example
                // "a/s150x150/p.jpg" becomes "a/p.jpg". A URL without that segment passes
                // unchanged.
                Config.userPhoto = lblUserFullName.getTag().toString().replace("/s150x150/","/");
                Intent i = new Intent(activity, Activity_UserPhoto.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });


        /*****************************************
         *
         *         Set Glide Library
         *
         *******************************************/


        try {
            // The load is 80 by 80 pixels and skips the memory cache, so each bind decodes again.
            // It caches source and result on disk and is tied to the activity's lifecycle. An
            // exception while building it is swallowed.
            Glide.with(activity)
                    .load(userLogo)
                    .override(80, 80)
                    .fitCenter()
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks return false, leaving success and failure to Glide's own
                        // handling.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imgUserLogo);
        } catch (Exception ignored) {
        }

    }
}
