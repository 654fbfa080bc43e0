/*
 * Edits one flash card. onCreate loads the card's query, answer and owning user for the given id,
 * shows the text in two fields, and labels a button with that user's name. The button opens a
 * popup of all users from dbMain.getAllUser so the card can be moved to another group. Submit
 * rejects empty fields; otherwise it stores the new text and group under the same id, sets mode to
 * 1 and closes. Cancel closes with mode still 0.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class dialog_editor extends AppCompatDialog {




    /**
     * Id of the card being edited. The constructor fixes it, and both the SELECT and the UPDATE
     * use it.
     */
    int id;


    /**
     * After a successful submit, query and answer hold the saved text. mode is 0 until then and 1
     * after, so a caller reading these public fields can tell a save from a cancel.
     */
    public   String query;
    public String answer;
    public int mode = 0;

    /**
     * Id of the user the card belongs to. It is loaded from the user column and replaced when
     * another user is picked.
     */
    int group = 0;

    public dialog_editor(Context context,int id) {

        super(context,R.style.dialogAlert);
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_editor);
        setTitle( getContext().getString(R.string.edit) );

        final Button btnSubmit = (Button) findViewById(R.id.dialog_editor_btnSubmit);
        Button btnCancel = (Button) findViewById(R.id.dialog_editor_btnCancel);
        final Button btnChangeGroup = (Button) findViewById(R.id.dialog_editor_btnChangeGroup);
        final EditText editTextQuery = (EditText) findViewById(R.id.dialog_editor_editTextQuery);
        final EditText editTextAnswer = (EditText) findViewById(R.id.dialog_editor_editTextAnswer);

        final SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;


        Cursor Cur = db.rawQuery("SELECT * FROM tblQuery where id="+id, null);

        if (Cur.moveToFirst()) {
            do {


                query = Cur.getString( Cur.getColumnIndex( dbMain.query) );
                // The answer is read into a local here, so the public answer field is only set on
                // submit.
                String  answer = Cur.getString( Cur.getColumnIndex( dbMain.answer) );

                group = Cur.getInt( Cur.getColumnIndex( "user") );

                // Stored text holds literal backslash-n pairs. These become real newlines, then
                // <br /> tags, so Html.fromHtml keeps the line breaks. The text is escaped first, so
                // its own <, > and & come back as written and are saved unchanged.
                query = query.replaceAll("\\\\n","\\\n");
                answer = answer.replaceAll("\\\\n","\\\n");

                editTextAnswer.setText( "" + Html.fromHtml(TextUtils.htmlEncode(answer).replace("\n", "<br />"))   );
                editTextQuery.setText( "" +Html.fromHtml(TextUtils.htmlEncode(query).replace("\n", "<br />"))   );

            } while (Cur.moveToNext());
        }
        Cur.close();



        // The loop labels the button with the name of the user whose id matches the stored one. If
        // none matches, the button keeps its layout text and group keeps the stored id.
        final ArrayList<User_Flash> _arrayListUser_flash = dbMain.getAllUser(getContext());

        for (int i=0;i<_arrayListUser_flash.size();i++)
        {
            if  (_arrayListUser_flash.get(i).id == group)
            {
                btnChangeGroup.setText(getContext().getString(R.string.group) + " " + _arrayListUser_flash.get(i).name );
                group = _arrayListUser_flash.get(i).id;
            }
        }

        btnChangeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (_arrayListUser_flash.size() > 0)
                {
                    PopupMenu popup = new PopupMenu(getContext(), v );

                    for (int i=0;i<_arrayListUser_flash.size();i++)
                    {
                        // Each menu item gets the user id as its item id and the list index as its
                        // order, so item.getOrder() in the click handler indexes straight back
                        // into _arrayListUser_flash.
                        popup.getMenu().add(0,_arrayListUser_flash.get(i).id,i,_arrayListUser_flash.get(i).name);

                    }


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {


                            btnChangeGroup.setText(getContext().getString(R.string.group) + _arrayListUser_flash.get(item.getOrder()).name);

                            group = _arrayListUser_flash.get(item.getOrder()).id;

                            return false;
                        }
                    });

                    popup.show(); //showing popup menu
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If either field is empty, the save is blocked and a toast is shown; duration 1
                // is Toast.LENGTH_LONG.
                if (editTextQuery.getText().toString().equals("") || editTextAnswer.getText().toString().equals("") )
                    Toast.makeText(getContext(),  getContext().getString(R.string.flashCardNotEmpety) , 1).show();
                else
                {
                    mode = 1;


                    // The field text is read back as plain strings, so line breaks typed by the
                    // user are stored as real newline characters.
                    query =  editTextQuery.getText().toString();
                    answer = editTextAnswer.getText().toString();


                    // user text is bound as arguments so quotes in it cannot break the statement
                    String rowQuery = "UPDATE " + dbMain.tblName + " SET  query = ? , answer = ?,user=" + group  + "  WHERE id=" + id + ";";
                    db.execSQL(rowQuery, new Object[]{query, answer});

                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });




    }


}
