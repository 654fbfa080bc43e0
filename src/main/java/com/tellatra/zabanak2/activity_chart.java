/*
 * Plots the current group's success percentage per level as a line chart. The group id comes from
 * the "setting" preferences, with 1 as the default. dbMain.getUser supplies lenghLevel, which sets
 * the x-axis range, and each tblStatistics row for the group becomes one point at x = level. Both
 * y axes run from 0 to 100, touch is disabled, and the background is tinted with the theme accent.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_chart extends AppCompatActivity {



    ArrayList<Integer> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it, and
        // colorAccent is resolved from it further down.
        setTheme(app.getTheme(getApplicationContext()));

        setContentView(R.layout.fragment_chart);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        SharedPreferences sh = getSharedPreferences("setting", MODE_PRIVATE);
        int idUser = sh.getInt("group", 1);

        User_Flash user_flash = dbMain.getUser(idUser, getApplicationContext());

        LineChart barChart = (LineChart) findViewById(R.id.chart);


        List<Entry> entries = new ArrayList<>();


        dbMain mm = new dbMain(getApplicationContext());
        SQLiteDatabase db = mm.getWritableDatabase();
        // One row per level record of this group; rows are added as points in cursor order.
        Cursor c2 = db.rawQuery("select * from tblStatistics where idGroup=" + idUser, null);
        if (c2.moveToFirst()) {
            do {

                int idGoup = c2.getInt(c2.getColumnIndex("idGroup"));
                int right = c2.getInt(c2.getColumnIndex("right"));
                int forget = c2.getInt(c2.getColumnIndex("forget"));
                int level = c2.getInt(c2.getColumnIndex("level"));
                int avrage = 0;
                // Guards against dividing by zero; the integer division truncates, e.g. right 7,
                // forget 2 gives 700 / 9 = 77.
                if ((right + forget) > 0) {
                    avrage = right * 100 / (right + forget);
                }
                // BarEntry extends Entry, so it fits this list; x is the level and y the
                // percentage.
                entries.add(new BarEntry(level, avrage));

            } while (c2.moveToNext());
        }
        c2.close();
        // The cursor and database are closed once all points are read; the chart keeps only the
        // entries.
        db.close();

        TypedValue typedValue = new TypedValue();
        activity_chart.this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;

        LineDataSet dataSet = new LineDataSet(entries, "");

        dataSet.setDrawValues(false);

        dataSet.setCircleColor(color);
        // Accent-colored circles with radius 16 and a hole of 10, joined by a white line of width
        // 6.
        dataSet.setCircleRadius(16);
        dataSet.setCircleHoleRadius(10);

        dataSet.setColor(Color.WHITE);
        dataSet.setValueTextSize(20);
        dataSet.setLineWidth(6);

        LineData data = new LineData(dataSet);
        barChart.setData(data);
        barChart.getAxisRight().setTextColor(Color.WHITE);
        barChart.getAxisRight().setTextSize(25);


        YAxis axis = barChart.getAxisLeft();
        // Both y axes share the 0–100 range so they line up; the left axis labels are blanked
        // below and the right axis shows percentages.
        axis.setAxisMaxValue(100f);
        axis.setAxisMinValue(0);
        axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axis.setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawAxisLine(false);

        barChart.getAxisRight().setAxisMaxValue(100f);
        barChart.getAxisRight().setAxisMinValue(0f);
        XAxis xAxis = barChart.getXAxis();


        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis spans 1 to lenghLevel with up to lenghLevel labels, not forced; e.g.
        // lenghLevel 5 gives labels 1 to 5.
        xAxis.setAxisMaximum(user_flash.lenghLevel);
        xAxis.setAxisMinimum(1);
        xAxis.setLabelCount(user_flash.lenghLevel, false);
        xAxis.setDrawAxisLine(false);


        barChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });


        barChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ((int) value) + "%";
            }


        });
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                System.out.println(value);
                // Rounds each x value to the nearest integer, so labels show whole level numbers.
                return Math.round(value) + "";
            }
        });
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(25);

        barChart.setHovered(false);
        barChart.getLegend().setEnabled(false);
        barChart.setDescription(null);
        // The chart is display-only: touch, drag and scaling are all turned off.
        barChart.setTouchEnabled(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setDrawBorders(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(false);


        // The background is the accent color at alpha 210 out of 255.
        int mm1 = Color.argb(210, Color.red(color), Color.green(color), Color.blue(color));
        root.setBackgroundColor(mm1);
        barChart.invalidate(); // refresh


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so custom fonts apply to the chart labels and views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
