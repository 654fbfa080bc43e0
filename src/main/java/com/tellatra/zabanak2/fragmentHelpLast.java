/*
 * Offers two actions: opening activityAddQuery to add entries, and restoring the app's main
 * database from a .zbl file. A restore copies the chosen file over the database file in the app's
 * private databases directory with copyDb.copy, calls AnalyticsApplication.init and then opens
 * MainActivity. Write-storage permission is requested when the view is built, since the picker
 * browses /sdcard. onActivityResult restores the same way for request code 1 but skips init.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;

public class fragmentHelpLast extends Fragment {
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_last, container, false);

        Button btnAnswer = (Button) v.findViewById(R.id.fragment_help_last_addAnswer);
        Button btnBackup = (Button) v.findViewById(R.id.fragment_help_last_backup);

        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), activityAddQuery.class));
            }
        });

        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // The request is made each time the view is built while permission is missing. The answer
        // arrives later through onRequestPermissionsResult.
        if (!hasPermission) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker allows one file, starts at /sdcard, falls back to /sdcard on error
                // and lists only zbl files.
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                properties.extensions = new String[]{"zbl"};

                FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
                dialog.setTitle("Select a File .zbl");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {

                        // An empty selection shows a fixed message and restores nothing.
                        if (files.length > 0) {
                            String FilePath = files[0];
                            // The last four characters must be ".zbl": "/sdcard/b.zbl" passes,
                            // while "/sdcard/b.db" shows the formatFile message.
                            if (FilePath.substring(FilePath.length() - 4, FilePath.length()).endsWith(".zbl")) {
                                // restore: overwrite the app database with the selected backup
                                File _file = new File(FilePath);
                                // The target is the main database file by name, so the copy
                                // replaces all stored data at once.
                                File mFolder = new File("/data/data/" + getActivity().getPackageName() + "/databases/" + dbMain.dbName);
                                try {
                                    copyDb.copy(_file, mFolder);
                                    // Reopened, so a backup of an older version is brought up to date.
                                    ((AnalyticsApplication) getActivity().getApplicationContext()).init();
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                    Toast.makeText(getActivity(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    // When the copy fails, the tryAgain message is shown and the
                                    // app stays on this screen.
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), R.string.tryAgain, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.formatFile, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "شما هیچ فایلی را انتخاب نکردید", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK is handled. The path comes from the returned Uri and
        // is checked for the .zbl ending, and a successful copy opens MainActivity. A null Intent
        // skips both the handling and the super call.
        if (data != null) {
            switch (requestCode) {
                case 1: {
                    if (resultCode == getActivity().RESULT_OK) {

                        String FilePath = data.getData().getPath();
                        if (FilePath.substring(FilePath.length() - 4, FilePath.length()).endsWith(".zbl")) {
                            File _file = new File(FilePath);
                            File mFolder = new File("/data/data/" + getActivity().getPackageName() + "/databases/" + dbMain.dbName);
                            try {
                                copyDb.copy(_file, mFolder);
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                Toast.makeText(getActivity(), "restore", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), R.string.tryAgain, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "*.zbl", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_WRITE_STORAGE is recognised, and the handler takes no further action
        // whether it was granted or denied.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }
}
