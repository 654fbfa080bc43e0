/*
 * Lists the languages the app has translations for. A tap saves the choice, switches the process
 * locale and starts MainActivity. onCreate seeds English ("en"), then probes every asset locale
 * for a translated R.string.lang. arrayLan holds the codes and arrayLanName the display names at
 * matching indexes, and the inner adapter shows them.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class dialog_choice_language extends AppCompatDialog {
    public static ListView _listView;
    public static adapter _Adapter;

    /**
     * Parallel to arrayLanName: index i in both lists describes the same language.
     */
    public ArrayList<String> arrayLan = new ArrayList<>();
    public ArrayList<String> arrayLanName = new ArrayList<>();


    public dialog_choice_language(Context context) {
        super(context,R.style
                .dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_switch);
        setTitle("Select language");
        _listView = (ListView) findViewById(R.id.dialog_user_switch_listView);
        _Adapter = new adapter();
        _listView.setAdapter(_Adapter);
        final SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

        arrayLanName.add("English");
        arrayLan.add("en");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        Resources r = getContext().getResources();
        Configuration c = new Configuration(r.getConfiguration());

        // For each locale known to the assets, a Resources object is built for that locale and
        // another for the empty locale. A locale is listed only when its R.string.lang differs
        // from the default one, so locales that fall back to default resources are skipped. The
        // lang value itself becomes the stored code.
        String[] loc = r.getAssets().getLocales();
        for (int i = 0; i < loc.length; i++) {


            c.locale = new Locale(loc[i]);
            String s1 = new Resources(getContext().getAssets(), metrics, c).getString(R.string.lang);
            String s3 = new Resources(getContext().getAssets(), metrics, c).getString(R.string.lang_name);

            c.locale = new Locale("");
            String s2 = new Resources(getContext().getAssets(), metrics, c).getString(R.string.lang);
            if (!s1.equals(s2)) {
                arrayLan.add(s1);
                arrayLanName.add(s3);
            }
        }
        // Reapplies r's own configuration and metrics after the temporary Resources objects were
        // built on the same AssetManager.
        r.updateConfiguration(r.getConfiguration(), r.getDisplayMetrics());


        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor shE = sh.edit();
                // apply writes to disk in the background, but the in-memory preferences already
                // return the new "lan" value.
                shE.putString("lan", arrayLan.get(position));
                shE.apply();

                Locale locale = new Locale(arrayLan.get(position));
                // Sets both the JVM default locale and the resources configuration, so later
                // string lookups in this process use the chosen language.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                // Starting MainActivity rebuilds the main screen with the new locale's resources.
                getContext().startActivity(new Intent(getContext(), MainActivity.class));
            }
        });


    }


    /**
     * getItem and getItemId return placeholders. Rows are addressed only by position into the two
     * parallel lists.
     */
    public class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayLan.size();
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
            // A fresh row is inflated for every position, and convertView is not reused.
            View rowView = inflater.inflate(R.layout.row_select_language, parent, false);
            CardView cardView = (CardView) rowView.findViewById(R.id.row_select_language_CardView);
            TextView txt_Name = (TextView) rowView.findViewById(R.id.row_select_language_txtName);
            txt_Name.setText(arrayLanName.get(position));

            return rowView;
        }
    }


}
