/*
 * Shows the flash-card children of one group, chosen by the "id_group" and "name_group" intent
 * extras, in a RecyclerView. arrayChild is the one list that the adapter and every callback share.
 * Adding through dialog_child, renaming and removing each end by clearing arrayChild, refilling it
 * from dbMain.getAllChild and calling notifyDataSetChanged. The card view and the status text swap
 * visibility depending on whether that list is empty. Tapping a row opens activity_myflashcard for
 * that child, and the sync button opens an upload dialog for the child at idItemSync.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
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

public class activity_myFlashCardChild extends AppCompatActivity {
    /**
     * Built over arrayChild itself, so list changes reach the screen only through
     * notifyDataSetChanged.
     */
    public adapter_Recycler_chilld adapter_Recycler;
    /**
     * Must keep the same instance the adapter holds: each refresh uses clear plus addAll, because
     * assigning a new list would leave the adapter drawing the old one.
     */
    List<Child_flashcard> arrayChild;
    RecyclerView recyclerView;
    CardView cardView;
    TextView txtStatus, txtPatch;
    /**
     * Read once in onCreate, then reused for every reload, for the upload dialog and as extras for
     * the next screen.
     */
    int id_group;
    String name_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The theme is set before setContentView so the inflated layout resolves its attributes
        // against it.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_myflashcard_child);
        recyclerView = (RecyclerView) findViewById(R.id.activity_my_flash_card_recyclerView);
        cardView = (CardView) findViewById(R.id.activity_my_flash_card_cardView);
        txtStatus = (TextView) findViewById(R.id.activity_my_flash_card_txtStatus);
        txtPatch = (TextView) findViewById(R.id.activity_my_flash_card_txtPatch);
        AppCompatImageButton btnAdd = (AppCompatImageButton) findViewById(R.id.activity_my_flash_card_btnAdd);
        AppCompatImageButton btnSync = (AppCompatImageButton) findViewById(R.id.activity_my_flash_card_btnSync);


        // getExtras() is null when the intent carries no extras, so this screen expects to be
        // started with both keys, as activity_myGroup does.
        id_group = getIntent().getExtras().getInt("id_group");
        name_group = getIntent().getExtras().getString("name_group");

        // Shows the group as a path segment, e.g. name_group "Animals" becomes "/Animals".
        txtPatch.setText("/"+name_group);


        arrayChild = dbMain.getAllChild(this, id_group);
        adapter_Recycler = new adapter_Recycler_chilld(arrayChild, this);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);


        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSync();
            }
        });


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the group id before it is shown; on any dismissal, whether or
                // not anything was saved, the list is reloaded from the database.
                final dialog_child _dialog_child = new dialog_child(activity_myFlashCardChild.this);
                _dialog_child.idGroup=id_group;
                _dialog_child.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        arrayChild.clear();
                        arrayChild.addAll(dbMain.getAllChild(getApplicationContext(), id_group));
                        adapter_Recycler.notifyDataSetChanged();
                        // Empty-state rule, repeated after delete and at the end of onCreate: one
                        // or more children shows cardView and hides txtStatus, zero does the
                        // reverse.
                        if (arrayChild.size() > 0) {
                            cardView.setVisibility(View.VISIBLE);
                            txtStatus.setVisibility(View.GONE);
                        } else {
                            cardView.setVisibility(View.GONE);
                            txtStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });
                _dialog_child.show();
            }
        });


        adapter_Recycler.setOnClickListener(new adapter_Recycler_chilld.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                // posation indexes arrayChild, which is valid because the adapter is bound to that
                // same list.
                Intent intent = new Intent(activity_myFlashCardChild.this, activity_myflashcard.class);
                intent.putExtra("id_group", id_group);
                intent.putExtra("name_group", name_group);
                // idChild and name go to the next screen, while the database row key used for
                // rename and delete is the separate id field.
                intent.putExtra("id_child", arrayChild.get(posation).idChild);
                intent.putExtra("name_child",arrayChild.get(posation).name);
                startActivity(intent);
            }
        });


        adapter_Recycler.setOnLongClickListener(new adapter_Recycler_chilld.OnLongClickListener() {
            @Override
            public void onClick(final int posation, View v) {
                PopupMenu popup = new PopupMenu(activity_myFlashCardChild.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_group_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemmenu_group_popup_Rename: {
                                final dialog_child_name _dialog_child_name = new dialog_child_name(activity_myFlashCardChild.this);
                                // Prefills the dialog with the child's current name.
                                _dialog_child_name.name = arrayChild.get(posation).name;
                                _dialog_child_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Only a dismissal with status true writes: the dialog's
                                        // name goes into the tblChild row whose id matches, then
                                        // the list reloads.
                                        if (_dialog_child_name.status) {
                                            SQLiteDatabase sq = ((AnalyticsApplication) getApplication()).sq;
                                            ContentValues value = new ContentValues();
                                            value.put("name", _dialog_child_name.name);
                                            sq.update("tblChild", value, "id=" + arrayChild.get(posation).id, null);
                                            arrayChild.clear();
                                            arrayChild.addAll(dbMain.getAllChild(activity_myFlashCardChild.this, id_group));
                                            dbMain.getAllChild(activity_myFlashCardChild.this, id_group);
                                            // No empty-state toggle here, since a rename never
                                            // changes the number of children.
                                            adapter_Recycler.notifyDataSetChanged();
                                        }
                                    }
                                });
                                _dialog_child_name.show();
                                break;
                            }
                            case R.id.itemmenu_group_popup_remove:
                                new AlertDialog.Builder(activity_myFlashCardChild.this)
                                        .setTitle(getString(R.string.warning))
                                        .setMessage(getString(R.string.doYouWantRemoveChild))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SQLiteDatabase sq = ((AnalyticsApplication) getApplication()).sq;
                                                // Deletes the row by id, then reloads; the
                                                // visibility check follows because removing the last
                                                // child empties the list.
                                                sq.delete("tblChild", "id=" + arrayChild.get(posation).id, null);
                                                arrayChild.clear();
                                                arrayChild.addAll(dbMain.getAllChild(activity_myFlashCardChild.this, id_group));
                                                dbMain.getAllChild(activity_myFlashCardChild.this, id_group);
                                                adapter_Recycler.notifyDataSetChanged();
                                                if (arrayChild.size() > 0) {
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
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, marking the click as handled even for ids
                        // not matched above.
                        return true;
                    }
                });
                popup.show();
            }
        });
        if (arrayChild.size() > 0) {
            cardView.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Index into arrayChild of the child to upload; starts at 0.
     */
    int idItemSync = 0;

    public void allSync() {

        // Dialogs must be built and shown on the UI thread, so the body is posted there; when
        // allSync is already on it, the body runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list or an index at or past the end shows nothing, e.g. size 3 with
                // idItemSync 3 does nothing.
                if (idItemSync < arrayChild.size()) {
                    // Passes the group id and name plus the child's idChild and name, with the
                    // final flag true.
                    final dialog_auto_upload dialog_auto_upload = new dialog_auto_upload(activity_myFlashCardChild.this,id_group,arrayChild.get(idItemSync).idChild, name_group, arrayChild.get(idItemSync).name,true);
                    // Not cancelable, so the back key and touches outside the dialog do not close
                    // it.
                    dialog_auto_upload.setCancelable(false);
                    dialog_auto_upload.show();

                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any inflation, lets Calligraphy apply its fonts
        // to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
