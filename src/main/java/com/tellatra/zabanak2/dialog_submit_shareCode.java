/*
 * Lets the user enter a code and posts it, with the device's ANDROID_ID, to app.serverMain through
 * Volley, then acts on the JSON reply. onCreate must run first, since it sets id_device and the
 * progress dialog that submitKey relies on. The Submit button feeds the text field's content into
 * submitKey. A reply with status 0 stores invitation=1 in the "setting" preferences and closes the
 * dialog. Status 2 shows a wrong-code toast, and a parse or network failure shows a try-again
 * toast.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

public class dialog_submit_shareCode extends AppCompatDialog {
    public dialog_submit_shareCode(Context context) {
        super(context, R.style.dialogAlert);
    }

    /**
     * Filled with the ANDROID_ID in onCreate and sent as the id_device form field.
     */
    String id_device = "";
    ProgressDialog _progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id_device = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.dialog_submit_share_code);
        setTitle(getContext().getString(R.string.submitExpiredCode));
        final EditText editText = (EditText) findViewById(R.id.dialog_submit_shareCode_editText);
        Button btnSubmit = (Button) findViewById(R.id.dialog_submit_shareCode_btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitKey(editText.getText().toString());
            }
        });
        // Not cancelable, so the back key can't close it; it is closed by cancel() in the success
        // and error listeners.
        _progressDialog = new ProgressDialog(getContext());
        _progressDialog.setCancelable(false);
        _progressDialog.setTitle(getContext().getString(R.string.sendingInformation));
    }

    /**
     * Set to true on status 0 and false on status 2; nothing in this class reads it.
     */
    boolean bool_status = false;

    /**
     * Shows the progress dialog, then queues a POST; the reply arrives later on the main thread
     * through one of the two listeners. Calling it before onCreate would hit a null
     * _progressDialog.
     */
    public void submitKey(final String keyShare) {
        _progressDialog.show();
        StringRequest submitRequest = new StringRequest(Request.Method.POST, app.serverMain, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cancelled before parsing, so it closes whatever the reply holds.
                _progressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException if "status" is missing or not a number; the
                    // catch below then shows the network-problem toast.
                    int status = jsonObject.getInt("status");
                    // Status values other than 0 and 2 match no case, so no message appears; the
                    // progress dialog is already gone and this dialog stays open.
                    switch (status){
                        case 0:{
                            bool_status = true;
                            SharedPreferences shP = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor shEditor = shP.edit();
                            // commit() writes synchronously; its boolean result is ignored.
                            shEditor.putInt("invitation", 1);
                            shEditor.commit();
                            Toast.makeText(getContext(), getContext().getString(R.string.submit), Toast.LENGTH_LONG).show();
                            // Dismissed only on success, so after a wrong code the user can edit
                            // and resend.
                            dismiss();
                            break;
                        }
                        case 2:{
                            bool_status = false;
                            Toast.makeText(getContext(), getContext().getString(R.string.WrongExpiredCode), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getContext().getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors arrive here once app.retry's retries are used up.
                _progressDialog.cancel();
                Toast.makeText(getContext(), getContext().getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields of the POST body; a code "ABC" goes out as value=ABC,
                // alongside invitation=invitation.
                Map<String, String> params = new HashMap<>();
                params.put("key", "" + app.key);
                params.put("value", keyShare);
                params.put("id_device", id_device);
                params.put("invitation", "invitation");
                return params;
            }
        };


        submitRequest.setRetryPolicy(app.retry);
        // The tag is dialog_subscription's class name, so cancelling that tag on the queue also
        // drops this request.
        submitRequest.setTag(dialog_subscription.class.getName());
        // Instantiate the RequestQueue.
        app.requestQueue(getContext()).add(submitRequest);
    }


}
