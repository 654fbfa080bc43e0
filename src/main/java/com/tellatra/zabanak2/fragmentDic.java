/*
 * Looks up words in a separate dictionary database as the user types. The host calls m with the
 * current text; m picks a per-letter table and loads up to 30 prefix matches into two parallel
 * lists, which Adapter renders. The english flag from the last search decides, for all rows at
 * once, which list fills which TextView and how each is aligned. Tapping a row hands the pair to
 * diaog_add, and a long press passes the row's query text to TtsManager with "US". m depends on db
 * and _Adapter, which are set only in onCreateView.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class fragmentDic extends Fragment {

    /**
     * Index i of arrayQuery and arrayAnswer belongs to the same row, because m clears both
     * together and adds to both in each loop pass.
     */
    public ArrayList<String> arrayQuery = new ArrayList<>();
    public ArrayList<String> arrayAnswer = new ArrayList<>();

    public SQLiteDatabase db;
    public dbDic _dbDic;
    public Adapter _Adapter;

    boolean english = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dic, container, false);

        ListView list = (ListView) v.findViewById(R.id.fragment_dic_listView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final diaog_add _dilog_add = new diaog_add(getActivity());
                _dilog_add.answer = arrayAnswer.get(position);
                _dilog_add.query = arrayQuery.get(position);
                _dilog_add.show();
            }
        });

        final TtsManager t = new TtsManager(getActivity(), "EN");

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                t.initOrInstallTts(arrayQuery.get(position), "US");
                return true;
            }
        });

        // The helper is opened only when absent, so a recreated view reuses the open database.
        // onDestroy closes it and sets it to null so the next creation opens it again.
        if (_dbDic == null) {
            _dbDic = new dbDic(getActivity());
            db = _dbDic.getWritableDatabase();
        }

        MainActivity.mode = false;

        _Adapter = new Adapter();

        list.setAdapter(_Adapter);


        return v;
    }

    @Override
    public void onDestroy() {
        if (_dbDic != null) {
            _dbDic.close();
            _dbDic = null;
        }
        super.onDestroy();
    }

    public void m(String s) {

        arrayQuery.clear();
        arrayAnswer.clear();

        // Empty input only clears the lists and refreshes the view, without querying the database.
        if (s.length() == 0 || s.equals(""))

        {
            arrayQuery.clear();
            arrayAnswer.clear();

            _Adapter.notifyDataSetChanged();

        } else {

            // Codes 97 to 122 are lowercase a to z. Any other first character, including an
            // uppercase Latin letter or a digit, takes the Persian branch, where fa maps unlisted
            // characters to 1.
            int ascii = s.charAt(0);

            String sql;

            // the table is chosen by the first letter: etlex_<a-z> for English, telex_<index> for Persian
            if (ascii >= 97 && ascii <= 122) {
                english = true;
                // Only the typed text is bound as a parameter; the table name is built from the
                // first character. For "ca" this searches etlex_c with "ca%", returns the shortest
                // matches first and then alphabetically, and stops at 30 rows.
                sql = "SELECT * FROM etlex_" + s.charAt(0) + " WHERE _id like ? order BY length(_id),_id ASC LIMIT 30";

            } else {
                english = false;
                sql = "SELECT * FROM telex_" + fa(s.charAt(0) + "") + " WHERE _id like ? order BY length(_id),_id ASC LIMIT 30";
            }

            Cursor cursor = db.rawQuery(sql, new String[]{s + "%"});

            if (cursor.moveToFirst()) {

                do {
                    // English tables keep the headword in _id and the translation in tentry.
                    // Persian tables keep the headword in _id and the English text in eentry.
                    if (english) {

                        String en = cursor.getString(cursor.getColumnIndex("_id"));
                        String fa = cursor.getString(cursor.getColumnIndex("tentry"));

                        arrayQuery.add(en);
                        arrayAnswer.add(fa);

                    } else {

                        // The English text goes into arrayQuery and the Persian headword into
                        // arrayAnswer, so a long press on a Persian result speaks the English
                        // side.
                        String en = cursor.getString(cursor.getColumnIndex("_id"));
                        String fa = cursor.getString(cursor.getColumnIndex("eentry"));
                        arrayQuery.add(fa);
                        arrayAnswer.add(en);

                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            _Adapter.notifyDataSetChanged();

        }
    }

    public class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayQuery.size();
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

            View rowView = mInflater.inflate(R.layout.fragment_dic_raw, parent, false);

            TextView txt_Query = (TextView) rowView.findViewById(R.id.fragment_dic_raw_txtQuery);
            TextView txt_Answer = (TextView) rowView.findViewById(R.id.fragment_dic_raw_txtAnswer);

            // Gravity 3 is LEFT and 5 is RIGHT. English results put the headword on the left and
            // the translation on the right. Persian results swap both the lists and the alignment,
            // so the Persian headword sits right-aligned in txt_Query. Html.fromHtml renders any
            // markup in the stored text.
            if (english) {
                txt_Query.setText(Html.fromHtml(arrayQuery.get(position)));
                txt_Answer.setText(Html.fromHtml(arrayAnswer.get(position)));
                txt_Answer.setGravity(5);
                txt_Query.setGravity(3);

            } else {
                txt_Answer.setGravity(3);
                txt_Query.setGravity(5);
                txt_Answer.setText(Html.fromHtml(arrayQuery.get(position)));
                txt_Query.setText(Html.fromHtml(arrayAnswer.get(position)));

            }
            return rowView;
        }
    }

    // index of the Persian dictionary table for a given first letter
    int fa(String ch) {

        // Returns a table number from 1 to 33 in the order of the chain below, so "ب" gives 3. A
        // character not listed gives 1, the same as "آ".
        int i = 1;

        if (ch.equals("آ"))
            i = 1;
        else if (ch.equals("ا"))
            i = 2;
        else if (ch.equals("ب"))
            i = 3;
        else if (ch.equals("پ"))
            i = 4;
        else if (ch.equals("ت"))
            i = 5;
        else if (ch.equals("ث"))
            i = 6;
        else if (ch.equals("ج"))
            i = 7;
        else if (ch.equals("چ"))
            i = 8;
        else if (ch.equals("ح"))
            i = 9;
        else if (ch.equals("خ"))
            i = 10;
        else if (ch.equals("د"))
            i = 11;
        else if (ch.equals("ذ"))
            i = 12;
        else if (ch.equals("ر"))
            i = 13;
        else if (ch.equals("ز"))
            i = 14;
        else if (ch.equals("ز"))
            i = 14;
        else if (ch.equals("ژ"))
            i = 15;
        else if (ch.equals("س"))
            i = 16;
        else if (ch.equals("ش"))
            i = 17;
        else if (ch.equals("ص"))
            i = 18;
        else if (ch.equals("ض"))
            i = 19;
        else if (ch.equals("ط"))
            i = 20;
        else if (ch.equals("ظ"))
            i = 21;
        else if (ch.equals("ع"))
            i = 22;
        else if (ch.equals("غ"))
            i = 23;
        else if (ch.equals("ک"))
            i = 24;
        else if (ch.equals("گ"))
            i = 25;
        else if (ch.equals("ف"))
            i = 26;
        else if (ch.equals("ق"))
            i = 27;
        else if (ch.equals("ل"))
            i = 28;
        else if (ch.equals("م"))
            i = 29;
        else if (ch.equals("ن"))
            i = 30;
        else if (ch.equals("و"))
            i = 31;
        else if (ch.equals("ه"))
            i = 32;
        else if (ch.equals("ی"))
            i = 33;

        return i;
    }


}
