/*
 * Uploads one lesson's flash cards for a group to the server and, when allChildUpload is set,
 * moves through the group's other lessons one upload at a time. onCreate loads the lesson list and
 * schedules syncFlashCard, which refreshes arrayFlash through getChild, builds a JSON payload of
 * group fields plus one entry per card row, and posts it with OkHttp. A good reply applies the
 * server's group ids and shows a dialog_upload with the cards; dismissing it advances index and
 * id_child and either syncs the next lesson or closes this dialog. A failed request shows a retry
 * button and a six-second countdown that syncs again by itself.
 */
package com.tellatra.zabanak2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class dialog_auto_upload extends AppCompatDialog {

    /**
     * Position in arrayChild of the next lesson the dismiss handler picks; onCreate sets it to 1
     * when the list is non-empty, so entry 0 is never chosen there, and it only grows.
     */
    int index=0;
    int id_group;
    /**
     * Lesson whose cards the next syncFlashCard reads and sends; reassigned by the dismiss handler
     * as the walk through the lessons advances.
     */
    public int id_child=0;
    String name_group;
    String name_child;
    boolean  allChildUpload;
    /**
     * Refilled by getChild at the start of each sync and handed, with the server's group id, to
     * dialog_upload after a successful reply.
     */
    List<FlashCard> arrayFlash=new ArrayList<FlashCard>();
    ProgressBar progressBar,progressLive;
    TextView txtCount;
    SQLiteDatabase db;
    User_Flash user_flash;
    List<Child_flashcard>arrayChild;
    Button btnTryAgain;
    /**
     * Pending auto-retry countdown, kept so a manual retry can cancel it before it starts a second
     * sync.
     */
    CountDownTimer timer;
    /**
     * Rebuilt on every sync; null until the first one. It is kept so cancel() can stop its queued
     * and running calls.
     */
    OkHttpClient client;
    /**
     * Only stores the arguments; views, the lesson list and the database handle are set up in
     * onCreate.
     */
    public dialog_auto_upload(Context context, int id_group, int id_child, String name_group, String name_child, boolean allChildUpload) {
        super(context, R.style.dialogAlert);
        this.id_group=id_group;
        this.id_child=id_child;
        this.name_child=name_child;
        this.name_group=name_group;
        this.allChildUpload=allChildUpload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Upload");
        setContentView(R.layout.dialog_auto_upload);

        progressBar=(ProgressBar)findViewById(R.id.dialog_auto_upload_progressBar);
        progressLive=(ProgressBar)findViewById(R.id.dialog_auto_upload_progressBarLive);
        txtCount=(TextView) findViewById(R.id.dialog_auto_upload_txtCount);
        btnTryAgain=(Button)findViewById(R.id.dialog_auto_upload_btnTryAgain);
        btnTryAgain.setVisibility(View.GONE);
        user_flash=dbMain.getUser(id_group,getContext());
        arrayChild= dbMain.getAllChild(getContext(),id_group);
        // When only one lesson is uploaded the overall bar is hidden, while the live spinner still
        // shows activity.
        if(!allChildUpload) {
            progressBar.setVisibility(View.GONE);
        }
        // Max of 100 lets the dismiss handler's percentage drive the bar directly.
        progressBar.setMax(100);
        if(arrayChild.size()>0){
            index=1;
        }
        // Shared application database handle, read by the queries in getChild and syncFlashCard.
        db= ((AnalyticsApplication) getContext().getApplicationContext()).sq;
        txtCount.setText("- ");
        // A Handler created here binds to the main looper, so the first sync starts on the UI
        // thread half a second after the dialog is created.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncFlashCard();
            }
        },500);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending countdown first keeps its onFinish from starting a
                // second, overlapping sync.
                if(timer!=null) timer.cancel();
                syncFlashCard();
            }
        });
    }
    /**
     * Reads every card row of the current id_group and id_child into arrayFlash. The list is
     * cleared first so repeated syncs do not pile up cards from earlier lessons.
     */
    public void  getChild(){
        arrayFlash.clear();
        String nameList="tblQuery";
        Cursor _cursor=db.rawQuery("SELECT * FROM " +nameList+ " where "+"public_group="+id_group+" and "+"idChild="+id_child,null );
        if(_cursor.moveToFirst()){
            do {
                String queri=_cursor.getString(_cursor.getColumnIndex(dbMain.query));
                String answer=_cursor.getString(_cursor.getColumnIndex(dbMain.answer));
                int forget=_cursor.getInt(_cursor.getColumnIndex(dbMain.forget));
                int understand=_cursor.getInt(_cursor.getColumnIndex(dbMain.understand));
                int time=_cursor.getInt(_cursor.getColumnIndex(dbMain.start));
                int id=_cursor.getInt(_cursor.getColumnIndex("id"));
                int level=_cursor.getInt(_cursor.getColumnIndex(dbMain.level));
                // Success rate in percent by float division: understand 3 and forget 1 give
                // 3/4*100 = 75.0. With both at zero the division yields NaN rather than throwing.
                float avrage=((float)understand/(understand+forget)*100);
                FlashCard flashCard=new FlashCard();
                flashCard.level=level;
                flashCard.id=id;
                flashCard.time=time;
                flashCard.query=queri;
                flashCard.answer=answer;
                flashCard.avrage=avrage;
                flashCard.foreget=forget;
                flashCard.understand=understand;
                flashCard.inistaling(false);
                arrayFlash.add(flashCard);

            }while (_cursor.moveToNext());
        }
        _cursor.close();

    }
    /**
     * Entry point for every upload: called from onCreate, the retry button, the countdown and the
     * dismiss handler, and it reads id_group and id_child at call time. It refreshes arrayFlash,
     * finds the group and lesson records, builds the JSON payload and posts it asynchronously,
     * returning before any reply arrives.
     */
    public void syncFlashCard(){
        getChild();

        // Spinner on and retry off for the length of the request; the failure and bad-reply paths
        // reverse both.
        progressLive.setVisibility(View.VISIBLE);
        btnTryAgain.setVisibility(View.GONE);
        Child_flashcard child_flashcard=null;
        Group_public group_public=null;
        ArrayList<Group_public> arrayGroup= dbMain.getAllGroup(getContext());
        ArrayList<Child_flashcard>listChild_flashcard= dbMain.getAllChild(getContext(),id_group);
        // Linear search in which the last match wins on duplicate ids. If nothing matches,
        // child_flashcard stays null and the upload below is skipped, leaving the spinner showing.
        for (int i=0;i<listChild_flashcard.size();i++){
            if (id_child == listChild_flashcard.get(i).idChild) {
                child_flashcard=listChild_flashcard.get(i);
            }
        }
        for (int i=0;i<arrayGroup.size();i++){
            if (id_group == arrayGroup.get(i).id) {
                group_public=arrayGroup.get(i);
            }
        }
        if(child_flashcard!=null) {
            txtCount.setText("- " + group_public.name + "/" + child_flashcard.name);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonLesson = new JSONObject();
            try {
                jsonLesson.put("key", app.key);
                jsonLesson.put("id_group", group_public.id);
                jsonLesson.put("name_group", group_public.name);
                jsonLesson.put("about_group", group_public.about);
                jsonLesson.put("img_group", group_public.image);
                // With both tags set the value is "#A #B", where A and B come from
                // getTagFixForUpload. With only tag2 set it begins with a space, " #B"; with
                // neither it is empty.
                String Tags = "";
                if (group_public.tag1 != null && !group_public.tag1.equals("")) {
                    Tags = Tags + "#" + group_public.getTagFixForUpload(group_public.tag1);
                }
                if (group_public.tag2 != null && !group_public.tag2.equals("")) {
                    Tags = Tags + " #" + group_public.getTagFixForUpload(group_public.tag2);
                }
                jsonLesson.put("Tags", Tags);
                jsonLesson.put("isPublic", true);
                jsonLesson.put("price", "");
                jsonLesson.put("internet_status", group_public.internet_status);
                jsonLesson.put("lesson_id", child_flashcard.idChild);
                jsonLesson.put("lesson_name", child_flashcard.name);
            } catch (JSONException e) {
                Log.e("jsonE", "" + e.toString());
                e.printStackTrace();
            }
            String nameList = "tblQuery";
            // The same rows are read a second time, here with the title, id_query and
            // flashcard_update columns; these cards feed only the JSON array, not arrayFlash.
            Cursor _cursor = db.rawQuery("SELECT * FROM " + nameList + " where " + "public_group=" + id_group + " and " + "idChild=" + id_child, null);
            if (_cursor.moveToFirst()) {
                do {
                    String queri = _cursor.getString(_cursor.getColumnIndex(dbMain.query));
                    String answer = _cursor.getString(_cursor.getColumnIndex(dbMain.answer));
                    String title = _cursor.getString(_cursor.getColumnIndex("title"));
                    int forget = _cursor.getInt(_cursor.getColumnIndex(dbMain.forget));
                    int understand = _cursor.getInt(_cursor.getColumnIndex(dbMain.understand));
                    int time = _cursor.getInt(_cursor.getColumnIndex(dbMain.start));
                    int id = _cursor.getInt(_cursor.getColumnIndex("id"));
                    int id_query = _cursor.getInt(_cursor.getColumnIndex("id_query"));
                    int update = _cursor.getInt(_cursor.getColumnIndex("flashcard_update"));
                    int level = _cursor.getInt(_cursor.getColumnIndex(dbMain.level));
                    FlashCard flashCard = new FlashCard();

                    flashCard.level = level;
                    flashCard.query_title = title;
                    flashCard.id = id;
                    flashCard.idFlashCard = id_query;
                    flashCard.idGroupPublic = group_public.id;
                    flashCard.idChild = child_flashcard.idChild;
                    flashCard.update = update;
                    flashCard.time = time;
                    flashCard.query = queri;
                    flashCard.answer = answer;
                    flashCard.foreget = forget;
                    flashCard.understand = understand;
                    flashCard.inistaling(false);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // One array entry per row: server card id, title, both texts through the
                        // getters, and the update counter.
                        jsonObject.put("flashcard_id", flashCard.idFlashCard);
                        jsonObject.put("title", flashCard.query_title);
                        jsonObject.put("question", flashCard.getQuery());
                        jsonObject.put("response", flashCard.getAnswer());
                        jsonObject.put("update", flashCard.update);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (_cursor.moveToNext());
            }
            _cursor.close();
            try {
                // Attached after the loop, so a lesson with no rows sends an empty array.
                jsonLesson.put("flashcard", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Connect and write give up after 10 s and read after 30 s; a timeout arrives in
            // onFailure like any other IO error.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Form post carrying a fixed action field, with the whole lesson JSON sent as text in
            // flashCards.
            RequestBody formBody = new FormBody.Builder()
                    .add("insertFlashCard", "insertFlashCard")
                    .add("flashCards", "" + jsonLesson.toString())
                    .build();

            final Request request = new Request.Builder()
                    .url(app.serverMain)
                    .post(formBody)
                    .build();
            // OkHttp runs both callbacks on a background thread, so every view change below is
            // posted to the main looper.
            client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    // cancel() cancels the dispatcher's calls, which also lands here; returning
                    // early keeps a closed dialog from showing retry state or starting a
                    // countdown.
                    if(call.isCanceled()) return;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            progressLive.setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                            // count down before retrying automatically
                            timer = new CountDownTimer(6000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    // Shows whole seconds by integer division: 4999 ms left
                                    // displays "Reconnect in 4 s".
                                    btnTryAgain.setText("Reconnect in " + millisUntilFinished / 1000 + " s");
                                }

                                public void onFinish() {
                                    // onFinish runs on the main thread where the timer was
                                    // created, so this Handler posts there too; the sync starts
                                    // 500 ms after the countdown ends.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            syncFlashCard();
                                        }
                                        }, 500);
                                    btnTryAgain.setText("Connecting...");
                                }
                            }.start();
                        }
                        });
                }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, and this reads it into memory whole. A reply
                    // cut off while it is read is treated as one that is not JSON.
                    String res;
                    try {
                        res = response.body().string();
                    } catch (IOException e) {
                        res = "";
                    }
                    Log.e("res", res);
                    try {
                            JSONObject jsonObject=new JSONObject(res);
                            // Both keys are required. getInt throws JSONException when either is
                            // missing or not a number, which sends control to the retry branch
                            // below.
                            final int id1=jsonObject.getInt("idGroup");
                            final int idUpdateGroup=jsonObject.getInt("idGroupUpdate");
                            // Later syncs in this dialog use the reply's group id for the row
                            // queries and the group lookup.
                            id_group=idUpdateGroup;
                            // Differing ids mean the server assigned another group id. The local
                            // change runs here on the background thread before any UI is posted,
                            // and the dialog later ends by opening MainActivity.
                            if(id1!=idUpdateGroup){
                                dbMain.changeAllIdGroup(getContext(),id1,idUpdateGroup);
                            }
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the cards of the lesson just sent; dismissing this
                                    // dialog decides what happens next.
                                    dialog_upload dialog_upload=new dialog_upload(getContext());
                                    dialog_upload.arrayList=new ArrayList<>();
                                    for (int i=0;i<arrayFlash.size();i++){
                                        // Each card gets the server's group id before it is handed
                                        // over.
                                        arrayFlash.get(i).idGroupPublic=idUpdateGroup;
                                        dialog_upload.arrayList.add(arrayFlash.get(i));
                                    }
                                    dialog_upload.show();
                                    dialog_upload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            // Chooses the next lesson or finishes. With four
                                            // lessons, index 1 picks lesson 1 and becomes 2, for a
                                            // target of 2*100/4+1 = 51. The next pass gives 76,
                                            // then 101, which is above the max. On the following
                                            // dismissal 4 is not below 4, so the dialog closes.
                                            if(index<arrayChild.size()) {

                                                id_child=arrayChild.get(index).idChild;
                                                index++;
                                                int avrage=((index*100)/arrayChild.size())+1;
                                                // Animates from the current value to the new
                                                // percentage over half a second.
                                                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",progressBar.getProgress(), avrage );
                                                animation.setDuration(500 ); // 0.5 second
                                                animation.setInterpolator(new DecelerateInterpolator());
                                                animation.start();
                                                Handler handler=new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Without allChildUpload the walk still advances
                                                        // index and id_child once, then closes after the
                                                        // delay instead of syncing.
                                                        if(allChildUpload) {
                                                            syncFlashCard();
                                                        }else{
                                                            dismiss();
                                                            if(id1!=idUpdateGroup) {
                                                                getContext().startActivity(new Intent(getContext(),MainActivity.class));
                                                            }
                                                        }
                                                    }
                                                },500);
                                            }else{
                                                // With no lesson left, or an empty list, the dialog
                                                // closes; MainActivity opens only when the group id
                                                // changed.
                                                dismiss();
                                                if(id1!=idUpdateGroup) {
                                                    getContext().startActivity(new Intent(getContext(),MainActivity.class));
                                                }
                                            }

                                        }
                                    });
                                }
                            });
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON shows the retry button; the
                            // next child does not follow.
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    progressLive.setVisibility(View.GONE);
                                    btnTryAgain.setVisibility(View.VISIBLE);
                                }
                            });
                    }
                }
                });

        }
    }

    @Override
    public void cancel() {
        // Runs on back press, outside touch or an explicit cancel(). The dismiss() calls above do
        // not pass through here, so only this path stops in-flight calls.
        super.cancel();
        if(client!=null)
            client.dispatcher().cancelAll();
    }
}
