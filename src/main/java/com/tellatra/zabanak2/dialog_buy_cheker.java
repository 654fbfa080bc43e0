/*
 * Checks the stored purchase with the server and, on a good reply, saves the expiration and
 * restarts the app at MainActivity. The dialog cannot be cancelled. onCreate and the retry button
 * both call refreshNet, which resets the waiting state, builds a GET URL from the stored key,
 * product, device and package values, and queues it with Volley. When Firebase is initialized,
 * analytics events mark the start and the successful finish of the check.
 */
package com.tellatra.zabanak2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_buy_cheker extends AppCompatDialog {

    ProgressBar progressBar;
    TextView txtStatus;
    Button btnRetry;
    /**
     * Assigned only when a Firebase app exists; both uses check the same condition first.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    public dialog_buy_cheker(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_profile);
        if (FirebaseApp.getApps(getContext()).isEmpty() == false) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("dialog_buy_check_start", ""+app.key);
            mFirebaseAnalytics.logEvent("dialog_buy_check", bundle);
        }
        btnRetry=(Button)findViewById(R.id.dialog_get_profile_btnSubmit);
        txtStatus=(TextView)findViewById(R.id.dialog_get_profile_txtStatus);
        progressBar=(ProgressBar)findViewById(R.id.dialog_get_profile_progressBar);
        // Back and outside touches cannot close it, and the dialog has no close button of its own;
        // it leaves the screen only when MainActivity is started.
        setCancelable(false);
        refreshNet();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNet();
            }
        });


    }

    /**
     * Each call resets the view to its waiting state and sends a new request; nothing tracks an
     * earlier request still in flight.
     */
    public void refreshNet() {
        final SharedPreferences sh = this.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        txtStatus.setText(getContext().getString(R.string.pleaseWait));
        btnRetry.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String  domain=app.domain;
        // The key is re-read from preferences on every call, falling back to "" when it is
        // missing, and stored back into app.key.
        app.key = sh.getString("key", "");
        @SuppressLint("HardwareIds") String id_device = android.provider.Settings.Secure.getString(getContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String product = sh.getString("product", "");
        String sku_p = sh.getString("sku_p", "");
        String Url = "";
        // Three market values pick three endpoints; any other value leaves Url empty.
        if (app.market==0) {
            Url = domain + "api/buy_checker.php";
        }
        if (app.market==1) {
            Url = domain + "api/buy_checkerV2-googleplay.php";
        }
        if (app.market==2) {
            Url = domain + "api/buy_checkerV2_myket.php";
        }
        // appendQueryParameter encodes each value. The "" + prefix turns a null into the text
        // "null", so a null app.tokken is sent as tokenid=null.
        Uri builtUri = Uri.parse(Url)
                .buildUpon()
                .appendQueryParameter("tokenid", "" + app.tokken)
                .appendQueryParameter("key", "" + app.key)
                .appendQueryParameter("product", "" + product)
                .appendQueryParameter("sku_p", "" + sku_p)
                .appendQueryParameter("id_device", "" + id_device)
                .appendQueryParameter("version", "116")
                .appendQueryParameter("sdkVersion", "" +sdkVersion)
                .appendQueryParameter("package", "" + getContext().getPackageName())
                .build();

        URL url = null;
        try {
            url = new URL(builtUri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, so views are changed directly.
        StringRequest getRequest = new StringRequest(Request.Method.GET, url.toString(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (FirebaseApp.getApps(getContext()).isEmpty() == false) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_buy_check_finish", "done");
                                mFirebaseAnalytics.logEvent("dialog_buy_check", bundle);
                            }
                            JSONObject jsonObject=new JSONObject(response);
                            // "expaired" must be an int. It is saved to app.expiration and to
                            // preferences together with status_token=true, and apply() writes to
                            // disk asynchronously.
                            app.expiration=jsonObject.getInt("expaired");
                            SharedPreferences.Editor shEditor= sh.edit();
                            shEditor.putBoolean("status_token",true);
                            shEditor.putInt("expaired",app.expiration);
                            shEditor.apply();
                            Intent intent =new Intent(getContext(),MainActivity.class);
                            // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh
                            // task and removes the activities beneath it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getContext().startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnRetry.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On a network or HTTP error the waiting state is fully replaced by the
                        // retry state.
                        btnRetry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        txtStatus.setText(getContext().getString(R.string.tryAgain));
                    }
                }
        );

        // The shared retry policy from app sets the timeout and the number of attempts before the
        // error listener runs.
        getRequest.setRetryPolicy(app.retry);
        getRequest.setTag(dialog_buy_cheker.class.getName());
        // Each call creates and starts a new Volley queue for this single request.
        final RequestQueue  requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(getRequest);

    }
}
