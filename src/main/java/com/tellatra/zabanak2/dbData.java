package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the "dbData" database. onCreate and onUpgrade are empty, so no tables are
 * created here. The static strings are table and column names for callers to use.
 */
public class dbData extends SQLiteOpenHelper {
    public static String dbName="dbData";
    public static String tblName="tblData";
    public static String tbl_add="tbl_add";

    public static String lesson="lesson";
    public static String section = "section";
    public static String classroom = "classroom";
    public static String nameSection="nameSection";
    public static String nameClassroom="nameClassroom";
    public static String nameLesson="nameLesson";

    public static String query="query";
    public static String answer="answer";

    /**
     * Passed to SQLiteOpenHelper. Raising it triggers onUpgrade, which does nothing here.
     */
    static int version=1;
    Context c;
    public dbData(Context context) {
        super(context, dbName, null, version);
        c=context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
