/*
 * Shows one flashcard from the shared activityExamination.arrayFlashCard list as a page of an exam
 * or learning pager, with the page chosen by index. onCreateView binds the query and answer
 * widgets, swapping their roles when app.flip is set, and colours the card from its status. It
 * then fills the texts through configFlashCard and starts fetching any missing image or sound file
 * from app.domain. In mode 0 the answer stays hidden and blinks until one of the answer views is
 * tapped, which runs showAnswerAnim; in mode 1, or for a card already graded, it is shown at once.
 * The remembered and forgot buttons write the card's status, play a feedback sound, report to
 * activityExamination.setScore and move the pager on through lastPageAndNext. Media playback is
 * shared by instalingMpPlayer, stopPlaying and playSoundQuery, and the options menu edits, removes
 * or flips the card, each path ending in configFlashCard to redraw it.
 */
package com.tellatra.zabanak2;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.File;
import java.util.TimerTask;

/**
 * Each instance holds its own widgets and players but reads and writes the card through the static
 * activityExamination.arrayFlashCard, so index and mode must be set before onCreateView runs, as
 * that method immediately calls arrayFlashCard.get(index).
 */
public class fragmentExamination extends Fragment {

    /**
     * Copies of the global app settings taken in onStart; both are forced to false once the
     * current time has reached app.expiration.
     */
    boolean autoSoundPlay;
    boolean speedMode;
    /**
     * Text-to-speech helper for cards with no query sound file; created lazily by installTts, then
     * shut down and set to null by stopPlaying.
     */
    TtsManager t;
    /**
     * Player for the card's own query and answer sound files; instalingMpPlayer creates it only
     * when at least one of the two file names is non-empty, and stopPlaying releases it and sets
     * it to null, so every caller runs instalingMpPlayer before touching it.
     */
    MediaPlayer mp;
    /**
     * Player for the short remembered and forgot feedback sounds; instalingMpPlayer creates it
     * whenever it is null, and stopPlaying releases it.
     */
    MediaPlayer mpForgetOrUndrstand;
    TextView txtQurey;
    TextView txtAnswer;
    CardView cardAnswer;
    CardView cardQuery;
    LinearLayout ll_advence_answer;
    RelativeLayout rtlayout;
    ScrollView scrollView;
    Animation animation, fadeIn, fadeOut;
    /**
     * Blinking animation on the hidden answer text; it is created in onCreateView only when mode
     * is 0 and the SDK is 14 or higher, so it stays null for mode 1 pages.
     */
    ValueAnimator colorAnim = null;
    ImageView btnSound;
    AppCompatImageView btnWarning;
    AppCompatImageView btnAnswerExample;
    AppCompatImageView btnQueryExample;
    ImageView imgQuery;
    ImageView imgAnswer;
    AppCompatImageButton btnUnderstand, btnForget;
    AppCompatImageView btnSoundQuery;
    AppCompatImageView btnSoundAnswer;
    AppCompatImageView btnImage_queryShow;
    AppCompatImageView btnImage_AnswerShow;
    AppCompatImageView btnRetryImageQuery;
    AppCompatImageView btnRetrySoundQuery;
    AppCompatImageView btnRetryImageAnswer;
    AppCompatImageView btnRetrySoundAnswer;
    ProgressBar progressImageQuery;
    ProgressBar progressSoundQuery;
    ProgressBar progressImageAnswer;
    ProgressBar progressSoundAnswer;
    FrameLayout framQuestion;
    /**
     * Answer and Query hold the card's two texts as chosen by configFlashCard; with
     * app.enable_Convert set they are taken from the opposite fields, and the reveal methods pick
     * between them by app.flip.
     */
    String Answer = "";
    String Query = "";
    /**
     * Language tags from the card's Tag1 and Tag2, swapped when app.flip is set; tagLan1 is the
     * tag passed to text-to-speech for the query.
     */
    String tagLan1 = "";
    String tagLan2 = "";
    /**
     * Set to true in onStart; lastPageAndNext moves the pager only while this is true.
     */
    boolean isActive = false;
    View v;
    /**
     * Share of wrong answers as a whole percentage, forget * 100 / (forget + understand), computed
     * in onCreateView for the warning icon.
     */
    int avg;
    /**
     * Position of this card both in activityExamination.arrayFlashCard and in the pager;
     * lastPageAndNext moves to index + 1.
     */
    public int index;
    /**
     * True while the answer is still hidden; every reveal path sets it to false, which lets
     * configFlashCard write the answer text and stops showAnswerAnim from running its flip a
     * second time.
     */
    Boolean active;
    /**
     * Page mode: 0 hides the answer behind a blinking text until tapped and ends at
     * activityResult; 1 shows the answer from the start and ends at activity_result_learn.
     */
    public int mode;

    /**
     * Runs after onCreateView each time the page becomes visible, so the players are rebuilt here
     * after an onStop released them.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.isActive = true;
        instalingMpPlayer();
        this.autoSoundPlay = app.autoSoundPlay;
        this.speedMode = app.speedMode;
        // app.expiration is in seconds and currentTimeMillis in milliseconds, hence the factor
        // 1000; with an expiration of 5 the settings are cleared from 5000 ms onward.
        if (System.currentTimeMillis() >= app.expiration * 1000L) {
            this.autoSoundPlay = false;
            this.speedMode = false;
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

    /**
     * The keys match those read back in onCreate, so a recreated page shows the same card in the
     * same mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putInt("mode", mode);
    }

    /**
     * Builds the page in a fixed order: bind the views (swapped under app.flip), apply size,
     * colours and visibility, attach the listeners, restore a graded card's revealed state, fill
     * the texts with configFlashCard and finally start any missing downloads; each later step
     * relies on the fields set by the earlier ones.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which adds the edit, remove or give-up and
        // flip items.
        setHasOptionsMenu(true);

        // Marks the answer as hidden; the graded-card block below, showAnswer and showAnswerAnim
        // set it to false.
        active = true;
        v = inflater.inflate(R.layout.fragment_examination, container, false);

        txtQurey = v.findViewById(R.id.fragment_examination_textQuery);
        txtAnswer = v.findViewById(R.id.fragment_examination_textAnswer);
        ll_advence_answer = v.findViewById(R.id.fragment_examination_ll_advence_answer);
        rtlayout = v.findViewById(R.id.fragment_examination_relativelayout_answer);
        scrollView = v.findViewById(R.id.scrollView);
        cardAnswer = v.findViewById(R.id.fragment_examination_cardView_answer);
        cardQuery = v.findViewById(R.id.layout_query_cardView);
        btnSound = v.findViewById(R.id.fragment_examination_btnSound);
        btnWarning = v.findViewById(R.id.fragment_examination_btn_warning);

        // When flipped, the query and answer views swap roles
        if (app.flip) {
            btnImage_queryShow = v.findViewById(R.id.fragment_examination_btn_answer_image);
            btnImage_AnswerShow = v.findViewById(R.id.fragment_examination_btn_query_image);
            btnSoundQuery = v.findViewById(R.id.fragment_examination_btn_answer_sound);
            btnSoundAnswer = v.findViewById(R.id.fragment_examination_btn_query_sound);
            progressImageQuery = v.findViewById(R.id.fragment_examination_btn_answer_progressImage);
            progressSoundQuery = v.findViewById(R.id.fragment_examination_btn_answer_progressSound);
            btnRetryImageQuery = v.findViewById(R.id.fragment_examination_btn_answer_btnImageRefresh);
            btnRetrySoundQuery = v.findViewById(R.id.fragment_examination_btn_answer_btnImageRefreshSound);
            progressImageAnswer = v.findViewById(R.id.fragment_examination_btn_query_progressImage);
            progressSoundAnswer = v.findViewById(R.id.fragment_examination_btn_query_progressSound);
            btnRetryImageAnswer = v.findViewById(R.id.fragment_examination_btn_query_btnImageRefresh);
            btnRetrySoundAnswer = v.findViewById(R.id.fragment_examination_btn_query_btnSoundRefresh);
            btnQueryExample = v.findViewById(R.id.fragment_examination_btnAnswerExample);
            btnAnswerExample = v.findViewById(R.id.fragment_examination_btnQueryExample);
            imgQuery = v.findViewById(R.id.fragment_examination_imageAnswer);
            imgAnswer = v.findViewById(R.id.fragment_examination_imageQuery);
            // The language tags swap along with the views, so tagLan1 always belongs to the side
            // currently shown as the query.
            tagLan2 = activityExamination.arrayFlashCard.get(index).Tag1;
            tagLan1 = activityExamination.arrayFlashCard.get(index).Tag2;
        } else {
            btnImage_queryShow = v.findViewById(R.id.fragment_examination_btn_query_image);
            btnImage_AnswerShow = v.findViewById(R.id.fragment_examination_btn_answer_image);
            btnSoundQuery = v.findViewById(R.id.fragment_examination_btn_query_sound);
            btnSoundAnswer = v.findViewById(R.id.fragment_examination_btn_answer_sound);
            progressImageQuery = v.findViewById(R.id.fragment_examination_btn_query_progressImage);
            progressSoundQuery = v.findViewById(R.id.fragment_examination_btn_query_progressSound);
            btnRetryImageQuery = v.findViewById(R.id.fragment_examination_btn_query_btnImageRefresh);
            btnRetrySoundQuery = v.findViewById(R.id.fragment_examination_btn_query_btnSoundRefresh);
            progressImageAnswer = v.findViewById(R.id.fragment_examination_btn_answer_progressImage);
            progressSoundAnswer = v.findViewById(R.id.fragment_examination_btn_answer_progressSound);
            btnRetryImageAnswer = v.findViewById(R.id.fragment_examination_btn_answer_btnImageRefresh);
            btnRetrySoundAnswer = v.findViewById(R.id.fragment_examination_btn_answer_btnImageRefreshSound);
            btnAnswerExample = v.findViewById(R.id.fragment_examination_btnAnswerExample);
            btnQueryExample = v.findViewById(R.id.fragment_examination_btnQueryExample);
            imgQuery = v.findViewById(R.id.fragment_examination_imageQuery);
            imgAnswer = v.findViewById(R.id.fragment_examination_imageAnswer);
            tagLan1 = activityExamination.arrayFlashCard.get(index).Tag1;
            tagLan2 = activityExamination.arrayFlashCard.get(index).Tag2;
        }

        btnUnderstand = v.findViewById(R.id.fragment_examination_btnUnderstand);
        btnForget = v.findViewById(R.id.fragment_examination_btnForget);
        final RelativeLayout rl_answer = v.findViewById(R.id.fragment_examiniation1_rl_answer);
        framQuestion = v.findViewById(R.id.fragment_examination_frameAnswer);

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        // MainActivity.sizeFont is applied as a value in dp to both texts.
        txtQurey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.sizeFont);
        txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.sizeFont);
        // Night mode only whitens the texts while the current time is before app.expiration, the
        // same limit onStart uses for the other settings.
        if (app.nightMode && System.currentTimeMillis() < app.expiration * 1000L) {
            txtQurey.setTextColor(Color.WHITE);
            txtAnswer.setTextColor(Color.WHITE);
        }


        // A card whose own mode is 1 hides the rl_answer block entirely, independent of the page
        // mode below.
        if (activityExamination.arrayFlashCard.get(index).mode == 1) {
            rl_answer.setVisibility(View.GONE);
        }

        // Only the values 0 and 1 change framQuestion; any other mode leaves the visibility set by
        // the layout.
        if (mode == 0) {
            framQuestion.setVisibility(View.VISIBLE);
        }
        if (mode == 1) {
            framQuestion.setVisibility(View.GONE);
        }
        // The warning icon shows for cards answered wrongly more often than app.avgDifficult
        // percent, once there are more than 3 grades. For example forget 3 and understand 2 gives
        // lengh 5 and avg 300 / 5 = 60, shown if avgDifficult is below 60; forget 3 and understand
        // 0 gives avg 100 but stays hidden because lengh is only 3. Integer division truncates, so
        // 1 of 3 gives 33.
        int forget = activityExamination.arrayFlashCard.get(index).foreget;
        int understand = activityExamination.arrayFlashCard.get(index).understand;
        int lengh = forget + understand;
        if (lengh > 0) {
            avg = (forget * 100) / lengh;

            if (lengh > 3) {
                if (avg > app.avgDifficult) {
                    btnWarning.setVisibility(View.VISIBLE);
                } else {
                    btnWarning.setVisibility(View.GONE);
                }
            } else {
                btnWarning.setVisibility(View.GONE);
            }

        } else {
            btnWarning.setVisibility(View.GONE);
        }

        // Images are read from the app's private media folder by file name; if the file is not
        // there yet the view stays empty until the download callbacks below load it again.
        Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).image_query).into(imgQuery);
        Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).getAnswerImage(0)).into(imgAnswer);

        // Answer-side controls start hidden and are shown again by the graded-card block,
        // showAnswer or showAnswerAnim.
        btnForget.setVisibility(View.GONE);
        imgAnswer.setVisibility(View.GONE);
        btnUnderstand.setVisibility(View.GONE);
        btnSoundAnswer.setVisibility(View.GONE);
        btnImage_AnswerShow.setVisibility(View.GONE);

        // Creating the players here, before onStart, gives a card with no query sound its
        // TtsManager at once; repeated calls leave existing players in place because each one is
        // only created while null.
        instalingMpPlayer();

        // Toggles between the query image and the query text; under app.flip the query text lives
        // in txtAnswer because the views were swapped above.
        btnImage_queryShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the image shows the text first and removes the image only when the 500 ms
                // fade-out ends, so it fades instead of vanishing; showing it hides the text and
                // fades the image in.
                if (imgQuery.getVisibility() == View.VISIBLE) {
                    if (app.flip) {
                        txtAnswer.setVisibility(View.VISIBLE);
                    } else {
                        txtQurey.setVisibility(View.VISIBLE);
                    }

                    YoYo.with(Techniques.FadeOut).duration(500).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            imgQuery.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                        }
                    }).playOn(imgQuery);
                } else {
                    if (app.flip) {
                        txtAnswer.setVisibility(View.GONE);
                    } else {
                        txtQurey.setVisibility(View.GONE);
                    }
                    imgQuery.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.FadeIn).duration(500).playOn(imgQuery);
                }

            }
        });

        // This listener is replaced further down when clickAnswer is attached to cardAnswer, so
        // taps on the card end up in clickAnswer.
        cardAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        // Unlike the query image, the answer image switches without animation; again the text that
        // makes room for it depends on app.flip.
        btnImage_AnswerShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imgAnswer.getVisibility() == View.VISIBLE) {
                    if (app.flip) {
                        txtQurey.setVisibility(View.VISIBLE);
                    } else {
                        txtAnswer.setVisibility(View.VISIBLE);
                    }

                    imgAnswer.setVisibility(View.GONE);
                } else {

                    if (app.flip) {
                        txtQurey.setVisibility(View.GONE);
                    } else {
                        txtAnswer.setVisibility(View.GONE);
                    }
                    imgAnswer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Plays the query sound file, or speaks the query text when the card has none.
        btnSoundQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSoundQuery();

            }
        });

        btnSoundAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name comes from the card's first answer sound; a missing or unreadable
                // file makes one of these calls throw, and the exception is only printed, so the
                // tap does nothing.
                try {
                    // reset puts mp back in the idle state that setDataSource requires, so
                    // repeated taps reuse one player; stopPlaying may have released it.
                    instalingMpPlayer();
                    mp.reset();
                    mp.setDataSource("/data/data/" + getActivity().getPackageName() + "/media/sounds/" + activityExamination.arrayFlashCard.get(index).getAnswerSound(0));
                    mp.prepare();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            mediaPlayer.start();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // ObjectAnimator, used for the blink, exists only from SDK 14 on, so older devices get no
        // blinking.
        if (Build.VERSION.SDK_INT >= 14) {

            // Blink the hidden answer text until it is revealed
            if (mode == 0) {
                if (app.nightMode && System.currentTimeMillis() < app.expiration * 1000L) {
                    // The text colour runs from opaque to fully transparent in the theme's text
                    // colour, 1000 ms each way in REVERSE mode, so one
                    // visible-to-invisible-to-visible cycle takes 2 seconds and repeats until
                    // end() is called.
                    colorAnim = ObjectAnimator.ofInt(txtAnswer, "TextColor", Color.WHITE, Color.argb(0, 255, 255, 255));
                } else {
                    colorAnim = ObjectAnimator.ofInt(txtAnswer, "TextColor", Color.BLACK, Color.argb(0, 0, 0, 0));
                }
                colorAnim.setDuration(1000);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setRepeatCount(ValueAnimator.INFINITE);
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                colorAnim.start();
            }
        }

        // Slide-up animation played on the answer text whenever it is revealed.
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // One shared tap handler for the card, the scroll view and the answer text, so a tap
        // anywhere on the answer area reveals it.
        View.OnClickListener clickAnswer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the first examination ever, the tutorial starts 10 ms after the tap;
                // showcaseClickFlashcardGreen clears the flag, so it appears only once.
                if (activityExamination.FirstTutorialFlashcard) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showcaseClickFlashcardGreen();
                                }
                            });
                        }
                    }, 10);

                }

                // The reveal itself; showAnswerAnim checks active, so later taps do not repeat the
                // flip.
                showAnswerAnim();
            }
        };
        // Replaces the empty listener set on cardAnswer earlier.
        cardAnswer.setOnClickListener(clickAnswer);
        scrollView.setOnClickListener(clickAnswer);
        txtAnswer.setOnClickListener(clickAnswer);


        // Every fade-out of the sound button resets its icon to play; the completion listeners,
        // stopPlaying and the speech helper rely on this.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnSound.setImageResource(R.drawable.ic_av_play_circle_fill);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Same action as btnSoundQuery, so both sound buttons play the query.
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playSoundQuery();

            }
        });

        // Status 1 means remembered (green), 2 forgot (red) and 3 removed (black). A card whose
        // own mode is 0 colours the answer card and one in mode 1 the query card; status 3 in mode
        // 1 and status 0 keep the default colours.
        switch (activityExamination.arrayFlashCard.get(index).status) {
            case 1:
                if (activityExamination.arrayFlashCard.get(index).mode == 0) {
                    cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.green));

                } else if (activityExamination.arrayFlashCard.get(index).mode == 1) {

                    cardQuery.setCardBackgroundColor(getResources().getColor(R.color.green));
                }

                break;
            case 2:
                if (activityExamination.arrayFlashCard.get(index).mode == 0) {
                    cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.red));

                } else if (activityExamination.arrayFlashCard.get(index).mode == 1) {

                    cardQuery.setCardBackgroundColor(getResources().getColor(R.color.red));
                }


                break;
            case 3:

                if (activityExamination.arrayFlashCard.get(index).mode == 0) {
                    cardAnswer.setCardBackgroundColor(Color.BLACK);

                } else if (activityExamination.arrayFlashCard.get(index).mode == 1) {


                }

                break;

        }

        // A card graded earlier, for example when the user swipes back, is rebuilt with its answer
        // already revealed and active cleared, so configFlashCard below writes the answer text.
        if (activityExamination.arrayFlashCard.get(index).status == 1 || activityExamination.arrayFlashCard.get(index).status == 2 || activityExamination.arrayFlashCard.get(index).status == 3) {
            // The answer image button appears when an image is named, and the image replaces the
            // text only when the card has no answer text.
            if (activityExamination.arrayFlashCard.get(index).getAnswerImage(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerImage(0).equals("")) {

                btnImage_AnswerShow.setVisibility(View.VISIBLE);

                if (activityExamination.arrayFlashCard.get(index).getAnswer(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswer(0).equals("")) {
                    imgAnswer.setVisibility(View.GONE);
                } else {
                    imgAnswer.setVisibility(View.VISIBLE);
                }


            } else {
                btnImage_AnswerShow.setVisibility(View.GONE);
            }

            // The answer sound button appears only when a sound file is named.
            if (activityExamination.arrayFlashCard.get(index).getAnswerSound(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(0).equals("")) {
                btnSoundAnswer.setVisibility(View.VISIBLE);

            } else {
                btnSoundAnswer.setVisibility(View.GONE);

            }

            txtAnswer.setVisibility(View.VISIBLE);
            btnForget.setVisibility(View.VISIBLE);
            btnUnderstand.setVisibility(View.VISIBLE);
            rtlayout.setVisibility(View.VISIBLE);
            txtAnswer.setTextColor(Color.WHITE);
            // Stops the blinking, which otherwise would keep changing the text colour, before the
            // reveal animation plays.
            if (Build.VERSION.SDK_INT >= 14) {

                if (colorAnim != null) {
                    colorAnim.end();
                }
                txtAnswer.startAnimation(animation);
            }
            txtAnswer.setTextColor(Color.WHITE);

            // Lets configFlashCard fill txtAnswer and show the answer image and sound buttons.
            active = false;
        }
        // Remembered: plays the feedback sound, marks the card status 1 and colours it green.
        // lastPageAndNext only posts its pager move with a 100 ms delay, so setScore still runs on
        // this page first.
        btnUnderstand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundForgetOrUndrstand(0);

                activityExamination.arrayFlashCard.get(index).status = 1;
                if (activityExamination.arrayFlashCard.get(index).mode == 0) {
                    cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.green));
                } else if (activityExamination.arrayFlashCard.get(index).mode == 1) {
                    cardQuery.setCardBackgroundColor(getResources().getColor(R.color.green));
                }
                // Moves to the next card, or to the result screen after the last one.
                lastPageAndNext();
                activityExamination.setScore(true, getActivity());

            }
        });
        // Forgot: plays the other feedback sound; forget() sets status 2, colours the card red and
        // reports the wrong answer before the page moves.
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundForgetOrUndrstand(1);
                forget();
                lastPageAndNext();
            }
        });

        // At this point Answer and Query still hold their initial empty strings, so showAnswer
        // only clears active; configFlashCard on the next line then writes the real answer text.
        if (activityExamination.arrayFlashCard.get(index).mode == 1) {
            showAnswer();
        }

        // Fills both texts and sets the media and example buttons for the current card.
        configFlashCard();
        // Each example button opens a dialog with its example text; configFlashCard hides the
        // buttons whose example is null or empty.
        btnQueryExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExample(activityExamination.arrayFlashCard.get(index).queryExample);
            }
        });

        btnAnswerExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExample(activityExamination.arrayFlashCard.get(index).getAnswerExample(0));
            }
        });

        // A mode 1 page reveals the answer even for a card whose own mode is 0; when both are 1,
        // showAnswer simply runs twice with the same result.
        if (mode == 1) {
            showAnswer();
        }

        // Each retry button reruns its download, which first hides the button again.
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

        btnRetryImageAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImageAnswer();
            }
        });

        btnRetrySoundAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSoundAnswer();
            }
        });

        // All four downloads start on every view creation; each skips the network when the file is
        // already on disk or the card names no file.
        downloadSoundQuery();
        downloadImageQuery();
        downloadImageAnswer();
        downloadSoundAnswer();

        return v;
    }

    /**
     * The parameter shadows the field mode: 1 plays the forgot sound, 0 the remembered sound, and
     * any other value loads nothing. Nothing plays when app.enable_sound is off.
     */
    public void soundForgetOrUndrstand(int mode) {
        if (app.enable_sound) {
            try {
                // stopPlaying may have released the feedback player, so it is recreated before
                // use.
                instalingMpPlayer();
                // reset returns the player to the idle state that setDataSource requires, so one
                // player serves every grade; the sound is a raw resource addressed through an
                // android.resource URI built from the package name.
                if (mode == 1) {

                    mpForgetOrUndrstand.reset();
                    mpForgetOrUndrstand.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.forget));
                    mpForgetOrUndrstand.prepare();

                }
                if (mode == 0) {
                    mpForgetOrUndrstand.reset();
                    mpForgetOrUndrstand.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.remembered));
                    mpForgetOrUndrstand.prepare();
                }
                // Any error, such as a resource that cannot be prepared, is printed and skipped,
                // so grading still goes ahead without the sound.
                mpForgetOrUndrstand.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Marks the card as forgotten; unlike the remembered path it does not move the pager, the
     * caller does.
     */
    public void forget() {
        activityExamination.arrayFlashCard.get(index).status = 2;
        if (activityExamination.arrayFlashCard.get(index).mode == 0) {
            cardAnswer.setCardBackgroundColor(getResources().getColor(R.color.red));

        } else if (activityExamination.arrayFlashCard.get(index).mode == 1) {
            cardQuery.setCardBackgroundColor(getResources().getColor(R.color.red));
        }

        // false reports a wrong answer, matching the true sent by the remembered button.
        activityExamination.setScore(false, getActivity());

    }

    /**
     * Recomputes Answer and Query and redraws the card from them; called on view creation and
     * again after an edit or a flip replaced the card in the list.
     */
    public void configFlashCard() {
        txtQurey.setVisibility(View.VISIBLE);
        txtAnswer.setVisibility(View.VISIBLE);


        // enable_Convert swaps the data (which field becomes Answer), while app.flip below swaps
        // the views. For example with enable_Convert off and flip on, txtQurey shows the card's
        // answer and txtAnswer, once revealed, shows str_query.
        if (!app.enable_Convert) {
            Answer = activityExamination.arrayFlashCard.get(index).getAnswer(0);
            Query = activityExamination.arrayFlashCard.get(index).str_query;
        } else {
            Answer = activityExamination.arrayFlashCard.get(index).str_query;
            Query = activityExamination.arrayFlashCard.get(index).getAnswer(0);
        }

        // txtAnswer gets the answer only for a graded card or after a reveal; a hidden card keeps
        // the layout's placeholder so the answer cannot be read through the blink.
        if (activityExamination.arrayFlashCard.get(index).status != 0) {
            if (app.flip) {
                // Html.fromHtml treats a plain newline as white space, so newlines become <br />
                // to keep line breaks.
                txtAnswer.setText(Html.fromHtml(Query.replaceAll("\n", "<br />")));
            } else {
                txtAnswer.setText(Html.fromHtml(Answer.replaceAll("\n", "<br />")));
            }
        }
        if (!active) {
            if (app.flip) {
                txtAnswer.setText(Html.fromHtml(Query.replaceAll("\n", "<br />")));
            } else {
                txtAnswer.setText(Html.fromHtml(Answer.replaceAll("\n", "<br />")));
            }
        }
        if (app.flip) {
            txtQurey.setText(Html.fromHtml(Answer.replaceAll("\n", "<br />")));
        } else {
            txtQurey.setText(Html.fromHtml(Query.replaceAll("\n", "<br />")));
        }

        // A card with no query text shows its query image in place of it; the image_query check
        // below can override this.
        if (activityExamination.arrayFlashCard.get(index).query != null && !activityExamination.arrayFlashCard.get(index).query.equals("")) {
            imgQuery.setVisibility(View.GONE);
        } else {
            imgQuery.setVisibility(View.VISIBLE);
        }

        // The query sound button is only offered when a sound file is named; otherwise
        // playSoundQuery falls back to speech through btnSound.
        if (activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {
            btnSoundQuery.setVisibility(View.VISIBLE);
        } else {
            btnSoundQuery.setVisibility(View.GONE);
        }

        // With a query image the image toggle appears, and the image is shown at once only when
        // there is no query text to show instead.
        if (activityExamination.arrayFlashCard.get(index).image_query != null && !activityExamination.arrayFlashCard.get(index).image_query.equals("")) {
            btnImage_queryShow.setVisibility(View.VISIBLE);
            if (activityExamination.arrayFlashCard.get(index).str_query != null && !activityExamination.arrayFlashCard.get(index).str_query.equals("")) {
                imgQuery.setVisibility(View.GONE);
            } else {
                imgQuery.setVisibility(View.VISIBLE);
            }
        } else {
            btnImage_queryShow.setVisibility(View.GONE);
        }

        // Answer image and sound buttons are offered only after the reveal, so they do not give
        // the answer away; a card without the file hides them in either state.
        if (activityExamination.arrayFlashCard.get(index).getAnswerImage(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerImage(0).equals("")) {
            if (!active) {
                btnImage_AnswerShow.setVisibility(View.VISIBLE);
            }
        } else {
            btnImage_AnswerShow.setVisibility(View.GONE);
        }

        if (activityExamination.arrayFlashCard.get(index).getAnswerSound(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(0).equals("")) {
            if (!active) {
                btnSoundAnswer.setVisibility(View.VISIBLE);
            }
        } else {
            btnSoundAnswer.setVisibility(View.GONE);
        }

        // Example buttons are visible whenever the example text is non-empty, before or after the
        // reveal.
        if (activityExamination.arrayFlashCard.get(index).getAnswerExample(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerExample(0).equals("")) {
            btnAnswerExample.setVisibility(View.VISIBLE);
        } else {
            btnAnswerExample.setVisibility(View.GONE);
        }

        if (activityExamination.arrayFlashCard.get(index).queryExample != null && !activityExamination.arrayFlashCard.get(index).queryExample.equals("")) {
            btnQueryExample.setVisibility(View.VISIBLE);
        } else {
            btnQueryExample.setVisibility(View.GONE);
        }

        // Images are loaded again because onActivityResult and the flip menu call this after
        // replacing the card.
        Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).image_query).into(imgQuery);
        Glide.with(this).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).getAnswerImage(0)).into(imgAnswer);

    }

    /**
     * Advances after a grade or a removal. The move is posted 100 ms later on the UI thread, and
     * only while isActive, so the caller's remaining work on this page runs first.
     */
    public void lastPageAndNext() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        if (isActive) {
                            // Reaching the last page ends the session: with 10 cards and current
                            // item 9 the result activity for the page mode opens and this activity
                            // finishes; otherwise the pager moves to index + 1, for example from
                            // page 4 to 5.
                            if ((activityExamination.mPager.getCurrentItem()) >= (activityExamination.arrayFlashCard.size() - 1)) {

                                if (mode == 0) {
                                    startActivity(new Intent(getActivity(), activityResult.class));
                                    getActivity().finish();
                                }
                                if (mode == 1) {
                                    startActivity(new Intent(getActivity(), activity_result_learn.class));
                                    getActivity().finish();
                                }
                            } else {
                                activityExamination.mPager.setCurrentItem(index + 1);
                            }
                        }
                    }
                }, 100);

            }
        });

    }

    /**
     * Reveals the answer without the flip animation; used for mode 1 pages and when a card is
     * removed from the menu.
     */
    void showAnswer() {

        // Clearing active first makes later configFlashCard calls fill the answer text and stops
        // clickAnswer from flipping the card again.
        active = false;

        txtAnswer.setVisibility(View.VISIBLE);

        btnForget.setVisibility(View.VISIBLE);
        btnUnderstand.setVisibility(View.VISIBLE);
        cardAnswer.setVisibility(View.GONE);
        cardAnswer.setVisibility(View.VISIBLE);
        // The blinking exists only on mode 0 pages from SDK 14, and end() here relies on
        // onCreateView having created it there.
        if (Build.VERSION.SDK_INT >= 14) {

            if (mode == 0) {
                colorAnim.end();
                txtAnswer.startAnimation(animation);
            }
        }
        txtAnswer.setTextColor(Color.WHITE);
        // Under app.flip the answer view shows Query, because the views were swapped in
        // onCreateView.
        if (app.flip) {
            txtAnswer.setText(Html.fromHtml(Query.replace("\n", "<br />")));
        } else {
            txtAnswer.setText(Html.fromHtml(Answer.replace("\n", "<br />")));
        }


        // The answer card takes the theme's colorPrimary, resolved from the theme attribute, which
        // replaces any status colour set earlier.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        cardAnswer.setCardBackgroundColor(color);
    }

    /**
     * Handles a tap on the hidden answer. From SDK 14 with app.enable_animation the card flips,
     * but only on the first tap while active is true; with animation off, or on older SDKs, the
     * answer is shown at once.
     */
    void showAnswerAnim() {
        if (Build.VERSION.SDK_INT >= 14) {

            // Null for mode 1 pages, where nothing blinks.
            if (colorAnim != null) {
                colorAnim.end();
            }
            txtAnswer.setTextColor(Color.WHITE);
            if (app.enable_animation) {
                // Checking and clearing active before the animation starts means taps during the
                // 150 ms flip do nothing.
                if (active) {
                    active = false;

                    txtAnswer.startAnimation(animation);
                    txtAnswer.setVisibility(View.VISIBLE);
                    btnForget.setVisibility(View.VISIBLE);
                    btnUnderstand.setVisibility(View.VISIBLE);
                    // Both grade buttons slide in with their own animations while the card turns.
                    Animation animationnm = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_btn_answer);
                    btnForget.startAnimation(animationnm);
                    Animation animationn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_btn_forget);
                    btnUnderstand.startAnimation(animationn);
                    // First half of the flip: the card turns edge-on (rotationX -90) in 150 ms,
                    // and the content is swapped only then, while the card is not visible.
                    cardAnswer.animate().
                            rotationX(-90).
                            setDuration(150).
                            setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(android.animation.Animator animation) {
                                    // Jumping to rotationX 90 lets the second half turn from the
                                    // other side back to 0, so the two halves read as one
                                    // continuous flip.
                                    cardAnswer.setVisibility(View.GONE);
                                    cardAnswer.setRotationX(90);

                                    cardAnswer.setVisibility(View.VISIBLE);

                                    // Same image and sound rules as for a card that was graded
                                    // earlier: the image button appears when a file is named, and
                                    // the image itself only when there is no answer text.
                                    if (activityExamination.arrayFlashCard.get(index).getAnswerImage(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerImage(0).equals("")) {

                                        btnImage_AnswerShow.setVisibility(View.VISIBLE);

                                        if (activityExamination.arrayFlashCard.get(index).getAnswer(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswer(0).equals("")) {
                                            imgAnswer.setVisibility(View.GONE);
                                        } else {
                                            imgAnswer.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        btnImage_AnswerShow.setVisibility(View.GONE);
                                    }

                                    if (activityExamination.arrayFlashCard.get(index).getAnswerSound(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(0).equals("")) {
                                        btnSoundAnswer.setVisibility(View.VISIBLE);

                                    } else {
                                        btnSoundAnswer.setVisibility(View.GONE);

                                    }

                                    if (app.flip) {
                                        txtAnswer.setText(Html.fromHtml(Query.replace("\n", "<br />")));
                                    } else {
                                        txtAnswer.setText(Html.fromHtml(Answer.replace("\n", "<br />")));

                                    }


                                    TypedValue typedValue = new TypedValue();
                                    getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                                    int color = typedValue.data;
                                    cardAnswer.setCardBackgroundColor(color);

                                    // A ViewPropertyAnimator keeps its listener for later
                                    // animate() calls, so setting it to null stops the end of this
                                    // second half from running this block again.
                                    cardAnswer.animate().
                                            rotationX(0).
                                            setDuration(150).
                                            setListener(null);
                                }
                            });

                }
            } else {
                // Animation turned off in settings: the answer and buttons appear straight away
                // with the theme colour, and the answer image and sound buttons are not shown
                // here.
                active = false;

                btnUnderstand.setVisibility(View.VISIBLE);
                btnForget.setVisibility(View.VISIBLE);
                if (activityExamination.arrayFlashCard.get(index).image_answer != null && !activityExamination.arrayFlashCard.get(index).image_answer.equals("")) {

                }
                if (app.flip) {
                    txtAnswer.setText(Html.fromHtml(Query.replace("\n", "<br />")));
                } else {
                    txtAnswer.setText(Html.fromHtml(Answer.replace("\n", "<br />")));
                }

                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                cardAnswer.setCardBackgroundColor(color);

            }
        } else {
            // Before SDK 14 there is no blink to stop and no flip, so only the text, colours and
            // grade buttons change.
            active = false;

            btnUnderstand.setVisibility(View.VISIBLE);
            btnForget.setVisibility(View.VISIBLE);
            if (activityExamination.arrayFlashCard.get(index).image_answer != null && !activityExamination.arrayFlashCard.get(index).image_answer.equals("")) {

            }
            txtAnswer.setTextColor(Color.WHITE);
            if (app.flip) {
                txtAnswer.setText(Html.fromHtml(Query.replace("\n", "<br />")));
            } else {
                txtAnswer.setText(Html.fromHtml(Answer.replace("\n", "<br />")));
            }

            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            cardAnswer.setCardBackgroundColor(color);


        }
    }

    /**
     * Releases both players and the speech engine whenever the page leaves the screen; onStart
     * builds them again through instalingMpPlayer.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                stopPlaying();
            }
        });
    }

    /**
     * Frees every audio resource. Afterwards mp, mpForgetOrUndrstand and t are null, so any later
     * playback must first go through instalingMpPlayer, which every playback path does.
     */
    public void stopPlaying() {
        // The fade-out's start listener resets the sound icon to play.
        btnSound.startAnimation(fadeOut);

        // The speech engine is stopped and shut down, and both references are dropped, so
        // installTts creates a new one next time.
        if (t != null && t.tts != null) {
            t.tts.stop();
            t.tts.shutdown();
            t.tts = null;
            t = null;
        }

        // reset before release ends any playback first; an exception from either is printed and
        // the reference then stays as it was.
        if (mp != null) {
            try {
                mp.reset();
                mp.release();
                mp = null;
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        if (mpForgetOrUndrstand != null) {
            try {
                mpForgetOrUndrstand.reset();
                mpForgetOrUndrstand.release();
                mpForgetOrUndrstand = null;
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Plays the card's query sound file when it has one, otherwise speaks the Query text with
     * tagLan1. The guard returns early when the fragment is no longer attached to an activity.
     */
    public void playSoundQuery() {
        if (this == null || isDetached() || getActivity() == null || getActivity() == null) return;
        // TimerTask is used here only as a Runnable; the work runs on the UI thread.
        getActivity().runOnUiThread(new TimerTask() {
            @Override
            public void run() {

                // A named sound file takes precedence over speech.
                if (activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {
                    try {
                        instalingMpPlayer();
                        mp.reset();
                        mp.setDataSource("/data/data/" + getActivity().getPackageName() + "/media/sounds/" + activityExamination.arrayFlashCard.get(index).sound_query);
                        // prepareAsync returns at once; playback and the switch to the pause icon
                        // happen in onPrepared, and the completion listener from instalingMpPlayer
                        // fades the icon back to play.
                        mp.prepareAsync();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                btnSound.startAnimation(fadeIn);
                                btnSound.setImageResource(R.drawable.ic_av_pause_circle_fill);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // installTts creates the speech helper only when it is null, for example after
                    // stopPlaying dropped it.
                    installTts();
                    t.initOrInstallTts(Query, tagLan1);
                }


            }
        });
    }

    /**
     * Creates the speech helper once for tagLan1 and links its events to the sound button: on
     * start it fades in the pause icon, on completion the fade-out resets it to play.
     */
    void installTts() {
        if (t == null) {
            t = new TtsManager(getActivity(), tagLan1);

            t.setCustomEventListener(new TtsManager.MyHandlerInterface() {
                @Override
                public void onStart() {
                    btnSound.startAnimation(fadeIn);
                    btnSound.setImageResource(R.drawable.ic_av_pause_circle_fill);


                }

                @Override
                public void onComplete() {
                    btnSound.startAnimation(fadeOut);

                }
            });
        }

    }


    /**
     * Ensures the players this card needs: the speech helper when there is no query sound file, mp
     * when either the query or the answer sound is named, and the feedback player always. Each is
     * created only while null, so calling this repeatedly keeps the same objects.
     */
    public void instalingMpPlayer() {
        if (activityExamination.arrayFlashCard.get(index).sound_query == null || activityExamination.arrayFlashCard.get(index).sound_query.equals("")) {
            installTts();
        }


        // A card with neither sound file gets no mp; every path that uses mp only runs when one of
        // those names is non-empty.
        if (mp == null && (activityExamination.arrayFlashCard.get(index).sound_query != null && !activityExamination.arrayFlashCard.get(index).sound_query.equals("") || activityExamination.arrayFlashCard.get(index).getAnswerSound(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(0).equals(""))) {
            mp = new MediaPlayer();
            // When a file finishes, the fade-out listener turns the button icon back to play.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    btnSound.startAnimation(fadeOut);
                }
            });

        }
        if (mpForgetOrUndrstand == null) {
            mpForgetOrUndrstand = new MediaPlayer();
        }

    }

    /**
     * Returns from the edit screen started by menu item 2. The edited card is taken from the
     * static activityChangeFlashcard.flashCard, written into the shared list, the timing fields in
     * activityExamination are restarted and the page is redrawn; the static is then cleared. This
     * runs for any request and result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityExamination.arrayFlashCard.set(index, activityChangeFlashcard.flashCard);
        activityExamination.startTime = System.currentTimeMillis();
        activityExamination.beforTime = -1L;

        configFlashCard();
        Log.e("llll", "llllog");
        // Cleared after use so a later result does not put the same card in again.
        activityChangeFlashcard.flashCard = null;
    }

    /**
     * First tutorial step. The flag is saved with commit, which writes synchronously, and the
     * static copy is cleared as well, so neither this session nor a later one shows the tutorial
     * again.
     */
    public void showcaseClickFlashcardGreen() {

        SharedPreferences sh = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor she = sh.edit();
        she.putBoolean("FirstTutorialFlashcard", false);
        she.commit();

        activityExamination.FirstTutorialFlashcard = false;


        // Highlights the remembered button; a tap on it or a cancel both lead to the second step
        // on the forgot button.
        TapTargetView.showFor(getActivity(),
                TapTarget.forView(v.findViewById(R.id.fragment_examination_btnUnderstand),
                        getString(R.string.ICouldRememer), getString(R.string.ICouldRememerHelp))
                        .outerCircleColor(R.color.green1)      // Specify a color for the outer circle
                        .targetCircleColor(R.color.backGround)   // Specify a color for the target circle
                        .titleTextSize(30)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.backGround)      // Specify the color of the title text
                        .descriptionTextSize(20)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .dimColor(R.color.green1)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(false)                   // Whether to tint the target view's color
                        .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        showcaseClickFlashcardRed();
                    }

                    @Override
                    public void onTargetCancel(TapTargetView view) {
                        super.onTargetCancel(view);
                        showcaseClickFlashcardRed();
                    }
                });
    }

    /**
     * Second and last tutorial step; tapping the target only closes it.
     */
    public void showcaseClickFlashcardRed() {
        TapTargetView.showFor(getActivity(),
                TapTarget.forView(v.findViewById(R.id.fragment_examination_btnForget),
                        getString(R.string.ICouldNotRememer), getString(R.string.ICouldNotRememerHelp))
                        .outerCircleColor(R.color.red1)      // Specify a color for the outer circle
                        .targetCircleColor(R.color.backGround)   // Specify a color for the target circle
                        .titleTextSize(30)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.backGround)      // Specify the color of the title text
                        .descriptionTextSize(20)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .dimColor(R.color.red1)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(false)                   // Whether to tint the target view's color
                        .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                    }
                });
    }

    /**
     * Fetches the query image when it is named but not yet on disk. While downloading, the toggle
     * is hidden and the spinner shown; success reloads the image and restores the toggle, failure
     * shows the retry button.
     */
    public void downloadImageQuery() {
        btnRetryImageQuery.setVisibility(View.GONE);
        // mkdirs also creates the missing parent folders the first time any media is stored.
        File fileDir = new File("/data/data/" + getActivity().getPackageName() + "/media/images/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final String patch = "/data/data/" + getActivity().getPackageName() + "/media/images/";
        // The server path media/image/ is joined with the same file name used locally.
        final String url = app.domain + "media/image/" + activityExamination.arrayFlashCard.get(index).image_query;
        File file = new File(patch + activityExamination.arrayFlashCard.get(index).image_query);

        if (activityExamination.arrayFlashCard.get(index).image_query != null && !activityExamination.arrayFlashCard.get(index).image_query.equals("")) {

            // A file already on disk is used without any network request.
            if (!file.exists()) {

                btnImage_queryShow.setVisibility(View.GONE);
                progressImageQuery.setVisibility(View.VISIBLE);
                // The downloader is given the target folder, and the loads below expect the file
                // under the card's image name in it.
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {
                        // The downloader's callbacks are posted to the main looper before touching
                        // views, and each checks getActivity so a page that has been detached in
                        // the meantime is left alone.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    btnImage_queryShow.setVisibility(View.VISIBLE);
                                    progressImageQuery.setVisibility(View.GONE);
                                    btnRetryImageQuery.setVisibility(View.GONE);

                                    Glide.with(getActivity()).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).image_query).into(imgQuery);
                                }
                            }
                        });
                    }

                });
                // On failure the retry button replaces the spinner; pressing it calls this method
                // again.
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
                                        if (getActivity() != null) {
                                            btnImage_queryShow.setVisibility(View.GONE);
                                            progressImageQuery.setVisibility(View.GONE);
                                            btnRetryImageQuery.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });


                            }
                        });

                    }
                });
                asyncDownloader.execute();


            } else {
                // The file is already present, so the toggle is shown straight away.
                btnImage_queryShow.setVisibility(View.VISIBLE);
                progressImageQuery.setVisibility(View.GONE);
            }

        } else {
            progressImageQuery.setVisibility(View.GONE);

        }
    }

    /**
     * Same flow as downloadImageQuery for the first answer image, with results loaded into
     * imgAnswer.
     */
    public void downloadImageAnswer() {
        btnRetryImageAnswer.setVisibility(View.GONE);
        // java.io.File joins a child starting with a slash onto the parent, so this names the same
        // images folder as the string form.
        File fileDir = new File("/data/data/" + getActivity().getPackageName(), "/media/images/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final String patch = "/data/data/" + getActivity().getPackageName() + "/media/images/";
        final String url = app.domain + "media/image/" + activityExamination.arrayFlashCard.get(index).getAnswerImage(0);
        File file = new File(patch + activityExamination.arrayFlashCard.get(index).getAnswerImage(0));

        if (activityExamination.arrayFlashCard.get(index).getAnswerImage(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerImage(0).equals("")) {
            if (!file.exists()) {
                btnImage_AnswerShow.setVisibility(View.GONE);
                progressImageAnswer.setVisibility(View.VISIBLE);
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    btnImage_AnswerShow.setVisibility(View.VISIBLE);
                                    progressImageAnswer.setVisibility(View.GONE);
                                    btnRetryImageAnswer.setVisibility(View.GONE);

                                    Glide.with(getActivity()).load("/data/data/" + getActivity().getPackageName() + "/media/images/" + activityExamination.arrayFlashCard.get(index).getAnswerImage(0)).into(imgAnswer);
                                }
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
                                        if (getActivity() != null) {
                                            btnImage_AnswerShow.setVisibility(View.GONE);
                                            progressImageAnswer.setVisibility(View.GONE);
                                            btnRetryImageAnswer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
                asyncDownloader.execute();


            } else {
                btnImage_AnswerShow.setVisibility(View.VISIBLE);
                progressImageAnswer.setVisibility(View.GONE);
            }

        } else {
            progressImageAnswer.setVisibility(View.GONE);

        }
    }

    /**
     * Same flow for the query sound; success only restores the play button, because playback reads
     * the file from disk when tapped.
     */
    public void downloadSoundQuery() {
        btnRetrySoundQuery.setVisibility(View.GONE);
        File fileDir = new File("/data/data/" + getActivity().getPackageName(), "/media/sounds/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }


        final String patch = "/data/data/" + getActivity().getPackageName() + "/media/sounds/";
        // Sound files come from the media/audio/ path on the server and are stored in the sounds
        // folder.
        final String url = app.domain + "media/audio/" + activityExamination.arrayFlashCard.get(index).sound_query;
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
                                if (getActivity() != null) {
                                    btnSoundQuery.setVisibility(View.VISIBLE);
                                    progressSoundQuery.setVisibility(View.GONE);
                                    btnRetrySoundQuery.setVisibility(View.GONE);
                                }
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
                                        // This callback checks isDetached instead of getActivity
                                        // before touching the views.
                                        if (!isDetached()) {
                                            btnSoundQuery.setVisibility(View.GONE);
                                            progressSoundQuery.setVisibility(View.GONE);
                                            btnRetrySoundQuery.setVisibility(View.VISIBLE);
                                        }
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
     * Same flow for the first answer sound, toggling btnSoundAnswer, its spinner and its retry
     * button.
     */
    public void downloadSoundAnswer() {
        btnRetrySoundAnswer.setVisibility(View.GONE);
        File fileDir = new File("/data/data/" + getActivity().getPackageName() + "/media/sounds/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        final String patch = "/data/data/" + getActivity().getPackageName() + "/media/sounds/";
        final String url = app.domain + "media/audio/" + activityExamination.arrayFlashCard.get(index).getAnswerSound(0);
        File file = new File(patch + activityExamination.arrayFlashCard.get(index).getAnswerSound(0));

        if (activityExamination.arrayFlashCard.get(index).getAnswerSound(0) != null && !activityExamination.arrayFlashCard.get(index).getAnswerSound(0).equals("")) {
            if (!file.exists()) {
                btnSoundAnswer.setVisibility(View.GONE);
                progressSoundAnswer.setVisibility(View.VISIBLE);
                AsyncDownloader asyncDownloader = new AsyncDownloader(url, patch);
                asyncDownloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {

                                    btnSoundAnswer.setVisibility(View.VISIBLE);
                                    progressSoundAnswer.setVisibility(View.GONE);
                                    btnRetrySoundAnswer.setVisibility(View.GONE);
                                }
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
                                        if (getActivity() != null) {
                                            btnSoundAnswer.setVisibility(View.GONE);
                                            progressSoundAnswer.setVisibility(View.GONE);
                                            btnRetrySoundAnswer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
                asyncDownloader.execute();


            } else {
                btnSoundAnswer.setVisibility(View.VISIBLE);
                progressSoundAnswer.setVisibility(View.GONE);
            }

        } else {
            progressSoundAnswer.setVisibility(View.GONE);

        }
    }

    /**
     * Item ids used by onOptionsItemSelected: 2 edit, 1 remove, or give up when the card already
     * has status 3, and 3 flip, which is offered only for cards whose own mode is 0.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.add(0, 2, 0, getResources().getString(R.string.edit));
        if (activityExamination.arrayFlashCard.get(index).status == 3) {
            menu.add(0, 1, 0, getResources().getString(R.string.giveUp));
        } else {
            menu.add(0, 1, 0, getResources().getString(R.string.remove));
        }
        if (activityExamination.arrayFlashCard.get(index).mode == 0)
            menu.add(0, 3, 0, getResources().getString(R.string.Flip));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the three card menu items and returns true for every item, including ids it does not
     * handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // Toggles removal: a removed card (status 3) goes back to status 0 with the theme
            // colour; any other card is revealed, turned black and set to 3. Both cases then
            // advance the pager.
            case 1:

                if (activityExamination.arrayFlashCard.get(index).status == 3) {
                    activityExamination.arrayFlashCard.get(index).status = 0;
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                    int color = typedValue.data;
                    cardAnswer.setCardBackgroundColor(color);
                } else {
                    // showAnswer runs before the black colour is applied because it sets the card
                    // to colorPrimary itself.
                    showAnswer();
                    cardAnswer.setCardBackgroundColor(Color.BLACK);
                    activityExamination.arrayFlashCard.get(index).status = 3;
                }
                lastPageAndNext();
                break;
            // Opens the editor for this card's id with full_change false; the edited card comes
            // back through onActivityResult under request code 1.
            case 2:
                Intent _intent = new Intent(getActivity(), activityChangeFlashcard.class);
                _intent.putExtra("id", activityExamination.arrayFlashCard.get(index).id);
                _intent.putExtra("full_change", false);
                startActivityForResult(_intent, 1);
                break;

            // Flip swaps the card's sides in the database: the first answer, its example, image
            // and sound become the query, and the old query becomes answer slot 0 with the other
            // three slots empty. The row is then read back into the list.
            case 3:

                FlashCard flashCard = new FlashCard();
                flashCard.addQuery(activityExamination.arrayFlashCard.get(index).idFlashCard, activityExamination.arrayFlashCard.get(index).getTitle(), activityExamination.arrayFlashCard.get(index).getAnswer(0), activityExamination.arrayFlashCard.get(index).getAnswerExample(0), activityExamination.arrayFlashCard.get(index).getAnswerImage(0), activityExamination.arrayFlashCard.get(index).getAnswerSound(0), activityExamination.arrayFlashCard.get(index).mode, activityExamination.arrayFlashCard.get(index).modeFlashcard);
                // Uri.parse throws a NullPointerException on null, so a missing query image
                // becomes an empty name first.
                if(activityExamination.arrayFlashCard.get(index).image_query==null){
                    activityExamination.arrayFlashCard.get(index).image_query="";
                }
                flashCard.addAnswer(new String[]{activityExamination.arrayFlashCard.get(index).str_query, "", "", ""}, new String[]{activityExamination.arrayFlashCard.get(index).queryExample, "", "", ""}, new Uri[]{Uri.parse(activityExamination.arrayFlashCard.get(index).image_query), Uri.parse(""), Uri.parse(""), Uri.parse("")}, new String[]{activityExamination.arrayFlashCard.get(index).sound_query, "", "", ""});

                // Only the query and answer columns are rewritten; the row is selected by
                // concatenating the numeric id into the where clause.
                SQLiteDatabase db = ((AnalyticsApplication) getActivity().getApplication()).sq;
                ContentValues values = new ContentValues();
                values.put(dbMain.query, flashCard.getQuery());
                values.put(dbMain.answer, flashCard.getAnswer());
                db.update(dbMain.tblName, values, "id=" + activityExamination.arrayFlashCard.get(index).id, null);


                // The card is rebuilt from the stored row so its fields match the database; it is
                // read from tblQuery by the same id.
                Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where id=" + activityExamination.arrayFlashCard.get(index).id, null);
                // If several rows match, each replaces the same list slot and the last one stays;
                // if none match, the list keeps the old card although the columns were already
                // updated.
                if (cursor.moveToFirst()) {
                    do {
                        int _PrimaryId = cursor.getInt(cursor.getColumnIndex("id"));
                        int _level = cursor.getInt(cursor.getColumnIndex(dbMain.level));
                        int _section = cursor.getInt(cursor.getColumnIndex(dbMain.section));
                        int _lesson = cursor.getInt(cursor.getColumnIndex(dbMain.lesson));
                        String _query = cursor.getString(cursor.getColumnIndex(dbMain.query));
                        String _answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
                        int _group = cursor.getInt(cursor.getColumnIndex("user"));
                        String _imageQuery = cursor.getString(cursor.getColumnIndex("imageQuery"));
                        String _imageAnswer = cursor.getString(cursor.getColumnIndex("imageAnswer"));
                        String _soundQuery = cursor.getString(cursor.getColumnIndex("soundQuery"));
                        String _soundAnswer = cursor.getString(cursor.getColumnIndex("soundAnswer"));


                        FlashCard _flashCard = new FlashCard();
                        _flashCard.level = _level;
                        _flashCard.id = _PrimaryId;
                        _flashCard.section = _section;
                        _flashCard.lesson = _lesson;
                        _flashCard.query = _query;
                        _flashCard.answer = _answer;
                        _flashCard.group = _group;
                        _flashCard.image_query = _imageQuery;
                        _flashCard.image_answer = _imageAnswer;
                        _flashCard.sound_query = _soundQuery;
                        _flashCard.sound_answer = _soundAnswer;
                        _flashCard.sound_answer = _soundAnswer;

                        // Called with false after all fields are copied from the cursor, before
                        // the card is put into the list.
                        _flashCard.inistaling(false);
                        activityExamination.arrayFlashCard.set(index, _flashCard);

                    } while (cursor.moveToNext());
                }
                cursor.close();


                // Restarts the timing fields, as after an edit, since the card counts as newly
                // shown.
                activityExamination.startTime = System.currentTimeMillis();
                activityExamination.beforTime = -1L;
                // The players are released and rebuilt because the query and answer sound files
                // may have swapped.
                stopPlaying();
                configFlashCard();
                instalingMpPlayer();
                break;
        }


        return true;
    }

    /**
     * Shows an example in a dialog on the UI thread, keeping its line breaks by turning them into
     * <br />. A null example would fail in replace, but configFlashCard only shows the example
     * buttons when the text is non-empty.
     */
    public void showExample(final String example) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.example))
                        .setMessage(Html.fromHtml(example.replace("\n", "<br />"))).show();
            }
        });
    }
}
