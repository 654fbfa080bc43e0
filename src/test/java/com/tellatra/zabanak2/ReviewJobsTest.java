/*
 * Tests of the home screen's level list, of adding, switching, renaming and deleting learners, and
 * of reviewing a level. card() stores cards for learner 1 through dbMain.addFlashcard, then an SQL
 * update sets each card's level and moves its time back. This lets a test choose which level a
 * card sits on and how long it has waited. Driver().home() then shows the home screen built from
 * that data. Tests read counts from views, read tblQuery and tblLevel through count() and db(),
 * and read static fields on app, MainActivity and activityExamination.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tellatra.zabanak2.Driver.count;
import static com.tellatra.zabanak2.Driver.db;
import static com.tellatra.zabanak2.Driver.prefs;
import static com.tellatra.zabanak2.Driver.textIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs from the start: the home screen, learners, reviewing a level. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    /** A card of learner 1 stored as the market import stores one, then put at a level and aged. */
    static void card(int n, int mode, String q, String img, String[] answers, int level, long ageSeconds) {
        FlashCard f = new FlashCard();
        // n goes in as the query's number, q fills both text fields, and mode picks the card kind;
        // 2 is the value the choice tests use.
        f.addQuery(n, q, q, "", img, "", mode, 0);
        // One empty Uri fills all four sound slots.
        Uri e = Uri.parse("");
        f.addAnswer(answers, new String[]{"", "", "", ""}, new Uri[]{e, e, e, e}, new String[]{"", "", "", ""});
        dbMain.addFlashcard(RuntimeEnvironment.getApplication(), n, q, f.getQuery(), f.getAnswer(), 0, 0, 0, 0, 1);
        // The update finds the card by id_query = n, so tests add cards 1, 2, 3 in order on a
        // fresh database; time is shifted back by ageSeconds, in seconds.
        db().execSQL("update tblQuery set level=?, time=time-? where id_query=?", new Object[]{level, ageSeconds, n});
    }

    static void card(int n, String q, String a, int level, long ageSeconds) {
        // A mode-0 card with a single answer in slot 0 and no image.
        card(n, 0, q, "", new String[]{a, "", "", ""}, level, ageSeconds);
    }

    @Test
    public void homeListsReadyAndWaitingCardsWithUnlockTimeAndKeepsModeGates() {
        card(1, "dog", "Hund", 1, 10);
        card(2, "cat", "Katze", 1, 10);
        card(3, "house", "Haus", 3, 10);
        Driver d = new Driver().home();

        RecyclerView levels = (RecyclerView) d.top().findViewById(R.id.main_fragment_new_recyclerView);
        View level1 = levels.getLayoutManager().findViewByPosition(0);
        View level3 = levels.getLayoutManager().findViewByPosition(2);
        // Level 1 shows 2 and 0 while level 3 shows 0 and 1, so txtTrue counts cards ready now and
        // txtFalse counts cards still waiting.
        assertEquals("2", textIn(level1, R.id.row_main_fragment_txtTrue));
        assertEquals("0", textIn(level1, R.id.row_main_fragment_txtFalse));
        assertEquals("0", textIn(level3, R.id.row_main_fragment_txtTrue));
        assertEquals("1", textIn(level3, R.id.row_main_fragment_txtFalse));
        // level 3 waits two days: the card was made 10 s ago
        assertEquals("1d 23h", textIn(level3, R.id.row_main_fragment_txtReady));
        // The normal-mode counter totals the ready cards across all levels, which is 2 here.
        assertEquals("2", MainActivity.txtCountNormal.getText().toString());

        // difficult and speed mode stay closed without a subscription
        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnDifficult");
        // learnMode stays 0 and a subscription dialog opens instead of difficult mode.
        assertEquals(0, app.learnMode);
        assertTrue(d.dialog() instanceof dialog_subscription);
        // back closes the subscription dialog before speed mode is tried.
        d.back().tap("main_fragment_slideUp_btnSpeedMode");
        assertFalse(app.speedMode);

        d.drawer();
        assertTrue(((DrawerLayout) d.top().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void learnersAreAddedSwitchedRenamedAndDeleted() {
        Driver d = new Driver().home();
        Context c = d.top();
        // the toolbar's drop-down: its last entry adds a learner, who becomes the current one
        d.tap("tool_bar_txtUser").tap("+ Add");
        d.type("dialog_user_add_editText", "Sara").tap("dialog_user_add_btnSubmit");
        // The new learner is the second entry of getAllUser, and its id becomes the "group"
        // preference.
        int sara = dbMain.getAllUser(c).get(1).id;
        assertEquals(sara, prefs().getInt("group", 1));
        assertEquals("Sara", d.text("tool_bar_txtUser"));
        // Adding a learner creates 100 tblLevel rows for it, and deleting the learner must remove
        // all of them.
        assertEquals(100, count("select count(*) from tblLevel where idGroup=?", "" + sara));
        // a mode change names the learner added or picked last
        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnNormal");
        assertEquals("Sara", d.text("tool_bar_txtUser"));

        // Picking the first entry, "User", switches back to learner 1.
        d.tap("tool_bar_txtUser").tap("User");
        assertEquals(1, prefs().getInt("group", 0));
        // an add that is cancelled keeps the learner picked
        d.tap("tool_bar_txtUser").tap("+ Add").back();
        assertEquals(1, prefs().getInt("group", 0));
        assertEquals("User", d.text("tool_bar_txtUser"));
        // After a cancelled add, a mode change must still name learner 1 and not the learner added
        // earlier.
        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnNormal");
        assertEquals("User", d.text("tool_bar_txtUser"));

        // the settings' learner list: rename, then delete
        d.menu("nav_settings").tap("activity_settings_btnGroupSetting");
        d.tap("Sara").tap("Rename");
        d.type("dialog_user_editText", "Sam").tap("dialog_user_btnSubmit");
        assertEquals("Sam", dbMain.getUser(sara, c).name);

        // Remove asks for confirmation, and Yes deletes the learner together with its level rows.
        d.tap("Sam").tap("Remove").tap("Yes");
        assertEquals(1, dbMain.getAllUser(c).size());
        assertEquals(0, count("select count(*) from tblLevel where idGroup=?", "" + sara));
    }

    @Test
    public void reviewingALevelGradesTheCardsShowsTheResultAndSendsTheRank() throws Exception {
        card(1, "dog", "Hund", 1, 10);
        card(2, "cat", "Katze", 1, 10);
        Driver d = new Driver().home();
        app.guest = 0; // a registered learner's rank goes to the server

        // Tapping the first level row opens the review of level 1.
        d.tap("row_main_root");
        assertEquals(activityExamination.class, d.top().getClass());
        d.tap("fragment_examination_cardView_answer");
        assertEquals("Hund", d.text("fragment_examination_textAnswer"));
        // The 800 ms wait lets the review move on to the second card.
        d.tap("fragment_examination_btnUnderstand").waitMs(800);
        d.back(); // the swipe help, shown once
        d.tap("fragment_examination_cardView_answer").tap("fragment_examination_btnForget").waitMs(1500);

        assertEquals(activityResult.class, d.top().getClass());
        assertEquals("1", d.text("activity_result_txtTrue"));
        // One of two cards remembered is graded as good.
        assertEquals("/2", d.text("activity_result_txtMax"));
        assertEquals(d.top().getString(R.string.good), d.text("activity_result_txtStatus"));
        // Rows ordered by id_query put dog (1) first and cat (2) second.
        Cursor cur = db().rawQuery("select level, understand, forget from tblQuery order by id_query", null);
        cur.moveToFirst();
        assertEquals("dog goes up", 2, cur.getInt(0));
        assertEquals(1, cur.getInt(1));
        cur.moveToNext();
        assertEquals("cat stays on level 1", 1, cur.getInt(0));
        assertEquals(1, cur.getInt(2));

        // setRank: 3 points a remembered card, -1 a forgotten one
        String profile = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(app.serverMain + "?profile_user=profile_user&user_id=-1&key=" + app.key).build()).execute().body().string();
        // One remembered card and one forgotten card give 3 - 1 = 2 points.
        assertEquals(2, new JSONObject(profile).getJSONObject("rank").getInt("point"));
    }

    @Test
    public void aChoiceTappedOnItsTextIsGradedAndTheReviewGoesOn() {
        card(1, 2, "sky", "", new String[]{"blue", "red", "", ""}, 1, 10);
        Driver d = new Driver().home();
        // With mode 2 the answers are shown as choices, and tapping the text "blue" grades the
        // card as remembered.
        d.tap("row_main_root").tap("blue").waitMs(800);
        assertEquals(activityResult.class, d.top().getClass());
        assertEquals("1", d.text("activity_result_txtTrue"));
        // count() returns the query's single value, which here is the card's level: up from 1 to
        // 2.
        assertEquals(2, count("select level from tblQuery where id_query=?", "1"));
    }

    @Test
    public void aChoiceSwipedBackToKeepsItsAnswerAndGivingUpItsRemovalToo() {
        card(1, 2, "sky", "", new String[]{"blue", "red", "", ""}, 1, 10);
        card(2, 2, "grass", "", new String[]{"green", "red", "", ""}, 1, 10);
        card(3, 2, "snow", "", new String[]{"white", "red", "", ""}, 1, 10);
        Driver d = new Driver().home();
        // Every card's wrong choice is "red", and the first card is answered wrongly.
        d.tap("row_main_root").tap("red").waitMs(800);
        if (d.dialog() != null) d.back(); // the swipe help, shown once
        d.tap("red").waitMs(800);
        // two pages back the first card is built anew, its wrong answer still chosen
        d.swipe(true).swipe(true);
        // Index 0 of the shared card list is the first card, which the review rebuilt.
        FlashCard first = activityExamination.arrayFlashCard.get(0);
        // The first card is then tapped on the text of its answer 0.
        d.tap(first.getAnswer(0)).waitMs(800);
        assertEquals(2, first.status);
        // removed, then the removal given up: the answer counts again
        d.option(d.top().getString(R.string.remove)).waitMs(800).swipe(true);
        d.option(d.top().getString(R.string.giveUp)).waitMs(800);
        // The status must match the one before the removal, so giving up the removal brings back
        // the earlier grade.
        assertEquals(2, first.status);
    }
}
