/*
 * Shows the pending entries in activityAddQuery.arrayList as a checklist and inserts the ticked
 * ones into the main question table. arrayEnable runs parallel to that list by index: row clicks
 * and checkboxes flip its flags, getView reads them back, and the submit handler inserts only rows
 * whose flag is true. The list must be filled before this fragment is constructed, because the
 * flag array is sized from it then. onDestroy empties the list so the next batch starts clean.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class fragmentAdd extends Fragment {

    Button btnSubmit;
    /**
     * Holds one flag per pending entry and is sized when the fragment object is created, so the
     * shared list must keep that size while this fragment lives.
     */
    boolean[] arrayEnable = new boolean[activityAddQuery.arrayList.size()];

    /**
     * When true, submit gives each entry a fresh negative id in place of the id already stored on
     * it.
     */
    public boolean autoId = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add, container, false);
        ListView _listView = (ListView) v.findViewById(R.id.fragmentAdd_listView);
        btnSubmit = (Button) v.findViewById(R.id.fragmentAdd_list_btnSubmit);

        final list_Adapter _list_Adapter = new list_Adapter();
        _listView.setAdapter(_list_Adapter);

        final SQLiteDatabase db = ((AnalyticsApplication) getActivity().getApplicationContext()).sq;

        // Every entry starts selected, so the first label shows the full count in parentheses, for
        // example 5 for five entries.
        for (int i = 0; i < arrayEnable.length; i++) {
            arrayEnable[i] = true;
        }
        btnSubmit.setText(getResources().getString(R.string.submit) + "( " + arrayEnable.length + " )");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group comes from the "setting" preferences, defaults to 1 and is written to
                // each row's user column.
                int group = getActivity().getSharedPreferences("setting", getActivity().MODE_PRIVATE).getInt("group", 1);
                for (int i = 0; i < arrayEnable.length; i++) {
                    if (arrayEnable[i]) {
                        if (autoId) {
                            // new entries get a negative id one below the current minimum
                            int PrimaryId = 0;

                            String sss = "select min(id) as minId from tblQuery";

                            Cursor cursor = db.rawQuery(sss, null);
                            if (cursor.moveToFirst()) {
                                do {
                                    PrimaryId = cursor.getInt(cursor.getColumnIndex("minId"));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            // Each insert lowers the table minimum, so repeated lookups in this
                            // loop keep ids distinct: a minimum of -3 gives -4 and then -5.
                            PrimaryId--;

                            activityAddQuery.arrayList.get(i).id = PrimaryId;

                            // A positive minimum such as 5 becomes 4 after decrementing and is
                            // then negated to -4. A minimum of 0 gives -1, which needs no flip.
                            if (activityAddQuery.arrayList.get(i).id >= 0) {
                                activityAddQuery.arrayList.get(i).id *= -1;
                            }
                        }
                        // Each row starts at level 1, start and time both get the current Unix
                        // time in seconds, and only the entry's first answer is stored.
                        ContentValues values = new ContentValues();
                        values.put("id", activityAddQuery.arrayList.get(i).id);
                        values.put(dbMain.level, 1);
                        values.put(dbMain.section, activityAddQuery.arrayList.get(i).section);
                        values.put(dbMain.classroom, activityAddQuery.arrayList.get(i).classroom);
                        values.put(dbMain.lesson, activityAddQuery.arrayList.get(i).lesson);
                        values.put(dbMain.query, activityAddQuery.arrayList.get(i).str_query);
                        values.put("title", activityAddQuery.arrayList.get(i).getTitle());

                        values.put(dbMain.answer, activityAddQuery.arrayList.get(i).getAnswer(0));
                        values.put(dbMain.start, (int) (System.currentTimeMillis() / 1000L));
                        values.put(dbMain.time, (int) (System.currentTimeMillis() / 1000L));
                        values.put(dbMain.user, group);

                        db.insert(dbMain.tblName, null, values);
                    }

                }
                // Disabling the button before leaving stops another tap from inserting the same
                // rows again.
                btnSubmit.setEnabled(false);
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });

        _listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                Toast.makeText(getActivity(), "" + activityAddQuery.arrayList.get(position).getAnswer(0), Toast.LENGTH_LONG).show();

                return true;
            }
        });

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Invalidating the adapter makes getView rebuild the rows, so the checkbox and
                // image show the toggled flag.
                if (arrayEnable[position])

                    arrayEnable[position] = false;
                else
                    arrayEnable[position] = true;

                _list_Adapter.notifyDataSetInvalidated();
            }
        });

        return v;
    }

    public class list_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activityAddQuery.arrayList.size();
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
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = mInflater.inflate(R.layout.row_fragment_add, parent, false);

            TextView txt_Query = (TextView) rowView.findViewById(R.id.row_fragmentAdd_txtQuery);
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.row_fragmentAdd_checkBox1);
            final ImageView imageView = (ImageView) rowView.findViewById(R.id.row_fragmentAddimageView1);

            // Checkbox changes write into arrayEnable and recount the true flags to relabel the
            // button. With three of five ticked, the label is the submit text followed by " 3",
            // without parentheses.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    arrayEnable[position] = isChecked;
                    if (isChecked)
                        imageView.setVisibility(View.VISIBLE);
                    else
                        imageView.setVisibility(View.INVISIBLE);

                    int lengh = 0;
                    for (int i = 0; i < arrayEnable.length; i++) {
                        if (arrayEnable[i]) lengh++;
                    }
                    btnSubmit.setText(getResources().getString(R.string.submit) + " " + lengh);
                }

            });

            // The listener is attached before this call, so if restoring the stored state changes
            // the box, the listener also relabels the button.
            checkBox.setChecked(arrayEnable[position]);

            if (arrayEnable[position])
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.INVISIBLE);

            // Literal backslash-n pairs in the stored text become real line breaks. A null text
            // leaves the layout's default text.
            if (activityAddQuery.arrayList.get(position).str_query != null)
                txt_Query.setText(activityAddQuery.arrayList.get(position).str_query.replaceAll("\\\\n", "\\\n"));

            return rowView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragmentAdd created after this sizes its flags from whatever is added to the list
        // next.
        activityAddQuery.arrayList.clear();
    }
}
