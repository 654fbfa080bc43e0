package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First-run help, opened by MainActivity. It pages the theme picker (fragment_help6), the privacy
 * agreement (fragment_help8) and the add-cards / restore page (fragmentHelpLast). The button moves
 * to the next page; on the last page it ends the help, stores what keeps it from opening again and
 * restarts MainActivity so the chosen theme applies.
 */
public class activity_help extends AppCompatActivity {

    /**
     * Background of the whole help screen. fragment_help6 recolours it with the picked theme.
     */
    public static View root;

    ViewPager viewPager;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_help);

        root = findViewById(R.id.activity_help_root);
        viewPager = (ViewPager) findViewById(R.id.activity_help_viewPager);
        btnNext = (Button) findViewById(R.id.activity_help_btnNext);

        viewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setButtonText(position);
            }
        });
        setButtonText(0);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < viewPager.getAdapter().getCount())
                    viewPager.setCurrentItem(next);
                else
                    finishHelp();
            }
        });
    }

    void setButtonText(int position) {
        if (position == viewPager.getAdapter().getCount() - 1)
            btnNext.setText(getString(R.string.ok));
        else
            btnNext.setText("Next");
    }

    /**
     * MainActivity opens the help while pref first is below app.first or help_enable is true, so
     * both are set here. firstOpenSliding starts MainActivity's one-day trial once, at the end of
     * the first help only.
     */
    void finishHelp() {
        SharedPreferences sh = getSharedPreferences("setting", MODE_PRIVATE);
        boolean firstRun = sh.getInt(app.sh_First, 0) < app.first;
        SharedPreferences.Editor she = sh.edit();
        she.putInt(app.sh_First, app.first);
        she.putBoolean("help_enable", false);
        if (firstRun)
            she.putBoolean("firstOpenSliding", true);
        she.commit();

        mainFragment_new.IsRefresh = true;
        Intent i = new Intent(activity_help.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (root != null && root.getContext() == this)
            root = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    class HelpPagerAdapter extends FragmentPagerAdapter {

        HelpPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new fragment_help6();
                case 1:
                    return new fragment_help8();
                default:
                    return new fragmentHelpLast();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
