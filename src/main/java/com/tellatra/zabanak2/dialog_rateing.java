/*
 * Rating prompt with three answers: rate now, send feedback, and don't ask again. Each one sets
 * "_rate_" to true in the "setting" preferences and dismisses. Analytics events are logged only
 * when a FirebaseApp exists; mFirebaseAnalytics is set only in that case, and the click handlers
 * check the same condition before using it. Rate now opens a store page chosen by app.market, and
 * feedback opens a support link or an email chooser.
 */
package com.tellatra.zabanak2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class dialog_rateing extends AppCompatDialog
{
    /**
     * Null unless a FirebaseApp existed when onCreate ran.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    public dialog_rateing(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rateing);

        Button btnYes=(Button)findViewById(R.id.dialog_rateing_btnYes);
        Button btnNoSendFeedback=(Button)findViewById(R.id.dialog_rateing_btnNoSend);
        Button btnDontAskAgin=(Button)findViewById(R.id.dialog_rateing_dontAsk);

        SharedPreferences sh=getContext().getSharedPreferences("setting",Context.MODE_PRIVATE);
        // One editor shared by all three handlers; rate now saves with apply, the other two with
        // commit.
        final SharedPreferences.Editor she=sh.edit();

        // Logs that the prompt was shown, only when Firebase has been initialized.
        if(!FirebaseApp.getApps(getContext()).isEmpty()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("dialog_rate","rate");
            mFirebaseAnalytics.logEvent("dialog_rate",bundle);
            FirebaseCrash.getInstance(FirebaseApp.getInstance());
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!FirebaseApp.getApps(getContext()).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rate_our_app","yse");
                    mFirebaseAnalytics.logEvent("rate_our_app",bundle);
                }

                she.putBoolean("_rate_",true);
               she.apply();

                // Market 0: an edit intent limited to one store package; any failure falls back to
                // the Play Store web page.
                if(app.market==0) {

                    final Intent intentMarket = new Intent(Intent.ACTION_EDIT);
                    intentMarket.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                    intentMarket.setPackage("com.farsitel.bazaar");
                try{
                    getContext().startActivity(intentMarket);}
                catch (Exception e){
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }

                }
                if(app.market==1) {
                    // A Handler made with no looper uses the click's thread, the main thread. The
                    // helper activity is scheduled 2000 ms ahead, before the store page opens, so
                    // it starts after the store is already showing.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Intent i=new Intent(getContext(),activity_market_helpRate.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            getContext().startActivity(i);
                        }
                    },2000);

                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getContext().startActivity(goToMarket);
                    } catch (final ActivityNotFoundException ex) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    }

                }
                // Market 2: the store's comment URI, with the Play Store web page as fallback.
                if(app.market==2) {

                    String url = "myket://comment?id=" + getContext().getPackageName();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    try {
                        getContext().startActivity(intent);
                    } catch (final ActivityNotFoundException ex) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    }
                }

                dismiss();
            }
        });
        btnNoSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For markets 0 and 2 the support link opens in a viewer; if none exists the
                // exception is ignored, and the flag is still saved.
                if(app.market==0 || app.market==2) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/example_support"));
                        getContext().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {

                    }
                }

                if(app.market==1) {
                    // SENDTO with a mailto URI limits the chooser to apps that handle email.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto: feedback@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
                    getContext().startActivity(Intent.createChooser(emailIntent, "Send feedback"));
                }

                she.putBoolean("_rate_",true);
                she.commit();

                dismiss();
            }
        });
        btnDontAskAgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the refusal, then saves the same flag the other buttons save.
                if(!FirebaseApp.getApps(getContext()).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rate_our_app","no");
                    mFirebaseAnalytics.logEvent("rate_our_app",bundle);
                }

                she.putBoolean("_rate_",true);
                she.commit();

                dismiss();
            }
        });
    }
}
