/*
 * Shows the achievement held in achievemnt as a full-screen dialog over a transparent background.
 * It displays the image, name and unlock level, plays a win sound and, after 400 ms, streams
 * confetti from above the top edge. Close dismisses it.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class dialog_achievement extends AppCompatDialog {

  /**
   * onCreate reads this once on first show, so it must be filled before then. image and Name are
   * used as resource ids.
   */
  public    Achievemnt achievemnt=new Achievemnt();

    public dialog_achievement(@NonNull Context context) {
        super(context, R.style.WalkthroughTheme2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Matching the parent and clearing the background let the layout and the confetti cover
        // the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);




        setContentView(R.layout.dialog_achievement);

        ImageView imgAcievement = (ImageView) findViewById(R.id.dialog_achievement_imgAcievement);
        final    TextView txtNameAcievement=(TextView)findViewById(R.id.dialog_achievement_txtName);
        TextView  txtLevel           =(TextView) findViewById(R.id.dialog_achievement_txtLevel);
         Button btnCancel        =(Button) findViewById(R.id.dialog_achievement_btnCancel);

        imgAcievement.setImageResource(achievemnt.image);


        txtNameAcievement.setText(getContext().getString(achievemnt.Name));
        // The level goes in as text, so a level of 3 fills the string's placeholder with "3".
        txtLevel.setText(String.format(getContext().getString(R.string.unlock_level), ""+achievemnt.level));

         btnCancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 dismiss();
             }
         });


          final KonfettiView konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);




          MediaPlayer mp = MediaPlayer.create(getContext(),R.raw.win);
        mp.start();

        mp.setOnCompletionListener(app.releaseOnCompletion);
        // Returning false makes MediaPlayer call the completion listener after an error, so
        // app.releaseOnCompletion runs then too.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });


        Handler handlerr = new Handler();
        // getWidth is read when this runs, after layout has normally happened. Read in onCreate,
        // it would be 0.
        handlerr.postDelayed(new Runnable() {
            @Override
            public void run() {
                konfettiView.build()
                        .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA,Color.RED,Color.BLUE )
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(3000L)
                        .addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(new Size(12, 5f))
                        .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                        .stream(300, 500000L);
            }
        }, 400);


    }
}
