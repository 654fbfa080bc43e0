/*
 * Robolectric tests drive the app through the shared Driver helper, which taps views by id name or
 * by text, and then check the results in the database with Driver.count and Driver.prefs. Each
 * test seeds groups, cards or daily rows with dbMain calls. It then acts through the UI, through
 * the alarm receiver called directly, or through the home-screen widget. Finally it asserts on
 * views, preferences, tblQuery, tblLogDay, tblStatistics and tblAchievement. The @Before hook
 * resets the widget's static fields and gives every sound a length before each test. today()
 * supplies the day number that the daily rows are keyed by.
 */
package com.tellatra.zabanak2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import static com.tellatra.zabanak2.Driver.count;
import static com.tellatra.zabanak2.Driver.db;
import static com.tellatra.zabanak2.Driver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learn mode, daily goal and reminders, the home-screen widget, chart and achievements. */
@RunWith(RobolectricTestRunner.class)
public class LearnGoalWidgetTest {

    @Before
    public void sounds() {
        // the widget's process state, as in a fresh process (statics outlive a test here)
        zabanakWidget.showingQuestion = true;
        zabanakWidget.LevelC = 0;
        // the raw sounds are placeholders that Robolectric's player can't read
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static int today() {
        // Whole days since the epoch in UTC, found by integer division of seconds by 86400, so
        // 1,000,000,000 s gives day 11574. The daily rows are keyed by this number, so seeding and
        // checking tblLogDay must use the same rule.
        return (int) (System.currentTimeMillis() / 1000 / 86400);
    }

    /** Opens level 1 from the home list and grades every card remembered, then goes back home. */
    static void reviewLevel1(Driver d) {
        d.tap("row_main_fragment_txtLevel");
        // The card count is read once before the loop, so the loop runs once per card loaded into
        // the review even though grading moves the pager on. Each pass reveals the current card
        // and grades it with the Understand button.
        for (int n = activityExamination.arrayFlashCard.size(); n > 0; n--) {
            // The help dialog is checked on every pass because it may show on any card, and it has
            // to be closed before the taps can reach the card.
            if (d.dialog() != null) d.back(); // the swipe help
            d.tap("fragment_examination_cardView_answer").tap("fragment_examination_btnUnderstand");
        }
        // The helper stops on the result screen, so callers tap its return button themselves.
        assertEquals(activityResult.class, d.top().getClass());
    }

    @Test
    public void learnModeListsLessonsAndRecordsAReview() {
        Driver d = new Driver().home();
        Context c = d.top();
        // learn mode's group picker is a subscription feature: opened here by the test only
        MarketTest.subscribeDays(30);
        // Two groups with ids 1 and 7; only group 7 gets lessons and cards here.
        dbMain.addGroup(c, 1, "Basics", "", "", "", "", "", 0, 0);
        dbMain.addGroup(c, 7, "Words", "", "", "", "", "", 3, 0);
        dbMain.addLesson(c, 1, 7, "Animals");
        dbMain.addLesson(c, 2, 7, "Colours");
        dbMain.addFlashcard(c, 1, "cat", "cat", "gato", 0, 0, 1, 7, 1);
        dbMain.addFlashcard(c, 2, "dog", "dog", "perro", 0, 0, 1, 7, 1);
        // Three cards in group 7. The first lesson row reads 2/0 below and reviewing Animals
        // yields two right answers, so two of these cards fall under Animals.
        dbMain.addFlashcard(c, 3, "red", "red", "rojo", 0, 0, 2, 7, 1);

        d.tap("main_fragment_changeMode").tap("main_fragment_slideUp_btnLearn");
        // before a pick, the toolbar names the first group, whose lessons are listed
        assertEquals("Basics", d.text("tool_bar_txtUser"));
        d.tap("tool_bar_txtUser");
        d.tap("Words");
        // Picking a group by its name stores that group's id, 7, under learn_id.
        assertEquals(7, prefs().getInt("learn_id", 0));
        // The row's counter reads total over learned: two cards in the lesson and none learned
        // yet. After the review it reads 2/2.
        assertEquals("2/0", d.text("row_learn_txtLengh"));

        d.tap("Animals");
        assertEquals(activityExamination.class, d.top().getClass());
        // The answer side shows the card's translation, taken from the fifth argument given to
        // addFlashcard.
        assertEquals("gato", d.text("fragment_examination_textAnswer"));
        d.swipe(false).back().tap("activity_examination_btnFinish"); // back closes the swipe help
        assertEquals(activity_result_learn.class, d.top().getClass());
        assertEquals("2", d.text("activity_result_learn_txtTrue"));
        // Both reviewed cards are marked understood, and the Colours card is not touched.
        assertEquals(2, count("select count(*) from tblQuery where understand=1"));
        // the review counts toward today's goal (tblLog, where it went, is gone)
        assertEquals(2, count("select answer from tblLogDay where idGroup=1 and idDay=?", "" + today()));

        d.tap("activity_result_learn_btnContinuous");
        RecyclerView lessons = (RecyclerView) d.find("mainFragmentLearn_recyclerView");
        // findViewByPosition works only on rows that are laid out, which holds here because the
        // list has just been shown after continuing.
        View colours = lessons.getLayoutManager().findViewByPosition(1);
        assertEquals("2/2", Driver.textIn(lessons.getLayoutManager().findViewByPosition(0), R.id.row_learn_txtLengh));
        // the next lesson not yet learned is marked
        assertEquals(View.VISIBLE, colours.findViewById(R.id.row_learn_imgSelect).getVisibility());
    }

    @Test
    public void learnResultTakesTheChosenTheme() {
        Context c = RuntimeEnvironment.getApplication();
        // The theme is written with commit before the activity is built, because the screen reads
        // it when it is created.
        prefs().edit().putInt("theme", 7).commit();
        FlashCard card = new FlashCard();
        card.id = 1;
        activityExamination.arrayFlashCard.clear();
        // The result screen reads the static card list, so it is cleared and given a single card
        // before the build.
        activityExamination.arrayFlashCard.add(card);
        activity_result_learn a = Robolectric.buildActivity(activity_result_learn.class).setup().get();
        // The assertion ties the stored theme 7 to the red palette's dark primary colour on the
        // status bar.
        assertEquals(ContextCompat.getColor(c, R.color.red_primaryDark), a.getWindow().getStatusBarColor());
    }

    @Test
    public void dailyGoalPickedReachedAndAwarded() {
        // A first start walks through three help pages and waits 1.5 s for the next screen. A
        // purchase offer that may open at this point is dismissed.
        Driver d = new Driver().start().tap("activity_help_btnNext").tap("activity_help_btnNext").tap("activity_help_btnNext").waitMs(1500);
        if (d.top() instanceof activity_buy_special) d.back();
        Context c = d.top();
        // the first run asks for a goal: 10 cards a day
        d.tap("Casual").tap("dialog_daily_goal_btnSetGoal").toHome();
        assertEquals(10, prefs().getInt("maxDailyGoal", 0));
        // DAY_OF_WEEK is 1 on Sunday, so this gives the day number of this week's Sunday. On a
        // Wednesday (4) it is today minus 3.
        int sunday = today() - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        // On a Sunday there is no earlier day in the week, so both the seeded row and the checks
        // on the week's images are skipped.
        if (sunday < today()) {
            dbMain.setDaily(c, 1, sunday, 10, 20); // a day this week that met the goal (score stays below an achievement)
        }
        // Ten cards, as many as the goal of 10 that was just picked, so grading all of them
        // reaches the goal.
        for (int i = 1; i <= 10; i++) dbMain.addFlashcard(c, i, "q" + i, "q" + i, "a" + i, 0, 0, 0, 0, 1);
        ((MainActivity) d.top())._mainFragment.RefreshData();
        d.settle();

        reviewLevel1(d);
        d.tap("activity_result_btnReturn");
        // Returning from a review that met the goal opens the award dialog with its confetti view.
        assertTrue(d.dialog() instanceof dialog_award_daily_goal);
        assertNotNull(d.find("viewKonfetti"));
        d.tap("dialog_award_daily_goal_btnCention").back(); // and the rating dialog after it
        mainFragment_new home = ((MainActivity) d.top())._mainFragment;
        assertEquals(10, app.countDailyGoal);
        // After the review the home circle is full: its progress and its maximum both equal the
        // goal of 10.
        assertEquals(10f, home.dailyCircleProgress.getProgress(), 0f);
        assertEquals(10, home.dailyCircleProgress.getMax());
        if (sunday < today()) {
            // The first of the week's images marks the seeded Sunday with a tick, and the last one
            // shows the not-met image.
            assertEquals(R.drawable.daily_tick, shadowOf(home.arrayDailyImage[0].getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.daily_tick_false, shadowOf(home.arrayDailyImage[6].getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void remindersPostTheirNotificationsAndReschedule() {
        Application a = RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean("enable_notifaction_dailyGoal", true).putInt("maxDailyGoal", 10).commit();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The receiver is called directly with onReceive rather than through a broadcast, so each
        // step runs at once.
        alarmBroadCast r = new alarmBroadCast();

        // after boot, with no card waiting, the next alarm is the daily goal's
        r.onReceive(a, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The PendingIntent is unwrapped to its saved intent. Its dailyGoal extra is 1 for the
        // goal alarm, and further down it is 2 for the due-card alarm.
        assertEquals(1, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("dailyGoal", 0));

        // the goal's reminder while below the goal
        dbMain.setDaily(a, 1, today(), 9, 0);
        r.onReceive(a, new Intent(a, alarmBroadCast.class).putExtra("dailyGoal", 1));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(String.format(a.getString(R.string.RermainingtTime), 3), shadowOf(posted.get(0)).getContentText());
        // none once it is reached
        dbMain.setDaily(a, 1, today(), 1, 0);
        r.onReceive(a, new Intent(a, alarmBroadCast.class).putExtra("dailyGoal", 1));
        // The count stays at one, so no second notification is posted once the goal is met.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // cards due: a card at level 2 waits one day, before tomorrow's goal time
        dbMain.addFlashcard(a, 1, "cat", "cat", "gato", 0, 0, 0, 0, 1);
        // The card moves to level 2 with a time one hour in the past, so its one-day wait ends 23
        // hours from now.
        db().execSQL("update tblQuery set level=2, time=?", new Object[]{System.currentTimeMillis() / 1000 - 3600});
        // Idling the main looper runs the queued work that sets the next alarm.
        shadowOf(Looper.getMainLooper()).idle(); // the goal alarm reschedules with addAlarm
        Intent next = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        long when = shadowOf(am).peekNextScheduledAlarm().triggerAtTime;
        Calendar goal = Calendar.getInstance();
        goal.set(Calendar.HOUR_OF_DAY, 21);
        goal.set(Calendar.MINUTE, 0);
        goal.set(Calendar.SECOND, 0);
        // The goal time is 21:00 today, or 21:00 tomorrow if that time has already passed. At
        // 22:30 it moves to tomorrow.
        if (goal.getTimeInMillis() <= System.currentTimeMillis()) goal.add(Calendar.DAY_OF_MONTH, 1);
        // The card becomes due at now minus 1 h plus 24 h. At 10:00 that is 09:00 tomorrow, after
        // today's 21:00, so the goal alarm comes first. At 21:30 it is 20:30 tomorrow, before
        // tomorrow's 21:00, so the card alarm comes first. The card comes first only when the test
        // runs between 21:00 and 22:00.
        boolean cardFirst = System.currentTimeMillis() - 3600_000L + 86400_000L <= goal.getTimeInMillis();
        assertEquals(cardFirst ? 2 : 1, next.getIntExtra("dailyGoal", 0));
        r.onReceive(a, new Intent(a, alarmBroadCast.class).putExtra("dailyGoal", 2));
        posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        // The posted list has no fixed order, so the ready-card text may be on either
        // notification.
        assertTrue(a.getString(R.string.readyFlashCard).equals(shadowOf(posted.get(0)).getContentText())
                || a.getString(R.string.readyFlashCard).equals(shadowOf(posted.get(1)).getContentText()));
        assertTrue(when > System.currentTimeMillis());
    }

    static String widgetText(Driver d) {
        // Reads the answer text view inside the widget's current views, which hold the prompt, the
        // question or the answer depending on the widget's state.
        return Driver.textIn(d.widget(), R.id.wigect_examination_textAnswer);
    }

    @Test
    public void widgetShowsQuestionAnswerAndGradesCards() {
        Application a = RuntimeEnvironment.getApplication();
        dbMain.addFlashcard(a, 1, "cat", "cat", "gato", 0, 0, 0, 0, 1);
        dbMain.addFlashcard(a, 2, "dog", "dog", "perro", 0, 0, 0, 0, 1);
        Driver d = new Driver(); // the launcher places the widget
        assertEquals(a.getString(R.string.clickToSeeTheAnswer), widgetText(d));

        // Taps on the same label alternate between the sides: the first shows the question and the
        // second shows the answer.
        d.widgetTap("label_show_qurey");
        assertEquals("cat", widgetText(d));
        d.widgetTap("label_show_qurey");
        assertEquals("gato", widgetText(d));
        zabanakWidget.LevelC = 0; // the shown card outlives the app's process
        d.widgetTap("wigect_btn_anserer");
        // remembered: one level up, and no longer due today
        assertEquals(2, count("select level from tblQuery where id=1"));
        assertEquals("dog", widgetText(d));
        d.widgetTap("label_show_qurey");
        d.widgetTap("wigect_btn_forget");
        assertEquals(1, count("select level from tblQuery where id=2"));
        // Forgetting keeps card 2 at level 1 and sets its forget flag to 1.
        assertEquals(1, count("select forget from tblQuery where id=2"));
        // With card 1 moved up and card 2 pushed to level 3, no card is due, so the next tap shows
        // the empty message.
        db().execSQL("update tblQuery set level=3 where id=2");
        d.widgetTap("label_show_qurey");
        assertEquals(a.getString(R.string.notFoundFlshCardPleaseAdd), widgetText(d));
    }

    @Test
    public void chartShowsRightAnswersPerLevel() {
        Driver d = new Driver().home();
        // Two statistic rows for group 1: level 1 with 3 right and 1 forgotten, and level 2 with 1
        // right and 1 forgotten.
        db().execSQL("insert into tblStatistics (idGroup, level, right, forget) values (1, 1, 3, 1), (1, 2, 1, 1)");
        d.drawer().menu("nav_chart");
        assertEquals(activity_chart.class, d.top().getClass());
        List<PointValue> points = ((LineChart) d.top().findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        assertEquals(2, points.size());
        // Each point's y is the share of right answers at that level: 3 / (3 + 1) = 75 for level
        // 1.
        assertEquals(75f, points.get(0).getY(), 0f);
        assertEquals(2f, points.get(1).getX(), 0f);
        // The x value is the level number, 2 here, and 1 / (1 + 1) = 50 gives the y value.
        assertEquals(50f, points.get(1).getY(), 0f);
    }

    @Test
    public void achievementUnlocksAfterAReviewAndShowsInTheProfile() {
        Driver d = new Driver().home();
        Context c = d.top();
        // The two comments here count three points per right answer: 5 answers give 15, and 10
        // more bring the total to 45.
        dbMain.setDaily(c, 1, today() - 1, 5, 0); // yesterday's 5 right answers: score 15
        for (int i = 1; i <= 10; i++) dbMain.addFlashcard(c, i, "q" + i, "q" + i, "a" + i, 0, 0, 0, 0, 1);
        ((MainActivity) d.top())._mainFragment.RefreshData();
        d.settle();

        reviewLevel1(d); // 10 more: score 45, the score achievement's first level
        assertTrue(d.dialog() instanceof dialog_achievement);
        assertEquals(c.getString(R.string.achivmentName4), d.text("dialog_achievement_txtName"));
        // dark text on the dialog's white panel
        assertTrue(android.graphics.Color.luminance(((TextView) d.find("dialog_achievement_txtName")).getCurrentTextColor()) < 0.5f);
        // The level line is the unlock_level string formatted with the level number as text.
        assertEquals(String.format(c.getString(R.string.unlock_level), "1"), d.text("dialog_achievement_txtLevel"));
        d.tap("dialog_achievement_btnCancel").tap("activity_result_btnReturn");

        d.tap("tool_bar_btnAciveent");
        assertEquals(activity_profile.class, d.top().getClass());
        fragment_achievements tab = ((activity_profile) d.top())._fragment_achievements;
        Achievemnt score = null;
        // Finds the score achievement by its id. If no entry matches, score stays null.
        for (Achievemnt x : tab.arrayArchive) if (x.id == Achievemnt.idScore) score = x;
        assertEquals(1, score.level);
        assertEquals(45, score.value);
    }

    @Test
    public void anAchievementIsReportedOnceAtEachNewLevel() {
        Context c = RuntimeEnvironment.getApplication();
        Achievemnt rules = new Achievemnt();
        // On the first call there is nothing to report, with no answers yet.
        assertTrue(rules.checkAchieveMents(1, c).isEmpty()); // first run stores the zero values
        // Fifteen right answers today give a score of 45, the first level of the score
        // achievement.
        dbMain.setDaily(c, 1, today(), 15, 0);
        List<Achievemnt> unlocked = rules.checkAchieveMents(1, c);
        assertEquals(1, unlocked.size());
        assertEquals(Achievemnt.idScore, unlocked.get(0).id);
        // isShow is set to 1 once the level has been reported.
        assertEquals(1, count("select isShow from tblAchievement where idGroup=1 and idAchievement=?", "" + Achievemnt.idScore));
        // A second call on the same data reports nothing, so each level is reported only once.
        assertTrue(rules.checkAchieveMents(1, c).isEmpty());
        // a lower score later keeps the stored value
        dbMain.setDaily(c, 1, today(), 0, 20);
        assertTrue(rules.checkAchieveMents(1, c).isEmpty());
        // The stored value stays at 45 after the later call.
        assertEquals(45, count("select value from tblAchievement where idGroup=1 and idAchievement=?", "" + Achievemnt.idScore));
        assertFalse(rules.checkMax(rules.getListAchieveMents(1, c), Achievemnt.idScore));
    }
}
