/*
 * Records microphone audio into a cache file, plays it back with a seek bar, and closes with a
 * result in mode. The record button alternates between two actions: starting a new MediaRecorder
 * with a once-a-second counter, and stopRecord, which reveals the playback area, enables Ok and
 * plays the file through startMousic. Each play rebuilds the shared player mp, and the runnable r
 * polls it every 100 ms to move the seek bar. onStop ends the player, the recorder and both
 * timers, while pach and mode stay readable on the object.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

public class dialogReecordAudio extends AppCompatDialog {

    public ImageView btnPlay,btnRecord;
    public SeekBar seekBar;
    Button btnOk,btnCancel;
    public MediaRecorder recorder;
    /**
     * Starts as an unprepared player, so the first isPlaying check is false and the first release
     * in startMousic has an object to act on.
     */
    public MediaPlayer mp =new MediaPlayer();
    private Handler mHandler = new Handler();
    Runnable r,runnableTime;
    private Handler handlerTime = new Handler();
    TextView txtTime;
    /**
     * True from a successful recorder start until the next record click.
     */
    boolean isRecourd=false;
    RelativeLayout relativeLayout;
    int time=0;
    public String pach="";


    /**
     *  0 ok
     *  1 can
     */
    public int mode=1;

    public dialogReecordAudio(Context context) {
        super(context ,R.style.dialogAlert  );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reecord_audio);
        setTitle(getContext().getString(R.string.recourdSound));

        // Each onCreate makes a new name from the current milliseconds, such as <cache
        // dir>/1234.mp3, and both the recorder and the player use it.
        pach=getContext().getCacheDir()+"/"+System.currentTimeMillis()+".mp3";
        Log.e("test" ,pach );






        this.btnRecord =  findViewById(R.id.dialog_reecord_audio_btnRecord);
        this.btnPlay = findViewById(R.id.dialog_reecord_audio_btnPlay);
        this.btnOk=(Button) findViewById(R.id.dialog_reecord_audio_btnOk) ;
        this.btnCancel=(Button) findViewById(R.id.dialog_reecord_audio_btnCansel) ;
        this.seekBar= (SeekBar) findViewById(R.id.dialog_reecord_audio_seekBar);
        this.txtTime=(TextView) findViewById(R.id.dialog_reecord_audio_txtTime);
        this.relativeLayout=(RelativeLayout)findViewById(R.id.dialog_reecord_audio_RelativeLayout);


        // The playback controls stay hidden until the first stopRecord.
        relativeLayout.setVisibility(View.GONE);


        // Ok stays off until a stop that produced audio.
        btnOk.setEnabled(false);


        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isRecourd){

                    try {
                        btnRecord.setImageResource(R.drawable.ic_av_mic_green);

                        recorder=new MediaRecorder();
                        // MediaRecorder needs this order: source, output format, encoder, output
                        // file, prepare, then start. A setter called out of order throws
                        // IllegalStateException, which the catch below handles as a
                        // RuntimeException.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.setOutputFile(pach);
                        recorder.prepare();
                        recorder.start();

                        time=0;
                        txtTime.setText("0");
                        // The first tick comes after one second, and runnableTime then reposts
                        // itself until stopRecord or onStop removes it. It is assigned later in
                        // onCreate, but before any click can run this.
                        handlerTime.postDelayed(runnableTime, 1000);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        // Not recording (prepare or start failed, or the microphone is busy), so
                        // the state does not flip.
                        return;
                    }
                    
                }else {
                    stopRecord();
                    
                }
                
                // Flips the record state after every click that started or stopped. The next
                // click stops instead of starts.
                isRecourd=isRecourd ? false: true;

            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                      // Stopping here leaves mp stopped, so the next click finds it not playing
                      // and builds a fresh player that plays from the beginning.
                      if (!mp.isPlaying()){
                        startMousic();
                    }else {
                         mp.stop();
                    }


            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode=0;
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode=1;
                dismiss();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek. Progress is in milliseconds because the max is the
                // duration.
                if (mp !=null && fromUser){
                    mp.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Handler() binds to the looper of the thread running onCreate, the UI thread, so r and
        // runnableTime change views on that thread.
        mHandler = new Handler();
        //Make sure you update Seekbar on UI thread
        r = new Runnable() {
            @Override
            public void run() {
                // Polling ends by itself once playback finishes or is stopped, and startMousic
                // posts r again for each new play.
                if (mp.isPlaying()) {
                    int mediaPos_new = mp.getCurrentPosition();
                    int mediaMax_new = mp.getDuration();
                    seekBar.setMax(mediaMax_new);
                    seekBar.setProgress(mediaPos_new);
                    mHandler.postDelayed(this, 100);
                }
            }
        };
        
        
        handlerTime = new Handler();

        runnableTime = new Runnable() {
            @Override
            public void run() {
                time++;
                txtTime.setText(""+time);
                handlerTime.postDelayed(this, 1000); //run time

            }
        };

        
        

    }

   @Override
   protected void onStop() {
       super.onStop();

       mp.stop();
       // A dialog stops when it is dismissed: the player, the recorder and both timers end here.
       mp.release();
       mHandler.removeCallbacks(r);
       handlerTime.removeCallbacks(runnableTime);
       // recorder is null only when record was never clicked.
       if (recorder != null) recorder.release();
   }

    /**
     * Shows the playback area, enables Ok (disabled again when no audio came), stops the recorder
     * and the seconds counter, then plays the new file back.
     */
    public void  stopRecord(){
        relativeLayout.setVisibility(View.VISIBLE);
        btnOk.setEnabled(true);

        btnRecord.setImageResource(R.drawable.ic_av_mic_red);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio came: there is no recording to keep.
            btnOk.setEnabled(false);
        }
        // Removed after the stop attempt, so the counter ends whether or not audio was captured.
        handlerTime.removeCallbacks(runnableTime);
        
        startMousic();
    }

    public void startMousic(){
        try {

            // Every play builds a fresh MediaPlayer from the file, after releasing the last one.
            // prepare is synchronous, so duration is known right after.
            mp.release();
            mp = new MediaPlayer();
            mp.setDataSource(pach);
            mp.prepare();
            mp.start();

            // The max is the duration in milliseconds, so a 3.2 s recording gives 3200 and
            // progress maps straight to seekTo.
            seekBar.setMax(mp.getDuration());
            mHandler.postDelayed(r, 100);

        } catch (IOException e) {
            // On a missing or unreadable file, mp is left new and unprepared, and r is not posted.
            e.printStackTrace();
        }
    }
}
