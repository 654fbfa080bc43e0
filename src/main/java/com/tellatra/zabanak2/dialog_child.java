/*
 * Lists the sub-groups stored in tblChild for one group and lets the user add, rename, delete or
 * pick them. The caller must set idGroup before the dialog is shown, because onCreate loads
 * arrayChild from dbMain.getAllChild with it. Adding and renaming go through dialog_child_name,
 * and deleting goes through a confirmation AlertDialog. Each change writes to the SQLiteDatabase
 * held by AnalyticsApplication, then reloads arrayChild in place and notifies the adapter. A plain
 * tap stores the chosen item in selectChild_flashcard and dismisses.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class dialog_child extends AppCompatDialog {
    RecyclerView recyclerView;
    /**
     * This is the group whose children are listed and to which new children are added. onCreate
     * reads it, so it must be set before show.
     */
    public int idGroup;
    public adapter_Recycler_chilld adapter_Recycler;
    /**
     * This is the same list instance the adapter was built with. Refreshes clear and refill it
     * rather than replace it, so the adapter keeps displaying the current rows.
     */
    List<Child_flashcard> arrayChild;
    /**
     * Set only by a tap on a row, just before dismiss. It stays null when the dialog is closed any
     * other way.
     */
    Child_flashcard selectChild_flashcard = null;

    public dialog_child(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child);
        setTitle(getContext().getString(R.string.subGroup));
        recyclerView = (RecyclerView) findViewById(R.id.dialog_child_recyclerView);
        final TextView txtTitle = (TextView) findViewById(R.id.dialog_child_txtTitle);
        final TextView txtStatus = (TextView) findViewById(R.id.dialog_child_txtStatus);
        txtTitle.setText(getContext().getString(R.string.subGroup));
        arrayChild = dbMain.getAllChild(getContext(), idGroup);
        // txtStatus is the empty-list message. It is visible only while the group has no children.
        if (arrayChild.size() > 0) {
            txtStatus.setVisibility(View.GONE);
        } else {
            txtStatus.setVisibility(View.VISIBLE);
        }
        AppCompatImageView imageview = (AppCompatImageView) findViewById(R.id.dialog_child_btnAdd);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final dialog_child_name _dialog_child_name = new dialog_child_name(getContext());
                _dialog_child_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // status is true only when the name dialog was closed by its submit button
                        // with non-empty text.
                        if (_dialog_child_name.status) {
                            SQLiteDatabase sq = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
                            int max = 0;
                            // idChild numbers the children within one group, and the next one is
                            // the group's highest idChild plus one. For example, a highest value
                            // of 4 gives 5. The aggregate query returns a single row, so the loop
                            // body runs once.
                            Cursor c = sq.rawQuery("select max (idChild) as idLast from tblChild where idGroup =" + idGroup, null);
                            if (c.moveToFirst()) {
                                do {
                                    max = c.getInt(c.getColumnIndex("idLast")) + 1;
                                } while (c.moveToNext());
                            }
                            c.close();

                            ContentValues values = new ContentValues();
                            values.put("name", _dialog_child_name.name);
                            values.put("idGroup", idGroup);
                            values.put("idChild", max);
                            // The new row carries the typed name, the group id and the computed
                            // idChild.
                            sq.insert("tblChild", null, values);
                            // Reloads from the database so the list includes the inserted row. The
                            // empty message is then hidden.
                            arrayChild.clear();
                            arrayChild.addAll(dbMain.getAllChild(getContext(), idGroup));
                            dbMain.getAllChild(getContext(), idGroup);
                            adapter_Recycler.notifyDataSetChanged();
                            if (arrayChild.size() > 0) {
                                txtStatus.setVisibility(View.GONE);
                            } else {
                                txtStatus.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                _dialog_child_name.show();
            }
        });
        adapter_Recycler = new adapter_Recycler_chilld(arrayChild, getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter_Recycler);
        // A long press opens a popup with rename and remove actions for the pressed row.
        adapter_Recycler.setOnLongClickListener(new adapter_Recycler_chilld.OnLongClickListener() {

            @Override
            public void onClick(final int posation, final View v) {
                PopupMenu popup2 = new PopupMenu(getContext(), v);
                MenuInflater inflater2 = popup2.getMenuInflater();
                inflater2.inflate(R.menu.menu_group_popup, popup2.getMenu());
                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemmenu_group_popup_Rename:

                                final dialog_child_name _dialog_child_name = new dialog_child_name(getContext());
                                // Pre-fills the name dialog with the current name, which its
                                // onCreate copies into the edit field.
                                _dialog_child_name.name = arrayChild.get(posation).name;
                                _dialog_child_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (_dialog_child_name.status) {

                                            SQLiteDatabase sq = ((AnalyticsApplication) getContext().getApplicationContext()).sq;

                                            ContentValues values = new ContentValues();
                                            values.put("name", _dialog_child_name.name);
                                            // Updates by the row's id column, not by idChild, so
                                            // only that one row is renamed.
                                            sq.update("tblChild", values, "id=" + arrayChild.get(posation).id, null);
                                            arrayChild.clear();
                                            arrayChild.addAll(dbMain.getAllChild(getContext(), idGroup));
                                            dbMain.getAllChild(getContext(), idGroup);
                                            adapter_Recycler.notifyDataSetChanged();
                                        }
                                    }
                                });
                                _dialog_child_name.show();

                                break;
                            case R.id.itemmenu_group_popup_remove:

                                // Remove
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.warning))
                                        .setMessage(getContext().getString(R.string.doYouWantRemoveChild))
                                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            // Runs only after the user confirms. It deletes the
                                            // row by id, reloads the list and rechecks the empty
                                            // message, because deleting the last child leaves the
                                            // list empty.
                                            public void onClick(DialogInterface dialog, int which) {
                                                SQLiteDatabase sq = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
                                                sq.delete("tblChild", "id=" + arrayChild.get(posation).id, null);
                                                arrayChild.clear();
                                                arrayChild.addAll(dbMain.getAllChild(getContext(), idGroup));
                                                dbMain.getAllChild(getContext(), idGroup);
                                                adapter_Recycler.notifyDataSetChanged();
                                                if (arrayChild.size() > 0) {
                                                    txtStatus.setVisibility(View.GONE);
                                                } else {
                                                    txtStatus.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        })
                                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();

                                break;
                        }
                        // Returning true marks the menu click as handled for both actions.
                        return true;
                    }
                });
                popup2.show();
            }
        });

        adapter_Recycler.setOnClickListener(new adapter_Recycler_chilld.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                // posation indexes arrayChild, the same list the adapter displays.
                selectChild_flashcard = arrayChild.get(posation);
                dismiss();
            }
        });

    }
}
