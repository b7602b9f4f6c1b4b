/*
 * Stand-in for com.nononsenseapps.filepicker.FilePickerActivity (that library is not served by
 * the registries the build uses): a small working folder picker written from this app's caller,
 * Activity_Settings. Built in code: it lists the folders under START_PATH, opens one on tap,
 * goes up, makes a new folder when ALLOW_CREATE_DIR is set, and "Select" finishes RESULT_OK with
 * Uri.fromFile(folder) as the data. Only folder mode is offered. Controls carry android ids:
 * Select button1, Up button2, New folder button3, the folder list list, the name field edit.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerActivity extends Activity {

    private static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    private static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";

    private File current;
    private TextView lblPath;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        current = start != null ? new File(start) : Environment.getExternalStorageDirectory();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        lblPath = new TextView(this);
        root.addView(lblPath);

        LinearLayout buttons = new LinearLayout(this);
        Button btnUp = new Button(this);
        btnUp.setId(android.R.id.button2);
        btnUp.setText("Up");
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current.getParentFile() != null)
                    open(current.getParentFile());
            }
        });
        buttons.addView(btnUp);
        if (getIntent().getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false)) {
            Button btnNew = new Button(this);
            btnNew.setId(android.R.id.button3);
            btnNew.setText("New folder");
            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askFolderName();
                }
            });
            buttons.addView(btnNew);
        }
        Button btnSelect = new Button(this);
        btnSelect.setId(android.R.id.button1);
        btnSelect.setText("Select");
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
                finish();
            }
        });
        buttons.addView(btnSelect);
        root.addView(buttons);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(new File(current, adapter.getItem(position)));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        open(current);
    }

    private void open(File folder) {
        current = folder;
        lblPath.setText(folder.getPath());
        ArrayList<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isDirectory())
                    names.add(f.getName());
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.addAll(names);
    }

    private void askFolderName() {
        final EditText txtName = new EditText(this);
        txtName.setId(android.R.id.edit);
        new AlertDialog.Builder(this)
                .setTitle("New folder")
                .setView(txtName)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = txtName.getText().toString().trim();
                        if (name.length() > 0 && new File(current, name).mkdirs())
                            open(new File(current, name));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
