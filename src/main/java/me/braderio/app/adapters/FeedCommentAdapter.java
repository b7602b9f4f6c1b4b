/*
 * Binds comment rows from a Cursor, showing the author's name, full name and avatar together with
 * the comment text and keys. Each row also offers follow, block and reply actions. Follow and
 * block each send a request on a new thread and post a toast back to the main thread. Reply stores
 * a mention in Config and opens the comment dialog for a result. Tapping the name or full name
 * opens the author's profile through Config.userPk, and tapping the avatar opens the full photo
 * through Config.userPhoto. Which actions show depends on whether the author is the signed-in user
 * or the profile currently shown in Config.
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
import me.braderio.app.dialogs.addComment;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class FeedCommentAdapter extends CursorAdapter {
    /**
     * Used for starting screens, for Glide and for toasts, while the base adapter gets only the
     * application context.
     */
    private Activity activity;

    public FeedCommentAdapter(Activity context, Cursor cursor) {
        super(context.getApplicationContext(), cursor);
        this.activity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_feed_comments, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView imgUserLogo = (ImageView) view.findViewById(R.id.imgUserLogo);
        TextView txtCommentText = (TextView) view.findViewById(R.id.txtCommentText);
        TextView txtCommentPk = (TextView) view.findViewById(R.id.txtCommentPk);
        TextView txtUserPk = (TextView) view.findViewById(R.id.txtUserPk);
        final TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
        final TextView lblUserFullName = (TextView) view.findViewById(R.id.lblUserFullName);
        TextView lblFollow = (TextView) view.findViewById(R.id.lblFollow);
        TextView lblBlock = (TextView) view.findViewById(R.id.lblBlock);
        TextView lblReply = (TextView) view.findViewById(R.id.lblReply);

        lblFollow.setTypeface(Config.googleMaterial);
        lblBlock.setTypeface(Config.googleMaterial);
        lblReply.setTypeface(Config.googleMaterial);

        // Every named column must exist in the cursor; getColumnIndex gives -1 otherwise, and
        // getString then throws.
        String commentPk = cursor.getString(cursor.getColumnIndex("commentPk"));
        String commentText = cursor.getString(cursor.getColumnIndex("commentText"));
        final String userPk = cursor.getString(cursor.getColumnIndex("userPk"));
        final String userName = cursor.getString(cursor.getColumnIndex("userName"));
        final String userFullName = cursor.getString(cursor.getColumnIndex("userFullName"));
        final String userLogo = cursor.getString(cursor.getColumnIndex("userLogo"));

        // The mention is handed over in Config.replyMention. Activity_View hands the result under
        // request code 300 on to its comments tab.
        lblReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.replyMention = "@" + userName;

                Intent intent = new Intent(activity, addComment.class);
                activity.startActivityForResult(intent, 300);
            }
        });

        // The click reads the key back from the tapped view's tag rather than from the local
        // variable.
        lblFollow.setTag(userPk);
        lblFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Requests requests = new Requests(activity.getApplicationContext());
                // The request runs on a worker thread, as a device refuses the network on the main
                // thread; the Handler, made on the main looper, hands its reply back there.
                final Handler handler = new Handler();
                // A one-element array lets the worker thread hand its reply to the posted task,
                // because locals captured by inner classes must be final.
                final String[] reply = new String[1];

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // The toast follows the request: sent only for a reply whose status is
                        // "ok", else try again.
                        try {
                            if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                DevTools.ShowToast("Follow request sent", activity);
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        DevTools.ShowToast("Try again...", activity);
                    }
                };
                // Every tap starts its own thread and request; taps made while one is in flight
                // are not merged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Requests.Follow runs here off the main thread. Only after it returns is
                        // the result task posted, so reply[0] is set before the task reads it.
                        reply[0] = requests.Follow(v.getTag().toString());
                        handler.post(task);
                    }
                }).start();
            }
        });

        lblBlock.setTag(userPk);
        lblBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Requests requests = new Requests(activity.getApplicationContext());
                // Same thread-and-handler pattern as follow, calling Block and toasting "User
                // Blocked" on an "ok" status.
                final Handler handler = new Handler();
                final String[] reply = new String[1];

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                DevTools.ShowToast("User Blocked", activity);
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        DevTools.ShowToast("Try again...", activity);
                    }
                };
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reply[0] = requests.Block(v.getTag().toString());
                        handler.post(task);
                    }
                }).start();
            }
        });

        // Config.getUserPk is turned into text before comparing. If it gives 42, a row whose
        // userPk is "42" is the signed-in user's own comment and hides all three actions.
        if (userPk.equals(String.valueOf(Config.getUserPk(activity)))) {
            lblBlock.setVisibility(View.GONE);
            lblFollow.setVisibility(View.GONE);
            lblReply.setVisibility(View.GONE);

        } else {
            lblBlock.setVisibility(View.VISIBLE);
            lblFollow.setVisibility(View.VISIBLE);
            lblReply.setVisibility(View.VISIBLE);
        }

        // This check runs after the branch above and overrides it. A comment by the user whose
        // profile is being viewed loses follow and reply but keeps the block visibility set above.
        if (userPk.equals(Config.userPk)) {
            lblFollow.setVisibility(View.GONE);
            lblReply.setVisibility(View.GONE);
        }

        txtCommentPk.setText(commentPk);
        txtCommentPk.setTypeface(Config.iranSansNormal);
        txtCommentText.setText(commentText);
        txtCommentText.setTypeface(Config.iranSansNormal);
        txtUserPk.setText(userPk);
        txtUserPk.setTypeface(Config.iranSansNormal);
        lblUserName.setText(userName);
        lblUserName.setTypeface(Config.iranSansNormal);

        lblUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.userPk = userPk;
                Config.IsMyPage = false;

                Intent intent = new Intent(activity, Activity_UserProfile.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        lblUserFullName.setText(userFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        // The full name's tag carries the avatar URL that the avatar click reads.
        lblUserFullName.setTag(userLogo);
        lblUserFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.userPk = userPk;
                Config.IsMyPage = false;

                Intent intent = new Intent(activity, Activity_UserProfile.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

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

        // The avatar is decoded to 85 × 85 pixels and the memory cache is skipped, so each bind
        // reads from the disk cache. ALL keeps both source and result on disk.
        Glide.with(activity)
                .load(userLogo)
                .override(85, 85)
                .fitCenter()
                .centerCrop()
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
                })
                .into(imgUserLogo);
    }
}
