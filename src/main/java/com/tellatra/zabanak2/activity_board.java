/*
 * Pages one learner's cards out of tblQuery into arrayFlash, which the adapter shows. The
 * adapter's last-row callback asks for the next page, and allLoaded stops further loads once a
 * short page arrives. OFFSET is the current size of arrayFlash, so that list must hold exactly the
 * rows loaded so far, in query order. Coming back from the edit screen clears the list and loads
 * again from the start.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Board of all cards of the current learner (pref group): level, title, right and wrong counts and
 * the card's group, highest level first, loaded a page at a time as the list scrolls. A tap edits
 * the card.
 */
public class activity_board extends AppCompatActivity {

    /**
     * Example with 120 cards: pages of 50, 50 and 20 come back, and the third sets allLoaded. With
     * exactly 100 cards, a third query returns 0 rows, which also sets it.
     */
    static final int PAGE = 50;

    RecyclerView recyclerView;
    adapter_Recycler_board adapter_Recycler;
    List<FlashCard> arrayFlash = new ArrayList<>();
    SQLiteDatabase db;
    TextView txtStatus;
    /**
     * Compared against tblQuery.user. It is read from the "group" preference, defaulting to 1 when
     * that is unset.
     */
    int user;
    /**
     * Set when a page came back shorter than PAGE, so there is nothing more to load.
     */
    boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_board);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_board_toolbar);
        setSupportActionBar(toolbar);

        // Uses the application's shared connection, the same one other screens use.
        db = ((AnalyticsApplication) getApplicationContext()).sq;
        user = getSharedPreferences("setting", MODE_PRIVATE).getInt("group", 1);

        recyclerView = (RecyclerView) findViewById(R.id.activity_board_recyclerView);
        txtStatus = (TextView) findViewById(R.id.activity_board_txtStatus);

        adapter_Recycler = new adapter_Recycler_board(arrayFlash, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter_Recycler);

        adapter_Recycler.setOnClickListener(new adapter_Recycler_board.OnClickListener() {
            @Override
            public void onClick(int position, View view) {
                Intent intent = new Intent(activity_board.this, activityChangeFlashcard.class);
                intent.putExtra("full_change", true);
                // The position indexes arrayFlash directly, because the adapter was built on that
                // same list.
                intent.putExtra("id", arrayFlash.get(position).id);
                startActivityForResult(intent, 0);
            }
        });
        adapter_Recycler.setOnLastListener(new adapter_Recycler_board.MyHandlerInterface() {
            @Override
            public void onPosation(int p) {
            }

            @Override
            public void onLastPosation(int p) {
                // Called while the list is laying out its rows, so the next page is added after.
                if (!allLoaded) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadPage();
                        }
                    });
                }
            }
        });

        reload();
    }

    /**
     * Clearing first makes the next OFFSET 0. Resetting allLoaded lets loadPage run again after a
     * short page.
     */
    void reload() {
        arrayFlash.clear();
        allLoaded = false;
        loadPage();
    }

    /**
     * Appends the next PAGE cards, with the name of the group each belongs to.
     */
    void loadPage() {
        if (allLoaded) return;
        // Ordering by id after level keeps ties in a fixed order, so OFFSET paging neither repeats
        // nor skips cards between pages. The LEFT JOIN keeps cards that have no public group.
        Cursor cursor = db.rawQuery("SELECT q.*, g.name AS nameGroup FROM tblQuery q"
                        + " LEFT JOIN tblPublicGroup g ON g.idPublicGroup = q.public_group"
                        + " WHERE q.user = ? ORDER BY q.level DESC, q.id LIMIT ? OFFSET ?",
                new String[]{"" + user, "" + PAGE, "" + arrayFlash.size()});
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                FlashCard flashCard = new FlashCard();
                flashCard.id = cursor.getInt(cursor.getColumnIndex("id"));
                flashCard.level = cursor.getInt(cursor.getColumnIndex(dbMain.level));
                flashCard.query = cursor.getString(cursor.getColumnIndex(dbMain.query));
                flashCard.answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
                flashCard.understand = cursor.getInt(cursor.getColumnIndex(dbMain.understand));
                flashCard.foreget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
                String nameGroup = cursor.getString(cursor.getColumnIndex("nameGroup"));
                // Cards without a matching group get a null name from the join, and it is stored
                // as "".
                flashCard.nameGroupPublic = nameGroup == null ? "" : nameGroup;
                flashCard.inistaling(false);
                arrayFlash.add(flashCard);
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (count < PAGE) allLoaded = true;
        // The whole list is redrawn, not just the appended range.
        adapter_Recycler.notifyDataSetChanged();

        // The status text takes the list's place only when the learner has no cards at all.
        if (arrayFlash.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card may have changed, so the list is read again.
        mainFragment_new.IsRefresh = true;
        reload();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
