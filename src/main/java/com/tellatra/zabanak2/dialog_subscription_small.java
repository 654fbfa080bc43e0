/*
 * Shows the same layout as dialog_subscription in a reduced form. The free button, buy area and
 * expired notice are hidden, leaving the share-code button and, if enableCheckBox is set before
 * show, the auto-start checkbox; there is no countdown timer. The opening analytics event goes to
 * "dialog_subscription_samll" and the later ones to "dialog_subscription", each only when a
 * Firebase app exists. Share-code opens activity_shareCode and closes the dialog. The checkbox
 * saves the inverse of its state to autoStart_subscription in the "setting" preferences.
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

public class dialog_subscription_small extends AppCompatDialog {
    public boolean enableCheckBox = false;
    public dialog_subscription_small(Context context) {
        super(context);
    }

    /**
     * Null unless a Firebase app existed at onCreate; every use checks FirebaseApp.getApps first.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses dialog_subscription's layout, which is why the same view ids are looked up and
        // some are hidden below.
        setContentView(R.layout.dialog_subscription);
        setTitle(getContext().getString(R.string.FullVersion));

        if(!FirebaseApp.getApps(getContext()).isEmpty()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("start", "start");
            mFirebaseAnalytics.logEvent("dialog_subscription_samll", bundle);
        }

        RelativeLayout btnBuy= (RelativeLayout) findViewById(R.id.dialog_subsription_btnBuy);
        TextView txtExpired= (TextView) findViewById(R.id.dialog_subscription_txtExpired);
        Button btnShareCode = (Button) findViewById(R.id.dialog_subsription_btnShareCode);
        Button btnFree = (Button) findViewById(R.id.dialog_subsription_btnfree);
        final TextView txtNews = (TextView) findViewById(R.id.dialog_subscription_txtNews);


        // GONE rather than INVISIBLE, so the hidden views take no space in the layout.
        btnFree.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
        txtExpired.setVisibility(View.GONE);

        final CheckBox checkBox = (CheckBox) findViewById(R.id.dialog_subsription_checkBox);
        // enableCheckBox is read only here, so changing it after the dialog is first shown has no
        // effect.
        if(!enableCheckBox)
            checkBox.setVisibility(View.GONE);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor shEditor = sh.edit();
                // Inverted on save: a checked box stores false.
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
                    bundle.putString("buy", "buy"+app.market);
                    mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
                }

                // Picks the purchase activity by app.market (0, 1 or 2); any other value starts
                // nothing before the dialog closes.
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

                // Opens the share-code screen from the dialog's context, then closes this dialog.
                getContext().startActivity(new Intent(getContext(), activity_shareCode.class));
                dismiss();
            }
        });
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // The "dismiss" event is logged when a listener is registered, before any dismissal
        // happens.
        super.setOnDismissListener(listener);
        if(!FirebaseApp.getApps(getContext()).isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("dismiss", "dismiss");
            mFirebaseAnalytics.logEvent("dialog_subscription", bundle);
        }
    }
}
