/*
 * Shows the outcome of a flashcard review session held in activityExamination.arrayFlashCard. On
 * start the tool panel is hidden and a wait panel shown, then the TaskUi background task writes
 * each card's result to the shared database, counts right, wrong and unknown answers, updates
 * daily and per-level statistics, clears the card list, checks achievements and may send a rank
 * and backups. When the task publishes progress, the UI thread swaps the panels, rates the session
 * with zero to three animated stars, fills a pie chart and starts showing achievement dialogs one
 * at a time. The return button and back key go to MainActivity only after the wait panel is gone,
 * so the user cannot leave while the writes run.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activityResult extends AppCompatActivity {
    PieChartView _pieChartView;
    ImageView imgStar1,imgStar2,imgStar3;
    TextView txtMax,txtTrue,txtStatus;
    /**
     * Filled by doInBackground from card statuses 0, 2 and 1 and read by onProgressUpdate; cards
     * with status 3 are deleted and fall in none of these counts.
     */
    int countTrue,countFalse,countUnknown;
    PieChartData data;
    /**
     * Ends up as the level of the last card in the list, or 0 if the list is empty, and selects
     * the tblStatistics row that this session's counts are added to.
     */
    int level = 0;
    RelativeLayout rlTools,rlWaite;
    int group;
    SQLiteDatabase db;
    /**
     * Set in the background task before publishProgress, so it is filled when showDialog first
     * reads it; showDialog then empties it from the front.
     */
    List<Achievemnt> arrayArchive;
    /**
     * Both are set in doInBackground before setRank sends them.
     */
    int score = 0;
    String jsonAchievemnt = "";
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    SharedPreferences sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFragment_new.isAfterReview = true;
        // The theme is applied before setContentView so the layout is inflated with it.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_result);
        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to group 1 when nothing is saved; the group id keys the daily data, statistics
        // rows and achievements.
        group = sh.getInt("group",1);
        _pieChartView = (PieChartView)findViewById(R.id.chart);
        Button btnReturn = (Button)findViewById(R.id.activity_result_btnReturn);
        txtMax = (TextView)findViewById(R.id.activity_result_txtMax);
        txtTrue = (TextView)findViewById(R.id.activity_result_txtTrue);
        txtStatus = (TextView)findViewById(R.id.activity_result_txtStatus);
        imgStar1 = (ImageView)findViewById(R.id.activity_result_imgStatus1);
        imgStar2 = (ImageView)findViewById(R.id.activity_result_imgStatus2);
        imgStar3 = (ImageView)findViewById(R.id.activity_result_imgStatus3);
        rlTools = (RelativeLayout)findViewById(R.id.activity_result_rlTools);
        rlWaite = (RelativeLayout)findViewById(R.id.activity_result_rlWite);
        // Uses the database held by the application object; this activity never opens or closes
        // it.
        db = ((AnalyticsApplication) getApplicationContext()).sq;
        // The wait panel's visibility serves as the done flag: onProgressUpdate sets it to GONE,
        // and the return and back handlers test for that.
        rlTools.setVisibility(View.GONE);
        rlWaite.setVisibility(View.VISIBLE);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the background task has published its results.
                if (rlWaite.getVisibility() == View.GONE)
                {
                    MainActivity.modeFirst = true;
                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                    finish();
                }
            }
        });




        // Called from onCreate this runs at once on the main thread, where AsyncTask.execute must
        // be called; the TimerTask is used only as a Runnable.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                TaskUi t = new TaskUi();
                t.execute("");
            }
        });




    }

    /**
     * Shows queued achievements one by one: 500 ms after each call, if any remain, the first is
     * shown and removed, and its dismiss listener calls this method again. With two achievements,
     * the first appears after 500 ms and the second 500 ms after the first is dismissed; the chain
     * stops when the list is empty.
     */
    public void showDialog()
    {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (arrayArchive.size() > 0)
                {
                    dialog_achievement dialog_achievement = new dialog_achievement(activityResult.this);
                    dialog_achievement.achievemnt = arrayArchive.get(0);
                    dialog_achievement.show();
                    dialog_achievement.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            showDialog();

                        }
                    });
                    // The dialog already holds the achievement, so it can be dropped from the
                    // queue right after show.
                    arrayArchive.remove(0);
                }
            }
        },500);

    }

    @Override
    public void onBackPressed() {
        // Same guard as the return button; this path also sets mainFragment_new.IsRefresh, which
        // the button does not.
        if (rlWaite.getVisibility() == View.GONE) {
            MainActivity.modeFirst = true;
            mainFragment_new.IsRefresh = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch( requestCode ) {
            case REQUEST_WRITE_STORAGE:
                // Only one permission is requested, so only the first result is checked.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                    if (app.enable_BackupAuto)
                    {
                        // Repeats the local auto-backup once write access is granted, because the
                        // attempt in doInBackground runs before the permission is checked.
                        new backUp().backUp(getApplicationContext(),"backUpAuto");

                    }


                } else {

                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Takes a star count from 0 to 3; any other value changes nothing. Stars are first shown
     * inactive, then lit one by one after 300, 800 and 1200 ms, each with a star sound when sound
     * is on, while 0 stars plays a losing sound after 300 ms instead.
     */
    public void starEnable(int count)
    {

        switch (count)
        {
            case 0:
                txtStatus.setText(getString(R.string.bad));
                Handler math6 = new Handler();
                math6.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (app.enable_sound) {
                            // Each player is released by app.releaseOnCompletion when playback
                            // ends.
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.llose);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },300);
                imgStar1.setImageResource(R.drawable.star_dactive);
                imgStar2.setImageResource(R.drawable.star_dactive);
                imgStar3.setImageResource(R.drawable.star_dactive);

                break;
            case 1:

                txtStatus.setText(getString(R.string.normal));
                imgStar2.setImageResource(R.drawable.star_dactive);
                Handler math5 = new Handler();
                math5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar1.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },300);
                imgStar2.setImageResource(R.drawable.star_dactive);
                imgStar3.setImageResource(R.drawable.star_dactive);
                break;
            case 2:
                txtStatus.setText(getString(R.string.good));
                imgStar1.setImageResource(R.drawable.star_dactive);
                imgStar2.setImageResource(R.drawable.star_dactive);

                Handler math = new Handler();
                math.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar1.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },300);
                Handler math0 = new Handler();
                math0.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar2.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },800);
                imgStar3.setImageResource(R.drawable.star_dactive);

                break;
            case 3:
                txtStatus.setText(getString(R.string.very_good));
                imgStar1.setImageResource(R.drawable.star_dactive);
                imgStar2.setImageResource(R.drawable.star_dactive);
                imgStar3.setImageResource(R.drawable.star_dactive);

                Handler math1 = new Handler();
                math1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar1.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },300);
                Handler ma13 = new Handler();
                ma13.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar2.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },800);
                Handler ma6 = new Handler();
                ma6.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgStar3.setImageResource(R.drawable.star_active);
                        if (app.enable_sound) {
                            MediaPlayer mp = MediaPlayer.create(activityResult.this, R.raw.star);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                        }
                    }
                },1200);
                break;
        }
    }




    /**
     * Does the database and network work off the UI thread, then hands the display to
     * onProgressUpdate; onPostExecute does nothing, so the returned string is unused.
     */
    private class TaskUi extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... w) {

            // Seconds since the epoch, stored as the time of every updated card.
            int now = (int) (System.currentTimeMillis()/ 1000);
            // Status 1 raises the card's level and understand count and copies its verb, status 2
            // raises forget and resets level to 1, status 3 deletes the row, and status 0 leaves
            // it unchanged; updated cards get the current time.
            for (int i = 0;i<activityExamination.arrayFlashCard.size();i++)
            { level = activityExamination.arrayFlashCard.get(i).level;
                if (activityExamination.arrayFlashCard.get(i).status == 1)
                {
                    int id = activityExamination.arrayFlashCard.get(i).id;
                    db.execSQL("UPDATE " + dbMain.tblName + " SET level = level + 1 ,"+ dbMain.understand  + " = " + dbMain.understand  + " + 1," + dbMain.time +" ="+now+",verb="+activityExamination.arrayFlashCard.get(i).verb+" WHERE id="+id+";");

                }
                if (activityExamination.arrayFlashCard.get(i).status == 2)
                {
                    int id = activityExamination.arrayFlashCard.get(i).id;
                    db.execSQL("UPDATE " + dbMain.tblName + " SET " + dbMain.forget + " = " + dbMain.forget + " + 1," + dbMain.level+"= 1 ," + dbMain.time +" ="+now+" WHERE id="+id+";");

                }
                if (activityExamination.arrayFlashCard.get(i).status == 3)
                {
                    int id = activityExamination.arrayFlashCard.get(i).id;
                    db.execSQL("DELETE from " + dbMain.tblName +" WHERE id="+id+";");
                }
            }

            // A second pass counts the answers; status 3 cards match no case and are not counted.
            for (int i = 0;i<activityExamination.arrayFlashCard.size();i++)
            {
                switch (activityExamination.arrayFlashCard.get(i).status)
                {
                    case 0:
                        countUnknown ++;
                        break;
                    case 1:
                        countTrue ++;
                        break;
                    case 2:
                        countFalse ++;
                        break;
                }
            }
            // Whole days since the epoch: 1,728,000,000 seconds divided by 86400 gives day 20000.
            int today =(int) (System.currentTimeMillis()/ 1000 / 86400);
            dbMain.setDaily(getApplicationContext(),group,today,countTrue,countFalse);

            int trueSt = 0,falseSt = 0;
            boolean isExist = false;
            // If a row for this group and level exists its counts are added to the stored ones,
            // else a new row is inserted. With stored right 10 and forget 4, a session of 3 right
            // and 1 wrong writes 13 and 5.
            Cursor crs = db.rawQuery("select * from  tblStatistics where idGroup=" +group+" and level="+level,null);
            if ( crs.moveToFirst() )
            {
                do
                {
                    isExist = true;
                    trueSt = crs.getInt(crs.getColumnIndex("right"));
                    falseSt = crs.getInt(crs.getColumnIndex("forget"));
                }while (crs.moveToNext());
            }
            crs.close();
            if (isExist == false)
            {
                ContentValues cv= new ContentValues();
                cv.put("idGroup",group);
                cv.put("level",level);
                cv.put("right",countTrue);
                cv.put("forget",countFalse);
                db.insert("tblStatistics",null,cv);

            }
            else {
                ContentValues cv= new ContentValues();
                cv.put("idGroup",group);
                cv.put("level",level);
                cv.put("right",countTrue+trueSt);
                cv.put("forget",countFalse+falseSt);

                db.update("tblStatistics",cv,"idGroup=" +group+" and level ="+level,null);

            }




            // Cleared only after both passes; the display later uses the counters, not this list.
            activityExamination.arrayFlashCard.clear();
            alarmBroadCast.addAlarm(getApplicationContext());
            Achievemnt achievemntMain = new Achievemnt();
            arrayArchive =  achievemntMain.checkAchieveMents(group,getApplicationContext());
            jsonAchievemnt = achievemntMain.convertToJson(group,getApplicationContext()).toString();
            // The score is read from the achievement object after both of its calls above.
            score = achievemntMain.getScore;
            // The rank is sent only when app.guest is 0.
            if (app.guest == 0)
                setRank();

            if (app.enable_BackupAuto)
            {
                backUp b = new backUp();
                b.backUp(getApplicationContext(),"backUpAuto");
                b.backUpToServer(activityResult.this,false);
                // The permission is checked after the backups above; requesting it leads to
                // onRequestPermissionsResult, which retries the local backup when access is
                // granted.
                boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if ( !hasPermission ) {
                    ActivityCompat.requestPermissions(activityResult.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                }

            }


            // The only step that reveals the results and unlocks leaving; the value 100 is not
            // read by onProgressUpdate.
            publishProgress(100);
            return "Download failed";

        }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // onProgressUpdate already runs on the UI thread, so this Runnable executes there
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlTools.setVisibility(View.VISIBLE);
                        rlWaite.setVisibility(View.GONE);
                        // Percent of counted cards answered right, by integer division: 7 right, 2
                        // wrong and 1 unknown give 70, which is 2 stars. With no counted cards it
                        // stays 0, which is 0 stars. The four ranges do not overlap, so exactly
                        // one starEnable call runs.
                        int avrage = 0;
                        if ((countTrue + countFalse + countUnknown)>0)
                            avrage = countTrue*100 / (countTrue + countFalse + countUnknown);
                        if (avrage >= 90)
                            starEnable(3);
                        if (avrage < 90 && avrage >= 50)
                            starEnable(2);
                        if (avrage < 50 && avrage >= 10)
                            starEnable(1);
                        if (avrage < 10)
                            starEnable(0);
                        // Slices are added only for nonzero counts: red for wrong, green for
                        // right, blue for unknown, each labelled with its count.
                        List<SliceValue> arraySlice = new ArrayList<>();
                        if (countFalse > 0)
                            arraySlice.add(new SliceValue(countFalse, Color.rgb(203,27,0)).setLabel(""+countFalse));
                        if (countTrue > 0)
                            arraySlice.add(new SliceValue(countTrue, Color.rgb(0, 159, 10)).setLabel("" + countTrue));
                        if (countUnknown > 0)
                            arraySlice.add(new SliceValue(countUnknown,Color.rgb(3, 171, 244)).setLabel(""+countUnknown));
                        data = new PieChartData(arraySlice );
                        data.setHasLabels(true);
                        _pieChartView.setPieChartData(data);
                        _pieChartView.setChartRotationEnabled(false);
                        // The total shown includes unknown answers, matching the denominator of
                        // avrage.
                        txtMax.setText("/" + (countTrue + countFalse + countUnknown));
                        txtTrue.setText(countTrue+"");
                        // Starts the achievement dialog chain after the results are on screen.
                        showDialog();
                    }
                });

            }

            @Override
            protected void onPostExecute(String w) {

            }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sends the device id, score, achievement JSON and app key to app.serverMain as a GET request
     * built by getParms; the response and any error are ignored. It is called from doInBackground
     * and only queues the request on Volley.
     */
    public void setRank()
    {
        // ANDROID_ID is used as the device identifier for the rank.
        final String id_device = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("setRank","setRank");
        parms.put("id_device","" + id_device);
        parms.put("point","" + score);
        parms.put("jsonAchievement","" + jsonAchievemnt);
        parms.put("key","" + app.key);
        getParms gParms = new getParms();

        StringRequest getRequest = new StringRequest(Request.Method.GET, app.serverMain + gParms.getValue(parms),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        getRequest.setRetryPolicy(app.retry);
        // Tags the request with MainActivity's class name, the tag Volley uses when cancelling
        // requests by tag.
        getRequest.setTag(MainActivity.class.getName());
        app.requestQueue(this).add(getRequest);
    }



}
