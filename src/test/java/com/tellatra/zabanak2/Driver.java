package com.tellatra.zabanak2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.angads25.filepicker.view.FilePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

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
    /** The last request to another app (a picker) that waits for its result, and who asked. */
    ShadowActivity.IntentForResult waiting;
    Activity waitingActivity;
    int toastsSeen;

    /** Starts the replacement server once (on the state file that zabanak.serverState names, if any) and points the JVM's HTTP proxy at it. */
    public static AppServer server() {
        if (server == null) server = AppServer.start(0, System.getProperty("zabanak.serverState"));
        // Each Robolectric sandbox has its own Driver class and server, but the proxy settings are the JVM's.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public Driver start() {
        return start(true);
    }

    /** Starts the app's process after a new install, or again on the data and device it left (install false). */
    public Driver start(boolean install) {
        server();
        // Frames come only as the clock is moved on, so endless animations can't hold the looper.
        ShadowChoreographer.setPaused(true);
        // Each start is a new process: statics that the last run set start over.
        MainActivity.First = true;
        // Robolectric gives a sound no length unless told, and MediaPlayer.create then returns null.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        deviceStorage((AnalyticsApplication) app(), install);
        // A device always has an ANDROID_ID (Robolectric has none); a new install here is a new device.
        if (install) System.setProperty("zabanak.androidId", Long.toHexString(System.nanoTime()));
        android.provider.Settings.Secure.putString(app().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, System.getProperty("zabanak.androidId"));
        return open(new Intent(app(), MainActivity.class), -1);
    }

    static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * The app names the device's paths: its data folder is /data/data/<pkg> (Robolectric's becomes a link to it)
     * and external storage is /sdcard. A new install holds only what this run's Application made; else the data stays.
     */
    static void deviceStorage(AnalyticsApplication a, boolean install) {
        File robo = a.getDataDir();
        File dev = new File("/data/data/" + a.getPackageName());
        if (!Files.isSymbolicLink(robo.toPath())) {
            a.sq.close();
            try {
                if (install) delete(dev.toPath());
                dev.mkdirs();
                if (install) try (Stream<Path> all = Files.walk(robo.toPath())) { // another file system: copied, not moved
                    for (Path f : (Iterable<Path>) all::iterator) {
                        Path to = dev.toPath().resolve(robo.toPath().relativize(f));
                        if (!Files.exists(to)) Files.copy(f, to);
                    }
                }
                delete(robo.toPath());
                Files.createSymbolicLink(robo.toPath(), dev.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            a.init();
        }
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> all = Files.walk(p)) {
            for (Path f : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }

    /** A new user's first run to the home screen: the help, then what opens over home is closed (toHome). */
    public Driver home() {
        start().tap("activity_help_btnNext").tap("activity_help_btnNext").tap("activity_help_btnNext").waitMs(1500);
        return toHome();
    }

    /** Back to the home screen: the daily goal asked for is set, the offer and other dialogs over it are closed. */
    public Driver toHome() {
        for (int i = 0; i < 4 && (dialog() != null || !(top() instanceof MainActivity)); i++) {
            if (find("dialog_daily_goal_btnSetGoal") != null) tap("dialog_daily_goal_btnSetGoal");
            else back();
        }
        if (!(top() instanceof MainActivity)) throw new IllegalStateException("not on the home screen: " + top());
        return this;
    }

    /** The app's database, as it holds it open. */
    public static SQLiteDatabase db() {
        return ((AnalyticsApplication) app()).sq;
    }

    /** The first column of the query's first row as a number (a count, a level...). */
    public static int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The app's settings ("setting" preferences). */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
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
            View w = stack.isEmpty() ? null : root();
            if (w != null && w.isDirty()) draw(w); // the device draws a frame where something changed
            sleep(10);
        }
        return this;
    }

    boolean follow() {
        if (stack.isEmpty()) return false;
        ShadowActivity s = shadowOf(top());
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        // Robolectric logs each start in both lists: take it from both, so it is opened once.
        Intent plain = shadowOf(app()).getNextStartedActivity();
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
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            // the user taps Allow
            String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app()).grantPermissions(names);
            shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            return true;
        }
        if (next != null) {
            System.out.println("(intent for another app: " + next.intent + ")");
            if (next.requestCode >= 0) {
                waiting = next;
                waitingActivity = top();
            }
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
        // As on Android: the finished one pauses, the one below gets its result and resumes, then the finished one goes.
        try {
            c.pause();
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
        try {
            c.stop().destroy();
        } catch (RuntimeException e) {
            // already destroyed
        }
    }

    /** The top activity's uppermost shown and attached window: a popup menu or dialog over it, else its own. */
    public View root() {
        View decor = top().getWindow().getDecorView();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != decor; i--)
            if (activityOf(windows.get(i).getContext()) == top() && windows.get(i).isShown() && windows.get(i).isAttachedToWindow()) return windows.get(i);
        return decor;
    }

    /** The activity a window's context wraps, else the innermost context it wraps. */
    static Context activityOf(Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The top activity's last shown dialog that is still showing (one shown later may be gone already). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && activityOf(shown.get(i).getContext()) == top()) return shown.get(i);
        return null;
    }

    /** The shown view with that id name, else the shown text view with that text (one that is not a field first). */
    public View find(String target) {
        int id = id(target);
        View v = id == 0 ? null : find(root(), f -> f.getId() == id);
        if (v == null) v = find(root(), f -> !(f instanceof EditText) && text(f, target));
        return v != null ? v : find(root(), f -> text(f, target));
    }

    /** The resource id of an id name, or 0. */
    static int id(String name) {
        return app().getResources().getIdentifier(name, "id", "com.tellatra.zabanak2");
    }

    static boolean text(View v, String text) {
        return v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text);
    }

    /** The first shown view that matches, as the user sees them: of a pager, only its current page. */
    static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!onPage(g, g.getChildAt(i))) continue;
                View f = find(g.getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** False for the pages beside a pager's current one, which it keeps attached. */
    static boolean onPage(ViewGroup g, View child) {
        if (!(g instanceof ViewPager)) return true;
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
        return lp.isDecor || (int) ReflectionHelpers.getField(lp, "position") == ((ViewPager) g).getCurrentItem();
    }

    /** The view that find gives; an error if there is none. */
    View view(String target) {
        View v = find(target);
        if (v == null) throw new IllegalArgumentException("no view " + target);
        return v;
    }

    /** The text of the view that find gives. */
    public String text(String target) {
        return ((TextView) view(target)).getText().toString();
    }

    /** The text of the view with that id inside root (a list row, the widget). */
    public static String textIn(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public Driver tap(String target) {
        View v = view(target);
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
        View v = view(target);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return settle();
    }

    public Driver type(String target, String text) {
        ((TextView) view(target)).setText(text);
        return settle();
    }

    public Driver back() {
        View w = root();
        Dialog d = dialog();
        if (d != null && w == d.getWindow().getDecorView()) d.onBackPressed();
        else if (w == top().getWindow().getDecorView()) top().onBackPressed();
        else { // a popup closes on the back key
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return settle();
    }

    /** Picks an item of the options menu (the action bar's items and overflow) by its title. */
    public Driver option(String title) {
        Menu menu = new MenuBuilder(top());
        top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return settle();
            }
            titles.add(menu.getItem(i).getTitle());
        }
        throw new IllegalArgumentException("no option " + title + " in " + titles);
    }

    /** Swipes the shown pager to its next page, or its previous one. */
    public Driver swipe(boolean back) {
        ViewPager pager = (ViewPager) find(root(), v -> v instanceof ViewPager);
        if (pager == null) throw new IllegalStateException("no pager shown");
        pager.setCurrentItem(pager.getCurrentItem() + (back ? -1 : 1), true);
        return settle();
    }

    /** Moves a seek bar to progress N or a rating bar to N stars, as a drag does; sets a time picker to HH:MM. */
    public Driver set(String target, String value) {
        View v = view(target);
        if (v instanceof TimePicker) {
            ((TimePicker) v).setHour(Integer.parseInt(value.split(":")[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(value.split(":")[1]));
            return settle();
        }
        int n = Integer.parseInt(value);
        if (v instanceof RatingBar) n = n * ((RatingBar) v).getMax() / ((RatingBar) v).getNumStars();
        ReflectionHelpers.callInstanceMethod(v, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(v, "setProgressInternal", ClassParameter.from(int.class, n),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(v, "onStopTrackingTouch");
        return settle();
    }

    /** Returns a picked file to the activity that waits for another app's answer (an image chooser). */
    public Driver pick(String file) {
        if (waiting == null) throw new IllegalStateException("no app waits for a file");
        shadowOf(waitingActivity).receiveResult(waiting.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(file))));
        waiting = null;
        return settle();
    }

    /** Chooses a file in the app's file picker dialog: the file marked, then its Select button. */
    public Driver choose(String path) {
        ((FilePickerDialog) dialog()).markFiles(Collections.singletonList(path));
        return tap("select");
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(app()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (; toastsSeen < shown.size(); toastsSeen++) texts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        return texts;
    }

    public Driver drawer() {
        DrawerLayout dl = (DrawerLayout) top().findViewById(R.id.drawer_layout);
        if (dl == null) throw new IllegalStateException("no drawer here");
        dl.openDrawer(GravityCompat.START, false);
        return settle();
    }

    /** Picks a drawer item by its id name, as a tap on it does. */
    public Driver menu(String item) {
        NavigationView nav = (NavigationView) top().findViewById(R.id.nav_view);
        if (nav == null) throw new IllegalStateException("no drawer here");
        nav.getMenu().performIdentifierAction(id(item), 0);
        return settle();
    }

    /** The visible views with their ids and texts, one a line. */
    public String dump() {
        StringBuilder b = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        dump(root(), 0, b);
        return b.toString();
    }

    static void dump(View v, int depth, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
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
            for (int i = 0; i < g.getChildCount(); i++) if (onPage(g, g.getChildAt(i))) dump(g.getChildAt(i), depth + 1, b);
        }
    }

    public Driver shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(root()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    /** Draws a window at the clock's time, as a frame does: ended animations show their end, scrolls and drags move on. */
    static Bitmap draw(View v) {
        Bitmap bm = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        v.draw(new Canvas(bm));
        return bm;
    }

    // ------------------------------------------------ what the launcher and the device do

    /** The launcher's widget host: an update for the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    int widgetId = -1;

    /** The app's home-screen widget, placed as a launcher places it the first time. */
    public View widget() {
        ShadowAppWidgetManager m = shadowOf(AppWidgetManager.getInstance(app()));
        if (widgetId < 0) widgetId = m.createWidget(zabanakWidget.class, R.layout.zabanak_widget);
        return m.getViewFor(widgetId);
    }

    /** Taps a view of the widget (its PendingIntent goes to the app). */
    public Driver widgetTap(String target) {
        widget().findViewById(id(target)).performClick();
        return settle();
    }

    /** Moves the clock to the next alarm the app set and delivers it to its receiver. */
    public Driver alarm() {
        ShadowAlarmManager am = alarms();
        ShadowAlarmManager.ScheduledAlarm next = am.peekNextScheduledAlarm();
        if (next == null) throw new IllegalStateException("no alarm set");
        long wait = next.triggerAtTime - System.currentTimeMillis();
        if (wait > 0) later(Duration.ofMillis(wait));
        System.out.println("alarm: " + describe(next));
        am.fireAlarm(next);
        return settle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static String describe(ShadowAlarmManager.ScheduledAlarm a) {
        return new Date(a.triggerAtTime) + " " + shadowOf(a.operation).getSavedIntent().getExtras();
    }

    /** The phone started again: BOOT_COMPLETED goes to the app's receivers. */
    public Driver boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        return settle();
    }

    /** The posted notifications and the next alarm, as the status bar and the system's alarm list show them. */
    public String device() {
        StringBuilder b = new StringBuilder();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            b.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        return b.append(next == null ? "no alarm set" : "next alarm: " + describe(next)).append('\n').toString();
    }

    /**
     * Moves the device clock on. The start command runs under libfaketime, which reads the clock's offset from
     * the file that FAKETIME_TIMESTAMP_FILE names (at most a second later).
     */
    public Driver later(Duration d) {
        String file = System.getenv("FAKETIME_TIMESTAMP_FILE");
        long before = System.currentTimeMillis();
        try {
            Path p = Paths.get(file);
            long offset = Files.exists(p) ? Long.parseLong(Files.readString(p).trim().replace("+", "")) : 0;
            Files.writeString(p, "+" + (offset + d.getSeconds()) + "\n");
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("the clock can't be moved here: " + e);
        }
        for (int i = 0; i < 50 && System.currentTimeMillis() - before < d.toMillis(); i++) sleep(100);
        if (System.currentTimeMillis() - before < d.toMillis()) throw new IllegalStateException("the clock did not move: is libfaketime installed?");
        return settle();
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
