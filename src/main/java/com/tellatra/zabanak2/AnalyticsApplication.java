package com.tellatra.zabanak2;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The manifest's application. It holds the connection to dbMain that the whole app uses
 * through sq, and gives Calligraphy the app's default font.
 */
public class AnalyticsApplication extends Application {

    public SQLiteDatabase sq;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every activity wraps its context with CalligraphyContextWrapper; this is the font it
        // applies to text views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("IRANSansMobile.ttf")
                .build());
        init();
    }

    /**
     * Opens dbMain. Called at start and again after a restore has put another file at
     * databases/dbMain, so that sq reads the restored data. An earlier connection stays open:
     * screens that took it before the restore go on reading through it.
     */
    public void init() {
        dbMain helper = new dbMain(this);
        // Restores overwrite the database file directly, so all committed data must live in that
        // one file: no write-ahead log beside it.
        helper.setWriteAheadLoggingEnabled(false);
        sq = helper.getWritableDatabase();
        // The built-in course lives in its own database (made on first open); fragmentSwitchAdd
        // reads its tables through sq.
        new dbData(this).getReadableDatabase().close();
        sq.execSQL("ATTACH DATABASE ? AS " + dbData.dbName, new Object[]{getDatabasePath(dbData.dbName).getPath()});
    }
}
