/*
 * Registration screen that checks the username, email and two password fields, then posts them
 * with Volley to app.serverMain. The JSON reply drives the outcome: status 1 shows a toast for
 * each of the "user" and "mail" flags set to 1, and status 0 fills static fields on app, writes
 * the same values into the "setting" preferences and replaces the task with MainActivity. A
 * progress dialog spans the request and is dismissed on reply, parse failure or network error. The
 * request queue is created on first submit and stopped when the activity is destroyed.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_register extends AppCompatActivity {

    /**
     * These are fields rather than locals because getParams and the success listener read them
     * again later, after the click that started the request.
     */
    EditText txtUserName, txtEmail, txtPass1;
    ProgressDialog _progressDialog;
    TextView  txtLogin;
    /**
     * Null until the first submit; getData creates it and onDestroy stops it.
     */
    RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with the chosen
        // theme.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_rigister);

        txtUserName = (EditText) findViewById(R.id.activity_register_txtUsername);
        txtEmail = (EditText) findViewById(R.id.activity_register_txtٍEmail);
        txtPass1 = (EditText) findViewById(R.id.activity_register_txtPass);
        final EditText txtPass2 = (EditText) findViewById(R.id.activity_register_txtPass2);
        Button btnSubmit = (Button) findViewById(R.id.activity_register_btnSubmit);
        txtLogin = (TextView) findViewById(R.id.activity_rigister_txtLogin);
        txtLogin.setText(Html.fromHtml("<p><font size=3 color='black'>"+getString(R.string.page)+" </font><b > <font size=4 color='#00780F'>" + getString(R.string.login) + "</font></b></p>"));
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen on top of this one without finishing it, so back returns
                // here.
                Intent i = new Intent(activity_register.this, activity_login.class);
                startActivity(i);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failure is reported; for example, the
                // username "abc" (3 characters) shows minUserName even when every other field is
                // empty. Email is only checked for being non-empty, and the password needs at
                // least 4 characters and must equal the confirmation.
                if (txtUserName.getText().toString().length() >= 4)
                    if (!txtEmail.getText().toString().equals(""))
                        if (txtPass1.getText().toString().length() >= 4)
                            if (txtPass1.getText().toString().equals(txtPass2.getText().toString()))
                                getData();
                            else
                                Toast.makeText(getApplicationContext(), getString(R.string.likePassword), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.minPassword), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.insertYourEmail), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.minUserName), Toast.LENGTH_LONG).show();
            }
        });
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // response and error listeners close it.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setCancelable(false);
        _progressDialog.setTitle(getString(R.string.sendingInformation));
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    /**
     * Called only after validation passes; builds a POST request whose body comes from getParams
     * and adds it to the lazily created queue.
     */
    public void getData() {

        _progressDialog.show();

        StringRequest submitRequest = new StringRequest(com.android.volley.Request.Method.POST, app.serverMain, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all UI work if the activity is already finishing when the reply arrives.
                if (!isFinishing()) {
                    _progressDialog.cancel();
                    try
                    {
                        JSONObject jObject = new JSONObject(response);
                        // Only statuses 0 and 1 are handled; any other value just closes the
                        // dialog with no message. A missing "status" key throws and lands in the
                        // catch block.
                        int status = jObject.getInt("status");
                        if (status == 1) {
                            int userStatus = jObject.getInt("user");
                            int emailStatus = jObject.getInt("mail");
                            // The two flags are checked independently, so both toasts can appear
                            // for one reply.
                            if (userStatus == 1)
                                Toast.makeText(getApplicationContext(), getString(R.string.wrongUserName), Toast.LENGTH_LONG).show();
                            if (emailStatus == 1)
                                Toast.makeText(getApplicationContext(), getString(R.string.wrongEmail), Toast.LENGTH_LONG).show();
                        }
                        if (status == 0) {
                            jObject.getString("user");
                            String key = jObject.getString("key");
                            String name = jObject.getString("name");
                            // The stored user name comes from the input field, not from the server
                            // reply.
                            app.userName = txtUserName.getText().toString();
                            app.expiration = jObject.getInt("expaired");
                            app.share_enable = jObject.getInt("invitation");
                            app.share_code = jObject.getString("code_invitation");
                            app.user_id = jObject.getString("user_id");

                            // The same values set on app are written under the "setting" file,
                            // with "guest" fixed at 0.
                            SharedPreferences shP = getSharedPreferences("setting", MODE_PRIVATE);
                            SharedPreferences.Editor shEditor = shP.edit();
                            shEditor.putString("user", txtUserName.getText().toString());
                            shEditor.putString("name", name);
                            shEditor.putString("key", key);
                            shEditor.putString("user_id", app.user_id);
                            shEditor.putString("pass", txtPass1.getText().toString());
                            shEditor.putInt("expaired", app.expiration);
                            shEditor.putInt("invitation", app.share_enable);
                            shEditor.putInt("guest", 0);
                            shEditor.putString("share_code", app.share_code);

                            // commit writes synchronously, so the values are on disk before
                            // MainActivity is started.
                            shEditor.commit();
                            MainActivity.First = true;
                            Intent i = new Intent(activity_register.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                            // MainActivity cannot return to registration or login.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }

                    }
                    catch (JSONException e)
                    {
                        // Reached when the body is not valid JSON or a required key is missing.
                        _progressDialog.cancel();
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    _progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();

                }
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the field values as they are when Volley builds the body; "expiration" is
                // the current app.expiration as text and "registerMail" is always empty.
                Map<String, String> params = new HashMap<>();
                params.put("user", txtUserName.getText().toString());
                params.put("pass", txtPass1.getText().toString());
                params.put("mail", txtEmail.getText().toString());
                params.put("expiration", app.expiration + "");
                params.put("registerMail", "");
                return params;

            }

        };

        // Retry behaviour comes from the shared app.retry policy.
        submitRequest.setRetryPolicy(app.retry);
        submitRequest.setTag(activity_register.class.getName());
        // One queue per activity instance, reused by repeated submits.
        if (queue == null)
            queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(submitRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar home button behaves the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // The queue is null if nothing was ever submitted; stopping it keeps requests from being
        // dispatched after the activity is gone.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }
}
