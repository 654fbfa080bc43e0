/*
 * Shows a full-screen celebration when the daily goal is reached. onCreate starts a slow endless
 * rotation of a light image, a shake on the cup, a win sound, and, 400 ms later, a long stream of
 * confetti; the close button dismisses the dialog. The sound player is the only resource it owns.
 * The completion listener or onStop releases it, whichever comes first, and clearing mPlayer keeps
 * the other from releasing it again.
 */
package com.tellatra.zabanak2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class dialog_award_daily_goal extends Dialog {

    /**
     * Current player, set to null once released so it is never released twice.
     */
    private MediaPlayer mPlayer;

    public dialog_award_daily_goal(Context context) {
        super(context, R.style.WalkthroughTheme);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.dialog_award_dily_goal);
        ImageView imgLight=(ImageView)findViewById(R.id.dialog_award_daily_goal_imgLight);
        final ImageView imgCup=(ImageView)findViewById(R.id.dialog_award_daily_goal_imgCup);
        TextView txtRandom=(TextView)findViewById(R.id.dialog_award_daily_goal_txtRandom);
        AppCompatButton btnClose=(AppCompatButton)findViewById(R.id.dialog_award_daily_goal_btnCention);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        final KonfettiView konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);
        // Pivots at 0.5 of the view's own width and height turn the image about its centre.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        txtRandom.setText(getContext().getString(R.string.goalReached));
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        // One full turn every 30 s, repeated forever, at constant speed because of the linear
        // interpolator.
        anim.setDuration(30000);


// Start animating the image
         imgLight.startAnimation(anim);
         Animation shake= AnimationUtils.loadAnimation(getContext(),R.anim.shake);
        imgCup.startAnimation(shake);


        final MediaPlayer mp=MediaPlayer.create(getContext(), R.raw.win);
        mPlayer=mp;
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mPlayer=null;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener after an error,
                // so the player is released there as well.
                return false;
            }
        });
        Handler handlerr=new Handler();
        // The view's width is read inside this runnable, 400 ms after onCreate, once layout has
        // had a chance to size it; in onCreate itself it is still 0.
        handlerr.postDelayed(new Runnable() {
            @Override
            public void run() {
                konfettiView.build()
                        .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA,Color.RED,Color.BLUE)
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(3000L)
                        .addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(new Size(12, 5f))
                        .setPosition(-50f,konfettiView.getWidth()+50f, -50f, -50f)
                        .stream(300, 500000L);
            }
        },400);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player if the sound is still playing when the dialog stops; the null check
        // skips a player the completion listener already released.
        if (mPlayer!=null) {
            mPlayer.release();
            mPlayer=null;
        }
    }
}
