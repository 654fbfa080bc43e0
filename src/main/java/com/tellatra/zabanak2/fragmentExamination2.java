/*
 * Shows one multiple-choice flash card as a pager page and scores the first answer tapped. It
 * reads the card at position index from the shared activityExamination.arrayFlashCard list.
 * onCreateView binds the query text, image and sound and the answer cards, then fetches any
 * missing query image or sound from app.domain into the app's media folders. A tap on an answer
 * sets idSelect and the card's status, calls activityExamination.setScore, colours the cards
 * through changeView, and then lastPageAndNext moves the pager on or opens a result screen after a
 * short delay. The MediaPlayers are created in onStart and onCreateView and released in onStop,
 * and isActive stops a stopped page from moving the pager.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.util.ArrayList;

public class fragmentExamination2 extends Fragment
{

    /**
     * Position of this page's card in activityExamination.arrayFlashCard; every card lookup in
     * this class goes through it.
     */
    public int index;
    /**
     * Read by lastPageAndNext on the last card: 0 opens activityResult, 1 opens
     * activity_result_learn, and any other value leaves the pager where it is.
     */
    public int mode;
    /**
     * Position in listView of the answer the user picked, or -1 while none is picked. Both tap
     * handlers score only while it is -1, so a card is scored at most once per fragment.
     */
    int idSelect = -1;
    /**
     * Answer containers in display order. Their positions are the i passed to getAnswer,
     * getAnswerId and the other per-answer getters. Holds two entries unless the card's mode is 3,
     * when it holds four.
     */
    ArrayList<View> listView;
    String Answer = "";
    String Query = "";
    /**
     * True from onStart to onStop; the delayed step in lastPageAndNext checks it before moving the
     * pager.
     */
    boolean isActive = false;
    ScrollView scrollView;
    Boolean active;
    /**
     * Created on the first text-to-speech request in playSoundQuery and discarded in stopPlaying.
     */
    TtsManager t;
    /**
     * Integer percentage of this card's recorded results that were forgets, computed in
     * onCreateView for the warning button.
     */
    int avg;
    AppCompatImageView btnImage_queryShow;
    ImageView imgQuery;
    AppCompatImageView btnSoundQuery, btnRetryImageQuery, btnRetrySoundQuery;
    TextView txtQurey;
    ProgressBar progressImageQuery;
    ProgressBar progressSoundQuery;
    RelativeLayout rtlayout;
    View v;
    /**
     * mp plays the query and answer sound files and is reset before each use; mpForgetOrUndrstand
     * plays the result sound after a tap on answer text. Both are null after stopPlaying until
     * instalingMpPlayer runs again.
     */
    MediaPlayer mp, mpForgetOrUndrstand;
    /**
     * Local copies of the app settings, switched off in onStart once app.expiration has passed.
     */
    boolean autoSoundPlay, speedMode;
    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        // onStop released the players and set them to null, so they are created again before the
        // page is used again.
        instalingMpPlayer();
        autoSoundPlay = app.autoSoundPlay;
        speedMode = app.speedMode;
        // app.expiration is in seconds and the clock in milliseconds, hence the factor of 1000;
        // with expiration 5, both settings are forced off from 5000 ms onward.
        if(System.currentTimeMillis() >= app.expiration * 1000L)
        {
            autoSoundPlay = false;
            speedMode = false;
        }
    }

    /**
     * Plays the card's stored query sound file when the card names one; otherwise it reads the
     * query text aloud through TtsManager with the card's Tag1.
     */
    public void playSoundQuery()
    {
        if(activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals(""))
        {
            try
            {
                // reset returns the shared player to the idle state, which setDataSource requires
                // after an earlier sound.
                mp.reset();
                // Reads from the same sounds folder that downloadSoundQuery fills.
                mp.setDataSource("/data/data/" + getActivity().getPackageName() + "/media/sounds/" + activityExamination.arrayFlashCard.get(index).sound_query);
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                    }
                });
            }
            catch (Exception e)
            {
                // A missing or unreadable file is only logged; the user gets no message.
                e.printStackTrace();
            }
        }
        else
        {
            // The TtsManager is kept between taps and dropped in stopPlaying, so a new one is
            // built after the page has been stopped.
            if (t == null)
            {
                t = new TtsManager(getActivity(), activityExamination.arrayFlashCard.get(index).Tag1);
            }
            t.initOrInstallTts(Query, activityExamination.arrayFlashCard.get(index).Tag1);
        }
    }

    /**
     * The pager sets index and mode. A page rebuilt from its saved state (swiped back to, or after a
     * rotation) gets them back here, with the choice already made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            index = savedInstanceState.getInt("index");
            mode = savedInstanceState.getInt("mode");
            idSelect = savedInstanceState.getInt("idSelect");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putInt("mode", mode);
        outState.putInt("idSelect", idSelect);
    }

    /**
     * Builds the whole page each time the view is created. All listeners read the card through
     * index, so they act on this page's card.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Makes sure the players exist even when the view is built before onStart has run.
        instalingMpPlayer();
        active = true;
        v = inflater.inflate(R.layout.fragment_examination2, container, false);
        txtQurey = (TextView) v.findViewById(R.id.fragment_examination_textQuery);
        rtlayout = (RelativeLayout) v.findViewById(R.id.fragment_examination_relativelayout_answer);
        progressImageQuery = (ProgressBar) v.findViewById(R.id.fragment_examination_btn_query_progressImage);
        progressSoundQuery = (ProgressBar) v.findViewById(R.id.fragment_examination_btn_query_progressSound);
        btnRetryImageQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_btnImageRefresh);
        btnRetrySoundQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_btnSoundRefresh);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.fragment_examiniation2_ll_part1);
        LinearLayout ll_part2 = (LinearLayout) v.findViewById(R.id.fragment_examiniation2_ll_part2);
        listView = new ArrayList<>();

        View viewAnswer1 = v.findViewById(R.id.fragment_examiniation2_view1);
        View viewAnswer2 = v.findViewById(R.id.fragment_examiniation2_view2);
        View viewAnswer3 = v.findViewById(R.id.fragment_examiniation2_view3);
        View viewAnswer4 = v.findViewById(R.id.fragment_examiniation2_view4);

        // A mode 2 card has two answers, so the second row and the third and fourth answer views
        // are hidden.
        if (activityExamination.arrayFlashCard.get(index).mode == 2)
        {
            viewAnswer3.setVisibility(View.GONE);
            viewAnswer4.setVisibility(View.GONE);
            ll_part2.setVisibility(View.GONE);
        }


        listView.add(viewAnswer1);
        listView.add(viewAnswer2);

        // Only mode 3 adds the third and fourth views; for any other mode the loop below wires two
        // answers.
        if (activityExamination.arrayFlashCard.get(index).mode == 3)
        {
            listView.add(viewAnswer3);
            listView.add(viewAnswer4);
        }

        imgQuery = (ImageView) v.findViewById(R.id.fragment_examination_imageQuery);
        btnImage_queryShow = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_image);
        AppCompatImageView btnWarning = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_warning);
        btnSoundQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_sound);
        AppCompatImageView btnQueryExample = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btnQueryExample);

        //Set Font Size
        txtQurey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.sizeFont);

        Answer = activityExamination.arrayFlashCard.get(index).answer;
        Query = activityExamination.arrayFlashCard.get(index).str_query;

        // Loads from the local images folder. When the file is not there yet, downloadImageQuery
        // fetches it and loads it into imgQuery once it arrives.
        Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).image_query).into(imgQuery);

        // The query sound and example buttons show only for a non-empty name, and the answer
        // buttons below follow the same rule.
        if(activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals(""))
        {
            btnSoundQuery.setVisibility(View.VISIBLE);
        }
        else
        {
            btnSoundQuery.setVisibility(View.GONE);
        }

        if(activityExamination.arrayFlashCard.get(index).queryExample != null && !activityExamination.arrayFlashCard.get(index).queryExample.equals(""))
        {
            btnQueryExample.setVisibility(View.VISIBLE);
        }
        else
        {
            btnQueryExample.setVisibility(View.GONE);
        }

        //show notify Button
        int forget = activityExamination.arrayFlashCard.get(index).foreget;
        int understand = activityExamination.arrayFlashCard.get(index).understand;
        int lengh = forget + understand;
        // Forget share as an integer percentage: forget 3 and understand 1 give lengh 4 and avg
        // 300 / 4 = 75, and the warning shows when 75 exceeds app.avgDifficult. With three or
        // fewer results it stays hidden whatever the share, and lengh > 0 avoids dividing by zero.
        if(lengh > 0)
        {
            avg = (forget * 100) / lengh;
            if(lengh > 3 && avg > app.avgDifficult)
                btnWarning.setVisibility(View.VISIBLE);
            else
                btnWarning.setVisibility(View.GONE);
        }
        else
        {
            btnWarning.setVisibility(View.GONE);
        }
        // With no image name the toggle is hidden. With an image, the picture starts visible only
        // when the query has no text, so an image-only query opens on its picture.
        if (activityExamination.arrayFlashCard.get(index).image_query == null || activityExamination.arrayFlashCard.get(index).image_query.equals(""))
        {
            btnImage_queryShow.setVisibility(View.GONE);
        }
        else
        {
            btnImage_queryShow.setVisibility(View.VISIBLE);
            if (activityExamination.arrayFlashCard.get(index).str_query != null && !activityExamination.arrayFlashCard.get(index).str_query.equals(""))
            {
                imgQuery.setVisibility(View.GONE);
            }
            else
            {
                imgQuery.setVisibility(View.VISIBLE);
            }
        }

        btnImage_queryShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between picture and text. The text appears at once while the picture
                // fades out over 500 ms, and the picture is set GONE only when the fade ends, so
                // it stays in place during the animation.
                if (imgQuery.getVisibility() == View.VISIBLE)
                {
                    txtQurey.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeOut).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imgQuery.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(imgQuery);
                }
                else
                {
                    // Showing the picture hides the text first, then fades the picture in.
                    txtQurey.setVisibility(View.GONE);
                    imgQuery.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(500).playOn(imgQuery);
                }
            }
        });

        btnQueryExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExample(activityExamination.arrayFlashCard.get(index).queryExample);
            }
        });

        // Wires one answer container per pass; f_i keeps this pass's position for the click
        // handlers created inside it.
        for (int i = 0; i < listView.size(); i++)
        {
            final int f_i = i;
            final TextView txtAnswer = (TextView) listView.get(i).findViewById(R.id.fragment_examination_textAnswer);
            final ImageView imgAnswer = (ImageView) listView.get(i).findViewById(R.id.fragment_examination_imageAnswer);
            CardView cardAnswer = (CardView) listView.get(i).findViewById(R.id.fragment_examination_cardView_answer);
            AppCompatImageView btnImage_AnswerShow = (AppCompatImageView) listView.get(i).findViewById(R.id.fragment_examination_btn_answer_image);
            AppCompatImageView btnSoundAnswer = (AppCompatImageView) listView.get(i).findViewById(R.id.fragment_examination_btn_answer_sound);
            AppCompatImageView btnAnswerExample = (AppCompatImageView) listView.get(i).findViewById(R.id.fragment_examination_btnAnswerExample);
            if(activityExamination.arrayFlashCard.get(index).getAnswerSound(i) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(i).equals(""))
            {
                btnSoundAnswer.setVisibility(View.VISIBLE);
            }
            else
            {
                btnSoundAnswer.setVisibility(View.GONE);
            }

            // Uses the same player as the query sound, so a new answer sound cuts off any sound
            // still playing.
            btnSoundAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        mp.reset();
                        mp.setDataSource("/data/data/" + getActivity().getPackageName() + "/media/sounds/" + activityExamination.arrayFlashCard.get(index).getAnswerSound(f_i));
                        mp.prepare();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer)
                            {
                                mediaPlayer.start();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            if(activityExamination.arrayFlashCard.get(index).getAnswerExample(i) != null && !activityExamination.arrayFlashCard.get(index).getAnswerExample(i).equals(""))
            {
                btnAnswerExample.setVisibility(View.VISIBLE);
            }
            else
            {
                btnAnswerExample.setVisibility(View.GONE);
            }

            // Same rule as for the query image: the answer picture starts visible only when the
            // answer has no text.
            if (activityExamination.arrayFlashCard.get(index).getAnswerImage(i) == null || activityExamination.arrayFlashCard.get(index).getAnswerImage(i).equals(""))
            {
                btnImage_AnswerShow.setVisibility(View.GONE);
            }
            else
            {
                btnImage_AnswerShow.setVisibility(View.VISIBLE);
                if (activityExamination.arrayFlashCard.get(index).getAnswer(i) != null && !activityExamination.arrayFlashCard.get(index).getAnswer(i).equals(""))
                {
                    imgAnswer.setVisibility(View.GONE);
                }
                else
                {
                    imgAnswer.setVisibility(View.VISIBLE);
                }
            }

            btnAnswerExample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExample(activityExamination.arrayFlashCard.get(index).getAnswerExample(f_i));
                }
            });

            cardAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {


                    // A card tap treats the answer with id 0 as correct and sets status 1; any
                    // other id sets status 2. The sound comes from a fresh MediaPlayer that is
                    // released on completion, and it plays whether or not app.enable_sound is set.
                    if (idSelect == -1)
                    {
                        idSelect = f_i;

                        // The choice is scored through setScore, then the pager advances. A tap on
                        // the answer text does the same with its own sounds.
                        if (activityExamination.arrayFlashCard.get(index).getAnswerId(idSelect) == 0)
                        {
                            activityExamination.arrayFlashCard.get(index).status = 1;
                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.queue);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                            activityExamination.setScore(true, getActivity());
                        }
                        else
                        {
                            activityExamination.arrayFlashCard.get(index).status = 2;
                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.no_res);
                            mp.setOnCompletionListener(app.releaseOnCompletion);
                            mp.start();
                            activityExamination.setScore(false, getActivity());
                        }
                        // changeView runs before lastPageAndNext, so the red and green colours are
                        // visible during the delay before the pager moves.
                        changeView(idSelect);
                        lastPageAndNext();
                    }
                }
            });

            txtAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A text tap scores exactly like a card tap, but it plays its sound through
                    // soundForgetOrUndrstand. That method gets 0 for a correct and 1 for a wrong
                    // answer and checks app.enable_sound.
                    if (idSelect == -1)
                    {

                        idSelect = f_i;
                        if (activityExamination.arrayFlashCard.get(index).getAnswerId(idSelect) == 0)
                        {
                            activityExamination.arrayFlashCard.get(index).status = 1;
                            soundForgetOrUndrstand(0);
                            activityExamination.setScore(true, getActivity());
                        }
                        else
                        {
                            activityExamination.arrayFlashCard.get(index).status = 2;
                            soundForgetOrUndrstand(1);
                            activityExamination.setScore(false, getActivity());

                        }
                        changeView(idSelect);
                        lastPageAndNext();
                    }
                }
            });

            // Answers use the same font size from MainActivity as the query.
            txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.sizeFont);

            Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).getAnswerImage(i)).into(imgAnswer);

            btnImage_AnswerShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Hiding the picture makes the text background transparent. Showing it puts a
                    // translucent strip (alpha 200 of 255) behind the text over the image: dark in
                    // night mode and light otherwise.
                    if (imgAnswer.getVisibility() == View.VISIBLE)
                    {
                        imgAnswer.setVisibility(View.GONE);
                        txtAnswer.setBackgroundColor(0);
                    }
                    else
                    {
                        imgAnswer.setVisibility(View.VISIBLE);
                        // Night mode counts only before app.expiration, with the same
                        // seconds-to-milliseconds factor as in onStart.
                        if (app.nightMode && System.currentTimeMillis() < app.expiration * 1000L){
                            txtAnswer.setBackgroundColor(Color.argb(200, 0, 0, 0));
                        } else {
                            txtAnswer.setBackgroundColor(Color.argb(200, 255, 255, 255));
                        }
                    }
                }
            });
            txtAnswer.setTextColor(Color.WHITE);

            // Answer text is parsed as HTML, so any tags in it are rendered rather than shown.
            txtAnswer.setText(Html.fromHtml(activityExamination.arrayFlashCard.get(index).getAnswer(i)));


            // set card color to the theme's primary color
            int color;
            TypedValue typedValue = new TypedValue();
            // typedValue.data holds the theme's primary colour as an ARGB int, which the card
            // takes until changeView recolours it.
            getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            color = typedValue.data; // returns a color int I can use directly
            cardAnswer.setCardBackgroundColor(color);

        }

        // Reapplies the result colours when the view is rebuilt after an answer was already
        // chosen. idSelect is a field kept in the saved state, so the choice outlives the view and
        // the fragment. The theme colour set in
        // the loop above must come first, or it would overwrite red and green.
        changeView(idSelect);

        //------------------Button Of Query---------------------------------------
        btnSoundQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSoundQuery();
            }
        });
        // Each retry button reruns its download, and each download hides its own retry button
        // before it starts.
        btnRetryImageQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImageQuery();
            }
        });

        btnRetrySoundQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSoundQuery();
            }
        });
        // Newlines become <br /> because HTML parsing would otherwise fold them into spaces.
        txtQurey.setText(Html.fromHtml(Query.replace("\n", "<br />")));
        // Both downloads run for every new view. When the file is already stored or the name is
        // empty, they only set visibility.
        downloadSoundQuery();
        downloadImageQuery();
        return v;
    }

    /**
     * Colours the answer cards once a choice exists, reading the idSelect field. The picked card
     * turns red when its id is not 0, and each card whose id is 0 turns green, so a correct pick
     * shows only green. With idSelect at -1 the theme colour stays.
     */
    public void changeView(int id)
    {
        if (idSelect != -1)
        {
            for (int i = 0; i < listView.size(); i++)
            {
                CardView cardAnswer = (CardView) listView.get(i).findViewById(R.id.fragment_examination_cardView_answer);

                // Example: with answer ids 2, 0 and idSelect 0, card 0 turns red and card 1 green.
                if (i == idSelect)
                {
                    if (activityExamination.arrayFlashCard.get(index).getAnswerId(i) != 0)
                        cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.red));
                }

                if (activityExamination.arrayFlashCard.get(index).getAnswerId(i) == 0)
                {
                    cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.green));
                }

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu holds one item, with id 1. Its title follows the status at the moment the menu
        // is created: giveUp for a card at status 3, remove otherwise.
        if (activityExamination.arrayFlashCard.get(index).status == 3)
        {
            menu.addSubMenu(0, 1, 0, getResources().getString(R.string.giveUp));
        }
        else
        {
            menu.addSubMenu(0, 1, 0, getResources().getString(R.string.remove));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId()) {
            case 1:
                // Toggles the card between status 3 and its answer's status (0 when none was
                // chosen). Any status other than 3, including the answered 1 and 2, becomes 3. The
                // pager then advances as after an answer.
                if (activityExamination.arrayFlashCard.get(index).status == 3)
                {
                    activityExamination.arrayFlashCard.get(index).status = idSelect == -1 ? 0 : (activityExamination.arrayFlashCard.get(index).getAnswerId(idSelect) == 0 ? 1 : 2);
                    int color2;
                    TypedValue typedValue2 = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue2, true);
                    color2 = typedValue2.data;
                }
                else
                {
                    activityExamination.arrayFlashCard.get(index).status = 3;
                }
                // Both directions of the toggle move the pager on, just as an answer does.
                lastPageAndNext();
                break;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;

        // stopPlaying is posted to the UI thread rather than run directly inside onStop.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
            }
        });

    }

    public void stopPlaying()
    {
        // Shuts down the speech engine and clears both references, so playSoundQuery builds a new
        // TtsManager next time. If t exists but its tts is already null, t is kept.
        if (t != null && t.tts != null)
        {
            t.tts.stop();
            t.tts.shutdown();
            t.tts = null;
            t = null;
        }
        // Released players are set to null; instalingMpPlayer recreates them in onStart and
        // onCreateView before they are used again.
        if (mp != null)
        {
            mp.stop();
            mp.release();
            mp = null;
        }
        if(mpForgetOrUndrstand != null)
        {
            mpForgetOrUndrstand.stop();
            mpForgetOrUndrstand.release();
            mpForgetOrUndrstand = null;
        }

    }

    /**
     * Creates only the players that are null, so repeated calls keep the existing ones.
     */
    public void instalingMpPlayer()
    {
        if (mp == null)
        {
            mp = new MediaPlayer();
        }
        if(mpForgetOrUndrstand == null)
        {
            mpForgetOrUndrstand = new MediaPlayer();
        }
    }

    /**
     * Called after every scored answer and after the menu toggle. The move runs 100 ms later
     * through a Handler created on the UI thread. If onStop ran in the meantime, isActive is false
     * and nothing happens.
     */
    public void lastPageAndNext()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive)
                        {
                            // Stores the current pager position in activityExamination before
                            // leaving this page.
                            activityExamination.posationFragmentTimer = activityExamination.mPager.getCurrentItem();

                            // on the last card open the result screen, otherwise go to the next card
                            if (activityExamination.mPager.getCurrentItem() >= (activityExamination.arrayFlashCard.size() - 1))
                            {
                                if (mode==0){
                                    startActivity(new Intent(getActivity(), activityResult.class));
                                    getActivity().finish();
                                }
                                if (mode == 1)
                                {
                                    startActivity(new Intent(getActivity(), activity_result_learn.class));
                                    getActivity().finish();
                                }

                            }
                            else
                            {
                                // Moves to the card after this page's own index, not after the
                                // pager's current item.
                                activityExamination.mPager.setCurrentItem(index + 1);
                            }

                        }
                    }
                }, 100);
            }
        });

    }

    /**
     * The parameter mode hides the mode field inside this method. Values 1 and 0 each load a
     * different raw sound addressed by resource number. Nothing is loaded when app.enable_sound is
     * false.
     */
    public void soundForgetOrUndrstand(int mode) {

        if(app.enable_sound)
        {

            try {
                if (mode == 1 )
                {
                    mpForgetOrUndrstand.reset();
                    mpForgetOrUndrstand.setDataSource(getActivity(),
                            Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131230722"));
                    mpForgetOrUndrstand.prepare();
                }
                if(mode == 0)
                {
                    mpForgetOrUndrstand.reset();
                    mpForgetOrUndrstand.setDataSource(getActivity(),
                            Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131230723"));
                    mpForgetOrUndrstand.prepare();
                }

                // Playback starts when the player reports that it is prepared.
                mpForgetOrUndrstand.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

            } catch (Exception e) {
                // Playback errors are only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * When the query image file is on disk, the image button shows at once. Otherwise a progress
     * bar replaces the button while AsyncDownloader fetches app.domain + "media/image/" + name
     * into the images folder. On success the button returns and the picture is loaded; on failure
     * the retry button appears.
     */
    public void downloadImageQuery()
    {
        btnRetryImageQuery.setVisibility(View.GONE);
        File fileDir = new File("/data/data/" + getActivity().getPackageName() + "/media/images/");
        // mkdirs creates the whole folder path the first time, so the downloader has a folder to
        // write into.
        if (!fileDir.exists())
            fileDir.mkdirs();
        String patch = "/data/data/" + getActivity().getPackageName() + "/media/images/";
        String url = app.domain + "media/image/" + activityExamination.arrayFlashCard.get(index).image_query;

        final File file = new File(patch + activityExamination.arrayFlashCard.get(index).image_query);
        // A null or empty image name only hides the progress bar.
        if(activityExamination.arrayFlashCard.get(index).image_query != null && !activityExamination.arrayFlashCard.get(index).image_query.equals(""))
        {
            if(!file.exists())
            {
                btnImage_queryShow.setVisibility(View.GONE);
                progressImageQuery.setVisibility(View.VISIBLE);
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {

                        // The view changes are posted to the main looper, so they run on the UI
                        // thread whichever thread calls the callback.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The fragment may have left its activity while the download ran.
                                if (getActivity() == null) return;
                                btnImage_queryShow.setVisibility(View.VISIBLE);
                                progressImageQuery.setVisibility(View.GONE);
                                btnRetryImageQuery.setVisibility(View.GONE);
                                // The file path is rebuilt from the card, and Glide is given the
                                // activity only after the null check above.
                                Glide.with(getActivity()).load(patch + activityExamination.arrayFlashCard.get(index).image_query).into(imgQuery);


                            }
                        });

                    }
                });

                asyncDownloader.setOnFail(new AsyncDownloader.OnFail() {
                    @Override
                    public void Fail() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnImage_queryShow.setVisibility(View.GONE);
                                        progressImageQuery.setVisibility(View.GONE);
                                        btnRetryImageQuery.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                });

                asyncDownloader.execute();
            }
            else
            {
                btnImage_queryShow.setVisibility(View.VISIBLE);
                progressImageQuery.setVisibility(View.GONE);

            }
        }
        else {
            progressImageQuery.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as downloadImageQuery, but for the query sound: it fetches from media/audio/ into
     * the sounds folder. Success only shows the sound button again, because playSoundQuery reads
     * the file when tapped.
     */
    public void downloadSoundQuery()
    {
        btnRetrySoundQuery.setVisibility(View.GONE);

        File fileDir = new File("/data/data/" + getActivity().getPackageName() + "/media/sounds/");
        if (!fileDir.exists())
            fileDir.mkdirs();
        String patch = "/data/data/" + getActivity().getPackageName() + "/media/sounds/";
        String url = app.domain + "media/audio/" + activityExamination.arrayFlashCard.get(index).sound_query;

        final File file = new File(patch + activityExamination.arrayFlashCard.get(index).sound_query);
        // For a null or empty sound name, only the progress bar is hidden; the sound button keeps
        // the GONE state onCreateView gave it.
        if(activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals(""))
        {
            if(!file.exists())
            {
                btnSoundQuery.setVisibility(View.GONE);
                progressSoundQuery.setVisibility(View.VISIBLE);
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnSoundQuery.setVisibility(View.VISIBLE);
                                progressSoundQuery.setVisibility(View.GONE);
                                btnRetrySoundQuery.setVisibility(View.GONE);
                            }
                        });

                    }
                });
                asyncDownloader.setOnFail(new AsyncDownloader.OnFail() {
                    @Override
                    public void Fail() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnSoundQuery.setVisibility(View.GONE);
                                        progressSoundQuery.setVisibility(View.GONE);
                                        btnRetrySoundQuery.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                });
                asyncDownloader.execute();
            }
            else
            {
                btnSoundQuery.setVisibility(View.VISIBLE);
                progressSoundQuery.setVisibility(View.GONE);

            }
        }
        else {
            progressSoundQuery.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text in a dialog titled with R.string.example, parsed as HTML with newlines turned
     * into <br />. example must not be null, because replace is called on it; the buttons that
     * call this method show only for non-empty examples.
     */
    public void showExample(final String example)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.example)).setMessage(Html.fromHtml(example.replace("\n", "<br />"))).show();
            }
        });
    }
}
