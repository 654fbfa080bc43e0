/*
 * Builds a settings screen whose toggles flip static fields on `app` and save them at once to the
 * "setting" preferences. Two seek bars edit per-group values loaded through `dbMain.getUser`, and
 * each writes its value to `tblGroup` when the user lets go. When the current time has reached
 * `app.expiration` (stored in seconds), most option rows are disabled and their row clicks open
 * `dialog_subscription` instead of changing anything. Backup, file or server restore, the daily
 * goal time picker and the alarm rescheduling are handed off to `backUp`, `copyDb`,
 * `dialog_timepiker` and `alarmBroadCast`. The night-mode toggle finishes and restarts this
 * activity, so `onCreate` runs again and applies the theme before inflating the layout.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The listeners are anonymous inner classes created inside `onCreate`, so Java lets them change
 * state only through these instance fields or read final locals; that is why the group, goal time
 * and `_user_flash` live here.
 */
public class activity_settings_plus extends AppCompatActivity {

    /**
     * Request code passed to `requestPermissions` in `onCreate`; `onRequestPermissionsResult`
     * matches on the same value to know which request came back.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Walks the view tree depth first and calls `setEnabled` on every descendant, but never on
     * `vg` itself. The row container therefore stays enabled and its own click listener still
     * fires, which is how a tap on a locked row can still open the subscription dialog.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }
    /**
     * Inclusive bounds for the level-count seek bar; a `SeekBar` always starts at 0, so its
     * progress is stored as an offset from `minLevel`.
     */
    int maxLevel=25;
    int minLevel=5;

    /**
     * Inclusive bounds, in seconds as the label shows, for the speed-mode seek bar, offset the
     * same way as the level bar.
     */
    int maxSpeedMode=120;
    int minSpeedMode=5;

    /**
     * Row for the current group; the seek bar handlers change it in memory while dragging and read
     * it back when writing to the database.
     */
    User_Flash _user_flash;

    /**
     * Group id read from preferences in `onCreate`, defaulting to 1; it becomes the `id` in the
     * seek bars' `UPDATE` statements.
     */
    int group=0;
    int dailyGoalHour;
    int dailyGoalMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `setTheme` must run before `setContentView`, otherwise the layout is inflated with the
        // old theme; the night-mode restart relies on this order.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_settings_plus);

        // Compares against 0, which is `PackageManager.PERMISSION_GRANTED`. The request is
        // asynchronous, so the screen keeps building while the answer goes to
        // `onRequestPermissionsResult`.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
        LinearLayout btnBackup =(LinearLayout)findViewById(R.id.activity_settings_btnBackup);
        LinearLayout btnRestore =(LinearLayout)findViewById(R.id.activity_settings_btnRestore);
        LinearLayout btnSpeedMode =(LinearLayout)findViewById(R.id.activity_settings_rLayout_speedMode);
        LinearLayout btnLenghLevel =(LinearLayout)findViewById(R.id.activity_settings_rLayout_lenghLevel);
        SeekBar seekBarLenghLevel =(SeekBar)findViewById(R.id.activity_settings_seekBar_lenghLevel);
        final TextView txtLenghLevel =(TextView)findViewById(R.id.activity_settings_txt_lenghLevel);
        SeekBar seekBarLenghSpeedMode =(SeekBar)findViewById(R.id.activity_settings_seekBar_speedMode);
        final TextView txtLenghSpeedMode =(TextView)findViewById(R.id.activity_settings_txt_speedMode);
        final LinearLayout rLayou_BackupAuto = (LinearLayout) findViewById(R.id.activity_settings_rLayout_Backup_auto);
        final CheckBox checkBox_BackupAuto =(CheckBox)findViewById(R.id.activity_settings_checkBox_Backup_auto);
        final LinearLayout rLayou_GoalTime = (LinearLayout) findViewById(R.id.activity_settings_btnDailyGoalTime);
        final TextView txtDailyGoalTime =(TextView)findViewById(R.id.activity_settings_txtDailyGoalTime);
        final LinearLayout rLayou_AutoSoundPlay = (LinearLayout) findViewById(R.id.activity_settings_rLayout_AutoSoundPlay);
        final CheckBox checkBox_AutoSoundPlay =(CheckBox)findViewById(R.id.activity_settings_checkBox_AutoSoundPlay);
        final LinearLayout rLayou_SpeedMode_enable = (LinearLayout) findViewById(R.id.activity_settings_rLayout_speedMode_enable);
        final CheckBox checkBox_speedMode =(CheckBox)findViewById(R.id.activity_settings_checkBox_SpeedMode);
        final LinearLayout rLayou_nightMode = (LinearLayout) findViewById(R.id.activity_settings_rLayout_nightMode);
        final CheckBox checkBox_nightMode =(CheckBox)findViewById(R.id.activity_settings_checkBox_nightMode);
        final LinearLayout btnGroupVerb =(LinearLayout)findViewById(R.id.activity_settings_rLayout_verb);
        final CheckBox checkBox_verb =(CheckBox)findViewById(R.id.activity_settings_checkBox_verb);
        final LinearLayout btnSortRandom =(LinearLayout)findViewById(R.id.activity_settings_rLayout_RandomSort);
        final CheckBox checkBox_SortRandom =(CheckBox)findViewById(R.id.activity_settings_checkBox_randomSort);
        final LinearLayout rLayou_autoDownload = (LinearLayout) findViewById(R.id.activity_settings_rLayout_enableAutoDownload);
        final CheckBox checkBox_autoDowload =(CheckBox)findViewById(R.id.activity_settings_checkBox_enableAutoDownload);


        //enable & disable system for not premium user
        if (System.currentTimeMillis() >= app.expiration * 1000L) {
            // `app.expiration` is in seconds and `currentTimeMillis` in milliseconds, so it is
            // scaled by 1000; for example an expiration of 1000 s locks the screen from 1,000,000
            // ms on. Only each container's children are disabled here.
            disableEnableControls(false, rLayou_BackupAuto);
            disableEnableControls(false, btnSpeedMode);
            disableEnableControls(false, btnLenghLevel);
            disableEnableControls(false, btnBackup);
            disableEnableControls(false, btnRestore);
            disableEnableControls(false, rLayou_AutoSoundPlay);
            disableEnableControls(false, rLayou_SpeedMode_enable);
            disableEnableControls(false, rLayou_nightMode);
            disableEnableControls(false, btnGroupVerb);
            disableEnableControls(false, rLayou_GoalTime);
            disableEnableControls(false, btnSortRandom);
            disableEnableControls(false, rLayou_autoDownload);
        }


        //click on seekBarLenghSpeedMode
        btnSpeedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seek bar inside this row is disabled for a locked user, so a tap on the row
                // container is the only feedback; for an active subscription this click does
                // nothing and the seek bar takes the input.
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                }
            }
        });
        //click on seekBarLenghLevel
        btnLenghLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                }
            }
        });


        // Initial checkbox states come from the static fields on `app`, which every toggle below
        // writes back to, keeping the UI and those fields in step.
        checkBox_AutoSoundPlay.setChecked(app.autoSoundPlay);
        checkBox_nightMode.setChecked(app.nightMode);
        checkBox_speedMode.setChecked(app.speedMode);
        checkBox_verb.setChecked(app.verb);
        checkBox_SortRandom.setChecked(app.randomSort);
        checkBox_autoDowload.setChecked(app.enable_autoDownload);
        checkBox_BackupAuto.setChecked(app.enable_BackupAuto);

        // Mode 0 is `MODE_PRIVATE`. With no saved values the goal time defaults to 21:00 and the
        // group to 1; the minute key is spelled "dailyGoalMinuter" and must match everywhere it is
        // read or written.
        final SharedPreferences sh = getSharedPreferences("setting", 0);
        group = sh.getInt("group", 1);
        dailyGoalHour = sh.getInt("dailyGoalHour", 21);
        dailyGoalMinute = sh.getInt("dailyGoalMinuter", 0);


        // Loads the numeric settings of the current group; the two seek bars below are initialised
        // from this object.
        _user_flash =dbMain.getUser(group,getApplicationContext());

        txtLenghLevel.setText(getString(R.string.countLevel)+" "+_user_flash.lenghLevel);
        // Maps the stored value onto a zero-based bar: max is 25 − 5 = 20, and a stored level of
        // 12 becomes progress 7.
        seekBarLenghLevel.setMax(maxLevel-minLevel);
        seekBarLenghLevel.setProgress(_user_flash.lenghLevel-minLevel);

        txtLenghSpeedMode.setText(getString(R.string.speedModeSpeed)+_user_flash.lenghSpeedMode +" "+getString(R.string.second));
        // Same mapping for speed: max is 120 − 5 = 115, and a stored 30 seconds becomes progress
        // 25.
        seekBarLenghSpeedMode.setMax(maxSpeedMode-minSpeedMode);
        seekBarLenghSpeedMode.setProgress(_user_flash.lenghSpeedMode-minSpeedMode);


        rLayou_BackupAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click checks the subscription again at click time, because it may expire
                // while the screen is open.
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    // Flips the static flag first, then mirrors it in the checkbox. `commit`
                    // writes synchronously, so the value is stored before the handler returns.
                    app.enable_BackupAuto = !app.enable_BackupAuto;
                    checkBox_BackupAuto.setChecked(app.enable_BackupAuto);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("enableBackupAuto", app.enable_BackupAuto);
                    shEditor.commit();
                }
            }
        });
        checkBox_BackupAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a locked user this checkbox is disabled, so in that state the row listener
                // above handles the tap; here the toggle is applied directly under the same
                // "enableBackupAuto" key.
                app.enable_BackupAuto = !app.enable_BackupAuto;
                checkBox_BackupAuto.setChecked(app.enable_BackupAuto);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableBackupAuto", app.enable_BackupAuto);
                shEditor.commit();
            }
        });



        // Zero-pads both parts, so hour 9 and minute 5 show as "09:05".
        txtDailyGoalTime.setText(String.format("%02d:%02d",dailyGoalHour,dailyGoalMinute));
        rLayou_GoalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {

                    // The listener is attached after `show()`. The dismiss handler is still called
                    // when the dialog closes, because it is registered before the user can dismiss
                    // it.
                    dialog_timepiker _dialog_timepiker = new dialog_timepiker(activity_settings_plus.this);
                    _dialog_timepiker.show();
                    _dialog_timepiker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                            // Re-reads both values from the same preferences rather than the
                            // fields, so whatever is stored when the dialog closes is what the
                            // label shows.
                            dailyGoalHour=sh.getInt("dailyGoalHour",21);
                            dailyGoalMinute=sh.getInt("dailyGoalMinuter",0);
                            txtDailyGoalTime.setText(String.format("%02d:%02d",dailyGoalHour,dailyGoalMinute));

                            // Reschedules the daily reminder after every dismissal so that it uses
                            // the time just read.
                            alarmBroadCast.addAlarm(activity_settings_plus.this);

                        }
                    });
                }
            }
        });
        rLayou_autoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Toggles auto-download with no subscription check and saves it under
                    // "enable_autoDownload".
                    app.enable_autoDownload = !app.enable_autoDownload;
                    checkBox_autoDowload.setChecked(app.enable_autoDownload);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("enable_autoDownload", app.enable_autoDownload);
                    shEditor.commit();

            }
        });
        checkBox_autoDowload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_autoDownload=!app.enable_autoDownload;
                checkBox_autoDowload.setChecked(app.enable_autoDownload);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enable_autoDownload",app.enable_autoDownload);
                shEditor.commit();
            }
        });



        rLayou_AutoSoundPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    // Auto sound play is saved under "autoSoundPlay"; the bare checkbox listener
                    // further down writes the same key.
                    app.autoSoundPlay = !app.autoSoundPlay;
                    checkBox_AutoSoundPlay.setChecked(app.autoSoundPlay);

                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("autoSoundPlay", app.autoSoundPlay);
                    shEditor.commit();
                }
            }
        });


        checkBox_verb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most checkbox listeners here, this one repeats the subscription check
                // before toggling "verb".
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    app.verb = !app.verb;
                    checkBox_verb.setChecked(app.verb);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("verb", app.verb);
                    shEditor.commit();
                }
            }
        });
        btnGroupVerb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles and saves "verb" from the row with no subscription check.
                app.verb = !app.verb;
                checkBox_verb.setChecked(app.verb);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("verb",app.verb);
                shEditor.commit();
            }
        });



        checkBox_AutoSoundPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.autoSoundPlay = !app.autoSoundPlay;
                checkBox_AutoSoundPlay.setChecked(app.autoSoundPlay);

                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("autoSoundPlay", app.autoSoundPlay);
                shEditor.commit();
            }
        });

        rLayou_nightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    // The preference is committed before `finish()`, so the new instance started
                    // next reads the updated mode during its `onCreate`.
                    app.nightMode = !app.nightMode;
                    checkBox_nightMode.setChecked(app.nightMode);

                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("nightMode", app.nightMode);
                    shEditor.commit();
                    // Finishing and starting a fresh copy is what makes the theme change visible,
                    // since `setTheme` only takes effect before inflation.
                    finish();
                    startActivity(new Intent(activity_settings_plus.this, activity_settings_plus.class));
                }
            }
        });

        checkBox_nightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip, commit and restart as the row handler, reached when the checkbox
                // itself is tapped while enabled.
                app.nightMode = !app.nightMode;
                checkBox_nightMode.setChecked(app.nightMode);

                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("nightMode", app.nightMode);
                shEditor.commit();
                finish();
                startActivity(new Intent(activity_settings_plus.this, activity_settings_plus.class));
            }
        });

        rLayou_SpeedMode_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    // Saves the speed-mode on/off flag; the speed length itself is stored per
                    // group in `tblGroup` by the seek bar.
                    app.speedMode = !app.speedMode;
                    checkBox_speedMode.setChecked(app.speedMode);

                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("speedMode", app.speedMode);
                    shEditor.commit();
                }
            }
        });

        btnSortRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {
                    // Saves the sort-order flag under "randomSort"; the checkbox listener below
                    // writes the same key.
                    app.randomSort = !app.randomSort;
                    checkBox_SortRandom.setChecked(app.randomSort);

                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putBoolean("randomSort", app.randomSort);
                    shEditor.commit();
                }
            }
        });
        checkBox_SortRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.randomSort = !app.randomSort;
                checkBox_SortRandom.setChecked(app.randomSort);

                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("randomSort", app.randomSort);
                shEditor.commit();
            }
        });


        checkBox_speedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.speedMode = !app.speedMode;
                checkBox_speedMode.setChecked(app.speedMode);

                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("speedMode", app.speedMode);
                shEditor.commit();
            }
        });



        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `backUpToServer` is called with `true` on every tap, before the subscription
                // check runs.
                backUp backUp1=new backUp();
                backUp1.backUpToServer(activity_settings_plus.this,true);

                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                }
                else {
                    if (System.currentTimeMillis() >= app.expiration * 1000L) {
                        new dialog_subscription(activity_settings_plus.this).show();
                    } else {

                        // Path shown to the user in the toast, built from the external storage
                        // root plus "/zabanak/backUp.zbl".
                        String pach = Environment.getExternalStorageDirectory().getPath() + "/zabanak/backUp.zbl";
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.backUp) + "\n" + pach, Toast.LENGTH_LONG).show();

                        // Local backup is created with the name "backUp" through the application
                        // context, so it does not hold on to this activity.
                        backUp1.backUp(getApplicationContext(), "backUp");

                    }
                }


            }
        });
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() >= app.expiration * 1000L) {
                    new dialog_subscription(activity_settings_plus.this).show();
                } else {

                    // Anchors the menu to the tapped row. Items use ids 1 (restore from a file)
                    // and 2 (restore from the server), and the click handler below branches on
                    // those ids.
                    PopupMenu popup = new PopupMenu(activity_settings_plus.this, v);

                    popup.getMenu().add(1, 1, 1, getString(R.string.restore));
                    popup.getMenu().add(1, 2, 1, getString(R.string.restoreFromServer));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 1) {
                                // The static refresh flag is raised whenever group data may
                                // change, as the seek bar handlers also do.
                                mainFragment_new.IsRefresh = true;
                                // The picker allows one file only, no folders, starts and falls
                                // back at "/sdcard", and lists only files ending in "zbl".
                                DialogProperties properties = new DialogProperties();
                                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                                properties.selection_type = DialogConfigs.FILE_SELECT;
                                properties.root = new File("/sdcard");
                                properties.error_dir = new File("/sdcard");
                                properties.extensions = new String[]{"zbl"};
                                FilePickerDialog dialog = new FilePickerDialog(activity_settings_plus.this, properties);
                                dialog.setTitle("Select a File .zbl");

                                dialog.setDialogSelectionListener(new DialogSelectionListener() {

                                    @Override
                                    public void onSelectedFilePaths(String[] files) {

                                        // An empty selection shows a prompt to pick a file and
                                        // leaves the database untouched.
                                        if (files.length > 0) {
                                            String FilePath = files[0];
                                            // Takes the last four characters and checks them for
                                            // ".zbl"; for "/sdcard/a.zbl" the tail is ".zbl" and
                                            // the restore goes ahead.
                                            if (FilePath.substring(FilePath.length() - 4, FilePath.length()).endsWith(".zbl")) {
                                                File _file = new File(FilePath);
                                                // Destination is the app's private database file
                                                // named by `dbMain.dbName`, so the picked backup is
                                                // copied over the live database.
                                                final File mFolder = new File("/data/data/" + getApplication().getPackageName() + "/databases/" + dbMain.dbName);
                                                try {
                                                    // After the copy, `init()` is called on the
                                                    // application object, then the screen is left and a
                                                    // success toast is shown. An `IOException` skips all
                                                    // three and shows the retry message instead.
                                                    copyDb.copy(_file, mFolder);
                                                    ((AnalyticsApplication) getApplicationContext()).init();

                                                    onBackPressed();

                                                    Toast.makeText(getApplicationContext(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), R.string.tryAgain, Toast.LENGTH_SHORT).show();
                                                }

                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.formatFile, Toast.LENGTH_SHORT).show();

                                            }

                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.pleaseSellectFile, Toast.LENGTH_LONG).show();

                                        }

                                    }
                                });
                                dialog.show();

                            } else if (item.getItemId() == 2) {
                                mainFragment_new.IsRefresh = true;
                                // Server restore is handed to `backUp` with this activity as its
                                // context.
                                backUp backUp1 = new backUp();
                                backUp1.restoreBckupServer(activity_settings_plus.this);

                            }

                            // Returning true reports the menu click as handled.
                            return true;
                        }
                    });

                    popup.show();
                }
            }
        });


        seekBarLenghLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs on every step of a drag: the label and the in-memory value update live,
                // turning progress 7 into level 12.
                txtLenghLevel.setText(getString(R.string.countLevel)+(minLevel +i));
                _user_flash.lenghLevel=minLevel+i;
             }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                    // The database is written only once per drag, when the finger lifts, using the
                    // last value `onProgressChanged` stored.
                    mainFragment_new.IsRefresh=true;
                SQLiteDatabase db = ((AnalyticsApplication) getApplication()).sq;
                // The new value and the group id are inserted into the SQL text; for level 12 and
                // group 1 this becomes "UPDATE tblGroup SET lenghLevel = 12 where id=1".
                db.execSQL("UPDATE tblGroup SET lenghLevel = "+_user_flash.lenghLevel+ " where id="+group);

            }
        });


        seekBarLenghSpeedMode.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 25 plus the minimum of 5 shows and stores 30 seconds.
                txtLenghSpeedMode.setText(getString(R.string.speedModeSpeed)+" "+(minSpeedMode +i)+" "+getString(R.string.second));
                _user_flash.lenghSpeedMode=minSpeedMode +i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mainFragment_new.IsRefresh=true;
                SQLiteDatabase db = ((AnalyticsApplication) getApplication()).sq;
                // Same write-on-release pattern as the level bar, updating the `lenghSpeedMode`
                // column of the current group.
                db.execSQL("UPDATE tblGroup SET lenghSpeedMode = "+_user_flash.lenghSpeedMode+ " where id="+group);

            }
        });

    }// end onCreate
    //Restore from a picked file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result `Intent` skips the whole handler, including the call to `super`.
        if (data != null) {
            switch (requestCode) {

                case 1:
                    // -1 is `Activity.RESULT_OK`; a cancelled pick leaves the database unchanged.
                    if (resultCode == -1) {
                        // Uses the URI's path component directly as a file path for the same
                        // ".zbl" tail check used by the picker restore.
                        String FilePath = data.getData().getPath();
                        if (FilePath.substring(FilePath.length() - 4, FilePath.length()).endsWith(".zbl")) {
                            File _file = new File(FilePath);
                            final File mFolder = new File("/data/data/" + this.getApplication().getPackageName() + "/databases/" + dbMain.dbName);
                            {
                                try {
                                    // On success it opens `MainActivity` rather than going back,
                                    // then shows the restore toast; an `IOException` shows the
                                    // retry message.
                                    copyDb.copy(_file, mFolder);

                                    Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                                    this.startActivity(intent);

                                    Toast.makeText(this.getApplicationContext(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(this.getApplicationContext(), R.string.tryAgain, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            Toast.makeText(this.getApplicationContext(), R.string.formatFile, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
            }
            // Reached only inside the `data != null` branch, for any request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty results array occurs when the request is interrupted, so it is treated
                // the same as a denial and only a long toast is shown.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy must happen here, before `onCreate` inflates
        // any views, so that its font handling applies to them.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
