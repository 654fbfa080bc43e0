/*
 * A settings screen that shows the stored options as checkboxes, writes each toggle both to static
 * flags on app and to the private "setting" SharedPreferences file, and opens dialogs or other
 * activities for the remaining options. onCreate first applies the theme and asks for
 * write-storage permission, then binds every row and listener; onRequestPermissionsResult reports
 * a refusal. onActivityResult handles request code 1 by copying a picked .zbl file over the app's
 * database file and then returning to MainActivity. All inflated views go through the Calligraphy
 * wrapper installed in attachBaseContext.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_settings extends AppCompatActivity {

    /**
     * User record fetched in onCreate from dbMain for the group number stored under the "group"
     * key.
     */
    User_Flash _user_flash;
    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult to pick out the storage-permission answer.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, because views inflated afterwards take
        // their styling from the theme already in place.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_settings);

        // The permission request runs on each onCreate while the grant is missing; the user's
        // answer arrives asynchronously in onRequestPermissionsResult, so the screen is built
        // without waiting for it.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }


        final LinearLayout btnSettingsPlus = (LinearLayout) findViewById(R.id.activity_settings_btnSettgsPlus);
        final LinearLayout btnAbout = (LinearLayout) findViewById(R.id.activity_settings_btnAbout);
        LinearLayout btnFont = (LinearLayout) findViewById(R.id.activity_settings_btnFont);
        LinearLayout btnSund = (LinearLayout) findViewById(R.id.activity_settings_btnSund);
        LinearLayout btnTime = (LinearLayout) findViewById(R.id.activity_settings_btnTime);
        LinearLayout btnTheme = (LinearLayout) findViewById(R.id.activity_settings_btnTheme);
        LinearLayout btnGroupSetting = (LinearLayout) findViewById(R.id.activity_settings_btnGroupSetting);
        LinearLayout btnGroupLanguage = (LinearLayout) findViewById(R.id.activity_settings_btnLanguage);


        final LinearLayout rLayou_animation = (LinearLayout) findViewById(R.id.activity_settings_rLayout_animation);
        final CheckBox checkBox_animation = (CheckBox) findViewById(R.id.activity_settings_checkBox_animation);


        final LinearLayout rLayou_flip = (LinearLayout) findViewById(R.id.activity_settings_rLayout_enableflip);
        final CheckBox checkBox_flip = (CheckBox) findViewById(R.id.activity_settings_checkBox_enableFlip);

        final LinearLayout rLayou_notifaction = (LinearLayout) findViewById(R.id.activity_settings_rLayout_notifaction);
        final CheckBox checkBox_notifaction = (CheckBox) findViewById(R.id.activity_settings_checkBox_notifaction);


        final LinearLayout rLayou_notifaction_dailyGoal = (LinearLayout) findViewById(R.id.activity_settings_rLayout_notifaction_dailyGoal);
        final CheckBox checkBox_notifaction_dailyGoal = (CheckBox) findViewById(R.id.activity_settings_checkBox_notifaction_dailyGoal);


        final LinearLayout rLayou_enableSound = (LinearLayout) findViewById(R.id.activity_settings_rLayout_enableSound);
        final CheckBox checkBox_enableSound = (CheckBox) findViewById(R.id.activity_settings_checkBox_enableSound);


        // The checkboxes are seeded from the in-memory flags on app, not from the
        // SharedPreferences file read below, so they show whatever those flags hold when the
        // screen opens.
        checkBox_animation.setChecked(app.enable_animation);
        checkBox_flip.setChecked(app.flip);
        checkBox_notifaction.setChecked(app.enable_notifaction);
        checkBox_notifaction_dailyGoal.setChecked(app.enable_notifaction_dailyGoal);
        checkBox_enableSound.setChecked(app.enable_sound);

        final SharedPreferences sh = getSharedPreferences("setting", MODE_PRIVATE);

        // Overwrites the field's initial 0; when no "group" key has been saved, group 1 is used.
        group = sh.getInt("group", 1);

        _user_flash = dbMain.getUser(group, getApplicationContext());

        btnSettingsPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity_settings.this, activity_settings_plus.class));
            }
        });

        btnGroupLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_choice_language _dialog_choice_language = new dialog_choice_language(activity_settings.this);
                _dialog_choice_language.show();

            }
        });

        btnGroupSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user_switch _dialog_user_switch = new dialog_user_switch(activity_settings.this);
                _dialog_user_switch.show();
            }
        });


        // Each setting has two listeners, one on the checkbox and one on its surrounding row,
        // doing the same thing: invert the flag on app, force the checkbox to match it, and save
        // it. Clicking the checkbox itself already flips its checked state, and setChecked then
        // re-syncs it to the flag, so both stay equal as long as they started equal.
        checkBox_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_animation = !app.enable_animation;
                checkBox_animation.setChecked(app.enable_animation);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableAnimation", app.enable_animation);
                // commit writes synchronously, so the new value is on disk before the click
                // handler returns.
                shEditor.commit();
            }
        });
        rLayou_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_animation = !app.enable_animation;
                checkBox_animation.setChecked(app.enable_animation);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableAnimation", app.enable_animation);
                shEditor.commit();
            }
        });


        checkBox_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.flip = !app.flip;
                checkBox_flip.setChecked(app.flip);
                SharedPreferences.Editor shEditor = sh.edit();
                // Saved under "flip"; the other settings use the keys "enableAnimation",
                // "enableSound", "enable_notifaction" and "enable_notifaction_dailyGoal", so a
                // reader must use exactly these strings.
                shEditor.putBoolean("flip", app.flip);
                shEditor.commit();
            }
        });
        rLayou_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.flip = !app.flip;
                checkBox_flip.setChecked(app.flip);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("flip", app.flip);
                shEditor.commit();
            }
        });


        checkBox_enableSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_sound = !app.enable_sound;
                checkBox_enableSound.setChecked(app.enable_sound);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableSound", app.enable_sound);
                shEditor.commit();
            }
        });
        rLayou_enableSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_sound = !app.enable_sound;
                checkBox_enableSound.setChecked(app.enable_sound);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableSound", app.enable_sound);
                shEditor.commit();
            }
        });


        // setOnClickListener keeps only the most recent listener, so for checkBox_animation this
        // registration is the one in effect; it behaves the same as the one set earlier.
        checkBox_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_animation = !app.enable_animation;
                checkBox_animation.setChecked(app.enable_animation);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enableAnimation", app.enable_animation);
                shEditor.commit();
            }
        });
        rLayou_notifaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_notifaction = !app.enable_notifaction;
                checkBox_notifaction.setChecked(app.enable_notifaction);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enable_notifaction", app.enable_notifaction);
                shEditor.commit();
            }
        });

        checkBox_notifaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_notifaction = !app.enable_notifaction;
                checkBox_notifaction.setChecked(app.enable_notifaction);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enable_notifaction", app.enable_notifaction);
                shEditor.commit();
            }
        });


        rLayou_notifaction_dailyGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_notifaction_dailyGoal = !app.enable_notifaction_dailyGoal;
                checkBox_notifaction_dailyGoal.setChecked(app.enable_notifaction_dailyGoal);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enable_notifaction_dailyGoal", app.enable_notifaction_dailyGoal);
                shEditor.commit();
            }
        });

        checkBox_notifaction_dailyGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.enable_notifaction_dailyGoal = !app.enable_notifaction_dailyGoal;
                checkBox_notifaction_dailyGoal.setChecked(app.enable_notifaction_dailyGoal);
                SharedPreferences.Editor shEditor = sh.edit();
                shEditor.putBoolean("enable_notifaction_dailyGoal", app.enable_notifaction_dailyGoal);
                shEditor.commit();
            }
        });


        btnTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_theme _dialog_theme = new dialog_theme(activity_settings.this);
                _dialog_theme.show();
            }
        });

        btnFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_font _dialog_font = new dialog_font(activity_settings.this);
                _dialog_font.show();
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag on mainFragment_new is set to true as soon as the day dialog is
                // requested, whatever the user then does in the dialog.
                mainFragment_new.isAfterReview = true;
                dialog_day _dialog_day = new dialog_day(activity_settings.this);
                _dialog_day.show();
            }
        });
        btnSund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 14 and above the text-to-speech settings are opened through the
                // "com.android.settings.TTS_SETTINGS" action. Older versions name the settings
                // component directly. Both use FLAG_ACTIVITY_NEW_TASK, so the settings screen
                // starts in its own task.
                if (Build.VERSION.SDK_INT >= 14) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), about.class);
                startActivity(i);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent skips all handling, including the call to super at the end of this
        // block.
        if (data != null) {

            switch (requestCode) {

                // Request code 1 is the import flow: only a RESULT_OK answer with a path ending in
                // ".zbl" replaces the database.
                case 1:


                    //import
                    if (resultCode == RESULT_OK) {
                        // getPath returns the path part of the returned Uri, which is then opened
                        // as a plain File.
                        String FilePath = data.getData().getPath();

                        // Takes the last four characters of the path, for example
                        // "/sdcard/words.zbl" gives ".zbl". Since the string is exactly four
                        // characters long, the endsWith test that follows amounts to an exact
                        // match.
                        String fileExtention = FilePath.substring(FilePath.length() - 4, FilePath.length());


                        if (fileExtention.endsWith(".zbl")) {
                            File _file = new File(FilePath);
                            // Target is the database file dbMain.dbName inside the app's private
                            // databases folder, built from the package name. The copy overwrites
                            // whatever database is in use.
                            File mFolder = new File("/data/data/" + getApplication().getPackageName() + "/databases/" + dbMain.dbName);


                            try {
                                // MainActivity is started and the restore toast is shown only if
                                // the copy did not throw. An IOException leaves this screen open
                                // and shows the try-again message.
                                copyDb.copy(_file, mFolder);
                                // MainActivity and the toast come only when the copy did not throw.
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreApp), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.tryAgain, Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Any other extension is refused with the file-format message, and the
                            // database is not touched.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.formatFile), Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;


                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so this activity is not finished here. A new MainActivity is
        // started on top of it.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array, which a cancelled request produces, counts as a
                // refusal and shows the long toast, just as an explicit denial does. A grant needs
                // no further action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Initial value only; onCreate replaces it from SharedPreferences before it is used to load
     * _user_flash.
     */
    int group = 0;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets the Calligraphy library
        // apply its configured fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
