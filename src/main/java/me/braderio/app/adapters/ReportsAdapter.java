/*
 * Shows one row per user from a database cursor, with the user's pk, username, logo and a block
 * label. Each bind reads the row's pk, logo and username and wires its taps. A name tap stores the
 * pk in the shared Config fields and opens the profile screen, and a logo tap stores the logo URL
 * and opens the photo screen. A block tap sends the request on a new thread and posts the reply
 * back to the main thread, where an "ok" status hides the label. Glide loads the logo into the
 * row's image view.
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
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

/**
 * CursorAdapter keeps the cursor and calls newView and bindView as rows are shown, so only those
 * two are overridden here.
 */
public class ReportsAdapter extends CursorAdapter {

    /**
     * Used to start screens, show toasts and tie Glide loads to this activity; the superclass gets
     * only the application context.
     */
    private Activity activity;

    public ReportsAdapter(Activity activity, Cursor cursor) {
        super(activity.getApplicationContext(), cursor);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false, so the row is not added to the list here; the list adds it after
        // bindView fills it.
        return LayoutInflater.from(context).inflate(R.layout.row_reports, viewGroup, false);
    }

    /**
     * Runs for each row shown, on fresh and recycled views alike, so every listener, tag and text
     * is set again here and captures only this row's values.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        /*****************************************
         *
         *         Views
         *
         *******************************************/

        ImageView imgUserLogo = (ImageView) view.findViewById(R.id.imgUserLogo);
        TextView lblBlock = (TextView) view.findViewById(R.id.lblBlock);
        TextView txtUserPk = (TextView) view.findViewById(R.id.txtUserPk);
        TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
        TextView lblUserFullName = (TextView) view.findViewById(R.id.lblUserFullName);

        /*****************************************
         *
         *         Fonts
         *
         *******************************************/

        lblBlock.setTypeface(Config.googleMaterial);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        // A recycled row may have hidden the label for another user.
        lblBlock.setVisibility(View.VISIBLE);

        /*****************************************
         *
         *         Get Data from sql row cursor
         *
         *******************************************/

        final String userPk = cursor.getString(cursor.getColumnIndex("pk"));
        // Read at the cursor's current position, which CursorAdapter has moved to this row; the
        // cursor needs columns named pk, logo and username. These are final so the click listeners
        // below can capture them.
        final String userLogo = cursor.getString(cursor.getColumnIndex("logo"));
        final String userName = cursor.getString(cursor.getColumnIndex("username"));


        /*****************************************
         *
         *         ClickListener for userName Label
         *
         *******************************************/

        lblUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pk and the flag go through the shared Config fields and are set before
                // startActivity, so they hold this row's user when the profile screen starts.
                Config.userPk = userPk;
                Config.IsMyPage = false;
                Intent i = new Intent(activity, Activity_UserProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        /*****************************************
         *
         *         ClickListener for FullName Label
         *
         *******************************************/

        lblUserFullName.setOnClickListener(new View.OnClickListener() {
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

        // The pk is read back from the tag of the clicked view, and that tag is set just above on
        // each bind, so the request names the user the row is bound to now.
        lblBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                /***********************************************************************************************
                 *
                 *        Variable , Handler , Runnable
                 *
                 ***********************************************************************************************/

                final Requests requests = new Requests(activity.getApplicationContext());
                // A Handler built here uses the looper of the click's thread, the main thread.
                // Block runs on a worker thread, as a device refuses the network on the main
                // thread, and its reply is handled back on the main thread.
                final Handler handler = new Handler();
                // A one-slot array lets the worker thread hand its reply string to the runnable,
                // since an anonymous class can capture only final locals.
                final String[] reply = new String[1];

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The toast shows and the label hides only for a reply whose status is
                        // "ok". Any other reply, or an exception, keeps the label and asks to try
                        // again.
                        try {
                            // For example, {"status":"ok"} hides the label. {"status":"fail"} or a
                            // reply with no status, where optString gives an empty string, ends in
                            // the retry toast, and so does a reply that fails to parse.
                            if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                DevTools.ShowToast("User Blocked", activity);
                                // GONE also frees the label's space in the row; the next bind of
                                // this view makes it visible again.
                                lblBlock.setVisibility(View.GONE);
                                return;
                            }
                        } catch (Exception ignored) {

                        }
                        DevTools.ShowToast("Try again...", activity);
                    }
                };
                // A new thread is started for each tap. Once the request returns, the thread
                // stores the reply and posts the runnable to the main thread's queue.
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

        imgUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo URL goes to the photo screen through Config and is set before the
                // start, so it holds this row's logo.
                Config.userPhoto = userLogo;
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
            // Glide.with(activity) ties the load to the activity's lifecycle. The image is sized
            // to 80 by 80 pixels and skips the memory cache, so each bind decodes it again, while
            // both the source and the resized result are cached on disk. Any exception while
            // building the request is swallowed and leaves the image view as it was.
            Glide.with(activity)
                    .load(userLogo)
                    .override(80, 80)
                    .fitCenter()
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks return false, so success and failure are left to Glide's
                        // own handling.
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
