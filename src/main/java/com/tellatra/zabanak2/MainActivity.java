/*
 * Runs the app's main screen. onCreate loads saved settings from the "setting" preferences into
 * the static fields of app, applies locale and theme, builds the navigation drawer, toolbar and a
 * slide-up panel for choosing the study mode, and puts either mainFragment_new or
 * mainFragmentLearn into the main frame depending on app.learnMode. Subscription state is
 * app.expiration, a Unix time in seconds, which many handlers compare with the current time to
 * lock features, colour the expiry label and start or stop the blinking VIP icon in lightTapsel.
 * refreshNet posts device and usage data to app.serverMain once per process and writes the
 * returned profile back into app, the preferences and the drawer header. searchBar swaps the main
 * frame for a search fragment, and changeLearnMode keeps the panel titles, icons and the toolbar's
 * group picker in step with the current mode.
 */
package com.tellatra.zabanak2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Also serves as the drawer's item listener. onCreate registers it with the NavigationView, so
 * onNavigationItemSelected gets every drawer tap.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These statics belong to the class, not to one instance. They keep their values when the
     * activity is recreated, for example by the night-mode restart. sizeFont starts at 20 and is
     * reloaded from the "sizefont" preference in every onCreate.
     */
    public static int level = 0, sizeFont = 20;
    /**
     * mode is set to true at the start of every onCreate.
     */
    public static boolean mode = true, modeFirst = false;
    /**
     * First makes refreshNet run only on the first onCreate in a process. firstRate is cleared
     * once the current time passes app.startDataTime.
     */
    public static boolean First = true, firstRate = true;
    /**
     * These static view references are reassigned on each onCreate. They always point at the views
     * of the most recently created MainActivity.
     */
    public static DrawerLayout drawer;
    public static ImageView imgAcievemntStatus;
    public static TextView txtCountNormal, txtCountDifficult;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Launch counter. onCreate reads it from the "count" preference, adds one and saves it, and
     * refreshNet sends it to the server.
     */
    int count = 0;
    TextView txtUserName, txtCoin, txtExpaired;
    Switch switch_nightMode, switch_speedMode;
    ImageView imgProfile, imgIcon, imgIcon2;
    /**
     * Id of the currently selected user group, read from the "group" preference. It is matched
     * against dbMain.getAllUser ids to show the group's name in the toolbar.
     */
    int idUser = 0;
    /**
     * Holds the mainFragment_new in the main frame. It is null before the first one is created and
     * after the Learn button swaps in mainFragmentLearn, which makes the Normal and Difficult
     * buttons build a fresh fragment instead of refreshing.
     */
    mainFragment_new _mainFragment = null;
    /**
     * Assigned only when searchBar opens the search view. The editor action and searchBar both
     * call search on it.
     */
    fragment_mymemory_translated _fragment_search;
    /**
     * Two click handlers for the toolbar's group picker. clickDrowpDownUser lists user groups and
     * clickDrowpDownChild lists learning groups; onCreate and changeLearnMode bind one of them
     * based on app.learnMode.
     */
    View.OnClickListener clickDrowpDownChild, clickDrowpDownUser;
    CardView btnChangMode;
    ImageView btnSearch, btnDrwopDown, imgVip;
    EditText editText_search;
    /**
     * Set by the first back press while the search view is hidden. A Handler clears it 2000 ms
     * later, so only a second press within that window leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    RelativeLayout btnSlideUpNormal, btnSlideUpLearn, btnSlideUpDifficult, btnSlideUpSpeedMode, btnAchievemnt;
    FrameLayout frame_main;
    TextView txtUser, txtSlideTitle1, txtSlideTitle2, txtSlideUpPlus;
    MenuItem nav_buySubsciption, nav_login, menu_site;
    SharedPreferences sh;
    /**
     * Loaded from the "autoStart_subscription" preference, default true. When false, the locked
     * Difficult and Speed buttons no longer open the subscription dialog automatically.
     */
    boolean autoStart_subscription;
    /**
     * Re-syncs both header switches with app.nightMode and app.speedMode each time the activity
     * becomes visible. The null check covers the case where the switches have not been looked up.
     * setChecked fires a switch's change listener when the state differs, and the night-mode
     * listener then saves the value and may restart the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (switch_nightMode != null) {
            switch_nightMode.setChecked(app.nightMode);
            switch_speedMode.setChecked(app.speedMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applies the theme chosen by app.getTheme before any layout is inflated by setContentView
        // further down.
        setTheme(app.getTheme(getApplicationContext()));

        MainActivity.mode = true;

        final Intent startingIntent = getIntent();
        if (startingIntent != null) {

            // onCreate already runs on the UI thread, so runOnUiThread executes this block at once
            // rather than queuing it. It handles the optional "url" and "msg" extras of the
            // launching intent, which is how a notification or external link can open a page or
            // show a message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (startingIntent.getStringExtra("url") != null) {
                        try {
                            // Adds CATEGORY_BROWSABLE and clears the component and selector, so
                            // only the parsed URI decides which app handles it. If no app can
                            // handle it, ActivityNotFoundException is swallowed and startup
                            // continues.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(startingIntent.getStringExtra("url")));
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setComponent(null);
                            browserIntent.setSelector(null);
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException ignored) {

                        }
                    }
                    if (startingIntent.getStringExtra("msg") != null) {
                        // Shows the message in a dialog that cannot be cancelled by back or
                        // outside taps. The OK button has an empty handler and only dismisses the
                        // dialog. Prefixing "" turns the string into a plain String before it is
                        // shown.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.message))
                                .setMessage("" + startingIntent.getStringExtra("msg"))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        })
                                .create().show();
                    }

                }
            });

        }

        // Calls FontsOverride with the MONOSPACE slot and the asset font IRANSansMobile.ttf.
        // attachBaseContext also wraps the context with Calligraphy for font handling.
        FontsOverride.setDefaultFont(this, "MONOSPACE",
                "IRANSansMobile.ttf");

        // All settings below come from the private "setting" preferences file. The same sh
        // instance is reused by the click handlers and by refreshNet.
        sh = getSharedPreferences("setting",
                MODE_PRIVATE);

        // Compared with app.first further down to decide whether the help activity must be shown.
        final int first = sh.getInt(app.sh_First, 0);
        app.learnMode = sh.getInt("learnMode", 0);
        app.learn_id = sh.getInt("learn_id", 1);

        boolean help = sh.getBoolean("help_enable", true);
        app.enable_sound = sh.getBoolean("enableSound", true);
        app.flip = sh.getBoolean("flip", false);
        sizeFont = sh.getInt("sizefont", 20);
        // Loads the level length of the currently selected group through dbMain.getUser. The group
        // id falls back to 1 when "group" is unset.
        app.lenghLevel = dbMain.getUser(sh.getInt("group", 1), this).lenghLevel;

        app.rateApp = sh.getBoolean("_rate_", false);
        sh.getBoolean("_rate2", false);
        count = sh.getInt("count", 0);
        // This editor she is kept open for reuse. The OneSignal id callback and the first-open
        // trial block later write through the same instance.
        final SharedPreferences.Editor she = sh.edit();
        count++;
        she.putInt("count", count);
        she.apply();
        // Parses the market code from a string resource. A non-numeric resource value would throw
        // NumberFormatException here. The market decides the default language below and which
        // contact channel the drawer's contact item opens.
        app.market = Integer.parseInt(getString(R.string.market));

        app.enable_animation = sh.getBoolean("enableAnimation", true);
        app.enable_Convert = sh.getBoolean("enableConvert", false);
        app.enable_BackupAuto = sh.getBoolean("enableBackupAuto", false);
        app.enable_Time = sh.getBoolean("enableTime", true);
        app.enable_notifaction_dailyGoal = sh.getBoolean("enable_notifaction_dailyGoal", false);
        app.enable_notifaction = sh.getBoolean("enable_notifaction", true);
        app.name = sh.getString("name", "0");
        app.userName = sh.getString("user", "");
        app.key = sh.getString("key", "");
        app.mail = sh.getString("mail", "");
        app.user_id = sh.getString("user_id", "");
        app.imgProfile = sh.getString("profile", "");
        app.share_code = sh.getString("share_code", "");
        app.expiration = sh.getInt("expaired", 0);
        app.share_enable = sh.getInt("invitation", 0);
        // The following fields mirror what refreshNet later receives from the server. They are
        // loaded here so the drawer shows the last known values before the network reply arrives
        // or if the request fails.
        app.coin = sh.getInt("coins", 0);
        app.ads_enable = sh.getInt("ads_enable", 0);
        app.tokken = sh.getString("token", "");
        app.guest = sh.getInt("guest", 1);
        app.maxDailyGoal = sh.getInt("maxDailyGoal", 20);
        app.verb = sh.getBoolean("verb", true);
        app.speedMode = sh.getBoolean("speedMode", false);
        app.nightMode = sh.getBoolean("nightMode", false);
        app.randomSort = sh.getBoolean("randomSort", false);
        app.autoSoundPlay = sh.getBoolean("autoSoundPlay", true);
        app.enable_autoDownload = sh.getBoolean("enable_autoDownload", true);
        // Stored as seconds, like app.expiration. The preference key is spelled "startDataTiem",
        // and the first-open block writes the same key.
        app.startDataTime = sh.getInt("startDataTiem", 0);
        app.fcm_id = sh.getString("fcm_id", "");
        app.oneSignal_id = sh.getString("oneSignal_id", "");

        // When false, the file-to-database import further down runs behind a progress dialog.
        boolean fileTodata = sh.getBoolean("fileTodata", false);

        autoStart_subscription = sh.getBoolean("autoStart_subscription", true);


        // True only for a first-open trial grant, which the runOnUiThread block further down
        // applies and then clears.
        final boolean firstOpenSliding = sh.getBoolean("firstOpenSliding", false);

        app.firstHelpLevel = sh.getBoolean("firstHelpLevel", true);
        app.firstHuman = sh.getBoolean("firstHuman", true);

        String lan;
        // For markets 0 and 2 the language defaults to "fa". For other markets it defaults to
        // empty, and the empty value skips the override so the device locale stays in effect.
        if (app.market == 0 || app.market == 2) {
            lan = sh.getString("lan", "fa");
        } else {
            lan = sh.getString("lan", "");

        }
        if (!lan.equals("")) {

            // Sets the JVM default locale and updates the base context's resources, so later
            // getString calls in this activity resolve against the chosen language.
            Locale locale = new Locale(lan);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // A false "status_token" preference opens dialog_buy_cheker. The same flag also suppresses
        // the automatic subscription dialog in the Difficult and Speed handlers.
        if (!sh.getBoolean("status_token", true)) {
            new dialog_buy_cheker(this).show();
        }

        // Analytics and crash reporting are set up only when a FirebaseApp has been initialised.
        // This avoids calling FirebaseAnalytics.getInstance without a default app.
        if (!FirebaseApp.getApps(this).isEmpty()) {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("start_app", "start_app");
            mFirebaseAnalytics.logEvent("Main_Activity", bundle);
            FirebaseCrash.getInstance(FirebaseApp.getInstance());

        }

        // startDataTime is in seconds and is widened to long before multiplying by 1000 so the
        // millisecond value cannot overflow int. Once that moment has passed, firstRate is cleared
        // for the rest of the process.
        if (System.currentTimeMillis() >= ((long) app.startDataTime * 1000) && firstRate) {
            firstRate = false;
        }

        // The help activity opens when the stored first-run marker is below app.first, or when
        // help is still enabled. Both branches do the same thing. They also set
        // mainFragment_new.IsRefresh so the main fragment reloads after help closes.
        if (first < app.first) {
            Intent it = new Intent(getApplicationContext(), activity_help.class);
            startActivity(it);
            mainFragment_new.IsRefresh = true;

        } else if (help) {
            Intent it = new Intent(getApplicationContext(), activity_help.class);
            startActivity(it);
            mainFragment_new.IsRefresh = true;

        }

        if (!fileTodata) {
            // Passes a TimerTask as a plain Runnable; it runs at once on the UI thread. The
            // ProgressDialog cannot be cancelled and is handed to AsyncTaskfileToData, which is
            // started with a single empty-string argument.
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.pleaseWait));
                    dialog.show();
                    AsyncTaskfileToData asyncTaskfileToData = new AsyncTaskfileToData(dialog);
                    asyncTaskfileToData.execute("");
                }
            });
        }

        // View lookups must follow setContentView; findViewById before this point would return
        // null.
        setContentView(R.layout.activity_main_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's hamburger icon to the drawer. syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The header views (profile image, name, switches, coin and expiry labels) live inside
        // header 0 of the NavigationView, so they are found through the header rather than the
        // activity.
        View header = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        try {

            // Tints the settings_plus drawer icon green. Any exception, such as a missing item or
            // icon, is ignored and leaves the icon untinted.
            navigationView.getMenu().findItem(R.id.nav_settings_plus).getIcon().setColorFilter(Color.parseColor("#009F0A"), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) {

        }
        nav_buySubsciption = menu.findItem(R.id.nav_buySubsciption);

        nav_login = menu.findItem(R.id.nav_login);
        menu_site = menu.findItem(R.id.nav_file_web);
        // The web-import item is always hidden here. onNavigationItemSelected still handles its
        // id.
        menu_site.setVisible(false);

        imgProfile = (ImageView) header.findViewById(R.id.nav_header_imageView);
        txtUserName = (TextView) header.findViewById(R.id.nav_header_UserName);
        switch_nightMode = (Switch) header.findViewById(R.id.nav_header_switchNightMode);
        switch_speedMode = (Switch) header.findViewById(R.id.nav_header_switchSpeedMode);
        txtCoin = (TextView) header.findViewById(R.id.nav_header_txtCoin);
        txtExpaired = (TextView) header.findViewById(R.id.nav_header_txtExpaired);
        LinearLayout ll_coin = (LinearLayout) header.findViewById(R.id.nav_header_llCoin);
        Button btnProfile = (Button) header.findViewById(R.id.nav_header_btnProfile);

        // The switches are set before their change listeners are attached further down. This way
        // loading the saved state does not trigger the save, restart or subscription dialog in
        // those listeners.
        switch_nightMode.setChecked(app.nightMode);
        switch_speedMode.setChecked(app.speedMode);

        btnSlideUpNormal = (RelativeLayout) findViewById(R.id.main_fragment_slideUp_btnNormal);
        btnSlideUpLearn = (RelativeLayout) findViewById(R.id.main_fragment_slideUp_btnLearn);
        btnSlideUpDifficult = (RelativeLayout) findViewById(R.id.main_fragment_slideUp_btnDifficult);
        btnSlideUpSpeedMode = (RelativeLayout) findViewById(R.id.main_fragment_slideUp_btnSpeedMode);
        imgIcon = (ImageView) findViewById(R.id.main_fragment_imgIcon);
        imgIcon2 = (ImageView) findViewById(R.id.main_fragment_imgIcon2);
        txtCountNormal = (TextView) findViewById(R.id.main_fragment_txtCountNormal);
        txtCountDifficult = (TextView) findViewById(R.id.main_fragment_txtCountDifficult);
        txtSlideTitle1 = (TextView) findViewById(R.id.main_fragment_txtSlideUpTitle1);
        txtSlideTitle2 = (TextView) findViewById(R.id.main_fragment_txtSlideUpTitle2);
        txtSlideUpPlus = (TextView) findViewById(R.id.main_fragment_txtSlideUpPlus);
        RelativeLayout slideView_btnClose = (RelativeLayout) findViewById(R.id.slideView_btnClose);


        // btnChangMode opens the slide-up mode panel. It is hidden while the panel is up and shown
        // again when the panel closes or a mode is picked.
        btnChangMode = (CardView) findViewById(R.id.main_fragment_changeMode);
        final View slideView = findViewById(R.id.slideView);
        final View slideViewBack = findViewById(R.id.slideViewBack);

        OneSignal.startInit(this).init();
        // Runs when OneSignal reports its ids. The user id is kept in app.oneSignal_id for the
        // next refreshNet request and saved under "oneSignal_id" through the shared editor she.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                app.oneSignal_id = userId;
                she.putString("oneSignal_id", "" + userId);
                she.apply();
            }
        });

        JSONObject tags = new JSONObject();
        try {
            tags.put("packageName", "" + getPackageName());
            // Whole days left on the subscription, truncated toward zero. Example: expiration 10.5
            // days ahead gives 907200000 ms / 86400000 = 10, so isBuy is true and the buy item is
            // hidden. Expiration 3 days ahead gives 3, which keeps the buy item and turns on the
            // blinking VIP icon.
            int day = (int) (((long) app.expiration * 1000 - System.currentTimeMillis()) / 86400000);
            if (day > 7) {
                nav_buySubsciption.setVisible(false);
                lightEnable = false;
                tags.put("isBuy", true);
            } else {
                tags.put("isBuy", false);
                // The check on lightEnable keeps lightTapsel from starting a second animation loop
                // while one is already running.
                if (!lightEnable) {
                    lightEnable = true;
                    lightTapsel();

                }
            }
            tags.put("mode", "" + app.market);
            tags.put("name", "" + app.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the collected tags (package, purchase state, market and name) to OneSignal. A
        // JSONException stops filling tags, but whatever was already put is still sent.
        OneSignal.sendTags(tags);

        // Builds the bottom slide-up panel for mode selection. It starts hidden, with gestures and
        // the library's logging enabled.
        final SlideUp slideUp = new SlideUpBuilder(slideView)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        // Fades the dim backdrop as the panel moves. The backdrop's alpha is 1 -
                        // percent/100, so 0 gives fully opaque, 50 gives 0.5 and 100 gives fully
                        // transparent.
                        slideViewBack.setAlpha(1 - (percent / 100));
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // When the panel is gone, the mode button comes back and the backdrop is
                        // removed so it no longer catches taps. When the panel becomes visible,
                        // the backdrop is shown again.
                        if (visibility == View.GONE) {
                            btnChangMode.setVisibility(View.VISIBLE);
                            slideViewBack.setVisibility(View.GONE);
                        }

                        if (visibility == View.VISIBLE) {
                            slideViewBack.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build();
        btnChangMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangMode.setVisibility(View.GONE);
                slideUp.show();
            }
        });

        // Tapping the dim backdrop closes the panel.
        slideViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUp.hide();
                btnChangMode.setVisibility(View.VISIBLE);

            }
        });
        // The close button only hides the panel. The panel's GONE callback then restores the mode
        // button and hides the backdrop.
        slideView_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUp.hide();

            }
        });
        // Normal mode (learnMode 0) is available without a subscription. It is saved, the panel
        // and toolbar are updated through changeLearnMode, and the main fragment is created if
        // absent or otherwise refreshed in place.
        btnSlideUpNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChangMode.setVisibility(View.VISIBLE);
                slideUp.hide();
                app.learnMode = 0;
                SharedPreferences.Editor shE = sh.edit();
                shE.putInt("learnMode", app.learnMode);
                shE.apply();
                changeLearnMode();

                if (_mainFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    _mainFragment = new mainFragment_new();
                    ft.replace(R.id.activity_frame_main,
                            _mainFragment);
                    ft.commit();
                } else {
                    _mainFragment.RefreshData();
                }
            }
        });
        btnSlideUpDifficult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Difficult mode needs an active subscription. The comparison is in milliseconds,
                // since expiration is stored in seconds. Once expired, the label turns red and, if
                // auto-start is allowed and the token status is fine, the subscription dialog
                // opens with its checkbox enabled. The mode is left unchanged in that case.
                if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                    txtExpaired.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
                    txtExpaired.setText(getString(R.string.expiredEnd));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (autoStart_subscription && sh.getBoolean("status_token", true)) {
                                final dialog_subscription _dialog_subscription = new dialog_subscription(MainActivity.this);
                                if (!_dialog_subscription.isShowing()) {
                                    _dialog_subscription.enableCheckBox = true;
                                    _dialog_subscription.show();
                                }
                            }
                        }
                    });

                } else {
                    btnChangMode.setVisibility(View.VISIBLE);
                    slideUp.hide();
                    // learnMode 1 is saved and applied the same way as Normal mode. If
                    // mainFragment_new already exists it is refreshed, not replaced.
                    app.learnMode = 1;
                    SharedPreferences.Editor shE = sh.edit();
                    shE.putInt("learnMode", app.learnMode);
                    shE.apply();
                    changeLearnMode();

                    if (_mainFragment == null) {
                        FragmentManager fm = getSupportFragmentManager();
                        _mainFragment = new mainFragment_new();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.activity_frame_main,
                                _mainFragment);
                        ft.commit();
                    } else {
                        _mainFragment.RefreshData();
                    }
                }


            }
        });

        // Speed mode is also locked behind the subscription, with the same expired handling as
        // Difficult. When unlocked, each tap flips app.speedMode and saves it. changeLearnMode
        // then updates the second panel line.
        btnSlideUpSpeedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                    txtExpaired.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
                    txtExpaired.setText(getString(R.string.expiredEnd));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (autoStart_subscription && sh.getBoolean("status_token", true)) {
                                final dialog_subscription _dialog_subscription = new dialog_subscription(MainActivity.this);
                                if (!_dialog_subscription.isShowing()) {
                                    _dialog_subscription.enableCheckBox = true;
                                    _dialog_subscription.show();
                                }
                            }
                        }
                    });

                } else {

                    btnChangMode.setVisibility(View.VISIBLE);
                    slideUp.hide();
                    app.speedMode = !app.speedMode;
                    SharedPreferences.Editor shE = sh.edit();
                    shE.putBoolean("speedMode", app.speedMode);
                    shE.apply();

                    changeLearnMode();
                }

            }
        });

        // Learn mode (learnMode 2) always replaces the main frame with a new mainFragmentLearn.
        // _mainFragment is cleared so that going back to Normal or Difficult builds a fresh
        // mainFragment_new.
        btnSlideUpLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChangMode.setVisibility(View.VISIBLE);
                slideUp.hide();
                app.learnMode = 2;
                SharedPreferences.Editor shE = sh.edit();
                shE.putInt("learnMode", app.learnMode);
                shE.apply();
                changeLearnMode();

                _mainFragment = null;
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.activity_frame_main,
                        new mainFragmentLearn());
                ft.commit();

            }
        });

        // Saves the night-mode choice first. Then, without a subscription, it shows the
        // subscription dialog. With an active subscription, it finishes and restarts this activity
        // so onCreate runs again with the new value.
        switch_nightMode
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferences.Editor she = sh.edit();
                        app.nightMode = b;
                        she.putBoolean("nightMode", b);
                        she.apply();
                        if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                            new dialog_subscription(MainActivity.this).show();
                        } else {
                            finish();
                            startActivity(new Intent(MainActivity.this, MainActivity.class));
                        }
                    }
                });
        // The speed choice is saved even when the subscription has expired; the dialog is only
        // shown alongside. changeLearnMode resets app.speedMode in memory while expired.
        switch_speedMode
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                            new dialog_subscription(MainActivity.this).show();
                        }
                        SharedPreferences.Editor she = sh.edit();

                        app.speedMode = b;
                        she.putBoolean("speedMode", b);
                        she.apply();

                    }
                });


        // First-open trial: expaired is set to now + 86400 s (one day), and startDataTiem to now +
        // 259200 s (three days). For example, if now is 1,000,000 s, they become 1,086,400 and
        // 1,259,200. commit writes synchronously. app.expiration was already read above, so the
        // new value is used from the next load of the preference.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firstOpenSliding) {
                    int freeTime = (int) (System.currentTimeMillis() / 1000 + 86400);
                    she.putInt("expaired", freeTime);
                    she.putInt("startDataTiem", (int) (System.currentTimeMillis() / 1000 + (86400 * 3)));
                    she.putBoolean("firstOpenSliding", false);
                    she.commit();
                }
            }
        });

        // Formats the expiry time as yyyy/MM/dd under the default locale. A stored value of 0
        // formats as the epoch date, but the expired check further down then replaces the label
        // with the expired text.
        Date date = new Date((long) app.expiration * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String var = dateFormat.format(date);
        txtExpaired.setText(String.valueOf(getString(R.string.expiredTo)
                + var));

        idUser = sh.getInt("group", 1);

        // Guests (guest == 1) see the saved display name and a sign-up/login drawer item.
        // Signed-in users see their user name and a circular profile image loaded by Glide, and
        // the login item is hidden.
        if (app.guest == 1) {
            txtUserName.setText(String.valueOf(app.name));
            nav_login.setTitle(getString(R.string.signUpOrLogin));
            nav_login.setIcon(R.drawable.ic_social_person_add);

        } else {
            nav_login.setTitle(getString(R.string.profile));
            nav_login.setVisible(false);
            nav_login.setIcon(R.drawable.ic_action_account_circle_large);

            txtUserName.setText(String.valueOf(app.userName));
            Glide.with(getApplicationContext()).load(app.imgProfile).placeholder(R.drawable.ic_action_account_circle_large)
                    .transform(new CircleTransform(getApplicationContext())).into(imgProfile);
        }


        {
            // Looks up the toolbar's custom controls. The search field and the achievement status
            // dot start hidden.
            btnSearch = (ImageView) toolbar.findViewById(R.id.tool_bar_btnSearch);
            btnDrwopDown = (ImageView) toolbar.findViewById(R.id.tool_bar_btnDrowpDpwn);
            editText_search = (EditText) toolbar.findViewById(R.id.tool_bar_editText_search);
            btnAchievemnt = (RelativeLayout) toolbar.findViewById(R.id.tool_bar_btnAciveent);
            imgAcievemntStatus = (ImageView) toolbar.findViewById(R.id.tool_bar_imgAchievemntStatus);
            imgAcievemntStatus.setVisibility(View.GONE);
            editText_search.setVisibility(View.GONE);


            imgVip = (ImageView) findViewById(R.id.toolbar_imgVip);
            // The VIP icon opens the purchase screen. Any exception from starting it is ignored.
            imgVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(getApplicationContext(), activity_buy_special.class));
                    } catch (Exception e) {

                    }
                }
            });
            // Starts or stops the VIP icon blink based on lightEnable. The subscription check
            // above clears lightEnable when more than 7 days are left, which makes this call hide
            // the icon.
            lightTapsel();


            // Opening the profile clears the achievement dot. The profile is opened with user_id
            // "-1" plus the current image and user name.
            btnAchievemnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgAcievemntStatus.setVisibility(View.GONE);
                    Intent it = new Intent(MainActivity.this, activity_profile.class);
                    it.putExtra("user_id", "-1");

                    it.putExtra("image", "" + app.imgProfile);
                    it.putExtra("user", "" + app.userName);
                    startActivity(it);
                }
            });
            frame_main = (FrameLayout) findViewById(R.id.activity_frame_main);
            txtUser = (TextView) toolbar.findViewById(R.id.tool_bar_txtUser);


        }

        // Colours the expiry label: red with the expired text once the expiry time has passed,
        // white otherwise.
        if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
            txtExpaired.setTextColor(ContextCompat.getColor(this, R.color.red));
            txtExpaired.setText(getString(R.string.expiredEnd));
        } else {
            txtExpaired.setTextColor(Color.WHITE);
        }
        // Whole 365-day years left on the subscription, where 31536000000 ms is 365 days. yars > 5
        // needs at least six full years. For example, 2200 days left gives 6, so the label
        // switches to the pro-subscription text instead of a date.
        int yars = (int) (((long) app.expiration * 1000 - System.currentTimeMillis()) / 31536000000L);
        if (yars > 5) {
            txtExpaired.setTextColor(Color.WHITE);
            txtExpaired.setText(getString(R.string.subscriptPro));
        }

        // While expired, tapping the expiry label opens the purchase screen. Otherwise it opens
        // the user's own profile with user_id "-1".
        txtExpaired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                    startActivity(new Intent(getApplicationContext(), activity_buy_special.class));
                } else {
                    Intent it = new Intent(MainActivity.this, activity_profile.class);
                    it.putExtra("user_id", "-1");

                    startActivity(it);
                }

            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgAcievemntStatus.setVisibility(View.GONE);
                Intent it = new Intent(MainActivity.this, activity_profile.class);
                it.putExtra("user_id", "-1");
                startActivity(it);

            }
        });

        // Shows the name of the group whose id matches the "group" preference. If there are no
        // groups, the toolbar shows the add text. If groups exist but none matches, the label
        // keeps its layout text.
        ArrayList<User_Flash> _arrayGroup_flash = dbMain.getAllUser(this);
        if (_arrayGroup_flash.size() > 0) {
            for (int i = 0; i < _arrayGroup_flash.size(); i++) {
                if (idUser == _arrayGroup_flash.get(i).id) {
                    txtUser.setText(_arrayGroup_flash.get(i).name);
                }
            }
        } else {
            txtUser.setText(getString(R.string.addPlus));

        }


        // Tapping the coin area always opens the subscription dialog, whatever the subscription
        // state.
        ll_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new dialog_subscription(MainActivity.this).show();


            }
        });

        clickDrowpDownUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the user groups on every tap so the popup reflects groups added or
                // removed since the last open.
                final ArrayList<User_Flash> _arrayListGroup_flash = dbMain.getAllUser(MainActivity.this);
                if (_arrayListGroup_flash.size() > 0) {

                    // Appends a sentinel entry with id -1 and the add text. It becomes the last
                    // popup item, and selecting it opens the add-group dialog instead of switching
                    // groups.
                    User_Flash _Remove = new User_Flash();
                    _Remove.id = -1;
                    _Remove.name = getString(R.string.addPlus);


                    _arrayListGroup_flash.add(_Remove);
                    PopupMenu popup = new PopupMenu(MainActivity.this, txtUser);


                    for (int i = 0; i < _arrayListGroup_flash.size(); i++) {
                        // Each menu item gets the group id as item id and the list index i as its
                        // order. The click handler maps the item back to its group through
                        // item.getOrder(), so the list must not change between building the popup
                        // and the click.
                        popup.getMenu().add(0, _arrayListGroup_flash.get(i).id, i, _arrayListGroup_flash.get(i).name);

                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Real groups, not ids -1 or -2, become the selected "group"
                            // preference. The main fragment reloads for the new group, and a top
                            // snackbar with a white background and black text confirms the switch.
                            if (_arrayListGroup_flash.get(item.getOrder()).id != -1 && _arrayListGroup_flash.get(item.getOrder()).id != -2) {

                                SharedPreferences sh = getSharedPreferences("setting",
                                        MODE_PRIVATE);
                                int sh_ID = sh.getInt("group", 1);

                                SharedPreferences.Editor shEditor = sh.edit();
                                shEditor.putInt("group", _arrayListGroup_flash.get(item.getOrder()).id);
                                shEditor.apply();
                                if (_mainFragment != null) {
                                    _mainFragment.RefreshData();
                                }
                                txtUser.setText(_arrayListGroup_flash.get(item.getOrder()).name);

                                TSnackbar snackbar = TSnackbar
                                        .make(findViewById(R.id.mainfragment_coordinatorLayoutt),
                                                getString(R.string.changeTo) + " " + _arrayListGroup_flash.get(item.getOrder()).name, TSnackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.WHITE);


                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.WHITE);

                                TextView txtSnakBar = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                txtSnakBar.setTextColor(Color.BLACK);
                                snackbar.show();

                            }

                            // After the add dialog closes, dialog_user_add.mode tells whether a
                            // group was added. If so, the last group returned by dbMain.getAllUser
                            // is treated as the new one: it is selected and run through the
                            // achievement check.
                            if (_arrayListGroup_flash.get(item.getOrder()).id == -1) {
                                final dialog_user_add _dialog_user_add = new dialog_user_add(MainActivity.this);
                                _dialog_user_add.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        if (!_dialog_user_add.mode) return;

                                        ArrayList<User_Flash> _arrayListUser = dbMain.getAllUser(MainActivity.this);
                                        SharedPreferences sh = getSharedPreferences("setting",
                                                MODE_PRIVATE);
                                        int sh_ID = sh.getInt("group", 1);

                                        SharedPreferences.Editor shEditor = sh.edit();
                                        shEditor.putInt("group", _arrayListUser.get(_arrayListUser.size() - 1).id);
                                        shEditor.apply();


                                        Achievemnt achievemntMain = new Achievemnt();
                                        achievemntMain.checkAchieveMents(_arrayListUser.get(_arrayListUser.size() - 1).id, getApplicationContext());

                                        txtUser.setText(_arrayListUser.get(_arrayListUser.size() - 1).name);

                                        TSnackbar snackbar = TSnackbar
                                                .make(findViewById(R.id.mainfragment_coordinatorLayoutt),
                                                        getString(R.string.changeTo) + " " + _arrayListUser.get(_arrayListUser.size() - 1).name, TSnackbar.LENGTH_LONG);
                                        snackbar.setActionTextColor(Color.WHITE);

                                        View snackbarView = snackbar.getView();
                                        snackbarView.setBackgroundColor(Color.WHITE);

                                        TextView txtSnakBar = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                        txtSnakBar.setTextColor(Color.BLACK);
                                        txtSnakBar.setTextColor(Color.BLACK);
                                        snackbar.show();
                                        if (_mainFragment != null) {
                                            _mainFragment.RefreshData();
                                        }

                                    }
                                });

                                _dialog_user_add.show();
                            }

                            return true;
                        }
                    });
                    popup.show();


                } else {
                    // With no user groups yet, the tap opens the add dialog directly. When a group
                    // is added, the last group in the list is selected and shown.
                    final dialog_user_add _dialog_user_add = new dialog_user_add(MainActivity.this);
                    _dialog_user_add.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (_dialog_user_add.mode) {
                                ArrayList<User_Flash> _arrayListUser = dbMain.getAllUser(MainActivity.this);
                                SharedPreferences sh = getSharedPreferences("setting",
                                        MODE_PRIVATE);
                                int sh_ID = sh.getInt("group", 1);

                                SharedPreferences.Editor shEditor = sh.edit();
                                shEditor.putInt("group", _arrayListUser.get(_arrayListUser.size() - 1).id);
                                shEditor.apply();


                                txtUser.setText(_arrayListUser.get(_arrayListUser.size() - 1).name);
                                if (_mainFragment != null) {
                                    _mainFragment.RefreshData();
                                }
                            }
                        }
                    });

                    _dialog_user_add.show();
                }

            }

        };

        // Same picker pattern for learning groups from dbMain.getAllGroup. No add entry is
        // appended here.
        clickDrowpDownChild = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<Group_public> _arrayListGroup_flash = dbMain.getAllGroup(MainActivity.this);

                if (_arrayListGroup_flash.size() > 0) {
                    PopupMenu popup = new PopupMenu(MainActivity.this, txtUser);

                    for (int i = 0; i < _arrayListGroup_flash.size(); i++) {
                        popup.getMenu().add(0, _arrayListGroup_flash.get(i).id, i, _arrayListGroup_flash.get(i).name);

                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A chosen learning group is saved as "learn_id" and copied to
                            // app.learn_id before the fragment is replaced. The new
                            // mainFragmentLearn is built after that, so it sees the new group. The
                            // snackbar text is green here.
                            if (_arrayListGroup_flash.get(item.getOrder()).id != -1 && _arrayListGroup_flash.get(item.getOrder()).id != -2) {

                                SharedPreferences sh = getSharedPreferences("setting",
                                        MODE_PRIVATE);
                                int sh_ID = sh.getInt("learn_id", 1);

                                SharedPreferences.Editor shEditor = sh.edit();
                                shEditor.putInt("learn_id", _arrayListGroup_flash.get(item.getOrder()).id);
                                app.learn_id = _arrayListGroup_flash.get(item.getOrder()).id;
                                shEditor.apply();

                                FragmentManager fm = getSupportFragmentManager();

                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.activity_frame_main,
                                        new mainFragmentLearn());
                                ft.commit();


                                txtUser.setText(_arrayListGroup_flash.get(item.getOrder()).name);

                                TSnackbar snackbar = TSnackbar
                                        .make(findViewById(R.id.mainfragment_coordinatorLayoutt),
                                                getString(R.string.changeTo) + " " + _arrayListGroup_flash.get(item.getOrder()).name, TSnackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.WHITE);

                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.WHITE);

                                TextView txtSnakBar = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                txtSnakBar.setTextColor(Color.parseColor("#009F0A"));
                                snackbar.show();

                            }

                            return true;
                        }
                    });
                    popup.show();


                } else {
                    // With no learning groups, the tap falls back to the add dialog for user
                    // groups. On success it selects the newest user group, the same as in
                    // clickDrowpDownUser.
                    final dialog_user_add _dialog_user_add = new dialog_user_add(MainActivity.this);
                    _dialog_user_add.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (_dialog_user_add.mode) {
                                ArrayList<User_Flash> _arrayListUser = dbMain.getAllUser(MainActivity.this);
                                SharedPreferences sh = getSharedPreferences("setting",
                                        MODE_PRIVATE);
                                int sh_ID = sh.getInt("group", 1);

                                SharedPreferences.Editor shEditor = sh.edit();
                                shEditor.putInt("group", _arrayListUser.get(_arrayListUser.size() - 1).id);
                                shEditor.apply();
                                txtUser.setText(_arrayListUser.get(_arrayListUser.size() - 1).name);
                                if (_mainFragment != null) {
                                    _mainFragment.RefreshData();
                                }
                            }
                        }
                    });

                    _dialog_user_add.show();
                }


            }

        };
        // Initial binding of the group picker for the restored mode. changeLearnMode rebinds it
        // each time the mode changes.
        if (app.learnMode != 2) {
            btnDrwopDown.setOnClickListener(clickDrowpDownUser);
            txtUser.setOnClickListener(clickDrowpDownUser);

        } else {
            btnDrwopDown.setOnClickListener(clickDrowpDownChild);
            txtUser.setOnClickListener(clickDrowpDownChild);

        }


        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar();

            }
        });
        // Swaps the search button icon as the text changes: an arrow when there is text (a tap
        // will search) and a clear icon when empty (a tap will close the search).
        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editText_search.getText().toString().length() > 0) {
                    btnSearch.setImageResource(R.drawable.ic_arrow_forward);
                } else {
                    btnSearch.setImageResource(R.drawable.ic_content_clear);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's search action runs the query in the search fragment. Returning true tells
        // the editor the action was consumed; other actions return false.
        editText_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    _fragment_search.search(editText_search.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });


        // Clears all of this app's notifications whenever the main screen is created.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


        // Places the starting fragment. On a fresh activity _mainFragment is null, so a new
        // mainFragment_new is created unless learnMode is 2, which uses mainFragmentLearn.
        if (app.learnMode != 2) {
            if (_mainFragment == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                _mainFragment = new mainFragment_new();
                ft.replace(R.id.activity_frame_main, _mainFragment);
                ft.commit();
            } else {
                _mainFragment.RefreshData();
            }
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_frame_main,
                    new mainFragmentLearn());
            ft.commit();
        }

        // First is static, so the server refresh happens only on the first onCreate in the
        // process. Activity restarts, such as the night-mode one, skip it.
        if (First) {
            First = false;
            refreshNet();
        }
        // Runs last because it needs the panel views, the toolbar label and both picker listeners,
        // which are all set up above.
        changeLearnMode();

    }

    @Override
    public void onBackPressed() {

        // Back has three steps: close an open drawer; otherwise, when search is closed, use the
        // two-press exit; otherwise clear the search text and call searchBar, which closes search
        // because the text is now empty.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (editText_search.getVisibility() == View.GONE) {

            if (doubleBackToExitPressedOnce) {
                // A second press within the window sends the user to the home screen with a HOME
                // intent instead of finishing the activity, so the task stays in the background.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } else {

            editText_search.setText("");
            searchBar();


        }


    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each drawer id opens its screen. Whatever the item, the drawer is closed and true is
        // returned to mark the item as selected.
        int id = item.getItemId();

        if (id == R.id.nav_add) {
            startActivity(new Intent(getApplicationContext(), activityAddQuery.class));
        }


        if (id == R.id.nav_market) {
            startActivity(new Intent(getApplicationContext(), activity_choice.class));
        }
        if (id == R.id.nav_login) {

            // Guests go to login. Signed-in users get the expiration screen instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (app.guest == 1) {
                        Intent it = new Intent(getApplicationContext(), activity_login.class);
                        startActivity(it);
                    } else {

                        startActivity(new Intent(MainActivity.this, activity_expiration.class));
                    }

                }
            });


        } else if (id == R.id.nav_add_custom) {

            Intent it = new Intent(getApplicationContext(), activityChangeFlashcard.class);
            it.putExtra("edit", false);
            // Opens the flashcard editor in create mode ("edit" false) with request code 0. This
            // class defines no onActivityResult.
            startActivityForResult(it, 0);

        } else if (id == R.id.nav_MyFlashCard) {
            startActivity(new Intent(getApplicationContext(), activity_myGroup.class));

        } else if (id == R.id.nav_board) {
            startActivity(new Intent(getApplicationContext(), activity_board.class));
        } else if (id == R.id.nav_examination) {

        } else if (id == R.id.nav_exel) {
            startActivity(new Intent(getApplicationContext(), activity_anki.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(getApplicationContext(), activity_settings.class));
        } else if (id == R.id.nav_rank) {

            // The rank screen needs an account, so guests are sent to login first.
            if (app.guest == 1) {
                Intent it = new Intent(getApplicationContext(), activity_login.class);
                startActivity(it);
            } else {
                startActivity(new Intent(getApplicationContext(), activity_rank.class));
            }

        } else if (id == R.id.nav_settings_plus) {
            startActivity(new Intent(getApplicationContext(), activity_settings_plus.class));
        } else if (id == R.id.nav_chart) {

            startActivity(new Intent(getApplicationContext(), activity_chart.class));
        } else if (id == R.id.nav_file_web) {

            startActivity(new Intent(getApplicationContext(), actvity_add_fromWeb.class));
        } else if (id == R.id.nav_gift) {

            startActivity(new Intent(getApplicationContext(), activity_shareCode.class));
        } else if (id == R.id.nav_buySubsciption) {

            startActivity(new Intent(getApplicationContext(), activity_buy_special.class));
        } else if (id == R.id.nav_ConnectToMe) {
            // The contact item depends on the market. Markets 0 and 2 open a chat link in a
            // browser-capable app, ignoring ActivityNotFoundException. Market 1 opens an email
            // chooser with a fixed subject. Other markets do nothing.
            if (app.market == 0 || app.market == 2) {

                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/INVITE_CODE"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ignored) {

                }

            }

            if (app.market == 1) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto: feedback@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
                startActivity(Intent.createChooser(emailIntent, "Send feedback"));
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Toggles the toolbar search. When closed, it opens search. When open, it either runs the
     * search (text present) or closes search (empty text). The click handler, the back handler and
     * the text watcher rely on this three-way behaviour.
     */
    public void searchBar() {

        if (editText_search.getVisibility() == View.GONE) {
            txtUser.setVisibility(View.GONE);
            btnDrwopDown.setVisibility(View.GONE);
            btnAchievemnt.setVisibility(View.GONE);
            // Clearing lightEnable and calling lightTapsel hides the VIP icon while search is
            // open. A running blink sees the flag at its next end callback and stops.
            lightEnable = false;
            lightTapsel();

            editText_search.setVisibility(View.VISIBLE);
            editText_search.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText_search, InputMethodManager.SHOW_IMPLICIT);
            btnSearch.setImageResource(R.drawable.ic_content_clear);


            findViewById(R.id.activity_frame_search).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_frame_main).setVisibility(View.GONE);
            btnChangMode.setVisibility(View.GONE);


            // A new search fragment is added to the search frame on each opening. The closing
            // branch removes it, so only one is attached at a time.
            _fragment_search = new fragment_mymemory_translated();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.activity_frame_search, _fragment_search).commit();
        } else {
            if (editText_search.getText().toString().length() > 0) {
                _fragment_search.search(editText_search.getText().toString());
            } else {
                btnChangMode.setVisibility(View.VISIBLE);
                editText_search.setVisibility(View.GONE);
                txtUser.setVisibility(View.VISIBLE);
                btnDrwopDown.setVisibility(View.VISIBLE);
                btnAchievemnt.setVisibility(View.VISIBLE);

                // On close, the VIP blink comes back only when at most 7 whole days of
                // subscription remain, using the same day arithmetic as onCreate.
                int day = (int) (((long) app.expiration * 1000 - System.currentTimeMillis()) / 86400000);
                if (day > 7) {
                    lightEnable = false;
                } else {
                    if (!lightEnable) {
                        lightEnable = true;
                        lightTapsel();

                    }
                }


                frame_main.requestLayout();
                btnSearch.setImageResource(R.drawable.ic_action_search);
                findViewById(R.id.activity_frame_search).setVisibility(View.GONE);
                findViewById(R.id.activity_frame_main).setVisibility(View.VISIBLE);
                // The main fragment is refreshed on close only in the non-learn modes, and only
                // when one exists.
                if (app.learnMode != 2 && _mainFragment != null) {
                    _mainFragment.RefreshData();
                }
                getSupportFragmentManager().beginTransaction().
                        remove(_fragment_search).commit();
            }

        }

    }

    /**
     * Applies app.learnMode and app.speedMode to the slide-up panel, the toolbar group label and
     * the picker listeners. Every mode change calls it, after the new mode is saved.
     */
    public void changeLearnMode() {

        //reset LearnMode if Expired
        if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
            // The reset changes only the in-memory fields. The saved "learnMode" and "speedMode"
            // preferences stay as they were, so the chosen modes return once a subscription is
            // active again.
            app.learnMode = 0;
            app.speedMode = false;

        }
        // Each mode gets its own title, icon and tint: blue for Normal (0), amber for Difficult
        // (1) and green for Learn (2). SRC_IN keeps the icon's shape and replaces its colour.
        if (app.learnMode == 0) {

            txtSlideTitle1.setText(getString(R.string.modeNormal));
            imgIcon.setImageResource(R.drawable.ic_class_white_48dp);

            ColorFilter cf = new PorterDuffColorFilter(Color.rgb(3, 171, 244), PorterDuff.Mode.SRC_IN);
            imgIcon.setColorFilter(cf);
        }
        if (app.learnMode == 1) {
            txtSlideTitle1.setText(getString(R.string.modeDifficult));
            imgIcon.setImageResource(R.drawable.ic_lightbulb_outline_white_48dp);

            ColorFilter cf = new PorterDuffColorFilter(Color.rgb(255, 173, 0), PorterDuff.Mode.SRC_IN);
            imgIcon.setColorFilter(cf);

        }
        if (app.learnMode == 2) {
            txtSlideTitle1.setText(getString(R.string.modeLearn));
            imgIcon.setImageResource(R.drawable.ic_local_library_white_48dp);
            ColorFilter cf = new PorterDuffColorFilter(Color.rgb(0, 159, 10), PorterDuff.Mode.SRC_IN);
            imgIcon.setColorFilter(cf);
        }


        if (app.learnMode != 2) {
            btnDrwopDown.setOnClickListener(clickDrowpDownUser);
            txtUser.setOnClickListener(clickDrowpDownUser);
            // Non-learn modes show the name of the user group stored in "group". The lookup
            // matches ids the same way as in onCreate.
            idUser = sh.getInt("group", 1);

            ArrayList<User_Flash> _arrayGroup_flash = dbMain.getAllUser(this);
            if (_arrayGroup_flash.size() > 0) {
                for (int i = 0; i < _arrayGroup_flash.size(); i++) {
                    if (idUser == _arrayGroup_flash.get(i).id) {
                        txtUser.setText(_arrayGroup_flash.get(i).name);
                    }
                }
            } else {
                txtUser.setText(getString(R.string.addPlus));

            }
        } else {
            btnDrwopDown.setOnClickListener(clickDrowpDownChild);
            txtUser.setOnClickListener(clickDrowpDownChild);

            // Learn mode shows the name of the learning group matching app.learn_id. The add text
            // appears only when there are no learning groups at all.
            ArrayList<Group_public> _arrayGroup_flash = dbMain.getAllGroup(this);
            if (_arrayGroup_flash.size() > 0) {
                for (int i = 0; i < _arrayGroup_flash.size(); i++) {
                    if (app.learn_id == _arrayGroup_flash.get(i).id) {
                        txtUser.setText(_arrayGroup_flash.get(i).name);
                    }
                }
            } else {
                txtUser.setText(getString(R.string.addPlus));

            }

        }

        // The second title line has three states: speed mode on outside Learn shows the speed
        // title plus the extra label and icon; speed mode on inside Learn shows the enabled text
        // without them; speed mode off shows the disabled text.
        if (app.speedMode) {
            if (app.learnMode != 2) {
                txtSlideTitle2.setText(getString(R.string.speedMode));
                txtSlideUpPlus.setVisibility(View.VISIBLE);
                imgIcon2.setVisibility(View.VISIBLE);

            } else {
                txtSlideTitle2.setText(getString(R.string.speedModeEnable));
                txtSlideUpPlus.setVisibility(View.GONE);
                imgIcon2.setVisibility(View.GONE);

            }

        } else {
            txtSlideTitle2.setText(getString(R.string.speedModeDisable));
            txtSlideUpPlus.setVisibility(View.GONE);
            imgIcon2.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one POST to app.serverMain with local counts and ids, then applies the reply to app,
     * the preferences and the drawer header. The error listener is empty, so a failed request
     * leaves the stored values unchanged.
     */
    public void refreshNet() {
        int lenghQuery = 0, lenghGroup = 0;
        // A single query returns both counts in one row: rows in tblQuery and, through a subquery,
        // rows in tblGroup. The loop therefore reads one row, and both counts stay 0 if no row
        // comes back.
        Cursor cursor = ((AnalyticsApplication) getApplication()).sq.rawQuery
                ("SELECT Count(*) as lenghQuery, (select Count(*) from tblGroup)as lenghGroup FROM tblQuery", null);

        if (cursor.moveToFirst()) {
            do {
                lenghQuery = cursor.getInt(cursor.getColumnIndex("lenghQuery"));
                lenghGroup = cursor.getInt(cursor.getColumnIndex("lenghGroup"));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Every parameter is sent as a string. Values that may be null are prefixed with "" so
        // they are sent as text. The version field is the fixed number 116.
        final String id_device = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final int version = 116;
        final int sdkVersion = Build.VERSION.SDK_INT;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("getProfile", "getProfile");
        params.put("sdkVersion", "" + sdkVersion);
        params.put("id_device", "" + id_device);
        params.put("version", "" + version);
        params.put("lenghQurey", "" + lenghQuery);
        params.put("lenghGroup", "" + lenghGroup);
        params.put("install_from", "");
        params.put("count", "" + count);
        params.put("app_name", "Zabanak2");
        params.put("key", "" + app.key);
        params.put("fcm_id", "" + app.fcm_id);
        params.put("oneSignal_id", "" + app.oneSignal_id);
        params.put("os", "android");
        StringRequest getRequest = new StringRequest(Request.Method.POST, app.serverMain,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each getInt or getString throws JSONException when its key is
                            // missing. Fields assigned before the failing key keep their new
                            // values in memory, but the preference writes and header updates below
                            // are skipped.
                            JSONObject json = new JSONObject(response);

                            app.expiration = json.getInt("expaired");
                            app.coin = json.getInt("coins");

                            app.share_enable = json.getInt("invitation");
                            app.ads_enable = json.getInt("ads");
                            app.guest = json.getInt("guest");

                            app.user_id = json.getString("user_id");
                            app.userName = json.getString("user");
                            app.name = json.getString("name");
                            app.imgProfile = json.getString("image_profile");
                            app.key = json.getString("key");
                            app.share_code = json.getString("code_invitation");

                            SharedPreferences.Editor shEditor = sh.edit();
                            shEditor.putString("key", app.key);
                            shEditor.putString("profile", app.imgProfile);
                            // The reply carries no mail field, so app.mail is written back with
                            // the value loaded in onCreate.
                            shEditor.putString("mail", app.mail);
                            shEditor.putString("name", app.name);
                            shEditor.putString("user_id", app.user_id);
                            shEditor.putString("user", app.userName);
                            shEditor.putInt("expaired", app.expiration);
                            shEditor.putInt("invitation", app.share_enable);
                            shEditor.putInt("coins", app.coin);
                            shEditor.putInt("ads_enable", app.ads_enable);
                            shEditor.putInt("guest", app.guest);
                            shEditor.putString("share_code", app.share_code);
                            shEditor.apply();

                            if (app.guest == 1) {
                                txtUserName.setText(String.valueOf(app.name));

                            } else {
                                txtUserName.setText(String.valueOf(app.userName));
                            }
                            txtCoin.setText(String.valueOf(app.coin));
                            Glide.with(getApplicationContext()).load(app.imgProfile).placeholder(R.drawable.ic_action_account_circle_large)
                                    .transform(new CircleTransform(getApplicationContext())).into(imgProfile);


                            // Repeats onCreate's expiry handling with the fresh expiration: a red
                            // expired label, or a white formatted date, followed by the day and
                            // year checks for the buy item, the VIP blink and the pro label.
                            if (System.currentTimeMillis() >= ((long) app.expiration * 1000)) {
                                txtExpaired.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
                                txtExpaired.setText(getString(R.string.expiredEnd));
                            } else {
                                txtExpaired.setTextColor(Color.WHITE);
                                Date date = new Date((long) app.expiration * 1000);
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                String var = dateFormat.format(date);
                                txtExpaired.setText(String.valueOf(getString(R.string.expiredTo)
                                        + var));
                            }

                            int day = (int) (((long) app.expiration * 1000 - System.currentTimeMillis()) / 86400000);
                            if (day > 7) {
                                nav_buySubsciption.setVisible(false);
                                lightEnable = false;
                            } else {
                                if (!lightEnable) {
                                    lightEnable = true;
                                    lightTapsel();

                                }
                            }
                            int yars = (int) (((long) app.expiration * 1000 - System.currentTimeMillis()) / 31536000000L);
                            if (yars > 5) {
                                txtExpaired.setTextColor(Color.WHITE);
                                txtExpaired.setText(getString(R.string.subscriptPro));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Uses the shared retry policy from app. The request is tagged with this class name so it
        // can be found by tag. A new RequestQueue is created for each call.
        getRequest.setRetryPolicy(app.retry);
        getRequest.setTag(MainActivity.class.getName());
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(getRequest);

    }

    /**
     * light picks the direction of the next blink step: true fades the VIP icon to 0.1 alpha,
     * false brings it back to 0.9. lightEnable keeps the loop going.
     */
    boolean light = true;
    boolean lightEnable = true;

    /**
     * Blinks the VIP icon by chaining 500 ms alpha animations. Each end callback flips light and
     * calls lightTapsel again. When lightEnable is false the icon is hidden instead. A loop
     * stopped mid-run first gets its alpha reset to 1 at the end of the current step, and the next
     * call then hides it.
     */
    public void lightTapsel() {

        if (lightEnable) {
            imgVip.setVisibility(View.VISIBLE);
            if (light) {
                imgVip.animate()
                        .translationY(0)
                        .setDuration(500)
                        .alpha(0.1f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                light = false;
                                if (!lightEnable)
                                    imgVip.setAlpha(1f);
                                lightTapsel();
                                super.onAnimationEnd(animation);
                            }
                        });
            } else {
                imgVip.animate()
                        .translationY(0)
                        .setDuration(500)
                        .alpha(0.9f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                light = true;
                                if (!lightEnable)
                                    imgVip.setAlpha(1f);
                                lightTapsel();
                                super.onAnimationEnd(animation);
                            }
                        });

            }
        } else {
            imgVip.setVisibility(View.GONE);
        }

    }

    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult only reacts to
     * this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // Only the first result is checked. An empty result array, which happens when the
                // request is interrupted, takes the denied branch and shows the long explanatory
                // toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("REQUEST_WRITE_STORAGE", "done");
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

    }

    /**
     * Wraps the base context with Calligraphy before the activity uses it, so the library's font
     * handling applies to views inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
