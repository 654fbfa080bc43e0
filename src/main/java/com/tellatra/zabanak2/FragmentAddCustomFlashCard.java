/*
 * Collects question-and-answer pairs typed by the user into parallel in-memory lists. On submit it
 * writes each pair as a new row of dbMain.tblName for the current group, then opens MainActivity.
 * The add button looks up the level of an existing tblQuery card with the same query, then appends
 * to four row lists together, so index i in each describes the same pending card. The submit
 * button works in one of two modes. When Show is true it deletes the rows whose positions are held
 * in arrayIndex; otherwise it inserts every pending pair through the database handle held by the
 * application object.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentAddCustomFlashCard extends Fragment {
    /**
     * Positions of pending rows to delete when submit runs with Show true; they are sorted before
     * use.
     */
    ArrayList<Integer> arrayIndex=new ArrayList<>();
    /**
     * arrayQuery, arrayAnswer, arrayLevel and arrayCheckBox are parallel lists: the add button
     * appends to all four together, and the adapter's row count is arrayQuery's size.
     */
    ArrayList<String> arrayQuery=new ArrayList<>();
    ArrayList<Integer> arrayLevel=new ArrayList<>();
    ArrayList<String> arrayAnswer=new ArrayList<>();
    ArrayList<Boolean> arrayCheckBox=new ArrayList<>();
    Adapter adapter;
    AppCompatButton btnSubmit;
    /**
     * Group number read from the "setting" preferences, defaulting to 1; it filters the level
     * lookup and is stored as the user column of inserted rows.
     */
    int group;
    /**
     * Chooses the submit action: true deletes the rows listed in arrayIndex, false inserts all
     * pending pairs.
     */
    Boolean Show =false;


    /**
     * Appends only to the query and answer lists; the level and checkbox lists are not extended
     * here.
     */
    public void add(String Query, String Answer){
        arrayQuery.add(Query);
        arrayAnswer.add(Answer);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_custom_query, container, false);

        btnSubmit   =  (AppCompatButton)v.findViewById(R.id.fragment_add_custom_query_btnSubmit);

        Button      btnAdd      =   (Button)     v.findViewById(R.id.fragment_add_custom_query_btnAdd);
        EditText    txtQuery    =   (EditText)   v.findViewById(R.id.fragment_add_custom_query_txtQuery);
        EditText    txtAnswer   =   (EditText)   v.findViewById(R.id.fragment_add_custom_query_txtAnswer);

        final SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
        adapter = new Adapter();

        group =getActivity().getSharedPreferences("setting", getActivity().MODE_PRIVATE).getInt("group", 1);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pair with either field empty is ignored, and both fields keep their text.
                if (txtAnswer.getText().toString().equals("") || txtQuery.getText().toString().equals("")){
                    return;
                }
                // Level of an existing card with the same query, if any
                Cursor cursor1 = db.rawQuery("SELECT * FROM tblQuery where user = "+group+" and query like ? limit 1", new String[]{txtQuery.getText().toString()});
                // Stays 0 when the lookup finds no row. Because the lookup uses LIKE, % and _
                // typed in the query act as wildcards, and SQLite's LIKE ignores case for ASCII
                // letters.
                int level=0;
                if (cursor1.moveToFirst()) {
                    do {
                        level=cursor1.getInt(cursor1.getColumnIndex("level"));
                    } while (cursor1.moveToNext());
                }
                cursor1.close();

                // Adding a row switches submit back to insert mode.
                Show =false;
                arrayAnswer.add(txtAnswer.getText().toString());
                arrayQuery.add(txtQuery.getText().toString());
                arrayLevel.add(level);
                arrayCheckBox.add(false);
                // The inputs are cleared only after their values have been copied into the lists.
                txtAnswer.setText("");
                txtQuery.setText("");
                adapter.notifyDataSetChanged();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ProgressDialog _progressDialog = new ProgressDialog(getActivity());
                _progressDialog.setCancelable(false);
                _progressDialog.setTitle(getContext().getString(R.string.pleaseWait));
                if (Show){
                    // Removing from the highest position down keeps lower positions valid:
                    // arrayIndex [3, 1] sorts to [1, 3], so row 3 goes first, then row 1.
                    Collections.sort(arrayIndex);
                    for (int i=arrayIndex.size()-1;i>=0;i--){
                        // index is a primitive int, so remove(index) removes by position in every
                        // list, including the Integer list arrayLevel, rather than by value.
                        int index =arrayIndex.get(i);

                        arrayAnswer.remove(index);
                        arrayQuery.remove(index);
                        arrayLevel.remove(index);
                        arrayCheckBox.remove(index);
                    }
                    // Cleared so the same positions are not removed again on the next delete.
                    arrayIndex.clear();
                    adapter.notifyDataSetChanged();
                }else {
                    for (int i=0;i<arrayAnswer.size();i++){

                        int PrimaryId = 0;
                        // The minimum id is read again for each pair, so each insert sees the one
                        // before it. With a smallest id of 5, the new rows get 4, 3, 2 and so on,
                        // staying below every existing id.
                        Cursor cursor = db.rawQuery("SELECT MIN(id) as mid FROM " + dbMain.tblName + " WHERE 1", null);
                        if (cursor.moveToFirst()) {
                            do {
                                PrimaryId = cursor.getInt(cursor.getColumnIndex("mid"));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        PrimaryId = PrimaryId - 1;

                        // Seconds since the epoch, stored as both time and start.
                        int time = (int) (System.currentTimeMillis() / 1000);
                        ContentValues values = new ContentValues();
                        values.put("id", PrimaryId);
                        // Every inserted card starts at level 1, with section, classroom and
                        // lesson set to 0.
                        values.put(dbMain.level, 1);
                        values.put(dbMain.section, 0);
                        values.put(dbMain.classroom, 0);
                        values.put(dbMain.lesson, 0);
                        values.put(dbMain.query, arrayQuery.get(i));
                        values.put(dbMain.answer, arrayAnswer.get(i));
                        values.put(dbMain.time, time);
                        values.put(dbMain.start, time);
                        values.put(dbMain.user, group);

                        db.insert(dbMain.tblName, null, values);
                    }

                    Toast.makeText(getActivity(),getContext().getString(R.string.addNewFlashCard), Toast.LENGTH_LONG).show();
                    // The toast and navigation run after the loop, even when there were no pending
                    // pairs.
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                _progressDialog.cancel();
            }
        });
        return v ;
    }

    /**
     * Row count follows arrayQuery; getItem and getItemId return null and 0 for every position.
     */
    public class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayQuery.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int p, View view, ViewGroup viewGroup) {
            View rowView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_add_custom_query_raw, viewGroup, false);
            return rowView;
        }
    }

}
