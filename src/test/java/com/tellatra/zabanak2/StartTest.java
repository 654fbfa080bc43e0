package com.tellatra.zabanak2;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 1: the first run shows the help, then the home screen with the default learner's levels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsHelpThenHomeWithLevels() {
        Driver d = new Driver().start();
        assertEquals(activity_help.class, d.top().getClass());
        d.tap("activity_help_btnNext").tap("activity_help_btnNext").tap("activity_help_btnNext");
        // without subscription time in memory the home screen opens the buy screen over itself
        assertEquals(activity_buy_special.class, d.top().getClass());
        d.back();
        assertEquals(MainActivity.class, d.top().getClass());

        SharedPreferences sh = Driver.prefs();
        assertEquals(app.first, sh.getInt(app.sh_First, 0));
        assertFalse(sh.getBoolean("help_enable", true));

        RecyclerView levels = (RecyclerView) d.top().findViewById(R.id.main_fragment_new_recyclerView);
        // the default eight levels and the spacer row after them
        assertEquals(9, levels.getAdapter().getItemCount());
        d.waitMs(1500);
        // the guest account that getProfile made on the server
        assertEquals(1, sh.getInt("guest", 0));
        assertFalse(sh.getString("key", "").isEmpty());
    }
}
