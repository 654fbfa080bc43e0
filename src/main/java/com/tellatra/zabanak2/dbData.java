package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the "dbData" database: the built-in course, made in onCreate. The static strings
 * are table and column names for callers to use. AnalyticsApplication attaches this database to
 * sq, where fragmentSwitchAdd reads its tables.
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
    /**
     * One lesson a row: section, its name, classroom, its name, lesson, its name, then English and
     * Persian word pairs.
     */
    static String[][] course = {
            {"1", "Beginner", "1", "Everyday words", "1", "Family", "mother", "مادر", "father", "پدر", "brother", "برادر", "sister", "خواهر"},
            {"1", "Beginner", "1", "Everyday words", "2", "Home", "house", "خانه", "door", "در", "window", "پنجره", "kitchen", "آشپزخانه"},
            {"1", "Beginner", "2", "Food", "3", "Fruit", "apple", "سیب", "grape", "انگور", "orange", "پرتقال", "watermelon", "هندوانه"},
            {"1", "Beginner", "2", "Food", "4", "Drinks", "water", "آب", "tea", "چای", "milk", "شیر", "coffee", "قهوه"},
            {"2", "Intermediate", "3", "Travel", "5", "Airport", "ticket", "بلیت", "passport", "گذرنامه", "suitcase", "چمدان", "flight", "پرواز"},
            {"2", "Intermediate", "3", "Travel", "6", "Hotel", "room", "اتاق", "key", "کلید", "breakfast", "صبحانه", "bed", "تخت"},
            {"2", "Intermediate", "4", "Work", "7", "Office", "meeting", "جلسه", "manager", "مدیر", "salary", "حقوق", "colleague", "همکار"},
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tbl_add + " (" + section + " INTEGER," + nameSection + " String," + classroom + " INTEGER,"
                + nameClassroom + " String," + lesson + " INTEGER," + nameLesson + " String)");
        db.execSQL("CREATE TABLE " + tblName + " (id INTEGER," + section + " INTEGER," + classroom + " INTEGER," + lesson + " INTEGER,"
                + query + " String," + answer + " String)");
        // fragmentAdd stores these ids as the cards' own: below zero, where max(id)+1 never goes.
        int id = -1000000;
        for (String[] l : course) {
            db.execSQL("INSERT INTO " + tbl_add + " VALUES (?,?,?,?,?,?)", new Object[]{l[0], l[1], l[2], l[3], l[4], l[5]});
            for (int i = 6; i < l.length; i += 2) {
                db.execSQL("INSERT INTO " + tblName + " VALUES (?,?,?,?,?,?)", new Object[]{--id, l[0], l[2], l[4], l[i], l[i + 1]});
            }
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
