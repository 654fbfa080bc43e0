/*
 * Wraps Android TextToSpeech to speak one text in a chosen language and report start and
 * completion to one listener. initOrInstallTts recreates the engine; once initialisation finishes,
 * it sets the language and speaks. speechText queues the text and registers the progress listener,
 * whose onDone forwards to onComplete. getL reads the engine's language, so initOrInstallTts must
 * have run first.
 */
package com.tellatra.zabanak2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

@SuppressLint("NewApi")
public class TtsManager {
    //Tts
    public TextToSpeech tts;
    Context context;
    Boolean activeTTs=false;
    //Tts
    String TAG = "TestTTS";

    /**
     * Keeps the context used to create each engine and to launch activities and toasts.
     */
    public TtsManager(Context context, String Language) {
        this.context=context;
    }

//Interface
    public interface MyHandlerInterface{
        public void onComplete();
        public void onStart();}
    /**
     * May be null; each callback checks it before calling.
     */
    MyHandlerInterface mlinster;
    public void setCustomEventListener(MyHandlerInterface eventListener){
        mlinster = eventListener;
    }
//Interface

    public void initOrInstallTts(final String tr, final String lang) {
        // The previous engine is shut down before it is replaced, so only one instance holds
        // speech resources.
        if (tts != null)
            tts.shutdown();
        // Initialisation is asynchronous: the text is spoken from onInit, not from this call. If
        // initialisation does not succeed, nothing is spoken and nothing is reported.
        tts = new TextToSpeech(context,new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The locale comes from Country_flag's lookup for lang.
                    int result=tts.setLanguage(Country_flag.getCountryFlag(lang).locale);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // An unavailable language opens the speech engine's store page to install its
                        // voice data, shows a toast and logs; nothing is spoken.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.tts")));
                        Toast.makeText(context, "TTS not supported language!", Toast.LENGTH_SHORT).show();
                        Log.e("error", "This Language is not supported: "+Country_flag.getCountryFlag(lang).Name);
                    }else{
                        speechText(tr);
                    }
                }
            }
        });
    }

    private void speechText(String text){
        String strSpeechText="";
        // Null or empty text is spoken as an empty string; any other text has its HTML stripped
        // first.
        if (text!=null && !text.equals(""))
            strSpeechText=app.stripHTML(text);
        HashMap<String,String> map = new HashMap<>();
        // An utterance id is needed for the engine to report progress callbacks for this text.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
        // QUEUE_FLUSH drops anything still queued or playing, so a new call cuts off the previous
        // text.
        tts.speak(strSpeechText,TextToSpeech.QUEUE_FLUSH, map);
        // The progress listener is registered after speak has been called.
        setTtsListener();
        // onStart fires as soon as the text is queued, not when audio begins.
        if (mlinster!=null)
            mlinster.onStart();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setTtsListener() {


        // API 15 and later use UtteranceProgressListener; older versions fall back to the
        // completion listener. In both cases only completion reaches the custom listener, and
        // errors are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int listenerResult = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    Log.d(TAG, "progress on Done " + utteranceId);
                    if (mlinster!=null)
                        mlinster.onComplete();
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d(TAG, "progress on Error " + utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {
                    Log.d(TAG, "progress on Start " + utteranceId);
                }
            });
            if (listenerResult != TextToSpeech.SUCCESS) {
                Log.e(TAG, "failed to add utterance progress listener");
            }
        } else {
            int listenerResult = tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    Log.d(TAG, "progress on Completed " + utteranceId);
                    if (mlinster!=null)
                        mlinster.onComplete();
                }
            });
            if (listenerResult != TextToSpeech.SUCCESS) {
                Log.e(TAG, "failed to add utterance completed listener");
            }
        }
    }


    /**
     * Both setters do nothing before an engine exists.
     */
    private void setSpeechRate(float rate) {
        if (tts != null)
            tts.setSpeechRate(rate);
    }

    /**
     * Returns the language code of the engine's current locale, such as "en".
     */
    public String getL(){
        return tts.getLanguage().getLanguage();
    }


    private void setSpeechPitch(float pitch) {
        if (tts != null)
            tts.setPitch(pitch);
    }



}
