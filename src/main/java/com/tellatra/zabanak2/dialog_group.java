/*
 * Shows the stored groups in a list dialog where the user can add, rename, remove or pick a group.
 * onCreate loads the groups from dbMain into arrayGroup and hands that same list to
 * adapter_Recycler_group. Adding and renaming open dialog_group_name, removing deletes the row
 * from the shared database, and each of these reloads arrayGroup in place and notifies the
 * adapter. A tap stores the chosen group in selectChild_flashcard and closes the dialog.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class dialog_group extends AppCompatDialog {
    public adapter_Recycler_group adapter_Recycler;
    RecyclerView recyclerView;
    /**
     * Stays null unless a row is tapped, so a dialog closed any other way leaves it null for
     * whoever reads it after dismissal.
     */
    Group_public selectChild_flashcard = null;
    /**
     * The adapter holds this same list object, so every refresh empties and refills it rather than
     * assigning a new list.
     */
    List<Group_public> arrayGroup;

    public dialog_group(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child);
        setTitle(getContext().getString(R.string.group));
        final TextView txtTitle = (TextView) findViewById(R.id.dialog_child_txtTitle);
        final TextView txtStatus = (TextView) findViewById(R.id.dialog_child_txtStatus);
        // The empty-list message is set once here; the lines below only toggle its visibility
        // against the current group count.
        txtStatus.setText(getContext().getString(R.string.dontHaveGroups));
        txtTitle.setText(getContext().getString(R.string.group));
        recyclerView = (RecyclerView) findViewById(R.id.dialog_child_recyclerView);
        // The list is read before the adapter exists because the adapter is built from it further
        // down.
        arrayGroup = dbMain.getAllGroup(getContext());
        if (arrayGroup.size() > 0) {
            txtStatus.setVisibility(View.GONE);
        } else {
            txtStatus.setVisibility(View.VISIBLE);
        }
        AppCompatImageView imageview = (AppCompatImageView) findViewById(R.id.dialog_child_btnAdd);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_group_name _dialog_group_name = new dialog_group_name(getContext());
                // isUpdate false makes the name dialog create a group; the rename path below sets
                // true and supplies the group to change.
                _dialog_group_name.isUpdate = false;
                _dialog_group_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // statuss is read from the name dialog once it is dismissed, and the list
                        // is reloaded only when it is true, so a dialog closed without a change
                        // leaves the list as it is.
                        if (_dialog_group_name.statuss) {
                            // Refilling the existing list keeps the adapter's reference valid, so
                            // notifyDataSetChanged redraws the fresh rows.
                            arrayGroup.clear();
                            arrayGroup.addAll(dbMain.getAllGroup(getContext()));
                            dbMain.getAllGroup(getContext());
                            adapter_Recycler.notifyDataSetChanged();
                            if (arrayGroup.size() > 0) {
                                txtStatus.setVisibility(View.GONE);
                            } else {
                                txtStatus.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                _dialog_group_name.show();
            }
        });
        adapter_Recycler = new adapter_Recycler_group(arrayGroup,getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);
        adapter_Recycler.setOnLongClickListener(new adapter_Recycler_group.OnLongClickListener() {
            @Override
            public void onClick(final int posation, View v) {
                PopupMenu popup2 = new PopupMenu(getContext(), v);
                popup2.getMenuInflater().inflate(R.menu.menu_group_popup, popup2.getMenu());
                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemmenu_group_popup_Rename:
                                final dialog_group_name _dialog_group_name = new dialog_group_name(getContext());
                                // The group object is read at menu-click time, so the rename edits
                                // the row currently at that position.
                                _dialog_group_name.groupPublic = arrayGroup.get(posation);
                                _dialog_group_name.isUpdate = true;
                                _dialog_group_name.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Only a confirmed rename reloads the rows; the empty-list
                                        // message is not touched here.
                                        if (_dialog_group_name.statuss) {
                                            arrayGroup.clear();
                                            arrayGroup.addAll(dbMain.getAllGroup(getContext()));
                                            dbMain.getAllGroup(getContext());
                                            adapter_Recycler.notifyDataSetChanged();
                                        }
                                    }
                                });

                                _dialog_group_name.show();
                                break;
                            case R.id.itemmenu_group_popup_remove:
                                new android.support.v7.app.AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.warning))
                                        .setMessage(getContext().getString(R.string.doYouWantRemoveGroup))
                                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The database handle comes from the application
                                                // object, so this delete goes to the same database
                                                // that dbMain reads when the list is reloaded.
                                                SQLiteDatabase db = ((AnalyticsApplication) getContext()
                                                        .getApplicationContext()).sq;
                                                // The row is matched by its id column; its value is
                                                // read from the list before the list is cleared on
                                                // the next line.
                                                db.delete("tblPublicGroup", "idPublicGroup=" +
                                                        arrayGroup.get(posation).id, null);
                                                // After the delete the list is rebuilt from the
                                                // database, and the empty message is shown again if
                                                // the last group was removed.
                                                arrayGroup.clear();
                                                arrayGroup.addAll(dbMain.getAllGroup(getContext()));
                                                dbMain.getAllGroup(getContext());
                                                adapter_Recycler.notifyDataSetChanged();
                                                if (arrayGroup.size() > 0) {
                                                    txtStatus.setVisibility(View.GONE);
                                                } else {
                                                    txtStatus.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining only closes the confirmation; nothing is
                                        // deleted and the list stays unchanged.
                                        dialog.dismiss();
                                    }
                                }).show();
                                break;
                            default:
                                break;
                        }
                        // Returning true reports the click as handled for every menu item,
                        // including ids that fall to the default case.
                        return true;
                    }
                });
                popup2.show();
            }
        });
        adapter_Recycler.setOnClickListener(new adapter_Recycler_group.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                // The chosen group is stored before dismiss() runs, so it is already set when any
                // dismiss listener on this dialog fires.
                selectChild_flashcard = arrayGroup.get(posation);
                dismiss();
            }
        });
    }

}
