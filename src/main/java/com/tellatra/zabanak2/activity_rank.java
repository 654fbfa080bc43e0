/*
 * Shows the ranking list by placing a fragment_rank with user_id "-1" and modePage 0 in
 * activity_rank_root, using the app theme and Calligraphy fonts.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_rank extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_rank);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment_rank _fragment_rank = new fragment_rank();
        _fragment_rank.user_id ="-1";
        _fragment_rank.modePage =0;
        // The fragment is set up on every creation but added only on the first; after recreation
        // the restored one stays and this new one goes unused.
        if (savedInstanceState == null) ft.add(R.id.activity_rank_root , _fragment_rank);
        ft.commit();
    }
    @Override
    protected void attachBaseContext(Context newBase) {super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}
}
