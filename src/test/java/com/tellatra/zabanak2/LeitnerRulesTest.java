/*
 * Robolectric tests pin down the spaced-repetition rules that the home list and the review rest
 * on. They cover the level rows of a new learner, when a card becomes due, how the result screen
 * regrades cards, speed mode timeouts, and the handling of pages, images, sounds and speech in the
 * review. Cards are seeded through ReviewJobsTest.card. A test then either drives the home screen
 * through Driver, or fills the exam list with loadExam and opens an activity with open or
 * openExam. loadExam has to run before openExam, because the review reads the static
 * activityExamination.arrayFlashCard. Tests that change static app fields put them back in finally
 * blocks.
 */
package com.tellatra.zabanak2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static com.tellatra.zabanak2.Driver.count;
import static com.tellatra.zabanak2.Driver.db;
import static com.tellatra.zabanak2.ReviewJobsTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home screen and the review rest on (levels, due times, grading, speed mode) and the mended faults. */
@RunWith(RobolectricTestRunner.class)
public class LeitnerRulesTest {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fills the exam list from tblQuery as mainFragment_new.goToExam does, with the given statuses. */
    static void loadExam(int... status) {
        // The list is static and would keep cards from an earlier call or test, so it is cleared
        // first.
        activityExamination.arrayFlashCard.clear();
        // Rows come in id order, so the status arguments line up with the cards in the order they
        // were seeded.
        Cursor c = db().rawQuery("select id, level, query, answer, user from tblQuery order by id", null);
        for (int i = 0; c.moveToNext(); i++) {
            FlashCard f = new FlashCard();
            f.id = c.getInt(0);
            f.level = c.getInt(1);
            f.query = c.getString(2);
            f.answer = c.getString(3);
            f.group = c.getInt(4);
            f.inistaling(true);
            // Statuses go to the first status.length cards, and any later cards keep the status
            // FlashCard gives them. loadExam(1, 2, 3, 0) with four cards gives card 1 status 1 and
            // card 4 status 0.
            if (i < status.length) f.status = status[i];
            activityExamination.arrayFlashCard.add(f);
        }
    }

    /** Opens an activity as the app does, against the replacement server, sounds given a length. */
    static Driver open(Intent i) {
        // Starts the replacement server that the review's image and profile requests reach.
        Driver.server();
        // Pausing the choreographer holds frame callbacks, so frame-driven work runs only as the
        // test's clock advances.
        ShadowChoreographer.setPaused(true);
        // Any sound gets a 200 ms duration so that players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        return new Driver().open(i, -1);
    }

    /** The review of the loaded cards, as the home screen starts it. */
    static Driver openExam() {
        // Opens the review with speed mode and automatic sound off, in mode 0.
        return open(new Intent(ctx(), activityExamination.class).putExtra("speedMode", false)
                .putExtra("autoSoundPlay", false).putExtra("mode", 0));
    }

    static fragmentExamination page0() {
        ViewPager p = activityExamination.mPager;
        // instantiateItem hands back the fragment already added for position 0, so the test sees
        // the page that is on screen.
        return (fragmentExamination) p.getAdapter().instantiateItem(p, 0);
    }

    @Test
    public void aNewLearnerGetsLevelRowsAndTheLevelListFollowsTheLevelCount() {
        dbMain.AddUser("Ann", ctx(), null);
        // Index 1 is taken as the new learner, after the one already in the list.
        int ann = dbMain.getAllUser(ctx()).get(1).id;
        // Each new learner gets 100 level rows.
        assertEquals(100, count("select count(*) from tblLevel where idGroup=?", "" + ann));
        // a level row's interval in days equals its index
        assertEquals(0, count("select count(*) from tblLevel where idGroup=? and level<>id", "" + ann));

        ArrayList<User_Flash> levels = dbMain.getAllLevel(ctx(), ann);
        // Eight levels are listed at first. Setting the group's lenghLevel to 5 cuts the list to
        // five, so the list follows that column.
        assertEquals(8, levels.size());
        assertEquals(7, levels.get(7).id);
        db().execSQL("update tblGroup set lenghLevel=5 where id=?", new Object[]{ann});
        assertEquals(5, dbMain.getAllLevel(ctx(), ann).size());
    }

    @Test
    public void aCardIsDueOnceItsLevelsDaysHavePassed() {
        // level 2 waits one day
        card(1, "due", "a", 2, 86400 + 60);
        // The last argument is how long ago the card was answered. Card 1's 86460 s is past its
        // one-day wait, and card 2's 86340 s leaves 60 s.
        card(2, "waiting", "b", 2, 86400 - 60);
        Driver d = new Driver().home();
        mainFragment_new home = (mainFragment_new) ((MainActivity) d.top()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_main);
        User_Flash level2 = home.List_Group.get(1);
        assertEquals(2, level2.total);
        assertEquals(1, level2.ready);
        // The upper bound of 61 allows one second of drift between seeding the card and reading
        // it.
        assertTrue("unlocks in about a minute: " + level2.time, level2.time > 0 && level2.time <= 61);

        // With true only cards past their wait are taken, so just card 1 is loaded.
        home.goToExam(1, -1000, true);
        assertEquals(1, activityExamination.arrayFlashCard.size());
        assertEquals("due", activityExamination.arrayFlashCard.get(0).str_query);
        // "learn now" takes the level without the time rule
        home.goToExam(1, -1000, false);
        assertEquals(2, activityExamination.arrayFlashCard.size());
    }

    @Test
    public void theResultMovesRememberedUpForgottenBackToOneAndDeletesRemoved() {
        // All four cards sit at level 3 and were answered long ago; the statuses come from
        // loadExam below.
        card(1, "remembered", "a", 3, 999999);
        card(2, "forgotten", "b", 3, 999999);
        card(3, "removed", "c", 3, 999999);
        card(4, "not answered", "d", 3, 999999);
        loadExam(1, 2, 3, 0);
        Driver d = open(new Intent(ctx(), activityResult.class));

        // Status 1 (remembered) moves card 1 from level 3 to level 4 and sets understand.
        assertEquals(4, count("select level from tblQuery where id_query=1"));
        assertEquals(1, count("select understand from tblQuery where id_query=1"));
        // Status 2 (forgotten) drops card 2 back to level 1 and sets its forget flag.
        assertEquals(1, count("select level from tblQuery where id_query=2"));
        assertEquals(1, count("select forget from tblQuery where id_query=2"));
        assertEquals(0, count("select count(*) from tblQuery where id_query=3"));
        // Status 0 leaves card 4 at level 3.
        assertEquals(3, count("select level from tblQuery where id_query=4"));
        // The single remembered card adds one right answer to level 3's statistics row.
        assertEquals(1, count("select right from tblStatistics where idGroup=1 and level=3"));
        int today = (int) (System.currentTimeMillis() / 1000 / 86400);
        // The day's answer total in tblLogDay is 1.
        assertEquals(1, count("select answer from tblLogDay where idGroup=1 and idDay=?", "" + today));
        assertEquals("/3", d.text("activity_result_txtMax"));
        assertEquals(d.top().getString(R.string.normal), d.text("activity_result_txtStatus"));
    }

    @Test
    public void speedModeForgetsEachUnansweredCardWhenItsTimeRunsOut() {
        card(1, "dog", "Hund", 1, 10);
        card(2, "cat", "Katze", 1, 10);
        // lenghSpeedMode for group 1 sets the time each card gets in speed mode.
        db().execSQL("update tblGroup set lenghSpeedMode=3 where id=1");
        Driver d = new Driver().home();
        app.expiration = (int) (System.currentTimeMillis() / 1000) + 86400; // a subscription, for this test only
        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnSpeedMode");
        assertTrue(app.speedMode);
        try {
            // nothing is tapped: each card is revealed and forgotten when its time runs out
            d.tap("row_main_root").waitMs(7000);
            assertEquals(activityResult.class, d.top().getClass());
            assertEquals("/2", d.text("activity_result_txtMax"));
            assertEquals(2, count("select count(*) from tblQuery where level=1 and forget=1"));
        } finally {
            // The statics are reset even when an assertion fails, so later tests start without a
            // subscription or speed mode.
            app.expiration = 0;
            app.speedMode = false;
        }
    }

    @Test
    public void aFlippedCardShowsTheRetryOfItsFailedImageOnTheSideThatShowsTheImage() {
        // The image file is deleted first, so the card's image is missing on the device and its
        // retry button is shown.
        new File("/data/data/com.tellatra.zabanak2/media/images/none7a.png").delete();
        // A card of kind 0 whose question side carries the image name.
        card(1, 0, "dog", "none7a.png", new String[]{"Hund", "", "", ""}, 1, 10);
        loadExam();
        app.flip = true;
        try {
            openExam().waitMs(1500);
            // flipped, the question's image shows on the answer side, and so does its retry button
            assertEquals(View.VISIBLE, page0().getView().findViewById(R.id.fragment_examination_btn_answer_btnImageRefresh).getVisibility());
            assertEquals(View.GONE, page0().getView().findViewById(R.id.fragment_examination_btn_query_btnImageRefresh).getVisibility());
        } finally {
            app.flip = false;
        }
    }

    @Test
    public void aCardPageKeepsOnePlayerReleasesItWhenStoppedAndStillPlaysAfter() {
        card(1, "dog", "Hund", 1, 10);
        // SQL replace puts a sound file name into the answer JSON, so the page creates a player
        // for it.
        db().execSQL("update tblQuery set answer=replace(answer, '\"sound\":\"\"', '\"sound\":\"hund7a.mp3\"') where id_query=1");
        loadExam();
        openExam();
        fragmentExamination page = page0();
        MediaPlayer player = page.mp;
        assertNotNull(player);
        // Calling the setup again reuses the existing player instead of making a second one.
        page.instalingMpPlayer();
        assertSame(player, page.mp);

        page.stopPlaying();
        assertNull(page.mp);
        // stopPlaying releases both players and sets both fields to null.
        assertNull(page.mpForgetOrUndrstand);
        page.soundForgetOrUndrstand(0);
        assertNotNull(page.mpForgetOrUndrstand);
        // Playing the grade sound creates that player again, and the page's main player is not the
        // one that was released.
        assertNotSame(player, page.mp);
    }

    @Test
    public void aTurnedPhoneKeepsEachPagesCard() {
        card(1, "dog", "Hund", 1, 10);
        card(2, 2, "sky", "", new String[]{"blue", "red", "", ""}, 1, 10);
        // Cards of kinds 2 and 4 give pages of other kinds next to the flip cards.
        card(3, 4, "I am here", "", new String[]{"Ich bin hier", "", "", ""}, 1, 10);
        card(4, "cat", "Katze", 1, 10);
        loadExam();
        Driver.server();
        ActivityController<activityExamination> c = Robolectric.buildActivity(activityExamination.class,
                new Intent(ctx(), activityExamination.class).putExtra("speedMode", false).putExtra("autoSoundPlay", false).putExtra("mode", 0)).setup();
        // the choice, the sentence and the second flip card are the pages kept beside page 2
        activityExamination.mPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        String[] shown = new String[4];
        // Records the question and answer text of pages 1 to 3 before the activity is recreated.
        for (int i = 1; i < 4; i++) shown[i] = question(i);
        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // pages are restored from the pager.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < 4; i++) assertEquals(shown[i], question(i));
    }

    /** A page's question and (first) answer text. */
    static String question(int page) {
        ViewPager p = activityExamination.mPager;
        View v = ((Fragment) p.getAdapter().instantiateItem(p, page)).getView();
        // Joins the question and the first answer with "=" so that one string compares both.
        return ((TextView) v.findViewById(R.id.fragment_examination_textQuery)).getText() + "="
                + ((TextView) v.findViewById(R.id.fragment_examination_textAnswer)).getText();
    }

    @Test
    public void aChoiceCardShowsTheImageItDownloaded() throws Exception {
        // Deleting the local copy means the image can only come from the server.
        new File("/data/data/com.tellatra.zabanak2/media/images/sky7a.png").delete();
        Driver.server();
        // A new account's key, which the upload request needs.
        String key = new org.json.JSONObject(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(app.serverMain + "?getProfile=getProfile").build()).execute().body().string()).getString("key");
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG bytes is enough for an image to decode.
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Uploads the PNG under the name the card refers to, so the review can download it.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(app.domain + "api/upload.php")
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("key", key)
                        .addFormDataPart("mode", "0").addFormDataPart("save", "save")
                        .addFormDataPart("file", "sky7a.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), png.toByteArray()))
                        .build()).build()).execute().close();

        // A choice card (kind 2) whose question image is the uploaded file.
        card(1, 2, "", "sky7a.png", new String[]{"blue", "red", "", ""}, 1, 10);
        loadExam();
        Driver d = openExam();
        d.waitMs(2000);
        // After 2 s the review has saved the image locally and shows it in the question's image
        // view.
        assertTrue(new File("/data/data/com.tellatra.zabanak2/media/images/sky7a.png").exists());
        ImageView img = (ImageView) d.find("fragment_examination_imageQuery");
        assertEquals(View.VISIBLE, img.getVisibility());
        assertNotNull(img.getDrawable());
    }

    @Test
    public void aSpeechLanguageWithoutVoiceDataOpensItsInstallPage() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new TtsManager(a, "en").initOrInstallTts("hello", "en");
        // the speech engine comes up; it has no voice for the language
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call its init listener by itself, so the test reports a
        // successful start by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The started activity is a VIEW intent whose data names the speech engine's package, that
        // is, its install page.
        assertTrue(i.getDataString().contains("com.google.android.tts"));
    }

    @Test
    public void theLeaderboardGetsTheWeeksCupsAndTheGoalStreak() {
        int today = (int) (System.currentTimeMillis() / 1000 / 86400);
        // Days since Sunday, from 0 on Sunday to 6 on Saturday.
        int sinceSunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        dbMain.setDaily(ctx(), 1, today, 50, 0);
        // Yesterday is seeded only when it falls in this week, that is, on any day but Sunday.
        if (sinceSunday >= 1) dbMain.setDaily(ctx(), 1, today - 1, 50, 0);
        new Driver().home();
        // On a Sunday one cup is expected, and on any other day two, for today and yesterday.
        assertEquals(Math.min(sinceSunday, 1) + 1, mainFragment_new.lenghCup);
        assertEquals(Math.min(sinceSunday, 1) + 1, mainFragment_new.lenghCupStreak);
    }
}
