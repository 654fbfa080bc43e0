/*
 * Lists every user from dbMain.getAllUser and offers rename and removal through a popup menu on
 * each row. refreshGroup replaces arrayUser and notifies the inner adapter, which reads arrayUser
 * on every call, so the list always shows the latest snapshot. Rename opens dialog_user and
 * reloads when it closes. Removal asks for confirmation, deletes the user, reloads the list and,
 * if the active user was removed, stores another user's id. The active user id is the "group" int
 * in the "setting" preferences, defaulting to 1.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_user_switch extends AppCompatDialog {

    /**
     * Replaced as a whole by refreshGroup and the removal handler, never edited in place; adapter
     * positions index straight into it.
     */
    public ArrayList<User_Flash> arrayUser=new ArrayList<>();

    /**
     * Must exist before refreshGroup runs, since refreshGroup calls notifyDataSetChanged on it;
     * onCreate therefore builds the adapter first.
     */
    public adapter _Adapter;
    public ListView _listView;
    public dialog_user_switch(Context context) {
        super(context, R.style.dialogAlert);
    }


    /**
     * Read once in onCreate from the same "group" preference the removal handler may rewrite
     * later.
     */
    int group;


    /**
     * Precondition: _Adapter is not null, so this can only run after onCreate has created it.
     */
    void  refreshGroup(){
        arrayUser= dbMain.getAllUser(getContext());
        _Adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_switch);
        setTitle(getContext().getString(R.string.settngUserName));


        _listView=(ListView)findViewById(R.id.dialog_user_switch_listView);

        _Adapter=new adapter();
        _listView.setAdapter(_Adapter);

        refreshGroup();

        SharedPreferences sh =getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        group=  sh.getInt("group", 1);

        _listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returns false, so long presses are reported as not handled.
                return false;
            }
        });


        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The popup is anchored to the tapped row; position is captured, and the user is
                // looked up in arrayUser only when a menu item is chosen.
                PopupMenu popup = new PopupMenu(getContext(), view);
                popup.getMenuInflater().inflate(R.menu.menu_group_popup , popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemmenu_group_popup_Rename:
                                final dialog_user dialog_group=new dialog_user(getContext());
                                dialog_group.id=arrayUser.get(position).id;
                                // Reloads on any dismiss of the rename dialog, whether it saved or
                                // was cancelled.
                                dialog_group.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        refreshGroup();
                                    }
                                });
                                dialog_group.show();


                                break;

                            case R.id.itemmenu_group_popup_remove:

                                new AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.warning))
                                        .setMessage(getContext().getString(R.string.doYouWantRemoveGroup))
                                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletes the user, then reloads the list. If the
                                                // active user was deleted and users remain, the first
                                                // one's id is stored as "group".
                                                int removed = arrayUser.get(position).id;
                                                dbMain.RemoveGroup(removed,getContext());
                                                refreshGroup();

                                                // Reloaded here so the size check below sees the
                                                // list after the deletion.
                                                arrayUser= dbMain.getAllUser(getContext());
                                                SharedPreferences sh =getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                                                    // The stored id is compared with the default 1, so
                                                    // if no "group" was ever saved and user 1 is
                                                    // removed, the first remaining user is stored. If no
                                                    // users remain, the preference keeps the deleted id.
                                                    if(arrayUser.size()>0 && sh.getInt("group", 1) == removed){

                                                        SharedPreferences.Editor shEditor = sh.edit();
                                                        shEditor.putInt("group", arrayUser.get(0).id);
                                                        // commit writes synchronously, so the new active id
                                                        // is saved before the confirmation dialog closes.
                                                        shEditor.commit();
                                                    }


                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(getContext().getString(R.string.no),new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();

                                break;

                            default:
                                break;
                        }


                        return true;
                    }
                });

                popup.show();
            }
        });




    }

    /**
     * Inflates a new row for every position without reusing convertView and shows only the user's
     * name. getItem returns null and getItemId returns 0, so the click handlers read arrayUser by
     * position instead.
     */
    public class adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayUser.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_dialog_group, parent, false);

            CardView  view=(CardView)rowView.findViewById(R.id.row_dialog_group_CardView);
            TextView txt_Name=(TextView)rowView.findViewById(R.id.row_dialog_group_txtName);
            txt_Name.setText(arrayUser.get(position).name);

            return rowView;
        }
    }


    public void Change()
    {
    }

}
