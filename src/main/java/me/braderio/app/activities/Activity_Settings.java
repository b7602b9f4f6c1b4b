/*
 * Settings screen that binds the layout's views, applies the shared typefaces and turns three
 * switches and two buttons into stored preferences. Each switch writes a "1" or "0" flag through
 * Config, and the auto-like and follow-back switches also start or stop their services. The folder
 * button opens a directory picker whose answer returns through onActivityResult and is saved as
 * the download path. On creation, stored flags are read back onto the switches after their
 * listeners are attached, and a screen-view event is sent to the analytics tracker.
 */
package me.braderio.app.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nononsenseapps.filepicker.FilePickerActivity;

import ir.obvito.utility.DevTools;

import java.util.ArrayList;

import me.braderio.app.R;
import me.braderio.app.Services.AutoFollowBack;
import me.braderio.app.Services.AutoLikeService;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.utility.Config;

public class Activity_Settings extends Activity {

    /**
     * View references filled by initView; they stay null until onCreate has set the content view.
     */
    TextView lblHeader,lblSettingIcon,lbl_Autolike_Title,lbl_Autolike_Dsc,lbl_CmTemplate_Title,lbl_CmTemplate_Dsc,lbl_Flw_Title
            ,lbl_Flw_Dsc,lbl_Download_Dsc;
    Button btnCmList,btnFolderSelect;
    SwitchCompat switchAutoLike,switchCm,switchFlw;

    /**
     * Must run after setContentView, because every findViewById here looks in that layout, and it
     * ends by restoring saved state.
     */
    private void initView(){

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansBold);

        lblSettingIcon = (TextView) findViewById(R.id.lblSettingIcon);
        lblSettingIcon.setTypeface(Config.googleMaterial);

        lbl_Autolike_Title = (TextView) findViewById(R.id.lbl_Autolike_Title);
        lbl_Autolike_Title.setTypeface(Config.iranSansBold);

        lbl_Flw_Title = (TextView) findViewById(R.id.lbl_Flw_Title);
        lbl_Flw_Title.setTypeface(Config.iranSansBold);

        lbl_Autolike_Dsc = (TextView) findViewById(R.id.lbl_Autolike_Dsc);
        lbl_Autolike_Dsc.setTypeface(Config.iranSansNormal);

        lbl_CmTemplate_Title = (TextView) findViewById(R.id.lbl_CmTemplate_Title);
        lbl_CmTemplate_Title.setTypeface(Config.iranSansBold);

        lbl_CmTemplate_Dsc = (TextView) findViewById(R.id.lbl_CmTemplate_Dsc);
        lbl_CmTemplate_Dsc.setTypeface(Config.iranSansNormal);

        lbl_Flw_Dsc = (TextView) findViewById(R.id.lbl_Flw_Dsc);
        lbl_Flw_Dsc.setTypeface(Config.iranSansNormal);

        lbl_Download_Dsc = (TextView) findViewById(R.id.lbl_Download_Dsc);
        lbl_Download_Dsc.setTypeface(Config.iranSansNormal);

        btnCmList = (Button) findViewById(R.id.btnCmList);
        btnCmList.setTypeface(Config.iranSansNormal);
        // Opens the comment template editor. The button is shown only while the comment template
        // switch is on.
        btnCmList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),Activity_CommentTemplate.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        btnFolderSelect = (Button) findViewById(R.id.btnFolderSelect);
        btnFolderSelect.setTypeface(Config.iranSansNormal);
        // Opens the picker in single-directory mode, allowing new folders and starting at external
        // storage.
        btnFolderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                // 1 = directory selection mode
                i.putExtra("nononsense.intent.MODE", 1);
                // Set directory to root directory
                 i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
                // Request code 100 is the value onActivityResult checks; the two must change
                // together.
                startActivityForResult(i, 100);

            }
        });
        switchAutoLike = (SwitchCompat) findViewById(R.id.switchAutoLike);
        // Saves the flag before starting or stopping AutoLikeService, so the stored value and the
        // service agree with the switch.
        switchAutoLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {

                    DevTools.ShowToast("Auto Like Service Started", getApplicationContext());
                    Config.setAutoLike(getApplicationContext(), "1");
                    Intent intent = new Intent(Activity_Settings.this, AutoLikeService.class);
                    startService(intent);
                }else {
                    DevTools.ShowToast("Auto Like Service Stopped", getApplicationContext());
                    Config.setAutoLike(getApplicationContext(), "0");
                    Intent intent = new Intent(Activity_Settings.this, AutoLikeService.class);
                    stopService(intent);
                }

            }
        });

        switchFlw = (SwitchCompat) findViewById(R.id.switchFlw);
        // Same pattern as the auto-like switch, applied to the AutoFollowBack service and its own
        // flag.
        switchFlw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {

                    DevTools.ShowToast("Auto Follow Back Service Started", getApplicationContext());
                    Config.setAutoFollow(getApplicationContext(),"1");
                    Intent intent = new Intent(Activity_Settings.this, AutoFollowBack.class);
                    startService(intent);
                }else {
                    DevTools.ShowToast("Auto Follow Back Service Stopped", getApplicationContext());
                    Config.setAutoFollow(getApplicationContext(),"0");
                    Intent intent = new Intent(Activity_Settings.this, AutoFollowBack.class);
                    stopService(intent);
                }
            }
        });

        switchCm = (SwitchCompat) findViewById(R.id.switchCm);
        // Only shows or hides the template button and stores the flag; no service is involved.
        switchCm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    btnCmList.setVisibility(View.VISIBLE);
                    Config.setCmTemplate(getApplicationContext(),"1");
                }else{
                    btnCmList.setVisibility(View.GONE);
                    Config.setCmTemplate(getApplicationContext(),"0");
                }

            }
        });

        // Runs after the listeners are attached, so restoring a stored "1" goes through
        // onCheckedChanged. That shows the toast, rewrites "1" and starts the service again.
        // Called before the listeners, the switches would show the state without starting any
        // service.
        loadSettings();

        // The cast requires the manifest's application class to be AnalyticsApplication; otherwise
        // it throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_Settings")
                .setAction("View")
                .build());
    }


    /**
     * Only switches things on: a stored "0" leaves each switch and the button as the layout
     * defines them.
     */
    private void loadSettings(){

        if(Config.getAutoLike(getApplicationContext()).equals("1")){
            switchAutoLike.setChecked(true);
        }

        if(Config.getCmTemplate(getApplicationContext()).equals("1")){
            switchCm.setChecked(true);
            // Set explicitly as well, although the checked listener also makes the button visible.
            btnCmList.setVisibility(View.VISIBLE);
        }

        if(Config.getAutoFollow(getApplicationContext()).equals("1")){
            switchFlw.setChecked(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the picker request is handled; cancels and other request
        // codes are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The URI is either a file or a folder, depending on the picker options that were set.
            String path = "";
            // The picker was launched with ALLOW_MULTIPLE false, so this reads the flag echoed
            // back in the result. If it is set, each loop pass overwrites path, so only the last
            // item is kept.
            if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                // ClipData exists from Jelly Bean on; older devices get the choices as the
                // picker's PATHS string list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            path = uri.toString().replace("file:///storage/emulated/0/", "/");
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");

                    if (paths != null) {
                        for (String string : paths) {
                            Uri uri = Uri.parse(string);
                            path = uri.toString().replace("file:///storage/emulated/0/", "/");

                        }
                    }
                }
            } else {
                // Normal single-directory case: the chosen folder arrives as the result's data
                // URI.
                Uri uri = data.getData();
                path = uri.toString().replace("file:///storage/emulated/0/", "/");
            }
            // Saved even if the multiple-choice branch found no items, in which case path is still
            // the empty string it started as.
            Config.setDownloadPath(getApplicationContext(),path);
        }

    }

}
