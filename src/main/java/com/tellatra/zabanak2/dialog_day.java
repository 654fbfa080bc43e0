/*
 * Shows one editable row per level of the current group and writes the edited values back to
 * tblLevel when the user submits. onCreate reads the group id from the "setting" preferences, with
 * 1 as the default, loads that group's levels through dbMain.getAllLevel, and hands them to an
 * inner adapter. Each row's text watcher writes straight into the shared arrayCustomTime list.
 * Nothing reaches the database until Submit loops over that list; Cancel dismisses and leaves the
 * stored levels as they were.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_day extends AppCompatDialog {

    list_Adapter _Adapter;
    ListView list;
    /**
     * Working copy of the group's levels. Rows edit these objects in place, and Submit reads them
     * back.
     */
    ArrayList<User_Flash> arrayCustomTime;

    public dialog_day(Context context) {
        super(context,R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_day);

        final Button     btnSubmit  = (Button)     findViewById(R.id.day_dialog_btnSubmit);
        Button     btnCancel  = (Button)     findViewById(R.id.day_dialog_btnCancel);
        list = (ListView) findViewById(R.id.day_dialog_listView);

        arrayCustomTime = new ArrayList<>();
        setTitle(getContext().getString(R.string.settingTime));
        int idGroup = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("group", 1);
        arrayCustomTime = dbMain.getAllLevel(getContext(),idGroup);

        // Copied into a final local so the Submit listener below can capture it.
        final int finalIdGroup = idGroup;
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SQLiteDatabase   db = ((AnalyticsApplication)     getContext().getApplicationContext()).sq;

                // One UPDATE per level, matching both the level id and the group, so rows with the
                // same id in other groups keep their values.
                for (int i=0;i<arrayCustomTime.size();i++)
                {
                    db.execSQL("UPDATE tblLevel SET level = " + arrayCustomTime.get(i).level + " where id = "+arrayCustomTime.get(i).id + " and idGroup="+ finalIdGroup+";");
                }
                dismiss();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _Adapter = new list_Adapter();
        list.setAdapter(  _Adapter  );

    }


    /**
     * Adapter over arrayCustomTime. A row's position is also the index of the level it edits.
     */
    public class list_Adapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return arrayCustomTime.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row, so every row gets its own watcher tied to its own
            // position.
            LayoutInflater inflater =  (LayoutInflater)  getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.row_dialog_day, parent, false);

            TextView txt_Level     = (TextView)  rowView.findViewById(R.id.row_dialog_day_txtLevel);
            final  EditText EditText_day     = (EditText)  rowView.findViewById(R.id.row_dialog_day_editText);


            // Labels are 1-based: position 0 shows as level 1.
            txt_Level.setText( getContext().getString(R.string.level) + " " +  (position +1));

            EditText_day.setText("" +  (arrayCustomTime.get(position).level));

            EditText_day.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field writes "0" back into it. That setText fires this watcher
                    // again with "0", which then stores level 0. Any other text is parsed and
                    // stored; typing 7, for example, sets this level to 7.
                    if (s.toString().equals(""))
                        EditText_day.setText("0");
                    else
                        arrayCustomTime.get(position).level =  Integer.parseInt(s.toString());
                }
            });

            return rowView;
        }
    }


}
