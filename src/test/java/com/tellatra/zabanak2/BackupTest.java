/*
 * Robolectric tests of backup and restore, each starting from the app as Driver sets it up. Before
 * each test, external storage permissions are granted, because file backups go to the zabanak
 * folder on external storage. The helpers learner and rename read and change the learner's name,
 * which the tests use as the marker for which database is live. serverUser and one test reach into
 * the server's private fields by reflection, so these tests depend on those field names in
 * AppServer.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.github.angads25.filepicker.view.FilePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore (a local .zbl file, to and from the server, automatically after a
 * review). The app reads and writes its database as /data/data/<pkg>/databases/dbMain, where the Driver keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    Application a;

    @Before
    public void storageAllowed() {
        a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static String learner() {
        // Name of the first learner returned by dbMain.getAllUser.
        return dbMain.getAllUser(RuntimeEnvironment.getApplication()).get(0).name;
    }

    /** Renames the learner in the live database, as the app would. */
    static void rename(String name) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("name", name);
        // A null where clause updates every row of tblGroup.
        Driver.db().update("tblGroup", cv, null, null);
    }

    /** More settings with the subscription gate opened by the test. */
    static Driver settingsPlus(Driver d) {
        MarketTest.subscribeDays(1);
        return d.drawer().menu("nav_settings_plus");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> serverUser(String key) throws Exception {
        // The server keeps its state in a private map "st" whose "users" entry maps to one map per
        // user; the user whose "key" matches is returned, or null if none does.
        Field f = AppServer.class.getDeclaredField("st");
        f.setAccessible(true);
        Map<String, Object> users = (Map<String, Object>) ((Map<String, Object>) f.get(Driver.server())).get("users");
        for (Object u : users.values()) if (key.equals(((Map<String, Object>) u).get("key"))) return (Map<String, Object>) u;
        return null;
    }

    @Test
    public void restoreFromTheHelpPageShowsTheRestoredData() throws Exception {
        // Copies the live database, then changes the copy's name, so the home screen shows which
        // database is in use after the restore.
        File zbl = new File(a.getCacheDir(), "mine.zbl");
        Files.copy(a.getDatabasePath(dbMain.dbName).toPath(), zbl.toPath());
        SQLiteDatabase z = SQLiteDatabase.openDatabase(zbl.getPath(), null, 0);
        z.execSQL("UPDATE tblGroup SET name = 'Restored'");
        z.close();
        Driver d = new Driver().start();
        // Two Next taps reach the last help page, whose backup button opens the file picker.
        d.tap("activity_help_btnNext").tap("activity_help_btnNext").tap("fragment_help_last_backup").choose(zbl.getPath());
        assertEquals(a.getString(R.string.restoreApp), ShadowToast.getTextOfLatestToast());
        // the help comes again over the restarted home screen
        while (d.top() instanceof activity_help) d.tap("activity_help_btnNext");
        d.waitMs(1500).toHome();
        assertEquals("Restored", d.text("tool_bar_txtUser"));
    }

    @Test
    public void anOlderVersionsBackupIsBroughtUpToDate() throws Exception {
        // The copy is turned into a version 74 database, which lacks tblLogDay and has a single
        // tblLog row.
        File zbl = new File(a.getCacheDir(), "old.zbl");
        Files.copy(a.getDatabasePath(dbMain.dbName).toPath(), zbl.toPath());
        SQLiteDatabase z = SQLiteDatabase.openDatabase(zbl.getPath(), null, 0);
        // version 74 kept the review log in tblLog; 75 sums it up per day
        z.execSQL("DROP TABLE tblLogDay");
        z.execSQL("CREATE TABLE tblLog (id INTEGER PRIMARY KEY ,idFlashcard String,time INTEGER,level INTEGER,mode INTEGER,idGroup INTEGER)");
        z.execSQL("INSERT INTO tblLog (idFlashcard, time, level, mode, idGroup) VALUES ('1', 172800, 1, 1, 1)");
        z.setVersion(74);
        z.close();
        Driver d = new Driver().start();
        d.tap("activity_help_btnNext").tap("activity_help_btnNext").tap("fragment_help_last_backup").choose(zbl.getPath());
        // The log time 172800 is 2 × 86400, so the upgrade must sum it into exactly one answer row
        // for idDay 2.
        assertEquals(1, Driver.count("select answer from tblLogDay where idDay = 2"));
    }

    @Test
    public void aBackupThatCannotBeReadIsNotReportedAsRestored() throws Exception {
        File zbl = new File(a.getCacheDir(), "gone.zbl");
        // A one-byte file cannot be read as a database; deleting it after marking makes the
        // restore fail on a missing file.
        Files.write(zbl.toPath(), new byte[]{1});
        Driver d = new Driver().start();
        d.tap("activity_help_btnNext").tap("activity_help_btnNext").tap("fragment_help_last_backup");
        // the file is marked in the picker, then its card is taken out
        ((FilePickerDialog) d.dialog()).markFiles(Collections.singletonList(zbl.getPath()));
        zbl.delete();
        d.tap("select");
        assertEquals(a.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        // A failed restore must show tryAgain and stay on the help screen, not restart the app.
        assertTrue(d.top() instanceof activity_help);
    }

    @Test
    public void backUpToAFileAndRestoreIt() throws Exception {
        Driver d = new Driver().home();
        String before = learner();
        settingsPlus(d).tap("activity_settings_btnBackup").waitMs(1000);
        // The manual backup goes to zabanak/backUp.zbl on external storage.
        File zbl = new File(Environment.getExternalStorageDirectory(), "zabanak/backUp.zbl");
        assertTrue(zbl.length() > 0);
        rename("Changed");
        // one more card, which the home counts
        d.back().drawer().menu("nav_add_custom").type("activity_change_flashcard_query_txtQuery", "cat");
        d.type("activity_change_flashcard_query_txtAnswer", "gato").tap("activity_change_flashcard_query_btnAdd").waitMs(300).back();
        // The extra card raises the total to 1, so "/0" after the restore proves the database file
        // was replaced.
        assertEquals("/1", d.text("main_fragment_txtAllFlashCardLengh"));
        settingsPlus(d).tap("activity_settings_btnRestore").tap("Restore from file").choose(zbl.getPath());
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals(before, d.text("tool_bar_txtUser"));
        assertEquals("/0", d.text("main_fragment_txtAllFlashCardLengh"));
    }

    @Test
    public void backUpToTheServerAndRestoreIt() throws Exception {
        Driver d = new Driver().home();
        String before = learner();
        settingsPlus(d).tap("activity_settings_btnBackup").waitMs(1500);
        // The server holds the upload as a .zip file under this account's key.
        assertTrue(AccountTest.post("getBackup=getBackup&key=" + app.key).getString("file").endsWith(".zip"));
        rename("Changed");
        d.tap("activity_settings_btnRestore").tap("Restore from server").waitMs(2000);
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals(before, d.toHome().text("tool_bar_txtUser"));
    }

    @Test
    public void aBrokenServerBackupLeavesTheDatabaseInUse() throws Exception {
        Driver d = new Driver().home();
        settingsPlus(d).tap("activity_settings_btnBackup").waitMs(1500);
        Field dir = AppServer.class.getDeclaredField("dir");
        dir.setAccessible(true);
        // The uploaded zip is found in the server's user_backup folder and cut to half its length,
        // so the restore fails partway.
        File zip = ((java.nio.file.Path) dir.get(Driver.server())).resolve("user_backup")
                .resolve(AccountTest.post("getBackup=getBackup&key=" + app.key).getString("file")).toFile();
        Files.write(zip.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) zip.length() / 2));
        rename("Kept");
        d.tap("activity_settings_btnRestore").tap("Restore from server").waitMs(2000);
        assertEquals(a.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        // After the failed restore, a write through the app must still reach dbMain on disk, which
        // the read-only check below confirms.
        rename("Written after");
        SQLiteDatabase file = SQLiteDatabase.openDatabase(a.getDatabasePath(dbMain.dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Written after", file.compileStatement("select name from tblGroup").simpleQueryForString());
        file.close();
    }

    @Test
    public void restoreIsRefusedWhenTheServerHasNoBackup() throws Exception {
        Driver d = new Driver().home();
        rename("Kept");
        // A fresh account has no backup on the server, so the restore is refused and the settings
        // screen stays open.
        settingsPlus(d).tap("activity_settings_btnRestore").tap("Restore from server").waitMs(1500);
        assertEquals(a.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        assertEquals(activity_settings_plus.class, d.top().getClass());
        assertEquals("Kept", learner());
    }

    @Test
    public void aReviewSendsTheFiguresAndBacksUpAutomatically() throws Exception {
        Driver d = AccountTest.register(new Driver().home(), AccountTest.unique("rev"));
        // Turns automatic backup on; the flag must be set before the review ends.
        settingsPlus(d).tap("activity_settings_rLayout_Backup_auto").back();
        assertTrue(app.enable_BackupAuto);
        // one card, answered right in a review of level 1
        dbMain.addFlashcard(a, 1, "cat", "cat", "gato", 0, 0, 1, 1, 1);
        FlashCard card = new FlashCard();
        card.id = 1;
        card.level = 1;
        card.status = 1;
        activityExamination.arrayFlashCard.add(card);
        // Sound is turned off before the result screen opens.
        app.enable_sound = false;
        d.open(new Intent(a, activityResult.class), -1).waitMs(2000);

        // Finishing the review must write backUpAuto.zbl, upload a zip and give the account
        // leaderboard points.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "zabanak/backUpAuto.zbl").length() > 0);
        assertTrue(AccountTest.post("getBackup=getBackup&key=" + app.key).getString("file").endsWith(".zip"));
        JSONObject board = AccountTest.post("leaderboardRank25=leaderboardRank25&user_id=-1&maxId=0&key=" + app.key);
        assertTrue(board.getJSONObject("myRank").getInt("point") > 0);
        // back home, the home screen sends the leaderboard figures of the learner
        d.tap("activity_result_btnReturn").waitMs(1500);
        // The figures sent from the home screen are read from the server's own user map, since no
        // form field returns them.
        Map<?, ?> stats = (Map<?, ?>) serverUser(app.key).get("stats");
        assertFalse(stats == null || stats.isEmpty());
    }
}
