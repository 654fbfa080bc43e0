/*
 * Downloads one lesson's flashcards from the server, stores the group, the lesson and each card
 * through dbMain, then opens a dialog_download with the cards and closes itself. onCreate reads
 * the saved "group" preference into user and calls getGroups right away, so callers must set
 * idgroup and idLesson before the dialog is shown. getGroups posts a form with OkHttp
 * asynchronously, and its callbacks run off the main thread, so every view change is posted to a
 * main-looper Handler. When the network fails or the JSON cannot be parsed, the submit button
 * becomes a retry that calls getGroups again.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dialog_network_FlashCard extends AppCompatDialog{
  Button btnSubmit;
  TextView txtStatus;
  ProgressBar progressBar;

    /**
     * Sent to the server as form fields, then overwritten by the group_id and lesson_id in the
     * response, so a later call sends the server's ids.
     */
    public int idgroup,idLesson;
    /**
     * Stored with each flashcard; it comes from the "group" key of the "setting" preferences and
     * is 1 when that key was never saved.
     */
    public int user;
    /**
     * Filled from the response and passed to dbMain.addGroup.
     */
    String group_image;
    String group_about;




    public dialog_network_FlashCard(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_flashcard);

        btnSubmit=(Button)findViewById(R.id.dialog_network_flashcard_btnSubmit);
        txtStatus=(TextView)findViewById(R.id.dialog_network_flashcard_txtStatus);
        progressBar=(ProgressBar)findViewById(R.id.dialog_network_flashcard_progressBar);

        SharedPreferences sh=getContext().getSharedPreferences("setting",Context.MODE_PRIVATE);
        user=sh.getInt("group",1);

        // Hidden while the request runs; until a failure path sets a retry listener, a click does
        // nothing.
        btnSubmit.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        getGroups();
    }
    /**
     * Can run again from a retry click: each call resets the status text, shows the progress bar,
     * hides the button and sends a new request with a new client.
     */
    public void getGroups(){
        txtStatus.setText(getContext().getString(R.string.isDownloadPkg));
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        OkHttpClient client=new OkHttpClient();
        // The ids go as decimal strings through string concatenation, so idgroup 12 is sent as
        // "12"; both are 0 if they were never set.
        final RequestBody formBody=new FormBody.Builder()
                .add("getWords","getWords")
                .add("groupId",""+idgroup)
                .add("lessonId",""+idLesson)
                .build();

        Request request=new Request.Builder().url(app.serverMain).post(formBody).build();

        // enqueue returns at once, and OkHttp calls one of the two methods below on a background
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // views may only be changed on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The status text stays as it was here; it changes only when the retry
                        // button is clicked.
                        btnSubmit.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(),getContext().getString(R.string.problemNetPleaseTryAgain),Toast.LENGTH_SHORT).show();
                                txtStatus.setText(getContext().getString(R.string.tryAgain));
                                getGroups();
                            }
                        });
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // try-with-resources closes the body once processing ends, including when a
                // JSONException is thrown.
                try (ResponseBody responseBody = response.body()) {

                    try {
                        String myRespons = responseBody.string();
                        // Logs the raw response at error level, with a tag built from the lesson
                        // and group ids.
                        Log.e(idLesson+" flashcards "+idgroup,myRespons);
                        final ArrayList<FlashCard> array_flashcard=new ArrayList<>();
                        // The response must be an object holding a "group" object and a "Words"
                        // array, and any missing key throws JSONException; the group keys, "Words"
                        // and "tags" are all read before addGroup, so a failure there stores
                        // nothing.
                        JSONObject json=new JSONObject(myRespons);
                        JSONObject jsonGroups=json.getJSONObject("group");

                        idgroup=jsonGroups.getInt("group_id");
                        String nameGroups=jsonGroups.getString("group_name");
                        idLesson=jsonGroups.getInt("lesson_id");
                        group_image=jsonGroups.getString("group_image");
                        group_about=jsonGroups.getString("group_about");
                        String nameLesson=jsonGroups.getString("lesson_name");
                        JSONArray arrayJson=json.getJSONArray("Words");


                        String Tags=jsonGroups.getString("tags");
                        // Example: "#grammar#verbs" splits into "", "grammar", "verbs"; the empty
                        // piece is dropped, so Tags_1 is "grammar" and Tags_2 is "verbs". Tags
                        // past the second are ignored, and missing ones stay "".
                        String[] arrayTag=Tags.split("#");
                        ArrayList<String> listTags=new ArrayList<>();
                        for (int i_tag=0;i_tag<arrayTag.length;i_tag++){
                            if (arrayTag[i_tag] !=null && !arrayTag[i_tag].equals("") && !arrayTag[i_tag].equals(" ")){
                                listTags.add(arrayTag[i_tag]);
                            }
                        }
                        String Tags_1="";
                        String Tags_2="";
                        if (listTags.size()>=1){
                            Tags_1=listTags.get(0);
                        }
                        if (listTags.size()>=2){
                            Tags_2=listTags.get(1);
                        }

                        // The card count saved with the group is the number of entries in "Words".
                        dbMain.addGroup(getContext(),idgroup,nameGroups,group_about,group_image,Tags_1,Tags_2,"",arrayJson.length(),1);
                        dbMain.addLesson(getContext(),idLesson,idgroup,nameLesson);
                        // A bad word entry throws partway through this loop, after the group, the
                        // lesson and any earlier cards are already stored.
                        for (int i=0;i<arrayJson.length();i++){
                            int id_word=arrayJson.getJSONObject(i).getInt("id");
                            int update=arrayJson.getJSONObject(i).getInt("update");
                            // The title is read from the key "tilte".
                            String Title=arrayJson.getJSONObject(i).getString("tilte");
                            String Query=arrayJson.getJSONObject(i).getString("question");
                            String answer=arrayJson.getJSONObject(i).getString("response");

                            FlashCard flashCard=new FlashCard();
                            flashCard.id=id_word;
                            flashCard.lesson=idLesson;
                            flashCard.idGroupPublic=idgroup;
                            flashCard.update=update;
                            flashCard.query_title=Title;
                            flashCard.query=Query;
                            flashCard.answer=answer;
                            // Called before addFlashcard, so the modeFlashcard value stored is the
                            // one present after this call.
                            flashCard.inistaling(false);
                            dbMain.addFlashcard(getContext(),id_word,Title,Query,answer,flashCard.modeFlashcard,update,idLesson,idgroup,user);
                            array_flashcard.add(flashCard);
                        }




                            // The next dialog must be built and shown on the main thread; the
                            // cards are copied into its own list before it is shown, and then this
                            // dialog is dismissed.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    dialog_download _dialog_download=new dialog_download(getContext());
                                    _dialog_download.arrayList =new ArrayList<>();
                                    for (int i=0;i<array_flashcard.size();i++) {
                                        _dialog_download.arrayList.add(array_flashcard.get(i));
                                    }
                                    _dialog_download.show();
                                    dismiss();
                                }
                            });


                    } catch (JSONException e) {
                        // On a parse failure the status shows the network-problem text, and the
                        // button's listener is replaced by a retry without a toast; the visibility
                        // change is left to the post below.
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                txtStatus.setText(getContext().getString(R.string.problemNetPleaseTryAgain));
                                btnSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        txtStatus.setText(getContext().getString(R.string.tryAgain));
                                        getGroups();
                                    }
                                });
                            }
                        });
                    }
                    // Runs after both the success path and the JSONException path. Main-looper
                    // posts run in order, so on success it runs after the dismiss posted above,
                    // and the try/catch logs any exception from the views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                btnSubmit.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                Log.e("tag",e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }



}
