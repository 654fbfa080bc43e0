/*
 * Imports question and answer pairs from a web address into the local flashcard database, and
 * exports local cards with their media to a separate export database. Go posts an empty form to
 * the typed URL, parses a JSON array of objects with "q" and "a" fields on the OkHttp background
 * thread, and swaps the results into three parallel lists that the recycler adapter shows. Submit
 * walks those lists, opens a new lesson every 20 cards, inserts each card into tblQuery and
 * finally adds one group. Export reads every tblQuery row, copies its sounds and images under
 * language-prefixed names, and writes one tblExport row per card. Remove deletes the main database
 * and restarts the app.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class actvity_add_fromWeb extends AppCompatActivity {
    /**
     * Shared database held by the application object. It is not opened or closed here.
     */
    SQLiteDatabase db;
    List<FlashCard> arrayFlash=new ArrayList<>();
    public  adapter_Recycler_market_flashcard adapter_Recycler;
    RecyclerView recyclerView;

    /**
     * arrayQuery, arrayAnswer and arrayFlash are filled together and stay index-aligned. Submit
     * reads all three by the same index.
     */
    ArrayList<String> arrayAnswer=new ArrayList<>();
    ArrayList<String> arrayQuery=new ArrayList<>();
    /**
     * Prefixes for the names of exported media files: question media get "EN_" and answer media
     * get "FA_".
     */
    String langQuery="EN";
    String langAnswer="FA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db= ((AnalyticsApplication) getApplication()).sq;


        setContentView(R.layout.activity_actvity_add_from_web);
        Button btnGo=(Button)findViewById(R.id.activity_add_from_web_btnGo);
        Button btnSubmit=(Button)findViewById(R.id.activity_add_from_web_btnSubmit);
        Button btnRemove=(Button)findViewById(R.id.activity_add_from_web_btnRemove);
        Button btnExport=(Button)findViewById(R.id.activity_add_from_web_btnExport);


        final EditText editText=(EditText)findViewById(R.id.activity_add_from_web_editTextUrl);
        recyclerView=(RecyclerView)findViewById(R.id.activity_add_from_web_recyclerView);

        adapter_Recycler =new adapter_Recycler_market_flashcard(arrayFlash,actvity_add_fromWeb.this);
        RecyclerView.LayoutManager mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);



        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the database file by name and restarts, so every local card, lesson and
                // group is lost.
                deleteDatabase(dbMain.dbName);
                app.doRestart(getApplicationContext());
            }
        });


        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists are cleared and the adapter refreshed before the fetch, so old rows
                // are not shown while the request runs.
                arrayAnswer.clear();
                arrayFlash.clear();
                arrayQuery.clear();
                adapter_Recycler.notifyDataSetChanged();

                getJson(editText.getText().toString());
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int counter=0;
                int counterLesson=0;

                // The loop is bounded by arrayFlash, and arrayQuery and arrayAnswer are read at
                // the same index, so all three lists must have the same length.
                for (int i=0;i<arrayFlash.size();i++){

                    FlashCard flashCard=new FlashCard();
                    String query=arrayQuery.get(i);
                    String querySubject=arrayQuery.get(i);
                    String answer=arrayAnswer.get(i);

                    // counter runs from 1 to 20 within a lesson. After 20 it wraps to 0, and a
                    // counter of 0 opens the next lesson. For example, 45 pairs give lessons 1 and
                    // 2 with 20 cards each and lesson 3 with 5 cards.
                    if (counter>=20){
                        counter=0;
                    }

                    if (counter==0){
                        counterLesson++;
                        dbMain.addLesson(getApplicationContext(),counterLesson,1,"Level "+counterLesson);
                    }
                    counter++;

                    // The same text is used for both the title and the query.
                    flashCard.addQuery(counter, querySubject, query, "", "", "", 0, 0);
                    flashCard.addAnswer(new String[]{"" + answer, "", "", ""}, new String[]{"", "", "", ""}, new Uri[]{Uri.parse(""), Uri.parse(""), Uri.parse(""), Uri.parse("")}, new String[]{"", "", "", ""});
                    // counter becomes id_query, so ids restart at 1 in each lesson. The lesson
                    // number goes in as idChild, with group 1 and user 1.
                    addFlashcard(counter,querySubject,flashCard.getQuery(),flashCard.getAnswer(),0,counterLesson,1,1);
                    // This blocks the UI thread for 50 ms per card, so 100 cards add about 5
                    // seconds to the click.
                    SystemClock.sleep(50);



                }

                // One group with id 1 is added after all the cards, and its count is the number of
                // imported pairs.
                dbMain.addGroup(getApplicationContext(),1,"گروه انکی ","","","","","",arrayFlash.size(),0);



                // MainActivity is started without finishing this activity.
                startActivity(new Intent(actvity_add_fromWeb.this, MainActivity.class));


            }
        });
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                export();
            }
        });


    }
    /**
     * Reads each tblQuery row into a FlashCard and lets inistaling(true) fill in the derived
     * fields. It then copies the card's four media files and inserts one tblExport row. As a side
     * effect, the static activityExamination.arrayFlashCard is cleared first.
     */
    public void export(){

        dbExport dbExport=new dbExport(getApplicationContext());
        SQLiteDatabase dbE = dbExport.getWritableDatabase();


        String strQuery="SELECT * from tblQuery";
        Cursor cursor=db.rawQuery(strQuery,null);
        activityExamination.arrayFlashCard.clear();
        if (cursor.moveToFirst()){
            do {
                int PrimaryId=cursor.getInt(cursor.getColumnIndex("id"));
                int level=cursor.getInt(cursor.getColumnIndex(dbMain.level));
                int forget=cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                int understand=cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                String query=cursor.getString(cursor.getColumnIndex(dbMain.query));
                String answer=cursor.getString(cursor.getColumnIndex(dbMain.answer));

                FlashCard _flashCard=new FlashCard();
                _flashCard.level=level;
                _flashCard.id=PrimaryId;
                _flashCard.foreget=forget;
                _flashCard.understand=understand;
                _flashCard.query=query;
                _flashCard.answer=answer;
                _flashCard.inistaling(true);

                // Source files are looked up by the card's stored names. Copies are named with a
                // language prefix, an underscore, str_query and an extension, so a str_query of
                // "cat" gives EN_cat.mp3 and FA_cat.mp3.
                String patch = "/data/data/" + getPackageName() + "/media/sounds/"+_flashCard.sound_query;
                File file=new File(patch);
                // A failed copy is logged and skipped, so one missing file does not stop the
                // export.
                try {
                    app.saveSoundToZabanak(file.getPath(),langQuery+"_"+_flashCard.str_query+".mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }


                patch = "/data/data/" + getPackageName() + "/media/sounds/"+_flashCard.getAnswerSound(0);
                file=new File(patch);
                try {
                    app.saveSoundToZabanak(file.getPath(),langAnswer+"_"+_flashCard.str_query+".mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }


                patch = "/data/data/" + getPackageName() + "/media/images/"+_flashCard.image_query;
                file=new File(patch);
                try {
                    app.saveImageToZabanak(file.getPath(),langQuery+"_"+_flashCard.str_query+".jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                patch = "/data/data/" + getPackageName() + "/media/images/"+_flashCard.getAnswerImage(0);
                file=new File(patch);
                try {
                    app.saveImageToZabanak(file.getPath(),langAnswer+"_"+_flashCard.str_query+".jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ContentValues   values= new ContentValues();
                values.put("title",""+_flashCard.getTitle());
                values.put("Query",""+_flashCard.str_query);
                values.put("QueryExample",""+_flashCard.queryExample);
                values.put("Answer",_flashCard.getAnswer(0));
                values.put("AnswerExample",""+_flashCard.getAnswerExample(0));

                // Media columns are filled only when the card has a non-empty file name, so cards
                // without media leave those columns unset, even though the copies above were still
                // attempted.
                if (_flashCard.sound_query!=null && !_flashCard.sound_query.equals("")){
                    values.put("QuerySound",langQuery+"_"+_flashCard.str_query+".mp3");
                }
                if (_flashCard.image_query!=null && !_flashCard.image_query.equals("")){
                    values.put("QueryImage",langQuery+"_"+_flashCard.str_query+".jpg");
                }


                if (_flashCard.getAnswerSound(0)!=null && !_flashCard.getAnswerSound(0).equals("")){
                    values.put("AnswerSound",langAnswer+"_"+_flashCard.str_query+".mp3");
                }
                if (_flashCard.getAnswerImage(0)!=null && !_flashCard.getAnswerImage(0).equals("")){
                    values.put("AnswerImage",langAnswer+"_"+_flashCard.str_query+".jpg");
                }
                dbE.insert("tblExport",null,values);



                Log.e("looog",_flashCard.getTitle());

            }while (cursor.moveToNext());
        }
        cursor.close();
        // Only the cursor and the export helper are closed here; the shared main database stays
        // open.
        dbExport.close();




    }

    /**
     * Inserts one tblQuery row whose primary key is one above the current maximum id. The current
     * Unix time in seconds is stored as both time and start. The id is computed by reading and
     * then writing, and the insert is posted to the UI thread, so inserts do not interleave.
     */
    public void addFlashcard(final int id, final String Title, final String Query, final String Answer, final int update, final int idChild,final int idGroup,final int user){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i=0;
                Cursor _cursorMax = db.rawQuery("SELECT max (id) as maxId from tblQuery", null);
                if (_cursorMax.moveToFirst()) {
                    do {

                        i =_cursorMax.getInt(_cursorMax.getColumnIndex("maxId"));

                    } while (_cursorMax.moveToNext());

                }
                _cursorMax.close();
                i++;

                // Seconds since the epoch, narrowed to int.
                int time=(int)(System.currentTimeMillis()/ 1000L);
                ContentValues values = new ContentValues();
                values.put("id", i);
                values.put("id_query",id);
                values.put("idChild",idChild);
                values.put("public_group",idGroup);
                values.put("title", Title);
                values.put("query",Query);
                values.put("answer",Answer);
                values.put("time",time);
                values.put("start",time);
                values.put("flashcard_update", update);
                values.put("user",user);

                db.insert("tblQuery",null,values);

            }
        });
    }


    /**
     * Shows a progress dialog, posts an empty form to strUrl, and on success replaces the list
     * contents. On failure it shows a toast. The dialog is dismissed on both paths.
     */
    public void getJson(String strUrl){
        final ProgressDialog progress = ProgressDialog.show(this, "dialog title",
                "dialog message", true);

        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder().build();


        final Request request = new Request.Builder().url(strUrl).post(formBody).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actvity_add_fromWeb.this,"مشکل در ارتباط ب سرور",Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This runs on an OkHttp background thread. The pairs are read here, and the lists
                // and adapter are updated only on the UI thread below.
                final String str=response.body().string();
                final ArrayList<String> listQuery=new ArrayList<>();
                final ArrayList<String> listAnswer=new ArrayList<>();
                final ArrayList<FlashCard> listFlash=new ArrayList<>();
                Log.e("market",str);
                try {
                    // If a parse error occurs, including an object that lacks "q" or "a", the loop
                    // stops there. Pairs read before the error are kept and still shown.
                    JSONArray arrayJson=new JSONArray(str);
                    for (int i=0;i<arrayJson.length();i++){
                        String q=arrayJson.getJSONObject(i).getString("q");
                        String a=arrayJson.getJSONObject(i).getString("a");

                        listQuery.add(q);
                        listAnswer.add(a);

                        FlashCard flashCard=new FlashCard();
                        flashCard.query=q;
                        flashCard.answer=a;
                        flashCard.inistaling(false);
                        listFlash.add(flashCard);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The contents are replaced on the UI thread, so the three lists and the
                        // adapter change together.
                        arrayQuery.clear();
                        arrayAnswer.clear();
                        arrayFlash.clear();
                        arrayQuery.addAll(listQuery);
                        arrayAnswer.addAll(listAnswer);
                        arrayFlash.addAll(listFlash);
                        adapter_Recycler.notifyDataSetChanged();
                        progress.dismiss();

                    }
                });
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
