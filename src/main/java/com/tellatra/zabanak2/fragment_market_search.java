/*
 * Searches markets on the server one page at a time over OkHttp and lists them, and a tap opens
 * activity_market_child with the market's id. getSearch with clear=true starts a new search;
 * reaching the last row or pressing retry asks for the next page of the same term. The
 * isNetowrking flag allows only one request at a time, and the number of markets already loaded is
 * sent as the offset. Responses are parsed on OkHttp's thread and appended on the UI thread. A
 * response is dropped if its call is no longer currentCall or if it arrives after onDestroy.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_market_search extends Fragment {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Button btnTryAgin;
    adapter_Recycler_market adapter_Recycler;
    List<Market> arrayMarkt=new ArrayList<>();
    /**
     * The term of the last request sent, reused by paging and retry.
     */
    String strSearch="";
    /**
     * True while a request is outstanding; further calls without clear are ignored until a
     * callback resets it.
     */
    boolean isNetowrking=false;
    /**
     * The most recently sent request. Callbacks of any other call are ignored.
     */
    volatile Call currentCall;
    /**
     * Starts true and becomes false in onStart; onDestroy sets it back, after which network
     * callbacks do nothing.
     */
    boolean isFinish=true;
    /**
     * Set when a page brings no markets, so the last row stops asking for more; a new search
     * clears it.
     */
    boolean isEnd=false;
    TextView txtNoReqoust;
    @Override
    public void onStart() {
        super.onStart();
        this.isFinish=false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_market_search, container, false);
        recyclerView=(RecyclerView) v.findViewById(R.id.fragmnt_market_search_recyclerView);
        progressBar=(ProgressBar) v.findViewById(R.id.fragmnt_market_search_progressBar);
        btnTryAgin=(Button) v.findViewById(R.id.fragmnt_market_search_btnTryAgin);
        txtNoReqoust=(TextView) v.findViewById(R.id.fragmnt_market_search_txtNoReqoust);
        progressBar.setVisibility(View.GONE);
        btnTryAgin.setVisibility(View.GONE);
        txtNoReqoust.setVisibility(View.GONE);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter_Recycler=new adapter_Recycler_market(arrayMarkt,getActivity());
        recyclerView.setAdapter(adapter_Recycler);
        adapter_Recycler.setOnClickListener(new adapter_Recycler_market.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                Intent intent=new Intent(getActivity(),activity_market_child.class);
                intent.putExtra("id_group",arrayMarkt.get(posation).IdMarket);
                startActivity(intent);
            }
        });
        adapter_Recycler.setOnLastListener(new adapter_Recycler_market.MyHandlerInterface() {
            @Override
            public void onPosation(int posation) {
            }

            @Override
            public void onLastPosation(int posation) {
                // Reaching the last row fetches the next page for the current search term, after
                // the list's layout (binding runs inside it), until a page comes back empty.
                if (!isFinish && !isEnd)
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            getSearch(strSearch,false);
                        }
                    });
            }
        });
        btnTryAgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with clear=false, so the offset is the count already shown and loaded
                // pages are kept.
                getSearch(strSearch,false);
            }
        });
        return v;
    }
    /**
     * Must be called while the fragment is attached, since it posts through getActivity().
     */
    public void getSearch(String strSearch, boolean clear){
        // A new search empties the list and resets the in-flight and end flags, so it is sent even
        // while an older request is pending; that older response is then dropped by the
        // currentCall check.
        if (clear){
            arrayMarkt.clear();
            isNetowrking=false;
            isEnd=false;
        }
        if (!isNetowrking){
            isNetowrking=true;
            this.strSearch=strSearch;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter_Recycler.notifyDataSetChanged();
                    progressBar.setVisibility(View.VISIBLE);
                    btnTryAgin.setVisibility(View.GONE);
                    txtNoReqoust.setVisibility(View.GONE);
                }
            });
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("search", "search")
                    .add("text", ""+strSearch)
                    .add("language", ""+Locale.getDefault().getLanguage())
                    .add("lengh", ""+arrayMarkt.size())
                    .build();

            Request request = new Request.Builder()
                    .url(app.serverMain)
                    .post(formBody)
                    .build();

            final Call searchCall=client.newCall(request);
            // Recorded before enqueueing, so each callback can check whether it still belongs to
            // the latest request.
            currentCall=searchCall;
            searchCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Checked here on OkHttp's thread and again on the UI thread, because a newer
                    // search can start between posting and running.
                    if (!isFinish && searchCall==currentCall){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (searchCall!=currentCall) return;
                                isNetowrking=false;
                                Toast.makeText(getActivity(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                btnTryAgin.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on OkHttp's thread, so the parsed page is collected in a local list and
                    // only added to arrayMarkt on the UI thread.
                    if (!isFinish && searchCall==currentCall){
                        // Cleared before parsing, so paging can ask for more even if this page
                        // fails to parse.
                        isNetowrking=false;
                        String str = response.body().string();
                        final List<Market> pageMarkets=new ArrayList<>();
                        boolean parsed=true;
                        try {
                            JSONArray arrayJson=(new JSONObject(str)).getJSONArray("markets");
                            // An empty page ends paging for this term until a new search clears
                            // isEnd.
                            if (arrayJson.length()==0) isEnd=true;
                            for (int i = 0;i<arrayJson.length();i++){
                                Market market=new Market();
                                market.IdMarket=arrayJson.getJSONObject(i).getInt("id");
                                market.countLesson=arrayJson.getJSONObject(i).getInt("countLesson");
                                market.Name=arrayJson.getJSONObject(i).getString("name");
                                market.rate=arrayJson.getJSONObject(i).getLong("rate");
                                if (!arrayJson.getJSONObject(i).isNull("img"))
                                    market.ImageUrl=arrayJson.getJSONObject(i).getString("img");
                                pageMarkets.add(market);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error, only the markets parsed before the error are kept;
                            // the UI step then shows the retry button and a toast.
                            parsed=false;
                        }
                        final boolean parseOk=parsed;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer search may have replaced the list since parsing, so a
                                // stale page is not appended.
                                if (searchCall!=currentCall) return;
                                arrayMarkt.addAll(pageMarkets);
                                adapter_Recycler.notifyDataSetChanged();
                                btnTryAgin.setVisibility(parseOk ? View.GONE : View.VISIBLE);
                                if (!parseOk)
                                    Toast.makeText(getActivity(), getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                // The "no results" text appears only when nothing at all has been
                                // loaded, not when a later page comes back empty.
                                if (arrayMarkt.size()==0)
                                    txtNoReqoust.setVisibility(View.VISIBLE);
                                else
                                    txtNoReqoust.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Responses that are ignored are closed so their connection is released.
                        response.close();
                    }
                }
            });}

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFinish=true;
    }
}
