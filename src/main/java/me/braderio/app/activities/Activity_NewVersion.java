/*
 * Shows a new-version notice whose text places Config.Caption between two fixed lines, and opens
 * Config.appUrl when the download label is tapped.
 */
package me.braderio.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.utility.Config;

public class Activity_NewVersion extends Activity {
    TextView lblTitle,lblDownload;

    private void initView() {

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText("مژده . نسخه جدید آماده شده"+"\n"+Config.Caption+"\n"+"هم اکنون دانلود نمایید");
        lblTitle.setTypeface(Config.IranSans(getApplicationContext(),false,true));
        lblDownload = (TextView) findViewById(R.id.lblDownload);
        // The download label uses the Material icon font, so its text shows as an icon.
        lblDownload.setTypeface(Config.Material(getApplicationContext()));
        lblDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevTools.OpenURL(Activity_NewVersion.this,Config.appUrl);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newversion);
        initView();
    }
}
