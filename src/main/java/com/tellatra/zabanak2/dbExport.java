/*
 * Opens dbExport.db at version 1. On first creation it makes the one table tblExport, keyed by an
 * integer id, which holds a title and query and answer columns for text, examples, sounds and
 * images. onUpgrade does nothing.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbExport extends SQLiteOpenHelper {
    public static String Name="dbExport.db";


    public dbExport(Context context) {
        super(context, Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tblExport (id INTEGER PRIMARY KEY ,title String,Query String,Answer String,QueryExample String,AnswerExample String,QuerySound String,AnswerSound String,QueryImage String,AnswerImage String);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
