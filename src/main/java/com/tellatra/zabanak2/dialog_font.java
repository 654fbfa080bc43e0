/*
 * Lets the user pick one of four text sizes from cards and saves the choice. One shared listener
 * maps the tapped card to a size, stores it in MainActivity.sizeFont and in the "setting"
 * preferences under "sizefont", then closes the dialog.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.view.View;

public class dialog_font extends AppCompatDialog
{
    protected dialog_font(Context context) {
        super(context,R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font);

        CardView btnSmall = (CardView) findViewById(R.id.dialog_font_btnFontSmall);
        CardView btnNormal = (CardView) findViewById(R.id.dialog_font_btnFontNormal);
        CardView btnLarg = (CardView) findViewById(R.id.dialog_font_btnFontLarg);
        CardView btnHighLarg = (CardView) findViewById(R.id.dialog_font_btnFontHighLarg);

        setTitle (getContext().getString(R.string.settingFont) );


        final SharedPreferences sh = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        sh.getInt("sizefont", 20);


        // Sizes by card: small 15, normal 20, large 25, very large 30. An unmatched id keeps the
        // default of 20. Tapping the large card, for instance, stores 25.
        View.OnClickListener linster = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int size = 20;

                switch (v.getId()) {
                    case R.id.dialog_font_btnFontSmall:
                        size = 15;
                        break;

                    case R.id.dialog_font_btnFontNormal:
                        size = 20;
                        break;

                    case R.id.dialog_font_btnFontLarg:
                        size = 25;
                        break;

                    case R.id.dialog_font_btnFontHighLarg:
                        size = 30;
                        break;

                }

                // The static field updates the value for the running app. commit writes the
                // preference synchronously, so it is stored before the dialog is dismissed.
                SharedPreferences.Editor shEditor = sh.edit();
                MainActivity.sizeFont = size;
                shEditor.putInt("sizefont", size);
                shEditor.commit();

                dismiss();


            }
        };



        btnSmall.setOnClickListener(linster);
        btnNormal.setOnClickListener(linster);
        btnLarg.setOnClickListener(linster);
        btnHighLarg.setOnClickListener(linster);


    }
}
