/*
 * Plays a two-pass animation on one layout and then closes the screen. One second after creation,
 * the layout slides up 300 px while fading out over 1.5 s. It is then hidden, slid back over 300
 * ms and made opaque, and the slide and fade run again. The screen closes 1.5 s after the second
 * pass, about 5.8 s after start. Each step is started from the previous step's end listener, so
 * the steps run strictly in order.
 */
package com.tellatra.zabanak2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class activity_market_helpRate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_help_rate);


        final LinearLayout llGestor = findViewById(R.id.activity_market_help_linerlayoutGestor);
        // The layout stays hidden during the initial 1000 ms delay.
        llGestor.setVisibility(View.GONE);
        // Created on the main thread, this Handler posts to the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               llGestor.setVisibility(View.VISIBLE);

                // The slide and the fade run together on the same 1500 ms animator.
                llGestor.animate().translationY(-300)
                        .setDuration(1500)
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animation.setupStartValues();

                                llGestor.setVisibility(View.GONE);
                                // setListener on the view's single animator replaces the previous
                                // listener, so each end callback starts only the next step. The
                                // return slide runs while the view is hidden, and its alpha stays
                                // 0.
                                llGestor.animate().translationY(0)
                                        .setDuration(300)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                animation.setupStartValues();
                                                llGestor.setVisibility(View.VISIBLE);
                                                // The opacity is restored by hand because the return
                                                // slide did not animate alpha.
                                                llGestor.setAlpha(1.0f);
                                                llGestor.requestLayout();
                                                llGestor.animate().translationY(-300)
                                                        .alpha(0)
                                                        .setDuration(1500)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);


                                                                llGestor.setVisibility(View.GONE);
                                                                // The activity closes 1.5 s after the second fade
                                                                // ends.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        finish();
                                                                    }
                                                                }, 1500);
                                                            }
                                                        });
                                            }
                                        });
                            }
                        });
            }
        }, 1000);
    }
}
