/*
 * Shows a waiting dialog that fetches the user's coin and expiration values from the server with a
 * Volley GET request, stores them and then restarts the app. onCreate binds the views and calls
 * refreshNet at once, and the retry button calls it again. A successful reply writes both numbers
 * to the app fields and to the "setting" preferences before app.doRestart runs. A network error
 * swaps the progress bar for the retry button and shows the try-again text.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_buy_coin extends AppCompatDialog {

    Button btnRetry;
    TextView txtStatus;
    ProgressBar progressBar;

    public dialog_buy_coin(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_profile);
        btnRetry = (Button) findViewById(R.id.dialog_get_profile_btnSubmit);
        txtStatus = (TextView) findViewById(R.id.dialog_get_profile_txtStatus);
        progressBar=(ProgressBar)findViewById(R.id.dialog_get_profile_progressBar);
        // Back and outside taps cannot close the dialog. It ends through the restart after a
        // successful reply.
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
     * Puts the views back into the waiting state and sends one request. Every call can be repeated
     * from the retry button.
     */
    public void refreshNet() {
        final SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        txtStatus.setText(getContext().getString(R.string.pleaseWait));
        btnRetry.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        int sdkVersion = Build.VERSION.SDK_INT;
        String product = sh.getString("product","");


        Map<String, String> params = new HashMap<String, String>();
        params.put("key", app.key + "");
        params.put("coin", "coin1");
        getParms g = new getParms();
        // The URL is app.serverMain followed by what getParms.getValue returns for the key and
        // coin parameters.
        StringRequest getRequest = new StringRequest(Request.Method.GET, app.serverMain + g.getValue(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Both values are read as ints. A missing key or a non-JSON body
                            // throws JSONException, which is only printed. The progress bar then
                            // keeps showing and the retry button stays hidden.
                            app.expiration = json.getInt("expaired");
                            app.coin = json.getInt("coins");


                            SharedPreferences.Editor shEditor= sh.edit();
                            shEditor.putInt("expaired",app.expiration);
                            shEditor.putInt("coins",app.coin);
                            // commit writes synchronously, so the new values are stored before
                            // doRestart runs.
                            shEditor.commit();

                            app.doRestart(getContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Brings back the retry button so the user can call refreshNet again.
                        btnRetry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        txtStatus.setText(getContext().getString(R.string.tryAgain));
                    }
                }

        );
        // Timeout and retry counts come from the shared app.retry policy.
        getRequest.setRetryPolicy(app.retry);
        // The class-name tag lets queued requests of this dialog be cancelled together through the
        // queue's cancelAll.
        getRequest.setTag(dialog_buy_coin.class.getName());
        // Each refreshNet call creates a new RequestQueue for its single request.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.add(getRequest);
    }
}
