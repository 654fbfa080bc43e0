/*
 * Runs one examination flash card as a sentence-building exercise. The card sits in
 * activityExamination.arrayFlashCard at position index: some of its words are shown in place,
 * others as blanks, and the missing words are offered as tappable chips below the sentence.
 * onCreateView wires the views and calls configFlashCard, which fills the texts and media flags
 * and then calls changeVerb. Every tap on a chip or a placed word edits the card's arrayVerb and
 * arrayRandom lists and calls changeVerb again, so the screen is always rebuilt from those two
 * shared lists. When the last chip is placed the card gets a status, a score, a feedback sound and
 * its own sound, and lastPageAndNext moves on after a delay. Image and sound files are fetched
 * into app-private folders when missing, and the media players live from onStart to onStop.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.File;

/**
 * Holds no card data of its own; every read and write goes through
 * activityExamination.arrayFlashCard.get(index), so that list must already contain position index
 * when the view is built.
 */
public class fragmentExaminationVerb extends Fragment {

    /**
     * Position of this page's card in arrayFlashCard and in the pager; lastPageAndNext moves the
     * pager to index + 1.
     */
    public int index;
    /**
     * After the last card, 0 opens activityResult and 1 opens activity_result_learn; any other
     * value leaves the screen where it is.
     */
    public int mode;
    View v;
    TextView txtQuery, txtAnswer, txtTrue;
    AppCompatImageView btnWarning;
    LinearLayout lLayoutAnswer;
    AppCompatImageView btnQueryExample, btnImage_queryShow, btnImage_AnswerShow, btnSoundQuery;
    /**
     * mp plays the card's own sound file and mpForgetOrUndrstand plays the right or wrong
     * feedback; stopPlaying releases both and sets them to null, and instalingMpPlayer creates
     * them again.
     */
    MediaPlayer mp, mpForgetOrUndrstand;
    ImageView imgQuery;
    /**
     * Copies of the app settings, taken in onStart and switched off after the expiration time.
     */
    boolean speedMode, autoSoundPlay;
    /**
     * Share of reviews the card was forgotten in, as a whole percentage computed in onCreateView.
     */
    int avg;

    String Answer = "";
    String Query = "";
    /**
     * Tallies of the user-placed words, reset and recounted on every changeVerb call, so they
     * always describe the sentence as it was last built.
     */
    int answerTrue = 0;
    int answerFalse = 0;
    int answerFull = 0;
    Boolean active;
    /**
     * True only between onStart and onStop; the delayed page change checks it so that a stopped
     * page never moves the pager or opens a result screen.
     */
    boolean isActive = false;
    CardView cardQuery;
    AppCompatImageView btnRetryImageQuery, btnRetrySoundQuery;
    ProgressBar progressImageQuery, progressSoundQuery;
    /**
     * Created only when a card without a sound file asks for speech, and released in stopPlaying.
     */
    TtsManager t;

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        // onStop releases the players, so a page that becomes visible again needs fresh ones
        // before any sound can play.
        instalingMpPlayer();
        autoSoundPlay = app.autoSoundPlay;
        speedMode = app.speedMode;
        // these options are disabled once the expiration time has passed
        if (System.currentTimeMillis() >= app.expiration * 1000L) {
            autoSoundPlay = false;
            speedMode = false;
        }
    }

    /**
     * The pager sets index and mode. A page rebuilt from its saved state (after a rotation) gets
     * them back here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
            mode = savedInstanceState.getInt("mode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putInt("mode", mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which adds this card's single menu item.
        setHasOptionsMenu(true);
        active = true;

        v = inflater.inflate(R.layout.fragment_examination_verb, container, false);

        txtQuery = (TextView) v.findViewById(R.id.fragment_examination_textQuery);
        txtAnswer = (TextView) v.findViewById(R.id.fragment_examination_textAnswer);
        txtTrue = (TextView) v.findViewById(R.id.fragment_examination_txtTrue);

        btnWarning = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_warning);
        btnQueryExample = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btnQueryExample);
        btnImage_queryShow = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_image);
        btnImage_AnswerShow = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_answer_image);
        btnSoundQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_sound);

        imgQuery = (ImageView) v.findViewById(R.id.fragment_examination_imageQuery);
        lLayoutAnswer = (LinearLayout) v.findViewById(R.id.fragment_examination_verb_llayout);

        cardQuery = (CardView) v.findViewById(R.id.layout_query_cardView);
        progressImageQuery = (ProgressBar) v.findViewById(R.id.fragment_examination_btn_query_progressImage);
        progressSoundQuery = (ProgressBar) v.findViewById(R.id.fragment_examination_btn_query_progressSound);
        btnRetryImageQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_btnImageRefresh);
        btnRetrySoundQuery = (AppCompatImageView) v.findViewById(R.id.fragment_examination_btn_query_btnSoundRefresh);

        txtQuery.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.sizeFont);
        txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.sizeFont);
        // The correct sentence is shown 4 sp larger than the other texts and stays hidden until a
        // wrong answer reveals it.
        txtTrue.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.sizeFont + 4);
        txtTrue.setVisibility(View.GONE);
        instalingMpPlayer();

        // White text applies only while night mode is on and the expiration time has not passed,
        // the same time test that onStart uses.
        if (app.nightMode && System.currentTimeMillis() < app.expiration * 1000L) {
            txtQuery.setTextColor(Color.WHITE);
            txtAnswer.setTextColor(Color.WHITE);
        }


        // The example button appears only when the card has a non-empty example text to show in
        // showExample.
        if (activityExamination.arrayFlashCard.get(index).queryExample != null && !activityExamination.arrayFlashCard.get(index).queryExample.equals("")) {
            btnQueryExample.setVisibility(View.VISIBLE);
        } else {
            btnQueryExample.setVisibility(View.GONE);
        }

        btnImage_queryShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the image: a visible image fades out, a hidden one fades in.
                if (imgQuery.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(500)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The image is hidden only after the 500 ms fade ends so that
                                    // the fade can be seen, and the backdrop added when showing it
                                    // is cleared as well.
                                    imgQuery.setVisibility(View.GONE);
                                    txtQuery.setBackgroundColor(0);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .playOn(imgQuery);
                } else {
                    // Before the image shows, the query text gets a translucent backdrop (alpha
                    // 200 of 255) so that it stays readable over the picture: dark in night mode,
                    // light otherwise.
                    if (app.nightMode && System.currentTimeMillis() < app.expiration * 1000L) {
                        txtQuery.setBackgroundColor(Color.argb(200, 0, 0, 0));
                    } else {
                        txtQuery.setBackgroundColor(Color.argb(200, 255, 255, 255));
                    }
                    imgQuery.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn)
                            .duration(500)
                            .playOn(imgQuery);
                }
            }
        });

        // forget and understand are the card's review tallies. For example, forget 3 and
        // understand 1 give lengh 4 and avg 100 * 3 / 4 = 75, using integer division.
        int forget = activityExamination.arrayFlashCard.get(index).foreget;
        int understand = activityExamination.arrayFlashCard.get(index).understand;
        int lengh = forget + understand;


        // The lengh > 0 test keeps the division from running on a card with no reviews. The
        // warning also needs more than 3 reviews, so a card reviewed 3 times never shows it,
        // whatever its rate.
        if (lengh > 0) {
            avg = 100 * forget / lengh;
            if (lengh > 3 && avg > app.avgDifficult) {
                btnWarning.setVisibility(View.VISIBLE);
            } else
                btnWarning.setVisibility(View.GONE);

        } else
            btnWarning.setVisibility(View.GONE);


        btnQueryExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExample(activityExamination.arrayFlashCard.get(index).queryExample);
            }
        });

        btnSoundQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSoundQuery();
            }
        });


        // A retry runs the whole download check again; the download methods hide their retry
        // button first and show it again only if the fetch fails once more.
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

        // configFlashCard sets the visibility of the media buttons from the card data first. The
        // download calls then hide a button while its file is fetched and show it again when the
        // file is ready.
        configFlashCard();
        downloadImageQuery();
        downloadSoundQuery();

        return v;
    }

    /**
     * Fills the answer and correct-sentence texts, sets which media buttons and the image start
     * visible, marks a status-3 card black, loads the cached image and builds the sentence through
     * changeVerb.
     */
    public void configFlashCard() {

        Answer = activityExamination.arrayFlashCard.get(index).getAnswer(0);
        Query = activityExamination.arrayFlashCard.get(index).str_query;


        txtAnswer.setText("" + Answer); // this is answer
        // txtTrue holds the correct sentence; it stays hidden until changeVerb or a chip tap finds
        // a wrong answer.
        txtTrue.setText("" + Query);         // this is true answer

        // This first choice of image visibility is replaced by the image_query check below
        // whenever the card has an image name.
        if (activityExamination.arrayFlashCard.get(index).query != null && !activityExamination.arrayFlashCard.get(index).query.equals("")) {
            imgQuery.setVisibility(View.GONE);
        } else {
            imgQuery.setVisibility(View.VISIBLE);
        }


        if (activityExamination.arrayFlashCard.get(index).sound_query == null || activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {

            btnSoundQuery.setVisibility(View.GONE);
        } else {
            btnSoundQuery.setVisibility(View.VISIBLE);
        }


        btnSoundQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSoundQuery();
            }
        });

        // With an image name, the image shows at once only when there is no query text; otherwise
        // it waits behind the toggle button.
        if (activityExamination.arrayFlashCard.get(index).image_query == null || activityExamination.arrayFlashCard.get(index).image_query.equals("")) {
            btnImage_queryShow.setVisibility(View.GONE);
        } else {
            btnImage_queryShow.setVisibility(View.VISIBLE);
            if (activityExamination.arrayFlashCard.get(index).str_query == null || activityExamination.arrayFlashCard.get(index).str_query.equals("")) {
                imgQuery.setVisibility(View.VISIBLE);
            } else {
                imgQuery.setVisibility(View.GONE);
            }
        }

        // Status 3 is the state the options menu switches to; its black card matches the one
        // onOptionsItemSelected sets.
        if (activityExamination.arrayFlashCard.get(index).status == 3) {
            cardQuery.setCardBackgroundColor(Color.BLACK);
        }

        // Loads from the local cache. If the file is not there yet, downloadImageQuery loads it
        // again once the download finishes.
        Glide.with(this)
                .load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).image_query)
                .into(imgQuery);

        changeVerb();
    }

    /**
     * Rebuilds the sentence and the chip row from scratch using the card's lists. Words with
     * enable false become " ___ " blanks, and enabled words are joined exactly as stored.
     * User-placed words become tappable spans, and every pool entry with enable false becomes a
     * chip. All views and counters are reset first, so calling it repeatedly is how every change
     * is shown.
     */
    public void changeVerb() {
        lLayoutAnswer.removeAllViews();
        answerTrue = 0;
        answerFull = 0;
        answerFalse = 0;
        String strQuery = "";
        // Index of the first blank in arrayVerb, or -1 when there are none; every chip built in
        // this pass fills this slot.
        int select_cell = -1;

        for (int i = 0; i < activityExamination.arrayFlashCard.get(index).arrayVerb.size(); i++) {
            if (!activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).enable) {
                strQuery += " ___ ";
                if (select_cell == -1) {
                    select_cell = i;
                }
            } else {
                strQuery += activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).word;
            }

        }
        // Wrapping the text in a Spannable lets each placed word get its own clickable range.
        Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(strQuery);
        String StrTest = "";
        // This pass joins the same pieces in the same order, so StrTest.length() is always the end
        // offset of the current word in strQuery. With "I ", a blank and "go", the lengths are 2,
        // 7 and 9, so "go" gets the range 7 to 9.
        for (int i = 0; i < activityExamination.arrayFlashCard.get(index).arrayVerb.size(); i++) {
            if (!activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).enable) {
                StrTest += " ___ ";
            } else {
                StrTest += activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).word;
                // Only words with select set get a span, and a chip tap sets it, so placed words
                // can be tapped to send them back while the other enabled words stay plain text.
                if (activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).select) {
                    final int finalI = i;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        public void onClick(View widget) {
                            TextView tv = (TextView) widget;
                            // Once every chip is placed the card has been graded, so tapping a
                            // word no longer changes anything.
                            if (activityExamination.arrayFlashCard.get(index).arrayRandom.size() == 0) {
                                return;
                            }

                            // The slot turns back into a blank, the word goes back into the pool
                            // as a chip, and the rebuild shows both.
                            Verb verbSelect = new Verb();
                            verbSelect.id = activityExamination.arrayFlashCard.get(index).arrayVerb.get(finalI).id;
                            verbSelect.enable = false;
                            verbSelect.select = false;
                            verbSelect.word = activityExamination.arrayFlashCard.get(index).arrayVerb.get(finalI).word;

                            activityExamination.arrayFlashCard.get(index).arrayVerb.set(finalI, verbSelect);
                            activityExamination.arrayFlashCard.get(index).arrayRandom.add(verbSelect);
                            changeVerb();

                        }

                        // Called when the span is drawn. While chips remain, placed words are only
                        // drawn bold and larger; once the pool is empty each one is colored by
                        // correctness.
                        public void updateDrawState(TextPaint ds) {
                            Log.e("llllog", "" + activityExamination.arrayFlashCard.get(index).arrayVerb.get(finalI).word);
                            if (activityExamination.arrayFlashCard.get(index).arrayRandom.size() == 0) {

                                // A word whose id equals its slot position is in its own place and
                                // drawn green.
                                if (finalI == activityExamination.arrayFlashCard.get(index).arrayVerb.get(finalI).id) {
                                    ds.setColor(Color.rgb(21, 158, 0));
                                    ds.setFakeBoldText(true);
                                    ds.setTextSize(ds.getTextSize() + 5);
                                } else {
                                    // A word out of place still counts when the whole sentence,
                                    // ignoring case and with underscores read as spaces, matches
                                    // the card's query text. This covers two words with the same
                                    // text trading slots. Otherwise it is drawn red and the
                                    // correct sentence is shown.
                                    if (txtQuery.getText().toString().toLowerCase().replaceAll("_", " ").toString().equals(activityExamination.arrayFlashCard.get(index).str_query.toLowerCase().replaceAll("_", " "))) {
                                        ds.setColor(Color.rgb(21, 158, 0));
                                        ds.setFakeBoldText(true);
                                        ds.setTextSize(ds.getTextSize() + 5);
                                    } else {
                                        ds.setColor(Color.rgb(245, 0, 34));
                                        ds.setFakeBoldText(true);
                                        ds.setTextSize(ds.getTextSize() + 5);
                                        txtTrue.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                ds.setFakeBoldText(true);
                                ds.setTextSize(ds.getTextSize() + 5);
                            }
                        }

                    };
                    // The same id-equals-position test used for coloring feeds the counters that
                    // the chip handler grades with.
                    if (finalI == activityExamination.arrayFlashCard.get(index).arrayVerb.get(finalI).id) {
                        answerTrue++;
                    } else {
                        answerFalse++;
                    }
                    answerFull++;
                    // The span ends at the current end of StrTest and starts one word length
                    // before it, so it covers exactly this word.
                    wordtoSpan.setSpan(clickableSpan, StrTest.length() - activityExamination.arrayFlashCard.get(index).arrayVerb.get(i).word.length(), StrTest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        txtQuery.setMovementMethod(LinkMovementMethod.getInstance());
        txtQuery.setText(wordtoSpan);


        for (int i = 0; i < activityExamination.arrayFlashCard.get(index).arrayRandom.size(); i++) {
            // Only pool entries with enable false get a chip.
            if (!activityExamination.arrayFlashCard.get(index).arrayRandom.get(i).enable) {


                TextView _txtAnswer = new TextView(getActivity());
                _txtAnswer.setText("" + activityExamination.arrayFlashCard.get(index).arrayRandom.get(i).word);
                _txtAnswer.setBackgroundResource(R.drawable.txtverb_rund);
                _txtAnswer.setTextColor(Color.WHITE);
                _txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.sizeFont + 5);
                _txtAnswer.setPadding(35, 10, 35, 10);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(5, 5, 5, 5);
                _txtAnswer.setLayoutParams(lp);
                final int finalI = i;
                // Captured when the chips are built, so a tapped chip always goes into the first
                // blank as it was at that time.
                final int finalSelect_cell = select_cell;
                _txtAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The placed word is marked enable and select, so the next rebuild shows
                        // it as a tappable span rather than a blank.
                        Verb verbSelect = new Verb();
                        verbSelect.id = activityExamination.arrayFlashCard.get(index).arrayRandom.get(finalI).id;
                        verbSelect.enable = true;
                        verbSelect.select = true;
                        verbSelect.word = activityExamination.arrayFlashCard.get(index).arrayRandom.get(finalI).word;

                        Verb verbrandom = new Verb();
                        verbrandom.id = activityExamination.arrayFlashCard.get(index).arrayRandom.get(finalI).id;
                        verbrandom.enable = true;
                        verbSelect.select = true;
                        verbrandom.word = activityExamination.arrayFlashCard.get(index).arrayRandom.get(finalI).word;

                        // The rebuild runs before the grading below, so answerTrue, answerFalse
                        // and answerFull already count this placement.
                        activityExamination.arrayFlashCard.get(index).arrayVerb.set(finalSelect_cell, verbSelect);
                        activityExamination.arrayFlashCard.get(index).arrayRandom.remove(finalI);
                        changeVerb();
                        // An empty pool means every blank is filled, so the card is graded now.
                        if (activityExamination.arrayFlashCard.get(index).arrayRandom.size() == 0) {

                            txtAnswer.setVisibility(View.VISIBLE);
                            // Status 0 is the value kept if neither test below matches; a right
                            // answer sets 1 and a wrong one sets 2.
                            activityExamination.arrayFlashCard.get(index).status = 0;
                            // All placed words sit at their own positions. For example, three
                            // placed words at their own slots give answerFull 3 and answerTrue 3.
                            if (answerFull == answerTrue) {
                                activityExamination.arrayFlashCard.get(index).status = 1;
                                soundForgetOrUndrstand(0);
                                activityExamination.setScore(true, getActivity());
                            }
                            // Out-of-place words can still pass through the same whole-sentence
                            // text match that the span coloring uses; only a text mismatch scores
                            // the card as wrong and shows txtTrue.
                            if (answerFalse > 0) {
                                if (txtQuery.getText().toString().toLowerCase().toString().replaceAll("_", " ").equals(activityExamination.arrayFlashCard.get(index).str_query.toLowerCase().replaceAll("_", " "))) {
                                    activityExamination.arrayFlashCard.get(index).status = 1;
                                    soundForgetOrUndrstand(0);
                                    activityExamination.setScore(true, getActivity());
                                } else {
                                    soundForgetOrUndrstand(1);
                                    txtTrue.setVisibility(View.VISIBLE);
                                    activityExamination.arrayFlashCard.get(index).status = 2;
                                    activityExamination.setScore(false, getActivity());
                                }
                            }
                            // The card's sound or its spoken text plays after grading, whether the
                            // answer was right or wrong.
                            playSoundQuery();

                            lastPageAndNext();

                        }


                    }
                });
                lLayoutAnswer.addView(_txtAnswer);
            }


        }
    }

    /**
     * After 1.5 s, moves the pager to the next card, or, when the pager is on the last card, opens
     * the result screen that mode selects and finishes the activity. The delay leaves time for the
     * feedback to be seen and heard.
     */
    public void lastPageAndNext() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive)
                            if (activityExamination.mPager.getCurrentItem() >= activityExamination.arrayFlashCard.size() - 1) {
                                // The choice follows mode, which onCreate restores after a
                                // rebuild.
                                if (mode == 0) {
                                    startActivity(new Intent(getActivity(), activityResult.class));
                                    getActivity().finish();
                                }
                                if (mode == 1) {
                                    startActivity(new Intent(getActivity(), activity_result_learn.class));
                                    getActivity().finish();
                                }

                            } else {
                                // Moves relative to this card's index, not to the pager's current
                                // item.
                                activityExamination.mPager.setCurrentItem(index + 1);
                            }
                    }
                }, 1500);
            }
        });
    }

    /**
     * Plays the card's downloaded sound file when it has one, and otherwise speaks Query through
     * TtsManager with the card's Tag1.
     */
    public void playSoundQuery() {
        if (activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {
            try {
                // reset lets the same player take a new data source on each tap.
                mp.reset();
                mp.setDataSource("/data/data/" + getActivity().getPackageName() + "/media/sounds/" + activityExamination.arrayFlashCard.get(index).sound_query);

                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                // Any failure, such as a sound file that has not finished downloading, is printed
                // and the tap does nothing more.
                e.printStackTrace();
            }
        } else {
            // The speech manager is kept after its first use and released in stopPlaying.
            if (t == null) {
                t = new TtsManager(getActivity(), activityExamination.arrayFlashCard.get(index).Tag1);
            }
            t.initOrInstallTts(Query, activityExamination.arrayFlashCard.get(index).Tag1);

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The single item keeps id 1 and only its label depends on whether the card is already in
        // status 3.
        if (activityExamination.arrayFlashCard.get(index).status == 3) {
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.giveUp));
        } else {
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.remove));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The item switches the card between status 3 with a black card and status 0 with
                // the theme color, then moves on like an answered card.
                if (activityExamination.arrayFlashCard.get(index).status == 3) {
                    activityExamination.arrayFlashCard.get(index).status = 0;

                    TypedValue typedValue = new TypedValue();

                    // The theme's colorPrimary is read at run time so that the card goes back to
                    // its normal color.
                    getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                    int color = typedValue.data;

                    cardQuery.setCardBackgroundColor(color);

                } else {
                    cardQuery.setCardBackgroundColor(Color.BLACK);
                    activityExamination.arrayFlashCard.get(index).status = 3;
                }
                lastPageAndNext();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // isActive is cleared first so that a page change still waiting in lastPageAndNext does
        // nothing once the page is stopped.
        isActive = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
            }
        });
    }

    /**
     * Ensures the card's image is in the local images folder. A missing file is fetched from
     * app.domain while a progress bar replaces the toggle button; success shows the button and
     * loads the image, and failure shows the retry button. A card with no image name only hides
     * the progress bar.
     */
    public void downloadImageQuery() {
        btnRetryImageQuery.setVisibility(View.GONE);
        File fileDir;

        fileDir = new File("/data/data/" + getActivity().getPackageName(), "/media/images/");

        if (!fileDir.exists()) {
            // The downloader writes into this folder, so it is created first if it does not exist.
            fileDir.mkdirs();
        }
        final String patch = "/data/data/" + getActivity().getPackageName() + "/media/images/";

        String url = app.domain + "media/image/" + activityExamination.arrayFlashCard.get(index).image_query;

        File file = new File(patch + activityExamination.arrayFlashCard.get(index).image_query);

        if (activityExamination.arrayFlashCard.get(index).image_query != null && !activityExamination.arrayFlashCard.get(index).image_query.equals("")) {
            if (!file.exists()) {
                btnImage_queryShow.setVisibility(View.GONE);
                progressImageQuery.setVisibility(View.VISIBLE);
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have left its activity while the download ran.
                                if (getActivity() == null) return;
                                btnImage_queryShow.setVisibility(View.VISIBLE);
                                progressImageQuery.setVisibility(View.GONE);
                                btnRetryImageQuery.setVisibility(View.GONE);
                                // The image in the cache can only be loaded now that the download
                                // has finished, since the load in configFlashCard ran before the
                                // file existed.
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
                                // The downloader's callbacks may run off the main thread, so view
                                // changes are posted to the main looper.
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
            } else {
                // The file is already cached, so the toggle button is available at once.
                btnImage_queryShow.setVisibility(View.VISIBLE);
                progressImageQuery.setVisibility(View.GONE);
            }
        } else {
            progressImageQuery.setVisibility(View.GONE);
        }
    }

    /**
     * Works like downloadImageQuery for the card's sound file in the sounds folder; success shows
     * the play button, and failure shows the sound retry button.
     */
    public void downloadSoundQuery() {
        btnRetrySoundQuery.setVisibility(View.GONE);
        File fileDir;

        fileDir = new File("/data/data/" + getActivity().getPackageName(), "/media/sounds/");

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String patch = "/data/data/" + getActivity().getPackageName() + "/media/sounds/";
        String url = app.domain + "media/audio/" + activityExamination.arrayFlashCard.get(index).sound_query;
        File file = new File(patch + activityExamination.arrayFlashCard.get(index).sound_query);

        if (activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {
            if (!file.exists()) {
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
            } else {
                btnSoundQuery.setVisibility(View.VISIBLE);
                progressSoundQuery.setVisibility(View.GONE);
            }
        } else {
            progressSoundQuery.setVisibility(View.GONE);
        }
    }

    /**
     * Shuts down text-to-speech and releases both media players, setting them to null so that
     * instalingMpPlayer creates new ones on the next onStart.
     */
    public void stopPlaying() {
        if (t != null) {
            if (t.tts != null) {
                t.tts.stop();
                t.tts.shutdown();
                t.tts = null;
                t = null;
            }
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (mpForgetOrUndrstand != null) {
            mpForgetOrUndrstand.stop();
            mpForgetOrUndrstand.release();
            mpForgetOrUndrstand = null;

        }

    }

    /**
     * Creates only the players that are null, so calling it from both onStart and onCreateView
     * does not replace a player that is already in use.
     */
    public void instalingMpPlayer() {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        if (mpForgetOrUndrstand == null) {
            mpForgetOrUndrstand = new MediaPlayer();
        }
    }

    /**
     * Plays the feedback sound when app.enable_sound is on: 1 selects the forget clip and 0 the
     * understand clip. Any other value loads no clip. This mode parameter hides the mode field.
     */
    public void soundForgetOrUndrstand(int mode) {
        if (app.enable_sound) {
            try {
                if (mode == 1) {
                    mpForgetOrUndrstand.reset();
                    // The android.resource URI with the package name and resource id reads the
                    // bundled raw clip through the Context.
                    mpForgetOrUndrstand.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.forget));
                    mpForgetOrUndrstand.prepare();
                }

                if (mode == 0) {
                    mpForgetOrUndrstand.reset();
                    mpForgetOrUndrstand.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.understand));
                    mpForgetOrUndrstand.prepare();
                }

                mpForgetOrUndrstand.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Shows the card's example in a dialog on the UI thread. The text is read as HTML, so newlines
     * are first turned into <br /> tags, since HTML rendering would otherwise treat them as plain
     * spaces.
     */
    public void showExample(final String example) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.example))
                        .setMessage(Html.fromHtml("" + example.replaceAll("\n", "<br />")))
                        .show();
            }
        });
    }
}
