/*
 * Lets the user choose how many flashcards per day to aim for, from four fixed levels. count
 * starts at app.maxDailyGoal. Tapping a row only changes count and redraws the list so the
 * matching row is shaded. The Set Goal button writes count to app.maxDailyGoal and to the
 * "setting" preferences, then closes. Closing any other way keeps the old goal.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_daily_goal extends AppCompatDialog {

    /**
     * This is the currently highlighted goal. onCreate replaces the initial 20 with
     * app.maxDailyGoal.
     */
    int count = 20;
    public ListView _listView;
    public static adapter _Adapter;
    ArrayList<Daily_goal> arrayList = new ArrayList<>();

    public dialog_daily_goal(Context context) {
        super(context, R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_goal);
        count = app.maxDailyGoal;
        setTitle(getContext().getString(R.string.newChooseaDailyGoal));
        _listView = (ListView) findViewById(R.id.dialog_daily_goal_listView);


        Button btnSetGoal = (Button) findViewById(R.id.dialog_daily_goal_btnSetGoal);
        btnSetGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context;
                // The assignment inside the call both keeps the context and opens the "setting"
                // preferences.
                SharedPreferences sh = (context = getContext()).getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor shA = sh.edit();
                app.maxDailyGoal = count;

                // Stored under maxDailyGoal so it survives restarts. commit writes it before the
                // dialog closes.
                shA.putInt("maxDailyGoal", count);
                shA.commit();
                dismiss();
            }
        });


        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selection moves here. Nothing is saved until Set Goal is pressed.
                count = arrayList.get(i).count;
                _Adapter.notifyDataSetChanged();
            }
        });
        // The adapter is created after the click listener is set. No click can arrive before
        // onCreate returns, so the listener never sees it unset.
        _Adapter = new adapter();



        // Four goals of 10, 20, 30 and 50 cards, each with its label and picture. The order they
        // are added is the order shown.
        Daily_goal daily_goal = new Daily_goal();
        daily_goal.count = 10;
        daily_goal.name = getContext().getString(R.string.casual);
        daily_goal.idImage = R.drawable.daily_goal1;
        arrayList.add(daily_goal);

        Daily_goal daily_goal1 = new Daily_goal();
        daily_goal1.count = 20;
        daily_goal1.name = getContext().getString(R.string.regular);
        daily_goal1.idImage = R.drawable.daily_goal2;
        arrayList.add(daily_goal1);

        Daily_goal daily_goal2 = new Daily_goal();
        daily_goal2.count = 30;
        daily_goal2.name = getContext().getString(R.string.serious);
        daily_goal2.idImage = R.drawable.daily_goal3;
        arrayList.add(daily_goal2);

        Daily_goal daily_goal3 = new Daily_goal();
        daily_goal3.count = 50;
        daily_goal3.name = getContext().getString(R.string.insane);
        daily_goal3.idImage = R.drawable.daily_goal4;
        arrayList.add(daily_goal3);

        _listView.setAdapter(_Adapter);

    }

    /**
     * Rows are looked up by position in arrayList. getItem and getItemId return placeholders.
     */
    public class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_daily_goal, viewGroup, false);
            CardView cardView = (CardView) rowView.findViewById(R.id.row_daily_goal_root);
            TextView txt_count = (TextView) rowView.findViewById(R.id.row_daily_goal_txtCount);
            TextView txt_status = (TextView) rowView.findViewById(R.id.row_daily_goal_txtStatus);
            ImageView img_icon = (ImageView) rowView.findViewById(R.id.row_daily_goal_imageView);
            // The count is passed as a String into the numberFashcardPerday format, so 30 appears
            // as "30".
            txt_count.setText(String.format(getContext().getString(R.string.numberFashcardPerday), arrayList.get(i).count + ""));
            txt_status.setText(arrayList.get(i).name + "");
            img_icon.setImageResource(arrayList.get(i).idImage);
            // A row is shaded when its count equals the selected count. A stored goal other than
            // 10, 20, 30 or 50 shades no row. Each row is freshly inflated, so the shading never
            // carries over to another position.
            if(arrayList.get(i).count==count){
                // Black at alpha 50 out of 255 lays a light grey tint over the card.
                cardView.setBackgroundColor(Color.argb(50,0,0,0));
            }
            return rowView;

        }
    }

}
