/*
 * Edits one flash card chosen by the caller, who sets the public fields id, query, answer, level,
 * forget, undrstand and time before showing the dialog. onCreate reads the card's group from the
 * user column, labels the group button from dbMain.getAllUser, turns time into a Shamsi date and
 * fills the fields. Submit writes the texts, group, level and current time back to the row with
 * that id in dbMain.tblName. Remove deletes that row after a confirmation.
 */
package com.tellatra.zabanak2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class dialog_advance extends AppCompatDialog {

   /**
    * time is in seconds. The plus and minus buttons keep level between 1 and app.lenghLevel.
    */
   public int id,forget,undrstand,level,time,posation;
    public String query,answer;
    public float avrage;
    /**
     * Holds the card's user value, then the id of any group picked in the popup, and Submit writes
     * it.
     */
    int group=0;

    public dialog_advance(Context context) {
        super(context ,R.style.dialogAlert  );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advance);
        setTitle(getContext().getString(R.string.settingFlashCard));

        Button btnCancel = (Button) findViewById(R.id.dialog_advance_btn_cancel);
        Button btnSubmit = (Button) findViewById(R.id.dialog_advance_btn_submit);
        Button btnPlus = (Button) findViewById(R.id.dialog_advance_btn_plus);
        Button btnMinus = (Button) findViewById(R.id.dialog_advance_btn_minus);
        Button btnRemove = (Button) findViewById(R.id.dialog_advance_btn_remove);
        final Button btnChangeGroup = (Button) findViewById(R.id.dialog_advance_btnChangeGroup);
        final EditText txtQuery=(EditText)findViewById(R.id.dialog_advance_txtQuery);
        final EditText txtAnswer =(EditText)findViewById(R.id.dialog_advance_txtAnswer);

        final TextView txtDataTime=(TextView)findViewById(R.id.dialog_advance_txtDateImport);
       final  TextView txtForget=(TextView)findViewById(R.id.dialog_advance_txtForget);
        final TextView txtLevel=(TextView)findViewById(R.id.dialog_advance_txtLevel);
       final  TextView txtUndrestand=(TextView)findViewById(R.id.dialog_advance_txtUndrestand);

        // Appending three zeros turns seconds into milliseconds without int arithmetic, so time 90
        // becomes "90000". time * 1000 in int would overflow once time passes 2147483.
        final String strTime=time+"000";
        PersianDate _pershianData=new PersianDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.valueOf(strTime));
        // Calendar months start at 0, hence the + 1 before converting year, month and day.
        final String startTime =_pershianData.Shamsi(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
        final SQLiteDatabase db=((AnalyticsApplication)getContext().getApplicationContext()).sq;

       Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where id="+id, null);
        if (cursor.moveToFirst()) {
            do {
                // Keeps the last row's value. With no row for id, group stays 0.
                group=  cursor.getInt(cursor.getColumnIndex("user"));


            }while (cursor.moveToNext());
        }
        cursor.close();




        final ArrayList<User_Flash> _arrayListUser_flash=dbMain.getAllUser( getContext());


        for (int i=0 ;i<_arrayListUser_flash.size();i++)
        {
            // If no user has this id, the button keeps its layout text and group keeps its value.
            if (_arrayListUser_flash.get(i).id==group )
            {
                btnChangeGroup.setText(getContext().getString(R.string.group)+" "+_arrayListUser_flash.get(i).name);
                group=_arrayListUser_flash.get(i).id;
            }
        }



    btnChangeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_arrayListUser_flash.size()>0)
                {
                    PopupMenu popup =new PopupMenu(getContext(), v);
                    for (int i=0 ;i<_arrayListUser_flash.size();i++) {

                        // Each item's id is the user id and its order is the list index, which the
                        // click listener uses to look the user up again.
                        popup.getMenu().add(Menu.NONE,_arrayListUser_flash.get(i).id, i,_arrayListUser_flash.get(i).name);

                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            btnChangeGroup.setText(" گروه "+ _arrayListUser_flash.get(item.getOrder()).name);
                            group=_arrayListUser_flash.get(item.getOrder()).id;

                            return false;
                        }
                    });

                    popup.show();







                }

            }

        });



        // The regex matches a literal backslash followed by n, and the replacement yields a real
        // newline. So stored text a\nb, with a literal backslash, shows as two lines.
        query=query.replaceAll("\\\\n","\\\n");
        answer=answer.replaceAll("\\\\n","\\\n");



        // fromHtml drops plain newlines, so each becomes <br /> first.
        txtQuery.setText(Html.fromHtml(query.replace("\n","<br />")));
        txtAnswer.setText(Html.fromHtml(answer.replace("\n","<br />")));


        txtDataTime.setText(""+startTime);
        txtForget.setText(getContext().getString(R.string.wrong)+ ": "+forget);

        txtUndrestand.setText(getContext().getString(R.string.right)+ ": "+undrstand);
        // Replaces the text set above, so the query box shows the raw text with real newlines, not
        // the parsed HTML.
        txtQuery.setText(""+query);
        txtLevel.setText(""+level);
        
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (level<app.lenghLevel){

                    level++;
                    txtLevel.setText(""+level);
                }
            }
        });

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Level cannot drop below 1.
                if (level>1){

                    level--;
                    txtLevel.setText(""+level);
                }
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both boxes must be non-empty, though text of only spaces still passes.
                if (!txtQuery.getText().toString().equals("") && !txtAnswer.getText().toString().equals("")){
                    // Seconds since the epoch, the same unit as time, so the card's time is reset
                    // to now.
                    int systemTime = (int) (System.currentTimeMillis() / 1000);
                    // the card texts are bound as parameters so quotes in them cannot break the statement
                    String query="UPDATE "+dbMain.tblName+" SET query = ? , answer = ? ,user="+group+", level = "+ level +" ,"+ dbMain.time +" ="+systemTime+" WHERE id="+id +";";

                    Log.e("testtttt",query);


                    // The first ? takes the query box and the second takes the answer box. group,
                    // level, time and id are ints written straight into the SQL.
                    db.execSQL(query, new Object[]{txtQuery.getText().toString(), txtAnswer.getText().toString()});

                    dismiss();
                }else {
                    // The dialog stays open with the entered text.
                    Toast.makeText(getContext(), getContext().getString(R.string.flashCardNotEmpety),Toast.LENGTH_LONG).show();
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dismiss();
            }
        });
        
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.warning))
                        .setMessage(getContext().getString(R.string.doWantRemove))

                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Removes the row with this id, then closes the editor as well. No
                                // only closes the confirmation.
                                db.execSQL("DELETE from "+dbMain.tblName+" WHERE id="+id+";");
                                dismiss();

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
                

            }
        });






        
    }
}
