/*
 * Imports flashcards into the app's tblQuery table from a spreadsheet or an Anki collection file.
 * A picked file is flattened row by row into arrayList and shown in a GridView whose last column
 * holds a checkbox for each row. The user taps a role label to set select, then taps a grid cell
 * to bind that role to the cell's column in arraySelect. On submit, DownloadWebPageTask splits the
 * cells by column into one list per role, cleans the text and copies media files. It then posts
 * one insert per checked row through addFlashcard, groups Anki cards into numbered lessons, and
 * opens MainActivity.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_anki extends AppCompatActivity {
    /**
     * Static switch read by the import task: when it is set, Anki lessons from number 24 onward
     * grow to 40 cards each.
     */
    public static boolean isLearnifyFlashcard = false;
    dbMain _db_main;
    Button btnSubmit ;
    /**
     * Writable main database; addFlashcard reads max(id) from tblQuery and inserts through it on
     * the UI thread.
     */
    SQLiteDatabase db;
    /**
     * Owner id read from the "group" preference in onCreate; it is stored with every card and with
     * the Anki group.
     */
    int user;
    /**
     * All imported cells, flattened row by row. Cell i belongs to row i / numColumns and column i
     * % numColumns, and the last column holds "0" or "1" for that row's checkbox. Example with
     * numColumns 4: cell 9 is row 2, column 1.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Per-role lists filled by the import task, one entry per grid row in row order, so index i of
     * each list refers to the same row.
     */
    ArrayList<String> arrayAnswer = new ArrayList<>();
    /**
     * One flag per grid row, taken from the checkbox column; only rows flagged true are imported.
     */
    ArrayList<Boolean> arrayCheckBox = new ArrayList<>();
    GridView gridView;
    /**
     * Grid width including the trailing checkbox column. Every modulo on a cell index uses it, so
     * it must be set before the grid shows cells.
     */
    int numColumns;
    RelativeLayout rlAdd;
    /**
     * Role labels; tapping one sets select to that role's slot in arraySelect.
     */
    TextView txtQuery, txtAnswer ,txtEmpety,txtQuerySound,txtAnswerSound,txtQueryImage,txtAnswerImage ,txtTitle,txtQueryExample,txtAnswerExample,txtQueryFontic,txtAnswerFontic ;
    ArrayList<String> arrayAnswerImage = new ArrayList<>();
    ArrayList<String> arrayAnswerSound = new ArrayList<>();
    ArrayList<String> arrayAnswerExample = new ArrayList<>();
    ArrayList<String> arrayAnswerFontic = new ArrayList<>();

    /**
     * Query-side role lists, filled the same way as the answer-side lists above.
     */
    ArrayList<String> arrayQuery = new ArrayList<>();
    ArrayList<String> arrayImageQuery = new ArrayList<>();
    ArrayList<String> arraySoundQuery = new ArrayList<>();
    ArrayList<String> arrayQueryExample = new ArrayList<>();
    ArrayList<String> arrayQueryFontic = new ArrayList<>();
    ArrayList<String> arrayTitle = new ArrayList<>();
    /**
     * 1 for an Anki import and 0 for a spreadsheet; only mode 1 splits cards into lessons and adds
     * a group at the end.
     */
    public int modeFile = 0;
    list_Adapter _Adapter = new list_Adapter();
    /**
     * Maps each role slot to the grid column bound to it, or -1 while the slot is unbound; slots 0
     * to 10 match the select values that the role labels set.
     */
    int[] arraySelect={-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    /**
     * Role slot that the next column tap binds: 0 query, 1 query image, 2 query sound, 3 answer, 4
     * answer image, 5 answer sound, 6 title, 7 query example, 8 query Fontic, 9 answer example, 10
     * answer Fontic.
     */
    public int select = 0;
    /**
     * Card counter inside the current lesson during an Anki import; in spreadsheet mode it counts
     * all cards. The task resets it to 0 when it finishes.
     */
    int id = 0;
    /**
     * Lesson number the cards are filed under; it stays 0 for spreadsheet imports.
     */
    int idLesson = 0;
    /**
     * Group the Anki lessons are created in, read from the second number field.
     */
    int idGroup = 1;
    /**
     * Number of rows the import walks. It is taken from the first non-empty list among query,
     * title, image query and sound query, and it is also the total shown on the submit button.
     */
    int size = 0;
    /**
     * Read from the third number field and passed unchanged to FlashCard.addQuery for each card.
     */
    int mode = 0;
    /**
     * Cards per lesson for Anki imports, read from the fourth number field.
     */
    int lenghLevel = 0;

    /**
     * When checked, the import skips its 30 ms pause after each card.
     */
    boolean turbo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(app.getTheme(getApplicationContext()));
        _db_main = new dbMain(getApplicationContext());
            db = _db_main.getWritableDatabase();
        SharedPreferences sh = getSharedPreferences("setting", 0);
        // Owner id for inserted cards; it defaults to 1 when the preference is missing.
        user = sh.getInt("group", 1);

        setContentView(R.layout.activity_activity_anki);
        final Button btnGetFileAnki = (Button) findViewById(R.id.dialog_select_rowBtnQuery);
        final Button btnGetFileExel = (Button) findViewById(R.id.dialog_select_rowBtnQueryExcel);

        btnSubmit = (Button) findViewById(R.id.dialog_select_rowBtnAdd);
        rlAdd = (RelativeLayout) findViewById(R.id.activity_excel_rl);
        txtQuery = (TextView) findViewById(R.id.activity_txtQuery);
        txtQuerySound= (TextView) findViewById(R.id.activity_txtQuerySound);
        txtQueryImage= (TextView) findViewById(R.id.activity_txtQueryImage);

        txtAnswer = (TextView) findViewById(R.id.activity_txtAnswer);
        txtAnswerImage= (TextView) findViewById(R.id.activity_txtAnswerImage);
        txtAnswerSound= (TextView) findViewById(R.id.activity_txtAnswerSound);
        txtAnswerExample = (TextView) findViewById(R.id.activity_txtAnswerExample);
        txtAnswerFontic = (TextView) findViewById(R.id.activity_txtAnswerFomtic);

        txtEmpety = (TextView) findViewById(R.id.activity_txtempety);
        txtTitle = (TextView) findViewById(R.id.activity_txtTitle);

        txtQueryExample = (TextView) findViewById(R.id.activity_txtQueryExample);
        txtQueryFontic = (TextView) findViewById(R.id.activity_txtQueryFontic);
        LinearLayout linerLayoutAnki = (LinearLayout) findViewById(R.id.limerLayoutAnki);
        final EditText edittext  = (EditText) findViewById(R.id.editText);
        final EditText edittext2  = (EditText) findViewById(R.id.editText2);
        final EditText edittext3  = (EditText) findViewById(R.id.editText3);
        final EditText edittext4  = (EditText) findViewById(R.id.editText4);
        final CheckBox checkbox  = (CheckBox) findViewById(R.id.checkBox);
        // The column-mapping panel stays hidden until a file has been read.
        rlAdd.setVisibility(View.GONE);
        txtEmpety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = -1;
            }
        });
  // Each label below only records which role the next column tap will bind; nothing is bound until
  // a grid cell is tapped.
  txtQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 0;
            }
        });

txtQueryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 1; }
        });

txtQuerySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 2;
            }
        });

txtAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 3;
            }
        });

txtAnswerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 4;
            }
        });

txtAnswerSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 5;
            }
        });

 txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 6;
            }
        });

txtQueryExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 7;
            }
        });

txtQueryFontic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 8;
            }
        });
         txtAnswerExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 9;    }
        });
          txtAnswerFontic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  select = 10;
              }
        });

        // The image, sound and Fontic labels for both sides, the empty label, the limerLayoutAnki
        // layout and the Anki button all start hidden. So at first only the spreadsheet picker and
        // the remaining role labels are offered.
        txtQueryImage.setVisibility(View.GONE);
        txtQuerySound.setVisibility(View.GONE);
        txtQueryFontic.setVisibility(View.GONE);
        txtAnswerImage.setVisibility(View.GONE);
        txtAnswerSound.setVisibility(View.GONE);
        txtAnswerFontic.setVisibility(View.GONE);
        txtEmpety.setVisibility(View.GONE);
        linerLayoutAnki.setVisibility(View.GONE);
        btnGetFileAnki.setVisibility(View.GONE);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit does nothing until a file has produced cells.
                if (arrayList.size() > 0) {
                    mainFragment_new.isAfterReview = true;
                    // Disabled so a second tap cannot start another import task over the same
                    // lists; it is not enabled again here, and the task ends by starting
                    // MainActivity.
                    btnSubmit.setEnabled(false);
                    DownloadWebPageTask task = new DownloadWebPageTask();
                    task.execute(new String[]{""});
                }
            }
        });
        // Anki path: when a file is chosen, it reads the four number fields, then flattens every
        // note of the collection into grid cells.
        btnGetFileAnki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeFile = 1;
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                properties.extensions = new String[]{"anki2"};
                FilePickerDialog dialog = new FilePickerDialog(activity_anki.this, properties);
                dialog.setTitle("Select a File .anki2");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // The entered column count gets one extra column for the row checkbox; for
                        // example, 3 gives numColumns 4.
                        numColumns = Integer.parseInt(edittext.getText().toString()) +1;
                        idGroup = Integer.parseInt(edittext2.getText().toString());
                        mode = Integer.parseInt(edittext3.getText().toString());
                        lenghLevel = Integer.parseInt(edittext4.getText().toString());
                        turbo = checkbox.isChecked();


                        //files is the array of the paths of files selected by the Application User.
                        if (files.length > 0) {
                            // The picker runs in single mode, so only files[0] is used.
                            btnGetFileAnki.setVisibility(View.GONE);
                            btnGetFileExel.setVisibility(View.GONE);
                            rlAdd.setVisibility(View.VISIBLE);
                            String FilePath = files[0];

                            try {
                                if (FilePath.endsWith(".anki2")) {

                                    Toast.makeText(getApplicationContext(), "فایل انکی", Toast.LENGTH_SHORT).show();
                                    // The picked file is stored under the name collection.anki2
                                    // before dbAnki opens it below. A file without the .anki2
                                    // ending only gets a toast, and the reading below still runs.
                                    app.savedb(FilePath, "collection.anki2", getApplicationContext());

                                }else {
                                    Toast.makeText(getApplicationContext(), "فرمت پشتیبانی anki2 میباشد", Toast.LENGTH_LONG).show();
                                }

                                int lengh = 0;
                                dbAnki _dbAnki = new dbAnki(getApplicationContext());

                                // This local db is the Anki collection and shadows the field that
                                // holds the main database.
                                SQLiteDatabase db = _dbAnki.getWritableDatabase();
                                // Each note's flds column holds all of its fields in one string.
                                Cursor _cursor = db.rawQuery("SELECT flds FROM " + "notes", null);
                                new User_Flash();
                                if (_cursor.moveToFirst()) {
                                    do {
                                        String flds = _cursor.getString(_cursor.getColumnIndex("flds"));
                                        // Anki separates a note's fields with the U+001F unit
                                        // separator, so the split gives one string per field.
                                        String[] arraystr = flds.split("\u001F");
                                        // lengh counts the cells this note has added, so the row
                                        // can be padded to a fixed width.
                                        lengh = 0;
                                        for ( int i  = 0; i < arraystr.length; i++) {



                                        // Each field's raw text becomes one cell, tags included.
                                        arrayList.add("" + arraystr[i]);
                                        // A field with an image gets an extra cell holding the
                                        // text between src=" and the next quote; for example, <img
                                        // src="cat.jpg"> adds cat.jpg. The offset 5 is the length
                                        // of src=", and only the first image in a field is picked
                                        // up.
                                        int startImage = arraystr[i].indexOf("src=\"");

                                        if (startImage != -1) {
                                            int endImage = arraystr[i].indexOf("\"", (startImage + 5));
                                            String src = arraystr[i].substring(startImage + 5, endImage);
                                            arrayList.add("" + src);
                                            lengh++;
                                        }
                                        //==============sound

                                        int startSound = arraystr[i].indexOf("[sound:");
                                        // A [sound:...] tag adds a cell with the file name that
                                        // follows the 7 characters of "[sound:", up to the next ]
                                        // or to the end of the field when none follows; for
                                        // example, [sound:hi.mp3] adds hi.mp3.
                                        if (startSound != -1) {
                                            int endSound = arraystr[i].indexOf("]", (startSound + 7));
                                            String src;
                                            if(endSound != -1) {
                                                src = arraystr[i].substring(startSound + 7, endSound);
                                            }else {
                                                src = arraystr[i].substring(startSound + 7, arraystr[i].length());
                                            }

                                            arrayList.add("" + src);
                                            lengh++;
                                        }


                                            // Counts the field's own text cell.
                                            lengh++;
                                    }
                                        // pad the row up to the column count, the last cell is the checkbox
                                        for (int i = lengh; i < numColumns-1; i++) {
                                            // Padding cells hold their own column index as text.
                                            // Worked example: with numColumns 4 and a single field
                                            // that contains an image, lengh is 2, so one pad cell
                                            // "2" is added before the checkbox cell. Rows stay
                                            // aligned only while a note yields at most numColumns
                                            // - 1 cells.
                                            arrayList.add("" + i);
                                        }
                                    // The checkbox cell starts as "1", so every Anki row is
                                    // selected by default.
                                    arrayList.add("1");
                                    }while(_cursor.moveToNext());
                                }
                                _cursor.close();
                                // Grid width and data are updated together so the adapter's modulo
                                // uses the new width.
                                gridView.setNumColumns(numColumns);
                                _Adapter.notifyDataSetChanged();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }else{
                            //no file selected
                            Toast.makeText(getApplicationContext(), "شما هیچ فایلی را انتخاب نکردید", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Spreadsheet path: an .xls file goes through ReadExcel, and any other picked file goes
        // through XLSXParse.
        btnGetFileExel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                modeFile = 0;
                try {
                    // A non-numeric lesson length is only logged and leaves lenghLevel unchanged.
                    lenghLevel = Integer.parseInt(edittext4.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                turbo = checkbox.isChecked();
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                properties.extensions = new String[]{"xls", "xlsx"};
                FilePickerDialog dialog = new FilePickerDialog(activity_anki.this, properties);
                dialog.setTitle("Select a File xls,xlsx");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        //files is the array of the paths of files selected by the Application User.
                        if (files.length > 0) {
                            btnGetFileExel.setVisibility(View.GONE);
                            btnGetFileAnki.setVisibility(View.GONE);
                            rlAdd.setVisibility(View.VISIBLE);
                            String FilePath = files[0];
                            try {
                                if (FilePath.endsWith(".xls")) {
                                    ReadExcel ex = new ReadExcel();
                                    ex.setInputFile(FilePath);
                                    // The reader's list replaces arrayList, so cells from an
                                    // earlier pick are dropped.
                                    arrayList = ex.read();
                                    // ReadExcel prints its own errors and returns no rows then.
                                    if (arrayList.isEmpty()) throw new IOException("no rows read from " + FilePath);
                                    numColumns = ex.numColumns + 2;
                                    //===================================================================show Toast
                                    Toast.makeText(getApplicationContext(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                } else {
                                    XLSXParse.Builder builder = new XLSXParse.Builder()
                                            .setArmFilePath(FilePath)
                                            .setOutFileType(XLSXParse.OutFileType.FILE_TYPE_LIST);
                                    XLSXParse xl = builder.build();
                                    arrayList = xl.readXLSX();
                                    numColumns = xl.getColumnNumber + 2;
                                }

                                gridView.setNumColumns(numColumns);
                                _Adapter.notifyDataSetChanged();

                            } catch (IOException e) {
                                e.printStackTrace();
                                // A read failure puts the spreadsheet picker back, hides the
                                // mapping panel and shows the exception message.
                                btnGetFileExel.setVisibility(View.VISIBLE);
                                rlAdd.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            //no file selected
                            Toast.makeText(getApplicationContext(), R.string.pleaseSellectFile, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });


        // gridView is assigned only here, after the picker listeners that use it were set; those
        // listeners run on a later tap, by which time the field is set.
        gridView = (GridView) findViewById(R.id.dialog_select_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The column of a tapped cell is position % numColumns; for example, numColumns 4
                // and position 7 give column 3, which is the checkbox column.
                if ((position % numColumns) == (numColumns- 1)) {
                    if (position % numColumns == (numColumns - 1)) {

                        // Tapping a checkbox-column cell flips its stored flag: "0" becomes "1",
                        // and any other value becomes "0".
                        if(arrayList.get(position).equals("0")) {
                            arrayList.set(position, "1");
                        }
                        else {
                            arrayList.set(position, "0");
                        }
                        _Adapter.notifyDataSetChanged();

                    }
                } else {
                    // Unbinds every role that already points at this column, then binds the
                    // current select role to it, so one column carries at most one role. A role
                    // keeps only one column, because a new tap overwrites its slot. The checkbox
                    // column never gets a role, since taps there take the other branch.
                    for(int i=0; i<arraySelect.length; i++){
                        if(arraySelect[i]== (position % numColumns)){
                            arraySelect[i] =-1;
                        }
                    }
                    //velue select
                    arraySelect[select]  = (position % numColumns);

                }

                // Redraws so the column colors follow the new binding.
                _Adapter.notifyDataSetChanged();

            }

        });

        // The adapter draws straight from arrayList, numColumns and arraySelect, so it must be
        // notified after any of them change.
        gridView.setAdapter(_Adapter);

    }

     /**
      * Queues one tblQuery insert on the UI thread. The new row id is max(id) + 1, computed when
      * the runnable runs. Runnables on the UI thread run one at a time in posting order, so
      * consecutive cards get consecutive ids. Because the insert runs after this call returns, the
      * background loop moves on before the row exists. The id argument is stored as id_query and
      * idChild as idChild.
      */
     public  void addFlashcard(final int id,final String Title,final String Query,final String Answer,final int update,final int idChild,final int idGroup,final int user) {
        activity_anki.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int maxId = 0;
                Cursor _cursorMax = db.rawQuery("SELECT max (id) as maxId from " + "tblQuery", null);
                if (_cursorMax.moveToFirst()) {
                    do {
                        maxId = _cursorMax.getInt(_cursorMax.getColumnIndex("maxId"));
                    } while (_cursorMax.moveToNext());
                }
                _cursorMax.close();
                maxId++;
                // Seconds since the epoch, cast to int; the same value goes into both time and
                // start.
                int time = (int) (System.currentTimeMillis() / 1000);

                ContentValues values = new ContentValues();
                values.put("id", maxId);
                values.put("id_query", id);
                values.put("idChild", idChild);
                values.put("public_group", idGroup);
                values.put("title", Title);
                values.put("query", Query);
                values.put("answer", Answer);
                values.put("time", time);
                values.put("start", time);
                values.put("flashcard_update", update);
                values.put("user", user);
                db.insert("tblQuery", null, values);

            }
        });
    }
    /**
     * Supplies the grid cells. getItem and getItemId return fixed placeholders, because getView
     * reads arrayList directly.
     */
    public class list_Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on each call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView =  inflater.inflate(R.layout.row_activity_excel, parent, false);
            final TextView txt_main = (TextView) rowView.findViewById(R.id.row_activity_excel);
            final CheckBox checkBox =  (CheckBox) rowView.findViewById(R.id.row_activity_excel_checkBox);
            final RelativeLayout root =  (RelativeLayout) rowView.findViewById(R.id.row_activity_excel_root);

            txt_main.setText("" + arrayList.get(position));
            // The last column shows a checkbox instead of text. Its state is read from the cell,
            // where anything other than "0" counts as checked.
            if((position % numColumns ) == (numColumns -1)) {
                boolean isCheck;
                if(arrayList.get(position).equals("0")) isCheck = false;
                else isCheck = true;
                checkBox.setChecked(isCheck);
                checkBox.setVisibility(View.VISIBLE);

                txt_main.setVisibility(View.GONE);
                // Toggling the box writes "1" or "0" back into arrayList at this position, and the
                // import task reads that value into arrayCheckBox.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        txt_main.setText("" + b);

                        if(b)  arrayList.set(position,"1");
                        else  arrayList.set(position,"0");

                    }
                });
            }else{
                checkBox.setVisibility(View.GONE);
            }

            // color the cells of each selected column
            if((position % numColumns ) == arraySelect[0]) {
                // Each role slot has its own color. Since a column is bound to at most one role,
                // at most one of these checks matches a given cell.
                root.setBackgroundColor(Color.rgb(85, 170, 85));
            }
            if((position % numColumns ) == arraySelect[1]) {
                root.setBackgroundColor(Color.rgb(154, 45, 45));
            }
            if((position % numColumns ) == arraySelect[2]) {
                root.setBackgroundColor(Color.rgb(154, 80, 45));
            }
            if((position % numColumns ) == arraySelect[3]) {
                root.setBackgroundColor(Color.rgb(9, 151, 212));
            }
            if((position % numColumns ) == arraySelect[4]) {
                root.setBackgroundColor(Color.rgb(29, 99, 83));
            }
            if((position % numColumns ) == arraySelect[5]) {
                root.setBackgroundColor(Color.rgb(74, 34, 103));
            }
            if((position % numColumns ) == arraySelect[6]) {
                root.setBackgroundColor(Color.rgb(30, 92, 0));
            }
            if((position % numColumns ) == arraySelect[7]) {
                root.setBackgroundColor(Color.rgb(205, 0, 116));
            }
            if((position % numColumns ) == arraySelect[8]) {
                root.setBackgroundColor(Color.rgb(227, 0, 73));
            }
            if((position % numColumns ) == arraySelect[9]) {
                root.setBackgroundColor(Color.rgb(7, 46, 174));
            }
            if((position % numColumns ) == arraySelect[10]) {
                root.setBackgroundColor(Color.rgb(255, 191, 0));
            }
            // Slot 11 has a color, but none of the role labels in onCreate sets select to 11.
            if((position % numColumns ) == arraySelect[11]) {
                root.setBackgroundColor(Color.rgb(227, 227, 227));
            }

            return rowView;
        }


    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs the import off the UI thread. The String parameters go unread, and the fixed result is
     * passed to an empty onPostExecute.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {


            // Only reached with a non-empty arrayList, since submit checks the same condition.
            if (arrayList.size() > 0) {
                String query = "";
                String answer = "";
                String imageAnswer = "";
                String soundAnswer = "";
                String title = "";
                String imageQuery = "";
                String soundQuery = "";
                String exampleAnswer = "";
                String exampleQuery = "";
                Random rnd = new Random();
                // Distributes every cell to the list of each role bound to its column. Because
                // cells come in row order, each role list ends up with one entry per row. Example:
                // with numColumns 4 and the query role on column 0, cells 0, 4 and 8 become
                // arrayQuery entries 0, 1 and 2.
                for (int i = 0; i< arrayList.size();i++) {
                    if ((i % numColumns) == arraySelect[0]) { arrayQuery.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[1]) { arrayImageQuery.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[2]) { arraySoundQuery.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[3]) { arrayAnswer.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[4]) { arrayAnswerImage.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[5]) { arrayAnswerSound.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[6]) { arrayTitle.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[7]) { arrayQueryExample.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[8]) { arrayQueryFontic.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[9]) { arrayAnswerExample.add(arrayList.get(i)); }
                    if ((i % numColumns) == arraySelect[10]) { arrayAnswerFontic.add(arrayList.get(i)); }

                        Log.e("llllllllllog",""+i%numColumns+" | "+(numColumns - 1));
                    // The checkbox column yields one flag per row, and anything other than "0"
                    // counts as checked.
                    if((i % numColumns) ==(numColumns - 1)) {
                        if(arrayList.get(i).equals("0"))
                            arrayCheckBox.add(false);
                        else
                            arrayCheckBox.add(true);

                    }
                }



                // The row count comes from the first non-empty list among query, title, image
                // query and sound query, checked in that order. If none of them is bound, size
                // keeps its earlier value, which is 0 on the first run, and then nothing is
                // imported.
                if (arrayQuery.size() == 0) {
                    if (arrayTitle.size() == 0) {
                        if (arrayImageQuery.size() == 0) {
                            if (arraySoundQuery.size() != 0) {
                                size = arraySoundQuery.size();
                            }
                        } else {
                            size = arrayImageQuery.size();
                        }
                    } else {
                        size = arrayTitle.size();
                    }
                } else {
                    size = arrayQuery.size();
                }
                // Index i is the row number. Each role list is read at i only when i is within its
                // size, so a role that is bound to no column leaves that part of the card empty.
                for (int i = 0; i < size; i++) {


                    // Rows whose checkbox is off are skipped entirely: they produce no card, no id
                    // increment and no progress update.
                    if(arrayCheckBox.get(i)) {

                        FlashCard flashCard = new FlashCard();
                        // Every part is reset for each row so nothing carries over from the
                        // previous card.
                        query= "";
                        answer = "";
                        imageAnswer = "";
                        soundAnswer = "";
                        title = "";
                        imageQuery = "";
                        soundQuery = "";
                        exampleAnswer = "";
                        exampleQuery = "";

                        if (i < arrayQuery.size() && arrayQuery.get(i) != null && !arrayQuery.get(i).equals("")) {
                            query = arrayQuery.get(i);
                            // Cleanup: line breaks and div tags become spaces, and Anki
                            // [sound:...] and [[type:...]] tags are removed. Then
                            // app.stripHTMLMedia runs and the result is trimmed. The cleaned query
                            // also becomes the default title.
                            query = query.replace("<br>", " ");
                            query = query.replace("<br />", " ");
                            query = query.replace("<div>", " ");
                            query = query.replace("</div>", " ");
                            query = query.replace("\n", " ");
                            query = query.replaceAll("\\[sound:[^]]+\\]", "");
                            query = query.replaceAll("\\[\\[type:[^]]+\\]\\]", "");
                            query = app.stripHTMLMedia(query).trim();
                            title = query;
                        }
                        if (i < arrayTitle.size() && arrayTitle.get(i) != null && !arrayTitle.get(i).equals("")) {
                            // A non-empty title column overrides the title taken from the query.
                            title = arrayTitle.get(i);
                        }

                        if (i < arrayQueryFontic.size() && arrayQueryFontic.get(i) != null && !arrayQueryFontic.get(i).equals("")) {
                            // Fontic text is appended on a new line after the cleanup, so it is
                            // stored unmodified.
                            query += "\n" + arrayQueryFontic.get(i);
                        }
                        if (i < arrayQueryExample.size() && arrayQueryExample.get(i) != null && !arrayQueryExample.get(i).equals("")) {
                            // Examples get the same cleanup as the query.
                            exampleQuery = arrayQueryExample.get(i);
                            exampleQuery = exampleQuery.replace("<br>", " ");
                            exampleQuery = exampleQuery.replace("<br />", " ");
                            exampleQuery = exampleQuery.replace("<div>", " ");
                            exampleQuery = exampleQuery.replace("</div>", " ");
                            exampleQuery = exampleQuery.replace("\n", " ");
                            exampleQuery = exampleQuery.replaceAll("\\[sound:[^]]+\\]", "");
                            exampleQuery = exampleQuery.replaceAll("\\[\\[type:[^]]+\\]\\]", "");
                            exampleQuery = app.stripHTMLMedia(exampleQuery).trim();
                        }

                        if (i < arrayAnswer.size() && arrayAnswer.get(i) != null && !arrayAnswer.get(i).equals("")) {
                            answer = arrayAnswer.get(i);
                            answer = answer.replace("<br>", " ");
                            answer = answer.replace("<br />", " ");
                            answer = answer.replace("<div>", " ");
                            answer = answer.replace("</div>", " ");
                            answer = answer.replace("\n", " ");
                            answer = answer.replaceAll("\\[sound:[^]]+\\]", "");
                            answer = answer.replaceAll("\\[\\[type:[^]]+\\]\\]", "");
                            answer = app.stripHTMLMedia(answer).trim();
                            // The title falls back to the answer only when the query and title
                            // columns left it blank or as a single space.
                            if (title.equals("") || title.equals(" ") || title == null) {
                                title = answer;
                            }
                        }
                        if (i < arrayAnswerFontic.size() && arrayAnswerFontic.get(i) != null && !arrayAnswerFontic.get(i).equals("")) {
                            answer += "\n" + arrayAnswerFontic.get(i);
                        }
                        if (i < arrayAnswerExample.size() && arrayAnswerExample.get(i) != null && !arrayAnswerExample.get(i).equals("")) {
                            exampleAnswer = arrayAnswerExample.get(i);
                            exampleAnswer = exampleAnswer.replace("<br>", " ");
                            exampleAnswer = exampleAnswer.replace("<br />", " ");
                            exampleAnswer = exampleAnswer.replace("<div>", " ");
                            exampleAnswer = exampleAnswer.replace("</div>", " ");
                            exampleAnswer = exampleAnswer.replace("\n", " ");
                            exampleAnswer = exampleAnswer.replaceAll("\\[sound:[^]]+\\]", "");
                            exampleAnswer = exampleAnswer.replaceAll("\\[\\[type:[^]]+\\]\\]", "");
                            exampleAnswer = app.stripHTMLMedia(exampleAnswer).trim();
                        }

                        if (i < arrayImageQuery.size() && arrayImageQuery.get(i) != null && !arrayImageQuery.get(i).equals("")) {
                            // Strips the img tag wrapper and all quotes to leave a bare file name;
                            // for example, <img src="cat.png" /> becomes cat.png.
                            String _imgQuery = arrayImageQuery.get(i);
                            _imgQuery = _imgQuery.replaceAll("<img src=\"", "");
                            _imgQuery = _imgQuery.replaceAll("\" />", "");
                            _imgQuery = _imgQuery.replaceAll("\"/>", "");
                            _imgQuery = _imgQuery.replaceAll("</img>", "");
                            _imgQuery = _imgQuery.replaceAll("\"","");

                            // Only names ending in png, gif or jpg, written in lower case or with
                            // a capital first letter, are copied; other names leave imageQuery
                            // empty.
                            if (_imgQuery.endsWith(".png") || _imgQuery.endsWith(".Gif") || _imgQuery.endsWith(".gif") || _imgQuery.endsWith(".Png") || _imgQuery.endsWith(".Jpg") || _imgQuery.endsWith(".jpg")) {
                                // The current millis and a random int are added as numbers, and
                                // then .jpg is appended; for example, 1000 plus 5 gives 1005.jpg,
                                // whatever the source format.
                                String name = System.currentTimeMillis() + rnd.nextInt(999999999) + ".jpg";
                                //check if picture ========================
                                String dirname = Environment.getExternalStorageDirectory().getPath() + "/AnkiDroid/collection.media/" + _imgQuery;
                                File patch = new File(dirname);
                                if (patch.isFile()) {
                                    imageSize imageSize = new imageSize(getApplicationContext());
                                    imageSize.compressImage(patch.getPath(), name);
                                    imageQuery = name;
                                }
                            }
                        }
                        //-----------------image Answer
                        if (i < arrayAnswerImage.size() && arrayAnswerImage.get(i) != null && !arrayAnswerImage.get(i).equals("")) {
                            // Same cleanup, extension check, naming and lookup as the query image,
                            // applied to the answer side.
                            String _imgAnswer = arrayAnswerImage.get(i);
                            _imgAnswer = _imgAnswer.replaceAll("<img src=\"", "");
                            _imgAnswer = _imgAnswer.replaceAll("\" />", "");
                            _imgAnswer = _imgAnswer.replaceAll("\"/>", "");
                            _imgAnswer = _imgAnswer.replaceAll("</img>", "");
                            _imgAnswer = _imgAnswer.replaceAll("\"","");
                            if (_imgAnswer.endsWith(".png") || _imgAnswer.endsWith(".Gif") || _imgAnswer.endsWith(".gif") || _imgAnswer.endsWith(".Png") || _imgAnswer.endsWith(".Jpg") || _imgAnswer.endsWith(".jpg")) {
                                String name = System.currentTimeMillis() + rnd.nextInt(999999999) + ".jpg";
                                String dirname = Environment.getExternalStorageDirectory().getPath() + "/AnkiDroid/collection.media/" + _imgAnswer;
                                //check if picture ========================
                                File patch = new File(dirname);
                                if (patch.isFile()) {
                                    imageSize imageSize = new imageSize(getApplicationContext());
                                    imageSize.compressImage(patch.getPath(), name);
                                    imageAnswer = name;
                                }
                            }
                        }
                        //-----------------soundQuery
                        if (i < arraySoundQuery.size() && arraySoundQuery.get(i) != null && !arraySoundQuery.get(i).equals("")) {
                            String _soundQuery = arraySoundQuery.get(i);
                            // Removes the [sound: prefix and every ] character; only names ending
                            // in .mp3 or .mkv are copied.
                            _soundQuery = _soundQuery.replaceAll("\\[sound:", "");
                            _soundQuery = _soundQuery.replaceAll("]", "");
                            if(_soundQuery.endsWith(".mp3") || _soundQuery.endsWith(".mkv")) {
                                String dirname = Environment.getExternalStorageDirectory().getPath() + "/AnkiDroid/collection.media/"+_soundQuery;
                                File patch = new File(dirname);
                                if (patch.isFile()) {

                                    // Uses the same millis-plus-random naming, saved with an .mp3
                                    // extension. A copy that throws IOException is only logged,
                                    // and the card then gets no query sound.
                                    String name = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".mp3";
                                    try {
                                        app.saveSoundToMemory(getApplicationContext(), patch.getPath(), name);
                                        soundQuery = name;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }

                        //-----------------soundAnswer
                        if (i < arrayAnswerSound.size() && arrayAnswerSound.get(i) != null && !arrayAnswerSound.get(i).equals("")) {

                            // Same handling as the query sound, applied to the answer side.
                            String _soundAnswer = arrayAnswerSound.get(i);
                            _soundAnswer = _soundAnswer.replaceAll("\\[sound:", "");
                            _soundAnswer = _soundAnswer.replaceAll("]", "");
                            if( _soundAnswer.endsWith(".mp3") || _soundAnswer.endsWith(".mkv")) {
                                String dirname = Environment.getExternalStorageDirectory().getPath() + "/AnkiDroid/collection.media/"+ _soundAnswer;
                                File patch = new File(dirname);
                                if (patch.isFile()) {
                                    String name = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".mp3";
                                    try {
                                        app.saveSoundToMemory(getApplicationContext(), patch.getPath(), name);
                                        soundAnswer = name;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                        // Anki import: start a new lesson every lenghLevel cards
                        if(modeFile == 1){
                             // id counts the cards in the current lesson. When it reaches
                             // lenghLevel it wraps to 0, which opens the next lesson. Worked
                             // example: lenghLevel 20 puts cards 1 to 20 in Level 1, and the 21st
                             // card starts Level 2. With lenghLevel 0, every card opens its own
                             // lesson.
                             if(id >= lenghLevel)  id = 0;
                              if(id ==0) {
                                          id = 0;
                                          idLesson++;
                                          // The lesson row is created before any of its cards are
                                          // inserted, and it is named Level followed by its
                                          // number.
                                          dbMain.addLesson(getApplicationContext(),idLesson,idGroup,"Level "+idLesson);
                                             // When the static switch is set, lessons from number
                                             // 24 onward are 40 cards long.
                                             if(isLearnifyFlashcard && idLesson>=24)
                                             { lenghLevel = 40; }
                                          }
                                 }

                        // id is incremented after the lesson check, so it numbers cards from 1
                        // within each lesson, or from 1 across the whole import in spreadsheet
                        // mode.
                        id++;

                        flashCard.addQuery(id,title,query,exampleQuery,imageQuery,soundQuery,mode,0);

                        // Only slot 0 of each answer array carries data; the other three slots are
                        // blank strings or empty Uris.
                        flashCard.addAnswer(new String[]{""+answer,"","",""},new String[]{""+exampleAnswer,"","",""},new Uri[]{Uri.parse(imageAnswer),Uri.parse(""),Uri.parse(""),Uri.parse("")},new String[]{""+soundAnswer,"","",""});
                        // The stored query and answer are whatever FlashCard builds from these
                        // parts; the insert itself is queued to the UI thread.
                        addFlashcard(id,title,flashCard.getQuery(),flashCard.getAnswer(),0,idLesson,idGroup,user);
                      // Without turbo, each card pauses the background thread for 30 ms.
                      if(!turbo)
                       SystemClock.sleep(30);
                        // Reports the row index, so the button shows rows walked rather than cards
                        // inserted.
                        publishProgress(i);
                    }

                }

                // Counters are reset so a later run starts again from lesson 1.
                id=0;
                idLesson=0;
                // Anki imports also add a group named Excel for the user, passing size, which is
                // the row count rather than the number of checked cards.
                if(modeFile == 1) dbMain.addGroup(getApplicationContext(), user, "Excel", "", "", "", "", "", size, 0);

                // MainActivity is started from the background thread as soon as the loop has
                // posted the last insert.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);


            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.selectColumn), Toast.LENGTH_LONG).show();
            }
            // The return value is fixed, and onPostExecute ignores it.
            return "Download failed";
        }
        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows progress as row index over total, for example "12 / 50".
            btnSubmit.setText(values[0]+" / "+size);
        }

    }
    /**
     * Handles request code 1 by reading an .xls file picked through another app. A path that does
     * not end in .xls keeps the current cells, but the grid width is still set from the reader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data returns before super is called.
        if (data == null)
            return;

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The file path is taken from the returned Uri's path component.
                    String FilePath = data.getData().getPath();
                    ReadExcel ex = new ReadExcel();
                    ex.setInputFile(FilePath);
                    try {
                        if (FilePath.endsWith(".xls")) {
                            arrayList = ex.read();
                            Toast.makeText(getApplicationContext(),R.string.restoreApp, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "فرمت پشتیبانی anki2 میباشد", Toast.LENGTH_LONG).show();
                        }
                        numColumns = ex.numColumns + 2;
                        gridView.setNumColumns(numColumns);
                        _Adapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
