/*
 * Shows side menu entries from two parallel arrays, a title and an icon glyph per position,
 * inflating a fresh row from the given layout on every call.
 */
package me.braderio.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.braderio.app.R;
import me.braderio.app.utility.Config;

public class SideMenuAdapter extends ArrayAdapter<String> {
    private int mViewResourceId;
    Context context;
    private LayoutInflater mInflater;

    /**
     * Titles and Icons share indexes, and Titles sets the count, so Icons needs at least as many
     * entries as Titles.
     */
    private String[] Titles;
    private String[] Icons;


    public SideMenuAdapter(Context ctx,int viewResourceId,String[] titles,String[] icons) {
        super(ctx, viewResourceId, titles);
        context = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Titles = titles;
        Icons = icons;
        mViewResourceId = viewResourceId;
    }

    @Override
    public int getCount() {

        return Titles.length;
    }

    @Override
    public String getItem(int position) {

        return Titles[position];
    }

    @Override
    public long getItemId(int position) {

        // Every entry reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
            view = mInflater.inflate(mViewResourceId, null);

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitles);
        lblTitle.setText(Titles[position]);
        lblTitle.setTypeface(Config.iranSansNormal);

        TextView lblIcon = (TextView) view.findViewById(R.id.lblIcon);
        // The icon is text drawn in the googleMaterial typeface.
        lblIcon.setText(Icons[position]);
        lblIcon.setTypeface(Config.googleMaterial);

        return view;
    }
}
