/*
 * Shows a special-offer price beside a regular price and sells the first of them as a one-time
 * in-app purchase through IabHelper. onCreate fills prices according to app.market: markets 0 and
 * 2 use fixed entries, while market 1 keeps a loading overlay up and, after 300 ms, a TaskUii
 * binds the billing service to fetch sku details into arrayList. TaskUii also starts IabHelper
 * setup and an inventory query, and any owned SKU_PREMIUM found there is consumed. A buy tap takes
 * arrayList entry 0 as the sku and launches the purchase flow. A successful purchase saves its
 * token to the "setting" preferences, consumes it, and closes the screen once a checker dialog is
 * dismissed.
 */
package com.tellatra.zabanak2;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priteza.IabHelper;
import com.priteza.IabResult;
import com.priteza.Inventory;
import com.priteza.Purchase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_buy_special extends AppCompatActivity {


    static final String TAG = "zabanak";
    /**
     * Request code for launchPurchaseFlow; the same code comes back through onActivityResult,
     * where mHelper.handleActivityResult gets the first chance to take it.
     */
    static final int RC_REQUEST = 1372;
    TextView txtSpeial, txtRegular, txtSeeFullPricing;
    /**
     * Assigned only when the market 1 billing service connects inside TaskUii; onDestroy unbinds
     * mServiceConn only when this is non-null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    FrameLayout frmLayutLoading;
    /**
     * While false, onBackPressed ignores the back key. Markets 0 and 2 set it true at once; market
     * 1 sets it true once the billing service connects or IabHelper setup finishes.
     */
    boolean onBack = false;
    /**
     * Index 0 is the offered item: its sku is bought and its price fills txtSpeial. Index 1, if
     * present, fills txtRegular. For market 1, entries are appended in the order the service
     * returns them.
     */
    ArrayList<buy> arrayList = new ArrayList<>();
    /**
     * Sku ids sent to getSkuDetails; filled only for market 1.
     */
    ArrayList<String> arraySku = new ArrayList<>();
    /**
     * Empty until the buy button is tapped. Both the inventory and purchase listeners compare
     * against it, so an inventory query that runs before any tap checks for an empty sku.
     */
    String SKU_PREMIUM = "";
    /**
     * Title of the bought entry, saved to preferences under "sku_p".
     */
    String SKU_Price = "";
    boolean mIsPremium = false;

    // The helper object
    IabHelper mHelper;


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_special);

        CardView btnBuy = (CardView) findViewById(R.id.activity_buy_special_btnBuy);

        txtSpeial = (TextView) findViewById(R.id.activity_buy_special_txtSpeial);
        txtRegular = (TextView) findViewById(R.id.activity_buy_special_txtRegular);
        txtSeeFullPricing = (TextView) findViewById(R.id.activity_buy_special_txtSeeFullPricing);

        frmLayutLoading = (FrameLayout) findViewById(R.id.activity_buy_special_frmLayout);
        // The overlay starts visible; the market branch below either animates it or hides it.
        frmLayutLoading.setVisibility(View.VISIBLE);


        // Only market 1 waits on a network price lookup, so only it keeps the overlay and fades it
        // in over 50 ms. updateUI later fades it out. The other markets have fixed prices and hide
        // it immediately.
        if (app.market == 1) {
            AlphaAnimation fadeOut = new AlphaAnimation(0.0f, 1.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(50);
            fadeOut.setStartOffset(0);
            // setFillAfter keeps the final alpha after the animation ends instead of snapping
            // back.
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    frmLayutLoading.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            frmLayutLoading.startAnimation(fadeOut);


        } else {


            frmLayutLoading.setVisibility(View.GONE);
        }

        findViewById(R.id.activity_buy_special_btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button opens the subscription dialog over this screen.
                new dialog_subscription_small(activity_buy_special.this).show();

            }
        });
        //log
        if (!FirebaseApp.getApps(this).isEmpty()) {
            // Analytics is created only when a FirebaseApp exists; the buy click checks the same
            // condition before using mFirebaseAnalytics.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("activity_buy_google_s", "activity_buy_google_s");
            mFirebaseAnalytics.logEvent("activity_buy_google_play_start", bundle);
        }


        String base64EncodedPublicKey = getString(R.string.key_market);
        // mHelper is only constructed here; TaskUii later calls startSetup, and both the inventory
        // query and the purchase flow go through it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d("buy", "Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                    // A failed query is only logged; mIsPremium keeps its previous value.
                    Log.d("buy", "Failed to query inventory: " + result);
                    return;
                } else {
                    Log.d("buuuuuy", "Query inventory was successful.");

                    // Do we have the premium upgrade?
                    mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
                    if (mIsPremium) {
                        // An owned copy is consumed, so the same in-app item can be bought again.
                        MasrafSeke(inventory.getPurchase(SKU_PREMIUM));
                    }
                    Log.d("buy", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));


                    Log.d("buy", "Initial inventory query finished; enabling main UI.");
                }
            }
        };
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // Callback for when a purchase is finished
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {


                // A failed purchase is only logged and the screen stays open for another try.
                if (result.isFailure()) {
                    Log.d("buuuuuy", "Error purchasing: " + result);
                    return;
                }

                else if (purchase.getSku().equals(SKU_PREMIUM)) {

                    // The token is kept in the static app.tokken and also persisted to
                    // preferences.
                    app.tokken = purchase.getToken();

                    SharedPreferences sh = getApplicationContext().getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putString("token", app.tokken);
                    shEditor.putString("product", purchase.getSku());
                    // status_token is written as false alongside the new token; apply saves the
                    // edits in the background.
                    shEditor.putString("sku_p", SKU_Price);

                    shEditor.putBoolean("status_token", false);
                    shEditor.apply();


                    // The dialog and toast are posted to the UI thread, whichever thread delivers
                    // this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity_buy_special.this, "done", Toast.LENGTH_SHORT).show();

                            dialog_buy_cheker dialog = new dialog_buy_cheker(activity_buy_special.this);
                            dialog.show();
                            // The listener is attached after show(); dismissing the checker dialog
                            // is what leaves this screen.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // onBackPressed acts only if onBack is true; finish()
                                            // closes the activity either way.
                                            onBackPressed();
                                            finish();

                                        }
                                    });

                                }
                            });

                        }
                    });
                    // Consumption is started right away, before the posted Runnable has
                    // necessarily run.
                    MasrafSeke(purchase);
                }

            }


        };

        // app.market chooses how prices are obtained: fixed lists for 0 and 2, a billing-service
        // query for 1.
        switch (app.market) {
            case 0:
                onBack = true;
                // Both entries use the same sku "pkg5": the first price is offered and bought, the
                // second is only displayed as the regular price.
                buy buy_ok = new buy();
                buy_ok.sku = "pkg5";
                buy_ok.title = "7,000 تومان";
                buy_ok.price = "7,000 تومان";
                arrayList.add(buy_ok);
                buy buy_ok1 = new buy();
                buy_ok1.sku = "pkg5";
                buy_ok1.title = "35,000 تومان";
                buy_ok1.price = "35,000 تومان";
                arrayList.add(buy_ok1);
                updateUI();
                TaskUii taskUii = new TaskUii();
                // TaskUii still runs for these markets so that IabHelper setup and the inventory
                // query happen.
                taskUii.execute();


                break;
            case 1:
                onBack = false;

                // The first sku is the special offer and the second the regular price; the service
                // response decides what ends up in arrayList.
                arraySku.add("pkg1_google");
                arraySku.add("regular_price");

                // The Handler is created on the main thread in onCreate, so the delayed task
                // starts there 300 ms later. It is skipped if the activity is already finishing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinishing() == false) {
                            TaskUii taskUii = new TaskUii();
                            taskUii.execute();
                        }


                    }
                }, 300);

                break;
            case 2:
                onBack = true;
                // Same pattern as market 0, with one fixed sku for both displayed prices.
                buy_ok = new buy();
                buy_ok.sku = "myket_pkg3";
                buy_ok.title = "6,999 تومان";
                buy_ok.price = "6,999 تومان";
                arrayList.add(buy_ok);
                buy_ok1 = new buy();
                buy_ok1.sku = "myket_pkg3";
                buy_ok1.title = "35,000 تومان";
                buy_ok1.price = "35,000 تومان";
                arrayList.add(buy_ok1);
                updateUI();
                taskUii = new TaskUii();
                taskUii.execute();
                break;
            // Any other market code leaves arrayList empty, hides the overlay and never starts
            // TaskUii, so mHelper is not set up.
            default:
                break;
        }


        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IabHelper.marketFound(getApplicationContext())) {
                    // With an empty list, for example on market 1 before the service has answered,
                    // the buy falls back to "pkg1_google" with a fixed price text.
                    if (arrayList.size() > 0) {
                        SKU_PREMIUM = arrayList.get(0).sku;
                        SKU_Price = arrayList.get(0).title;
                    } else {
                        SKU_PREMIUM = "pkg1_google";
                        SKU_Price = "$19.99";
                    }
                    if (!FirebaseApp.getApps(activity_buy_special.this).isEmpty()) {
                        Bundle bundle = new Bundle();
                        // The event name and bundle key both carry the market code; the value is
                        // the chosen sku.
                        bundle.putString("activity_buy_special " + app.market, "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy_special " + app.market, bundle);

                    }

                    try {
                        // Clears mHelper's in-progress marker first, so a still-flagged inventory
                        // query or consume does not make the launch throw.
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(activity_buy_special.this,
                                SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), "market not found", Toast.LENGTH_SHORT).show();
                }


            }

        });

        txtSeeFullPricing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the full pricing screen for the current market; other market codes
                    // open nothing, and any exception is swallowed.
                    if (app.market == 0) {
                        startActivity(new Intent(getApplicationContext(), activity_buy.class));
                    }
                    if (app.market == 1) {
                        startActivity(new Intent(getApplicationContext(), activity_buy_google_play.class));
                    }
                    if (app.market == 2) {
                        startActivity(new Intent(getApplicationContext(), activity_buy_myket.class));
                    }

                } catch (Exception e) {

                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // When mHelper handles the result, it is the path that delivers the purchase outcome to
        // mPurchaseFinishedListener.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onBackPressed() {

        // Blocks leaving the screen while prices or billing setup are still loading.
        if (onBack) {
            super.onBackPressed();
        }
    }

    /**
     * Registers the billing callbacks from a background thread. It binds the billing service
     * (market 1 only) and starts IabHelper setup; the real work happens in their callbacks.
     * publishProgress is called right after these calls are made, so updateUI runs before those
     * callbacks have necessarily fired.
     */
    private class TaskUii extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            if (isFinishing() == false) {
                if (app.market == 1) {
                    mServiceConn = new ServiceConnection() {
                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            mService = null;
                        }

                        @Override
                        public void onServiceConnected(ComponentName name,
                                                       IBinder service) {
                            // ServiceConnection callbacks arrive on the main thread, so
                            // getSkuDetails and the list writes below run there.
                            mService = IInAppBillingService.Stub.asInterface(service);

                            Bundle querySkus = new Bundle();
                            querySkus.putStringArrayList("ITEM_ID_LIST", arraySku);
                            Bundle skuDetails = null;
                            try {
                                // 3 is the billing API version, and "inapp" requests one-time
                                // products rather than subscriptions.
                                skuDetails = mService.getSkuDetails(3,
                                        getPackageName(), "inapp", querySkus);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            int response = skuDetails.getInt("RESPONSE_CODE");
                            // RESPONSE_CODE 0 means success; any other code leaves arrayList
                            // unchanged.
                            if (response == 0) {
                                ArrayList<String> responseList
                                        = skuDetails.getStringArrayList("DETAILS_LIST");

                                // Each DETAILS_LIST item is one JSON object; an item missing any
                                // of the four fields is skipped after its stack trace is printed.
                                for (String thisResponse : responseList) {
                                    JSONObject json = null;
                                    try {
                                        Log.e("TTTT", "" + thisResponse);
                                        json = new JSONObject(thisResponse);
                                        buy kala = new buy();

                                        kala.sku = json.getString("productId");
                                        kala.price = json.getString("price");
                                        kala.title = json.getString("title");
                                        kala.description = json.getString("description");

                                        arrayList.add(kala);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }


                            if (arrayList.size() <= 0) {


                            }

                            // Back is enabled once the details are processed, whether or not any
                            // price was found.
                            onBack = true;


                        }
                    };


                    Intent serviceIntent =
                            new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    // Pinning the package makes the bind intent explicit, which Android requires
                    // for binding services since API 21.
                    serviceIntent.setPackage("com.android.vending");
                    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                }

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished.");
                        Log.d("TTTTTmHelper1", "" + System.currentTimeMillis());
                        // A failed setup is only logged; the inventory query below is still
                        // attempted.
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        }


                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }


                        onBack = true;
                    }

                });

                // Triggers onProgressUpdate on the UI thread, which runs updateUI.
                publishProgress(100);
            }
            return "Download failed";
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


            // Skips touching views if the activity is already closing.
            if (isFinishing() == false) {

                updateUI();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mService is non-null only after a successful connection, so this unbinds only a
        // connection that was actually established.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // mHelper is nulled after dispose; later callbacks that use it would find no helper.
        mHelper = null;

    }


    /**
     * Consumes the given purchase asynchronously; the completion callback takes no action on
     * either outcome. If another async operation is in progress, the exception is printed and this
     * purchase is not consumed.
     */
    private void MasrafSeke(Purchase kala) {
        try {
            mHelper.consumeAsync(kala, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the two price labels from arrayList entries 0 and 1 through HTML string templates,
     * leaving a label untouched when its entry is missing. On market 1 it then fades the overlay
     * out: a 200 ms post delay, a 100 ms start offset and a 200 ms fade, so it is gone about 500
     * ms after the call.
     */
    public void updateUI() {

        if (arrayList.size() > 0) {
            txtSpeial.setText(Html.fromHtml(String.format(getString(R.string.specoalOffer), arrayList.get(0).price)));
            if (arrayList.size() > 1) {
                txtRegular.setText(Html.fromHtml(String.format(getString(R.string.regularPrice), arrayList.get(1).price)));
            }

        }


        if (app.market == 1) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    fadeOut.setDuration(200);
                    fadeOut.setStartOffset(100);
                    fadeOut.setFillAfter(true);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            frmLayutLoading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    frmLayutLoading.startAnimation(fadeOut);


                }
            }, 200);
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so custom fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
