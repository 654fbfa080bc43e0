/*
 * Shows every group returned by dbMain.getAllGroup in a RecyclerView whose adapter is bound to the
 * shared arrayGroup list. Tapping a group starts activity_myFlashCardChild with that group's id
 * and name as extras. A long press opens a popup to rename the group through dialog_group_name or
 * delete its tblPublicGroup row, and the add button opens dialog_group. Each change ends by
 * refilling arrayGroup in place and notifying the adapter, then an empty-state check swaps the
 * card view and the status text.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_myGroup extends AppCompatActivity {

    /**
     * Holds arrayGroup by reference, so refreshes must mutate that list rather than replace it.
     */
    public adapter_Recycler_group adapter_Recycler;
    /**
     * Refilled with clear plus addAll after each change; a new list assigned here would not reach
     * the adapter.
     */
    List<Group_public> arrayGroup;
    RecyclerView recyclerView;
    CardView cardView;
    TextView txtStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Applied before setContentView so the layout inflates with the chosen theme.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_my_group);

        recyclerView = (RecyclerView) findViewById(R.id.activity_my_group_recyclerView);
        cardView = (CardView) findViewById(R.id.activity_my_group_cardView);
        txtStatus = (TextView) findViewById(R.id.activity_my_group_txtStatus);
        AppCompatImageButton btnAdd = (AppCompatImageButton) findViewById(R.id.activity_my_group_btnAdd);
        // Initial load; the same call is repeated after each add, rename and delete.
        arrayGroup = dbMain.getAllGroup(getApplicationContext());
        adapter_Recycler = new adapter_Recycler_group(arrayGroup, this);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);

        adapter_Recycler.setOnClickListener(new adapter_Recycler_group.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                Intent intent = new Intent(activity_myGroup.this, activity_myFlashCardChild.class);
                // Keys match the ones activity_myFlashCardChild reads in its onCreate: "id_group"
                // and "name_group".
                intent.putExtra("id_group", arrayGroup.get(posation).id);
                intent.putExtra("name_group",arrayGroup.get(posation).name);
                startActivity(intent);
            }
        });

        adapter_Recycler.setOnLongClickListener(new adapter_Recycler_group.OnLongClickListener() {
            @Override
            public void onClick(final int posation, View v) {
                PopupMenu popup = new PopupMenu(activity_myGroup.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_group_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemmenu_group_popup_Rename:{
                                final dialog_group_name _dialog_group_name = new dialog_group_name(activity_myGroup.this);
                                // The dialog receives the Group_public object itself, and isUpdate
                                // true switches it to editing that group.
                                _dialog_group_name.groupPublic = arrayGroup.get(posation);
                                _dialog_group_name.isUpdate = true;
                                _dialog_group_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Reloads only when statuss is true; a rename leaves the
                                        // count unchanged, so no visibility toggle follows.
                                        if (_dialog_group_name.statuss) {
                                            arrayGroup.clear();
                                            arrayGroup.addAll(dbMain.getAllGroup(activity_myGroup.this));
                                            dbMain.getAllGroup(activity_myGroup.this);
                                            adapter_Recycler.notifyDataSetChanged();
                                        }
                                    }
                                });
                                _dialog_group_name.show();
                                break;}
                            case R.id.itemmenu_group_popup_remove:{
                                new AlertDialog.Builder(activity_myGroup.this)
                                        .setTitle(getString(R.string.warning))
                                        .setMessage(getString(R.string.doYouWantRemoveChild))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SQLiteDatabase sq = ((AnalyticsApplication) getApplication()).sq;
                                                // Removes the row whose idPublicGroup equals the
                                                // item's id, then reloads and rechecks the empty
                                                // state, since the last group may be gone.
                                                sq.delete("tblPublicGroup", "idPublicGroup=" + arrayGroup.get(posation).id, null);
                                                arrayGroup.clear();
                                                arrayGroup.addAll(dbMain.getAllGroup(activity_myGroup.this));
                                                dbMain.getAllGroup(activity_myGroup.this);
                                                adapter_Recycler.notifyDataSetChanged();
                                                if (arrayGroup.size() > 0) {
                                                    cardView.setVisibility(View.VISIBLE);
                                                    txtStatus.setVisibility(View.GONE);
                                                } else {
                                                    cardView.setVisibility(View.GONE);
                                                    txtStatus.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;}
                        }
                        // True for any item id, so the popup click always counts as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_group _dialog_group = new dialog_group(activity_myGroup.this);
                // Reloads on every dismissal, whether the dialog saved a group or was simply
                // closed.
                _dialog_group.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        arrayGroup.clear();
                        arrayGroup.addAll(dbMain.getAllGroup(getApplicationContext()));
                        adapter_Recycler.notifyDataSetChanged();
                        // One or more groups shows cardView and hides txtStatus; zero shows
                        // txtStatus instead.
                        if (arrayGroup.size() > 0) {
                            cardView.setVisibility(View.VISIBLE);
                            txtStatus.setVisibility(View.GONE);
                        } else {
                            cardView.setVisibility(View.GONE);
                            txtStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });

                _dialog_group.show();
            }
        });

        // Sets the first empty-state view to match the initial load.
        if (arrayGroup.size() > 0) {
            cardView.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context before inflation so its fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
