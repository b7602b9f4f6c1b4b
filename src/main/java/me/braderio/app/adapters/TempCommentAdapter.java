/*
 * Shows saved comment templates from a cursor with _id and text columns, each row with edit and
 * delete labels. Edit sets the edit flag and template id in the shared Config fields and opens
 * addTemplate for a result. Delete removes the template through DBHandler and requeries the cursor
 * so the row drops out.
 */
package me.braderio.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import me.braderio.app.R;
import me.braderio.app.database.DBHandler;
import me.braderio.app.dialogs.addTemplate;
import me.braderio.app.utility.Config;

public class TempCommentAdapter extends CursorAdapter {
    private Activity activity;

    public TempCommentAdapter(Activity activity, Cursor cursor) {
        super(activity.getApplicationContext(), cursor);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.row_comment_template, viewGroup, false);
    }

    /**
     * The cursor is final so the delete listener can requery it; it is the adapter's own cursor,
     * positioned on this row during the bind.
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        /******************************************************
         *
         *                Views
         *
         ******************************************************/

        final TextView lblText = (TextView) view.findViewById(R.id.lblText);
        final TextView lblID = (TextView) view.findViewById(R.id.lblID);
        final TextView lblEdit = (TextView) view.findViewById(R.id.lblEdit);
        final TextView lblDelete = (TextView) view.findViewById(R.id.lblDelete);

        /******************************************************
         *
         *                Fonts
         *
         ******************************************************/

        lblEdit.setTypeface(Config.googleMaterial);
        lblDelete.setTypeface(Config.googleMaterial);

        /******************************************************
         *
         *                Get data from sql
         *
         ******************************************************/

        final String id = cursor.getString(cursor.getColumnIndex("_id"));
        // The id is read as a string and shown in lblID; delete parses it back to an int.
        final String text = cursor.getString(cursor.getColumnIndex("text"));

        /******************************************************
         *
         *                Edit and delete listeners, set data
         *
         ******************************************************/

        lblEdit.setTag(id);
        lblEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and id are set before the start, so they hold this row's template when
                // addTemplate opens.
                Config.isEditMode = true;
                Config.tempId = id;
                Intent intent = new Intent(activity , addTemplate.class);
                // Request code 300 lets the activity tell this result apart in onActivityResult.
                activity.startActivityForResult(intent, 300);
            }
        });

        lblDelete.setTag(id);
        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBHandler dbHandler = new DBHandler(activity);
                // Integer.parseInt throws NumberFormatException if _id is not a whole number.
                dbHandler.deleteCommentTemplate(Integer.parseInt(id));
                notifyDataSetChanged();
                // requery reruns the cursor's query so the deleted template no longer appears.
                cursor.requery();
            }
        });

        lblText.setText(text);
        lblText.setTypeface(Config.iranSansNormal);


        lblID.setText(id);


    }
}
