/*
 * Shows search results from a JSON array, one row per entry, where each entry holds a "user"
 * object with pk, username, full name, picture URL and friendship status. Rows are recycled
 * through a ViewHolder kept in the row's tag, so each bind sets every text, tag, listener and
 * visibility again. Name taps store the pk in the shared Config fields and open the profile
 * screen. The follow label shows only for users not yet followed, and its tap sends a follow
 * request on a worker thread and reports the reply on the main thread. All binding sits in one
 * try, so a missing JSON key stops the rest of that row's binding.
 */
package me.braderio.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter implements ListAdapter {

    Activity activity;
    /**
     * May be null; getCount and getItem then treat the list as empty.
     */
    private final JSONArray jsonArray;

    public SearchAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        /*****************************************
         *
         *         ViewHolder
         *
         *******************************************/

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        /*****************************************
         *
         *         check convertView
         *
         *******************************************/

        if (convertView == null) {
            // No parent is passed, so the layout's root layout parameters are not applied, and the
            // list attaches the row itself.
            convertView = inflater.inflate(R.layout.row_search_users, null);

            holder = new ViewHolder();
            holder.imgUserLogo = (CircleImageView) convertView.findViewById(R.id.imgUserLogo);
            holder.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
            holder.lblUserFullName = (TextView) convertView.findViewById(R.id.lblUserFullName);
            holder.lblFollow = (TextView) convertView.findViewById(R.id.lblFollow);
            holder.txtUserPk = (TextView) convertView.findViewById(R.id.txtUserPk);
            /*****************************************
             *
             *         Set tag
             *
             *******************************************/
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            /*****************************************
             *
             *         Get information from item json
             *
             *******************************************/

            JSONObject rows = getItem(position);
            // getJSONObject and getBoolean throw when a key is missing, so a user without
            // friendship_status.is_private fails here before any text is set.
            boolean is_private = rows.getJSONObject("user").getJSONObject("friendship_status").getBoolean("is_private");
            // optLong yields 0 for a missing pk, so such a user gets the pk "0", while a pk of
            // 12345 becomes "12345". The string is final for the listeners below.
            final String pk = String.valueOf(rows.getJSONObject("user").optLong("pk"));
            holder.lblUserName.setText(rows.getJSONObject("user").optString("username"));
            holder.lblUserFullName.setText(rows.getJSONObject("user").optString("full_name"));
            holder.txtUserPk.setText(String.valueOf(rows.getJSONObject("user").optLong("pk")));
            // The picture URL is kept as the tag of both name labels.
            holder.lblUserFullName.setTag(rows.getJSONObject("user").optString("profile_pic_url"));


            /*****************************************
             *
             *         Full Name
             *
             *******************************************/

            holder.lblUserFullName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both name labels store this row's pk and the flag in Config before starting
                    // the profile screen, so it starts with this user.
                    Config.userPk = pk;
                    Config.IsMyPage = false;
                    Intent i = new Intent(activity, Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            });


            /*****************************************
             *
             *         UserName
             *
             *******************************************/

            holder.lblUserName.setTag(rows.getJSONObject("user").optString("profile_pic_url"));

            holder.lblUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Config.userPk = pk;
                    Config.IsMyPage = false;
                    Intent i = new Intent(activity, Activity_UserProfile.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            });

            /*****************************************
             *
             *         lblFollow
             *
             *******************************************/

            holder.lblFollow.setTag(pk);
            // The tag set just above holds this row's pk, and the tap reads it back from the
            // clicked view.
            holder.lblFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {


                    /***********************************************************************************************
                     *
                     *        Variable , Handler , Runnable
                     *
                     ***********************************************************************************************/

                    final Requests requests = new Requests(activity.getApplicationContext());
                    // This Handler posts to the click's thread, the main thread, where Follow's
                    // reply is handled; Follow runs on a worker thread, as a device refuses the
                    // network on the main thread.
                    final Handler handler = new Handler();
                    // One slot for the worker thread's reply, since the runnable can capture only
                    // final locals.
                    final String[] reply = new String[1];

                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The toast follows Follow: sent only for a reply whose status is
                            // "ok". Any other reply, or an exception, asks to try again.
                            try {
                                // For example, {"status":"ok"} shows the sent toast. A reply
                                // without status gives an empty string from optString, and an
                                // unparsable reply throws and is caught; both end in the retry
                                // toast. The follow label stays visible either way.
                                if (new JSONObject(reply[0]).optString("status").equals("ok")) {
                                    DevTools.ShowToast("Follow request sent .", activity);
                                    return;
                                }
                            } catch (Exception ignored) {

                            }
                            DevTools.ShowToast("Try again...", activity);
                        }
                    };
                    // A new thread per tap runs the request, stores the reply, then posts the
                    // runnable to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reply[0] = requests.Follow(view.getTag().toString());
                            handler.post(runnable);
                        }
                    }).start();
                }
            });


            /*****************************************
             *
             *         Font
             *
             *******************************************/

            holder.lblUserName.setTypeface(Config.iranSansNormal);
            holder.lblUserFullName.setTypeface(Config.iranSansNormal);
            holder.lblFollow.setTypeface(Config.googleMaterial);

            /*****************************************
             *
             *         For follow button
             *
             *******************************************/

            boolean following = rows.getJSONObject("user").getJSONObject("friendship_status").getBoolean("following");
            // Both branches set visibility, so a recycled row does not keep the state of the user
            // it showed before; getBoolean throws if following is missing.
            if (following) {
                holder.lblFollow.setVisibility(View.GONE);
            } else {
                holder.lblFollow.setVisibility(View.VISIBLE);
            }

            /*****************************************
             *
             *         Set  glide library
             *
             *******************************************/

            Glide.with(activity)
                    .load(rows.getJSONObject("user").optString("profile_pic_url"))
                    .override(80, 80).error(R.drawable.ic_pic).fitCenter().centerCrop().
                    skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        // Both callbacks return false, so Glide goes on to show the image, or
                        // ic_pic if the load fails, in the holder's image view. The load is 80 by
                        // 80 pixels, skips the memory cache and caches source and result on disk.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                    })
                    .into(holder.imgUserLogo);


        } catch (Exception ignored) {

        }

        // Returned even if binding threw, showing whatever the steps before the error had set.
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the array's entries; a null array gives zero rows.
        return (null == jsonArray ? 0 : jsonArray.length());
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null for an index out of range or for an entry that is not an
        // object.
        return (null == jsonArray ? null : jsonArray.optJSONObject(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's top-level pk, or 0 when absent, as optLong returns.
        return getItem(position).optLong("pk");
    }

    /*****************************************
     *
     *         Class for viewholder
     *
     *******************************************/

    private class ViewHolder {

        /**
         * Row views are found once when the row is inflated and reused on later binds, sparing a
         * findViewById per bind.
         */
        CircleImageView imgUserLogo;

        TextView lblUserName;

        TextView lblUserFullName;

        TextView lblFollow;

        TextView txtUserPk;

    }
}
