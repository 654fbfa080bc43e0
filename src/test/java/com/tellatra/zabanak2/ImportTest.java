package com.tellatra.zabanak2;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Issue 8, imports: built-in course, spreadsheets and Anki, add from web, translation. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImportTest {
    static Driver home() {
        return new Driver().home();
    }

    /** A tap on a list row, as the list passes it on. */
    static Driver row(Driver d, String text) {
        View v = d.find(text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int p = list.getPositionForView(v);
        list.performItemClick(v, p, list.getItemIdAtPosition(p));
        return d.settle();
    }

    /** Picks the file in the showing file picker, as its Select button hands it to the code's listener. */
    static Driver pick(Driver d, String path) throws Exception {
        java.lang.reflect.Field f = com.github.angads25.filepicker.view.FilePickerDialog.class.getDeclaredField("callbacks");
        f.setAccessible(true);
        Object dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.github.angads25.filepicker.controller.DialogSelectionListener) f.get(dialog)).onSelectedFilePaths(new String[]{path});
        ((android.app.Dialog) dialog).dismiss();
        return d.settle();
    }

    static String xls(String[][] rows) throws Exception {
        java.io.File file = java.io.File.createTempFile("words", ".xls");
        jxl.write.WritableWorkbook w = jxl.Workbook.createWorkbook(file);
        jxl.write.WritableSheet sheet = w.createSheet("words", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new jxl.write.Label(c, r, rows[r][c]));
        w.write();
        w.close();
        return file.getPath();
    }

    static final String[][] WORDS = {{"English", "Persian"}, {"apple", "سیب"}, {"water", "آب"}};

    @Test
    public void xlsImported() throws Exception {
        Driver d = home();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        d.drawer().menu("nav_exel");
        System.out.println(d.dump());
        d.tap("dialog_select_rowBtnQueryExcel");
        pick(d, xls(WORDS));
        System.out.println(d.dump());
        d.tap("activity_txtQuery");
        row(d, "apple");
        d.tap("activity_txtAnswer");
        row(d, "آب");
        d.shot("/tmp/j8b/xls.png");
        d.tap("dialog_select_rowBtnAdd");
        d.waitMs(1000);
        System.out.println(d.top());
        android.database.Cursor c = ((AnalyticsApplication) d.top().getApplication()).sq.rawQuery("select id, id_query, idChild, public_group, user, title, query, answer from tblQuery", null);
        System.out.println(android.database.DatabaseUtils.dumpCursorToString(c));
    }

    static String xlsx(String[][] rows) throws Exception {
        java.io.File file = java.io.File.createTempFile("words", ".xlsx");
        StringBuilder strings = new StringBuilder("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
        StringBuilder sheet = new StringBuilder("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        int n = 0;
        for (int r = 0; r < rows.length; r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows[r].length; c++) {
                strings.append("<si><t>").append(rows[r][c]).append("</t></si>");
                sheet.append("<c r=\"").append((char) ('A' + c)).append(r + 1).append("\" t=\"s\"><v>").append(n++).append("</v></c>");
            }
            sheet.append("</row>");
        }
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            z.putNextEntry(new java.util.zip.ZipEntry("xl/sharedStrings.xml"));
            z.write(strings.append("</sst>").toString().getBytes("UTF-8"));
            z.putNextEntry(new java.util.zip.ZipEntry("xl/worksheets/sheet1.xml"));
            z.write(sheet.append("</sheetData></worksheet>").toString().getBytes("UTF-8"));
        }
        return file.getPath();
    }

    static void dumpCards(Driver d) {
        android.database.Cursor c = ((AnalyticsApplication) org.robolectric.RuntimeEnvironment.getApplication()).sq.rawQuery("select id, id_query, idChild, public_group, user, title, query, answer from tblQuery", null);
        System.out.println(android.database.DatabaseUtils.dumpCursorToString(c));
    }

    @Test
    public void xlsxImported() throws Exception {
        Driver d = home();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        d.drawer().menu("nav_exel");
        d.tap("dialog_select_rowBtnQueryExcel");
        pick(d, xlsx(WORDS));
        System.out.println(d.dump());
        d.tap("row_activity_excel_checkBox");
        d.tap("activity_txtQuery");
        row(d, "apple");
        d.tap("activity_txtAnswer");
        row(d, "آب");
        d.tap("dialog_select_rowBtnAdd");
        d.waitMs(1000);
        dumpCards(d);
    }

    @Test
    public void ankiImported() throws Exception {
        Driver d = home();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        d.drawer().menu("nav_exel");
        java.io.File file = java.io.File.createTempFile("deck", ".anki2");
        file.delete();
        android.database.sqlite.SQLiteDatabase a = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        a.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, flds TEXT)");
        a.execSQL("INSERT INTO notes (flds) VALUES (?)", new Object[]{"<div>apple</div>\u001F<div>سیب</div>"});
        a.execSQL("INSERT INTO notes (flds) VALUES (?)", new Object[]{"water\u001Fآب<br>"});
        a.close();
        new java.io.File("/data/data/com.tellatra.zabanak2/databases").mkdirs();
        d.top().findViewById(R.id.dialog_select_rowBtnQuery).performClick();
        d.settle();
        pick(d, file.getPath());
        System.out.println(d.dump());
        d.tap("activity_txtQuery");
        row(d, "water");
        d.tap("activity_txtAnswer");
        row(d, "آب<br>");
        d.tap("dialog_select_rowBtnAdd");
        d.waitMs(1000);
        dumpCards(d);
    }

    @Test
    public void excelToAdd() throws Exception {
        Driver d = home();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        d.open(new android.content.Intent(d.top(), activityExcel.class), -1);
        d.tap("dialog_select_rowBtnQuery");
        pick(d, xls(WORDS));
        System.out.println(d.dump());
        row(d, "apple");
        row(d, "آب");
        d.tap("dialog_select_rowBtnAdd");
        System.out.println(d.dump());
        d.tap("fragmentAdd_list_btnSubmit");
        dumpCards(d);
    }

    static String post(String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.serverMain).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Another user publishes a set (tags en, fa) with one lesson of fruit; returns the set's id. */
    static long publish() throws Exception {
        Driver.server();
        String key = new org.json.JSONObject(post("getProfile=1")).getString("key");
        org.json.JSONArray cards = new org.json.JSONArray();
        String[][] words = {{"apple", "سیب"}, {"grape", "انگور"}};
        for (int i = 0; i < words.length; i++)
            cards.put(new org.json.JSONObject().put("flashcard_id", i + 1).put("title", words[i][0]).put("question", words[i][0]).put("response", words[i][1]));
        org.json.JSONObject set = new org.json.JSONObject().put("key", key).put("id_group", 1).put("name_group", "Fruit").put("Tags", "#en #fa")
                .put("isPublic", true).put("lesson_id", 1).put("lesson_name", "Fruit").put("flashcard", cards);
        return new org.json.JSONObject(post("insertFlashCard=1&flashCards=" + java.net.URLEncoder.encode(set.toString(), "UTF-8"))).getLong("idGroupUpdate");
    }

    @Test
    public void addFromWeb() throws Exception {
        long set = publish();
        Driver d = home();
        d.drawer().menu("nav_file_web");
        d.type("activity_add_from_web_editTextUrl", app.domain + "api/qa.php?groupId=" + set + "&lessonId=1");
        d.tap("activity_add_from_web_btnGo");
        d.waitMs(1000);
        System.out.println(d.dump());
        d.tap("activity_add_from_web_btnExport");
        d.tap("activity_add_from_web_btnSubmit");
        dumpCards(d);
        System.out.println(d.top());
        d.back();
        System.out.println(d.top());
    }

    @Test
    public void translate() throws Exception {
        publish();
        Driver d = home();
        d.tap("tool_bar_btnSearch");
        d.tap("fragment_mymemory_translated_btnReplace");
        d.type("tool_bar_editText_search", "appl");
        d.tap("tool_bar_btnSearch");
        d.waitMs(1500);
        System.out.println(d.dump());
        d.tap("apple");
        d.tap("activity_change_flashcard_query_btnAdd");
        System.out.println(d.dump());
        dumpCards(d);
    }

    @Test
    public void builtInLessonImportedAndReviewed() throws Exception {
        Driver d = home();
        d.drawer().menu("nav_add");
        row(d, "Section");
        System.out.println(d.dump());
        row(d, "Beginner");
        System.out.println(d.dump());
        row(d, "Everyday words");
        System.out.println(d.dump());
        row(d, "Family");
        System.out.println(d.dump());
        d.shot("/tmp/j8b/add.png");
        d.tap("fragmentAdd_list_btnSubmit");
        d.shot("/tmp/j8b/home.png");
        d.tap("row_main_root");
        System.out.println(d.stack.size()+" "+d.dump());
        d.shot("/tmp/j8b/exam.png");
        d.tap("fragment_examination_textAnswer");
        System.out.println(d.stack.size()+" "+d.dump());
    }
}
