/*
 * Shows a 24-hour time picker preset to the stored daily goal time, or 21:00 when nothing is
 * saved. Submit writes the picked time back to the "setting" preferences under dailyGoalHour and
 * dailyGoalMinuter, then closes. Cancel closes without saving.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

public class dialog_timepiker extends AppCompatDialog {
    public dialog_timepiker(Context context) {
        super(context);
    }

    public int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timepiker);
        Button btnSubmit = (Button) findViewById(R.id.dialog_timePicker_btnSubmit);
        Button btnCancel = (Button) findViewById(R.id.dialog_timePicker_btnCancel);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.dialog_timePicker_timePicker);

        final SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        int dailyGoalHour = sh.getInt("dailyGoalHour", 21);
        // The key is spelled "dailyGoalMinuter"; the save below uses the same spelling, so both
        // must change together.
        int dailyGoalMinute = sh.getInt("dailyGoalMinuter", 0);

        // 24-hour view, so the default hour 21 shows as 21 rather than a 12-hour value.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(dailyGoalHour);
        timePicker.setCurrentMinute(dailyGoalMinute);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor shEditor = sh.edit();
                // getCurrentHour returns 0 to 23 whichever view mode is set, matching what is read
                // back above.
                shEditor.putInt("dailyGoalHour", timePicker.getCurrentHour());
                shEditor.putInt("dailyGoalMinuter", timePicker.getCurrentMinute());
                shEditor.commit();
               dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
