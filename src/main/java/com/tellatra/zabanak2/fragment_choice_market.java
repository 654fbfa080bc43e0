/*
 * Lists the markets handed in through refresh, and a tap opens activity_market with that market's
 * Tag passed as "TagSearch".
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

import java.util.ArrayList;
import java.util.List;

public class fragment_choice_market extends Fragment {
    RecyclerView recyclerView;
    public adapter_Recycler_market_choice adapter_Recycler;
    /**
     * The adapter receives this same list object, so refresh must change it in place rather than
     * replace it.
     */
    List<Market> arrayMarket=new ArrayList<>();
    View v;
    /**
     * Swaps the contents without notifying the adapter, so callers must call notifyDataSetChanged
     * on adapter_Recycler afterwards to update the screen.
     */
    public void refresh(List<Market> arrayNew){
        arrayMarket.clear();
        arrayMarket.addAll(arrayNew);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.fragment_choice_market, container, false);

        recyclerView=(RecyclerView) v. findViewById(R.id.fragment_choice_market_recyclerView);
        adapter_Recycler=new adapter_Recycler_market_choice(arrayMarket,getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);
        adapter_Recycler.setOnClickListener(new adapter_Recycler_market_choice.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                Intent intent = new Intent(getActivity(), activity_market.class);
                // The position indexes arrayMarket, the same list the adapter shows.
                intent.putExtra("TagSearch", arrayMarket.get(posation).Tag);
                startActivity(intent);
            }
        });
        return v;
    }
}
