/*
 * Robolectric tests that drive the app's screens through Driver and check the results against the
 * local server. The static helpers post, account and unique let a test create other users and read
 * server state directly, with the same form fields the app sends. register and row are reused by
 * BackupTest and within this class to reach a logged-in home screen and to find a user's row in a
 * ranking list. Tests share one server for the whole JVM, so every user name is made unique.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account, profile, following, leaderboard and invitation code, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A form POST to the server, as another user's app would send it. */
    static JSONObject post(String body) throws Exception {
        // The server is fetched through Driver before connecting; the return value is not needed
        // here.
        Driver.server();
        HttpURLConnection c = (HttpURLConnection) new URL(app.serverMain).openConnection();
        // Enabling output turns the request into a POST once the body is written.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // For statuses of 400 and up, getInputStream would throw, so the error stream is read
        // instead and its JSON is still returned to the test.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a user on the server (names are unique per run, the server lives as long as the JVM). */
    static JSONObject account(String name) throws Exception {
        // Other tests read key, user_id and code_invitation from the JSON this call returns.
        return post("registerMail=&user=" + name + "&mail=" + name + "@mail.example&pass=secret");
    }

    static String unique(String name) {
        // Adds up to six base-36 characters of the clock; for example 123456789 gives "21i3v9", so
        // account("ann") would register "ann21i3v9".
        return name + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }

    /**
     * Runs the app's own registration form with the password "secret", then waits for the server
     * round trip before returning to the home screen.
     */
    static Driver register(Driver d, String name) {
        d.drawer().menu("nav_login").tap("activity_login_txtRegister");
        d.type("activity_register_txtٍEmail", name + "@mail.example").type("activity_register_txtPass", "secret")
                .type("activity_register_txtPass2", "secret").type("activity_register_txtUsername", name)
                .tap("activity_register_btnSubmit").waitMs(1500);
        return d.toHome();
    }

    /**
     * Scans only the rows currently attached to the RecyclerView, so a user scrolled out of view
     * is not found and null comes back.
     */
    static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (Driver.textIn(r, R.id.row_rank_name).equals(name)) return r;
        }
        return null;
    }

    @Test
    public void registerShowsTheAccountInTheDrawer() throws Exception {
        Driver d = new Driver().home();
        // A fresh install starts as a guest; after registering, the stored "guest" preference must
        // drop to 0.
        assertEquals(1, app.guest);
        String name = unique("ann");
        register(d, name).drawer();
        assertEquals(name, d.text("nav_header_UserName"));
        assertEquals(0, Driver.prefs().getInt("guest", 1));
        // With user_id -1 the server answers with the profile of the account that owns the key,
        // which must be the name just registered.
        assertEquals(name, post("profile_user=profile_user&user_id=-1&key=" + app.key).getJSONObject("Profile").getString("user"));
    }

    @Test
    public void registerRefusesAShortOrTakenUserName() throws Exception {
        String taken = unique("tom");
        account(taken);
        Driver d = new Driver().home();
        d.drawer().menu("nav_login").tap("activity_login_txtRegister");
        d.type("activity_register_txtٍEmail", "x" + taken + "@mail.example").type("activity_register_txtPass", "secret")
                .type("activity_register_txtPass2", "secret").type("activity_register_txtUsername", "abc")
                .tap("activity_register_btnSubmit");
        assertEquals(d.top().getString(R.string.minUserName), ShadowToast.getTextOfLatestToast());
        d.type("activity_register_txtUsername", taken).tap("activity_register_btnSubmit").waitMs(1000);
        assertEquals(d.top().getString(R.string.wrongUserName), ShadowToast.getTextOfLatestToast());
        assertEquals(activity_register.class, d.top().getClass());
        assertEquals(1, app.guest);
    }

    @Test
    public void logInWithAServerAccount() throws Exception {
        String name = unique("lea");
        String key = account(name).getString("key");
        Driver d = new Driver().home();
        d.drawer().menu("nav_login");
        // A wrong password must leave the login screen open; only the right one brings back the
        // server's key.
        d.type("activity_login_txtUsername", name).type("activity_login_txtPass", "wrong!").tap("activity_login_btnSubmit").waitMs(1000);
        assertEquals(activity_login.class, d.top().getClass());
        d.type("activity_login_txtPass", "secret").tap("activity_login_btnSubmit").waitMs(1500);
        d.toHome().drawer();
        assertEquals(key, app.key);
        assertEquals(name, d.text("nav_header_UserName"));
    }

    @Test
    public void editOwnProfile() throws Exception {
        String taken = unique("tim");
        account(taken);
        Driver d = register(new Driver().home(), unique("ed"));
        // On one's own profile, btnFriends opens the profile editor.
        d.drawer().tap("nav_header_btnProfile").waitMs(800).tap("activity_profile_btnFriends").waitMs(800);
        String name = unique("eddy");
        // The taken name must be refused, keeping the editor open; the second submit with a fresh
        // name returns to the profile.
        d.type("fragment_change_profile_editTextUserName", taken).type("fragment_change_profile_edittextBio", "I learn words")
                .tap("fragment_change_profile_btnSubmit").waitMs(800);
        assertEquals(activity_profile_change.class, d.top().getClass());
        d.type("fragment_change_profile_editTextUserName", name).tap("fragment_change_profile_btnSubmit").waitMs(800);
        assertEquals(activity_profile.class, d.top().getClass());
        assertEquals(name, d.text("activity_profile_txtUserName"));
        assertEquals("I learn words", d.text("activity_profile_txtBio"));
        JSONObject p = post("profile_user=profile_user&user_id=-1&key=" + app.key).getJSONObject("Profile");
        assertEquals(name, p.getString("user"));
        assertEquals("I learn words", p.getString("bio"));
    }

    @Test
    public void changeTheAvatar() throws Exception {
        Driver d = register(new Driver().home(), unique("ava"));
        d.drawer().tap("nav_header_btnProfile").waitMs(800);
        // the image app hands back the picked file
        d.tap("activity_profile_btnImageChange").pick(CardsTest.png("me.png"));
        // The picked image goes to the crop screen first; OK sends the cropped result to the
        // server.
        assertEquals("CropImageActivity", d.top().getClass().getSimpleName());
        d.tap("OK").waitMs(1500);
        String url = post("profile_user=profile_user&user_id=-1&key=" + app.key).getJSONObject("Profile").getString("image_profile");
        assertTrue(url, url.contains("media/image/profile_"));
        Bitmap up = android.graphics.BitmapFactory.decodeStream(new URL(url).openStream());
        // cropped square, at least 250 px
        assertEquals(up.getWidth(), up.getHeight());
        assertTrue(up.getWidth() >= 250);
    }

    @Test
    public void followAndUnfollowAnotherUserFromTheLeaderboard() throws Exception {
        String other = unique("bob");
        String otherId = account(other).getString("user_id");
        Driver d = register(new Driver().home(), unique("fay"));
        d.drawer().menu("nav_rank").waitMs(800);
        RecyclerView rv = (RecyclerView) d.top().findViewById(R.id.fragment_rank_recyclerView);
        row(rv, other).findViewById(R.id.row_rank_btnFollow).performClick();
        d.waitMs(800);
        // The new user follows nobody else, so the followed user is the only and first entry.
        assertEquals(otherId, post("following=following&user_id=-1&maxId=0&key=" + app.key).getJSONArray("list").getJSONObject(0).getString("user_id"));
        // the other user's profile shows the follow; a tap there unfollows
        d.tap(other).waitMs(800);
        assertEquals(other, d.text("activity_profile_txtUserName"));
        assertEquals("Following", d.text("activity_profile_txtFollow"));
        assertEquals("1", d.text("activity_profile_txtFollower"));
        // On another user's profile btnFriends toggles the follow; each tap flips both the label
        // and the server list.
        d.tap("activity_profile_btnFriends").waitMs(800);
        assertEquals("Follow", d.text("activity_profile_txtFollow"));
        assertEquals(0, post("following=following&user_id=-1&maxId=0&key=" + app.key).getJSONArray("list").length());
        d.tap("activity_profile_btnFriends").waitMs(800);
        assertEquals(1, post("following=following&user_id=-1&maxId=0&key=" + app.key).getJSONArray("list").length());
    }

    @Test
    public void followersListAndUserSearch() throws Exception {
        String me = unique("gus");
        Driver d = register(new Driver().home(), me);
        String other = unique("zed");
        JSONObject o = account(other);
        post("followAndUnfollow=1&user_id=" + app.user_id + "&key=" + o.getString("key"));
        d.drawer().tap("nav_header_btnProfile").waitMs(800);
        assertEquals("1", d.text("activity_profile_txtFollower"));
        d.tap("activity_profile_btnFolower").waitMs(800);
        RecyclerView rv = (RecyclerView) d.top().findViewById(R.id.fragment_rank_recyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(row(rv, other) != null);
        d.back();
        // The first tap opens the search field and the second submits the typed name.
        d.tap("tool_bar_btnSearch").type("tool_bar_editText_search", other).tap("tool_bar_btnSearch").waitMs(800);
        rv = (RecyclerView) d.top().findViewById(R.id.activity_profile_frmSearch).findViewById(R.id.fragment_rank_recyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(row(rv, other) != null);
    }

    @Test
    public void leaderboardLoadsTheNextPageAtTheEnd() throws Exception {
        // Thirty accounts with 100000 to 100029 points fill more than the first page of 25, so the
        // list must grow past 30 rows after scrolling to its last row.
        for (int i = 0; i < 30; i++) {
            String key = account(unique("pt" + i)).getString("key");
            post("setRank=setRank&point=" + (100000 + i) + "&jsonAchievement=&key=" + key);
        }
        Driver d = register(new Driver().home(), unique("rae"));
        d.drawer().menu("nav_rank").waitMs(800);
        RecyclerView rv = (RecyclerView) d.top().findViewById(R.id.fragment_rank_recyclerView);
        assertEquals(25, rv.getAdapter().getItemCount());
        rv.scrollToPosition(24);
        d.waitMs(800);
        assertTrue(rv.getAdapter().getItemCount() > 30);
        // own place in the header
        assertEquals(String.valueOf(post("leaderboardRank25=leaderboardRank25&user_id=-1&maxId=0&key=" + app.key)
                .getJSONObject("myRank").getInt("rank")),
                Driver.textIn(d.top().findViewById(R.id.fragment_rank_include), R.id.row_rank_txtRank));
    }

    @Test
    public void showAndShareOwnInvitationCode() {
        Driver d = new Driver().home();
        d.drawer().menu("nav_gift");
        // The invitation code sits at the end of the shown text and must not be empty.
        assertTrue(d.text("activity_share_code_txtShare").endsWith(app.share_code));
        assertFalse(app.share_code.isEmpty());
        d.find("activity_share_code_btnShare").performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent
        // carrying the code.
        Intent chooser = shadowOf(d.top()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.share_code));
    }

    @Test
    public void aWrongCodeIsRefusedAndAGoodOneHidesTheSubmitButton() throws Exception {
        // A real code from a newly created account; "NOCODE" is used first and must keep the
        // dialog open with the WrongExpiredCode toast.
        String code = account(unique("ivy")).getString("code_invitation");
        Driver d = new Driver().home();
        d.drawer().menu("nav_gift").tap("activity_share_code_btnSubmit");
        d.type("dialog_submit_shareCode_editText", "NOCODE").tap("dialog_submit_shareCode_btnSubmit").waitMs(800);
        assertEquals(d.top().getString(R.string.WrongExpiredCode), ShadowToast.getTextOfLatestToast());
        assertTrue(d.dialog() instanceof dialog_submit_shareCode);
        d.type("dialog_submit_shareCode_editText", code).tap("dialog_submit_shareCode_btnSubmit").waitMs(800);
        assertEquals(null, d.dialog());
        assertEquals(View.GONE, d.top().findViewById(R.id.activity_share_code_btnSubmit).getVisibility());
        // Once accepted, the code is remembered in the "invitation" preference and the submit
        // button is hidden.
        assertEquals(1, Driver.prefs().getInt("invitation", 0));
    }
}
