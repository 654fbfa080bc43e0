/*
 * Shows a two-column grid of achievements for the user group stored in settings. With userId "-1"
 * the list comes from the local store, and achievements are computed once if none are listed yet;
 * otherwise it is parsed from jsonAchievement, which the caller sets. Tapping a card opens a
 * dialog with its name and info, and opening the view marks the group's achievements as shown.
 * refresh rebuilds the same list in place and notifies the adapter.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class fragment_achievements extends Fragment {
    public fragment_achievements() {
    }

    public adapter_Recycler_achievements adapter_Recycler;
    View v;
    RecyclerView recyclerView;
    /**
     * Replaced in onCreateView by the "group" preference, default 1.
     */
    int group = 0;

    List<Achievemnt> arrayArchive;
    /**
     * Both public fields are meant to be set by the caller before onCreateView or refresh. "-1"
     * means the local user's own achievements; any other userId switches to parsing
     * jsonAchievement.
     */
    public String jsonAchievement = "";
    public String userId = "-1";

    Achievemnt achievemntMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_achievement, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_achievement_recyclerView);
        SharedPreferences prfr = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        group = prfr.getInt("group", 1);

        final SQLiteDatabase DB = ((AnalyticsApplication) getActivity().getApplication()).sq;

        achievemntMain = new Achievemnt();

        if (userId.equals("-1")) {
            arrayArchive = achievemntMain.getListAchieveMents(group, getContext());
            // An empty local list triggers checkAchieveMents for the group, then the list is read
            // again.
            if (arrayArchive.size() <= 0) {
                achievemntMain.checkAchieveMents(group, getContext());
                arrayArchive = achievemntMain.getListAchieveMents(group, getContext());
            }
        } else {
            // The profile reply may come before this view exists: then refresh left it to here.
            arrayArchive = jsonAchievement.isEmpty() ? new ArrayList<Achievemnt>() : achievemntMain.getListAchieveByJson(group, jsonAchievement, getContext());
        }

        /*init adapter*/
        adapter_Recycler = new adapter_Recycler_achievements(arrayArchive, getActivity());
        // Grid of two columns; the adapter holds the arrayArchive instance that refresh later
        // changes in place.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);

        adapter_Recycler.setOnClickListener(new adapter_Recycler_achievements.OnClickListener() {
            @Override
            public void onClick(final int posation, View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Name and Info are used as string resource ids, resolved here with
                        // getString.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(arrayArchive.get(posation).Name))
                                .setMessage(getString(arrayArchive.get(posation).Info))
                                .setCancelable(true)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                });
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every achievement of this group gets isShow = 0 each time the view is created.
                DB.execSQL("update tblAchievement set isShow = 0 where idGroup=" + group);
            }
        });
        return v;
    }

    public void refresh() {
        // The same list instance the adapter holds is cleared and refilled, so
        // notifyDataSetChanged sees the new rows. Before onCreateView has run there is nothing to
        // refill: onCreateView reads the list itself.
        if (arrayArchive == null) return;
        arrayArchive.clear();
        if (userId.equals("-1"))
            arrayArchive.addAll(achievemntMain.getListAchieveMents(group, getContext()));
        else {
            Log.e("Tes","T:" + jsonAchievement);
            arrayArchive.addAll(achievemntMain.getListAchieveByJson(group, jsonAchievement, getContext()));
        }
        adapter_Recycler.notifyDataSetChanged();
    }
}
