/*
 * Tests that build learner-made flashcard sets and publish them to the market, either through the
 * app's dialogs or by inserting rows directly, and then check the server's search answer and media
 * URLs. group() inserts a set into tblPublicGroup and adds its lessons. cards() writes a JPEG into
 * the app's media folder and adds two cards per lesson. lessons() opens the lesson list, where the
 * sync button is tapped, and search() posts to the market search and returns its "markets" array.
 * Each test starts from MarketTest.homeTrialEnded(), builds a set, syncs or saves it, waits a
 * fixed number of milliseconds, then asserts on the search results.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A learner publishes an own set (details, cover, lessons' cards and media) and finds it in the market. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** Cards for lessons 1..n of local group `group`, two each; the first card shows the image pot.jpg. */
    static void cards(Context c, int group, int... lessons) throws Exception {
        // The image is written under the app's private data path, using the file name the first
        // card refers to; mkdirs makes media/images in a fresh sandbox where it doesn't exist yet.
        File img = new File("/data/data/" + c.getPackageName() + "/media/images/pot.jpg");
        img.getParentFile().mkdirs();
        // A 40x52 solid blue bitmap compressed as JPEG at quality 90 gives the upload code a real,
        // decodable image to send.
        Bitmap bm = Bitmap.createBitmap(40, 52, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(img)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // For lessons {1, 2} this yields the cards item11, item12, item21 and item22, with k going
        // both into the text and into addFlashcard's first argument.
        for (int l : lessons) for (int k = 1; k <= 2; k++) {
            FlashCard f = new FlashCard();
            // Only the first lesson passed, on its first card, gets the image name: for lessons 2
            // and 3 that is item21, because l == lessons[0] == 2 and k == 1.
            f.addQuery(0, "", "item" + l + k, "", l == lessons[0] && k == 1 ? "pot.jpg" : "", "", 0, 0);
            // The answer arrays have four slots, and slot 0 alone holds text; the other slots are
            // null or empty arrays of length 4.
            f.addAnswer(new String[]{"thing" + l + k, null, null, null}, new String[4], new Uri[4], new String[4]);
            dbMain.addFlashcard(c, k, "", f.getQuery(), f.getAnswer(), 0, 0, l, group, 1);
        }
    }

    /** A local group with lessons named after their idChild; its id. */
    static int group(Context c, String name, boolean isPublic, int... lessons) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("about", "");
        v.put("tag1", "EN");
        v.put("tag2", "FA");
        v.put("is_public", isPublic ? 1 : 0);
        // The returned row id is cast to int because cards() and lessons() take the group id as an
        // int.
        int id = (int) Driver.db().insert("tblPublicGroup", null, v);
        // Lessons take their idChild straight from the numbers given, so callers can leave gaps
        // (2, 3) or reuse 1 across groups; each lesson is named "Part " plus its number.
        for (int l : lessons) dbMain.addLesson(c, l, id, "Part " + l);
        return id;
    }

    /**
     * The text is sent with a "lengh" of "0", and callers read element 0 of the returned array as
     * the found set or check the array's length.
     */
    static JSONArray search(String text) throws Exception {
        return new JSONObject(MarketTest.post("search", "search", "text", text, "lengh", "0")).getJSONArray("markets");
    }

    /**
     * The group id and name travel as extras, and the Driver is returned so that a tap on the sync
     * button can be chained.
     */
    static Driver lessons(Driver d, int group, String name) {
        return d.open(new Intent(RuntimeEnvironment.getApplication(), activity_myFlashCardChild.class)
                .putExtra("id_group", group).putExtra("name_group", name), -1);
    }

    @Test
    public void publishSetWithLessonsAndMediaThenFindItInMarket() throws Exception {
        Driver d = MarketTest.homeTrialEnded();
        d.drawer().menu("nav_MyFlashCard").tap("activity_my_group_btnAdd").tap("dialog_child_btnAdd");
        d.type("dialog_child_name_editText", "Kitchen words").type("dialog_child_name_editTextAbout", "Things in the kitchen");
        // The tags picked here, Arabic and Germany, must come back from the search as "#ar#de".
        d.tap("dialog_group_name_btnTag1").tap("Arabic").tap("dialog_group_name_btnTag2").tap("Germany");
        d.tap("dialog_group_name_btnPrice").tap("2$");
        // The public toggle is what makes the set searchable, and the 1000 ms wait lets the save
        // finish before going back.
        d.tap("dialog_group_name_btnPublic").tap("dialog_child_name_btnSubmit").waitMs(1000);
        d.back();
        d.tap("Kitchen words");
        for (String n : new String[]{"Pots", "Knives"}) {
            d.tap("activity_my_flash_card_btnAdd").tap("dialog_child_btnAdd").type("dialog_child_name_editText", n).tap("dialog_child_name_btnSubmit");
            d.back();
        }
        // Cards go to group 1, lessons 1 and 2: the ids the set and its two lessons made through
        // the dialogs get in the test's fresh database.
        cards(d.top(), 1, 1, 2);
        d.tap("activity_my_flash_card_btnSync").waitMs(3000);

        JSONObject set = search("kitchen").getJSONObject(0);
        assertEquals("Kitchen words", set.getString("name"));
        assertEquals("#ar#de", set.getString("tags"));
        assertEquals(2, set.getInt("countLesson"));
        // A 200 answer for media/image/pot.jpg shows that the first card's image reached the
        // server during the sync.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(app.domain + "media/image/pot.jpg").build()).execute().code());
        // Opening the market screen with TagSearch "kitchen" checks that the app's own list shows
        // the set, not just the raw search answer.
        d.open(new Intent(RuntimeEnvironment.getApplication(), activity_market.class).putExtra("TagSearch", "kitchen"), -1).waitMs(1000);
        assertTrue(d.find("Kitchen words") != null);
    }

    @Test
    public void coverImageReachesTheMarket() throws Exception {
        Driver d = MarketTest.homeTrialEnded();
        int g = group(d.top(), "Bakery words", true, 1);
        cards(d.top(), g, 1);
        lessons(d, g, "Bakery words").tap("activity_my_flash_card_btnSync").waitMs(2000);
        // Goes back at most five times until MainActivity is on top, so the loop ends even if it
        // never appears.
        for (int i = 0; i < 5 && !(d.top() instanceof MainActivity); i++) d.back();
        // Long-tapping the set opens its menu, where "Rename" brings up the edit dialog that holds
        // the image view.
        d.drawer().menu("nav_MyFlashCard").longTap("Bakery words");
        d.tap("Rename");
        // the picker is another app: it hands back an image file
        d.tap("dialog_group_name_imageview").waitMs(1000).pick(CardsTest.png("cover.png"));
        d.tap("OK").waitMs(3000).tap("dialog_child_name_btnSubmit").waitMs(1000);
        String img = search("bakery").getJSONObject(0).getString("img");
        // The picked file is a PNG, yet the stored cover must be a .jpg URL; the URL is given as
        // the message so a failure shows it.
        assertTrue(img, img.endsWith(".jpg"));
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(img).build()).execute().code());
    }

    @Test
    public void uploadAllSendsEveryLessonOnce() throws Exception {
        Driver d = MarketTest.homeTrialEnded();
        // the first lesson was removed: the rest have idChild 2 and 3
        int g = group(d.top(), "Harvest words", true, 2, 3);
        // Two cards for each of the two lessons make the countWord of 4 checked below.
        cards(d.top(), g, 2, 3);
        lessons(d, g, "Harvest words").tap("activity_my_flash_card_btnSync").waitMs(3000);
        JSONObject set = search("harvest").getJSONObject(0);
        // Lessons 2 and 3 must be counted once each, so the count is 2.
        assertEquals(2, set.getInt("countLesson"));
        assertEquals(4, set.getInt("countWord"));
    }

    @Test
    public void privateSetLeavesTheMarket() throws Exception {
        Driver d = MarketTest.homeTrialEnded();
        int g = group(d.top(), "Secret words", true, 1);
        cards(d.top(), g, 1);
        lessons(d, g, "Secret words").tap("activity_my_flash_card_btnSync").waitMs(2000);
        assertEquals(1, search("secret").length());
        for (int i = 0; i < 5 && !(d.top() instanceof MainActivity); i++) d.back();
        d.drawer().menu("nav_MyFlashCard").longTap("Secret words");
        d.tap("Rename");
        // In the edit dialog the public toggle turns the flag off, and submitting alone must drop
        // the set from search, with no further sync.
        d.tap("dialog_group_name_btnPublic").tap("dialog_child_name_btnSubmit").waitMs(1000);
        assertEquals(0, search("secret").length());
    }

    @Test
    public void shareOneLessonFromItsCards() throws Exception {
        Driver d = MarketTest.homeTrialEnded();
        // This private group is inserted first so that its two lessons take the first lesson rows.
        group(d.top(), "Other words", false, 1, 2);
        // this group's only lesson has idChild 1 but row id 3
        int g = group(d.top(), "Tool words", true, 1);
        cards(d.top(), g, 1);
        // The cards screen gets the lesson's idChild of 1, not its row id, so sharing has to find
        // the lesson by group together with idChild.
        d.open(new Intent(RuntimeEnvironment.getApplication(), activity_myflashcard.class).putExtra("id_group", g)
                .putExtra("name_group", "Tool words").putExtra("id_child", 1).putExtra("name_child", "Part 1"), -1);
        // The confirm button is found by its localized iAgreeAndSend text.
        d.tap("activity_myflashcard_child_btnShare").tap(d.top().getString(R.string.iAgreeAndSend)).waitMs(2000);
        assertEquals(1, search("tool").length());
    }
}
