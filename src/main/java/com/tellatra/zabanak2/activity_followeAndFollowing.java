/*
 * Hosts a single fragment_rank, passing it the user_id and mode extras from the launching intent.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_followeAndFollowing extends AppCompatActivity {
    int mode;
    String user_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_followe_and_following);
        // getExtras() is dereferenced directly, so launching without any extras throws
        // NullPointerException, while a missing mode key reads as 0.
        user_id = getIntent().getExtras().getString("user_id");
        mode = getIntent().getExtras().getInt("mode");
        fragment_rank _fragment_rank = new fragment_rank();
        // Set before the transaction commits so the fragment already has both values when it is
        // attached.
        _fragment_rank.user_id= user_id;
        _fragment_rank.modePage =mode;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add clears any fragment the root container already holds.
        ft.replace(R.id.activity_followe_and_following_root, _fragment_rank);
        ft.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
