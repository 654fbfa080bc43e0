/*
 * Sends a follow or unfollow request for a user to the main server over OkHttp and reports the
 * outcome through one registered CallBack. follow builds a form POST and enqueues it. Results
 * arrive on OkHttp's background thread, so a listener that touches views must switch to the main
 * thread itself.
 */
package com.tellatra.zabanak2;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpZabanak {
    /**
     * onFailure gets 0 for a network failure, or the HTTP code otherwise; onResponse always gets
     * 200 plus the id and flag passed to follow.
     */
    interface CallBack {
        void onFailure(int status);

        void onResponse(int status, int id, boolean followAndUnfollow);
    }

    /**
     * May be null; every callback path checks it before calling.
     */
    CallBack _callBack;
    public void setOnCallBack(CallBack callBack){
        _callBack = callBack;
    }


    // Create an object of type OkHttpClient
    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public void follow(String KEY,final int id,String follow_id,final boolean followAndUnfollow){
        // The boolean is sent as the form value "1" for true and "0" for false.
        int _followAndUnfollow=0;
        if (followAndUnfollow)
            _followAndUnfollow=1;
        RequestBody body = new FormBody.Builder()
                .add("key",KEY)
                .add("user_id",follow_id)
                .add("followAndUnfollow",""+_followAndUnfollow)
                .build();
        Request request = new Request.Builder()
                .url(app.serverMain+"")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                if (_callBack!=null)
                    _callBack.onFailure(0);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the body first, then reports success only for a successful HTTP code.
                    String myResponse = response.body().string();
                    // Any successful 2xx code is reported as 200.
                    if (_callBack!=null) {
                        if (response.isSuccessful())
                            _callBack.onResponse(200,id,followAndUnfollow);
                        else
                            _callBack.onFailure(response.code());
                    }
                    Log.e("like", "" + myResponse);
                    // Parsed only to check the body; a JSONException is logged and does not change
                    // the result already reported.
                    new JSONObject(myResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("like", "" + e.toString());
                } catch (IOException e) {
                    // Reading the body failed, so the listener gets the response's HTTP code.
                    if (_callBack!=null)
                        _callBack.onFailure(response.code());
                }
            }
        });
    }
}
