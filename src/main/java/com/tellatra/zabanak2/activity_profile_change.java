/*
 * Hosts fragment_change_profile as the profile editing screen, applying the app theme before
 * inflating the layout and wrapping the context for Calligraphy fonts.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_profile_change extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_profile_change);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no second copy is stacked.
        if (savedInstanceState == null) ft.add(R.id.activity_profile_change , new fragment_change_profile());
        ft.commit();
    }
    @Override
    protected void attachBaseContext(Context newBase) {super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}
}
