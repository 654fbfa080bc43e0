/*
 * Robolectric tests of the set market run against the replacement server. Helpers create accounts
 * and publish sets straight over HTTP, and then a learner without a subscription browses, opens
 * and saves those sets through the app. post sends form fields to app.serverMain, and account and
 * publish are built on it. publish makes one insertFlashCard call per lesson and passes the set id
 * the server returns into the next call, so later lessons join the same set. subscribeDays sets
 * both app.expiration and the stored preference. Saved cards are counted in tblQuery by set and
 * lesson id.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Another account publishes sets on the server; a new learner browses, opens and downloads them. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    static String post(String... kv) throws Exception {
        // The server is started on every call, so helpers can post before any Driver exists.
        Driver.server();
        FormBody.Builder b = new FormBody.Builder();
        // Arguments are taken as key and value pairs: post("getLesson", "getLesson", "groupID",
        // "5") sends two fields.
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        return new OkHttpClient().newCall(new Request.Builder().url(app.serverMain).post(b.build()).build()).execute().body().string();
    }

    /** A new account on the server (as a first start makes one); its key. */
    static String account() throws Exception {
        return new JSONObject(post("getProfile", "getProfile")).getString("key");
    }

    /** Another account publishes a public set "#en #fa" of `lessons` lessons ("Lesson 1"...), two cards each; its server id. */
    static int publish(String name, int lessons) throws Exception {
        return publish(name, lessons, 0);
    }

    static int publish(String name, int lessons, int modeFlashcard) throws Exception {
        String key = account();
        // The first lesson is sent with set id 0. Every later lesson sends the id the server
        // returned for the one before it.
        int id = 0;
        for (int l = 1; l <= lessons; l++) {
            JSONArray cards = new JSONArray();
            // Two cards per lesson, with questions such as word11 and word12 for lesson 1.
            for (int c = 1; c <= 2; c++) {
                FlashCard f = new FlashCard();
                f.addQuery(0, "", "word" + l + c, "", "", "", 0, modeFlashcard);
                // Only the first of the four answer slots is filled.
                f.addAnswer(new String[]{"meaning" + l + c, null, null, null}, new String[4], new Uri[4], new String[4]);
                cards.put(new JSONObject().put("flashcard_id", c).put("title", "").put("question", f.getQuery())
                        .put("response", f.getAnswer()).put("update", 1));
            }
            JSONObject j = new JSONObject().put("key", key).put("id_group", id).put("name_group", name).put("about_group", "About " + name)
                    .put("img_group", "").put("Tags", "#en #fa").put("isPublic", true).put("price", "")
                    .put("lesson_id", l).put("lesson_name", "Lesson " + l).put("flashcard", cards);
            // idGroupUpdate is the server's id for the set, which is fed back on the next pass and
            // returned after the last one.
            id = new JSONObject(post("insertFlashCard", "insertFlashCard", "flashCards", j.toString())).getInt("idGroupUpdate");
        }
        return id;
    }

    /** A new learner on the home screen, without subscription (the first day's trial ended). */
    static Driver homeTrialEnded() {
        Driver d = new Driver().home();
        // This runs after home(), so the subscription ends one day in the past whatever the first
        // start set.
        subscribeDays(-1);
        return d;
    }

    /** Sets the subscription's end, as the app keeps it, `days` from now. */
    static void subscribeDays(int days) {
        // days * 86400L is computed as a long before the sum: 30 days add 2,592,000 s. The total
        // is then cast to int seconds.
        app.expiration = (int) (System.currentTimeMillis() / 1000 + days * 86400L);
        Driver.prefs().edit().putInt("expaired", app.expiration).commit();
    }

    static Driver openSet(Driver d, int set) {
        return d.open(new Intent(RuntimeEnvironment.getApplication(), activity_market_child.class).putExtra("id_group", set), -1).waitMs(1000);
    }

    static Driver openLesson(Driver d, int set, int lesson) {
        return d.open(new Intent(RuntimeEnvironment.getApplication(), activity_market_flashcard.class)
                .putExtra("id_group", set).putExtra("id_lesson", lesson), -1).waitMs(1000);
    }

    /** The learner's saved cards of a set's lesson. */
    static int saved(int set, int lesson) {
        return Driver.count("select count(*) from tblQuery where public_group=? and idChild=?", "" + set, "" + lesson);
    }

    @Test
    public void browseTabsCategoryAndSearch() throws Exception {
        publish("Harbour words", 1);
        Driver d = homeTrialEnded();
        d.drawer().menu("nav_market").waitMs(1000);
        assertEquals(activity_choice.class, d.top().getClass());
        // The choice lists the language pair taken from the set's #en #fa tags.
        d.tap("en - fa").waitMs(1000);
        assertEquals(activity_market.class, d.top().getClass());
        assertTrue(d.find("Harbour words") != null);
        // The lowercase query "harbour" still finds "Harbour words".
        d.back().tap("tool_bar_btnSearch").type("tool_bar_editText_search", "harbour").tap("tool_bar_btnSearch").waitMs(1000);
        assertEquals(1, ((RecyclerView) d.find("fragmnt_market_search_recyclerView")).getAdapter().getItemCount());
        d.tap("Harbour words").waitMs(1000);
        assertEquals(activity_market_child.class, d.top().getClass());
    }

    @Test
    public void setPageMarksOwnedLessonRatesAndOpensMaker() throws Exception {
        int set = publish("Garden words", 5);
        Driver d = homeTrialEnded();
        // Lesson 2 is saved first so that the set page marks it as owned.
        openLesson(d, set, 2).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        openSet(d, set);
        RecyclerView rows = (RecyclerView) d.find("activity_market_child_recyclerView");
        assertEquals(5, rows.getAdapter().getItemCount());
        // Row 1, lesson 2, has the owned background, and row 0 has none.
        assertTrue(rows.getChildAt(1).findViewById(R.id.row_child_flashcard_frameLayout).getBackground() != null);
        assertTrue(rows.getChildAt(0).findViewById(R.id.row_child_flashcard_frameLayout).getBackground() == null);
        // Lesson 4's row is disabled for a learner without a subscription.
        assertFalse(rows.getChildAt(3).findViewById(R.id.row_child_flashCard_txtName).isEnabled());

        d.set("activity_market_child_ratingBar", "4").waitMs(1500);
        // The server's stored rate for the set is the 4 given through the rating bar.
        assertEquals(4, new JSONObject(post("getLesson", "getLesson", "groupID", "" + set)).getInt("rate"));

        // the maker's profile is asked for (the profile screen itself is another job's)
        d.find("activity_market_child_txtCreate").performClick();
        // peekNextStartedActivity reads the started intent without launching the screen.
        Intent profile = org.robolectric.Shadows.shadowOf(d.top()).peekNextStartedActivity();
        assertEquals(activity_profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(new JSONObject(post("getLesson", "getLesson", "groupID", "" + set)).getString("user_id"), profile.getStringExtra("user_id"));
    }

    @Test
    public void lessonCardsPickedAreSavedThenReviewed() throws Exception {
        int set = publish("Station words", 1);
        Driver d = homeTrialEnded();
        // Tapping word12 selects a single card, so only that card is saved and reviewed.
        openLesson(d, set, 1).tap("word12").tap("activity_market_flashcard_btnAdd").waitMs(1000);
        assertEquals(activityExamination.class, d.top().getClass());
        assertEquals(1, activityExamination.arrayFlashCard.size());
        assertEquals(1, saved(set, 1));
    }

    @Test
    public void savedCardsKeepTheirKind() throws Exception {
        int set = publish("Sentence set", 1, 1);
        Driver d = homeTrialEnded();
        openLesson(d, set, 1).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        // A set published with modeFlashcard 1 keeps that kind in the saved card.
        assertEquals(1, Driver.count("select modeFlashcard from tblQuery where public_group=?", "" + set));
    }

    @Test
    public void nextLessonDownloadsByItselfTheNextDay() throws Exception {
        int set = publish("Market words", 3);
        Driver d = homeTrialEnded();
        openLesson(d, set, 1).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        // Pushing the last download time back a full day lets the next start fetch the following
        // lesson.
        Driver.prefs().edit()
                .putLong("lastDownloadFlashcard", System.currentTimeMillis() - 86400000L).commit();
        d.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1).waitMs(2000);
        assertEquals(2, saved(set, 2));
        // Only the next lesson is fetched: lesson 2's two cards, and nothing of lesson 3.
        assertEquals(0, saved(set, 3));
    }

    @Test
    public void lessonFourNeedsSubscription() throws Exception {
        int set = publish("Office words", 5);
        Driver d = homeTrialEnded();
        openSet(d, set).tap("Lesson 4");
        // Without a subscription, lesson 4 opens the purchase screen instead of the lesson.
        assertEquals(activity_buy_special.class, d.top().getClass());
        subscribeDays(30);
        openSet(d, set).tap("Lesson 4").waitMs(1000);
        assertEquals(activity_market_flashcard.class, d.top().getClass());
    }

    @Test
    public void oneDownloadADayWithoutSubscription() throws Exception {
        int set = publish("Farm words", 2);
        Driver d = homeTrialEnded();
        openLesson(d, set, 1).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        openLesson(d, set, 2).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        assertTrue(d.find(d.top().getString(R.string.lemit1Download)) != null);
        // The second lesson of the day is refused with the limit message, and none of its cards
        // are saved.
        assertEquals(0, saved(set, 2));
    }

    @Test
    public void subscriberDownloadsMoreThanOneADay() throws Exception {
        int set = publish("School words", 2);
        Driver d = homeTrialEnded();
        subscribeDays(30);
        openLesson(d, set, 1).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        // Going back from the review asks whether to save, and the test answers Save and exit.
        d.back().tap("Save and exit");
        openLesson(d, set, 2).tap("activity_market_flashcard_btnAdd").waitMs(1000);
        assertEquals(2, saved(set, 2));
    }

    @Test
    public void setRatingKeepsItsHalf() throws Exception {
        int set = publish("River words", 1);
        post("setRate", "", "groupID", "" + set, "rate", "3", "key", account());
        // Each call to account() makes a new account, so two different learners rate the set 3 and
        // 4. The page then shows their mean, 3.5.
        post("setRate", "", "groupID", "" + set, "rate", "4", "key", account());
        Driver d = homeTrialEnded();
        openSet(d, set);
        assertEquals(3.5f, ((activity_market_child) d.top()).rate, 0f);
    }

    @Test
    public void scrolledLessonRowsKeepTheirOwnState() throws Exception {
        int set = publish("Ocean words", 15);
        Driver d = homeTrialEnded();
        openSet(d, set);
        RecyclerView rows = (RecyclerView) d.find("activity_market_child_recyclerView");
        // Scrolling to the last of the 15 rows and back means the first rows are rebound from
        // recycled holders.
        rows.scrollToPosition(14);
        d.settle();
        rows.scrollToPosition(0);
        d.settle();
        for (int p = 0; p < 3; p++)
            assertTrue(rows.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.row_child_flashCard_txtName).isEnabled());
    }

    @Test
    public void searchPagesToTheEnd() throws Exception {
        // Twenty-one matching sets, one more than the search's first page.
        for (int i = 0; i < 21; i++) publish("Paging set " + i, 1);
        Driver d = homeTrialEnded();
        d.open(new Intent(RuntimeEnvironment.getApplication(), activity_market.class).putExtra("TagSearch", "paging"), -1).waitMs(1000);
        RecyclerView rows = (RecyclerView) d.find("fragmnt_market_search_recyclerView");
        assertEquals(20, rows.getAdapter().getItemCount());
        rows.scrollToPosition(19);
        d.waitMs(1000);
        // Scrolling to row 19, the last of the first page, loads the next page, which adds the
        // 21st set.
        assertEquals(21, rows.getAdapter().getItemCount());
    }
}
