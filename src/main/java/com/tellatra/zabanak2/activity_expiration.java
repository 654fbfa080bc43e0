/*
 * Displays when the user's subscription ends, read from the "expaired" preference as seconds since
 * the epoch, and offers buttons to buy an extension or open the share-code screen. The date text
 * is replaced by an expired message once that moment has passed, or by a pro message when more
 * than five whole years remain. Which purchase screen opens depends on app.market.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_expiration extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_expiration);
        TextView txtExp = (TextView) findViewById(R.id.activity_expiration_txtExp);
        Button btnExp = (Button) findViewById(R.id.activity_expiration_btnExp);
        Button btnShareCode = (Button) findViewById(R.id.activity_expiration_btnShareCode);

        SharedPreferences prefs;
        prefs = getSharedPreferences("setting", MODE_PRIVATE);

        // A missing key gives 0, the epoch start, which the check below treats as already expired.
        app.expiration = prefs.getInt("expaired", 0);
        Date date = new Date(app.expiration * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd"); // the format of your date

        String formatted = dateFormat.format(date);

        txtExp.setText(formatted + "");


        // Compared in milliseconds, so the stored seconds are scaled by 1000L; the long literal
        // keeps the product from overflowing int.
        if (System.currentTimeMillis() >= app.expiration * 1000L) {
            txtExp.setTextColor(getResources().getColor(R.color.red));
            txtExp.setText(getString(R.string.expiredEndHelp));

        }
        // more than five years left counts as a permanent subscription
        if ((app.expiration * 1000L - System.currentTimeMillis() )/(1000L*60*60*24*365) >5){
            // Reached only when the whole-year count exceeds 5, and integer division drops the
            // fraction: 5.9 years left gives 5 and keeps the date, while 6 full years give 6. A
            // date already passed gives a negative difference, so this branch never overrides the
            // expired text.
            txtExp.setTextColor(Color.WHITE);
            txtExp.setText(getString(R.string.subscriptPro));

        }

        btnExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values 0, 1 and 2 each open a different purchase screen; any other value makes
                // the tap do nothing.
                if (app.market == 0)
                    startActivity(new Intent(activity_expiration.this, activity_buy.class));

                if (app.market == 1)
                    startActivity(new Intent(activity_expiration.this, activity_buy_google_play.class));

                if (app.market == 2)
                    startActivity(new Intent(activity_expiration.this, activity_buy_myket.class));
            }
        });


        btnShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), activity_shareCode.class));
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
