/*
 * Adds a new comment template or edits an existing one, on a dialog-styled screen backed by
 * DBHandler. Config.isEditMode and Config.tempId, set before launch, choose the mode. In edit mode
 * the stored text is loaded into the field first. Saving writes to the database and finishes with
 * result 300, and backing out returns 404.
 */
package me.braderio.app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import me.braderio.app.R;
import me.braderio.app.database.CommentTemplate;
import me.braderio.app.database.DBHandler;
import me.braderio.app.utility.Config;

public class addTemplate extends Activity {

    EditText txtComment;
    Button btnAddComment;
    DBHandler dbHandler;

    private void iniView(){
        dbHandler = new DBHandler(getApplicationContext());
        txtComment = (EditText) findViewById(R.id.txtComment);
        txtComment.setTypeface(Config.iranSansNormal);
        btnAddComment = (Button) findViewById(R.id.btnAddComment);
        btnAddComment.setTypeface(Config.iranSansNormal);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read again at click time, so it must not change while the screen is
                // open. tempId must parse as an int or this throws.
                if(Config.isEditMode){
                    dbHandler.updateTemplate(Integer.parseInt(Config.tempId),txtComment.getText().toString());
                }else{
                    // New rows are built from the field text only; an empty field is stored as
                    // given.
                    dbHandler.addCommentTemplate(new CommentTemplate(txtComment.getText().toString()));
                }
                Intent i = new Intent();
                i.putExtra("result",300);
                setResult(RESULT_OK,i);
                finish();
            }
        });
        if(Config.isEditMode){
            // Reads the "text" column of the row for tempId and closes the cursor right away, so
            // the field keeps only a copy of the text.
            Cursor cr = dbHandler.getCommentTemplateById(Integer.parseInt(Config.tempId));
            txtComment.setText(cr.getString(cr.getColumnIndex("text")));
            cr.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
        setContentView(R.layout.activity_addtemplate);
        iniView();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen.
        Intent i = new Intent();
        i.putExtra("result",404);
        setResult(RESULT_OK,i);
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
        finish();
    }

}
