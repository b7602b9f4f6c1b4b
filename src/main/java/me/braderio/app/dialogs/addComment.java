/*
 * Posts a comment on the post whose key is in Config.postPk, as a dialog-styled screen that
 * returns its outcome to the caller. iniView wires the views, and a spinner can fill or extend the
 * text from stored templates when Config.getCmTemplate gives "1". A mention from
 * Config.replyMention is put in front of the text. Pressing the button shows a blocking progress
 * and runs CommentTask in the background. On a reply whose status is "ok" the screen finishes with
 * result 300, and backing out gives 404.
 */
package me.braderio.app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;

import java.util.List;

import me.braderio.app.R;
import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class addComment extends Activity {

    /**
     * Created once in initProgress and shown by the button; CommentTask.onPostExecute dismisses
     * it.
     */
    PrettyProgress prettyProgress;
    Requests requests;
    EditText txtComment;
    Spinner dropCommentTemplate;
    Button btnAddComment;
    DBHandler dbHandler;
    List<String> items;
    /**
     * Written on the background thread and read in onPostExecute. It starts false and only an "ok"
     * status sets it true.
     */
    boolean isDone = false;
    /**
     * Snapshot of the text taken on the UI thread at click time, so the background task never
     * reads the EditText.
     */
    String CommentText = "";

    private void initProgress(String title) {
        // Not cancellable, so the user cannot dismiss the progress and tap again while a request
        // is running.
        prettyProgress = PrettyProgress.create(this)
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(title)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);
    }

    private void iniView() {
        //base
        dbHandler = new DBHandler(getApplicationContext());
        requests = new Requests(getApplicationContext());
        //dropdown
        dropCommentTemplate = (Spinner) findViewById(R.id.dropCommentTemplate);
        dropCommentTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 is treated as "no template"; any higher index picks a template from
                // items.
                if(i>0){
                    // Text starting with "@" carries a mention, so the template is appended after
                    // it rather than replacing it. For example, "@bob " plus template "Nice"
                    // becomes "@bob  Nice".
                    if(txtComment.getText().toString().startsWith("@")){
                        txtComment.setText(txtComment.getText().toString()+" "+items.get(i));
                    }else{
                        txtComment.setText(items.get(i));
                    }
                }else{
                    if(txtComment.getText().toString().startsWith("@")){
                        // Choosing entry 0 again deletes that entry's text from a mention-prefixed
                        // comment; without a mention the field is cleared.
                        txtComment.setText(txtComment.getText().toString().replace(items.get(i),""));
                    }else{
                        txtComment.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //txt
        txtComment = (EditText) findViewById(R.id.txtComment);
        txtComment.setTypeface(Config.iranSansNormal);
        //btn
        btnAddComment = (Button) findViewById(R.id.btnAddComment);
        btnAddComment.setTypeface(Config.iranSansNormal);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prettyProgress.show();
                CommentText = txtComment.getText().toString();
                CommentTask commentTask = new CommentTask();
                commentTask.execute();
            }
        });
        //mention
        if(!Config.replyMention.equals("")){
            txtComment.setText(Config.replyMention+" ");
        }
        //progress
        initProgress("Please wait...");
        //template
        if(Config.getCmTemplate(getApplicationContext()).equals("1")){
            // With the template setting off, the spinner is hidden and items stays unset, so the
            // listener never fires.
            loadTemplate();
        }else{
            dropCommentTemplate.setVisibility(View.GONE);
        }
    }

    private void loadTemplate(){
        items = dbHandler.getAllTemplate();
        // A list with one or no entries holds nothing beyond entry 0, so the spinner is hidden
        // instead.
        if(items.size() > 1){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dropCommentTemplate.setAdapter(dataAdapter);
        }else{
            dropCommentTemplate.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
        setContentView(R.layout.activity_addcomment);
        iniView();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Both outcomes return RESULT_OK, so the caller must read the "result" extra; 404 means
        // nothing was posted. The result is set before super finishes the screen.
        i.putExtra("result",404);
        setResult(RESULT_OK,i);
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
        finish();
    }

    private class CommentTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try{
                // Sends the post key, the stored user key as a string and the snapshot text; any
                // thrown exception turns result into "".
                result = requests.AddComment(Config.postPk,String.valueOf(Config.getUserPk(getApplicationContext())),CommentText);
                // Only a reply containing "status" is parsed as JSON. Any other reply clears
                // isDone, but a non-"ok" status leaves it unchanged.
                if(result.contains("status")){
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.optString("status").equals("ok")){
                        isDone = true;
                    }
                }else {
                    isDone = false;
                }
            }catch (Exception e){
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            prettyProgress.dismiss();
            // On success the caller gets result 300 and the screen closes; otherwise it stays open
            // with its text for another try.
            if(isDone){
                DevTools.ShowToast("\u0646\u0638\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f",getApplicationContext());
                Intent i = new Intent();
                i.putExtra("result",300);
                setResult(RESULT_OK,i);
                finish();
            }else{
                DevTools.ShowToast("Try again...",getApplicationContext());
            }
        }
    }

}
