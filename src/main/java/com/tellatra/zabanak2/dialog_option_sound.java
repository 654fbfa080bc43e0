/*
 * Text-to-speech settings dialog: a pitch slider, a rate slider and an accent spinner, each saved
 * in the "setting" SharedPreferences under "SpeechPitchSeekBar", "RateSeekBar" and "LocalLan",
 * plus a button that opens the system TTS settings. Slider positions are stored as floats scaled
 * by 0.1 and read back scaled by 10. A TtsManager for "EN" is built in onCreate before the layout
 * is set.
 */
package com.tellatra.zabanak2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

public class dialog_option_sound extends Dialog {
  public   dialog_option_sound(Context context) {
        super(context);

        }

  /**
   * Maps a slider position to the stored float: position 13 gives 1.3, so pitch 0–20 becomes
   * 0.0–2.0 and rate 0–10 becomes 0.0–1.0.
   */
  public   float getConvertedValue(final int intVal){
        return .10f * intVal;
        }


  @Override
protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new TtsManager(getContext(), "EN");
        setContentView(R.layout.dialog_option_sound);

     Button btnTest=(Button)findViewById(R.id.dialog_option_sund_btn);
     Button btnAdvenceTTs=(Button)findViewById(R.id.dialog_option_sund_advence_btn);
      final SeekBar SpeechPitchSeekBar=(SeekBar)findViewById(R.id.dialog_option_sund_SpeechPitch_seek);
      final SeekBar RateSeekBar=(SeekBar)findViewById(R.id.dialog_option_sund_Rate_seek);
      final SharedPreferences sh=getContext().getSharedPreferences("setting",Context.MODE_PRIVATE);
      // Maximums are set before setProgress, because setProgress limits the value to the current
      // maximum.
      SpeechPitchSeekBar.setMax(20);
      RateSeekBar.setMax(10);
      // The stored float times 10 is truncated to an int; with no stored value the default is the
      // slider's current position converted, which converts back to that same position.
      SpeechPitchSeekBar.setProgress((int) (sh.getFloat("SpeechPitchSeekBar",getConvertedValue(SpeechPitchSeekBar.getProgress()))*10));
      RateSeekBar.setProgress((int) (sh.getFloat("RateSeekBar",getConvertedValue(RateSeekBar.getProgress()))*10));

        final String savedLan=sh.getString("LocalLan","US");

      SpeechPitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {

          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
              // Saves only when the user lets go of the slider, not on each step of a drag; commit
              // writes synchronously.
              sh.getFloat("SpeechPitchSeekBar",getConvertedValue(seekBar.getProgress()));
              SharedPreferences.Editor  she=sh.edit();
              she.putFloat("SpeechPitchSeekBar",getConvertedValue(seekBar.getProgress()));
              she.commit();
          }
      });

      RateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {

          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
              sh.getFloat("RateSeekBar",getConvertedValue(seekBar.getProgress()));
              SharedPreferences.Editor  she=sh.edit();
              she.putFloat("RateSeekBar",getConvertedValue(seekBar.getProgress()));
              she.commit();
          }
      });

      final Spinner spinner=(Spinner)findViewById(R.id.dialog_option_sund_spinner);
      // lee and loc are parallel arrays: index 0 is the accent prompt with an empty code, and each
      // later label matches the region code at the same index.
      String [] lee={getContext().getString(R.string.accent),"English Britain","English United State","Frence","Germany","Italian"};
      final String [] loc={"","GB","US","FR","DE","IT"};
      adaptor ad=new adaptor(loc,lee);
      spinner.setAdapter(ad);
      // The saved code defaults to "US", which gives index 2; -1 for an unknown code and 0 for the
      // empty code leave the prompt selected.
      int savedPos=Arrays.asList(loc).indexOf(savedLan);
      if(savedPos>0){
          spinner.setSelection(savedPos);
      }
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
                                          int position, long id) {
              // Choosing the prompt row saves nothing, so the previous accent stays stored.
              if(position!=0){
                  SharedPreferences.Editor  she=sh.edit();
                  she.putString("LocalLan",loc[position]);
                  she.commit();

                }

          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
      });

     btnTest.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         }
     });
        btnAdvenceTTs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The system TTS settings screen is started with NEW_TASK because the dialog's
                // context may not be an Activity.
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        }

    /**
     * Spinner adapter whose row count and row texts come from its second constructor argument;
     * getItem returns null and getItemId returns 0 for every row.
     */
    class adaptor extends BaseAdapter {
              String [] lee;
              Locale[] loc;
              adaptor(String [] lec,String[] lee){
                  this.lee=lee;
                loc=loc;
              }
        @Override
        public int getCount() {
        return lee.length;
        }

        @Override
        public Object getItem(final int i) {
        return null;
        }

        @Override
        public long getItemId(final int i) {
        return 0;
        }

        @Override
        public View getView(final int i, final View view, final ViewGroup viewGroup) {
           // Inflates a new row on every call and does not reuse the given view.
           View view1=getLayoutInflater().inflate(R.layout.item_local_language,viewGroup,false);
           TextView txtLocal=(TextView)view1.findViewById(R.id.item_local_language_textlocal);
           txtLocal.setText(lee[i]);
         return view1;
        }
    }
}
