/*
 * Tests of the settings screens and of the subscription gate on subscriber settings. open(), which
 * PurchaseTest also uses, starts the test server, pauses Robolectric's Choreographer, sets
 * app.market from the market string resource, and opens the given screen directly with a fresh
 * Driver. Other tests start from the home screen and reach settings through the drawer. Tests
 * change options and read back preferences, tblLevel and tblGroup rows, and app.getTheme.
 * Subscriber settings open only when "expaired" is a time in the future.
 */
package com.tellatra.zabanak2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.tellatra.zabanak2.Driver.count;
import static com.tellatra.zabanak2.Driver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, subscriber settings and their subscription gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens a screen as the app's startActivity does, with the market MainActivity reads at start. */
    static Driver open(Class<? extends Activity> screen) {
        Driver.server();
        ShadowChoreographer.setPaused(true);
        // The market is parsed as an int from the string resource, since opening the screen
        // directly skips MainActivity's start.
        app.market = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.market));
        return new Driver().open(new Intent(RuntimeEnvironment.getApplication(), screen), -1);
    }

    @Test
    public void settingsFromDrawerStoreTogglesThemeFontAndAskForTtsSettings() {
        Driver d = new Driver().home();
        d.drawer().menu("nav_settings");
        assertEquals(activity_settings.class, d.top().getClass());

        // The current values are read first, so the toggles are checked against whatever the
        // defaults are.
        boolean animation = prefs().getBoolean("enableAnimation", true);
        boolean flip = prefs().getBoolean("flip", false);
        d.tap("activity_settings_rLayout_animation").tap("activity_settings_checkBox_enableFlip");
        assertEquals(!animation, prefs().getBoolean("enableAnimation", true));
        assertEquals(!flip, prefs().getBoolean("flip", false));

        d.tap("activity_settings_btnFont").tap("dialog_font_btnFontLarg");
        // The large font button stores a size of 25; 20 is only the default used when reading.
        assertEquals(25, prefs().getInt("sizefont", 20));

        // Clicking the sound button must start the system TTS settings, and settle lets the app go
        // on after that.
        d.find("activity_settings_btnSund").performClick();
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        d.settle();

        d.tap("activity_settings_btnTheme").tap("dialog_theme_btn3");
        // The third theme button stores 2, and the app restarts on MainActivity in the orange
        // theme.
        assertEquals(2, prefs().getInt("theme", 0));
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals(R.style.MyMaterialThemeOrange, app.getTheme(d.top()));
    }

    @Test
    public void daysPerLevelAreStoredForTheLearner() {
        Driver d = open(activity_settings.class);
        d.tap("activity_settings_btnTime");
        d.type("row_dialog_day_editText", "5").tap("day_dialog_btnSubmit");
        // The typed 5 days is stored as the level column of tblLevel row id 0 for learner 1.
        assertEquals(5, count("SELECT level FROM tblLevel WHERE id = 0 AND idGroup = ?", "1"));
    }

    @Test
    public void languagePickIsStoredAndRebuildsHome() {
        Driver d = open(activity_settings.class);
        d.tap("activity_settings_btnLanguage").tap("English");
        assertEquals("en", prefs().getString("lan", ""));
        // The stack holds references, so each entry is dereferenced to look for a rebuilt home
        // screen.
        assertTrue(d.stack.stream().anyMatch(c -> c.get() instanceof MainActivity));
    }

    @Test
    public void persianPickShowsTheDrawerInPersianRightToLeft() {
        Driver d = open(activity_settings.class);
        d.tap("activity_settings_btnLanguage").tap("فارسی");
        assertEquals("fa", prefs().getString("lan", ""));
        // findFirst().get() fails the test if no MainActivity was rebuilt.
        Activity home = d.stack.stream().map(c -> c.get()).filter(a -> a instanceof MainActivity).findFirst().get();
        android.support.design.widget.NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("تنظیمات", nav.getMenu().findItem(R.id.nav_settings).getTitle().toString());
        // Persian must also turn the drawer's layout direction to right-to-left.
        assertEquals(android.view.View.LAYOUT_DIRECTION_RTL, nav.getLayoutDirection());
    }

    @Test
    public void subscriberSettingsStayClosedWithoutSubscription() {
        // An expaired of 0 means no subscription time, and night mode starts off in both the
        // preferences and app.nightMode.
        prefs().edit().putInt("expaired", 0).putBoolean("nightMode", false).commit();
        app.nightMode = false;
        Driver d = open(activity_settings_plus.class);
        assertFalse(d.top().findViewById(R.id.activity_settings_seekBar_lenghLevel).isEnabled());
        assertFalse(d.top().findViewById(R.id.activity_settings_checkBox_nightMode).isEnabled());

        // Tapping the night mode row opens the subscription dialog and leaves the preference
        // false.
        d.tap("activity_settings_rLayout_nightMode");
        assertTrue(d.dialog() instanceof dialog_subscription);
        assertFalse(prefs().getBoolean("nightMode", false));

        // a night mode stored without subscription time doesn't give the night theme
        prefs().edit().putBoolean("nightMode", true).commit();
        // With no subscription time, the theme stays blue even though nightMode is stored as true.
        assertEquals(R.style.MyMaterialThemeBlue, app.getTheme(d.top()));
    }

    @Test
    public void subscriberSettingsWorkWithSubscription() {
        // the account is made paid here, in the test alone
        prefs().edit().putInt("expaired", (int) (System.currentTimeMillis() / 1000) + 7 * 86400).commit();
        app.nightMode = false;
        Driver d = open(activity_settings_plus.class);

        View levels = d.top().findViewById(R.id.activity_settings_seekBar_lenghLevel);
        assertTrue(levels.isEnabled());
        // Setting the seekbar to 12 - 5 = 7 stores a lenghLevel of 12, so the bar's position is
        // the level count minus 5.
        d.set("activity_settings_seekBar_lenghLevel", "" + (12 - 5));
        assertEquals(12, count("SELECT lenghLevel FROM tblGroup WHERE id = ?", "1"));

        // The picked 07:30 is shown in the settings, and hour 7 replaces the default of 21.
        d.tap("activity_settings_btnDailyGoalTime").set("dialog_timePicker_timePicker", "07:30").tap("dialog_timePicker_btnSubmit");
        assertEquals("07:30", d.text("activity_settings_txtDailyGoalTime"));
        assertEquals(7, prefs().getInt("dailyGoalHour", 21));

        d.tap("activity_settings_rLayout_nightMode");
        assertTrue(prefs().getBoolean("nightMode", false));
        // With subscription time the stored night mode gives the night theme.
        assertEquals(R.style.MyMaterialThemeNightMode, app.getTheme(d.top()));
        assertNotEquals(levels, d.top().findViewById(R.id.activity_settings_seekBar_lenghLevel)); // restarted in the night theme
    }
}
