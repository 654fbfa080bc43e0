package com.tellatra.zabanak2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would inside Robolectric: the Application, then the launcher activity,
 * following the activities it starts and the dialogs it opens. Used by the start command and the tests.
 */
public class Driver {
    static AppServer server;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();

    /** Starts the replacement server once and points the JVM's HTTP proxy at it. */
    public static AppServer server() {
        if (server == null) server = AppServer.start(0);
        // Each Robolectric sandbox has its own Driver class and server, but the proxy settings are the JVM's.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public Driver start() {
        server();
        // Frames come only as the clock is moved on, so endless animations can't hold the looper.
        ShadowChoreographer.setPaused(true);
        // Each start is a new process: statics that the last run set start over.
        MainActivity.First = true;
        // Robolectric gives a sound no length unless told, and MediaPlayer.create then returns null.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        // A device always has an ANDROID_ID (Robolectric has none); each start is a new install.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class), -1);
    }

    /** A new user's first run to the home screen: the help, then the daily goal and the offer that open over home are closed. */
    public Driver home() {
        start().tap("activity_help_btnNext").tap("activity_help_btnNext").tap("activity_help_btnNext").waitMs(1500);
        while (!(top() instanceof MainActivity)) back();
        if (find("dialog_daily_goal_btnSetGoal") != null) tap("dialog_daily_goal_btnSetGoal");
        return this;
    }

    public Driver open(Intent intent, int requestCode) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) loadClass(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
        settle();
        return this;
    }

    static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Moves the clock on and runs background work until the app is quiet, following started and finished activities. */
    public Driver settle() {
        int quiet = 0;
        for (int round = 0; round < 300 && quiet < 12; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = follow() ? 0 : quiet + 1;
            sleep(10);
        }
        return this;
    }

    boolean follow() {
        if (stack.isEmpty()) return false;
        ShadowActivity s = shadowOf(top());
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        // Robolectric logs each start in both lists: take it from both, so it is opened once.
        Intent plain = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && plain != null) next = new ShadowActivity.IntentForResult(plain, -1, null);
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals("com.tellatra.zabanak2")) {
            Activity before = top();
            if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) pop(false);
            } else if (top().isFinishing()) {
                // it leaves as the next one comes: nothing draws it any more
                stack.remove(stack.size() - 1).pause().stop().destroy();
                requestCodes.remove(requestCodes.size() - 1);
            } else {
                stack.get(stack.size() - 1).pause().stop();
            }
            open(next.intent, next.requestCode);
            return before != null;
        }
        if (next != null) {
            System.out.println("(intent for another app: " + next.intent + ")");
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                if (i == stack.size() - 1) pop(true);
                else {
                    stack.remove(i).destroy(); // already paused and stopped when covered
                    requestCodes.remove(i);
                }
                return true;
            }
        }
        return false;
    }

    void pop(boolean deliver) {
        int i = stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(i);
        int request = requestCodes.remove(i);
        Activity done = c.get();
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already destroyed
        }
        if (deliver && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (request >= 0) {
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            below.restart().resume();
        }
    }

    /** The showing dialog's root view, if a dialog is up; else the top activity's. */
    public View root() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The top activity's last shown dialog that is still showing (one shown later may be gone already). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == top()) return shown.get(i);
        }
        return null;
    }

    public View find(String target) {
        View root = root();
        int id = top().getResources().getIdentifier(target, "id", "com.tellatra.zabanak2");
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return findText(root, target);
    }

    static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public Driver tap(String target) {
        View v = find(target);
        if (v == null) throw new IllegalArgumentException("no view " + target);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) { // a list row: the list's item click, as a touch gives
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return settle();
            }
            v = (View) v.getParent();
        }
        if (v instanceof CompoundButton && !v.hasOnClickListeners()) ((CompoundButton) v).toggle();
        else v.performClick();
        return settle();
    }

    public Driver longTap(String target) {
        View v = find(target);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return settle();
    }

    public Driver type(String target, String text) {
        ((TextView) find(target)).setText(text);
        return settle();
    }

    public Driver back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else top().onBackPressed();
        return settle();
    }

    public Driver drawer() {
        DrawerLayout dl = (DrawerLayout) top().findViewById(R.id.drawer_layout);
        dl.openDrawer(GravityCompat.START, false);
        return settle();
    }

    /** Picks a drawer item by its id name, as a tap on it does. */
    public Driver menu(String item) {
        NavigationView nav = (NavigationView) top().findViewById(R.id.nav_view);
        int id = top().getResources().getIdentifier(item, "id", "com.tellatra.zabanak2");
        nav.getMenu().performIdentifierAction(id, 0);
        return settle();
    }

    /** The visible views with their ids and texts, one a line. */
    public String dump() {
        StringBuilder b = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        dump(root(), 0, b);
        return b.toString();
    }

    void dump(View v, int depth, StringBuilder b) {
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
        if (!id.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) b.append("  ");
            b.append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, b);
        }
    }

    public Driver shot(String file) throws Exception {
        View v = root();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // Draw at the clock's time, as a frame would: animations that ended (fill-after) show their end.
        ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        v.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    public Driver waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            sleep(20);
        }
        return settle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
