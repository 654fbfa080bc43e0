package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One market category, opened from fragment_choice_market with the category's tags in the
 * "TagSearch" extra. The sets are listed by fragment_market_search, searching for those tags.
 */
public class activity_market extends AppCompatActivity {

    fragment_market_search _fragment_market_search;
    String tagSearch;
    /**
     * The first search runs once, when the fragment's list exists; coming back from a set keeps
     * the loaded list.
     */
    boolean searched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_market);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_market_toolbar);
        setSupportActionBar(toolbar);

        tagSearch = getIntent().getStringExtra("TagSearch");
        if (tagSearch == null) tagSearch = "";

        FragmentManager fm = getSupportFragmentManager();
        _fragment_market_search = (fragment_market_search) fm.findFragmentById(R.id.activity_market_frame);
        if (_fragment_market_search == null) {
            _fragment_market_search = new fragment_market_search();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.activity_market_frame, _fragment_market_search);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // By now the fragment has its view and has started, so getSearch can fill it.
        if (!searched) {
            searched = true;
            _fragment_market_search.getSearch(tagSearch, true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
