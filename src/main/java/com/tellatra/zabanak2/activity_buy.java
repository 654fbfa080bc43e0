/*
 * Runs a purchase screen that offers three consumable packages as cards, handles in-app billing
 * through IabHelper, and logs events to Firebase Analytics whenever a Firebase app is initialized.
 * onCreate builds the helper from a public key resource, wires the card taps, and, if a market app
 * is installed, starts setup and then queries inventory. Tapping a card stores the chosen SKU and
 * its shown price in fields that the listeners read later. The purchase result comes back through
 * onActivityResult, is passed to the helper, and reaches mPurchaseFinishedListener, which saves
 * the token to preferences and consumes the purchase through buy.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priteza.IabHelper;
import com.priteza.IabResult;
import com.priteza.Inventory;
import com.priteza.Purchase;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_buy extends AppCompatActivity  {

    static final String TAG = "zabanak";
    /**
     * Request code passed to launchPurchaseFlow; handleActivityResult in onActivityResult uses it
     * to recognise the billing result.
     */
    static final int RC_REQUEST = 1372;
    /**
     * SKU of the card last tapped; both billing listeners compare against it, so it must be set
     * before the purchase result arrives.
     */
    String SKU_PREMIUM = "";
    /**
     * Price text of the chosen card, copied when tapped and saved as "sku_p" once the purchase
     * succeeds.
     */
    String SKU_Price = "";
    /**
     * Set only by the inventory listener, from whether the inventory holds a purchase of the
     * current SKU_PREMIUM.
     */
    boolean mIsPremium = false;
    IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        this.setTheme(app.getTheme(getApplicationContext()));

        // mFirebaseAnalytics is assigned only inside this check, and every later logEvent call
        // sits behind the same check.
        if(!FirebaseApp.getApps(this).isEmpty() ) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle Firebase_bundle = new Bundle();
            Firebase_bundle.putString("activity_buy_start", "activity_buy_start");
            mFirebaseAnalytics.logEvent("activity_buy_start", Firebase_bundle);
        }

        setContentView(R.layout.activity_buy);

        SharedPreferences sh = getSharedPreferences("setting", MODE_PRIVATE);
        // The stored key, with "" as default, is later sent as the developer payload of each
        // purchase.
        app.key = sh.getString("key", "");

        final ImageView btnInfo = (ImageView) findViewById(R.id.activity_buy_btnInfo);

        final CardView card1 = (CardView)findViewById(R.id.activity_buy_card1);
        final CardView card2 = (CardView)findViewById(R.id.activity_buy_card2);
        final CardView card3 = (CardView)findViewById(R.id.activity_buy_card3);

        final TextView txtPrice1 = (TextView) findViewById(R.id.activity_buy_price_txt1);
        final TextView txtPrice2 = (TextView) findViewById(R.id.activity_buy_price_txt2);
        final TextView txtPrice3 = (TextView) findViewById(R.id.activity_buy_price_txt3);

        final TextView txtNews = (TextView) findViewById(R.id.activity_buy_price_txtNews);


        String base64EncodedPublicKey = this.getString(R.string.key_market);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new dialog_subscription_small(activity_buy.this).show();
            }
        });

        mHelper = new IabHelper(this, base64EncodedPublicKey);


        // The timer is scheduled with no delay and a one-second period, so the banner is filled at
        // once and then refreshed every second.
        Timer timer = new Timer();

        // Updates the sale banner every second with the time left until midnight
        TimerTask t = new TimerTask() {
            @Override
            public void run() {

                activity_buy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar c1 = Calendar.getInstance();
                        // Counts down to the end of the day without zero padding, e.g. at 14:05:30
                        // it gives 23-14, 59-5, 59-30, which is "9:54:29".
                        String strTime =  (23 - c1.get(Calendar.HOUR_OF_DAY )) +":"+(59 - c1.get(Calendar.MINUTE))+":"+(59-c1.get(Calendar.SECOND)) ;
                        final String off = String.format(getString(R.string.sale),strTime);
                        txtNews.setText(off);
                    }
                });



            }
        };
        timer.scheduleAtFixedRate(t,0,1000);



        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A purchase is only attempted when a market app is found; otherwise a toast is
                // shown and SKU_PREMIUM is left as it was.
                if (IabHelper.marketFound(getApplicationContext())) {
                    // The three card listeners are identical except for the SKU ("pkg4", "pkg5",
                    // "pkg6") and the price view they read.
                    SKU_PREMIUM = "pkg4";
                    SKU_Price = txtPrice1.getText().toString();

                    if(!FirebaseApp.getApps(activity_buy.this).isEmpty() ) {

                        Bundle Firebase_bundle = new Bundle();
                        Firebase_bundle.putString("sku", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy", Firebase_bundle);
                    }


                        try {
                            // Clears the helper's async-in-progress flag so that an earlier
                            // unfinished operation does not block this launch; if the launch still
                            // throws, the tap only prints the stack trace.
                            mHelper.flagEndAsync();
                            // The "" + prefix turns app.key into a String even when it is null;
                            // the result is delivered to mPurchaseFinishedListener.
                            mHelper.launchPurchaseFlow(activity_buy.this, SKU_PREMIUM, RC_REQUEST,
                                    mPurchaseFinishedListener, "" + app.key);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }


                }else {
                    Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IabHelper.marketFound(getApplicationContext())){
                    SKU_PREMIUM = "pkg5";
                    SKU_Price = txtPrice2.getText().toString();

                    if(!FirebaseApp.getApps(activity_buy.this).isEmpty() ) {

                        Bundle Firebase_bundle = new Bundle();
                        Firebase_bundle.putString("sku", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy", Firebase_bundle);
                    }


                    try {
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(activity_buy.this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }

                }else {
                    Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IabHelper.marketFound(getApplicationContext())){
                    SKU_PREMIUM = "pkg6";
                    SKU_Price = txtPrice3.getText().toString();

                    if(!FirebaseApp.getApps(activity_buy.this).isEmpty() ) {

                        Bundle Firebase_bundle = new Bundle();
                        Firebase_bundle.putString("sku", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy", Firebase_bundle);
                    }

                    try {
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(activity_buy.this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }

                }else {
                    Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Called after setup; it checks only the SKU held in SKU_PREMIUM at that moment, and
        // consumes that purchase through buy if it is owned.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d("buuuuuy", "Query inventory finished.");

                // On a failed query nothing is consumed and mIsPremium keeps its previous value.
                if (result.isFailure()) {
                    Log.d("buuuuuy", "Failed to query inventory: " + result);
                }else {
                    Log.d("buuuuuy", "Query inventory was successful.");
                    mIsPremium = inventory.hasPurchase(SKU_PREMIUM);

                    if(mIsPremium){
                        Purchase p = (inventory.getPurchase(SKU_PREMIUM));
                        buy(p);
                    }

                    Log.d("buuuuuy", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
                    Log.d("buuuuuy", "Initial inventory query finished; enabling main UI.");
                }
            }};

        // Receives the purchase result that mHelper passes on from onActivityResult.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                if(result.isFailure()) {
                    Log.d("buuuuuy", "Error purchasing: " + result);
                }else if(purchase.getSku().equals(SKU_PREMIUM)){
                    // The token is kept both in app.tokken and in the "setting" preferences, which
                    // is the same file onCreate reads the key from.
                    app.tokken =  purchase.getToken();
                    Log.d("buuuuuy"+app.tokken, "good: " + result  + "  p: "+purchase.toString() );
                    Context applicationContext1 = activity_buy.this.getApplicationContext();
                         getApplicationContext().getApplicationContext();
                    SharedPreferences sh = applicationContext1.getSharedPreferences("setting", MODE_PRIVATE);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putString("token",app.tokken);
                    shEditor.putString("product",purchase.getSku());
                    shEditor.putString("sku_p",SKU_Price);
                    // Each newly saved token resets "status_token" to false.
                    shEditor.putBoolean("status_token",false);
                    shEditor.apply();
                    // The toast and the dialog touch views, so they are posted to the UI thread;
                    // the purchase is consumed right after the dialog opens.
                    activity_buy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity_buy.this,"خرید موفق",Toast.LENGTH_SHORT).show();
                            new dialog_buy_cheker(activity_buy.this).show();
                            buy(purchase);
                        }
                    });
                }
            }
        };

        Log.d("buuuuuy", "Starting setup.");
        // Without a market app, setup never starts, so no inventory query runs in this activity.
        if (IabHelper.marketFound(getApplicationContext()))
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup is only logged; the inventory query below runs in either case.
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }

                try {
                    // An IabAsyncInProgressException means another helper operation is still
                    // running, and this query is skipped apart from the printed stack trace.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The helper handles the result if it belongs to its pending purchase flow; otherwise the
        // result is passed on to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's billing connection when the activity is destroyed; the field is
        // nulled only if dispose does not throw.
        if (mHelper != null) try {
            mHelper.dispose();
            mHelper = null;
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the given purchase so that the same package SKU can be bought again; it is called
     * both from the inventory listener and after a successful purchase.
     */
    public void buy(Purchase p){

        try {
            // The consume callback takes no action on either outcome, and if another async
            // operation is in progress the purchase stays unconsumed until buy runs again.
            mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if(result.isSuccess()){

                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the views inflated by this activity use
        // its font settings; this has to be done in attachBaseContext, before any layout is
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
