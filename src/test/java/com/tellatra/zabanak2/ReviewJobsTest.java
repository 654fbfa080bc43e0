package com.tellatra.zabanak2;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs from the start: the home screen, learners, reviewing a level. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    static SQLiteDatabase db() {
        return ((AnalyticsApplication) RuntimeEnvironment.getApplication()).sq;
    }

    /** A card of learner 1 stored as the market import stores one, then put at a level and aged. */
    static void card(int n, int mode, String q, String img, String[] answers, int level, long ageSeconds) {
        FlashCard f = new FlashCard();
        f.addQuery(n, q, q, "", img, "", mode, 0);
        Uri e = Uri.parse("");
        f.addAnswer(answers, new String[]{"", "", "", ""}, new Uri[]{e, e, e, e}, new String[]{"", "", "", ""});
        dbMain.addFlashcard(RuntimeEnvironment.getApplication(), n, q, f.getQuery(), f.getAnswer(), 0, 0, 0, 0, 1);
        db().execSQL("update tblQuery set level=?, time=time-? where id_query=?", new Object[]{level, ageSeconds, n});
    }

    static void card(int n, String q, String a, int level, long ageSeconds) {
        card(n, 0, q, "", new String[]{a, "", "", ""}, level, ageSeconds);
    }

    /** From the start to the home screen: the help pages, a daily goal, the buy screen closed. */
    static Driver home() {
        Driver d = new Driver().home();
        assertEquals(MainActivity.class, d.top().getClass());
        return d;
    }

    /** A view of the exam page in front (the pager keeps its neighbours laid out too). */
    static View inPage(String idName) {
        ViewPager p = activityExamination.mPager;
        View page = ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
        return page.findViewById(page.getResources().getIdentifier(idName, "id", "com.tellatra.zabanak2"));
    }

    static void tapInPage(Driver d, String idName) {
        inPage(idName).performClick();
        d.settle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the drop-down menu on screen (the support library's PopupMenu); -1 is the last. */
    static void pick(Driver d, int itemIndex) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = firstList(w.getContentView());
        int i = itemIndex < 0 ? list.getAdapter().getCount() - 1 : itemIndex;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        d.settle();
    }

    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void homeListsReadyAndWaitingCardsWithUnlockTimeAndKeepsModeGates() {
        card(1, "dog", "Hund", 1, 10);
        card(2, "cat", "Katze", 1, 10);
        card(3, "house", "Haus", 3, 10);
        Driver d = home();

        RecyclerView levels = (RecyclerView) d.top().findViewById(R.id.main_fragment_new_recyclerView);
        View level1 = levels.getLayoutManager().findViewByPosition(0);
        View level3 = levels.getLayoutManager().findViewByPosition(2);
        assertEquals("2", text(level1, R.id.row_main_fragment_txtTrue));
        assertEquals("0", text(level1, R.id.row_main_fragment_txtFalse));
        assertEquals("0", text(level3, R.id.row_main_fragment_txtTrue));
        assertEquals("1", text(level3, R.id.row_main_fragment_txtFalse));
        // level 3 waits two days: the card was made 10 s ago
        assertEquals("1d 23h", text(level3, R.id.row_main_fragment_txtReady));
        assertEquals("2", MainActivity.txtCountNormal.getText().toString());

        // difficult and speed mode stay closed without a subscription
        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnDifficult");
        assertEquals(0, app.learnMode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog_subscription);
        d.back().tap("main_fragment_slideUp_btnSpeedMode");
        assertFalse(app.speedMode);

        d.drawer();
        assertTrue(((DrawerLayout) d.top().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void learnersAreAddedSwitchedRenamedAndDeleted() {
        Driver d = home();
        Context c = d.top();
        // the toolbar's drop-down: its last entry adds a learner, who becomes the current one
        d.tap("tool_bar_txtUser");
        pick(d, -1);
        d.type("dialog_user_add_editText", "Sara").tap("dialog_user_add_btnSubmit");
        int sara = dbMain.getAllUser(c).get(1).id;
        assertEquals(sara, c.getSharedPreferences("setting", 0).getInt("group", 1));
        assertEquals("Sara", ((TextView) d.find("tool_bar_txtUser")).getText().toString());
        Cursor levels = db().rawQuery("select count(*) from tblLevel where idGroup=?", new String[]{"" + sara});
        levels.moveToFirst();
        assertEquals(100, levels.getInt(0));

        d.tap("tool_bar_txtUser");
        pick(d, 0);
        assertEquals(1, c.getSharedPreferences("setting", 0).getInt("group", 0));

        // the settings' learner list: rename, then delete
        d.menu("nav_settings").tap("activity_settings_btnGroupSetting");
        ListView list = (ListView) d.find("dialog_user_switch_listView");
        list.performItemClick(list.getChildAt(1), 1, 0);
        d.settle();
        pick(d, 0);
        d.type("dialog_user_editText", "Sam").tap("dialog_user_btnSubmit");
        assertEquals("Sam", dbMain.getUser(sara, c).name);

        list.performItemClick(list.getChildAt(1), 1, 0);
        d.settle();
        pick(d, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        d.settle();
        assertEquals(1, dbMain.getAllUser(c).size());
        levels = db().rawQuery("select count(*) from tblLevel where idGroup=?", new String[]{"" + sara});
        levels.moveToFirst();
        assertEquals(0, levels.getInt(0));
    }

    @Test
    public void reviewingALevelGradesTheCardsShowsTheResultAndSendsTheRank() throws Exception {
        card(1, "dog", "Hund", 1, 10);
        card(2, "cat", "Katze", 1, 10);
        Driver d = home();
        app.guest = 0; // a registered learner's rank goes to the server

        d.tap("row_main_root");
        assertEquals(activityExamination.class, d.top().getClass());
        tapInPage(d, "fragment_examination_cardView_answer");
        assertEquals("Hund", ((TextView) inPage("fragment_examination_textAnswer")).getText().toString());
        tapInPage(d, "fragment_examination_btnUnderstand");
        d.waitMs(800);
        ShadowDialog.getLatestDialog().dismiss(); // the swipe help, shown once
        tapInPage(d, "fragment_examination_cardView_answer");
        tapInPage(d, "fragment_examination_btnForget");
        d.waitMs(1500);

        assertEquals(activityResult.class, d.top().getClass());
        assertEquals("1", ((TextView) d.top().findViewById(R.id.activity_result_txtTrue)).getText().toString());
        assertEquals("/2", ((TextView) d.top().findViewById(R.id.activity_result_txtMax)).getText().toString());
        assertEquals(d.top().getString(R.string.good), ((TextView) d.top().findViewById(R.id.activity_result_txtStatus)).getText().toString());
        Cursor cur = db().rawQuery("select level, understand, forget from tblQuery order by id_query", null);
        cur.moveToFirst();
        assertEquals("dog goes up", 2, cur.getInt(0));
        assertEquals(1, cur.getInt(1));
        cur.moveToNext();
        assertEquals("cat stays on level 1", 1, cur.getInt(0));
        assertEquals(1, cur.getInt(2));

        // setRank: 3 points a remembered card, -1 a forgotten one
        String profile = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(app.serverMain + "?profile_user=profile_user&user_id=-1&key=" + app.key).build()).execute().body().string();
        assertEquals(2, new JSONObject(profile).getJSONObject("rank").getInt("point"));
    }
}
