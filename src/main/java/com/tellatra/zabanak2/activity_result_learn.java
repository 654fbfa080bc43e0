/*
 * Shows the result of a study session from the cards held in activityExamination.arrayFlashCard.
 * Each card is counted as right or wrong, and the database row for it is updated or deleted
 * according to its status. The day's right and wrong totals are then stored through
 * dbMain.setDaily and shown on screen. If app.enable_BackupAuto is set, a server backup starts at
 * once, and the local "backUpAuto" backup runs either right away or after the storage permission
 * is granted in onRequestPermissionsResult.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_result_learn extends AppCompatActivity {

    /**
     * Start at zero for each instance and are filled only by the loop in onCreate.
     */
    int countTrue,countFalse,countUnknown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_result_learn);
        TextView txtMax = (TextView) findViewById(R.id.activity_result_learn_txtMax);
        TextView txtTrue = (TextView) findViewById(R.id.activity_result_learn_txtTrue);
        Button btnTryAgain = (Button) findViewById(R.id.activity_result_learn_btnTryAgain);
        Button btnContinuous = (Button) findViewById(R.id.activity_result_learn_btnContinuous);

        // The try-again button is hidden from the start.
        btnTryAgain.setVisibility(View.GONE);

        // Uses the database handle held by the application object instead of opening a new one.
        SQLiteDatabase db = ((AnalyticsApplication) getApplication()).sq;
        // Seconds since the epoch, stored as each updated card's time and used for the day number.
        int systemTime =(int) (System.currentTimeMillis()/1000);
        //for insert result study and update flashcard table
        for (int i = 0;i<activityExamination.arrayFlashCard.size();i++) {
            // Cards in mode 0 or 1 are forced to status 1 and counted as right whatever was
            // answered. For other modes, status 1 counts as right, status 2 as wrong, and any
            // other status is not counted.
            if(activityExamination.arrayFlashCard.get(i).mode==0|| activityExamination.arrayFlashCard.get(i).mode==1) {
                activityExamination.arrayFlashCard.get(i).status=1;
                ++countTrue;
            }else {
                switch (activityExamination.arrayFlashCard.get(i).status) {
                    case 1:
                        ++countTrue;
                        break;
                    case 2:
                        ++countFalse;
                        break;
                }
            }

            // Status 1 adds one to understand, 2 adds one to forget, and 3 deletes the row; the
            // last two rows also get the current time.
            if (activityExamination.arrayFlashCard.get(i).status == 1) {
                int id = activityExamination.arrayFlashCard.get(i).id;
                db.execSQL("UPDATE " + dbMain.tblName +
                        " SET " + dbMain.understand + " = " + dbMain.understand + " + 1,"//understand
                        + dbMain.time + " =" + systemTime + " WHERE id=" + id + ";");//time
            }
            if (activityExamination.arrayFlashCard.get(i).status == 2) {
                int id=   activityExamination.arrayFlashCard.get(i).id;
                db.execSQL("UPDATE " + dbMain.tblName +
                        " SET " + dbMain.forget + " = " + dbMain.forget + " + 1 , "//forget
                        + dbMain.time + " =" + systemTime + " WHERE id=" + id + ";");//time
            }
            if (activityExamination.arrayFlashCard.get(i).status == 3){
                int id=activityExamination.arrayFlashCard.get(i).id;
                db.execSQL("DELETE from " + dbMain.tblName + " WHERE id=" + id + ";");
            }
        }
        // the day's answers and forgets, kept per learner in tblLogDay (tblLog is gone)
        dbMain.setDaily(this, getSharedPreferences("setting", 0).getInt("group", 1), systemTime / 86400, countTrue, countFalse);
        // Shows the total and the right count side by side, e.g. "10/" and "7".
        txtMax.setText(activityExamination.arrayFlashCard.size()+"/");
        txtTrue.setText(""+countTrue);
        // Percentage of wrong answers among counted cards; 3 wrong and 9 right gives 300 / 12 =
        // 25. The guard avoids dividing by zero when no card was counted.
        int per = 0;
        if (countTrue + countFalse > 0)
            per = countFalse * 100 / (countTrue + countFalse);
        btnContinuous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.modeFirst =true;
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        if (per > 85) {
            btnTryAgain.setVisibility(View.GONE);
        }

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (app.enable_BackupAuto) {
            backUp b = new backUp();
            b.backUpToServer(activity_result_learn.this,false);
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permissionOk;
            if (permission == PackageManager.PERMISSION_GRANTED)
                permissionOk = true;
            else
                permissionOk = false;
            // Without the permission, the local backup waits for the permission callback under
            // request code 112.
            if (!permissionOk)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            else
                b.backUp(getApplicationContext(), "backUpAuto");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this screen; it starts MainActivity with modeFirst set, the same as
        // the continue button.
        MainActivity.modeFirst = true;
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the same local backup as the branch in onCreate where the permission
                    // was already granted.
                    backUp b = new backUp();
                    b.backUp(getApplicationContext(), "backUpAuto");
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
