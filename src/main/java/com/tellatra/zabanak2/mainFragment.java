/*
 * Dashboard for a spaced-repetition flashcard deck. RefreshData reads the selected group from the
 * "setting" preferences, counts due cards per level in the SQLite table tblQuery into List_Group,
 * and list_Adapter draws one row per level. After onCreateView, a TaskUi background run totals
 * score, cups, streak and today's answers into static and app fields. Its onProgressUpdate writes
 * them to the views and may send a leaderboard request or call getGroups, which stores a
 * downloaded lesson and calls RefreshData again. A Timer started in onStart and cancelled in
 * onStop redraws the list every ten seconds so countdowns move. Tapping a level runs goToExam,
 * which fills activityExamination.arrayFlashCard before starting the exam screen.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mainFragment extends Fragment {
    /**
     * Record for the current group; its lenghLevel sets how many level rows RefreshData builds and
     * list_Adapter shows, and lastGroupId drives auto-download.
     */
    User_Flash user_flash = new User_Flash();
    /**
     * Group id read from the "setting" preferences key "group" (default 1); every SQL filter on
     * user or idGroup uses it.
     */
    int group = 0;
    SQLiteDatabase db;
    TextView txtAnswer, txtScore, txtAllFlashCard,txtCup,txtCupStreakDaily;
    ImageView imgDailyGoal;
    ArcProgress arc_progress,arc_progressStatus,arc_progressDailyGoal;
    CircleProgressView circleProgress_dailyGoal;
    ListView list;
    SharedPreferences sh;
    String id_device;
    /**
     * One entry per level, where index i is level i+1: total and ready card counts, time (seconds
     * until the earliest card is due) and lenghTime.
     */
    List<User_Flash> List_Group;
    list_Adapter _Adapter;
    /**
     * Totals over all levels from the last RefreshData; full counts only cards with modeFlashcard
     * 0, and ready counts every due one of them whatever the learn mode.
     */
    int ready, full;
    View v;
    Timer timer;
    TimerTask t;
    private RequestQueue rankQueue;
    /**
     * Wall-clock millis when onStart last ran; getView subtracts the seconds elapsed since then
     * from each level's time to show a countdown without querying again.
     */
    Long startTime = 0L;
    /**
     * Percentage of right answers from tblStatistics, computed by TaskUi and shown on
     * arc_progressStatus.
     */
    int avrage_status;
    /**
     * Due cards that count as difficult: more than 3 answers and a forget percentage above
     * app.avgDifficult.
     */
    int readyDifficult = 0;
    /**
     * Highest idChild found for the public group equal to user_flash.lastGroupId; auto-download
     * asks the server for this value plus one.
     */
    int lenghLevelGroupDonwload = 0;
    /**
     * One-shot flag so the help dialog posted from getView appears at most once per fragment
     * instance.
     */
    boolean fhelp=true;
    int levelIsshowinghelp=0;
    /**
     * Static totals that TaskUi resets and recomputes; being static, they keep the last run's
     * values across fragment instances, and onCreateView shows them before the new run finishes.
     */
    public static int allAnswer=0;
    public static int allForget=0;
    public static int lenghCup=0;
    public static int lenghCupStreak=0;
    public ArrayList<User_Flash> arrayCustomTime;
    /**
     * Values the getGroups response overwrites with server data and then passes to the dbMain
     * insert calls.
     */
    int _id_group,_id_lesson,_countGroupsWords;
    String _name_group;
    String _name_lesson;
    String _group_image;
    String _group_about;
    /**
     * Rebuilds List_Group from scratch, then updates the header counter, learning arc,
     * MainActivity counters and daily goal, and tells the adapter to redraw. It needs db and the
     * bound views, so it must run only after onCreateView has set them.
     */
    public void RefreshData() {

        List_Group=new ArrayList<>();
        List_Group.clear();
        ready = 0;
        readyDifficult = 0;
        full = 0;
        // Re-reads the group from preferences on every refresh, so a group changed elsewhere is
        // picked up; this local sh hides the field of the same name.
        SharedPreferences sh = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        group = sh.getInt("group", 1);
        user_flash = dbMain.getUser(group,getContext());
        arrayCustomTime = dbMain.getAllLevel(getActivity(),group);
        // Loop index i stands for tblQuery level i+1, but for the tblLevel row with id i; that
        // row's level value is the number of days added to a card's stored time.
        for (int i = 0; i < user_flash.lenghLevel; i++) {
            User_Flash _rowGroupFlash = new User_Flash();
            // lenghTime is the moment the card becomes due, in seconds: stored time plus level
            // days times 86400. For example, time 1,000,000 with a level of 2 gives 1,172,800.
            // Ascending order puts the earliest due card first.
            String query = "SELECT *, time + ((select level from tblLevel as m where  m.id=" + i + " and m.idGroup=user )*86400) as lenghTime  FROM tblQuery  WHERE level=" + (i + 1) + "  and user=" + group + " order by lenghTime asc";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int forget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                    int understand = cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                    int modeFlashcard = cursor.getInt(cursor.getColumnIndex("modeFlashcard"));
                    int time = cursor.getInt(cursor.getColumnIndex("lenghTime"));
                    // Cards whose modeFlashcard is not 0 are left out of every count.
                    if (modeFlashcard == 0) {
                        full++;
                        // The multiplication is done in long, because seconds times 1000 overflows
                        // an int.
                        long ltime = time * 1000L;
                        _rowGroupFlash.total++;
                        // Because rows are sorted ascending, this ends up holding the last row's
                        // due time, which is the latest one in the level.
                        _rowGroupFlash.lenghTime = ltime;
                        // Only the first, earliest-due row sets time: the seconds left until it is
                        // due, negative once it is overdue. For example, due at 1,172,800 with the
                        // clock at 1,172,700 gives 100.
                        if (cursor.getPosition() == 0) {
                            _rowGroupFlash.time = (int) (ltime / 1000) - (int) (System.currentTimeMillis() / 1000);
                        }
                        if (ltime <= System.currentTimeMillis()) {
                            // In learnMode 0 every due card makes the level ready; in learnMode 1
                            // only difficult ones do, as checked below.
                            if (app.learnMode==0) {
                                _rowGroupFlash.ready++;
                            }
                            ready++;
                            // Difficulty is the share of forgets among all answers. For example,
                            // forget 3 and understand 1 give lengh 4 and avg 75, which counts as
                            // difficult when avgDifficult is below 75. The lengh > 0 check keeps
                            // the division from dividing by zero.
                            int lengh = forget + understand;
                            if (lengh > 0) {
                                int avg = forget * 100 / lengh;
                                if (lengh > 3 && avg > app.avgDifficult) {
                                    if (app.learnMode==1) {
                                        _rowGroupFlash.ready++;
                                    }
                                    readyDifficult++;
                                }
                            }
                        }

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            List_Group.add(_rowGroupFlash);
        }
        txtAnswer.setText(ready + "/" + full);
        int avrage=0;
         // The learning percentage uses ready cards in mode 0 and difficult cards in mode 1; with
         // full 0 it stays 0. For example, 5 ready of 20 gives 25.
         if (app.learnMode==0 && full!=0){
            avrage= ready*100/full;
        }
        if (app.learnMode==1 && full!=0) {
            avrage = readyDifficult * 100 / full;
        }
        MainActivity.txtCountDifficult.setText(String.valueOf(readyDifficult));
        MainActivity.txtCountNormal.setText(String.valueOf(ready));
        setDailyGoal(app.maxDailyGoal);
        arc_progress.setProgress(avrage);
        arc_progress.setArcAngle(280);
        arc_progressStatus.setArcAngle(280);
        _Adapter.notifyDataSetChanged();

    }


    @Override
    public void onStart() {
        super.onStart();
        // startTime is reset on each start; getView measures countdowns from here against the time
        // values taken at the last RefreshData.
        startTime = System.currentTimeMillis();
        // A new Timer is created on every start, because a cancelled java.util.Timer cannot
        // schedule tasks again.
        timer = new Timer();
        t = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, and adapter updates must run on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_Adapter!=null)
                            _Adapter.notifyDataSetChanged();

                    }
                });
            }
        };
        // First redraw after 10 seconds, then every 10 seconds; the redraw only refreshes
        // countdown text and does not run SQL again.
        timer.scheduleAtFixedRate(t, 10000, 10000);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the periodic redraws while the fragment is not started; purge drops the cancelled
        // task from the timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue that submitRank creates on first use and releases it.
        if (rankQueue != null) {
            rankQueue.stop();
            rankQueue = null;
        }
    }



    /**
     * Binds all views, wires the click handlers, builds the adapter, calls RefreshData once, then
     * posts a TaskUi run for the slower statistics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sh = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        group = sh.getInt("group", 1);
        user_flash = dbMain.getUser(group,getContext());
        v = inflater.inflate(R.layout.main_fragment, container, false);
        // Device identifier sent as id_device with the leaderboard request.
        id_device = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        list = (ListView) v.findViewById(R.id.listView1);
        txtAnswer = (TextView) v.findViewById(R.id.main_fragment_txtAnswer);
        txtCupStreakDaily = (TextView) v.findViewById(R.id.main_fragment_txtCupStreakDaily);
        txtCup = (TextView) v.findViewById(R.id.main_fragment_txtCup);
        imgDailyGoal = (ImageView) v.findViewById(R.id.mainfragmet_imgDailyGoal);
        txtScore = (TextView) v.findViewById(R.id.main_fragment_txtScore);
        txtAllFlashCard = (TextView) v.findViewById(R.id.main_fragment_txtAllFlashCard);
        arc_progress = (ArcProgress) v.findViewById(R.id.main_fragment_arc_progress);
        arc_progressStatus = (ArcProgress) v.findViewById(R.id.main_fragment_arc_progress_status);
        arc_progressDailyGoal = (ArcProgress) v.findViewById(R.id.main_fragment_arc_progress_dailyProgress);
        circleProgress_dailyGoal = (CircleProgressView) v.findViewById(R.id.main_fragment_arc_progress_CircleProgress_dailyGoal);
        LinearLayout llTotal=(LinearLayout)v.findViewById(R.id.main_fragment_txtAnswer_llTotal);

        LinearLayout llScore=(LinearLayout)v.findViewById(R.id.main_fragment_llScore);
         llScore.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Guests (app.guest 1) go to the login screen instead of the ranking screen.
                 if (app.guest==1){
                     startActivity(new Intent(getActivity(),activity_login.class));
                 }else{
                     startActivity(new Intent(getActivity(),activity_rank.class));
                 }

             }
         });
        // Opens the daily-goal dialog and, once it closes, applies app.maxDailyGoal to the goal
        // circle and icon again.
        circleProgress_dailyGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_daily_goal _dialog_daily_goal=new dialog_daily_goal(getActivity());
                _dialog_daily_goal.show();
                _dialog_daily_goal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setDailyGoal(app.maxDailyGoal);
                    }
                });
            }
        });

        // The database comes from the application object and is shared; RefreshData, goToExam and
        // TaskUi all query it.
        db = ((AnalyticsApplication) getActivity().getApplication()).sq;
        dbMain.getAllChild(getActivity(),group);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The adapter shows one extra empty row after the last level; its position equals
              // List_Group.size(), so taps on it are ignored.
              if (position < List_Group.size())
                  goToExam(position, app.enable_Time);
            }
        });
        _Adapter = new list_Adapter();
        list.setAdapter(_Adapter);
        alarmBroadCast.addAlarm(getActivity());
        // The two arcs and the total block each open a help dialog with a title and message from
        // string resources, closed with OK.
        arc_progressStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.status))
                                .setMessage(getString(R.string.statusHelp))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }
        });
        arc_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.learning))
                                .setMessage(getString(R.string.learningHelp))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }
        });
        llTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.total))
                                .setMessage(getString(R.string.totalHelp))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }
        });


        // Runs only after db, the views and the adapter are set, since RefreshData uses all of
        // them.
        RefreshData();
        int time = 0;
        // On the app's first launch the statistics task starts at once; otherwise it starts one
        // second later.
        if (app.First_luche) {
            app.First_luche = false;
            time = 0;
        } else
            time = 1000;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskUi task = new TaskUi();
                task.execute("");

            }
        }, time);
        // Shows the totals left by the previous TaskUi run: 3 XP per answer minus 1 per forget.
        // For example, 10 answers and 2 forgets give 28 XP.
        txtScore.setText(((allAnswer*3)-(allForget*1))+" XP");
        txtCupStreakDaily.setText(String.valueOf(lenghCupStreak+" X"));
        txtCup.setText(String.valueOf(lenghCup+" X"));
        arc_progressStatus.setProgress(avrage_status);
        circleProgress_dailyGoal.setText(""+app.countDailyGoal);
        circleProgress_dailyGoal.setValue(app.countDailyGoal);
        return v;
    }

    /**
     * Loads up to 100 cards of level posation+1 into the static list the exam screen reads and
     * starts that screen. With enanleTime only due cards are loaded; otherwise the due time is
     * ignored. If nothing qualifies, it shows a snackbar instead.
     */
    public void goToExam(final int posation, boolean enanleTime) {
        // Set before the exam, and true only while today's count is still under the goal; TaskUi
        // shows the award dialog only when this flag is set and the goal has been reached.
        app.AwardDailyGoal_enable=app.countDailyGoal<app.maxDailyGoal;

        String strQuery;
        if (enanleTime) {
             int systemTime= (int) (System.currentTimeMillis() / 1000);
             // Uses the same due rule as RefreshData: stored time plus the tblLevel days for row
             // posation must not be later than now, in seconds.
             strQuery = "SELECT *,(select level from tblLevel as m where  m.id=" + posation + " and m.idGroup=user ) as _level FROM tblQuery WHERE level=" + (posation + 1) + " and time + ((_level )*86400) <= " + systemTime + " and user=" + group + " limit 100";
        } else {
            strQuery = "SELECT * FROM tblQuery where level=" + (posation + 1) + " and user=" + group + " limit 100";

        }
        Cursor cursor = db.rawQuery(strQuery, null);
        // The static list is shared with activityExamination, so it is emptied before being filled
        // for this level.
        activityExamination.arrayFlashCard.clear();
        MainActivity.level = posation + 1;
        if (cursor.moveToFirst()) {
            do {
                int PrimaryId = cursor.getInt(cursor.getColumnIndex("id"));
                int level = cursor.getInt(cursor.getColumnIndex(dbMain.level));
                int section = cursor.getInt(cursor.getColumnIndex(dbMain.section));
                int lesson = cursor.getInt(cursor.getColumnIndex(dbMain.lesson));
                int forget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                int understand = cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                int verb = cursor.getInt(cursor.getColumnIndex("verb"));
                String query = cursor.getString(cursor.getColumnIndex(dbMain.query));
                String answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
                int group = cursor.getInt(cursor.getColumnIndex("user"));
                String imageQuery = cursor.getString(cursor.getColumnIndex("imageQuery"));
                String imageAnswer = cursor.getString(cursor.getColumnIndex("imageAnswer"));
                String soundQuery = cursor.getString(cursor.getColumnIndex("soundQuery"));
                String soundAnswer = cursor.getString(cursor.getColumnIndex("soundAnswer"));
                FlashCard _flashCard = new FlashCard();
                _flashCard.level = level;
                _flashCard.id = PrimaryId;
                _flashCard.section = section;
                _flashCard.foreget = forget;
                _flashCard.understand = understand;
                _flashCard.lesson = lesson;
                _flashCard.query = query;
                _flashCard.answer = answer;
                _flashCard.group = group;
                _flashCard.image_query = imageQuery;
                _flashCard.image_answer = imageAnswer;
                _flashCard.sound_query = soundQuery;
                _flashCard.sound_answer = soundAnswer;
                _flashCard.verb = verb;

                // inistaling(true) sets derived fields on the card, including modeFlashcard and
                // str_query, which the checks below read.
                _flashCard.inistaling(true);

                if (_flashCard.modeFlashcard == 0) {
                    int lengh = _flashCard.foreget + _flashCard.understand;
                    boolean bool_verb=app.verb;
                    // app.expiration is in seconds; once that moment has passed, the verb
                    // conversion below is turned off.
                    if (System.currentTimeMillis() >= app.expiration * 1000L)
                        bool_verb=false;

                    // Verb conversion is tried only for cards that have been answered, are not yet
                    // verb cards, and only while the verb option is on.
                    if (lengh > 0 && _flashCard.verb==0 && bool_verb) {

                        // Needs more than 3 answers with an understand share above app.avgVerb, a
                        // query text over 3 characters and a non-empty first answer. For example,
                        // understand 4 of 5 gives 80. The card then switches to mode 4 and its
                        // query is rewritten.
                        int avg = understand * 100 / lengh;
                        if (lengh > 3 && avg >app.avgVerb &&    _flashCard.str_query.length()>3 && _flashCard.getAnswer(0).length()>0 && _flashCard.getAnswer(0)!=null) {
                            _flashCard.mode = 4;
                            _flashCard.verb = 1;
                            _flashCard.fixQueryForVerb();
                        }
                    }
                    // learnMode 0 takes every card; learnMode 1 takes only cards that meet
                    // RefreshData's difficulty rule.
                    if (app.learnMode==0)
                    activityExamination.arrayFlashCard.add(_flashCard);
                    if (app.learnMode==1 && lengh > 0) {
                        int avg = forget * 100 / lengh;
                        if (lengh > 3 && avg > app.avgDifficult) {
                            activityExamination.arrayFlashCard.add(_flashCard);
                        }
                    }

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Starts the exam in mode 0, passing the speed and auto-sound settings from app.
        if (activityExamination.arrayFlashCard.size() > 0) {
            Intent intent = new Intent(getActivity(), activityExamination.class);
            intent.putExtra("speedMode", app.speedMode);
            intent.putExtra("autoSoundPlay", app.autoSoundPlay);
            intent.putExtra("mode", 0);
            startActivity(intent);
        } else {
            //not enable  show time
            if (List_Group.get(posation).total > 0) {
                final TSnackbar snackbar = TSnackbar
                        .make(v.findViewById(R.id.main_fragment_coordinatorLayout), app.timeConversionForToast( List_Group.get(posation).time,getContext()) + " " + getString(R.string.unlockLevelTime), TSnackbar.LENGTH_LONG);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setActionTextColor(Color.BLACK);
                snackbar.setAction(getString(R.string.nowLearning), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToExam(posation, false);
                    }
                });

                snackbar.show();
            } else {
                // The level holds no counted cards at all.
                final TSnackbar snackbar = TSnackbar
                        .make(v.findViewById(R.id.main_fragment_coordinatorLayout), "" + getString(R.string.notFoundQuestion), TSnackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.show();
            }
            // For the first level, an empty result also opens activity_choice.
            if (posation == 0) {
                startActivity(new Intent(getActivity(), activity_choice.class));
            }
        }
    }
    /**
     * Sends the cup, streak, answer and forget totals, the goal and the group as a GET query built
     * by getParms on app.serverMain. The reply and any error are ignored, and the request is
     * tagged with this class name.
     */
    public void submitRank(){
        if (this==null || isDetached())
            return;
        try{


            Map<String, String> params = new HashMap<>();
            params.put("setLeaderBoard", "setLeaderBoard");
            params.put("key", "" + app.key);
            params.put("id_device", "" + id_device);
            params.put("lenghCup", "" + lenghCup);
            params.put("lenghCupStreak", "" + lenghCupStreak);
            params.put("allAnswer", "" + allAnswer);
            params.put("allForget", "" + allForget);
            params.put("maxDailyGoal", "" + app.maxDailyGoal);
            params.put("idGroup", "" + group);
            getParms g = new getParms();
            StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET, app.serverMain + g.getValue(params),
                    new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            getRequest.setRetryPolicy(app.retry);
            getRequest.setTag(mainFragment.class.getName());
            // The queue is created on first use and then reused; onDestroy stops it.
            if (rankQueue == null)
                rankQueue = Volley.newRequestQueue(getActivity());
            RequestQueue queue = rankQueue;
            queue.add(getRequest);
        }catch (Exception w){

        }


    }

    /**
     * Runs the statistic queries off the UI thread and writes results into fields; publishProgress
     * then moves the view updates onto the UI thread.
     */
    private class TaskUi extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Totals are reset first because the daily loop below adds to them.
            lenghCup=0;
            allAnswer=0;
            allForget=0;
            lenghCupStreak=0;
            //tblStatistic Score
            Cursor cursor = db.rawQuery("SELECT * FROM tblStatistics where idGroup=" + group, null);
            int forget = 0, right = 0;
            if (cursor.moveToFirst()) {
                do {
                    right += cursor.getInt(cursor.getColumnIndex("right"));
                    forget += cursor.getInt(cursor.getColumnIndex("forget"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            Calendar today  = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY,0);
            today.set(Calendar.MINUTE,0);
            today.set(Calendar.SECOND,0);
            today.set(Calendar.MILLISECOND,0);
            // lastTime starts at yesterday's local midnight in seconds; the streak loop moves it
            // back one day each time the chain continues.
            long lastTime=((today.getTimeInMillis()/1000)-(60*60*24));

            //Daily grafic
            Cursor cursorDailyArrow = db.rawQuery("SELECT strftime('%Y-%m-%d', tl.time , 'unixepoch') as dataTime,(select count(*) from tblLog tl1 where mode =1 and idgroup=" + group + " and strftime('%Y-%m-%d', tl.time , 'unixepoch') = strftime('%Y-%m-%d', tl1.time , 'unixepoch') ) as answer,(select count(*) from tblLog tl2 where mode =2 and idgroup=" + group + " and strftime('%Y-%m-%d', tl.time , 'unixepoch') = strftime('%Y-%m-%d', tl2.time , 'unixepoch') ) as forget FROM tblLog tl  group by dataTime order by dataTime desc", null);
            if (cursorDailyArrow.moveToFirst()) {
                do {
                    String Datatime = cursorDailyArrow.getString(cursorDailyArrow.getColumnIndex("dataTime"));
                    int _answer = cursorDailyArrow.getInt(cursorDailyArrow.getColumnIndex("answer"));
                    int _forget = cursorDailyArrow.getInt(cursorDailyArrow.getColumnIndex("forget"));
                    allAnswer+=_answer;
                    allForget+=_forget;
                    // A day earns a cup when its answer count reaches app.maxDailyGoal.
                    if (app.maxDailyGoal<=_answer){
                        try {

                            lenghCup++;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // The date string is parsed with the default time zone, so it can be
                            // compared with the local midnights in today and lastTime.
                            Date d = sdf.parse( ""+ Datatime);
                            long _today=(today.getTimeInMillis()/1000);
                            long day=(d.getTime()/1000);
                            // A cup today adds one to the streak; a cup on the day matching
                            // lastTime adds one and moves lastTime back a day. For example, cups
                            // today, yesterday and the day before give 1, then 2, then 3.
                            if (_today==day)
                                lenghCupStreak++;
                            if (day==(lastTime)){
                                lenghCupStreak++;
                                lastTime=((d.getTime()/1000)-(60*60*24));
                            }

                        } catch (ParseException e) {
                            Log.e("ParseException", e.toString());
                        }
                    }

                } while (cursorDailyArrow.moveToNext());
            }
            cursorDailyArrow.close();

            int avrage = 0;
            if (forget + right != 0) {
                // For example, 30 right and 10 forgotten give 75; with no answers the value stays
                // 0.
                avrage = (right * 100) / (forget + right);
            }
            avrage_status = avrage;
            //bar progress Counter daily goal
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 00);
            c.set(Calendar.MINUTE, 00);
            c.set(Calendar.SECOND, 00);
            long startTime = c.getTimeInMillis() / 1000;
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            long endTime = c.getTimeInMillis() / 1000;
            Cursor cursorDaily = db.rawQuery("SELECT COUNT(*) as lengh FROM [tblLog] where mode = 1 and time > " + startTime + " and time < " + endTime + " and idGroup=" + group, null);
            if (cursorDaily.moveToFirst()) {
                do {

                    // The COUNT query returns one row; the value goes into app.countDailyGoal,
                    // which is shared with other screens.
                    app.countDailyGoal = cursorDaily.getInt(cursorDaily.getColumnIndex("lengh"));

                } while (cursorDaily.moveToNext());
            }
            cursorDaily.close();

            //all flashcard
            Cursor cursorAllFlashCard = db.rawQuery("select public_group,(select max(idChild) from tblQuery where public_group=_lg.public_group) as lenghLevel,(select COUNT (*) from tblQuery lg where user=" + group + " and lg.public_group= _lg.public_group) as lenghFlashCard,(select countWords from tblPublicGroup where _lg.public_group=tblPublicGroup.[idPublicGroup]) as lenghAllFlashCard from tblQuery _lg where user=" + group + " group by public_group", null);
            // Reset before summing, because these app fields are totals over every public group.
            app.lenghFlashCard = 0;
            app.lenghAllFlashCard = 0;
            if (cursorAllFlashCard.moveToFirst()) {

                do {
                    int public_group = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("public_group"));
                    int lenghFlashCard = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghFlashCard"));
                    int lenghAllFlashCard = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghAllFlashCard"));
                    Log.e("Lengh", "" + cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghLevel")));
                    // Keeps the level count of the group last downloaded, for the auto-download in
                    // onProgressUpdate.
                    if (user_flash.lastGroupId == public_group) {
                        lenghLevelGroupDonwload = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghLevel"));
                    }
                    app.lenghFlashCard += lenghFlashCard;
                    app.lenghAllFlashCard += lenghAllFlashCard;
                    // When the group's count is 0, the local count is used as its total. For
                    // example, 40 local cards with countWords 0 add 40 to both sides of the ratio.
                    if (lenghAllFlashCard == 0) {
                        app.lenghAllFlashCard += lenghFlashCard;
                    }
                } while (cursorAllFlashCard.moveToNext());
            }
            cursorAllFlashCard.close();

            // The value 100 is what onProgressUpdate checks before it uploads the rank; the return
            // value is not used.
            publishProgress(100);
            return "Download failed";
        }

        @Override
        protected void onPostExecute(String result) {


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            txtScore.setText( ((allAnswer*3)-(allForget*1))+" XP");
            txtCupStreakDaily.setText(String.valueOf(lenghCupStreak+" X"));
            txtCup.setText(String.valueOf(lenghCup+" X"));
            txtAllFlashCard.setText(app.lenghFlashCard + "/" + app.lenghAllFlashCard);
            arc_progressStatus.setProgress(avrage_status);
            circleProgress_dailyGoal.setText(""+app.countDailyGoal);
            circleProgress_dailyGoal.setValue(app.countDailyGoal);
            // Only signed-in users upload their rank, and only after a complete run.
            if (app.guest==0 &&  values[0]>=100){
                submitRank();
            }
            if (app.enable_autoDownload) {
                long lastDownloadFlashcard = sh.getLong("lastDownloadFlashcard", 0);
                // Day numbers are epoch millis divided by 86400000. Auto-download runs at most
                // once per such day, since getGroups stores lastDownloadFlashcard, and only when
                // the current time is at or past app.expiration.
                long cal= System.currentTimeMillis()/86400000;//day
                long cal2= lastDownloadFlashcard/86400000;//day
                if (System.currentTimeMillis() >= app.expiration * 1000L && cal>cal2) {
                    // Asks for the lesson after the last level stored for user_flash.lastGroupId.
                    getGroups(user_flash.lastGroupId,lenghLevelGroupDonwload+1);
                }
            }

             // Once today's count reaches the goal, the daily arc is filled; the award dialog
             // follows after 300 ms only if goToExam set AwardDailyGoal_enable.
             if (mainFragment.this!=null && !mainFragment.this.isDetached() && app.countDailyGoal>=app.maxDailyGoal) {
                 arc_progressDailyGoal.setProgress(app.maxDailyGoal);

                 if (app.AwardDailyGoal_enable) {

                     final Handler handler = new Handler();
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             dialog_award_daily_goal _dialog_award_daily_goal=new dialog_award_daily_goal(getActivity());
                             _dialog_award_daily_goal.show();
                         }
                     },300);

                 }
             }

        }
    }

    /**
     * Shows one row per level plus one trailing empty row. getItem and getItemId are not used; the
     * click handler works from the position alone.
     */
    private class list_Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return user_flash.lenghLevel + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each redraw
            // rebuilds every row.
            View rowView = null;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (user_flash.lenghLevel > position) {
                rowView = inflater.inflate(R.layout.row_main_fragment, parent, false);
                TextView txt_main = (TextView) rowView.findViewById(R.id.row_main_fragment_txtLevel);
                TextView txt_full = (TextView) rowView.findViewById(R.id.row_main_fragment_txtTotal);
                TextView txt_ready = (TextView) rowView.findViewById(R.id.row_main_fragment_txtReady);
                TextView sec = (TextView) rowView.findViewById(R.id.row_main_fragment_txtSec);
                ImageView imgStatus2 = (ImageView) rowView.findViewById(R.id.row_main_fragment_imgStatus2);
                ImageView imageReady = (ImageView) rowView.findViewById(R.id.row_main_fragment_imgReady);

                // Seconds left are the level's time at the last RefreshData minus the seconds
                // since onStart. For example, 120 with 30 seconds elapsed shows 90 through
                // app.timeConversion.
                if ((List_Group.get(position).time - ((int) (System.currentTimeMillis() / 1000) - (int) (startTime / 1000))) > 0) {
                    txt_ready.setText(String.valueOf(app.timeConversion(List_Group.get(position).time - ((int) (System.currentTimeMillis() / 1000) - (int) (startTime / 1000)),getContext())));
                }
                // When the countdown of a level with cards is exactly zero at redraw time, the
                // counts are rebuilt so the level can turn ready.
                if ((List_Group.get(position).time - ((int) (System.currentTimeMillis() / 1000) - (int) (startTime / 1000))) == 0 && List_Group.get(position).total > 0) {
                    RefreshData();
                }
                txt_main.setText(String.valueOf(position + 1));
                // A ready level replaces any countdown text with the "allowed" label, a green line
                // and an open lock.
                if (List_Group.get(position).ready > 0) {
                    imgStatus2.setBackgroundResource(R.drawable.ic_status_line_green);
                    imageReady.setImageResource(R.drawable.ic_action_lock_open);
                    txt_ready.setText(getString(R.string.allowed));
                }
                // A level with cards but none ready shows the timelapse icon: a red line when
                // timing is enforced, orange when it is not.
                if (List_Group.get(position).ready <= 0 && List_Group.get(position).total > 0) {
                    imageReady.setImageResource(R.drawable.ic_image_timelapse);
                    if (app.enable_Time) {
                        imgStatus2.setBackgroundResource(R.drawable.ic_status_line_red);
                    } else
                        imgStatus2.setBackgroundResource(R.drawable.ic_status_line_orange);
                }

                txt_full.setText(List_Group.get(position).ready + "/" + List_Group.get(position).total);
            } else {
                rowView = inflater.inflate(R.layout.row_empety, parent, false);
            }
            //show help level
                if (position==2 && levelIsshowinghelp==2 && app.firstHelpLevel && fhelp) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    dialog_daily_goal _dialog_daily_goal=new dialog_daily_goal(getActivity());
                                    _dialog_daily_goal.show();
                                    _dialog_daily_goal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            setDailyGoal(app.maxDailyGoal);
                                        }
                                    });
                                }
                            },1000);
                        }
                    });
                    fhelp=false;
            }

            return rowView;
        }

    }
    /**
     * Sets the goal circle's maximum to maxDailyGoal, while the unit text reads app.maxDailyGoal.
     * Goals of 10, 20, 30 and 50 each pick their own icon; any other value leaves the current icon
     * in place.
     */
    public void setDailyGoal(int maxDailyGoal) {
        circleProgress_dailyGoal.setMaxValue(maxDailyGoal);
        circleProgress_dailyGoal.setUnit("/" + app.maxDailyGoal);
        switch (maxDailyGoal) {
            case 10:

                imgDailyGoal.setImageResource(R.drawable.daily_goal1);

                break;
            case 20:

                imgDailyGoal.setImageResource(R.drawable.daily_goal2);
                break;
            case 30:

                imgDailyGoal.setImageResource(R.drawable.daily_goal3);
                break;
            case 50:

                imgDailyGoal.setImageResource(R.drawable.daily_goal4);
                break;

        }
    }
    /**
     * Posts a getWords form to app.serverMain and handles the reply on OkHttp's background thread.
     * A success parses the group, words and lessons, then stores them through dbMain and calls
     * RefreshData on the UI thread. Network failures are ignored.
     */
    public void getGroups(int id_group,int id_lesson) {
         _id_group=id_group;
         _id_lesson=id_lesson;
        final List<FlashCard> arrayMarktFlashCard = new ArrayList<>();
        final List<Market_child> arrayMarktChild = new ArrayList<>();
        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("getWords", "getWords")
                 .add("groupId", "" + _id_group)
                .add("lessonId", "" + _id_lesson)
                .build();

        Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The lists are emptied before parsing, so only cards and lessons from this reply
                // get stored.
                arrayMarktFlashCard.clear();
                arrayMarktChild.clear();
                if (response.isSuccessful()) {
                    String strJsonDown = response.body().string();
                    try {
                        JSONObject json = new JSONObject(strJsonDown)  ;
                        _group_image=json.getString("img");
                        _group_about=json.getString("about");

                        JSONObject jsonGroups = json.getJSONObject("group");
                        //Group
                           _id_group = jsonGroups.getInt("group_id");
                         _name_group = jsonGroups.getString("group_name");
                         _id_lesson = jsonGroups.getInt("lesson_id");
                         _name_lesson = jsonGroups.getString("lesson_name");
                          _countGroupsWords = jsonGroups.getInt("countWord");
                        String Tags = jsonGroups.getString("tags");
                        // Tags are split on '#', and empty or single-space pieces are dropped;
                        // only the first two survive. For example, "#a#b#c" gives Tags1 "a" and
                        // Tags2 "b".
                        String arrayTag[] = Tags.split("#");
                        ArrayList<String> listTags = new ArrayList<>();
                        for (int i = 0; i < arrayTag.length; i++) {
                            if (arrayTag[i] != null && !arrayTag[i].equals("")&& !arrayTag[i].equals(" "))
                                listTags.add(arrayTag[i]);
                        }
                        String Tags1 = "";
                        String Tags2 = "";
                        if (listTags.size() >= 1)
                            Tags1 = listTags.get(0);
                        if (listTags.size() >= 2)
                            Tags2 = listTags.get(1);
                        /// FlashCard Lesson Group
                        JSONArray arrayJsonWords = json.getJSONArray("Words");

                        for (int i = 0; i < arrayJsonWords.length(); i++) {
                            int id = arrayJsonWords.getJSONObject(i).getInt("id");
                            int update = arrayJsonWords.getJSONObject(i).getInt("update");
                            String Title = arrayJsonWords.getJSONObject(i).getString("tilte");
                            String Query = arrayJsonWords.getJSONObject(i).getString("question");
                            String answer = arrayJsonWords.getJSONObject(i).getString("response");
                            FlashCard flashCard = new FlashCard();
                            flashCard.id = id;
                            flashCard.lesson = _id_lesson;
                            flashCard.idGroupPublic = _id_group;
                            flashCard.update = update;
                            flashCard.query_title = Title;
                            flashCard.query = Query;
                            flashCard.answer = answer;
                            // inistaling(false) fills the derived fields that addFlashcard later
                            // reads through modeFlashcard and getTitle().
                            flashCard.inistaling(false);
                            arrayMarktFlashCard.add(flashCard);
                        }
                        JSONArray arrayJsonLesson = json.getJSONArray("Lesson");
                        for (int i = 0; i < arrayJsonLesson.length(); i++) {

                            Market_child market = new Market_child();
                            market.id_lesson = arrayJsonLesson.getJSONObject(i).getInt("id");
                            market.Name = arrayJsonLesson.getJSONObject(i).getString("name");
                            arrayMarktChild.add(market);
                        }

                        //db insert : import data to sqlite
                        SharedPreferences.Editor shE = sh.edit();
                        // The download time is stored before the database writes; onProgressUpdate
                        // compares it to allow one auto-download per day. A JSON error above skips
                        // both the timestamp and the writes.
                        shE.putLong("lastDownloadFlashcard", System.currentTimeMillis());
                        shE.apply();
                        dbMain.addGroup(getActivity(), _id_group, _name_group, _group_about, _group_image, Tags1, Tags2, "", _countGroupsWords,1);
                        // Records the downloaded public group as the last one for this group,
                        // which later drives lenghLevelGroupDonwload.
                        dbMain.setGroupGroupLastId(group,_id_group,getActivity());

                        for (int i = 0; i < arrayMarktFlashCard.size(); i++) {
                            dbMain.addFlashcard(getActivity(), arrayMarktFlashCard.get(i).id, arrayMarktFlashCard.get(i).getTitle(), arrayMarktFlashCard.get(i).query,
                                    arrayMarktFlashCard.get(i).answer, arrayMarktFlashCard.get(i).modeFlashcard,arrayMarktFlashCard.get(i).update,_id_lesson,_id_group,group);

                        }
                        for (int i = 0; i < arrayMarktChild.size(); i++) {
                            try {
                                // Pauses 5 ms before each lesson insert.
                                Thread.sleep(5);
                                dbMain.addLesson(getActivity(), arrayMarktChild.get(i).id_lesson, _id_group, arrayMarktChild.get(i).Name);
                            }catch (InterruptedException ex){
                                ex.printStackTrace();
                            }




                        }
                        arrayMarktChild.clear();
                        arrayMarktFlashCard.clear();

                        // Cancels any other calls still pending on this client once the writes are
                        // done.
                        client.dispatcher().cancelAll();
                        // RefreshData changes views, so it is posted to the UI thread from this
                        // callback thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RefreshData();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                } else {
                    // An unsuccessful reply is closed without storing anything.
                    response.close();
                }
            }

        });
    }
}
