/*
 * Opens the "dic" database at version 2. onCreate makes no tables. onUpgrade removes the stored
 * file through the Context when the stored copy was at an earlier version.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbDic extends SQLiteOpenHelper {
    public static String dbName="dic";
    public static String tblName="tblDic";
    public static String en="en";
    public static String fa="fa";
    static int version=2;
    Context c;
    public dbDic(Context context) {
        super(context, dbName, null, version);
        c=context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version is 2, so every upgrade call has an older version and takes this branch.
        if (oldVersion <2){
            c.deleteDatabase(dbName);
            return;
        }
    }
}
