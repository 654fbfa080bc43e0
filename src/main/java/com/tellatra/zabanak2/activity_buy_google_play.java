/*
 * Shows up to three Google Play products listed by the app server, lets the user buy one through
 * the in-app billing helper, and saves the purchase token in the "setting" preferences. Control
 * runs from onCreate to refreshNet, whose server reply fills arraySku and then binds the Play
 * billing service. The connection callback asks that service for subscription and in-app details
 * of those SKUs, appends them to arrayList and calls updateUI to fill the cards. A card click
 * copies its product's sku and shown price into SKU_PREMIUM and SKU_Price, which the purchase and
 * inventory listeners read later. Alongside this, a one-second timer rewrites a countdown to
 * midnight, and an IabHelper is set up to query owned items.
 */
package com.tellatra.zabanak2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priteza.IabHelper;
import com.priteza.IabResult;
import com.priteza.Inventory;
import com.priteza.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_buy_google_play extends AppCompatActivity{
    /**
     * Bound billing service; set in onServiceConnected and cleared in onServiceDisconnected, and
     * onDestroy unbinds only while it is non-null.
     */
    IInAppBillingService mService;
    /**
     * Products shown on the cards, in the order the details arrive: subscription entries first,
     * then in-app entries. Indexes 0, 1 and 2 map to card1, card2 and card3.
     */
    ArrayList<buy> arrayList=new ArrayList<>();
    /**
     * SKU ids from the server reply; this same list is sent to both getSkuDetails queries.
     */
    ArrayList<String> arraySku=new ArrayList<>();
    /**
     * SKU and displayed price of the card last clicked; both stay empty until a card is tapped.
     */
    String SKU_PREMIUM="",SKU_Price="";
    /**
     * Result of the last inventory check for SKU_PREMIUM.
     */
    boolean mIsPremium = false;

    TextView txtTitle1,txtTitle2,txtTitle3,txtPrice1,txtPrice2,txtPrice3,txtStatus;
    ProgressBar progressBar;
    LinearLayout linearLayout;
    Button btnTryAgain;

    static final String TAG = "zabanak";
    IabHelper mHelper;

    /**
     * Request code passed to launchPurchaseFlow; the helper matches the returned activity result
     * against it in onActivityResult.
     */
    static final int RC_REQUEST = 1372;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    FirebaseAnalytics mFirebaseAnalytics;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    ServiceConnection mServiceConn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));

        // Analytics is used only when a FirebaseApp exists. The card handlers check the same
        // condition before they use mFirebaseAnalytics, which otherwise stays null.
        if(!FirebaseApp.getApps(this).isEmpty()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("activity_buy_google_s", "activity_buy_google_s");
            mFirebaseAnalytics.logEvent("activity_buy_google_play_start", bundle);
        }

        setContentView(R.layout.activity_buy_google_play);
        setContentView(R.layout.activity_buy_google_play);



        //get key from setting
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        // The stored key is sent to the server in refreshNet and passed as the extra data argument
        // of every purchase launch.
        app.key= prefs.getString("key", "");



        ImageView btnInfo =findViewById(R.id.activity_buy_btnInfo);
        CardView card1=(CardView)findViewById(R.id.activity_buy_card1);
        CardView card2=(CardView)findViewById(R.id.activity_buy_card2);
        CardView card3=(CardView)findViewById(R.id.activity_buy_card3);

        btnTryAgain=findViewById(R.id.activity_buy_google_play_btnTryAgain);
        progressBar=findViewById(R.id.activity_buy_google_play_progressBar);
        txtStatus=findViewById(R.id.activity_buy_google_play_txtStatus);
        txtTitle1=findViewById(R.id.activity_buy_google_play_txtTitle1);
        txtTitle2=findViewById(R.id.activity_buy_google_play_txtTitle2);
        txtTitle3=findViewById(R.id.activity_buy_google_play_txtTitle3);
        txtPrice1=findViewById(R.id.activity_buy_google_play_txtPrice1);
        txtPrice2=findViewById(R.id.activity_buy_google_play_txtPrice2);
        txtPrice3=findViewById(R.id.activity_buy_google_play_txtPrice3);
        linearLayout=findViewById(R.id.activity_buy_google_play_ll);

        final TextView txtNews=findViewById(R.id.activity_buy_price_txtNews);


        // Public key from resources, given to IabHelper below.
        String base64EncodedPublicKey = getString(R.string.key_market);




        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_subscription_small sub=new dialog_subscription_small(activity_buy_google_play.this);
                sub.show();
            }
        });
        // countdown to the end of the day, refreshed every second
        Timer timer = new Timer();
        // Timer runs on its own background thread, so each tick moves to the UI thread before
        // touching txtNews.
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // Time left until midnight: hours are 23 minus the hour, minutes and
                        // seconds are 59 minus the current value. At 14:20:05 this gives 9, 39 and
                        // 54.
                        Calendar c1 = Calendar.getInstance();
                        int hour1 = c1.get(Calendar.HOUR_OF_DAY);
                        int hour2 = (23 - hour1) ;
                        int min1 = c1.get(Calendar.MINUTE);
                        int min2 = (60 - min1) - 1;
                        int sec1 = c1.get(Calendar.SECOND);
                        int sec2 = (60 - sec1) - 1;


                        // Parts are joined without zero padding, so 22:54:56 gives "1:5:3".
                        String time_=""+hour2+":"+min2+":"+sec2;

                        String off=String.format(getString(R.string.sale),time_);
                        txtNews.setText(off);
                    }
                });
            }};

        // Starts at once and repeats every 1000 ms; nothing in this class cancels it.
        timer.scheduleAtFixedRate(t,0, 1000);

        // Helper built before the card listeners, which call it on click, and before startSetup
        // below.
        mHelper = new IabHelper(activity_buy_google_play.this,base64EncodedPublicKey);

        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase is tried only when marketFound reports a market; otherwise a short
                // toast is shown.
                if (IabHelper.marketFound(getApplicationContext())) {

                    // Reads the first loaded product, so arrayList must already hold at least one
                    // entry when this card is tapped.
                    SKU_PREMIUM = arrayList.get(0).sku;
                    // Price text as displayed on the card; the purchase listener saves it under
                    // "sku_p".
                    SKU_Price = txtPrice1.getText().toString();
                    if(!FirebaseApp.getApps(activity_buy_google_play.this).isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_buy_google", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy_google_play", bundle);
                    }
                    try {
                        // Called first so that an unfinished earlier asynchronous operation does
                        // not make the launch throw IabAsyncInProgressException, which is caught
                        // below.
                        mHelper.flagEndAsync();
                        // The outcome arrives in mPurchaseFinishedListener after onActivityResult
                        // hands the result to the helper.
                        mHelper.launchPurchaseFlow(activity_buy_google_play.this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);



                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }else Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();
            }
        });
        // Same flow as card1, using the second product and txtPrice2; arrayList needs at least two
        // entries.
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IabHelper.marketFound(getApplicationContext())) {
                    SKU_PREMIUM = arrayList.get(1).sku;
                    SKU_Price = txtPrice2.getText().toString();
                    if(!FirebaseApp.getApps(activity_buy_google_play.this).isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_buy_google", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy_google_play", bundle);
                    }
                    try {
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(activity_buy_google_play.this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);



                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }else Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();

            }
        });
        // Same flow as card1, using the third product and txtPrice3; arrayList needs at least
        // three entries.
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IabHelper.marketFound(getApplicationContext())) {
                    SKU_PREMIUM = arrayList.get(2).sku;
                    SKU_Price = txtPrice3.getText().toString();
                    if(!FirebaseApp.getApps(activity_buy_google_play.this).isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_buy_google", "" + SKU_PREMIUM);
                        mFirebaseAnalytics.logEvent("activity_buy_google_play", bundle);
                    }
                    try {
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(activity_buy_google_play.this, SKU_PREMIUM, RC_REQUEST,
                                mPurchaseFinishedListener, "" + app.key);



                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }else Toast.makeText(getApplicationContext(),"market not found",Toast.LENGTH_SHORT).show();

            }
        });


        // Listener that's called when we finish querying the items and subscriptions we own
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            // Runs after setup finishes, even when setup failed. On a failed result it only logs.
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("buy", "Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                    Log.d("buy","Failed to query inventory: " + result);
                    return;
                }
                Log.d("buuuuuy", "Query inventory was successful.");






                // Checks ownership of SKU_PREMIUM as it stands at query time, which is the empty
                // initial value unless a card was already clicked.
                mIsPremium = inventory.hasPurchase(SKU_PREMIUM);

                if (mIsPremium){



                    // The owned purchase is passed to MasrafSeke, the same step the purchase
                    // listener runs after a new purchase.
                    Purchase kala=inventory.getPurchase(SKU_PREMIUM);

                    MasrafSeke(kala);

                }

                Log.d("buy", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
                Log.d("buy", "Initial inventory query finished; enabling main UI.");
            }
        };

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                // A failed or cancelled flow only logs, and nothing is saved.
                if (result.isFailure()) {
                    Log.d("buuuuuy","Error purchasing: " + result);
                    return;
                }
                else if (purchase.getSku().equals(SKU_PREMIUM)) {




                    // The token is kept in the shared app object and also written to preferences
                    // below.
                    app.tokken=purchase.getToken();


                    //save to sharedPref

                    Context ctx=getApplicationContext();
                    getApplicationContext().getApplicationContext();
                    // Writes token, product id, shown price, and status_token set to false into
                    // the "setting" file that onCreate reads its key from.
                    SharedPreferences sh = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor shEditor = sh.edit();
                    shEditor.putString("token",app.tokken);
                    shEditor.putString("product",purchase.getSku());
                    shEditor.putString("sku_p",SKU_Price);
                    shEditor.putBoolean("status_token",false);
                    shEditor.apply();

                    // Posted to the UI thread so the toast and dialog_buy_cheker are shown from
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity_buy_google_play.this,"done",Toast.LENGTH_SHORT).show();
                            dialog_buy_cheker dialog_buy_cheker=new dialog_buy_cheker(activity_buy_google_play.this);
                            dialog_buy_cheker.show();
                        }
                    });
                    // Runs after the preferences are saved and the dialog is posted.
                    MasrafSeke(purchase);
                }
            }
        };

        // Bound from refreshNet; each connection rebuilds the product list from the latest
        // arraySku.
        mServiceConn = new ServiceConnection() {
            @Override public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override public void onServiceConnected(ComponentName name,
                                                     final IBinder service) {
                // Work moves to the UI thread because it updates views and arrayList, which the
                // click handlers read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mService = IInAppBillingService.Stub.asInterface(service);

                        Bundle querySkus = new Bundle();
                        // "ITEM_ID_LIST" is the key the billing service reads SKU ids from.
                        querySkus.putStringArrayList("ITEM_ID_LIST", arraySku);

                        Bundle skuDetails=null;
                        Bundle skuDetailsSub=null;
                        try {
                            // API version 3 is queried twice with the same ids: once for "inapp"
                            // and once for "subs".
                            skuDetails = mService.getSkuDetails(3,
                                    getPackageName(), "inapp", querySkus);
                            skuDetailsSub = mService.getSkuDetails(3,
                                    getPackageName(), "subs", querySkus);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Subscriptions are parsed first, so they take the lowest indexes in
                        // arrayList.
                        int responseSub = skuDetailsSub.getInt("RESPONSE_CODE");
                        if (responseSub == 0) {
                            ArrayList<String> responseList
                                    = skuDetailsSub.getStringArrayList("DETAILS_LIST");

                            // An entry that fails to parse is logged and skipped, so later entries
                            // move up one card.
                            for (String thisResponse : responseList) {

                                try {
                                    JSONObject json = new JSONObject(thisResponse);
                                    buy _buy=new buy();

                                    _buy.sku=json.getString("productId");
                                    _buy.price=json.getString("price");;
                                    _buy.title=json.getString("title");
                                    _buy.description=json.getString("description");
                                    arrayList.add(_buy);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Response code 0 means success. Only this in-app result hides the
                        // progress views and shows the product panel.
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            progressBar.setVisibility(View.GONE);
                            txtStatus.setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");

                            // Same parsing as for subscriptions, appending after them.
                            for (String thisResponse : responseList) {

                                try {
                                    Log.e("loog",""+thisResponse);
                                    JSONObject json = new JSONObject(thisResponse);
                                    buy _buy=new buy();

                                    _buy.sku=json.getString("productId");
                                    _buy.price=json.getString("price");;
                                    _buy.title=json.getString("title");
                                    _buy.description=json.getString("description");
                                    arrayList.add(_buy);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // With no product from either query, the spinner hides and a status
                        // message replaces it.
                        if(arrayList.size()<=0) {
                            progressBar.setVisibility(View.GONE);
                            txtStatus.setVisibility(View.VISIBLE);
                            txtStatus.setText("Not available on your country");

                        }


                        // Fills the cards from whatever arrayList holds, even when it is empty.
                        updateUI();

                    }
                });
            }
        };
        // Setup runs only when a market is found, so without one the inventory is never queried.
        if (IabHelper.marketFound(getApplicationContext())) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }
                    // The inventory is queried whether or not setup succeeded.
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Retry button reruns the whole load: server request, rebinding and detail queries.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNet();
            }
        });

        // First load runs at the end of onCreate, after mServiceConn exists, because a successful
        // reply binds with it.
        refreshNet();
    }
    /**
     * Lets the helper consume the result of the purchase flow started with RC_REQUEST. That result
     * then reaches mPurchaseFinishedListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Releases the billing binding and the helper. mHelper is set to null after dispose.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unbinds only while a service is connected; after onServiceDisconnected, mService is null
        // and the unbind is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        if (mHelper != null) try {
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        mHelper = null;


    }
    /**
     * Called with the owned purchase from both the inventory listener and the purchase listener;
     * its body is empty.
     */
    private void MasrafSeke(Purchase kala) {
    }


    /**
     * Each of the three cards is filled only when the list holds its entry. Titles and prices are
     * rendered through Html.fromHtml.
     */
    public void updateUI() {

        // One check per card means a short list leaves later cards at their layout text.
        if(arrayList.size()>0) {
            txtTitle1.setText(Html.fromHtml(arrayList.get(0).getTitle()));
            txtPrice1.setText(Html.fromHtml(arrayList.get(0).price));
        }
        if(arrayList.size()>1) {
            txtTitle2.setText(Html.fromHtml(arrayList.get(1).getTitle()));
            txtPrice2.setText(Html.fromHtml(arrayList.get(1).price));
        }
        if(arrayList.size()>2) {
            txtTitle3.setText(Html.fromHtml(arrayList.get(2).getTitle()));
            txtPrice3.setText(Html.fromHtml(arrayList.get(2).price));
        }
    }



    /**
     * Loads the SKU list from the server, showing the spinner until the result arrives. Success
     * goes on to bind billing, and failure shows the retry button.
     */
    public void refreshNet(){
        progressBar.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.VISIBLE);
        btnTryAgain.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);

        // Query parameters include fixed flags plus the stored key and app.fcm_id. getParms turns
        // them into the text appended to app.serverMain.
        Map<String, String> params = new HashMap<>();
        params.put("buyList","buyList");
        params.put("android","android");
        params.put("google","google");
        params.put("key",""+app.key);
        params.put("fcm_id",""+app.fcm_id);
        getParms g=new getParms();

        StringRequest getRequest = new StringRequest(Request.Method.GET,
                app.serverMain+g.getValue(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both lists are cleared before parsing, so a retry does not add the same
                        // products again.
                        arrayList.clear();
                        arraySku.clear();
                        try {
                            Log.e("teest",response);
                            JSONObject pars = new JSONObject(response);
                            JSONArray array=pars.getJSONArray("list");

                            // Each element of "list" gives its "sku" field. A JSON error stops
                            // parsing, but binding still happens with the ids read so far.
                            for (int i = 0; i < array.length(); i++){
                                arraySku.add(array.getJSONObject(i).getString("sku"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Explicit intent for the Play Store billing service, limited to the
                        // "com.android.vending" package.
                        Intent serviceIntent =
                                new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        serviceIntent.setPackage("com.android.vending");
                        // BIND_AUTO_CREATE starts the service if needed; mServiceConn then
                        // receives the binder.
                        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure hides the spinner and panel and shows the retry button.
                progressBar.setVisibility(View.GONE);
                txtStatus.setVisibility(View.GONE);
                btnTryAgain.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                Toast.makeText(activity_buy_google_play.this, getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();

            }
        }
        );
        // Retry policy comes from the shared app object. The tag marks requests from this screen.
        getRequest.setRetryPolicy(app.retry);
        getRequest.setTag(activity_buy_google_play.class.getName());
        // A new Volley queue is created on each call to refreshNet.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(getRequest);



    }


    /**
     * Wraps the base context with Calligraphy so its font handling applies to this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
