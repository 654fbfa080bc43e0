/*
 * Shows the flashcards of one published lesson fetched from a server, lets the user copy them into
 * the local database, and then opens an exam on the imported cards. onCreate reads the user and
 * the group and lesson ids, sets up the list, and calls getGroups. getGroups posts a form to
 * app.serverMain and parses the JSON reply on OkHttp's worker thread into group fields and fresh
 * lists. It then swaps those lists into the adapter's lists on the main thread. The add button
 * applies a one-per-day limit once app.expiration has passed, and add() writes the group, the
 * selected cards and the lessons through dbMain. goToExam then loads level-1 cards from SQLite
 * into activityExamination.arrayFlashCard and starts that activity.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_market_flashcard extends AppCompatActivity {
    /**
     * The user value read from the "group" preference becomes the owner id for every card written
     * in add() and for both exam queries.
     */
    SharedPreferences sh;
    int user;

    /**
     * id_group and id_lesson start from the intent extras and are overwritten by the ids in the
     * server reply, so add() stores the server's values.
     */
    int id_group;
    int id_lesson;
    String group_about;
    String name_group;
    String name_lesson;
    String group_image;
    int countGroupsWords;
    /**
     * The adapter holds this same list instance, so later updates clear and refill it instead of
     * replacing it.
     */
    List<FlashCard> arrayMarktFlashCard = new ArrayList<>();
    /**
     * Lessons of the group from the reply's "Lesson" array; add() inserts each one on a timer
     * thread.
     */
    List<Market_child> arrayMarktChild = new ArrayList<>();

    /**
     * The first two non-blank tags from the reply's "#"-separated tag string; each stays "" if the
     * reply has fewer tags.
     */
    String Tags1 ="";
    String Tags2 ="";
    String Image = "";
    Button btnAdd;
    RecyclerView recyclerView;
    adapter_Recycler_market_flashcard adapter_Recycler;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to 1 when the preference was never saved.
        user = sh.getInt("group",1);
        setContentView(R.layout.activity_market_flashcard);
        // The activity must be started with extras; getInt yields 0 for a missing key.
        id_group =getIntent().getExtras().getInt("id_group");
        id_lesson =getIntent().getExtras().getInt("id_lesson");
        btnAdd = findViewById(R.id.activity_market_flashcard_btnAdd);
        // The button stays hidden until a reply has been fully parsed, so add() cannot run on
        // empty group data.
        btnAdd.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.activity_market_flashcard_recyclerView);
        swipeRefreshLayout = findViewById(R.id.activity_market_flashcard_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches again; it is disabled after the first complete parse.
                getGroups();
            }
        });
        adapter_Recycler = new adapter_Recycler_market_flashcard(arrayMarktFlashCard,this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);

        adapter_Recycler.setOnClickListener(new adapter_Recycler_market_flashcard.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Integer division by 86,400,000 ms turns epoch time into a UTC day number. For
                 // example, 1,700,000,000,000 gives day 19675. A saved time of 23:59 UTC and a
                 // click at 00:01 UTC fall on different days and pass the check. The default of 0
                 // is day 0, so the first download always passes.
                 sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
                long lastDownloadFlashcard = sh.getLong("lastDownloadFlashcard",0);
                long cal = System.currentTimeMillis()/86400000;
                long cal2 = lastDownloadFlashcard /86400000;
                // once the pro period has expired, only one download per day is allowed
                if(System.currentTimeMillis()>= app.expiration*1000L){
                    if(cal>cal2)
                    {
                        add();
                    }
                    else {
                        // The click arrives on the main thread, so this runnable runs immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity_market_flashcard.this)
                                        .setTitle(getString(R.string.warning))
                                        .setMessage(getString(R.string.lemit1Download))
                                        .setPositiveButton(getString(R.string.buyProVersion), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // app.market chooses the purchase screen for 0, 1 or
                                                    // 2; any other value opens none. A failing
                                                    // startActivity is swallowed and the dialog still
                                                    // closes.
                                                    if(app.market==0) startActivity(new Intent(getApplicationContext(),activity_buy.class ));
                                                    if(app.market==1) startActivity(new Intent(getApplicationContext(),activity_buy_google_play.class ));
                                                    if(app.market==2) startActivity(new Intent(getApplicationContext(),activity_buy_myket.class ));
                                                }catch (Exception e){

                                                }
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        });


                    }

                }
                else {

                    // In the pro period, an empty list (before a load, or after a failed or empty
                    // reply) makes the button do nothing and records no download time.
                    if(arrayMarktFlashCard.size()==0)   return;
                    add();

                }

            }
        });
        getGroups();
    }
    /**
     * The download time is saved before any database write, so the daily limit counts this call
     * even if later steps throw. The group row uses the metadata and tags left by the last parsed
     * reply.
     */
    public void add(){
        final SharedPreferences.Editor shE = sh.edit();
        shE.putLong("lastDownloadFlashcard",System.currentTimeMillis());
        shE.apply();
        dbMain.addGroup(getApplicationContext(),
                id_group,
                name_group,
                group_about,
                group_image,
                Tags1,
                Tags2,
                "",
                countGroupsWords
                ,1);

        // add() is called from the click handler, so this runnable runs on the main thread after
        // the click handling returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dbMain.setGroupGroupLastId(user,id_group,getApplicationContext());

                for (int i = 0; i< arrayMarktFlashCard.size(); i++){
                    // Only cards whose select flag is set are written, each stamped with this
                    // screen's lesson, group and user.
                    if(arrayMarktFlashCard.get(i).select)
                    dbMain.addFlashcard(getApplicationContext(),
                            arrayMarktFlashCard.get(i).id,
                            arrayMarktFlashCard.get(i).getTitle()
                            , arrayMarktFlashCard.get(i).query
                            , arrayMarktFlashCard.get(i).answer,
                            arrayMarktFlashCard.get(i).modeFlashcard,
                            arrayMarktFlashCard.get(i).update,
                            id_lesson,
                            id_group,
                            user);
                }
                // The dialog cannot be cancelled, which keeps the user on this screen while the
                // lessons are written.
                final ProgressDialog progressDialog = new ProgressDialog(activity_market_flashcard.this);
                progressDialog.setTitle(getString(R.string.pleaseWait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The Timer runs the task on its own background thread after 250 ms, which gives
                // the main thread time to draw the dialog first.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        for (int i = 0 ; i< arrayMarktChild.size(); i++){
                            try {
                                // The sleep comes before addLesson inside the try, so an interrupt
                                // skips that lesson's insert. Twenty lessons add at least 60 ms of
                                // sleeping.
                                Thread.sleep(3);
                                dbMain.addLesson(getApplicationContext(),
                                        arrayMarktChild.get(i).id_lesson,
                                        id_group,
                                        arrayMarktChild.get(i).Name
                                );

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Opens an exam on level-1 cards without the due-time filter; it starts
                        // nothing if no card qualifies.
                        goToExam(0,false);
                        progressDialog.dismiss();
                    }
                }, 250);

            }
        });
    }
    /**
     * Turns the refresh spinner on, then sends the request asynchronously; every outcome turns the
     * spinner off again.
     */
    public void getGroups()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

            }
        });
        // A new client is built on each call, with 10 s connect and write timeouts and a 30 s read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The ids are sent as decimal strings alongside the fixed "getWords" field.
        FormBody.Builder postData = new FormBody
                .Builder()
                .add("getWords", "getWords")
                .add("groupId", id_group + "")
                .add("lessonId", id_lesson + "");
        RequestBody formBody = postData.build();

        Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();
        // Both callbacks run on an OkHttp worker thread, so any view change is routed to the main
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // New content is collected here and swapped into the lists on the main thread
                // below. An error status or a JSONException therefore leaves them empty or partly
                // filled, and the adapter is still notified below.
                final List<FlashCard> newFlashCards = new ArrayList<>();
                final List<Market_child> newChildren = new ArrayList<>();
                // A reply that arrives while the activity is finishing is closed and dropped
                // without touching any views.
                if(isFinishing()){ response.close(); return; }
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    String json = response.body().string();
                    Log.e("llllog", "T: " + json);

                    try {
                        JSONObject json_main = new JSONObject(json);
                        // These fields are written on the worker thread and read later by add() on
                        // the main thread.
                        group_about = json_main.getString("about");
                        JSONObject jsonGroups = json_main.getJSONObject("group");
                        id_group = jsonGroups.getInt("group_id");
                        name_group = jsonGroups.getString("group_name");
                        group_image = jsonGroups.getString("group_image");
                        id_lesson = jsonGroups.getInt("lesson_id");
                        name_lesson = jsonGroups.getString("lesson_name");
                        String Tags = jsonGroups.getString("tags");
                        countGroupsWords = jsonGroups.getInt("countWord");
                        JSONArray arrayJsonWords = json_main.getJSONArray("Words");

                        // Example: "#a#b# #c" splits into "", "a", "b", " ", "c". The loop drops
                        // the empty and single-space entries and leaves a, b, c, so Tags1 becomes
                        // "a" and Tags2 becomes "b".
                        String[] arrayTag = Tags.split("#");

                        ArrayList<String> listTags = new ArrayList<>();

                        for (int i = 0; i < arrayTag.length; i++) {
                            if (arrayTag[i] == null || arrayTag[i].equals("") || arrayTag[i].equals(" ")) {

                            } else {
                                listTags.add(arrayTag[i]);
                            }
                        }
                        // Tags are not reset first, so a reply with fewer tags keeps the earlier
                        // values.
                        if (listTags.size() >= 1) Tags1 = listTags.get(0);
                        if (listTags.size() >= 2) Tags2 = listTags.get(1);


                        for (int i = 0; i < arrayJsonWords.length(); i++) {
                            int id = arrayJsonWords.getJSONObject(i).getInt("id");
                            int update = arrayJsonWords.getJSONObject(i).getInt("update");
                            String Title = arrayJsonWords.getJSONObject(i).getString("tilte");
                            String Query = arrayJsonWords.getJSONObject(i).getString("question");
                            String answer = arrayJsonWords.getJSONObject(i).getString("response");
                            FlashCard flashCard = new FlashCard();
                            flashCard.id = id;

                            // Every card is stamped with the lesson and group ids from this same
                            // reply.
                            flashCard.lesson = id_lesson;
                            flashCard.idGroupPublic = id_group;
                            flashCard.update = update;
                            flashCard.query_title = Title;
                            flashCard.query = Query;
                            flashCard.answer = answer;
                            flashCard.inistaling(false);

                            newFlashCards.add(flashCard);
                        }
                        // If the "Lesson" key is missing, the JSONException comes after the cards
                        // are parsed. The cards are still shown, the lesson list ends up empty,
                        // and the add button stays hidden.
                        JSONArray arrayJsonLesson = json_main.getJSONArray("Lesson");
                        for (int i = 0; i < arrayJsonLesson.length(); i++) {
                            Market_child market = new Market_child();
                            market.id_lesson = arrayJsonLesson.getJSONObject(i).getInt("id");
                            market.Name = arrayJsonLesson.getJSONObject(i).getString("name");
                            newChildren.add(market);
                        }


                        // This runs only if parsing reached the end without an exception.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnAdd.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setEnabled(false);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On an error status the body is closed and the swap below empties both lists.
                    response.close();
                }

                // The swap runs on the main thread because the adapter reads these lists there.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        arrayMarktFlashCard.clear();
                        arrayMarktFlashCard.addAll(newFlashCards);
                        arrayMarktChild.clear();
                        arrayMarktChild.addAll(newChildren);
                        adapter_Recycler.notifyDataSetChanged();
                    }
                });

            }
        });

    }
    /**
     * posation selects cards with level posation+1, capped at 100 rows, for this user. With
     * enanleTime set, a card is due once time + _level × 86400 is at or before the current epoch
     * second, where _level comes from tblLevel for id posation. For example, with time 1000 and
     * _level 3, the card is due from second 260200. wherePublicgroup is always "" here.
     */
    public void goToExam(int posation, boolean enanleTime){
        // The daily-goal award stays enabled only while the day's count is below the maximum.
        app.AwardDailyGoal_enable = app.countDailyGoal<app.maxDailyGoal;
        SQLiteDatabase db = ((AnalyticsApplication)getApplication()).sq;
        String wherePublicgroup = "";
        String orderRandom = "";
        if(app.randomSort)orderRandom = "ORDER BY RANDOM()";
        String strQuery;
        if(enanleTime){
            int systemTime = (int) (System.currentTimeMillis()/1000);
            strQuery = "SELECT id,user,level ,forget,understand,query,answer,verb,"+
                "(select tag1 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag1,"+
                "(select tag2 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag2,"+
                "(select level from tblLevel as m where  m.id="+posation+" and m.idGroup=user ) as _level FROM tblQuery WHERE level="+(posation+1)+
                wherePublicgroup+" and time + ((_level )*86400) <= "+systemTime+" and user="+user + "  "+orderRandom +" limit 100 ";
        }
        else {
            strQuery  = "SELECT id,user,level ,forget,understand,query,answer,verb,"+
                            "(select tag1 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag1,"+
                            "(select tag2 from tblPublicGroup where tblPublicGroup.idPublicGroup=tblQuery.public_group) as tag2 "+
                            "FROM tblQuery where level="+(posation+1)+wherePublicgroup+" and user="+user+"  "+orderRandom + " limit 100";
        }

        // Only int values are concatenated into the SQL, so no bind arguments are passed.
        Cursor cursor =
                db.rawQuery(strQuery, null);
        // The static exam list is cleared first, so an empty result leaves it empty and no exam
        // starts.
        activityExamination.arrayFlashCard.clear();
        if (cursor.moveToFirst())
        {
            do {
                int PrimaryId = cursor.getInt(cursor.getColumnIndex("id"));
                int level = cursor.getInt(cursor.getColumnIndex(dbMain.level));
                int forget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                int understand = cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                String query = cursor.getString(cursor.getColumnIndex(dbMain.query));
                String answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
                String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
                String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
                int group = cursor.getInt(cursor.getColumnIndex("user"));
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
                _flashCard.inistaling(true);

                // Only cards whose modeFlashcard is 0 after inistaling(true) are considered.
                if(_flashCard.modeFlashcard==0){
                    // lengh is the number of answers and avg is the percentage understood. With 4
                    // understood and 1 forgotten, lengh is 5 and avg is 80. A card that passes all
                    // the checks is switched to mode 4 with verb set to 1.
                    int lengh = (_flashCard.foreget + _flashCard.understand);
                    int avg = 0;
                    if (lengh> 0 && _flashCard.verb == 0){
                        avg = (understand*100)/lengh;
                        if (lengh> 3 && avg > app.avgVerb && app.verb && _flashCard.str_query.length()>3) {
                            _flashCard.mode = 4;
                            _flashCard.verb = 1;
                            _flashCard.fixQueryForVerb();
                    }}

                    // learnMode 0 takes every card. learnMode 1 takes only cards with more than 3
                    // answers and avg above app.avgDifficult. Any other mode takes none.
                    if (app.learnMode == 0 ) activityExamination.arrayFlashCard.add(_flashCard);
                    if(app.learnMode == 1 && (lengh)> 0 && lengh> 3 && avg > app.avgDifficult) activityExamination.arrayFlashCard.add(_flashCard);

                }}
            while (cursor.moveToNext());
        }
        cursor.close();
        // When no card qualifies, no exam starts and this screen stays open.
        if(activityExamination.arrayFlashCard.size()>0){
            Intent intent = new Intent(this,activityExamination.class);
            intent.putExtra("speedMode",app.speedMode);
            intent.putExtra("autoSoundPlay",app.autoSoundPlay);
            intent.putExtra("mode",0);
            startActivity(intent);
            finish();
        }

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
