/*
 * Tests for the expiration and buy screens, the purchase check at start, sale countdowns, the
 * rating dialog, and the first run. Screens are opened either through SettingsTest.open or by
 * starting a fresh Driver. State is set and read through Driver.prefs(): "expaired" as a time in
 * seconds, "status_token", "_rate_" and "fileTodata". countdownError turns an "h:m:s" countdown
 * into a number of seconds off from the real time left until midnight, so the tests can allow a
 * little timer lag.
 */
package com.tellatra.zabanak2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static com.tellatra.zabanak2.Driver.prefs;
import static com.tellatra.zabanak2.SettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscription and purchase screens, rating, the first run's media move and trial. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Seconds the "h:m:s" at the end of a sale text differs from the real time left until midnight. */
    static long countdownError(String sale) {
        // The countdown is the last space-separated word: "ends 05:10:20" gives 5*3600 + 10*60 +
        // 20 = 18620 seconds.
        String[] f = sale.substring(sale.lastIndexOf(' ') + 1).split(":");
        long shown = Long.parseLong(f[0]) * 3600 + Long.parseLong(f[1]) * 60 + Long.parseLong(f[2]);
        Calendar c = Calendar.getInstance();
        // Seconds left in the local day: at 18:49:40 that is 86400 - 67780 = 18620, so the example
        // above has an error of 0.
        long left = 86400 - (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
        // The absolute value allows the shown timer to be either ahead of or behind the clock.
        return Math.abs(left - shown);
    }

    @Test
    public void expiredAccountReachesTheMarketBuyScreenWhichReportsNoPurchase() {
        Driver d = open(activity_expiration.class);
        assertEquals(d.top().getString(R.string.expiredEndHelp), d.text("activity_expiration_txtExp"));
        d.tap("activity_expiration_btnExp").waitMs(1000);
        assertEquals(activity_buy_google_play.class, d.top().getClass());
        // The buy screen reports the store as unavailable and hides its purchase layout.
        assertEquals("Not available on your country", d.text("activity_buy_google_play_txtStatus"));
        assertEquals(View.GONE, d.top().findViewById(R.id.activity_buy_google_play_ll).getVisibility());
        d.tap("activity_buy_btnInfo");
        assertTrue(d.dialog() instanceof dialog_subscription_small);
    }

    @Test
    public void refusedPurchaseCheckLeavesTheAccountUnpaid() {
        // A token not yet verified, with status false and a product name, is stored before start
        // so that startup runs the purchase check.
        prefs().edit().putBoolean("status_token", false).putString("token", "unverifiable").putString("product", "pkg1_google").commit();
        Driver d = new Driver().start().waitMs(1000);
        dialog_buy_cheker checker = null;
        // Scans every dialog shown and keeps the last checker found; if there is none, checker
        // stays null and the next line fails with a NullPointerException.
        for (Dialog g : ShadowDialog.getShownDialogs()) if (g instanceof dialog_buy_cheker) checker = (dialog_buy_cheker) g;
        assertTrue(checker.isShowing());
        assertEquals(d.top().getString(R.string.tryAgain), checker.txtStatus.getText().toString());
        // A refused check must grant no time: expaired stays 0 and status_token stays false.
        assertEquals(0, prefs().getInt("expaired", 0));
        assertFalse(prefs().getBoolean("status_token", true));
    }

    @Test
    public void saleCountdownsEndAtMidnight() {
        Driver d = open(activity_settings_plus.class);
        d.tap("activity_settings_rLayout_speedMode").waitMs(1100); // the texts are set by timers, once a second
        long dialog = countdownError(d.text("dialog_subscription_txtNews"));
        d.tap("dialog_subsription_btnBuy").waitMs(1100);
        assertEquals(activity_buy_google_play.class, d.top().getClass());
        long googlePlay = countdownError(d.text("activity_buy_price_txtNews"));
        // The Myket buy screen is opened on its own, since the buy button leads to the Google Play
        // screen.
        long myket = countdownError(open(activity_buy_myket.class).waitMs(1100).text("activity_buy_price_txtNews"));
        // Each of the three countdowns must be within 3 seconds of midnight; the message prints
        // all three errors.
        assertTrue(dialog + " " + googlePlay + " " + myket, Math.max(dialog, Math.max(googlePlay, myket)) <= 3);
    }

    @Test
    public void rateAsksForTheStorePageThenShowsTheHint() {
        Driver d = open(activity_settings.class);
        // The dialog is built and shown directly, and settle lets it lay out before its button is
        // clicked.
        new dialog_rateing(d.top()).show();
        d.settle();
        d.find("dialog_rateing_btnYes").performClick();
        // Peeking reads the store intent without removing it from the started-activity queue.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("market://details?id=com.tellatra.zabanak2", store.getDataString());
        assertTrue(prefs().getBoolean("_rate_", false));
        // The hint screen must be on top after 2.5 s and must have closed itself, back to
        // settings, after 6 more seconds.
        d.waitMs(2500);
        assertEquals(activity_market_helpRate.class, d.top().getClass());
        d.waitMs(6000);
        assertEquals(activity_settings.class, d.top().getClass());
    }

    @Test
    public void firstRunMovesOldMediaAndGivesOneDayTrial() throws Exception {
        File ext = new File("/sdcard"); // the device's external storage, as the Driver gives it
        // The nanoTime suffix makes the file names unique, so files left over from another run
        // can't be mistaken for these.
        String name = "j11-" + System.nanoTime();
        new File(ext, "zabanak/images").mkdirs();
        new File(ext, "zabanak/sounds").mkdirs();
        // Sizes of 3 and 2 bytes let the checks below prove that the content arrived at the new
        // location.
        Files.write(new File(ext, "zabanak/images/" + name + ".jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(ext, "zabanak/sounds/" + name + ".mp3").toPath(), new byte[]{4, 5});

        Driver d = new Driver().start().waitMs(1000);
        File image = new File("/data/data/com.tellatra.zabanak2/media/images/" + name + ".jpg");
        File sound = new File("/data/data/com.tellatra.zabanak2/media/sounds/" + name + ".mp3");
        try {
            assertEquals(3, image.length());
            assertEquals(2, sound.length());
            // The source image must be gone, which shows it was moved and not copied.
            assertFalse(new File(ext, "zabanak/images/" + name + ".jpg").exists());
            assertTrue(prefs().getBoolean("fileTodata", false));
        } finally {
            image.delete();
            sound.delete();
        }

        // Three Next taps go through the help pages, and finishing them starts the trial.
        d.tap("activity_help_btnNext").tap("activity_help_btnNext").tap("activity_help_btnNext");
        // expaired holds seconds, so subtracting the current time in seconds gives the trial
        // length, which must fall within two minutes below 86400.
        long trial = prefs().getInt("expaired", 0) - System.currentTimeMillis() / 1000;
        assertTrue(trial > 86400 - 120 && trial <= 86400);
    }
}
