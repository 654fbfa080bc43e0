/*
 * Runs the home screen of a spaced-repetition flashcard app. It reads per-level review counts,
 * this week's daily-goal log, card totals and an achievement flag from the shared SQLite database,
 * and shows them as a level list, a daily-goal ring, a weekday tick row and a mascot speech
 * bubble. RefreshData shows the loading overlay and posts a TaskUii. That task's worker step calls
 * listRefresh and the other queries, then publishes once, and its UI step fills the views, picks a
 * mascot state through checkMode and humanMode, sends stats with submitRank and may start a
 * download through getGroups. Tapping a level calls goToExam, which fills the static
 * activityExamination.arrayFlashCard before opening the exam screen. The isActive flag, set on
 * create, start and resume and cleared on pause and destroy, gates most of this work.
 */
package com.tellatra.zabanak2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import org.json.JSONObject;

/**
 * Most fields are written by the TaskUii worker thread in doInBackground and read on the UI thread
 * in onProgressUpdate. The order between them comes only from publishProgress being called after
 * all the writes, so any new field filled in the background must be assigned before that call.
 */
public class mainFragment_new extends Fragment {
    //variable init
    boolean firstBuy =true;
    /**
     * Ids, names, image, about text and word count of the lesson most recently fetched by
     * getGroups. The server's reply overwrites the requested ids before these values are written
     * to the database.
     */
    int _id_lesson;
    int _id_group;
    String _group_image;
    String _group_about;
    String _name_group;
    String _name_lesson;
    int _countGroupsWords;
    /**
     * Shared database handle taken from the application object. It is assigned only inside the
     * onViewCreated Runnable, so listRefresh, goToExam, TaskUii and the long-press popup all
     * depend on that Runnable having run first.
     */
    SQLiteDatabase db;
    /**
     * Adapter over List_Group. It is created in onViewCreated and notified after listRefresh has
     * swapped the list contents on the UI thread.
     */
    public adapter_Recycler_main adapter_Recycler;
    /**
     * Totals summed by listRefresh over all levels. allFlashcard counts every card, ready counts
     * cards that are due now, and readyDifficult counts cards that are due and above the
     * difficulty percentage. checkMode treats an allFlashcard of 0 or less as having no cards.
     */
    int allFlashcard;
    int ready;
    /**
     * Static flag that makes onStart run RefreshData. checkMode resets it to false the next time
     * it evaluates a group that has cards.
     */
    public static boolean isAfterReview = false;
    /**
     * Static weekly stats recomputed by each TaskUii run and sent by submitRank: goal days this
     * week, the current streak, and the answer and forget sums over this week's log rows.
     */
    public static int lenghCup;
    public static int lenghCupStreak;
    public static int allAnswer;
    public static int allForget;
    int avrage_status;
    /**
     * Set once when the fragment object is built. dailyWeek compares its getDay value, where 0 is
     * Sunday, with each weekday column index.
     */
    Date _dateToday = new Date();
    /**
     * Filled by listRefresh from dbMain.getAllLevel for the current group.
     */
    public ArrayList<User_Flash> arrayCustomTime;
    /**
     * Static request for a reload on the next onStart. onStart clears it after checking it, so
     * each request is honoured once.
     */
    public static boolean IsRefresh = false;
    /**
     * ANDROID_ID of the device, read in onCreateView and sent as id_device by submitRank.
     */
    String id_device;
    /**
     * Answer count per weekday for days that reached the goal, with index 0 as Sunday. It is null
     * until the first listRefresh, and onStart's delayed check relies on that null to detect a
     * load that never ran.
     */
    int[] arrayDailyWeek;
    /**
     * User row for the current group. Its lastGroupId picks the row whose lesson count drives auto
     * download, and it must be above 0 for that download to start.
     */
    User_Flash user_flash = new User_Flash();
    /**
     * Rows the adapter shows, one per level. It is only cleared and refilled on the UI thread so
     * the adapter never reads a list that is being rebuilt.
     */
    List<User_Flash> List_Group = new ArrayList<>();
    /**
     * Index of the highest level that has ready cards, or -1 when none has. checkMode and the
     * mascot messages add 1 to it to get the level number shown to the user.
     */
    int maxLevelReady = -1;
    /**
     * Current profile id from the "group" preference, defaulting to 1. Every query here filters on
     * it, as user or idGroup.
     */
    int group = 0;
    Long startTime = 0L;

    int readyDifficult = 0;
    /**
     * Highest idChild among the stored cards of user_flash.lastGroupId. Auto download asks the
     * server for the lesson after it.
     */
    int lenghLevelGroupDonwload = 0;
    /**
     * Mascot state last shown. onclickDone and onclickClose switch on it to decide what a tap
     * does.
     */
    int _humanMode = 0;
    /**
     * Maximum isShow of this group's achievements. A value above 0 shows MainActivity's
     * achievement badge.
     */
    int lenghShowAchievement = 0;
    /**
     * Percentage of all cards that are ready in the current learn mode. Example: 25 ready out of
     * 200 cards gives 12, because the division is integer division.
     */
    int avrageReady = 0;
    /**
     * Extra SQL condition appended by goToExam. It is empty in learnMode 0 and limits cards to the
     * difficult ones in learnMode 1.
     */
    String queryDificult = "";
    /**
     * True between create/start/resume and pause/destroy. Background loads, humanMode, rate and
     * onProgressUpdate do nothing while it is false.
     */
    boolean isActive =false;
    ImageButton btnDone;
    //component for this view
    View v;
    TextView txtHuman;
    TextView txtAllFlashCard;
    TextView txtAllFlashCardLengh;
    ProgressBar progressNet;
    /**
     * Set while goToExam is building an exam, so a second tap during that work does not start a
     * second one.
     */
    boolean pleaseWaitGotoExam =false;
    RelativeLayout rlHuman;
    ImageButton btnClose;

    ImageView imgHuman;
    SharedPreferences sh;
    RecyclerView recyclerView;
    RelativeLayout relativeLayout;
    NestedScrollView scroll;
    FrameLayout frmAlpha;
    CircleProgressView dailyCircleProgress;
    LinearLayout llDailyGoal;
    FrameLayout framDailyGoalSmall;
    RelativeLayout rlLoading;
    /**
     * Only cancelled and purged in onPause when it is set.
     */
    Timer timer;
    TimerTask t;
    /**
     * Reloads when IsRefresh or isAfterReview asks for it, then schedules a fallback. If the
     * fragment is still active 2.5 seconds later and arrayDailyWeek is still null, meaning no
     * TaskUii has reached listRefresh, a load is started directly without the overlay fade.
     */
    @Override
    public void onStart() {


        super.onStart();
        isActive =true;
        if(IsRefresh||isAfterReview)RefreshData();
        startTime = System.currentTimeMillis();
        // The Handler is bound to the main looper because onStart runs on the UI thread, so the
        // delayed check also runs there.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActive &&getActivity()!=null && arrayDailyWeek==null){
                    TaskUii task = new TaskUii();
                    task.execute();
                }
            }
        }, 2500);
        IsRefresh =false;
    }


    /**
     * String ids of the weekday names, with index 0 as Sunday. This matches Calendar.DAY_OF_WEEK
     * minus one and Date.getDay, which both dailyWeek and TaskUii use as the index.
     */
    int[] arrayDailyWeekNameId =new int[]{R.string.Sunday,R.string.Monday,R.string.Tuesday,R.string.Wednesday,R.string.Thursday,R.string.Friday,R.string.Saturday};
    /**
     * Views of the seven weekday columns, bound in onCreateView in the same Sunday-first order.
     */
    TextView[] arrayDailyTextView = new TextView[7];
    ImageView[] arrayDailyImage = new ImageView[7];

    /**
     * Reads the profile id, loads its user row, inflates the layout and binds the views. The
     * database is not touched here, because db is assigned later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isActive =true;
        // Preferences file "setting" holds the profile id under "group", the last download time,
        // the first-run flag and the rating flag used below.
        sh = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        group = sh.getInt("group", 1);
        user_flash = dbMain.getUser(group, getContext());
        v = inflater.inflate(R.layout.main_fragment_new, container, false);
        id_device = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        scroll = (NestedScrollView)v.findViewById(R.id.NestedScrollView);
        relativeLayout = (RelativeLayout)v.findViewById(R.id.RelativeLayout1);
        frmAlpha=(FrameLayout)v.findViewById(R.id.main_fragment_new_frmAlpha);
        txtAllFlashCard=(TextView)v.findViewById(R.id.main_fragment_txtAllFlashCard);
        txtHuman=(TextView)v.findViewById(R.id.main_fragment_new_txtHuman);
        txtAllFlashCardLengh=(TextView)v.findViewById(R.id.main_fragment_txtAllFlashCardLengh);
        dailyCircleProgress=(CircleProgressView)v.findViewById(R.id.main_fragment_new_circleView);
        progressNet=(ProgressBar)v.findViewById(R.id.main_fragment_new_progressNet);
        btnDone=(ImageButton)v.findViewById(R.id.main_fragment_new_btnDone);
        btnClose=(ImageButton)v.findViewById(R.id.main_fragment_new_btnclose);
        rlHuman=(RelativeLayout)v.findViewById(R.id.main_fragment_new_rlHuman);
        rlLoading=(RelativeLayout)v.findViewById(R.id.main_fragment_new_rlLoading);
        llDailyGoal=(LinearLayout)v.findViewById(R.id.main_fragment_new_llDailyGoal);
        imgHuman=(ImageView)v.findViewById(R.id.main_fragment_new_imageHuman);
        framDailyGoalSmall=(FrameLayout)v.findViewById(R.id.main_fragment_new_framDailyGoalSmall);
        // The ring's number font is loaded from the app's assets on every view creation.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "soft_sans_serif_7.ttf");
            dailyCircleProgress.setTextTypeface(font);
        recyclerView = (RecyclerView)v.findViewById(R.id.main_fragment_new_recyclerView);
        // The fade layer is made visible but fully transparent, so the scroll listener can raise
        // its alpha. The loading overlay starts visible until the first load fades it out.
        frmAlpha.setVisibility(View.VISIBLE);
        frmAlpha.setAlpha(0);
        rlLoading.setVisibility(View.VISIBLE);
        arrayDailyImage[0]=v.findViewById(R.id.main_fragment_new_imgDaily1);
        arrayDailyImage[1]=v.findViewById(R.id.main_fragment_new_imgDaily2);
        arrayDailyImage[2]=v.findViewById(R.id.main_fragment_new_imgDaily3);
        arrayDailyImage[3]=v.findViewById(R.id.main_fragment_new_imgDaily4);
        arrayDailyImage[4]=v.findViewById(R.id.main_fragment_new_imgDaily5);
        arrayDailyImage[5]=v.findViewById(R.id.main_fragment_new_imgDaily6);
        arrayDailyImage[6]=v.findViewById(R.id.main_fragment_new_imgDaily7);
        arrayDailyTextView[0]=v.findViewById(R.id.main_fragment_new_txtDaily1);
        arrayDailyTextView[1]=v.findViewById(R.id.main_fragment_new_txtDaily2);
        arrayDailyTextView[2]=v.findViewById(R.id.main_fragment_new_txtDaily3);
        arrayDailyTextView[3]=v.findViewById(R.id.main_fragment_new_txtDaily4);
        arrayDailyTextView[4]=v.findViewById(R.id.main_fragment_new_txtDaily5);
        arrayDailyTextView[5]=v.findViewById(R.id.main_fragment_new_txtDaily6);
        arrayDailyTextView[6]=v.findViewById(R.id.main_fragment_new_txtDaily7);

        return v;
    }


    /**
     * Wires the click listeners, builds the list and assigns db, then runs the first RefreshData.
     * runOnUiThread runs its Runnable at once here, because this callback is already on the UI
     * thread, so db is set before onViewCreated returns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgHuman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bubble opens only when it has text, so tapping the mascot in the
                        // idle state, whose text is empty, does nothing. Tapping while the bubble
                        // is shown hides it.
                        if(rlHuman.getVisibility()==View.GONE){
                            if(!txtHuman.getText().toString().equals("")){
                                rlHuman.setVisibility(View.VISIBLE);
                            }
                        }else{
                            rlHuman.setVisibility(View.GONE);
                        }
                    }
                });
                // Both layout-params objects are fetched once and then mutated on every scroll
                // event.
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                final ViewGroup.LayoutParams lpr = relativeLayout.getLayoutParams();
                // The parallax and fade effect is attached only when SDK_INT is 23 or higher. On
                // older devices the fade layer stays transparent.
                if(Build.VERSION.SDK_INT >= 23){
                    scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView nestedScrollView, int ScrollX, int ScrollY, int oldScrollX, int oldScrollY) {
                            // Alpha is ScrollY/300, so it reaches 1 at 300 px of scroll and is 0.5
                            // at 150 px. The list's top margin moves up by half the scroll while
                            // the header's margin moves down by half, so the header appears to
                            // move at a different speed from the list.
                            float ssIn = (float)ScrollY / 3;
                            float ssIn1 = ssIn/100;
                            frmAlpha.setAlpha(ssIn1);
                            if(lp instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) (-ScrollY / 2f);
                                recyclerView.setLayoutParams(lp);
                            }
                            if(lpr instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) lpr).topMargin = (int) (ScrollY / 2f);
                                relativeLayout.setLayoutParams(lpr);
                            }
                        }
                    });
                }
                progressNet.setVisibility(View.GONE);
                // The adapter wraps List_Group, which is still empty here and is filled by
                // listRefresh.
                adapter_Recycler = new adapter_Recycler_main(List_Group,getActivity());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter_Recycler);
                recyclerView.setNestedScrollingEnabled(false);
                //Level
                adapter_Recycler.setOnClickListener(new adapter_Recycler_main.OnClickListener() {
                    @Override
                    public void onClick(int posation) {
                        // A plain tap opens the exam for that level across all public groups
                        // (-1000), with or without the due-time filter according to
                        // app.enable_Time.
                        goToExam(posation,-1000,app.enable_Time);
                    }
                });

                // Tapping the ring opens the daily-goal dialog. On dismiss the ring maximum and
                // the weekday ticks are redrawn from app.maxDailyGoal, which that dialog
                // presumably changed.
                dailyCircleProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_daily_goal _dialog_daily_goal = new dialog_daily_goal(getActivity());
                        _dialog_daily_goal.show();
                        _dialog_daily_goal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                setDailyGoal(app.maxDailyGoal);
                            }
                        });
                    }
                });

                // A long press lists the public groups that have cards at this level, plus an "all
                // reviews" entry, and opens an exam for the picked one.
                adapter_Recycler.setOnLongClickListener(new adapter_Recycler_main.OnLongClickListener() {
                    @Override
                    public void onClick(final int posation,final View _v) {
                        {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Levels in tblQuery are 1-based, so list position 0 is level
                                    // 1. Each public group appears once because of the group-by,
                                    // with its name taken from tblPublicGroup.
                                    final String strQuery= "SELECT public_group,(select name from tblPublicGroup as m where  m.idPublicGroup= public_group ) as _name_group FROM tblQuery WHERE level="+ (posation + 1) +"  and user="+group+" group by public_group\n";
                                    Cursor cursor =db.rawQuery(strQuery,null);

                                    // Both arrays have one slot per group plus a last slot for
                                    // "all reviews" with the -1000 sentinel. Example: with groups
                                    // 5 and 9 the ids become {5, 9, -1000}, and the all-reviews
                                    // item has order 2.
                                    final int[] arrayid = new int[cursor.getCount()+1];
                                    final String[] arrayString = new String[cursor.getCount()+1];
                                    arrayid[cursor.getCount()] = -1000;
                                    arrayString[cursor.getCount()] = getString(R.string.allReviews);

                                    // The popup is built only when the level has at least one
                                    // group. A level with no cards shows no menu at all.
                                    if(cursor.getCount()>0 ){
                                        PopupMenu popup = new PopupMenu(getActivity(),_v);

                                        popup.getMenu().add(Menu.NONE, arrayid[arrayid.length-1],arrayid.length-1,arrayString[arrayid.length-1] );
                                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                // A menu item's order equals its index in arrayid,
                                                // because each row is added with its cursor position
                                                // as the order. That is how the handler maps the
                                                // picked item back to a public group id.
                                                goToExam(posation, arrayid[item.getOrder()],app.enable_Time);
                                                return true;
                                            }
                                        });
                                        if(cursor.moveToFirst()){
                                            do{
                                                int public_group = cursor.getInt(cursor.getColumnIndex("public_group"));
                                                String  _name_group = cursor.getString(cursor.getColumnIndex("_name_group"));
                                                arrayid[cursor.getPosition()] = public_group;
                                                // A group with a null or empty name is listed under
                                                // a placeholder string, so the menu item is never
                                                // blank.
                                                if(_name_group == null || _name_group.equals("")){_name_group=getString(R.string.noName);}
                                                arrayString[cursor.getPosition()] = _name_group;
                                                popup.getMenu().add(Menu.NONE, public_group, cursor.getPosition(),_name_group);

                                            }while (cursor.moveToNext());
                                        }
                                        popup.show();
                                    }
                                    cursor.close();


                                }
                            });




                        }
                    }
                });
                // db must be assigned before RefreshData below, since every query in listRefresh
                // and TaskUii goes through it.
                db = ((AnalyticsApplication) getActivity().getApplication()).sq;
                dbMain.getAllChild(getActivity(), group);
                alarmBroadCast.addAlarm(getActivity());
                RefreshData();
                // Shows the goal count kept from the previous load. The TaskUii that has just been
                // queued recomputes it from tblLogDay and redraws the ring.
                dailyCircleProgress.setText(String.format(Locale.ENGLISH,"%d",app.countDailyGoal));
                dailyCircleProgress.setValue(app.countDailyGoal);
            }
        });

        // Tapping anywhere on the bubble acts like the done button.
        btnClose.setOnClickListener(onclickClose);
        btnDone.setOnClickListener(onclickDone);
        rlHuman.setOnClickListener(onclickDone);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

    }
    /**
     * Runs on the TaskUii worker thread. It resets the counters and arrayDailyWeek, rereads the
     * profile and its user row, then runs one query that gives, for each level of the group, the
     * total, due and due-and-hard counts and the earliest future due time. The fresh rows are
     * built in a local list and swapped into List_Group on the UI thread.
     */
    public void listRefresh(){
        if(isActive==true) {
            // arrayDailyWeek and countDailyGoal are reset here, and TaskUii refills them from the
            // log after this method returns.
            arrayDailyWeek = new int[7];
            app.countDailyGoal = 0;
            final List<User_Flash> _listGroup = new ArrayList<>();
            ready = 0;
            readyDifficult = 0;
            allFlashcard = 0;
            // The profile id is reread from preferences, so a profile change made elsewhere takes
            // effect on the next load.
            group = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("group", 1);
            user_flash = dbMain.getUser(group, getContext());
            arrayCustomTime = dbMain.getAllLevel(getActivity(), group);


            if (app.learnMode == 0) {
                queryDificult = "";
            }

            // Hard cards are those whose forget share in percent exceeds app.avgDifficult.
            // Example: forget 3 and understand 2 give 300/5 = 60, which passes a threshold of 50.
            // Cards never answered give 0/0, which SQLite evaluates to NULL, so they never pass.
            if (app.learnMode == 1) {
                queryDificult = "and ((forget * 100)/(forget+understand))>" + app.avgDifficult;
            }
            Cursor cursor = null;
            // tblQuery.level is one more than tblLevel.id, and tblLevel.level is the level's
            // review interval in days. A card is due once now minus 86400 times that interval
            // exceeds its time. Example: with interval 3, a card answered at T is due after T +
            // 259200 s. FlachcardReadyTime is the earliest due moment among the cards not yet due,
            // and only level ids below the group's lenghLevel are returned.
            String query = "SELECT *,(select count(*)" +
                    " from tblQuery where tblQuery.modeFlashcard=0 and user=" + group + " and tblQuery.level-1=tblLevel.id) as fullFlachcard," +
                    "\n(select count(*) from tblQuery where tblQuery.modeFlashcard =0 and user=" + group + " and tblQuery.level-1=tblLevel.id and (" + System.currentTimeMillis() / 1000 + "-(86400*(tblLevel.level)) > tblQuery.time) )as FlachcardReady " +
                    ",(select count(*) from tblQuery where tblQuery.modeFlashcard =0 and user=" + group + " and ((forget * 100)/(forget+understand))>" + app.avgDifficult + " and tblQuery.level-1=tblLevel.id and (" + System.currentTimeMillis() / 1000 + "-(86400*(tblLevel.level)) > tblQuery.time) )as FlachcardReadyHard " +
                    ",(select min(time+(86400*(tblLevel.level))) from tblQuery where tblQuery.modeFlashcard =0 and user=" + group + " and tblQuery.level-1=tblLevel.id and (" + System.currentTimeMillis() / 1000 + "-(86400*(tblLevel.level)) < tblQuery.time) )as FlachcardReadyTime" +
                    " from tblLevel where idGroup=" + group + "" +
                    " and id < (select lenghLevel from tblGroup where tblGroup.id="+group+") ";

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int fullFlachcard = cursor.getInt(cursor.getColumnIndex("fullFlachcard"));
                    int FlachcardReady = cursor.getInt(cursor.getColumnIndex("FlachcardReady"));
                    int FlachcardReadyHard = cursor.getInt(cursor.getColumnIndex("FlachcardReadyHard"));
                    int time = cursor.getInt(cursor.getColumnIndex("FlachcardReadyTime"));
                    allFlashcard += fullFlachcard;

                    // ltime is that due moment in milliseconds, and time is the seconds left until
                    // it. Example: a card due at now + 7200 s gives 7200, which goExam turns into
                    // the unlock message.
                    final long ltime = time * 1000L;
                    User_Flash _rowGroupFlash = new User_Flash();
                    _rowGroupFlash.total = fullFlachcard;
                    _rowGroupFlash.lenghTime = ltime;
                    _rowGroupFlash.time = (int) (ltime / 1000) - (int) (System.currentTimeMillis() / 1000);
                    ready += FlachcardReady;
                    readyDifficult += FlachcardReadyHard;
                    // The per-level ready count shown in the list follows the learn mode, while
                    // both totals are always summed.
                    if (app.learnMode == 0) _rowGroupFlash.ready = FlachcardReady;
                    if (app.learnMode == 1) _rowGroupFlash.ready = FlachcardReadyHard;
                    _listGroup.add(_rowGroupFlash);

                } while (cursor.moveToNext());
            }
            cursor.close();
            // The percentage is only computed when there are cards, which avoids a division by
            // zero. Otherwise the previous value is kept.
            if (app.learnMode == 0 && allFlashcard!=0) avrageReady = ((ready * 100) / allFlashcard);
            if (app.learnMode == 1 && allFlashcard!=0) avrageReady = ((readyDifficult * 100) / allFlashcard);
            maxLevelReady = -1;
            // The levels are scanned from the last down to the first, stopping at the first one
            // with ready cards. Example: ready counts [0, 4, 0, 2, 0] give maxLevelReady 3.
            for (int i = _listGroup.size() - 1; i >= 0; i--) {

                if (_listGroup.get(i).ready > 0) {
                    maxLevelReady = i;
                    break;
                }
            }
            // The swap and notify happen on the UI thread, because the RecyclerView adapter may
            // only see its data change there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List_Group.clear();
                    List_Group.addAll(_listGroup);
                    if (adapter_Recycler != null) adapter_Recycler.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Fades the loading overlay in over 50 ms if it is not already visible, then starts a TaskUii
     * 10 ms later. The Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the UI thread.
     */
    public  void  RefreshData(){
        if(rlLoading.getVisibility()!=View.VISIBLE)getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlLoading.setVisibility(View.VISIBLE);
                AlphaAnimation animation =  new AlphaAnimation(0, 1);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(50);
                animation.setStartOffset(0);
                // Fill-after keeps the overlay at full alpha once the animation ends, until the
                // fade-out in onProgressUpdate replaces it.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rlLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rlLoading.startAnimation(animation);
            }
        });
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskUii task = new TaskUii();
                task.execute();
            }
        }, 10);
    }
    /**
     * Loads the screen's data. doInBackground runs the queries and onProgressUpdate applies the
     * results to the views. It returns the same constant string in every case and has no
     * onPostExecute, so publishProgress(100) is what triggers the UI step, and nothing is
     * published when the fragment is inactive.
     */
    private class TaskUii extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            if(isActive==true) {
                listRefresh();
                // The weekly stats are zeroed before the log is recounted, so a repeated load does
                // not add to the old totals.
                lenghCup = 0;
                allAnswer = 0;
                allForget = 0;
                lenghCupStreak = 0;
                lenghShowAchievement = 0;
                Cursor cursor = null;
                // today is set to local midnight. timeSunday steps back DAY_OF_WEEK minus one days
                // from it. Example: on a Wednesday, DAY_OF_WEEK is 4, so it steps back 3 days.
                final Calendar today = Calendar.getInstance();
                final Calendar todaySunday = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                long timeSunday = ((today.getTimeInMillis() / 1000) - (86400L * (today.get(Calendar.DAY_OF_WEEK) - 1)));//week day
                todaySunday.setTime(new Date(timeSunday * 1000));

                // intToday counts whole UTC days since the epoch. intSunday adds the zone and DST
                // offset first, so local Sunday midnight maps to Sunday's day number. Example: at
                // an offset of 12600 s, local Sunday 00:00 is Saturday 20:30 UTC, and adding 12600
                // s brings it back to Sunday 00:00.
                final int intToday = (int) ((System.currentTimeMillis() / 1000) / (86400));
                final int intSunday = (int) ((timeSunday + (todaySunday.get(Calendar.ZONE_OFFSET) + todaySunday.get(Calendar.DST_OFFSET)) / 1000) / (86400));


                // Only this week's rows, from Sunday to today, are read, newest first. The streak
                // loop below relies on that order.
                String query = "select * from tblLogDay where idGroup=" + group + " and idDay<=" + intToday + " and idDay >= " + intSunday + " order by idDay desc";
                Cursor cursorDailyArrow = db.rawQuery(query, null);
                // The streak walk starts at yesterday's day number and moves back one day for each
                // consecutive goal day it finds.
                int streakDay = intToday - 1;
                if (cursorDailyArrow.moveToFirst()) {
                    do {
                        int day = cursorDailyArrow.getInt(cursorDailyArrow.getColumnIndex("idDay"));
                        int _answer = cursorDailyArrow.getInt(cursorDailyArrow.getColumnIndex("answer"));
                        int _forget = cursorDailyArrow.getInt(cursorDailyArrow.getColumnIndex("forget"));
                        // Today's answer count becomes the ring value, whether or not it has
                        // reached the goal.
                        if (day == intToday) app.countDailyGoal = _answer;
                        final Calendar dday = Calendar.getInstance();
                        // The day number is turned back into a timestamp so that Calendar can give
                        // its weekday column.
                        long time = 86400 * day;
                        dday.setTime(new Date(time * 1000));
                        allAnswer += _answer;
                        allForget += _forget;
                        // A day is recorded only when its answers reached the goal. Days below the
                        // goal keep 0, and dailyWeek then shows them unticked. Each such day of this
                        // week is a cup; the streak counts today and the unbroken run of goal days
                        // before it (rows come newest first).
                        if (app.maxDailyGoal <= _answer) {
                            // Example: with a goal of 20 and rows for today (25), yesterday (30)
                            // and three days ago (22), there are 3 cups and the streak is 2. The
                            // gap two days ago stops the streak walk.
                            arrayDailyWeek[dday.get(Calendar.DAY_OF_WEEK)-1] = _answer;
                            lenghCup++;
                            if (day == intToday) lenghCupStreak++;
                            if (day == streakDay) { lenghCupStreak++; streakDay--; }
                        }

                    } while (cursorDailyArrow.moveToNext());
                }
                cursorDailyArrow.close();
                // One row per public group of the profile, giving the highest idChild stored, the
                // number of the profile's cards, and the group's advertised countWords.
                String queryAll = "select public_group,(select max(idChild) from tblQuery where public_group=_lg.public_group) as lenghLevel,(select COUNT (*) from tblQuery lg where user=" + group + " and lg.public_group= _lg.public_group) as lenghFlashCard,(select countWords from tblPublicGroup where _lg.public_group=tblPublicGroup.[idPublicGroup]) as lenghAllFlashCard from tblQuery _lg where user=" + group + " group by public_group";
                Cursor cursorAllFlashCard = db.rawQuery(queryAll, null);
                // The global totals are zeroed here and then summed across the groups, so the
                // "x/y" counter reflects only this run.
                app.lenghFlashCard = 0;
                app.lenghAllFlashCard = 0;
                if (cursorAllFlashCard.moveToFirst()) {
                    do {
                        int public_group = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("public_group"));
                        int lenghFlashCard = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghFlashCard"));
                        int lenghAllFlashCard = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghAllFlashCard"));
                        // Only the row of the profile's last group sets the lesson count used for
                        // auto download. If no row matches, the previous value stays.
                        if (user_flash.lastGroupId==public_group) lenghLevelGroupDonwload = cursorAllFlashCard.getInt(cursorAllFlashCard.getColumnIndex("lenghLevel"));
                        app.lenghFlashCard += lenghFlashCard;
                        app.lenghAllFlashCard += lenghAllFlashCard;
                        // When a group's countWords is 0 or NULL, its local card count is added to
                        // the total as well. Example: a group with 40 stored cards and countWords
                        // 0 adds 40 to both counters.
                        if (lenghAllFlashCard == 0) app.lenghAllFlashCard += lenghFlashCard;

                    } while (cursorAllFlashCard.moveToNext());
                }
                cursorAllFlashCard.close();
                // achievement refresh
                cursor = db.rawQuery("select max(isShow) as lenghShowAchievement from tblAchievement where idGroup=" + group, null);
                // max(isShow) is a single aggregate row. A value above 0 later makes the
                // achievement badge visible.
                if (cursor.moveToFirst()) {
                    do {
                        lenghShowAchievement = cursor.getInt(cursor.getColumnIndex("lenghShowAchievement"));


                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The value 100 is what lets onProgressUpdate send the rank, because submitRank
                // runs only when values[0] is at least 100.
                publishProgress(100);
            }
            return "Download failed";
        }

        /**
         * Runs on the UI thread after the background queries. It updates MainActivity's counters,
         * the ring, the list and the weekday row, picks the mascot state, may send stats, show
         * dialogs or start a download, and finally fades out the loading overlay.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (isActive == false) return;
            // onProgressUpdate already runs on the UI thread, so this Runnable runs immediately.
            if(mainFragment_new.this!=null && !mainFragment_new.this.isDetached())getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // The badge and the two counters are MainActivity's static views, so they
                    // update even though this fragment does not own them.
                    if (lenghShowAchievement > 0) {
                        MainActivity.imgAcievemntStatus.setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.imgAcievemntStatus.setVisibility(View.GONE);

                    }
                    MainActivity.txtCountDifficult.setText(String.valueOf(readyDifficult));
                    MainActivity.txtCountNormal.setText(String.valueOf(ready));


                    // setDailyGoal also redraws the weekday row, which dailyWeek below does again.
                    setDailyGoal(app.maxDailyGoal);
                    if(List_Group!=null && adapter_Recycler!=null) {
                        adapter_Recycler.notifyDataSetChanged();
                    }
                    txtAllFlashCard.setText(app.lenghFlashCard + "");
                    txtAllFlashCardLengh.setText("/" + app.lenghAllFlashCard);


                    dailyCircleProgress.setText(String.format(Locale.ENGLISH, "%d", app.countDailyGoal));
                    dailyCircleProgress.setValue(app.countDailyGoal);
                    // Guests never send stats.
                    if (app.guest == 0 && values[0] >= 100) {
                        submitRank();
                    }
                    // The award is shown once per exam session. goToExam turns the flag on only
                    // when the goal was not yet met, and it is cleared here before the dialog is
                    // posted. The dismissal then offers the rating dialog 500 ms later if the app
                    // has not been rated.
                    if (app.countDailyGoal >= app.maxDailyGoal && app.AwardDailyGoal_enable == true){
                        app.AwardDailyGoal_enable=false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog_award_daily_goal _dialog_award_daily_goal = new dialog_award_daily_goal(getActivity());
                                _dialog_award_daily_goal.show();
                                _dialog_award_daily_goal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(app.rateApp==false) new dialog_rateing(getActivity()).show();
                                            }
                                        },500);

                                    }
                                });
                            }
                        },300);

                    }
                    mainFragment_new.this.dailyWeek();
                    // On first run the greeting state is shown, the "firstHuman" preference is set
                    // to false, and the daily-goal dialog opens one second later. On later runs
                    // the state comes from checkMode.
                    if(app.firstHuman==true){
                        humanMode(1);
                        SharedPreferences.Editor shE = sh.edit();
                        shE.putBoolean("firstHuman",false);
                        shE.apply();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        dialog_daily_goal _dialog_daily_goal = new dialog_daily_goal(getActivity());
                                        _dialog_daily_goal.show();
                                        _dialog_daily_goal.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                setDailyGoal(app.maxDailyGoal);
                                            }
                                        });

                                    }
                                }, 1000);
                            }
                        });
                        app.firstHuman= false;
                    }else {
                        humanMode(checkMode());
                    }
                    // Auto download needs app.expiration, in seconds, to have passed and
                    // app.enable_autoDownload to be set. It also needs a later UTC calendar day
                    // than the last download and a known last group. It requests the lesson after
                    // the highest one stored. Example: a last download on day 19000 and today
                    // being day 19001 trigger it.
                    if(System.currentTimeMillis() >= app.expiration*1000L && app.enable_autoDownload==true ) {
                        long  lastDownloadFlashcard = sh.getLong("lastDownloadFlashcard",0);
                        long cal = System.currentTimeMillis()/(1000 * 60 * 60 * 24) ;
                        long cal2 = lastDownloadFlashcard/(1000 * 60 * 60 * 24);

                        if(cal>cal2 && user_flash.lastGroupId>0){
                            getGroups(user_flash.lastGroupId, lenghLevelGroupDonwload + 1);
                        }
                    }
                        // The overlay fades out over 200 ms after a 100 ms offset, and it is set
                        // to GONE only when that animation ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
                                animation1.setInterpolator(new AccelerateInterpolator());
                                animation1.setDuration(200);
                                animation1.setStartOffset(100);
                                animation1.setFillAfter(true);
                                animation1.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        rlLoading.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                rlLoading.startAnimation(animation1);
                            }
                        }, 10);
                    // The purchase screen opens at most once per fragment instance, 500 ms after
                    // the first load, and only when app.expiration has passed.
                    if(firstBuy==true){
                        firstBuy=false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if( System.currentTimeMillis()>= app.expiration*1000L ){
                                    startActivity(new Intent(getActivity(),activity_buy_special.class));
                                }

                            }
                        },500);
                    }
                }
            });

        }

    }
    /**
     * Gathers up to 100 cards of level posation+1 into the static
     * activityExamination.arrayFlashCard and opens the exam screen. publicGroup -1000 means all
     * groups, and enanleTime limits the cards to those due. When nothing is found, it shows a top
     * snackbar saying how long the level stays locked or that it is empty.
     */
    public  void goToExam(final int posation,final int publicGroup, boolean enanleTime) {
        // A call made while the flag is set does nothing except clear the flag. So a second tap
        // during a slow build is dropped, and the tap after that goes through.
        if (pleaseWaitGotoExam == false){
            pleaseWaitGotoExam = true;
            // The award dialog becomes eligible only if the daily goal was not yet reached when
            // this exam starts.
            app.AwardDailyGoal_enable= (app.countDailyGoal<app.maxDailyGoal)?true:false;
            String wherePublicgroup="";
            if (publicGroup != -1000) {wherePublicgroup = " and public_group="+publicGroup+" ";}
            String orderRandom="";
            // With app.randomSort the rows are shuffled before the 100-card limit is applied, so
            // each session can draw a different subset.
            if(app.randomSort)orderRandom="ORDER BY RANDOM()";
            String strQuery = "";
            // _level is the interval in days of the tblLevel row whose id equals the position. A
            // card qualifies once time + _level*86400 <= now. Example: with an interval of 2 and a
            // card answered at T, it qualifies from T + 172800.
            if (enanleTime) {
                int systemTime = (int)(System.currentTimeMillis() / 1000);
                strQuery = "SELECT id,user,level ,forget,understand,query,answer,verb,(select tag1 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag1,(select tag2 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag2,(select level from tblLevel as m where  m.id=" + posation + " and m.idGroup=user ) as _level FROM tblQuery WHERE level=" + (posation + 1) + wherePublicgroup + " and time + ((_level )*86400) <= " + systemTime + " and user=" + group + " " + queryDificult + " " + orderRandom + " limit 100 ";
            }
            else {
                // Without the time filter, every card of the level is taken, whether due or not.
                // The snackbar's "learn now" action uses this.
                strQuery = "SELECT id,user,level ,forget,understand,query,answer,verb,(select tag1 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag1,(select tag2 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag2 FROM tblQuery where level=" + (posation + 1) + wherePublicgroup + " and user=" + group + " " + queryDificult + " " + orderRandom + " limit 100";
            }
            Log.e("llog", ""  + strQuery);
            Cursor cursor =db.rawQuery(strQuery,null);
            // The static list is cleared before filling, so the exam screen sees only this query's
            // cards.
            activityExamination.arrayFlashCard.clear();
            // MainActivity.level is the 1-based level number of the exam being started.
            MainActivity.level=posation+1 ;
            if(cursor.moveToFirst()){


                do{
                    int PrimaryId = cursor.getInt(cursor.getColumnIndex("id"));
                    int level =  cursor.getInt(cursor.getColumnIndex(dbMain.level));
                    int forget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                    int understand= cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                    int verb= cursor.getInt(cursor.getColumnIndex("verb"));
                    String query = cursor.getString(cursor.getColumnIndex(dbMain.query));
                    String answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
                    int group = cursor.getInt(cursor.getColumnIndex("user"));
                    String tag1= cursor.getString(cursor.getColumnIndex("tag1"));
                    String tag2= cursor.getString(cursor.getColumnIndex("tag2"));

                    FlashCard _flashCard = new FlashCard();
                    _flashCard.level = level;
                    _flashCard.id = PrimaryId;
                    _flashCard.foreget = forget;
                    _flashCard.understand = understand;
                    _flashCard.query = query;
                    _flashCard.answer = answer;
                    _flashCard.group = group;
                    _flashCard.Tag1 = tag1;
                    _flashCard.Tag2 = tag2;
                    _flashCard.verb = verb;
                    _flashCard.inistaling(true);
                    // Only cards with modeFlashcard 0 are added to the exam.
                    if(_flashCard.modeFlashcard == 0){

                        int lengh = (_flashCard.foreget + _flashCard.understand);
                        int avg = 0;
                        boolean bool_verb= app.verb;
                        // Once app.expiration has passed, verb mode is off for every card
                        // regardless of the app.verb setting.
                        if (System.currentTimeMillis() >= (app.expiration * 1000L)) {
                            bool_verb= false;
                        }

                        // A card that is not yet a verb card turns into one, in mode 4, after more
                        // than 3 answers with an understand share above app.avgVerb. It also needs
                        // a query longer than 3 characters and a non-empty first answer. Example:
                        // understand 8 and forget 2 give 80.
                        if(lengh>0 && _flashCard.verb==0 && bool_verb==true) {
                            avg = understand * 100 / lengh;
                            if (lengh > 3 && avg > app.avgVerb && _flashCard.str_query.length() > 3 && _flashCard.getAnswer(0).length()>0 && _flashCard.getAnswer(0)!=null) {
                                _flashCard.mode = 4;
                                _flashCard.verb = 1;
                                _flashCard.fixQueryForVerb();
                            }

                        }

                        // In learnMode 1 a card must have more than 3 answers and a forget share
                        // above app.avgDifficult, which adds the answer-count rule to the SQL
                        // filter in queryDificult.
                        if (app.learnMode == 0) {activityExamination.arrayFlashCard.add( _flashCard);}

                        if (app.learnMode == 1 && lengh>0) {
                            avg = forget*100 / lengh;
                            if (lengh > 3 && avg > app.avgDifficult) {
                                activityExamination.arrayFlashCard.add(_flashCard);
                            }

                        }
                    }

                }while (cursor.moveToNext());

            }
            cursor.close();

            // The speed and sound settings are passed as extras, and mode 0 is sent to the exam
            // screen.
            if(activityExamination.arrayFlashCard.size()>0){
                pleaseWaitGotoExam = false;
                Intent intent=new Intent(getActivity(),activityExamination.class);
                intent.putExtra("speedMode",app.speedMode);
                intent.putExtra("autoSoundPlay",app.autoSoundPlay);
                intent.putExtra("mode",0);
                startActivity(intent);
            }else {
                // The level has cards but none are due. The message shows the time until
                // List_Group's row for this level unlocks, and its action reruns the search
                // without the time filter.
                if (List_Group.get(posation).total > 0) {
                    TSnackbar snackbar = TSnackbar
                            .make(v.findViewById(R.id.main_fragment_coordinatorLayout), app.timeConversionForToast(List_Group.get(posation).time, getContext()) + " " +getString(R.string.unlockLevelTime), TSnackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.BLACK);
                    // Changing message text color
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.WHITE);
                    TextView textView = (TextView) snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    snackbar.setAction(getString(R.string.nowLearning), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goToExam(posation, publicGroup, false);

                                }
                            });
                    snackbar.show();
                    pleaseWaitGotoExam = false;

                } else {
                    // The level has no cards at all, so only a "not found" message is shown.
                    TSnackbar snackbar = TSnackbar
                            .make(v.findViewById(R.id.main_fragment_coordinatorLayout), getString(R.string.notFoundQuestion), TSnackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.BLACK);
                    snackbar.getView().setBackgroundColor(Color.WHITE);
                    // Changing message text color
                    View snackbarView = snackbar.getView();
                    TextView textView = (TextView) snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    snackbar.show();
                    pleaseWaitGotoExam = false;
                }
                // go to choices
                if (posation == 0) {
                    // When the first level yields no cards, the group-choice screen also opens, in
                    // either of the two cases above.
                    startActivity(new Intent(getActivity(), activity_choice.class));
                    pleaseWaitGotoExam = false;
                }
            }
        } else pleaseWaitGotoExam =false;
    }


    /**
     * Sends the stats as GET parameters to app.serverMain. The response and any errors are
     * ignored, and all calls share one request queue.
     */
    public void submitRank(){
        // Skips the send when the fragment is detached. Any exception while building or queuing
        // the request is swallowed.
        if(this!=null && !this.isDetached())try{
            Map<String, String> params = new HashMap<String, String>();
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
            // The parameters are turned into the query string by getParms and appended to
            // app.serverMain for a GET request.
            final StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET, app.serverMain + g.getValue(params),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }
                    , new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });
            getRequest.setRetryPolicy(app.retry);
            // Tagging with the class name lets the queue cancel all these requests together by
            // tag.
            getRequest.setTag(mainFragment_new.class.getName());
            app.requestQueue(getActivity()).add(getRequest);

        }catch (Exception e){

        }

    }
    /**
     * Sets the ring's maximum and redraws the weekday ticks against the current goal.
     */
    public void setDailyGoal(int maxDailyGoal){
        dailyCircleProgress.setMaxValue(maxDailyGoal);
        mainFragment_new.this.dailyWeek();
    }
    /**
     * Marks each weekday as done or not and moves the small goal frame into today's slot. It
     * expects arrayDailyWeek to have been filled by listRefresh, because it reads all seven
     * entries.
     */
    public void dailyWeek(){
        int childPosation=0;
        // The frame's current index is looked up first, because an earlier call may already have
        // moved it into today's slot.
        for(int i = 0 ; i<llDailyGoal.getChildCount(); i++){
            if(llDailyGoal.getChildAt(i).getId() == framDailyGoalSmall.getId()){
                childPosation=i;
                break;
            }
        }

        for (int i = 0; i <7 ; i++) {
            arrayDailyTextView[i].setText(""+getString(arrayDailyWeekNameId[i]));

            // A goal of 0 ticks every day, since each entry is at least 0.
            if(arrayDailyWeek[i] >= app.maxDailyGoal){
                arrayDailyImage[i].setImageResource(R.drawable.daily_tick);
            } else {
                arrayDailyImage[i].setImageResource(R.drawable.daily_tick_false);
            }
            // Today's slot hides its tick image and shows the small goal frame instead. Example:
            // with the frame at index 3 and today being Tuesday (2), it is removed from 3 and
            // inserted at 2.
            if(_dateToday.getDay() == i){
                arrayDailyImage[i].setPadding(1,1,1,1);
                arrayDailyImage[i].setVisibility(View.GONE);
                arrayDailyTextView[i].setTextColor(Color.parseColor("#FFFFFFFF"));
                llDailyGoal.removeViewAt(childPosation);
                llDailyGoal.addView(framDailyGoalSmall,i);

            } else {
                arrayDailyImage[i].setVisibility(View.VISIBLE);
                arrayDailyImage[i].setPadding(5,5,5,5);
                arrayDailyTextView[i].setTextColor(Color.parseColor("#ad000000"));
            }

        }
    }
    /**
     * Downloads one lesson of a public group through an OkHttp POST to app.serverMain and stores
     * it locally. The group, the profile's last group id, the cards and the lesson list are saved
     * in that order. The callbacks run on an OkHttp worker thread, so the database writes happen
     * there, and the view changes go through runOnUiThread. The mascot shows state 3 while
     * loading, 4 on success and 11 on failure.
     */
    public void getGroups(int id_group,int id_lesson){

        // The card counter is replaced by the progress spinner until a callback puts it back.
        txtAllFlashCard.setVisibility(View.GONE);
        txtAllFlashCardLengh.setVisibility(View.GONE);
        progressNet.setVisibility(View.VISIBLE);
        humanMode(3);
        _id_group = id_group;
        _id_lesson = id_lesson;
        final List<FlashCard> arrayMarktFlashCard = new ArrayList<>();
        final List<Market_child> arrayMarktChild = new ArrayList<>();
        final OkHttpClient client = new OkHttpClient();
        final RequestBody formBody = new FormBody.Builder()
                .add("getWords", "getWords")
                .add("groupId", "" + _id_group)
                .add("lessonId", "" + _id_lesson)
                .build();
        final Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();
        // enqueue returns at once, and exactly one of the two callbacks runs later on OkHttp's
        // thread.
        client.newCall(request).enqueue(new Callback()  {
            @Override
            public void onFailure(Call call,IOException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtAllFlashCard.setVisibility(View.VISIBLE);
                        txtAllFlashCardLengh.setVisibility(View.VISIBLE);
                        progressNet.setVisibility(View.GONE);
                        humanMode(11);
                    }
                });
            }
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The shared lists are cleared, so nothing is left over from an earlier response.
                arrayMarktFlashCard.clear();
                arrayMarktChild.clear();
                if (response.isSuccessful()) {
                    // The body can be read only once, so the whole string is read before parsing.
                    String str = response.body().string();
                    try {
                        JSONObject json = new JSONObject(str);

                        _group_image = json.getString("img");
                        _group_about = json.getString("about");

                        JSONObject jsonGroups = json.getJSONObject("group");
                        _id_group=jsonGroups.getInt("group_id");
                        _name_group=jsonGroups.getString("group_name");
                        _id_lesson=jsonGroups.getInt("lesson_id");
                        _name_lesson=jsonGroups.getString("lesson_name");
                        _countGroupsWords = jsonGroups.getInt("countWord");
                        String Tags = jsonGroups.getString("tags");
                        // Tags are split on '#', and empty or single-space parts are dropped, then
                        // the first two kept tags are saved with the group. Example: "#verbs#
                        // #travel#food" gives verbs, travel and food, so Tags1 is verbs and Tags2
                        // is travel.
                        String[] arrayTag = Tags.split("#");
                        ArrayList<String> listTags =new ArrayList<>();
                        for(int i = 0 ; i < arrayTag.length ; i++){
                            if(arrayTag[i]!=null && !arrayTag[i].equals("") && !arrayTag[i].equals(" ")){
                                listTags.add(arrayTag[i]);
                            }
                        }
                        String Tags1 = "";
                        String Tags2 = "";
                        if(listTags.size()>=1)Tags1 = listTags.get(0);
                        if(listTags.size()>=2)Tags2 = listTags.get(1);

                        JSONArray arrayJsonWords  = json.getJSONArray("Words");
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
                            flashCard.inistaling(false);
                            arrayMarktFlashCard.add(flashCard);
                        }

                        JSONArray arrayJsonLesson  = json.getJSONArray("Lesson");
                        for (int i = 0; i < arrayJsonLesson.length(); i++) {
                            Market_child market = new Market_child();
                            market.id_lesson= arrayJsonLesson.getJSONObject(i).getInt("id");
                            market.Name = arrayJsonLesson.getJSONObject(i).getString("name");
                            arrayMarktChild.add(market);
                        }
                        // The download time is stored before the database writes. onProgressUpdate
                        // compares its day number with today to allow one auto download per day.
                        SharedPreferences.Editor shE = sh.edit();
                        shE.putLong("lastDownloadFlashcard",System.currentTimeMillis());
                        shE.apply();
                        // Cards are stored with the server's group and lesson ids but under the
                        // local profile id group, so they show up in this profile's queries.
                        dbMain.addGroup(getActivity(), _id_group, _name_group, _group_about, _group_image, Tags1, Tags2, "",_countGroupsWords,1);
                        dbMain.setGroupGroupLastId(group, _id_group, getActivity());

                        for(int i = 0 ; i <arrayMarktFlashCard.size() ; i++){
                            dbMain.addFlashcard(getActivity(),arrayMarktFlashCard.get(i).id,arrayMarktFlashCard.get(i).getTitle(),arrayMarktFlashCard.get(i).query,arrayMarktFlashCard.get(i).answer,arrayMarktFlashCard.get(i).modeFlashcard,arrayMarktFlashCard.get(i).update,_id_lesson,_id_group,group);
                        }

                        for (int i =0; i<arrayMarktChild.size() ; i++){
                            try {
                                // Each lesson insert is preceded by a 5 ms pause. If the pause is
                                // interrupted, that lesson is not stored and the loop goes on.
                                Thread.sleep(5);
                                dbMain.addLesson(getActivity(), arrayMarktChild.get(i).id_lesson, _id_group, arrayMarktChild.get(i).Name);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        arrayMarktChild.clear();
                        arrayMarktFlashCard.clear();
                        // The client is created per call, so cancelAll affects only this download.
                        client.dispatcher().cancelAll();
                    } catch (org.json.JSONException e) {
                        // A malformed or incomplete JSON reply takes the same path as a network
                        // failure, so the spinner and counter come back and the mascot shows the
                        // failed state.
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtAllFlashCard.setVisibility(View.VISIBLE);
                            txtAllFlashCardLengh.setVisibility(View.VISIBLE);
                            progressNet.setVisibility(View.GONE);
                            humanMode(4);
                        }
                    });
                } else {
                    // A non-2xx reply closes its body and is reported through onFailure with the
                    // HTTP code.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }


        });
    }

    /**
     * Returns the rating prompt (state 2) until the app has been rated, and the idle state (0)
     * after that.
     */
    public int otherCheck(){

        return (app.rateApp==false)?2:0;
    }
    /**
     * Chooses the mascot state from the current data. With no cards, or no level that has ready
     * cards, it gives 12. Otherwise the daily-goal percentage picks 6 to 10 in 20-point bands, or
     * 15 from 100 up. Example: 15 answers against a goal of 50 give 30, so the result is 7.
     */
    public int checkMode(){

        int _checkMode = 0;
        if(allFlashcard<=0){
            // no flashcards
            _checkMode =12;
        } else {
            // Evaluating the state clears the after-review flag, so the next onStart does not
            // reload just because of it.
            if( isAfterReview==true){

                isAfterReview=false;
            }
            int _avgDailyGoal=0;
            // The percentage is computed only when some answers exist. With none, it stays 0 and
            // maps to state 6.
            if(app.countDailyGoal!=0)_avgDailyGoal = ((app.countDailyGoal*100)/app.maxDailyGoal);

            Log.e("avg_"+_avgDailyGoal,"avg_Daily"+app.countDailyGoal);
            // maxLevelReady is -1 when no level has ready cards, so this checks "nothing to
            // review" even when cards exist.
            if(maxLevelReady + 1 <= 0){
                _checkMode = 12;//not start any query
            }else {
                if (_avgDailyGoal <= 19) {
                    Log.e("avg_","19");

                    _checkMode = 6;//<= 19
                }
                if (_avgDailyGoal >= 20 && _avgDailyGoal <= 39) {
                    Log.e("avg_","20 to 39");

                    _checkMode = 7;// 20 to 39
                }
                if (_avgDailyGoal >= 40 && _avgDailyGoal <= 59) {
                    Log.e("avg_","40 to 59");
                    _checkMode = 8;// 40 to 59
                }
                if (_avgDailyGoal >= 60 && _avgDailyGoal <= 79) {
                    Log.e("avg_","60 to 79");
                    _checkMode = 9;// 60 to 79
                }
                if (_avgDailyGoal >= 80 && _avgDailyGoal <= 99) {
                    Log.e("avg_","80 to 99");
                    _checkMode = 10;// 80 to 99
                }
                if (_avgDailyGoal >=100) {

                    Log.e("avg_","80");
                    _checkMode =  15;// 100 to
                }
                // An expired subscription overrides whichever goal band was chosen above.
                if (System.currentTimeMillis()>= app.expiration*1000L) {
                    _checkMode =  13;// subscription expired
                }
            }
        }
        return _checkMode;
    }
    /**
     * Applies a mascot state: its image, whether the bubble and its two buttons are shown, and the
     * text. It records the state for the click handlers even if the switch has no case for it, in
     * which case the views stay as they were. It does nothing while the fragment is inactive.
     */
    public void humanMode(int _humanMode){
            if(isActive==false)  return;
        this._humanMode=_humanMode;
        switch (_humanMode){
            case 0: {
                // idle
                imgHuman.setImageResource(R.drawable.pop_idle);
                btnClose.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                txtHuman.setText("");
                rlHuman.setVisibility(View.GONE);
                break;
            }
            case 1: {
                // first human
                imgHuman.setImageResource(R.drawable.pop_hi);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
                txtHuman.setText(getString(R.string.human1));
                break;
            }
            case 2: {
                // rating app
                imgHuman.setImageResource(R.drawable.pop_cool);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                String strRate = String.format(getString(R.string.locky), getString(R.string._app_name));

                txtHuman.setText(strRate);
                break;
            }
            case 3: {
                // downloading
                imgHuman.setImageResource(R.drawable.pop_happy);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                txtHuman.setText(getText(R.string.human3));
                break;
            }
            case 4: {
                // download finished
                imgHuman.setImageResource(R.drawable.pop_idle);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                txtHuman.setText(R.string.human4);
                break;
            }
            case 5: {
                imgHuman.setImageResource(R.drawable.pop_lost);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                txtHuman.setText(R.string.human5);
                break;
            }
            case 6: {
                // avg < 20
                imgHuman.setImageResource(R.drawable.pop_lost);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                // States 6 to 10 format the highest ready level as a 1-based number into their
                // message.
                String m =  String.format("" + getString(R.string.human6),maxLevelReady + 1);
                txtHuman.setText(m);
                txtHuman.setText(m);
                break;
            }
            case 7: {
                // avg < 40
                imgHuman.setImageResource(R.drawable.pop_sad);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                String m =  String.format("" + getString(R.string.human7),maxLevelReady + 1);
                txtHuman.setText(m);
                break;
            }
            case 8: {
                // avg < 60
                imgHuman.setImageResource(R.drawable.pop_happy);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                String m =  String.format("" + getString(R.string.human8),maxLevelReady + 1);
                txtHuman.setText(m);
                break;
            }
            case 9: {
                // avg < 80
                imgHuman.setImageResource(R.drawable.pop_exited);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                String m =  String.format("" + getString(R.string.human9),maxLevelReady + 1);
                txtHuman.setText(m);
                break;
            }
            case 10: {
                // avg < 100
                imgHuman.setImageResource(R.drawable.pop_victory);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                String m =  String.format("" + getString(R.string.human10),maxLevelReady + 1);
                txtHuman.setText(m);
                break;
            }
            case 11: {
                // download failed
                imgHuman.setImageResource(R.drawable.pop_cool);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);

                txtHuman.setText(R.string.human11);
                break;
            }
            case 12: {
                // no flashcards to review
                imgHuman.setImageResource(R.drawable.pop_idle);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);

                txtHuman.setText(R.string.human12);
                break;
            }
            case 13: {
                // subscription expired
                imgHuman.setImageResource(R.drawable.pop_idle);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                txtHuman.setText(getString(R.string.human13));
                break;
            }
            case 14: {
                // human cry
                imgHuman.setImageResource(R.drawable.pop_crying);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                txtHuman.setText(getString(R.string.human14));
                break;
            }
            case 15: {
                // daily goal reached
                imgHuman.setImageResource(R.drawable.pop_victory);
                rlHuman.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);

                txtHuman.setText(getString(R.string.human15));
                break;
            }
        }

    }
    /**
     * Handles the done button and taps on the bubble according to the current state. States
     * without a case here, such as 3 (downloading) and 5, ignore the tap.
     */
    View.OnClickListener onclickDone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (_humanMode){
                case 0: {
                    humanMode(checkMode());
                    break;

                }
                case 1: {
                    humanMode(checkMode());
                    break;
                }
                // The state is re-evaluated before app.rateApp is set, so otherCheck sees the new
                // value only on the next use.
                case 2 : {
                    // rate the app
                    rate();
                    humanMode(checkMode());
                    app.rateApp=true;

                    break;
                }
                // After a download, the first level's exam opens with the time filter on.
                case 4:{
                    // exam for the first level
                    goToExam(0,-1000,true);
                    break;

                }
                // The goal-band states open the exam for the highest level that has ready cards.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // exam for the highest ready level
                    goToExam(maxLevelReady,-1000,true);
                    break;


                // Reapplies the failed state, so the message stays until the close button is used.
                case 11: {

                    humanMode(11);

                    break;
                }
                case 12: {
                    // choose a group
                    startActivity(new Intent(getActivity(),activity_choice.class));
                    break;
                }
                // The subscription dialog opens, and on dismiss the state moves on to 14, the buy
                // prompt.
                case 13: {
                    // subscription

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog_subscription _dialog_subscription = new dialog_subscription(getActivity());
                            _dialog_subscription.show();
                            _dialog_subscription.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    humanMode(14);
                                }
                            });
                        }
                    });
                    break;
                }
                case 14: {
                    // buy
                    if(app.market==0)getContext().startActivity(new Intent(getContext(), activity_buy.class));
                    if(app.market==1)getContext().startActivity(new Intent(getContext(), activity_buy_google_play.class));
                    if(app.market==2)getContext().startActivity(new Intent(getContext(), activity_buy_myket.class));

                    break;
                }
                // After the goal-reached message, the bubble moves to the rating prompt or to
                // idle.
                case 15: {
                    humanMode(otherCheck());
                    break;
                }

            }

        }
    };

    /**
     * Handles the close button by state. Most states simply hide the bubble, while 0, 1 and 11
     * re-evaluate through checkMode and 13 and 14 step through the subscription prompts.
     */
    View.OnClickListener onclickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (_humanMode){
                case 0: {
                    humanMode(checkMode());
                    break;

                }
                case 1: {
                    humanMode(checkMode());
                    break;

                }
                // State 4 has no break, so it falls into case 6, which hides the bubble again and
                // breaks.
                case 4: {

                    rlHuman.setVisibility(View.GONE);
                }
                case 6: {

                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                case 7: {

                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                case 8: {

                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                case 9: {

                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                case 10: {

                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                case 11: {

                    humanMode(checkMode());
                    break;
                }
                case 12: {
                    rlHuman.setVisibility(View.GONE);
                    break;
                }
                // Closing the expiry message moves on to the buy prompt, and closing that returns
                // the mascot to idle.
                case 13: {
                    humanMode(14);

                    break;
                }
                case 14: {
                    humanMode(0);

                    break;
                }
            }

        }
    };
    /**
     * Records "_rate_" in preferences, then opens the app's review page in the store chosen by
     * app.market. For markets 0 and 2, and for 1 when the store app is missing, it falls back to
     * the web store page. runOnUiThread accepts the TimerTask because TimerTask implements
     * Runnable.
     */
    void rate(){
        if(isActive==false)  return;
        getActivity().runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences.Editor she = sh.edit();
                she.putBoolean("_rate_", true);
                she.apply();
                if(app.market==0){
                    Intent intentMarket = new Intent(Intent.ACTION_EDIT);
                    intentMarket.setData(Uri.parse("bazaar://details?id=" + getActivity().getPackageName()));
                    intentMarket.setPackage("com.farsitel.bazaar");
                    // For market 0 any exception falls back to the web page, while markets 1 and 2
                    // catch only ActivityNotFoundException.
                    try {
                        startActivity(intentMarket);
                    }catch (Exception e){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName())));
                    }
                }
                if(app.market==1){
                    Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        // The help screen is scheduled 2 seconds ahead before the store opens, so
                        // it is launched while the store page is already showing. These flags
                        // start it in its own task, so it opens as a separate document and is not
                        // kept in history.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            @Override public void run(){
                                Intent i  = new Intent(getContext(),activity_market_helpRate.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                getContext().startActivity(i);
                            }
                        }, 2000);
                        startActivity(goToMarket);

                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName())));
                    }
                }
                if(app.market==2){
                    String url = "myket://comment?id="+getActivity().getPackageName();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName())));
                    }
                }
            }
        });
    }
    /**
     * Marks the fragment inactive, so a pending TaskUii skips its UI step and humanMode and rate
     * return early. The timer is stopped if one was set.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActive =false;
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
    }
    /**
     * Reactivates the fragment. Data is reloaded only through onStart's flags or the delayed
     * fallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive =true;
    }
    /**
     * Leaves the fragment inactive, so callbacks that arrive later skip their view updates where
     * they check the flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive =false;

    }

}
