/*
 * Offers nine theme colours on a help page. Tapping a button colours activity_help.root with that
 * button's own background colour at once, and stores the button's index as "theme" with night mode
 * switched off.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class fragment_help6 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_theme, container, false);
        // Held as final so the shared click listener below can write to it.
        final SharedPreferences sh=getContext().getSharedPreferences("setting",Context.MODE_PRIVATE);

        Button btn1=(Button)v.findViewById(R.id.dialog_theme_btn1),
                btn2=(Button)v.findViewById(R.id.dialog_theme_btn2),
                btn3=(Button)v.findViewById(R.id.dialog_theme_btn3),
                btn4=(Button)v.findViewById(R.id.dialog_theme_btn4),
                btn5=(Button)v.findViewById(R.id.dialog_theme_btn5),
                btn6=(Button)v.findViewById(R.id.dialog_theme_btn6),
                btn7=(Button)v.findViewById(R.id.dialog_theme_btn7),
                btn8=(Button)v.findViewById(R.id.dialog_theme_btn8),
                btn9=(Button)v.findViewById(R.id.dialog_theme_btn9);
        // One listener serves all nine buttons and tells them apart by view id.
        View.OnClickListener click=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button n maps to theme n-1, so btn4 stores 3; the 0 default applies only to a
                // view not in the switch, and only these nine buttons get this listener.
                int theme=0;
                switch (view.getId()){
                    case R.id.dialog_theme_btn1: theme=0;break;
                    case R.id.dialog_theme_btn2: theme=1;break;
                    case R.id.dialog_theme_btn3: theme=2;break;
                    case R.id.dialog_theme_btn4: theme=3;break;
                    case R.id.dialog_theme_btn5: theme=4;break;
                    case R.id.dialog_theme_btn6: theme=5;break;
                    case R.id.dialog_theme_btn7: theme=6;break;
                    case R.id.dialog_theme_btn8: theme=7;break;
                    case R.id.dialog_theme_btn9: theme=8;break;
                }
                // Each button's background must be a plain ColorDrawable, or this cast throws.
                activity_help.root.setBackgroundColor(
                        ((ColorDrawable)view.getBackground()).getColor()
                );
                SharedPreferences.Editor she=sh.edit();
                she.putInt("theme",theme);
                // Choosing a colour theme always turns night mode off.
                she.putBoolean("nightMode",false);
                // commit writes synchronously, so the choice is on disk before the click returns.
                she.commit();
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




        return v;}
}
