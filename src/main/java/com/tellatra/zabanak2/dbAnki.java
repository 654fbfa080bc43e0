package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the Anki collection that activity_anki copied to databases/collection.anki2 (the same
 * path app.savedb writes), so its notes table can be read. The file is Anki's own: no table is
 * created or changed here, whatever its schema version says.
 */
public class dbAnki extends SQLiteOpenHelper {
    public static String dbName = "collection.anki2";
    static int version = 1;

    public dbAnki(Context context) {
        super(context, "/data/data/" + context.getPackageName() + "/databases/" + dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
