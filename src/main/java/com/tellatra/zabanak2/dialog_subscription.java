/*
 * Shows the full-version offer with a live countdown to midnight and three exits: buy, share code
 * or continue free. onCreate builds a Runnable that formats the remaining time into R.string.sale.
 * onStart runs it once a second on a Timer thread, and onStop cancels that timer. Each button logs
 * a "dialog_subscription" analytics event when a Firebase app exists, then starts an activity or
 * just closes the dialog. The optional checkbox writes the inverse of its state to
 * autoStart_subscription in the "setting" preferences.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class dialog_subscription extends AppCompatDialog {
    /**
     * Read in onCreate, so it must be set before the dialog is first shown to have any effect.
     */
    public boolean enableCheckBox = false;
    public dialog_subscription(Context context) {
        super(context);
    }

    /**
     * Assigned only when a Firebase app exists at onCreate; the later logging calls repeat the
     * same check before using it.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    private Timer timer;
    /**
     * Built in onCreate and run from the Timer thread, so the time math happens off the UI thread
     * and only the text change is posted back.
     */
    private Runnable tick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription);
        setTitle(getContext().getString(R.string.FullVersion));

        // With no initialized Firebase app, getInstance is skipped and no event is logged.
        if(!FirebaseApp.getApps(getContext()).isEmpty()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("start", "start");
            mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
        }


        RelativeLayout btnBuy= (RelativeLayout) findViewById(R.id.dialog_subsription_btnBuy);
        Button btnShareCode = (Button) findViewById(R.id.dialog_subsription_btnShareCode);
        Button btnFree = (Button) findViewById(R.id.dialog_subsription_btnfree);

        final TextView txtNews = (TextView) findViewById(R.id.dialog_subscription_txtNews);
        tick = new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // At 13:20:15 the text is "10:39:44". Fields are not zero-padded, so 22:55:50
                // gives "1:4:9".
                int hour = 23-calendar.get(Calendar.HOUR_OF_DAY);
                int minute = 59-calendar.get(Calendar.MINUTE);
                int second = 59-calendar.get(Calendar.SECOND);

                // One second before midnight, 23:59:59, gives "0:0:0"; no field goes negative,
                // since the hour is at most 23 and the minute and second at most 59.
                String result = hour+":"+minute+":"+second;
                final String off = String.format(getContext().getString(R.string.sale),result);

                // The TimerTask thread may not touch views, so the text change is posted to
                // txtNews's UI thread.
                txtNews.post(new Runnable() {
                    @Override
                    public void run() {
                        txtNews.setText(off);
                    }
                });
            }
        };

        final CheckBox checkBox = (CheckBox) findViewById(R.id.dialog_subsription_checkBox);
                if(!enableCheckBox)
                    checkBox.setVisibility(View.GONE);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor shEditor = sh.edit();
                // Stored inverted: checking the box saves false and unchecking it saves true.
                shEditor.putBoolean("autoStart_subscription", !isChecked);
                shEditor.commit();
            }
        });

        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!FirebaseApp.getApps(getContext()).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("free", "free");
                    mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
                }

                dismiss();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!FirebaseApp.getApps(getContext()).isEmpty()) {
                    Bundle bundle = new Bundle();
                    // The market number is appended, so market 1 logs buy="buy1".
                    bundle.putString("buy", "buy"+app.market);
                    mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
                }


                // Markets 0, 1 and 2 each open their own purchase screen; any other value opens
                // nothing, but the dialog still closes.
                if(app.market==0)getContext().startActivity(new Intent(getContext(), activity_buy.class));
                if(app.market==1)getContext().startActivity(new Intent(getContext(), activity_buy_google_play.class));
                if(app.market==2)getContext().startActivity(new Intent(getContext(), activity_buy_myket.class));
                dismiss();
            }
        });
        btnShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!FirebaseApp.getApps(getContext()).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share", "share");
                    mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
                }

                getContext().startActivity(new Intent(getContext(), activity_shareCode.class));
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started on each show (onCreate has run by then) and cancelled in onStop.
        timer = new Timer();
        // Zero delay shows the countdown at once, and the 1000 ms fixed rate refreshes it every
        // second. A new Timer is made on each start because a cancelled Timer can't be reused.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick.run();
            }
        }, 0, 1000);
    }

    @Override
    protected void onStop() {
        // Guarded so a stop with no running timer does nothing, and reset so the next onStart
        // builds a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if(!FirebaseApp.getApps(getContext()).isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("dismiss", "dismiss");
            mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
        }
    }
}
