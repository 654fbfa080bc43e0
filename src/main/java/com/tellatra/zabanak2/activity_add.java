package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Confirms and saves the cards activityExcel put into activityAddQuery.arrayList, through
 * fragmentAdd (the user unticks what to skip, then submits).
 */
public class activity_add extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_add);

        // fragmentAdd sizes its ticks from the list when it is constructed, so the list is full
        // by now. The spreadsheet cards have no ids of their own, so each gets a new one.
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null && fm.findFragmentById(R.id.activity_add_frm) instanceof fragmentAdd) {
            ((fragmentAdd) fm.findFragmentById(R.id.activity_add_frm)).autoId = true;
            return;
        }
        fragmentAdd _fragmentAdd = new fragmentAdd();
        _fragmentAdd.autoId = true;
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.activity_add_frm, _fragmentAdd);
        ft.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
