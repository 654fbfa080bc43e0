/*
 * Lists the flashcards of one child within a group, read from the application's shared database,
 * and lets the user open a card for editing, go to a market screen to add cards, or upload the
 * set. onCreate reads the group and child ids from the launching intent, wires the buttons and the
 * adapter, then calls getChild to fill arrayFlash. onActivityResult reloads the list when the edit
 * screen returns. The share button asks for consent once, remembered in the "shareFlashcard"
 * preference, before syncFlashCard finds the matching group and child records and opens the upload
 * dialog.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_myflashcard extends AppCompatActivity {

    User_Flash user_flash;

    int id_group;
    TextView txtPatch;
    CardView cardView;
    RecyclerView recyclerView;
    public adapter_Recycler_flashCard adapter_Recycler;
    /**
     * This same list instance is handed to the adapter, so getChild clears and refills it in place
     * rather than replacing it, and the adapter sees the new rows after notifyDataSetChanged.
     */
    List<FlashCard> arrayFlash = new ArrayList<>();
    SQLiteDatabase db;
    TextView txtStatus;

    public int id_child = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_myflashcard);
        // getExtras() is called directly, so the launching intent must carry extras; getInt yields
        // 0 when "id_group" is absent.
        id_group = getIntent().getExtras().getInt("id_group");
        // Defaults to child 0 when the intent has no "id_child" extra.
        id_child = getIntent().getIntExtra("id_child",0);
        String name_group = getIntent().getExtras().getString("name_group");
        String name_child = getIntent().getExtras().getString("name_child");
        user_flash = dbMain.getUser(id_group, getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.activity_myflashcard_child_recyclerView);
        cardView = (CardView) findViewById(R.id.activity_myflashcard_child_cardView);
        txtStatus = (TextView) findViewById(R.id.activity_myflashcard_child_txtStatus);
        txtPatch = (TextView) findViewById(R.id.activity_myflashcard_child_txtPatch);


        // Builds a breadcrumb such as "/English/Lesson 1"; a missing name is concatenated as the
        // text "null".
        txtPatch.setText("/" + name_group + "/" + name_child);

        AppCompatImageButton btnShare = (AppCompatImageButton) findViewById(R.id.activity_myflashcard_child_btnShare);
        AppCompatImageButton btnAdd = (AppCompatImageButton) findViewById(R.id.activity_myflashcard_child_btnAdd);


        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference defaults to true, so the first press on a fresh install shows the
                // consent dialog.
                final SharedPreferences sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
                boolean shareFlashcard = sh.getBoolean("shareFlashcard", true);

                if (shareFlashcard) {
                    new AlertDialog.Builder(activity_myflashcard.this)
                            .setTitle(getString(R.string.shareFlashcards))
                            .setMessage(getString(R.string.shareFlashcardsStatus))
                            .setPositiveButton(getString(R.string.iAgreeAndSend), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Agreeing stores false, so later presses skip the dialog and
                                    // upload directly; commit writes synchronously before the
                                    // upload starts.
                                    SharedPreferences.Editor she = sh.edit();
                                    she.putBoolean("shareFlashcard", false);
                                    she.commit();

                                    // With no cards loaded a toast is shown instead of opening the
                                    // upload dialog.
                                    if (arrayFlash.size() != 0){
                                        syncFlashCard();
                                    }else {
                                        Toast.makeText(activity_myflashcard.this,getString(R.string.dontHaveFlashcards),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // Same empty-list check as the dialog path, used once consent has already been
                    // given.
                    if (arrayFlash.size() != 0){
                        syncFlashCard();
                    }else {
                        Toast.makeText(activity_myflashcard.this,getString(R.string.dontHaveFlashcards),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity_myflashcard.this, activity_market_flashcard.class);
                intent.putExtra("id_group", id_group);
                // The current child id is sent under the key "id_lesson", not "id_child".
                intent.putExtra("id_lesson", id_child);
                startActivity(intent);
            }
        });
        // The database handle must be assigned before getChild runs at the end of onCreate, since
        // the query uses it.
        db = ((AnalyticsApplication) getApplication()).sq;
        adapter_Recycler = new adapter_Recycler_flashCard(arrayFlash, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);

        adapter_Recycler.setOnClickListener(new adapter_Recycler_flashCard.OnClickListener() {
            @Override
            public void onClick(int posation, View v) {
                Intent intent = new Intent(activity_myflashcard.this, activityChangeFlashcard.class);
                intent.putExtra("full_change", true);
                intent.putExtra("id", arrayFlash.get(posation).id);
                // Request code 0 is not checked later; onActivityResult reloads the list whatever
                // the code or result.
                startActivityForResult(intent, 0);
            }
        });


        // Initial load, done after the adapter is attached so the notify call reaches the
        // RecyclerView.
        getChild();
    }


    /**
     * Loads this child's flashcards from the database and refreshes the list
     */
    public void getChild() {

        // Clearing first keeps repeated loads, such as after each edit, from duplicating rows.
        arrayFlash.clear();

        // Both ids are ints concatenated into the SQL text, selecting rows whose public_group and
        // idChild match this screen.
        String selectQuery = "SELECT * FROM tblQuery where " + "public_group=" + id_group + " and idChild=" +id_child;
        Cursor _cursor = db.rawQuery(selectQuery, null);

        if (_cursor.moveToFirst()) {
            do {
                String queri = _cursor.getString(_cursor.getColumnIndex(dbMain.query));
                String answer = _cursor.getString(_cursor.getColumnIndex(dbMain.answer));
                int forget = _cursor.getInt(_cursor.getColumnIndex(dbMain.forget));
                int understand = _cursor.getInt(_cursor.getColumnIndex(dbMain.understand));
                int time = _cursor.getInt(_cursor.getColumnIndex(dbMain.start));
                int id = _cursor.getInt(_cursor.getColumnIndex("id"));
                int level = _cursor.getInt(_cursor.getColumnIndex(dbMain.level));
                // Percentage of reviews marked understood; understand 3 and forget 1 give 3 / 4 *
                // 100 = 75.0, while a card with both at 0 gives float 0/0, which is NaN rather
                // than an exception.
                float avrage = ((float) (understand) / (float) (understand + forget)) * (float) 100;

                FlashCard flashCard = new FlashCard();
                flashCard.level = level;
                flashCard.id = id;
                flashCard.time = time;
                flashCard.query = queri;
                flashCard.answer = answer;
                flashCard.avrage = avrage;
                flashCard.foreget = forget;
                flashCard.understand = understand;
                flashCard.inistaling(false);

                arrayFlash.add(flashCard);
            } while (_cursor.moveToNext());
        }
        // The cursor is closed once all rows are copied into FlashCard objects.
        _cursor.close();
        adapter_Recycler.notifyDataSetChanged();


        // Shows the list card when there are flashcards and the empty-state text otherwise.
        if (arrayFlash.size() > 0) {
            cardView.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the database so edits made in the edit screen appear in the list.
        getChild();
    }


    /**
     * Finds this screen's child and group by linear scans over all records; if ids repeat, the
     * last match wins.
     */
    public void syncFlashCard() {

        Child_flashcard child_flashcard = null;
        Group_public group_public = null;
        ArrayList<Group_public> arrayGroup = dbMain.getAllGroup(getApplicationContext());
        ArrayList<Child_flashcard> listChild_flashcard = dbMain.getAllChild(getApplicationContext(), id_group);
        for (int i = 0; i < listChild_flashcard.size(); i++) {
            if (id_child == listChild_flashcard.get(i).idChild) {
                child_flashcard = listChild_flashcard.get(i);
            }
        }

        for (int i = 0; i < arrayGroup.size(); i++) {
            if (id_group == arrayGroup.get(i).id) {
                group_public = arrayGroup.get(i);
            }
        }

        // The upload dialog opens only when a child record matches id_child; it receives both ids
        // and both names, is made non-cancelable, and so must be closed from within the dialog
        // itself.
        if (child_flashcard != null) {
            dialog_auto_upload _dialog_auto_upload = new dialog_auto_upload(this, group_public.id, child_flashcard.idChild, group_public.name, child_flashcard.name, false);
            _dialog_auto_upload.setCancelable(false);
            _dialog_auto_upload.show();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
