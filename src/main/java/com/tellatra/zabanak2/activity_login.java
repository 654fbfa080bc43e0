/*
 * Checks that both fields have at least four characters, then posts them, with login=login, to
 * app.serverMain through a Volley queue made on first use. On success the reply is stored and
 * MainActivity starts in a fresh task that replaces this one. A progress dialog covers the wait
 * and is closed in both callbacks. Callbacks do nothing once the activity is finishing. onDestroy
 * cancels this class's requests by tag and stops the queue.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign in to the app's server with username and password. The reply has the shape of
 * activity_register's: status 0 carries the account, which is saved like a new registration before
 * MainActivity restarts with it. Any other status means the username or password is wrong.
 */
public class activity_login extends AppCompatActivity {

    EditText txtUserName, txtPass;
    ProgressDialog _progressDialog;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_login);

        txtUserName = (EditText) findViewById(R.id.activity_login_txtUsername);
        txtPass = (EditText) findViewById(R.id.activity_login_txtPass);
        Button btnSubmit = (Button) findViewById(R.id.activity_login_btnSubmit);
        TextView txtRegister = (TextView) findViewById(R.id.activity_login_txtRegister);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity_login.this, activity_register.class));
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is checked first, so only its toast shows when both fields are too
                // short. Length counts raw characters, spaces included.
                if (txtUserName.getText().toString().length() >= 4)
                    if (txtPass.getText().toString().length() >= 4)
                        getData();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.minPassword), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.minUserName), Toast.LENGTH_LONG).show();
            }
        });
        // The dialog cannot be dismissed with back, so only the response and error callbacks close
        // it.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setCancelable(false);
        _progressDialog.setTitle(getString(R.string.sendingInformation));
    }

    public void getData() {

        _progressDialog.show();

        StringRequest loginRequest = new StringRequest(com.android.volley.Request.Method.POST, app.serverMain, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the screen has started finishing is dropped without
                // touching the dialog.
                if (!isFinishing()) {
                    _progressDialog.cancel();
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // A reply that is not JSON, or lacks any field read below, falls into the
                        // catch and shows the network-problem toast.
                        int status = jObject.getInt("status");
                        if (status == 0) {
                            String user = jObject.getString("user");
                            String key = jObject.getString("key");
                            String name = jObject.getString("name");
                            // The account goes both into app's static fields and, below, into the
                            // "setting" preferences.
                            app.userName = user;
                            app.expiration = jObject.getInt("expaired");
                            app.share_enable = jObject.getInt("invitation");
                            app.share_code = jObject.getString("code_invitation");
                            app.user_id = jObject.getString("user_id");

                            SharedPreferences shP = getSharedPreferences("setting", MODE_PRIVATE);
                            SharedPreferences.Editor shEditor = shP.edit();
                            shEditor.putString("user", user);
                            shEditor.putString("name", name);
                            shEditor.putString("key", key);
                            shEditor.putString("user_id", app.user_id);
                            shEditor.putInt("expaired", app.expiration);
                            shEditor.putInt("invitation", app.share_enable);
                            // guest is cleared to 0 on every successful login.
                            shEditor.putInt("guest", 0);
                            shEditor.putString("share_code", app.share_code);

                            // commit writes synchronously, so the preferences are saved before
                            // MainActivity is started.
                            shEditor.commit();
                            MainActivity.First = true;
                            Intent i = new Intent(activity_login.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this screen and any earlier ones,
                            // so back does not return to the login.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            // Any status other than 0 is treated as bad credentials.
                            Toast.makeText(getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    _progressDialog.cancel();
                    // Timeouts, no connection and HTTP errors all end here with the same message,
                    // after the retries that app.retry allows.
                    Toast.makeText(getApplicationContext(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("login", "login");
                params.put("username", txtUserName.getText().toString());
                params.put("password", txtPass.getText().toString());
                return params;
            }
        };

        loginRequest.setRetryPolicy(app.retry);
        // onDestroy cancels by this tag, so a pending login delivers no callback after the screen
        // is gone.
        loginRequest.setTag(activity_login.class.getName());
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        queue.add(loginRequest);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Cancelling before stop means queued and in-flight logins deliver nothing. Clearing
            // the field lets a later getData build a new queue instead of using a stopped one.
            queue.cancelAll(activity_login.class.getName());
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
