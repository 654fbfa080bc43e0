/*
 * Lets the user pick one of nine color themes. One shared click listener maps the pressed button's
 * id to a theme number from 0 to 8. It saves that number as "theme" in the "setting" preferences
 * with nightMode turned off, then starts MainActivity and closes the dialog.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;

public class dialog_theme extends AppCompatDialog {
    public dialog_theme(Context context) {
        super(context, R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme);
        setTitle(getContext().getString(R.string.settengTheme));
        // Final so the shared click listener below can capture it.
        final SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

        Button btn1 = (Button) findViewById(R.id.dialog_theme_btn1);
        Button btn2 = (Button) findViewById(R.id.dialog_theme_btn2);
        Button btn3 = (Button) findViewById(R.id.dialog_theme_btn3);
        Button btn4 = (Button) findViewById(R.id.dialog_theme_btn4);
        Button btn5 = (Button) findViewById(R.id.dialog_theme_btn5);
        Button btn6 = (Button) findViewById(R.id.dialog_theme_btn6);
        Button btn7 = (Button) findViewById(R.id.dialog_theme_btn7);
        Button btn8 = (Button) findViewById(R.id.dialog_theme_btn8);
        Button btn9 = (Button) findViewById(R.id.dialog_theme_btn9);

        // One listener serves all nine buttons and tells them apart by view id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so a view id not listed below saves theme 0, the same as the first
                // button.
                int theme=0;
                // Ids map in order, one less than the button number, so dialog_theme_btn4 gives
                // theme 3.
                switch (v.getId()){
                    case R.id.dialog_theme_btn1:{
                        theme=0;
                        break;
                    }
                    case R.id.dialog_theme_btn2:{
                        theme=1;
                        break;
                    }
                    case R.id.dialog_theme_btn3:{
                        theme=2;
                        break;
                    }
                    case R.id.dialog_theme_btn4:{
                        theme=3;
                        break;
                    }
                    case R.id.dialog_theme_btn5:{
                        theme=4;
                        break;
                    }
                    case R.id.dialog_theme_btn6:{
                        theme=5;
                        break;
                    }
                    case R.id.dialog_theme_btn7:{
                        theme=6;
                        break;
                    }
                    case R.id.dialog_theme_btn8:{
                        theme=7;
                        break;
                    }
                    case R.id.dialog_theme_btn9:{
                        theme=8;
                        break;
                    }
                }
                SharedPreferences.Editor she = sh.edit();
                she.putInt("theme",theme);
                // Choosing any theme also turns night mode off.
                she.putBoolean("nightMode",false);
                // commit() writes to disk before MainActivity is started below.
                she.commit();
                // Starts MainActivity from the dialog's context, then closes this dialog.
                getContext().startActivity(new Intent(getContext(),MainActivity.class));
                dismiss();
            }
        };

        btn1.setOnClickListener(click);
        btn2.setOnClickListener(click);
        btn3.setOnClickListener(click);
        btn4.setOnClickListener(click);
        btn5.setOnClickListener(click);
        btn6.setOnClickListener(click);
        btn7.setOnClickListener(click);
        btn8.setOnClickListener(click);
        btn9.setOnClickListener(click);
    }
}
