/*
 * Robolectric tests that drive the app's import screens through the Driver helper and check what
 * lands in the tblQuery table. Input files are built on the fly: .xls through jxl, .xlsx as a
 * hand-written zip of shared strings and one sheet, and an Anki collection as a small SQLite file.
 * cards() reads the saved rows back through FlashCard, and publish() puts a set on the server for
 * the web and translation tests. The static activity_anki.isLearnifyFlashcard is shared between
 * tests, so it is reset after each one.
 */
package com.tellatra.zabanak2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Imports: the built-in course, spreadsheets and Anki, add from web, translation. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * A header row plus two word rows: the xls test unticks the header, and the reader test
     * expects the header flagged "0" and the word rows "1".
     */
    static final String[][] SHEET = {{"English", "Persian"}, {"apple", "سیب"}, {"water", "آب"}};

    /**
     * Runs after every test, because the reader test sets this static to true and it would
     * otherwise carry into later tests in the same JVM.
     */
    @After
    public void learnifyOff() {
        activity_anki.isLearnifyFlashcard = false;
    }

    /** Opens an import screen as the drawer does, with storage access granted (the file pickers ask for it). */
    static Driver open(Class<?> screen) {
        Driver.server();
        // Holds frame callbacks back instead of letting Robolectric run them as soon as they are
        // posted.
        ShadowChoreographer.setPaused(true);
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return new Driver().open(new Intent(a, screen), -1);
    }

    /**
     * Writes each string as a Label at column c and row r on sheet "words" at index 0, and returns
     * the temp file's path.
     */
    static String xls(String[][] rows) throws Exception {
        File file = File.createTempFile("words", ".xls");
        WritableWorkbook w = Workbook.createWorkbook(file);
        WritableSheet sheet = w.createSheet("words", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        // jxl puts the cells into the file only on write(), so write() must come before close().
        w.write();
        w.close();
        return file.getPath();
    }

    /**
     * Builds an .xlsx holding only sharedStrings.xml and sheet1.xml, where every cell is a
     * shared-string cell (t="s") whose value is its index in the string table. Indexes grow in
     * row-major order: for SHEET, "apple" is string 2 in cell A2. Column letters come from 'A'+c,
     * so this only covers columns up to Z.
     */
    static String xlsx(String[][] rows) throws Exception {
        File file = File.createTempFile("words", ".xlsx");
        String ns = " xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";
        StringBuilder strings = new StringBuilder("<sst" + ns + ">"), sheet = new StringBuilder("<worksheet" + ns + "><sheetData>");
        int n = 0;
        for (int r = 0; r < rows.length; r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows[r].length; c++) {
                strings.append("<si><t>").append(rows[r][c]).append("</t></si>");
                sheet.append("<c r=\"").append((char) ('A' + c)).append(r + 1).append("\" t=\"s\"><v>").append(n++).append("</v></c>");
            }
            sheet.append("</row>");
        }
        // Closing the stream in try-with-resources finishes the zip before its path is returned.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file))) {
            z.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            z.write(strings.append("</sst>").toString().getBytes("UTF-8"));
            z.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            z.write(sheet.append("</sheetData></worksheet>").toString().getBytes("UTF-8"));
        }
        return file.getPath();
    }

    /** The saved cards as "question=answer", or with the answer's example when asked. */
    static List<String> cards(boolean example) {
        List<String> l = new ArrayList<>();
        Cursor c = Driver.db().rawQuery("select query, answer from tblQuery order by rowid", null);
        while (c.moveToNext()) {
            FlashCard f = new FlashCard();
            f.query = c.getString(0);
            f.answer = c.getString(1);
            // str_query and the answer accessors are read only after this call.
            f.inistaling(false);
            l.add(f.str_query + "=" + f.getAnswer(0) + (example ? "/" + f.getAnswerExample(0) : ""));
        }
        c.close();
        return l;
    }

    /** The import flag of a sheet row, as its tick box in the grid. */
    static Driver untick(Driver d, int row) {
        GridView g = (GridView) d.top().findViewById(R.id.dialog_select_gridView);
        List<CompoundButton> ticks = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View b = g.getChildAt(i).findViewById(R.id.row_activity_excel_checkBox);
            // Boxes that are not shown are skipped, so they do not shift the index.
            if (b.isShown()) ticks.add((CompoundButton) b);
        }
        ticks.get(row).performClick();
        return d.settle();
    }

    /** Another user publishes a set (English to Persian) with one lesson through the server's calls; gives its id. */
    static long publish() throws Exception {
        String key = AccountTest.post("getProfile=1").getString("key");
        JSONArray cards = new JSONArray();
        cards.put(new JSONObject().put("flashcard_id", 1).put("title", "apple").put("question", "apple").put("response", "سیب"));
        cards.put(new JSONObject().put("flashcard_id", 2).put("title", "grape").put("question", "grape").put("response", "انگور"));
        JSONObject set = new JSONObject().put("key", key).put("id_group", 1).put("name_group", "Fruit").put("Tags", "#en #fa")
                .put("isPublic", true).put("lesson_id", 1).put("lesson_name", "Fruit").put("flashcard", cards);
        // The JSON is URL-encoded so that its quotes, spaces, '#' tags and Persian text arrive as
        // a single form value.
        return AccountTest.post("insertFlashCard=1&flashCards=" + URLEncoder.encode(set.toString(), "UTF-8")).getLong("idGroupUpdate");
    }

    /**
     * Taps through the course picker by visible text, in the order the picker asks for them:
     * section, level, classroom, lesson.
     */
    static Driver toLesson(Driver d, String classroom, String lesson) {
        return d.tap("Section").tap("Beginner").tap(classroom).tap(lesson);
    }

    @Test
    public void builtInLessonImportedThenReviewed() {
        // The Family lesson lists four cards, and submitting saves them in lesson order. Tapping
        // the saved row then starts an examination at "1 / 4", and the revealed answer must pair
        // with the shown question in the table.
        Driver d = new Driver().home();
        d.drawer().menu("nav_add");
        toLesson(d, "Everyday words", "Family");
        assertEquals(4, ((ListView) d.top().findViewById(R.id.fragmentAdd_listView)).getCount());
        d.tap("fragmentAdd_list_btnSubmit");
        assertEquals(List.of("mother=مادر", "father=پدر", "brother=برادر", "sister=خواهر"), cards(false));

        d.tap("row_main_root");
        assertEquals(activityExamination.class, d.top().getClass());
        assertEquals("1 / 4", d.text("activity_examination_txtCounter"));
        String question = d.text("fragment_examination_textQuery");
        d.tap("fragment_examination_textAnswer");
        assertTrue(cards(false).contains(question + "=" + d.text("fragment_examination_textAnswer")));
    }

    @Test
    public void backFromALessonThenAnotherImports() {
        // Going back from a lesson must leave the course picker usable, so a second lesson can be
        // reached and its words, such as "kitchen", are listed.
        Driver d = open(activityAddQuery.class);
        toLesson(d, "Everyday words", "Family");
        d.back();
        // back from a lesson's cards returns to the course picker
        assertEquals(activityAddQuery.class, d.top().getClass());
        assertNotNull(d.find("Section"));
        d.open(new Intent(RuntimeEnvironment.getApplication(), activityAddQuery.class), -1);
        toLesson(d, "Everyday words", "Home");
        assertNotNull(d.find("kitchen"));
    }

    @Test
    public void anotherSectionDropsTheClassPickedBefore() {
        // Once a class has been picked, the section button reads "Section ( Beginner )". Choosing
        // another level must reset the class button to "Class".
        Driver d = open(activityAddQuery.class);
        d.tap("Section").tap("Beginner").tap("Food");
        d.tap("Section ( Beginner )").tap("Intermediate");
        assertNotNull(d.find("Class"));
    }

    @Test
    public void xlsRowsSavedWithoutTheUntickedHeader() throws Exception {
        Driver d = new Driver().home();
        // The drawer path skips open(), so the storage permission is granted here instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        d.drawer().menu("nav_exel");
        d.tap("dialog_select_rowBtnQueryExcel");
        d.choose(xls(SHEET));
        // The header row is unticked, so only apple and water are saved.
        untick(d, 0);
        // Each part is bound by tapping its field and then a cell of the wanted column.
        d.tap("activity_txtQuery");
        d.tap("apple");
        d.tap("activity_txtAnswer");
        d.tap("سیب");
        // The save is given half a second before the screen and the table are checked.
        d.tap("dialog_select_rowBtnAdd").waitMs(500);
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals(List.of("apple=سیب", "water=آب"), cards(false));
    }

    @Test
    public void xlsxColumnsBoundToOnePartEach() throws Exception {
        Driver d = open(activity_anki.class);
        d.tap("dialog_select_rowBtnQueryExcel");
        d.choose(xlsx(new String[][]{{"apple", "سیب", "I eat an apple."}}));
        // the first column goes to the question, then to the answer, which frees the question
        d.tap("activity_txtQuery");
        d.tap("apple");
        d.tap("activity_txtAnswer");
        d.tap("apple");
        d.tap("activity_txtQuery");
        d.tap("سیب");
        // The third column is bound to the answer's example, so cards(true) shows it after the
        // slash.
        d.tap("activity_txtAnswerExample");
        d.tap("I eat an apple.");
        d.tap("dialog_select_rowBtnAdd").waitMs(500);
        assertEquals(List.of("سیب=apple/I eat an apple."), cards(true));
    }

    @Test
    public void ankiNotesSavedWithoutTagsInAnswers() throws Exception {
        File file = File.createTempFile("collection", ".anki2");
        // createTempFile leaves an empty file, which is removed so SQLite creates the database
        // itself.
        file.delete();
        SQLiteDatabase anki = SQLiteDatabase.openOrCreateDatabase(file, null);
        anki.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, flds TEXT)");
        anki.execSQL("INSERT INTO notes (flds) VALUES (?)", new Object[]{"<div>apple</div>\u001F<div>سیب</div>"});
        anki.execSQL("INSERT INTO notes (flds) VALUES (?)", new Object[]{"water\u001Fآب"});
        anki.close();
        // on a device the app's databases folder exists; the collection is copied there
        new File("/data/data/com.tellatra.zabanak2/databases").mkdirs();

        Driver d = open(activity_anki.class);
        // the .anki2 button is hidden in the layout; its handler runs as a tap would run it
        d.top().findViewById(R.id.dialog_select_rowBtnQuery).performClick();
        d.settle().choose(file.getPath());
        d.tap("activity_txtQuery");
        d.tap("water");
        d.tap("activity_txtAnswer");
        d.tap("آب");
        d.tap("dialog_select_rowBtnAdd").waitMs(500);
        assertEquals(List.of("apple=سیب", "water=آب"), cards(false));
    }

    @Test
    public void excelColumnsConfirmedInTheAddScreen() throws Exception {
        // Cell values pick the question and answer columns, and then the add screen opens. After
        // "English" is tapped there, the submit saves only the two word rows.
        Driver d = open(activityExcel.class);
        d.tap("dialog_select_rowBtnQuery");
        d.choose(xls(SHEET));
        d.tap("apple");
        d.tap("سیب");
        d.tap("dialog_select_rowBtnAdd");
        assertEquals(activity_add.class, d.top().getClass());
        d.tap("English");
        d.tap("fragmentAdd_list_btnSubmit");
        assertEquals(List.of("apple=سیب", "water=آب"), cards(false));
    }

    @Test
    public void webListSavedExportedThenDatabaseDeleted() throws Exception {
        long set = publish();
        Driver d = new Driver().home();
        d.drawer().menu("nav_file_web");
        // The URL targets the lesson published above, and Go is given a second to load it.
        d.type("activity_add_from_web_editTextUrl", app.domain + "api/qa.php?groupId=" + set + "&lessonId=1");
        d.tap("activity_add_from_web_btnGo").waitMs(1000);
        d.tap("activity_add_from_web_btnSubmit");
        // the answer is not taken as its example
        assertEquals(List.of("apple=سیب/", "grape=انگور/"), cards(true));

        d.drawer().menu("nav_file_web");
        d.tap("activity_add_from_web_btnExport");
        // The export writes into tblExport of dbExport, one row per card. For the set above that
        // is two rows, with apple first.
        Cursor c = new dbExport(d.top()).getReadableDatabase().rawQuery("select Query, Answer from tblExport order by id", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("apple سیب", c.getString(0) + " " + c.getString(1));

        // the app deletes dbMain, schedules its own start and ends its process
        System.setSecurityManager(new SecurityManager() {
            // A no-op permission check lets the manager be installed and later removed.
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // Any System.exit call throws instead of ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            d.tap("activity_add_from_web_btnRemove");
        } finally {
            // Cleared in finally, so later tests run without the manager even if the tap throws.
            System.setSecurityManager(null);
        }
        assertFalse(d.top().getDatabasePath(dbMain.dbName).exists());
        assertNotNull(shadowOf((AlarmManager) d.top().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void wordTranslatedBothWaysAndMatchSavedAsCard() throws Exception {
        // The set is published first, so the apple and سیب pair exists when the search runs.
        publish();
        Driver d = new Driver().home();
        d.tap("tool_bar_btnSearch");
        assertEquals("Persian", d.text("fragment_mymemory_translated_txtLanSegment"));
        d.type("tool_bar_editText_search", "سیب").tap("tool_bar_btnSearch").waitMs(1000);
        assertEquals("apple", d.text("row_word_translation"));

        d.tap("fragment_mymemory_translated_btnReplace");
        assertEquals("English", d.text("fragment_mymemory_translated_txtLanSegment"));
        // A partial word, "appl", still finds apple once the direction is swapped to English.
        d.type("tool_bar_editText_search", "appl").tap("tool_bar_btnSearch").waitMs(1000);
        assertEquals("سیب", d.text("row_word_translation"));

        // Tapping the match opens the card editor, and adding from there saves a single card.
        d.tap("apple");
        assertEquals(activityChangeFlashcard.class, d.top().getClass());
        d.tap("activity_change_flashcard_query_btnAdd");
        assertEquals(List.of("apple=سیب"), cards(false));
    }

    @Test
    public void xlsReadAsRowNumberCellsAndFlagWithALearnifyHeaderOff() throws Exception {
        // With the flag on, read() returns a flat list holding, for each row, its 1-based number,
        // its cells and a flag that is "0" for the header and "1" for each word row. numColumns
        // counts only the sheet's two columns.
        activity_anki.isLearnifyFlashcard = true;
        ReadExcel ex = new ReadExcel();
        ex.setInputFile(xls(SHEET));
        assertEquals(List.of("1", "English", "Persian", "0", "2", "apple", "سیب", "1", "3", "water", "آب", "1"), ex.read());
        assertEquals(2, ex.numColumns);
    }
}
