/*
 * Loads, shows and edits the user's profile name, mail and bio through the server. On creation,
 * getData hides the form behind a progress bar and posts a profile query through a Volley queue.
 * On success it fills the fields and caches the values in the "setting" preferences; on failure it
 * fills them from that cache. Submitting with a user name of at least four characters calls
 * setData, which posts the edited values under a blocking dialog and saves them and leaves the
 * screen only when the server reports both name and mail available. Each callback does nothing
 * once the fragment has no activity.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class fragment_change_profile extends Fragment {
    EditText edittextUserName,edittextMail,edittextBio;
    AppCompatButton btnSubmit;
    /**
     * Cache of the last known profile under the keys user, mail and bio, read and written by both
     * request methods.
     */
    SharedPreferences shP;
    /**
     * Modal dialog that setData shows before sending and both of its callbacks dismiss.
     */
    ProgressDialog _progressDialog;
    ProgressBar progressBar;
    LinearLayout linearLayout;
    TextInputLayout textInputBio,textInputUserName,textInputMail;
    /**
     * One queue per fragment instance, created in onCreateView and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_change_profile, container, false);

        edittextUserName=(EditText) v.findViewById(R.id.fragment_change_profile_editTextUserName);
        edittextMail=(EditText) v.findViewById(R.id.fragment_change_profile_editTextMail);
        edittextBio=(EditText) v.findViewById(R.id.fragment_change_profile_edittextBio);
        btnSubmit = (AppCompatButton)v.findViewById(R.id.fragment_change_profile_btnSubmit);
        progressBar = (ProgressBar)v.findViewById(R.id.fragment_change_profile_progressBar);
        linearLayout = (LinearLayout)v.findViewById(R.id.fragment_change_profile_linearLayout);
        textInputBio = (TextInputLayout)v.findViewById(R.id.fragment_change_profile_TextInputBio);
        textInputUserName = (TextInputLayout)v.findViewById(R.id.fragment_change_profile_TextInputUserName);
        textInputMail = (TextInputLayout)v.findViewById(R.id.fragment_change_profile_TextInputMail);
        // The form starts hidden and the spinner shown; getData sets the same state again, and
        // only its callbacks reveal the form.
        linearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the raw text, so spaces count: "abc" shows the error, while "abcd" or "
                // ab " submits.
                if (edittextUserName.getText().toString().length()>=4){
                    setData();
                }else {
                    textInputUserName.setError(getString(R.string.minUserName));
                }
            }
        });

        // Read by the callbacks of both getData and setData.
        shP=getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
        _progressDialog=new ProgressDialog(getActivity());
        // Built before getData, which adds its request to this queue.
        if (requestQueue==null) requestQueue=Volley.newRequestQueue(getActivity());
        getData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping halts the queue's dispatching; nulling it lets the check in onCreateView build
        // a new one.
        if (requestQueue!=null) {
            requestQueue.stop();
            requestQueue=null;
        }
    }

    public void getData(){
        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        final Map<String, String> params = new HashMap<>();
        // String concatenation turns the key into text, so a null key is sent as the text "null".
        params.put("key",""+app.key);
        params.put("user_id","-1");
        // getData and setData post to the same app.serverMain and differ in the marker entry they
        // send, profile_user here and change_profile in setData.
        params.put("profile_user","profile_user");
        StringRequest getRequest = new StringRequest(Request.Method.POST, app.serverMain,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Callbacks can arrive after the fragment is detached, when getString and
                        // Toast would have no context, so they are skipped.
                        if (getActivity()!=null) {
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                            try {
                                // Expects a "Profile" object holding user, mail and bio; if any
                                // key is missing, the JSONException is caught below, the form
                                // stays visible and the cache is left unchanged.
                                JSONObject jsonProfile = new JSONObject(response).getJSONObject("Profile");
                                String user = jsonProfile.getString("user");
                                String mail = jsonProfile.getString("mail");
                                String bio = jsonProfile.getString("bio");
                                // Name and mail are lowercased only for display; the cache below
                                // stores them as received.
                                if (edittextUserName!=null) edittextUserName.setText(""+user.toLowerCase());
                                if (edittextBio!=null)edittextBio.setText(""+bio);
                                if (mail != null) edittextMail.setText(""+mail.toLowerCase());

                                SharedPreferences.Editor shEditor = shP.edit();
                                shEditor.putString("user", ""+user);
                                shEditor.putString("mail", ""+mail);
                                shEditor.putString("bio", ""+bio);
                                // apply writes to disk in the background, so the cached values are
                                // visible in memory at once.
                                shEditor.apply();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity()!=null) {
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                            // The form shows the last stored values, so a submit keeps what it can't load.
                            edittextUserName.setText(shP.getString("user", ""));
                            edittextMail.setText(shP.getString("mail", ""));
                            edittextBio.setText(shP.getString("bio", ""));
                            Toast.makeText(getActivity(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Both requests share the app-wide retry policy.
        getRequest.setRetryPolicy(app.retry);
        requestQueue.add(getRequest);

    }
    public void setData(){
        // The dialog is shown before sending and closed in whichever callback runs.
        _progressDialog.setTitle(getString(R.string.pleaseWait));
        _progressDialog.show();
        final Map<String, String> params = new HashMap<>();
        params.put("key",""+app.key);
        // Field text is read now and held in the params map, so edits made while the request is in
        // flight are not sent.
        params.put("username",""+edittextUserName.getText().toString());
        params.put("mail",""+edittextMail.getText().toString());
        params.put("bio",""+edittextBio.getText().toString());
        params.put("change_profile","change_profile");
        StringRequest getRequest = new StringRequest(Request.Method.POST, app.serverMain,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity()!=null){
                            // Both flags default to false, so a response that fails to parse
                            // counts as unavailable: nothing is saved and only the dialog closes.
                            boolean user_available=false,mail_available=false;
                            try {
                                JSONObject json=new JSONObject(""+response);
                                user_available=json.getBoolean("user_available");
                                mail_available=json.getBoolean("mail_available");
                                // For example, {"user_available":true,"mail_available":false}
                                // marks only the mail field, and the save below is skipped.
                                if (!user_available)
                                    textInputUserName.setError("User Not Available");
                                if (!mail_available)
                                    textInputMail.setError("Mail Not Available");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Dismissed after parsing, whatever the outcome, so the dialog never
                            // outlives the response.
                            _progressDialog.dismiss();
                            if (user_available&&mail_available){
                                // Stores the text as typed, not lowercased, which differs from how
                                // getData displays it.
                                SharedPreferences.Editor shEditor = shP.edit();
                                shEditor.putString("user", ""+edittextUserName.getText().toString());
                                shEditor.putString("mail", ""+edittextMail.getText().toString());
                                shEditor.putString("bio", ""+edittextBio.getText().toString());
                                shEditor.apply();

                                Toast.makeText(getActivity(), getString(R.string.submit), Toast.LENGTH_SHORT).show();
                                // Pops the back stack first, then finishes the host activity.
                                getActivity().onBackPressed();
                                getActivity().finish();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        if (getActivity()!=null){
                            _progressDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        getRequest.setRetryPolicy(app.retry);
        requestQueue.add(getRequest);

    }
}
