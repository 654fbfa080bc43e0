/*
 * Lets the user pick a .xls file, shows its cells in a grid, and turns two chosen columns into
 * flash cards. The file picker's listener reads the sheet into one flat list of cell strings and
 * sets the grid width. Grid clicks then pick a query column and an answer column by taking the
 * position modulo that width. The submit button walks the same flat list with the same modulo rule
 * and pairs the two columns into FlashCard objects. The list, the width and both selections are
 * shared by the picker, the click handler, the adapter and submit, so a file must be loaded before
 * selection or submit has anything to work on.
 */
package com.tellatra.zabanak2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activityExcel extends AppCompatActivity {

    /**
     * Cells in row-major order: with 4 columns, index 9 is row 2, column 1. The file picker
     * replaces this list with the result of ReadExcel.read.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> arrayAnswer = new ArrayList<>();
    ArrayList<String> arrayQuery = new ArrayList<>();
    GridView gridView;
    /**
     * Grid width that maps a flat index to a column through index % numColumns. It stays 0 until a
     * file is read, and no modulo runs before then because the list is still empty.
     */
    int numColumns;

    list_Adapter _Adapter = new list_Adapter();

    RelativeLayout rlAdd;

    /**
     * Query and answer column indexes; -1 means that column has not been chosen yet.
     */
    int select1=-1,select2 = -1;

    /**
     * True when the next grid click sets the query column, false when it sets the answer column.
     */
    public boolean select = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView because inflated views take their styling from
        // the theme that is active at that moment.
        setTheme(app.getTheme(getApplicationContext()));

        setContentView(R.layout.activity_activity_excel);

        final Button btnGetFile = (Button) findViewById(R.id.dialog_select_rowBtnQuery);
        Button btnSubmit = (Button) findViewById(R.id.dialog_select_rowBtnAdd);

        rlAdd = (RelativeLayout) findViewById(R.id.activity_excel_rl);
        // The add area stays hidden until a file has been picked.
        rlAdd.setVisibility(View.GONE);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.size() > 0) {
                    if(select1 != -1 && select2 != -1) {
                        arrayQuery.clear();
                        arrayAnswer.clear();
                        for (int i = 0; i < arrayList.size(); i++) {
                            // With numColumns 4, select1 1 and select2 3, indices 1, 5 and 9 go to
                            // the queries and 3, 7 and 11 go to the answers, one entry per row
                            // each.
                            if ((i % numColumns) == select1)
                                arrayQuery.add(arrayList.get(i));
                            if ((i % numColumns) == select2)
                                arrayAnswer.add(arrayList.get(i));
                        }


                        // Query i and answer i come from the same sheet row. The cards are
                        // appended to the static list on activityAddQuery, which activity_add
                        // reads after it starts.
                        for (int i = 0; i < arrayQuery.size(); i++) {
                            FlashCard flashCard = new FlashCard();
                            flashCard.query = arrayQuery.get(i);
                            flashCard.answer = arrayAnswer.get(i);
                            flashCard.inistaling(false);
                            activityAddQuery.arrayList.add(flashCard);
                        }

                        startActivity(new Intent(getApplicationContext(), activity_add.class));
                    }else
                        Toast.makeText(getApplicationContext(),getString(R.string.selectColumn),Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.noFlashCard), Toast.LENGTH_LONG).show();

            }
        });

        btnGetFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                properties.extensions = new String[]{"xls"};
                FilePickerDialog dialog = new FilePickerDialog(activityExcel.this, properties);
                dialog.setTitle("Select a File .xls");

                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // An empty selection only shows a toast and leaves the grid and buttons as
                        // they were.
                        if (files.length > 0)  {

                            // The file button is swapped for the add area so that selection and
                            // submit become available.
                            btnGetFile.setVisibility(View.GONE);

                            rlAdd.setVisibility(View.VISIBLE);

                            String FilePath = files[0];

                            ReadExcel ex = new ReadExcel();
                            ex.setInputFile(FilePath);
                            try {
                                // Any other path only gets a toast, but the grid is still resized
                                // below from the ReadExcel column count.
                                if (FilePath.endsWith(".xls")) {

                                    arrayList = ex.read();
                                    // ReadExcel prints its own errors and returns no rows then.
                                    if (arrayList.isEmpty()) throw new IOException("no rows read from " + FilePath);

                                    Toast.makeText(getApplicationContext(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getApplicationContext(), "xls supo", Toast.LENGTH_LONG).show();
                                }

                                // ReadExcel's rows hold the row number, the cells and a flag.
                                numColumns = ex.numColumns + 2;
                                gridView.setNumColumns(numColumns);
                                _Adapter.notifyDataSetChanged();

                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a read failure the picker button returns and the add area is
                                // hidden again, so the user can choose another file.
                                btnGetFile.setVisibility(View.VISIBLE);
                                rlAdd.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), R.string.pleaseSellectFile, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.pleaseSellectFile, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();

            }
        });


        gridView = (GridView) findViewById(R.id.dialog_select_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks alternate between choosing the query column and the answer column
                if (select) {
                    // Picking the column already held by the answer clears the answer. The branch
                    // below does the same for the query, so the two columns never match.
                    select1 = position % numColumns;

                    if(select1 == select2)
                        select2 = -1;
                }
                else  {
                    select2 = position % numColumns;

                    if(select1 == select2)
                        select1 = -1;
                }

                // The flag flips on every click, so clicks alternate between the two columns even
                // when a selection was just cleared.
                select = !select;

                _Adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(_Adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(data != null) {
            // Request code 1 matches the request code that OpenFile passes to
            // startActivityForResult.
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {

                        // The path is taken from the returned URI, then read by ReadExcel in the
                        // same way as the picker path.
                        String FilePath = data.getData().getPath();

                        ReadExcel ex = new ReadExcel();
                        ex.setInputFile(FilePath);
                        try {
                            if (FilePath.endsWith(".xlsx")) {

                            }
                            if (FilePath.endsWith(".xls")) {

                                arrayList = ex.read();

                                Toast.makeText(getApplicationContext(), R.string.restoreApp, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "ony xls", Toast.LENGTH_LONG).show();
                            }

                            // Here the ReadExcel column count is used as the grid width with no
                            // added columns.
                            numColumns = ex.numColumns;
                            Log.e("tet", "lengh " + numColumns);
                            gridView.setNumColumns(numColumns);
                            _Adapter.notifyDataSetChanged();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // The super call runs only when the result carries data.
            super.onActivityResult(requestCode,resultCode,data);
        }

    }

    public void OpenFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Points the chooser at the zabanak folder on external storage and limits it to openable
        // content.
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath()
                + "/zabanak");

        intent.setDataAndType(uri, "file/*.xls");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Restore"),
                    1);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),
                    "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each list entry becomes one grid cell, so getCount is the flat list size and the GridView
     * wraps cells into rows by numColumns. The click handler uses only the position, so getItem
     * and getItemId are never needed for lookups.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.row_activity_excel, parent, false);

            TextView txt_main = (TextView) rowView.findViewById(R.id.row_activity_excel);
            RelativeLayout root = (RelativeLayout) rowView.findViewById(R.id.row_activity_excel_root);

            txt_main.setText("" + arrayList.get(position));

            // Query cells turn green and answer cells turn blue. Both checks cannot match the same
            // cell because the click handler never lets select1 equal select2.
            if ((position % numColumns) == select1)
                root.setBackgroundColor(Color.rgb(85, 170, 85));
            if ((position % numColumns) == select2)
                root.setBackgroundColor(Color.rgb(9, 151, 212));

            return rowView;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the views this activity inflates pick up
        // the custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
