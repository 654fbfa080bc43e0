/*
 * Saves a query and answer as a new flash card for the active user. The query and answer fields
 * must be set before show; they are shown as HTML in two editable fields, and the sound button
 * speaks the query through TtsManager. Submit, with both fields non-empty, inserts a row whose id
 * is one below the table's minimum, with level 1, zeroed section, classroom and lesson, the
 * current time in seconds, and the "group" preference as user. On opening, tblQuery is searched
 * for a row matching the query, and if one is found its level is shown.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class diaog_add extends AppCompatDialog {

    /**
     * Both must be assigned before show, since onCreate renders them into the fields and uses
     * query for speech and the lookup.
     */
    public String query;
    public String answer;

    public diaog_add(Context context) {
        // Uses the default dialog theme rather than R.style.dialogAlert.
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add);
        setTitle(getContext().getString(R.string.addFlashCard));

        final EditText editText_Query=(EditText)findViewById(R.id.dialog_add_editText_qurey);
        final EditText editText_Answer=(EditText)findViewById(R.id.dialog_add_editText_answer);

        final  TextView txtStatus=(TextView)findViewById(R.id.dialog_add_txtStatus);


        Button btnSubmit=(Button)findViewById(R.id.dialog_add_btnSubmit);
        Button btnCancel=(Button)findViewById(R.id.dialog_add_btnCancel);

        ImageView btnSound=(ImageView)findViewById(R.id.dialog_add_btnSound);

        editText_Answer.setText(Html.fromHtml(answer));
        editText_Query.setText(Html.fromHtml(query));

        // The engine is created with "EN", and the button asks it to speak with "US".
        final TtsManager t = new TtsManager(getContext(), "EN");

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the query field passed in, not the text currently in the edit box.
                t.initOrInstallTts(query,"US");
            }
        });


        // The active user id is read once when the dialog opens, defaulting to 1 if unset.
        SharedPreferences sh =getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        final int group=  sh.getInt("group", 1);
        // Uses the database held by the application object rather than opening its own.
        final SQLiteDatabase db =  ((AnalyticsApplication) getContext().getApplicationContext()).sq;

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field is empty, nothing happens and the dialog stays open with no
                // message.
                if (!editText_Query.getText().toString().equals("") && !editText_Answer.getText().toString().equals("")) {

                    int PrimaryId=0;

                    // new cards get ids below the current minimum
                    Cursor cursor = db.rawQuery("SELECT MIN(id) as mid FROM "+dbMain.tblName+" WHERE 1", null);
                    if (cursor.moveToFirst()) {
                        do {
                            PrimaryId = cursor.getInt(cursor.getColumnIndex("mid"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    // Example: if the smallest id is 5 the new card gets 4; if it is -3 the card
                    // gets -4.
                    PrimaryId--;


                    // Unix time in whole seconds, cast to int, stored both as time and as start.
                    int time = (int) (System.currentTimeMillis() / 1000L);


                    ContentValues values = new ContentValues();

                    values.put("id", PrimaryId);
                    values.put(dbMain.level, 1);
                    values.put(dbMain.section, 0);
                    values.put(dbMain.classroom, 0);
                    values.put(dbMain.lesson, 0);
                    values.put(dbMain.query, editText_Query.getText().toString());
                    values.put(dbMain.answer, editText_Answer.getText().toString());
                    values.put(dbMain.level, 1);
                    values.put(dbMain.time, time);
                    values.put(dbMain.start, time);
                    values.put(dbMain.user, group);

                    db.insert(dbMain.tblName, null, values);

                    Toast.makeText(getContext(), getContext().getString(R.string.addNewFlashCard), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });






        // Hidden by default and shown only when the lookup below finds a match.
        txtStatus.setVisibility(View.GONE);

        // The query is used as the LIKE pattern with no wildcards added, so in SQLite it matches a
        // row equal to it, ignoring ASCII case; any % or _ inside it still act as wildcards. With
        // limit 1, the loop runs at most once, and the found level is placed between the two
        // status strings.
        Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where query like ? limit 1", new String[]{String.valueOf(query)});
        if (cursor.moveToFirst()) {
            do {
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                txtStatus.setText(getContext().getString(R.string.thisFlashCardinLevel)+level+getContext().getString(R.string.itsAvilable));
                txtStatus.setVisibility(View.VISIBLE);
            } while (cursor.moveToNext());
        }
        cursor.close();



    }
}
