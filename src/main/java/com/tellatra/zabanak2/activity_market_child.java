/*
 * Shows the lessons of one market group: a header with a description, creator, rating and image
 * sits above a refreshable list whose rows mark which lessons already have flashcards stored
 * locally. onCreate wires the views and starts a fetch. Each fetch reloads the local flashcard
 * children, posts the group id to app.serverMain, parses the JSON on OkHttp's background thread
 * and hands the finished list and header values to the UI thread. Tapping a row opens the lesson,
 * unless 7 or fewer subscription days remain and the row is past the third. A rating the user
 * changes is posted back to the server on its own request.
 */
package com.tellatra.zabanak2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bachors.wordtospan.WordToSpan;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_market_child extends AppCompatActivity {

    RecyclerView recyclerView;
    public adapter_Recycler_market_child adapter_Recycler;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows shown by the adapter; this same instance is passed to the adapter, so refresh code
     * clears and refills it instead of assigning a new list.
     */
    List<Market_child> arrayMarktChild = new ArrayList<>();
    /**
     * Flashcard children stored locally for this group; each fetch reloads it before the request,
     * and it is used only to set each lesson's find flag.
     */
    List<Child_flashcard> arrayMarktAll = new ArrayList<>();
    /**
     * Header values from the last successful response. A response that has null for a key leaves
     * the earlier value in place, so a refresh never blanks a filled field.
     */
    String about = "";
    String image = "";
    float rate = 0;
    String nameCreate = "";
    /**
     * Filled from the response and read when the creator name is tapped; until the first response
     * arrives, the profile screen gets empty strings.
     */
    String user_id = "";
    TextView txtAbout;
    TextView txtCreate;
    RatingBar ratingBar;
    ImageView imageView;
    /**
     * Group shown by this screen. getInt returns 0 if the extra is absent, and getExtras() returns
     * null when the intent carries no extras at all, so callers must put "id_group".
     */
    int id_group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the inflated views will not pick it
        // up.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_market_child);
        id_group = getIntent().getExtras().getInt("id_group");
        recyclerView = (RecyclerView) findViewById(R.id.activity_market_child_recyclerView);
        txtAbout = (TextView) findViewById(R.id.activity_market_child_txtAbout);
        txtCreate = (TextView) findViewById(R.id.activity_market_child_txtCreate);
        ratingBar = (RatingBar) findViewById(R.id.activity_market_child_ratingBar);
        imageView = (ImageView) findViewById(R.id.activity_market_child_imageview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_market_child_SwipeRefreshLayout);
        // Pull-to-refresh reruns the same fetch as the first load, which rebuilds the whole list
        // and header.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupsByOkhttp();
            }
        });
        txtCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity_market_child.this, activity_profile.class);
                i.putExtra("user_id", "" + user_id);
                i.putExtra("user", "" + nameCreate);
                startActivity(i);
            }
        });
        adapter_Recycler = new adapter_Recycler_market_child(arrayMarktChild,activity_market_child.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);
        // Gate on subscription time. app.expiration is multiplied by 1000L, so it is treated as
        // seconds, and integer division truncates toward zero. Example: 8.5 days left gives 8, so
        // every lesson opens; 7.9 days gives 7, so only positions 0, 1 and 2 open and later rows
        // go to the purchase screen. An expired subscription gives zero or a negative count and
        // also takes the restricted branch.
        adapter_Recycler.setOnClickListener(new adapter_Recycler_market_child.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                int daysRemaining = (int) ((app.expiration * 1000L - System.currentTimeMillis())/(1000*60*60*24));
                if (daysRemaining>7)
                {
                    Intent i = new Intent(activity_market_child.this, activity_market_flashcard.class);
                    i.putExtra("id_group", activity_market_child.this.id_group);
                    i.putExtra("id_lesson", arrayMarktChild.get(posation).id_lesson);
                    startActivity(i);
                }
                else
                {
                    if (posation>2)
                    {
                        startActivity(new Intent(getApplicationContext(), activity_buy_special.class));
                    }
                    else
                    {
                        Intent i = new Intent(activity_market_child.this, activity_market_flashcard.class);
                        i.putExtra("id_group", activity_market_child.this.id_group);
                        i.putExtra("id_lesson", arrayMarktChild.get(posation).id_lesson);
                        startActivity(i);
                    }

                }


            }
        });
        // Only changes made by the user reach the server. The setRating calls made by code (0
        // here, then the fetched average) report fromUser false and send nothing. The cast
        // truncates, so 3.5 stars is sent as 3.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v,boolean fromUser) {
                if (fromUser)
                {
                    changeRate((int) v);
                }

            }
        });
        // Clears the stars until the fetched average arrives.
        ratingBar.setRating(0);
        getGroupsByOkhttp();
    }
    /**
     * Loads the group's lessons and header over OkHttp. The form sends the current row count as
     * "lengh"; since the list is only replaced and never appended to, a refresh sends the size of
     * the previous result.
     */
    public void getGroupsByOkhttp()
    {
        // Read synchronously on the calling thread, before the request starts, so the find flags
        // use the local state at the moment of refresh.
        arrayMarktAll = dbMain.getAllChildIfFoundFlashCard(getApplicationContext(),id_group);
        // Posted to the UI thread so the spinner also shows when the pull gesture did not start
        // this call, for example on the first load from onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

            }
        });
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add("groupID", "" + id_group)
                .add("getLesson", "getLesson")
                .add("lengh", "" + arrayMarktChild.size())
                .add("key", "" + app.key)
                .build();
        Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();

        // enqueue runs both callbacks on OkHttp's worker thread, so every view change below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity_market_child.this, getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Rows are built in a separate list and swapped in only on the UI thread, so the
                // adapter's list never changes while the RecyclerView may be reading it.
                final List<Market_child> newList = new ArrayList<>();
                String text = response.body().string();
                Log.e("marketChild",text);
                try {
                    JSONObject json = new JSONObject(text);
                    // The header fields are written from the worker thread and read later inside
                    // the UI runnable.
                    if (!json.isNull("about")) {
                        about = json.getString("about");
                    }
                    if (!json.isNull("img")) {
                        image = json.getString("img");
                    }
                    if (!json.isNull("create_by")) {
                        nameCreate= json.getString("create_by");
                    }
                    if (!json.isNull("rate")) {
                        rate= (float) json.getDouble("rate");
                    }
                    if (!json.isNull("user_id")) {
                        user_id= json.getString("user_id");
                    }



                    // "Lesson" is required. If it is missing or any entry lacks "id" or "name", a
                    // JSONException goes to the catch, which shows the error and leaves the old
                    // rows in place. Header fields parsed before the failure are still kept in the
                    // fields.
                    JSONArray arrayJson = json.getJSONArray("Lesson");
                    for (int i =0 ;i<arrayJson.length();i++)
                    {
                        Market_child market = new Market_child();
                        market.id_lesson = arrayJson.getJSONObject(i).getInt("id");
                        market.Name = arrayJson.getJSONObject(i).getString("name");
                        // Linear scan of the local children: a lesson counts as found when its id
                        // equals some idChild. The cost is lessons times local children.
                        boolean find = false;
                        for (int j =0;j<arrayMarktAll.size();j++)
                        {
                            if (market.id_lesson== arrayMarktAll.get(j).idChild)
                            {
                                find = true;
                                break;
                            }
                        }
                        market.find = find;
                        newList.add(market);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity_market_child.this, getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and addAll together replace the rows; notifyDataSetChanged is then
                        // needed because the list was changed in place.
                        arrayMarktChild.clear();
                        arrayMarktChild.addAll(newList);
                        adapter_Recycler.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        ratingBar.setRating(rate);
                        txtCreate.setText("" + nameCreate);
                        // The description goes through linkBuilderBio, so URLs and addresses in it
                        // become clickable spans.
                        linkBuilderBio(""+about);

                        // The application context ties the image load to the app, not to this
                        // activity's lifecycle.
                        Glide.with(activity_market_child.this.getApplicationContext()).load(image).into(imageView);


                    }
                });

            }
        });
    }
    /**
     * Turns tags, URLs, phone numbers, mail addresses and mentions in txt into blue spans on
     * txtAbout. Only URL and mail clicks are acted on; taps on the other span types do nothing.
     */
    public void linkBuilderBio(String txt ) {

        WordToSpan WTS = new WordToSpan();

        WTS.setColorTAG(Color.BLUE);
        WTS.setColorURL(Color.BLUE);
        WTS.setColorPHONE(Color.BLUE);
        WTS.setColorMAIL(Color.BLUE);
        WTS.setColorMENTION(Color.BLUE);


        // The null check skips the whole span setup, so nothing is written to the view when
        // txtAbout was not found in the layout.
        if(txtAbout!=null){
            WTS.setUnderlineURL(true);
            WTS.setLink(txt,txtAbout);

            WTS.setClickListener(new WordToSpan.ClickListener() {

                @Override
                public void onClick(String type,String url) {
                    if(type.equals("url") || type.equals("mail")){
                        // A mail span goes through the same ACTION_VIEW intent as a URL, built
                        // from the matched text.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }
    /**
     * Same fetch as getGroupsByOkhttp, but over Volley: the parameters go in a GET query built by
     * getParms and appended to app.serverMain.
     */
    public void getGroupsByVolley() {

        arrayMarktAll = dbMain.getAllChildIfFoundFlashCard(getApplicationContext(),id_group);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupID", "" + id_group);
        params.put("getLesson", "getLesson");
        params.put("lengh", "" + arrayMarktChild.size());
        params.put("key", "" + app.key);
        getParms g = new getParms();
        // Volley delivers this listener on the main thread, which is why the list is cleared and
        // filled directly here.
        StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET, app.serverMain + g.getValue(params),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The rows are cleared before parsing. A JSONException therefore leaves
                        // whatever rows were added before the failure, and the UI update below
                        // still runs with that partial list.
                        arrayMarktChild.clear();
                        try {
                            JSONObject json = new JSONObject(response);


                            if (!json.isNull("about")) {
                                about = json.getString("about");
                            }
                            if (!json.isNull("img")) {
                                image = json.getString("img");
                            }
                            if (!json.isNull("create_by")) {
                                nameCreate= json.getString("create_by");
                            }
                            if (!json.isNull("rate")) {
                                rate= (float) json.getDouble("rate");
                            }
                            if (!json.isNull("user_id")) {
                                user_id= json.getString("user_id");
                            }



                            JSONArray arrayJson = json.getJSONArray("Lesson");
                            for (int i =0 ;i<arrayJson.length();i++)
                            {
                                Market_child market = new Market_child();
                                market.id_lesson = arrayJson.getJSONObject(i).getInt("id");
                                market.Name = arrayJson.getJSONObject(i).getString("name");
                                boolean find = false;
                                for (int j =0;j<arrayMarktAll.size();j++)
                                {
                                    if (market.id_lesson== arrayMarktAll.get(j).idChild)
                                    {
                                        find = true;
                                        break;
                                    }
                                }
                                market.find = find;
                                arrayMarktChild.add(market);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter_Recycler.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                ratingBar.setRating(rate);
                                txtCreate.setText("" + nameCreate);
                                // Here the description is rendered as HTML with
                                // LinkMovementMethod, so only anchor links are clickable, unlike
                                // the span-based version in linkBuilderBio.
                                txtAbout.setText(Html.fromHtml("" + about));
                                txtAbout.setMovementMethod(LinkMovementMethod.getInstance());


                            }
                        });
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity_market_child.this, getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        getRequest.setRetryPolicy(app.retry);
        // The tag lets requests be cancelled as a group through a queue's cancelAll. This method
        // creates a new queue on every call, so the tag only applies within that queue.
        getRequest.setTag(MainActivity.class.getName());
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(getRequest);
    }
    /**
     * Sends the user's star rating for this group. The empty "setRate" field marks the request
     * type. Nothing on screen reacts to the outcome; the displayed average changes only on the
     * next fetch.
     */
    public void changeRate(int _rate)
    {



            // A new client is built on every rating change, with connect and write capped at 10
            // seconds and read at 30.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();

            RequestBody formBody = new FormBody.Builder()
                    .add("groupID", "" + id_group)
                    .add("rate", "" + _rate)
                    .add("key", "" + app.key)
                    .add("setRate", "")
                    .build();
            Request request = new Request.Builder()
                    .url(app.serverMain)
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failure is ignored: the runnable is empty, so no message is shown and the
                    // stars keep the user's value.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is never read, but closing the response releases its connection.
                    response.close();
                }
            });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates. It must happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
