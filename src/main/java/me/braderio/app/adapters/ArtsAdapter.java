/*
 * Fills a list with one row per object in a JSON array of users, showing each object's name and
 * userpk and loading its logo into a round image. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so view lookups happen only when a row is first inflated.
 * Tapping the image or the name stores the user key in the shared Config fields and opens the
 * profile screen. getCount and getItem accept a null array and report it as empty.
 */
package me.braderio.app.adapters;

import android.app.Activity;
import android.content.Intent;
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

import me.braderio.app.R;
import me.braderio.app.activities.Activity_UserProfile;
import me.braderio.app.utility.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtsAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Supplies the layout inflater, the Glide request lifecycle and the context for starting the
     * profile screen.
     */
    Activity activity;
    /**
     * Source of the rows; a null array counts as zero rows.
     */
    JSONArray jsonArray;

    public ArtsAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the row layout's own root layout_ attributes are not applied;
            // the list sizes the row itself.
            convertView = inflater.inflate(R.layout.row_arts, null);
            holder = new ViewHolder();
            holder.imgPhoto = (CircleImageView) convertView.findViewById(R.id.imgPhoto);
            holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
            holder.lblUserPk = (TextView) convertView.findViewById(R.id.lblUserPk);
            // Later calls for this recycled view read the holder back from the tag instead of
            // searching the view tree again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // getItem returns null for an entry that is not a JSON object, and getString throws
            // for a missing key; either way the catch below skips the rest of this row's binding.
            JSONObject Data = getItem(position);
            final String userpk = Data.getString("userpk");
            String name = Data.getString("name");
            // Logo paths are relative ("~/..."), resolve them against the server host
            String logo = Data.getString("logo").replace("~", "http://203.0.113.10");

            holder.lblUserPk.setText(userpk);
            holder.lblName.setText(name);
            holder.lblName.setTypeface(Config.iranSansNormal);


            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent carries no extras, so the chosen user reaches the profile screen
                    // only through these static Config fields, set before the start.
                    Config.userPk = userpk;
                    Config.IsMyPage = false;

                    Intent intent = new Intent(activity, Activity_UserProfile.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });

            holder.lblName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.userPk = userpk;
                    Config.IsMyPage = false;

                    Intent intent = new Intent(activity, Activity_UserProfile.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });

            // Each bind decodes the logo from the disk cache rather than memory, since the memory
            // cache is skipped. SOURCE keeps the downloaded bytes on disk. Both listener callbacks
            // return false, leaving Glide to show the image or the ic_pic error drawable as usual.
            Glide.with(activity)
                    .load(logo)
                    .override(90, 90)
                    .fitCenter()
                    .error(R.drawable.ic_pic)
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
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
                    .into(holder.imgPhoto);

        } catch (Exception ignored) {
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return null == jsonArray ? 0 : jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null both for an index past the end and for an entry that is not an
        // object.
        return null == jsonArray ? null : jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // optLong yields 0 when the object has no "pk" key.
        return getItem(position).optLong("pk");
    }

    /**
     * Caches the three row views found at inflation so rebinding a recycled row needs no
     * findViewById.
     */
    private class ViewHolder {
        CircleImageView imgPhoto;
        TextView lblName;
        TextView lblUserPk;

    }
}
