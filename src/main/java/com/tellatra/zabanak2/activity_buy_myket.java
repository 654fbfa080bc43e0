/*
 * Sells one of three in-app products through the IabHelper billing library. A card click stores
 * the product id and shown price in fields, logs an analytics event when Firebase is set up, and
 * starts the purchase flow with app.key as payload. The result reaches onActivityResult, which
 * hands it to mHelper, and mHelper then calls mPurchaseFinishedListener. On a matching product,
 * the listener saves token, product and price to the "setting" preferences, opens
 * dialog_buy_cheker and consumes the purchase through buy. At startup, setup and an inventory
 * query run asynchronously when a market is found, while a timer refreshes a countdown to midnight
 * every second.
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

public class activity_buy_myket extends AppCompatActivity {

    // The helper object
    IabHelper mHelper;

    // Debug tag, for logging
    static final String TAG = "zabanak";

    /**
     * Assigned only when a FirebaseApp exists, and every logEvent call below repeats that check,
     * so it is never used while null.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Product id of the card clicked last, empty until the first click. Both billing listeners
     * compare against this field, so a result is tied to the most recent click.
     */
    String SKU_PREMIUM = "";
    /**
     * Price text copied from the clicked card's TextView, saved under "sku_p" when a purchase
     * succeeds.
     */
    String SKU_Price="";

    // Request code for the purchase flow
    static final int RC_REQUEST = 1372;


    // Does the user have the premium upgrade?
    boolean mIsPremium = false;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with the theme that
        // app.getTheme chooses.
        setTheme(app.getTheme(getApplicationContext()));
        if (!FirebaseApp.getApps(this).isEmpty()) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("activity_buy_myket_start", "activity_buy_myket_start");
            mFirebaseAnalytics.logEvent("activity_buy_myket_start", bundle);
        }

        setContentView(R.layout.activity_buy);


        Context context = getApplicationContext();
        android.content.SharedPreferences sh = context.getSharedPreferences("setting", MODE_PRIVATE);
        // Loaded before any click because every purchase launch passes it as developer payload; it
        // is an empty string if nothing was stored under "key".
        app.key = sh.getString("key", "");

        ImageView btnInfo=(ImageView) findViewById(R.id.activity_buy_btnInfo);

        final CardView card1 =(CardView) findViewById(R.id.activity_buy_card1);
        final CardView card2 =(CardView) findViewById(R.id.activity_buy_card2);
        final CardView card3 =(CardView) findViewById(R.id.activity_buy_card3);

        final TextView txtPrice1=(TextView) findViewById(R.id.activity_buy_price_txt1);
        final TextView txtPrice2=(TextView) findViewById(R.id.activity_buy_price_txt2);
        final TextView txtPrice3=(TextView) findViewById(R.id.activity_buy_price_txt3);

        final TextView txtNews=(TextView) findViewById(R.id.activity_buy_price_txtNews);

        // Prices are fixed label text, not read from the market, and this text is what a purchase
        // later saves as sku_p.
        txtPrice1.setText("تومان 4999");
        txtPrice2.setText("تومان 6999");
        txtPrice3.setText("تومان 1999");

        String base64EncodedPublicKey=getString(R.string.key_market);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button only opens dialog_subscription_small and does not touch billing
                // state.
                dialog_subscription_small dialog_buy=new dialog_subscription_small(activity_buy_myket.this);
                dialog_buy.show();

            }
        });


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);


        // TimerTask runs on the timer's own thread, so the task posts its work with runOnUiThread
        // because views may only be changed on the main thread.
        Timer timer = new Timer();

        // Updates the sale countdown text every second
        TimerTask t=new TimerTask() {
            @Override
            public void run() {
                activity_buy_myket.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar c1 = Calendar.getInstance();
                        // Shows time left until midnight without zero padding. For example, at
                        // 13:20:05 it shows "10:39:54".
                        String strTime=23-c1.get(Calendar.HOUR_OF_DAY) +":"+(59-c1.get(Calendar.MINUTE))+":"+(59-c1.get(Calendar.SECOND));
                        // String.format inserts the countdown into R.string.sale, so that resource
                        // needs one placeholder that accepts a string.
                        String off = String.format(getString(R.string.sale), strTime);
                        txtNews.setText(off);



                    }
                });

            }
        };

        // The first run starts with no delay, and later runs follow every 1000 ms.
        timer.scheduleAtFixedRate(t, 0, 1000);


        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Cards map to products out of order: card1 is myket_pkg2, card2 is myket_pkg3 and
                // card3 is myket_pkg1.
                SKU_PREMIUM="myket_pkg2";
                SKU_Price=txtPrice1.getText().toString();

                if (!FirebaseApp.getApps(activity_buy_myket.this).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity_buy_myket", "" + SKU_PREMIUM);
                    mFirebaseAnalytics.logEvent("activity_buy_myket", bundle);
                }

                try {
                    // flagEndAsync clears the helper's in-progress flag so an earlier unfinished
                    // operation does not block this launch. If IabAsyncInProgressException is
                    // still thrown, only the stack trace is printed and no purchase starts.
                    mHelper.flagEndAsync();
                    // RC_REQUEST lets handleActivityResult recognise the result. The payload is
                    // built as "" + app.key, so a null key would be sent as the text "null".
                    mHelper.launchPurchaseFlow(activity_buy_myket.this, SKU_PREMIUM, RC_REQUEST,
                            mPurchaseFinishedListener, "" + app.key);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as card1, but with the second card's product and price.
                SKU_PREMIUM="myket_pkg3";

                SKU_Price=txtPrice2.getText().toString();
                if (!FirebaseApp.getApps(activity_buy_myket.this).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity_buy_myket", "" + SKU_PREMIUM);
                    mFirebaseAnalytics.logEvent("activity_buy_myket", bundle);
                }
                try {
                    mHelper.flagEndAsync();
                    mHelper.launchPurchaseFlow(activity_buy_myket.this, SKU_PREMIUM, RC_REQUEST,
                            mPurchaseFinishedListener, "" + app.key);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as card1, but with the third card's product and price.
                SKU_PREMIUM="myket_pkg1";
                SKU_Price=txtPrice3.getText().toString();
                if (!FirebaseApp.getApps(activity_buy_myket.this).isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity_buy_myket", "" + SKU_PREMIUM);
                    mFirebaseAnalytics.logEvent("activity_buy_myket", bundle);
                }

                try {
                    mHelper.flagEndAsync();
                    mHelper.launchPurchaseFlow(activity_buy_myket.this, SKU_PREMIUM, RC_REQUEST,
                            mPurchaseFinishedListener, "" + app.key);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });






        // Listener that's called when we finish querying the items and subscriptions we own
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            // Runs after the setup callback queries inventory.
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("buuuuuy", "Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                    // A failed query returns early and leaves mIsPremium unchanged.
                    Log.d("buuuuuy", "Failed to query inventory: " + result);
                    return;
                }

                Log.d("buuuuuy", "Query inventory was successful.");

                // Do we have the premium upgrade?


                mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
                // An owned purchase of the current SKU_PREMIUM is passed to buy, which consumes
                // it.
                if (mIsPremium){

                    // Consume the owned purchase
                    buy(inventory.getPurchase(SKU_PREMIUM));
                }
                Log.d("buuuuuy", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));






                Log.d("buuuuuy", "Initial inventory query finished; enabling main UI.");
            }
        };
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // mHelper calls this after handleActivityResult processes the RC_REQUEST result.
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                // A failed purchase saves nothing and shows no dialog.
                if (result.isFailure()) {
                    // Handle error
                    Log.d("buuuuuy", "Error purchasing: " + result);
                    return;
                } else if (purchase.getSku().equals(SKU_PREMIUM)) {

                    // Runs only when the returned product equals the current SKU_PREMIUM; a
                    // purchase of any other product is ignored without a message.
                    app.tokken = purchase.getToken();


                    Log.d("buuuuuy", "good: " + result);

                    Context context = getApplicationContext();
                    android.content.SharedPreferences sh = context.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
                    SharedPreferences.Editor shEditor = sh.edit();

                    shEditor.putString("token", app.tokken);
                    shEditor.putString("product", purchase.getSku());
                    // Each new purchase sets status_token back to false next to its token.
                    shEditor.putBoolean("status_token", false);
                    shEditor.putString("sku_p", SKU_Price);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the dialog opened next can already read these values.
                    shEditor.apply();

                    // The Toast and dialog_buy_cheker are created on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity_buy_myket.this, "خرید موفق", Toast.LENGTH_SHORT).show();
                            dialog_buy_cheker dialog_cheker=new dialog_buy_cheker(activity_buy_myket.this);
                            dialog_cheker.show();
                        }
                    });
                    // The token and product are saved before consumption starts, so they stay
                    // stored even if consumption fails.
                    buy(purchase);
                }

            }
        };

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("buuuuuy", "Starting setup.");
        // Without a market app, setup and the inventory query are skipped entirely.
        if(IabHelper.marketFound(getApplicationContext())==true) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // A setup failure is only logged, and the inventory query below is still
                    // attempted.
                    if (!result.isSuccess()) {
                        // There was a problem.
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }

                    try {
                        // The listener checks ownership against whatever SKU_PREMIUM holds when
                        // the query finishes.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);


        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            // When the helper handles the result, it calls mPurchaseFinishedListener for a
            // purchase started with RC_REQUEST.
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mHelper to null after dispose makes the null check skip any later dispose call.
        if (mHelper != null)
            try {
                mHelper.dispose();
                mHelper = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
    }

    /**
     * Consumes the purchase asynchronously. The listener takes no action on success or failure,
     * and an in-progress exception only prints its stack trace, leaving the purchase unconsumed.
     */
    public void buy(Purchase purchase){

        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if(result.isSuccess()){
                }
            }
        };

        try {
            mHelper.consumeAsync(purchase, consumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get the
        // library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
