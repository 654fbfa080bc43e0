/*
 * Drives the app's screens end to end through Driver. It creates and edits cards, manages groups
 * and lessons, and uses the board, then checks the rows of tblQuery, tblPublicGroup and tblChild
 * and the query and answer JSON they hold. Most tests start from home(), a fresh install past the
 * help screens, so the tables hold only what the test adds. Helpers insert groups, lessons and due
 * cards straight into the app's database and make pickable image and mp3 files. A recorded sound
 * is made by writing bytes to the recorder's path and giving that path a length in
 * ShadowMediaPlayer. Uploads are checked with an HTTP GET that goes through the JVM proxy
 * Driver.server() sets.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static com.tellatra.zabanak2.Driver.count;
import static com.tellatra.zabanak2.Driver.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making and editing cards; groups, lessons and cards; the board. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Driver.deviceStorage links Robolectric's data folder to this device path, so files the app
     * saves under images/ and sounds/ can be checked here.
     */
    static final String MEDIA = "/data/data/com.tellatra.zabanak2/media/";

    // ------------------------------------------------------------------ jobs

    @Test
    public void createCardWithMediaGroupAndLesson() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_add_custom");
        d.tap("activity_change_flashcard_txtOtherSettings");
        // This item stores mode 2 in the query JSON, which is checked below, and shows the example
        // fields typed next.
        d.tap("Two choices with examples");
        d.type("activity_change_flashcard_edit_title", "apple");
        d.type("activity_change_flashcard_query_txtQuery", "apple");
        d.type("activity_change_flashcard_query_txtExampleQuery", "An apple a day");
        d.type("activity_change_flashcard_query_txtAnswer", "Apfel");
        d.type("activity_change_flashcard_query_txtExampleAnswer1", "Ein Apfel");
        d.type("activity_change_flashcard_query_txtAnswer2", "Birne");
        // the query image: the picker answers with an image, then the crop screen's OK
        d.tap("activity_change_flashcard_imgQuery");
        // pick answers the chooser request the image tap started; Driver kept that request as
        // waiting and fails if none was made.
        d.pick(png("pick.png"));
        assertEquals(CropImageActivity.class, d.top().getClass());
        d.tap("OK");
        // a new group and a new lesson in it
        d.tap("activity_change_flashcard_query_btnChangeGroup").tap("dialog_child_btnAdd");
        d.type("dialog_child_name_editText", "Fruits").tap("dialog_child_name_btnSubmit");
        // Tapping the newly added name in the list picks it as the card's group; the lesson is
        // picked the same way below.
        d.tap("Fruits");
        d.tap("activity_change_flashcard_query_btnChild").tap("dialog_child_btnAdd");
        d.type("dialog_child_name_editText", "Lesson 1").tap("dialog_child_name_btnSubmit");
        d.tap("Lesson 1");
        // the query sound from an mp3 file (the file picker needs the read permission), the first answer's recorded
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        d.tap("activity_change_flashcard_imgRecordQuery").tap("Choose file");
        // choose marks this path in the FilePickerDialog and taps its select button.
        d.choose(mp3("hello.mp3").getPath());
        record(d, "activity_change_flashcard_imgRecordAnswer");
        // waitMs keeps running the looper in real time, so the save and the uploads can finish
        // before the database is read.
        d.tap("activity_change_flashcard_query_btnAdd").waitMs(1500);
        Cursor c = db().rawQuery("select title, public_group, idChild, query, answer from tblQuery", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("apple", c.getString(0));
        assertEquals(groupId("Fruits"), c.getInt(1));
        // The new lesson is the group's only one and is stored with idChild 1.
        assertEquals(1, c.getInt(2));
        JSONObject q = new JSONObject(c.getString(3));
        JSONArray a = new JSONArray(c.getString(4));
        c.close();
        assertEquals(2, q.getInt("mode"));
        assertEquals("An apple a day", q.getString("query_example"));
        assertEquals("Ein Apfel", a.getJSONObject(0).getString("answer_example"));
        assertEquals("Birne", a.getJSONObject(1).getString("title"));
        // the media were saved under new names and uploaded
        for (String m : new String[]{"images/" + q.getString("image"), "sounds/" + q.getString("sound"),
                "sounds/" + a.getJSONObject(0).getString("sound")}) {
            assertTrue(m, new File(MEDIA + m).exists());
            // Local folders images/ and sounds/ map to the server paths image/ and audio/; 200
            // means the server holds the uploaded file.
            assertEquals(m, 200, get(app.domain + "media/" + m.replace("images/", "image/").replace("sounds/", "audio/")));
        }
        // the form is cleared for the next card, which gets no picture of the last one
        assertEquals("", d.text("activity_change_flashcard_edit_title"));
        // No title is typed here, yet the row is found by title "pear" below, so saving takes the
        // title from the query text.
        d.type("activity_change_flashcard_query_txtQuery", "pear").type("activity_change_flashcard_query_txtAnswer", "Birne");
        d.tap("activity_change_flashcard_query_btnAdd").waitMs(1500);
        c = db().rawQuery("select query from tblQuery where title = ?", new String[]{"pear"});
        c.moveToFirst();
        // An empty image name shows that the first card's cropped picture did not carry over.
        assertEquals("", new JSONObject(c.getString(0)).getString("image"));
        c.close();
    }

    @Test
    public void theHomeShowsACardJustAdded() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_add_custom");
        d.type("activity_change_flashcard_edit_title", "apple").type("activity_change_flashcard_query_txtQuery", "apple");
        d.type("activity_change_flashcard_query_txtAnswer", "Apfel");
        d.tap("activity_change_flashcard_query_btnAdd").waitMs(300).back();
        assertEquals(MainActivity.class, d.top().getClass());
        // The count after the slash is the number of all cards, here the one just added.
        assertEquals("/1", d.text("main_fragment_txtAllFlashCardLengh"));
        // level 1's row: ready and not yet ready (a card is ready once its second has passed)
        assertEquals(1, Integer.parseInt(d.text("row_main_fragment_txtTrue")) + Integer.parseInt(d.text("row_main_fragment_txtFalse")));
    }

    @Test
    public void editCardFromListKeepsGroupLessonAndShowsDateAndCounts() throws Exception {
        // The group and its lesson 1 are inserted directly; both cards are seeded into that
        // lesson, and "apple" gets id_query 1.
        int g = group("Fruits");
        lesson(g, 1, "Lesson 1");
        seed(1, 0, "pear", g, 1, 0);
        seed(2, 1, "apple", g, 1, 0);
        // 2023-03-21 12:00 UTC, three right and one wrong
        db().execSQL("update tblQuery set start = 1679400000, understand = 3, forget = 1 where id = 2");
        Driver d = new Driver().home();
        d.drawer().menu("nav_MyFlashCard");
        d.tap("Fruits").tap("Lesson 1").tap("apple");
        assertEquals(activityChangeFlashcard.class, d.top().getClass());
        // The start value is shown as a Shamsi date, the same Nowruz case the model test checks.
        assertEquals("1402/01/01", d.text("activity_change_flashcard_query_txtDateImport"));
        assertEquals("3", d.text("activity_change_flashcard_query_txtTrue"));
        assertEquals("1", d.text("activity_change_flashcard_query_txtFalse"));
        d.type("activity_change_flashcard_query_txtAnswer", "Apfel!");
        d.tap("activity_change_flashcard_query_btnAdd");
        // Saving an edit opened from the card list goes back to that list.
        assertEquals(activity_myflashcard.class, d.top().getClass());
        Cursor c = db().rawQuery("select id_query, public_group, idChild, answer from tblQuery where id = 2", null);
        c.moveToFirst();
        // The edit changes only the answer: id_query, group and lesson stay as seeded.
        assertEquals(1, c.getInt(0));
        assertEquals(g, c.getInt(1));
        assertEquals(1, c.getInt(2));
        assertEquals("Apfel!", new JSONArray(c.getString(3)).getJSONObject(0).getString("title"));
        c.close();
    }

    @Test
    public void editCardFromReviewThenFlipIt() throws Exception {
        // Seeded with no group or lesson and due since yesterday, so the home screen's level row
        // opens a review of it.
        seed(1, 0, "apple", 0, 0, 0);
        Driver d = new Driver().home();
        d.tap("row_main_root");
        assertEquals(activityExamination.class, d.top().getClass());
        d.option("Edit");
        assertEquals(activityChangeFlashcard.class, d.top().getClass());
        // The level-change button is not shown when the card is edited from a review.
        assertFalse(d.top().findViewById(R.id.activity_change_flashcard_query_btnChangeLevel).isShown());
        d.type("activity_change_flashcard_query_txtAnswer", "Apfel");
        d.tap("activity_change_flashcard_query_btnAdd");
        assertEquals(activityExamination.class, d.top().getClass());
        // The review's static card list holds the edited answer without being reloaded.
        assertEquals("Apfel", activityExamination.arrayFlashCard.get(0).getAnswer(0));
        // Flip swaps the stored sides: the query's title becomes the edited answer and the first
        // answer's title becomes "apple".
        d.option("Flip");
        Cursor c = db().rawQuery("select query, answer from tblQuery where id = 1", null);
        c.moveToFirst();
        assertEquals("Apfel", new JSONObject(c.getString(0)).getString("title"));
        assertEquals("apple", new JSONArray(c.getString(1)).getJSONObject(0).getString("title"));
        c.close();
    }

    @Test
    public void groupsLessonsCardsAndBoard() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_MyFlashCard");
        // a group: add, rename, open
        d.tap("activity_my_group_btnAdd").tap("dialog_child_btnAdd");
        d.type("dialog_child_name_editText", "Fruits").tap("dialog_child_name_btnSubmit");
        d.tap("Fruits");
        // A long tap opens the item's menu with Rename and Remove.
        d.longTap("Fruits");
        d.tap("Rename");
        d.type("dialog_child_name_editText", "Fruit").tap("dialog_child_name_btnSubmit");
        // The group is looked up by its new name, so the rename must have been stored.
        int g = groupId("Fruit");
        d.tap("Fruit");
        // lessons: add two, rename one, delete the other
        for (String n : new String[]{"L1", "L2"}) {
            d.tap("activity_my_flash_card_btnAdd").tap("dialog_child_btnAdd");
            d.type("dialog_child_name_editText", n).tap("dialog_child_name_btnSubmit");
            d.tap(n);
        }
        d.longTap("L1");
        d.tap("Rename");
        d.type("dialog_child_name_editText", "Lesson 1").tap("dialog_child_name_btnSubmit");
        d.longTap("L2");
        d.tap("Remove");
        d.tap("Yes");
        // Only the renamed lesson remains in the group, under its new name.
        assertEquals(1, count("select count(*) from tblChild where idGroup = ? and name = ?", "" + g, "Lesson 1"));
        assertEquals(1, count("select count(*) from tblChild where idGroup = ?", "" + g));
        // the lesson's cards
        seed(1, 0, "apple", g, 1, 0);
        d.tap("Lesson 1");
        assertEquals(activity_myflashcard.class, d.top().getClass());
        assertTrue(d.find("apple").isShown());
        // Two backs leave the card list and the lesson list and return to the group list.
        d.back().back();
        // delete the group
        d.longTap("Fruit");
        d.tap("Remove");
        d.tap("Yes");
        // The group is gone, but the seeded card itself stays and is listed on the board below.
        assertEquals(0, count("select count(*) from tblPublicGroup"));
        // the board lists the learner's cards and opens one for editing
        d.back().drawer().menu("nav_board");
        assertEquals(activity_board.class, d.top().getClass());
        // The board row shows the card's level, 1 as seeded, after the app's "level" string.
        assertEquals(d.top().getString(R.string.level) + " 1", d.text("row_activity_board_txtLevel"));
        d.tap("apple");
        assertEquals(activityChangeFlashcard.class, d.top().getClass());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void answerCountsAreStoredAndADuplicateTitleAsksFirst() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_add_custom");
        // These run in parallel with modes and with the expected counts below: No answer is mode 1
        // with 0 answers, One answer is mode 0 with 1, Two choices is mode 2 with 2, and Four
        // choices is mode 3 with 4.
        String[] items = {"No answer", "One answer", "Two choices", "Four choices"};
        int[] modes = {1, 0, 2, 3};
        for (int i = 0; i < 4; i++) {
            d.tap("activity_change_flashcard_txtOtherSettings");
            d.tap(items[i]);
            d.type("activity_change_flashcard_edit_title", "w" + i).type("activity_change_flashcard_query_txtQuery", "w" + i);
            for (int k = 1; k <= 4; k++) {
                // The first answer field has no number suffix; find returns null for fields the
                // chosen mode hides, so only shown fields get text.
                View v = d.find("activity_change_flashcard_query_txtAnswer" + (k == 1 ? "" : k));
                if (v != null) ((TextView) v).setText("a" + k);
            }
            d.tap("activity_change_flashcard_query_btnAdd").waitMs(300);
            Cursor c = db().rawQuery("select query, answer from tblQuery where title = ?", new String[]{"w" + i});
            c.moveToFirst();
            assertEquals(modes[i], new JSONObject(c.getString(0)).getInt("mode"));
            JSONArray a = new JSONArray(c.getString(1));
            int filled = 0;
            // Only answers with a non-empty title are counted, since unused slots are stored with
            // empty titles.
            for (int k = 0; k < a.length(); k++) if (!a.getJSONObject(k).getString("title").isEmpty()) filled++;
            assertEquals(items[i], new int[]{0, 1, 2, 4}[i], filled);
            c.close();
        }
        // the same title again: "No" saves nothing, "Yes" saves it
        d.type("activity_change_flashcard_edit_title", "W0").type("activity_change_flashcard_query_txtQuery", "w0");
        d.tap("activity_change_flashcard_query_btnAdd").tap("No");
        assertEquals(4, count("select count(*) from tblQuery"));
        d.tap("activity_change_flashcard_query_btnAdd").tap("Yes").waitMs(300);
        assertEquals(5, count("select count(*) from tblQuery"));
    }

    @Test
    public void aCreateVisitAfterAnEditOpensCardSettings() throws Exception {
        seed(1, 0, "apple", 0, 0, 0);
        Driver d = new Driver().home();
        // The board opens the card for editing, and two backs leave the edit screen and the board.
        d.drawer().menu("nav_board").tap("apple").back().back();
        d.drawer().menu("nav_add_custom").tap("activity_change_flashcard_txtOtherSettings");
        d.tap("No answer");
        // The add screen opened after an edit still applies the chosen settings: "No answer" hides
        // the first answer row.
        assertFalse(d.top().findViewById(R.id.activity_change_flashcard_rlAnswer1).isShown());
    }

    @Test
    public void afterTheReadPermissionThePickedImageIsCropped() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_add_custom").tap("activity_change_flashcard_imgQuery");
        // a picked image the app can read only with the storage permission: it asks, the user allows
        byte[] image = Files.readAllBytes(new File(png("pick.png")).toPath());
        Uri picked = Uri.parse("file:///sdcard/DCIM/pick.png");
        // The picked content yields bytes only once the read permission is granted, and
        // Driver.follow grants any permission the app requests.
        shadowOf(d.top().getContentResolver()).registerInputStreamSupplier(picked, () -> Driver.app().checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? new ByteArrayInputStream(image) : null);
        d.pick(picked.getPath());
        assertEquals(CropImageActivity.class, d.top().getClass());
        // The crop screen gets the picked uri as its source extra.
        assertEquals(picked, d.top().getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }

    @Test
    public void anEditKeepsStoredSoundsAndSavesNewOnes() throws Exception {
        // Seeded in mode 2, then given two answers: the first with a stored sound and the second
        // with none.
        seed(1, 0, "apple", 0, 0, 2);
        db().execSQL("update tblQuery set answer = ? where id = 1", new Object[]{answers("Apfel", "stored.mp3", "Birne", "")});
        Driver d = new Driver().home();
        d.drawer().menu("nav_board").tap("apple");
        record(d, "activity_change_flashcard_imgRecordAnswer2");
        d.tap("activity_change_flashcard_query_btnAdd").waitMs(1000);
        Cursor c = db().rawQuery("select answer from tblQuery where id = 1", null);
        c.moveToFirst();
        JSONArray a = new JSONArray(c.getString(0));
        c.close();
        assertEquals("stored.mp3", a.getJSONObject(0).getString("sound"));
        String added = a.getJSONObject(1).getString("sound");
        // The new sound is stored as a bare file name that resolves under the media sounds folder.
        assertFalse(added, added.contains("/"));
        assertTrue(new File(MEDIA + "sounds/" + added).exists());
    }

    @Test
    public void aRecordingPlayedAgainOrCancelledReleasesWhatItHeld() throws Exception {
        Driver d = new Driver().home();
        d.drawer().menu("nav_add_custom");
        dialogReecordAudio rec = recorded(d, "activity_change_flashcard_imgRecordAnswer");
        MediaPlayer first = rec.mp;
        d.tap("dialog_reecord_audio_btnPlay").tap("dialog_reecord_audio_btnPlay");
        // Pressing play again releases the player that held the first recording, leaving it in
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // a second recording, cancelled while it runs
        d.tap("dialog_reecord_audio_btnRecord");
        MediaRecorder running = rec.recorder;
        d.tap("dialog_reecord_audio_btnCansel");
        // Cancelling while recording releases the running recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
    }

    // ------------------------------------------------------------------ helpers

    static int group(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // insert returns the new row id, which becomes the group id that cards and lessons refer
        // to.
        return (int) db().insert("tblPublicGroup", null, v);
    }

    static int groupId(String name) {
        // The name must exist, because count reads the first row.
        return count("select idPublicGroup from tblPublicGroup where name = ?", name);
    }

    /**
     * idChild is chosen by the caller and numbers lessons within one group, so cards seeded with
     * (group, idChild) list under this lesson.
     */
    static void lesson(int group, int idChild, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("idGroup", group);
        v.put("idChild", idChild);
        db().insert("tblChild", null, v);
    }

    static String answers(String a0, String s0, String a1, String s1) {
        FlashCard f = new FlashCard();
        // Four answer slots, as the card form has; examples and images are arrays of nulls, and
        // the sounds are given as bare names.
        f.addAnswer(new String[]{a0, a1, "", ""}, new String[4], new Uri[4], new String[]{s0, s1, "", ""});
        return f.getAnswer();
    }

    /** A level-1 card of learner 1, due since yesterday, with one answer "a". */
    static void seed(int id, int idQuery, String title, int group, int child, int mode) {
        FlashCard f = new FlashCard();
        f.addQuery(0, title, title, "", "", "", mode, 0);
        // One day ago, used both as the due time and as the start.
        int t = (int) (System.currentTimeMillis() / 1000) - 86400;
        db().execSQL("insert into tblQuery (id, id_query, title, query, answer, level, user, public_group, idChild, time, start)"
                        + " values (?, ?, ?, ?, ?, 1, 1, ?, ?, ?, ?)",
                new Object[]{id, idQuery, title, f.getQuery(), answers("a", "", "", ""), group, child, t, t});
    }

    /** Records a sound for the slot behind the given button: start, (the microphone's bytes), stop, OK. */
    static void record(Driver d, String button) throws Exception {
        recorded(d, button);
        d.tap("dialog_reecord_audio_btnOk");
    }

    /** Records a sound for the slot behind the given button and stops, leaving the dialog open. */
    static dialogReecordAudio recorded(Driver d, String button) throws Exception {
        // "Record" is chosen over "Choose file" in the sound menu, which then shows the recording
        // dialog.
        d.tap(button).tap("Record");
        dialogReecordAudio rec = (dialogReecordAudio) d.dialog();
        d.tap("dialog_reecord_audio_btnRecord");
        // The shadow recorder leaves the file empty, so four bytes are written in place of the
        // microphone's output.
        Files.write(new File(rec.pach).toPath(), new byte[]{0, 1, 2, 3});
        // Gives this path a length of 1000 ms; without it, the 100 ms length Driver.start gives
        // every sound would be used.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.pach), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The second tap on the same button stops the recording.
        d.tap("dialog_reecord_audio_btnRecord");
        return rec;
    }

    /** A picture file, as an image app hands it back. */
    static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 400 by 300 plain blue bitmap, saved as PNG in the cache folder, is enough for the
        // cropper to open.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    static File mp3(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Ten bytes starting with the ID3 marker, so the file looks like an mp3 to the file
        // picker.
        Files.write(f.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0});
        return f;
    }

    static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only the status code is read; the connection is closed whether or not that throws.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
