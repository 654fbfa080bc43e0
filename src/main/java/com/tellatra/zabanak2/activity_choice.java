/*
 * Shows a tabbed list of market entries fetched from the server, with a search panel that can be
 * swapped in over the tabs. onCreate wires the views and calls refreshNet, which sends a GET with
 * device and app parameters through a Volley queue. The response's tabs array becomes one
 * fragment_choice_market per tab, each added to ViewPagerAdapter and linked to the TabLayout.
 * getSearch and onBackPressed share frmSearch's visibility as their state flag: the first search
 * action opens the panel and adds a fragment_market_search, later ones forward the query, and Back
 * closes the panel. The queue is stopped in onDestroy.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_choice extends AppCompatActivity {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
/**
 * Hidden while the search panel is open and shown again when Back closes the panel.
 */
LinearLayout  ll;
    FrameLayout frmSearch;
    ImageView btnSearch;
    EditText editText;

    /**
     * Null until the first search open; a new instance is created each time the panel opens and is
     * removed again on Back.
     */
    fragment_market_search _fragment_market_search;
    int index = 0;

    /**
     * Receives one fragment per tab parsed in refreshNet; entries are only ever appended.
     */
    ArrayList<fragment_choice_market> listFragment = new ArrayList<>();
    ProgressBar progressBar ;Button btnTryAgin;
    private RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_choice);
        frmSearch = (FrameLayout) findViewById(R.id.activity_choice_frameSearch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.activity_choice_progressBar);
        btnTryAgin = (Button) findViewById(R.id.activity_choice_btnTryAgin);
        ll= (LinearLayout) findViewById(R.id.activity_choice_ll);
        setSupportActionBar(toolbar);


        btnSearch = (ImageView) findViewById(R.id.tool_bar_btnSearch);
        editText = (EditText) findViewById(R.id.tool_bar_editText_search);
        // Both start hidden because getSearch tests frmSearch's visibility to choose between
        // opening the panel and running a query.
        frmSearch.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getSearch();


            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling. While the panel is closed the fragment is still
                // null, so the search key does nothing yet is still reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (_fragment_market_search != null) {
                        getSearch();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Starts empty; pages are added only when the server response arrives in refreshNet.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());


        btnTryAgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshNet();
            }
        });
        // First fetch; the try-again button reruns this same method after a failure.
        refreshNet();


    }
    /**
     * Works as open-then-query: a call while the panel is hidden shows it, hides ll and adds a new
     * search fragment to frmSearch, while a call while it is visible sends the field's text to
     * that fragment, skipping empty text.
     */
    void getSearch() {
        if (frmSearch.getVisibility() == View.GONE) {
            frmSearch.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            _fragment_market_search = new fragment_market_search();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.activity_choice_frameSearch, _fragment_market_search);
            ft.commit();


        } else {
            if (editText.getText().length() != 0)
                _fragment_market_search.getSearch(editText.getText().toString(), true);
        }


    }



    public void refreshNet() {
        // The spinner stays up and the retry button stays hidden until one of the two listeners
        // below reverses this.
        progressBar.setVisibility(View.VISIBLE);
        btnTryAgin.setVisibility(View.GONE);

        String id_device;
        id_device = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        int sdkVersion;
        sdkVersion = Build.VERSION.SDK_INT;

        // getParms.getValue turns these pairs into the query appended to app.serverMain; a null
        // ANDROID_ID or app field becomes the text "null" through the + "" concatenation.
        Map<String, String> params = new HashMap<String, String>();
        params.put("getTabsGroup", "getTabsGroup");
        params.put("sdkVersion", sdkVersion + "");
        params.put("id_device", id_device + "");
        params.put("version", "116");
        params.put("app_name", "Zabanak2");
        params.put("key", app.key + "");
        params.put("fcm_id", app.fcm_id + "");
        params.put("os", "android");
        final getParms parms = new getParms();

        StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET, app.serverMain + parms.getValue(params),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Expects an object with a tabs array, where each tab has a title and
                            // a list of items carrying name, image and tags strings. Any missing
                            // key throws JSONException and lands in the catch, which shows the
                            // retry button.
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArrayTabs = jsonObject.getJSONArray("tabs");

                            for (int i = 0; i < jsonArrayTabs.length(); i++) {
                                String nameTab = jsonArrayTabs.getJSONObject(i).getString("title");


                                JSONArray jsonArrayTabsChild = jsonArrayTabs.getJSONObject(i).getJSONArray("list");
                                ArrayList<Market> arrayMarket = new ArrayList<>();
                                // One fragment per tab, filled with that tab's markets before it
                                // is handed to the adapter.
                                fragment_choice_market _fragment_choice_market = new fragment_choice_market();

                                for (int j = 0; j < jsonArrayTabsChild.length(); j++) {
                                    Market market = new Market();

                                    String name = jsonArrayTabsChild.getJSONObject(j).getString("name");
                                    String image = jsonArrayTabsChild.getJSONObject(j).getString("image");
                                    String tags = jsonArrayTabsChild.getJSONObject(j).getString("tags");
                                    market.Name = name;
                                    market.ImageUrl = image;
                                    market.Tag = tags;
                                    arrayMarket.add(market);

                                }

                                _fragment_choice_market.refresh(arrayMarket);
                                listFragment.add(_fragment_choice_market);
                                adapter.addFragment(_fragment_choice_market, nameTab);

                                // The adapter is set again and the tabs relinked after each tab is
                                // added, so the pager reflects every page added so far.
                                viewPager.setAdapter(adapter);
                                tabLayout.setupWithViewPager(viewPager);

                            }

                            progressBar.setVisibility(View.GONE);
                            btnTryAgin.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            btnTryAgin.setVisibility(View.VISIBLE);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                btnTryAgin.setVisibility(View.VISIBLE);
            }
        });
        // Volley's tag lets requests be cancelled as a group; this one is grouped under
        // MainActivity's class name.
        getRequest.setRetryPolicy(app.retry);
        getRequest.setTag(MainActivity.class.getName());

        // The request queue is created on the first call and reused afterwards.
        if (queue == null) {
            queue = Volley.newRequestQueue(activity_choice.this);
        }
        queue.add(getRequest);

    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Nulling the queue after stopping it means a later refreshNet builds a fresh one.
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel by hiding it, clearing the query, restoring ll
        // and removing the search fragment; only when the panel is closed does Back leave the
        // activity.
        if (frmSearch.getVisibility() == View.VISIBLE){
            frmSearch.setVisibility(View.GONE);
           editText.setVisibility(View.GONE);
            editText.setText("");
            ll.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(_fragment_market_search);
            ft.commit();
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets its fonts apply to views inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Keeps pages and their tab titles in two parallel lists indexed by position. addFragment
     * keeps both lists the same length, which getItem, getCount and getPageTitle rely on.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
