/*
 * Keeps process-wide state in public static fields (user and account fields, coin and goal
 * counters, learning-mode values, feature toggles and the server address), which other classes
 * read and assign directly. Alongside that state it offers static helpers: HTML-to-plain-text
 * cleanup, rendering a count of seconds as a short duration, choosing a theme style from the saved
 * "setting" preferences, copying sound, image and database files into app-private or external
 * folders, restarting the process, and sending a flashcard problem report. Network calls go
 * through one lazily created Volley queue and share the single-attempt retry policy.
 */
package com.tellatra.zabanak2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class app {

    public static int ads_enable = 0;
    public static int market = 0;
    public static int avgDifficult = 40;
    public static int avgVerb = 25;
    public static String userName = "";
    public static String user_id = "";
    public static String name = "";
    public static String key = "";
    public static String tokken = "";
    public static String fcm_id = "";
    public static String oneSignal_id = "";
    public static String mail = "";
    public static int coin = 0;
    public static int guest = 0;
    public static String imgProfile = "";
    public static String share_code = "";
    public static int learnMode = 0;
    public static int learn_id = 0;
    public static int maxDailyGoal = 0;
    public static int countDailyGoal = 0;
    public static int lenghFlashCard = 0;
    public static int lenghAllFlashCard = 0;
    public static int lenghLevel = 0;
    public static int share_enable = 0;
    public static boolean flip = false;
    public static Boolean verb = true;
    public static Boolean firstHuman = true;
    public static Boolean enable_animation = true;
    public static Boolean enable_Convert = true;
    public static Boolean enable_BackupAuto = false;
    public static Boolean enable_Time = true;
    public static Boolean enable_sound = true;
    public static Boolean enable_notifaction = true;
    public static Boolean enable_notifaction_dailyGoal = false;
    public static Boolean enable_autoDownload = true;
    public static Boolean speedMode = false;
    public static Boolean randomSort = false;
    public static Boolean nightMode = false;
    public static Boolean autoSoundPlay = false;
    public static Boolean firstHelpLevel = false;
    public static int first = 30;
    public static int help = 5;
    public static int rate = 2;
    public static String sh_First = "first";
    public static String sh_help = "help";
    /**
     * Unix time in seconds. getTheme reloads it from the "expaired" preference and multiplies it
     * by 1000 to compare it with System.currentTimeMillis(). It stays 0 until getTheme runs.
     */
    public static int expiration = 0;
    public static String domain = "http://app-server.example/zabanak/";
    /**
     * Built once when the class loads, from the value domain has at that moment. Assigning domain
     * later does not change serverMain, so the two must be updated together.
     */
    public static String serverMain = domain + "api/main.php";
    public static boolean AwardDailyGoal_enable = false;
    public static boolean First_luche = true;
    public static boolean rateApp = true;
    public static long startDataTime;

    private final static String arabic = "۰۱۲۳۴۵۶۷۸۹";

    /**
     * (?s) lets . cross newlines so multi-line style and script blocks match. The lazy .*? stops
     * each match at the first closing tag instead of swallowing everything up to the last one.
     */
    private static final Pattern stylePattern = Pattern.compile("(?s)<style.*?>.*?</style>");
    private static final Pattern scriptPattern = Pattern.compile("(?s)<script.*?>.*?</script>");
    private static final Pattern tagPattern = Pattern.compile("<.*?>");
    private static final Pattern imgPattern = Pattern.compile("<img src=[\\\"\']?([^\\\"\'>]+)[\\\"\']? ?/?>");
    private static final Pattern htmlEntitiesPattern = Pattern.compile("&#?\\w+;");

    /**
     * Null until the first requestQueue(Context) call; after that, every caller shares the same
     * queue.
     */
    private static RequestQueue requestQueue;

    /** The process's one request queue, made on first use. */
    public static RequestQueue requestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /** Releases a sound's player once it has played. */
    public static final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer m) {
            m.release();
        }
    };

    /**
     * A 12 s timeout with 0 retries means a request is tried exactly once. A slow server therefore
     * yields an error after about 12 seconds, with no repeated attempts.
     */
    public static RetryPolicy retry = new DefaultRetryPolicy(
            12 * 1000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);



    /**
     * Removes style and script blocks with their contents first, then every remaining tag, then
     * decodes entities. The order matters: stripping tags first would leave the CSS or script text
     * behind as visible words. For example "<p>A&amp;B<style>p{}</style></p>" becomes
     * "<p>A&amp;B</p>", then "A&amp;B", then "A&B".
     */
    public static String stripHTML(String html) {
        String noStyle = stylePattern.matcher(html).replaceAll("");
        String noScript = scriptPattern.matcher(noStyle).replaceAll("");
        String noTags = tagPattern.matcher(noScript).replaceAll("");
        return entsToTxt(noTags);
    }
    private static String entsToTxt(String html) {

        // &nbsp; is turned into an ordinary space here, before the general entity pass, so the
        // result holds plain spaces for it.
        html = html.replace("&nbsp;", " ");


        Matcher m =  htmlEntitiesPattern.matcher(html);
        StringBuffer buf = new StringBuffer();
        while(m.find()){
            // Each entity, such as &lt; or &#39;, is decoded on its own through Html.fromHtml.
            // quoteReplacement is needed because appendReplacement would otherwise read a decoded
            // dollar sign or backslash as a group reference or escape.
            m.appendReplacement(buf, Matcher.quoteReplacement(Html.fromHtml(m.group()).toString()));
        }
        m.appendTail(buf);

        return buf.toString();
    }

    /**
     * Splits the count into days, hours, minutes and seconds, then picks a format by the largest
     * non-zero unit. Worked values: 45 gives "00:45"; 5 gives "00:5" because %s does not pad; 125
     * gives "2m" with the seconds dropped; 3725 gives "1h 2m"; 90061 gives "1d 1h".
     */
    public static String timeConversion(int totalSeconds, Context context) {
        int totalDay =(int) TimeUnit.SECONDS.toDays(totalSeconds);
        // Hours are the total hours minus whole days times 24, and minutes and seconds are taken
        // the same way from the next larger unit. The round trip through a string and parseInt
        // only narrows the long to an int.
        int hours =Integer.parseInt((TimeUnit.SECONDS.toHours(totalSeconds) - totalDay*24) + "");
        int minute =Integer.parseInt(( TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds) *60)) + "");
        int second =Integer.parseInt(TimeUnit.SECONDS.toSeconds(totalSeconds) - (TimeUnit.SECONDS.toMinutes(totalSeconds) *60) + "");
        String s="";
        if (totalDay == 0 && hours == 0 && minute ==0)
            s= String.format("00:%s",second);
        else if (totalDay == 0 && hours == 0)
            s=String.format("%sm",minute);
        else if (totalDay == 0)
            s=String.format("%sh %sm", hours, minute);
        else
            s=String.format("%sd %sh",totalDay,hours);
        return s;
    }

    public static String getSecend(int totalSeconds, Context context) {
        String s="";
        int totalDay =(int) TimeUnit.SECONDS.toDays(totalSeconds);
        long hours =(TimeUnit.SECONDS.toHours(totalSeconds) - totalDay*24);
        long minute = TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds)*60);
        long second = TimeUnit.SECONDS.toSeconds(totalSeconds) - (TimeUnit.SECONDS.toMinutes(totalSeconds) *60);

        return  s;
    }

    /**
     * Same split as timeConversion, but seconds stay beside minutes and fixed suffixes are used.
     * 45 gives "45s ", 125 gives "2m  5s " (two spaces after m), 3725 gives "1h 2m " and 90061
     * gives "1d 1h ". Every result ends with a space.
     */
    public static String timeConversionForToast(int totalSeconds, Context context) {
        int totalDay =(int) TimeUnit.SECONDS.toDays(totalSeconds);
        long hours =(TimeUnit.SECONDS.toHours(totalSeconds) - totalDay*24);
        long minute = TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds)*60);
        long second = TimeUnit.SECONDS.toSeconds(totalSeconds) - (TimeUnit.SECONDS.toMinutes(totalSeconds) *60);

        String s="";
        if (totalDay == 0 && hours == 0 && minute ==0)
            s=(second +"s ");
        else if (totalDay == 0 && hours == 0)
            s=(minute + "m  " + second + "s ");
        else if (totalDay == 0)
            s=(hours + "h " + minute + "m ");
        else
            s=(totalDay +"d "+ hours + "h ");
        return s;
    }
    /**
     * Returns the style resource for the saved settings. The night-mode style is chosen when the
     * "nightMode" flag is on and the stored expiry is still in the future. Otherwise one of nine
     * colour styles is picked by the "theme" index, and any index outside 0 to 8 returns 0 instead
     * of a style.
     */
    public static int getTheme(Context context) {
        int theme=0;
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int Intheme = prefs.getInt("theme", 0);
        Boolean inNightMode = prefs.getBoolean("nightMode", false);
        // Side effect: refreshes the static expiration field, so other code reading app.expiration
        // sees the stored value after any getTheme call.
        expiration = prefs.getInt("expaired", 0);
        // Expiry is stored in seconds and the clock runs in milliseconds, hence the 1000L; the
        // long literal keeps the multiplication from overflowing int. With the default of 0 the
        // test is always true, so night mode needs a positive, future expiry.
        if (System.currentTimeMillis() >= expiration * 1000L)
            inNightMode = false;
        if (inNightMode){
            theme = R.style.MyMaterialThemeNightMode;
        }else {
            switch (Intheme) {
                case 0:
                    theme = R.style.MyMaterialThemeBlue;
                    break;
                case 1:
                    theme = R.style.MyMaterialThemeBrown;
                    break;
                case 2:
                    theme = R.style.MyMaterialThemeOrange;
                    break;
                case 3:
                    theme = R.style.MyMaterialThemeDarkBlue;
                    break;
                case 4:
                    theme = R.style.MyMaterialThemeViolet;
                    break;
                case 5:
                    theme = R.style.MyMaterialThemePink;
                    break;
                case 6:
                    theme = R.style.MyMaterialThemeGray;
                    break;
                case 7:
                    theme = R.style.MyMaterialThemeRed;
                    break;
                case 8:
                    theme = R.style.MyMaterialThemeGreen;
                    break;
            }
        }
        return theme;
    }
    /**
     * Drops every <img ...> tag up to its first '>', leaving other markup and text in place. For
     * example "a<img src='x.png'>b" becomes "ab".
     */
    public static String stripHTMLMedia(String html) {
        return html.replaceAll("\\<img.*?>","");
    }
    /**
     * Copies the file at patchSound into the app-private media/sounds folder under name and
     * returns the new absolute path. mkdirs runs every time and its result is ignored, so an
     * existing folder is fine. The copy itself is done by copyDb.copy, and its IOException passes
     * to the caller.
     */
    public static String saveSoundToMemory(Context context, String patchSound, String name) throws IOException {
        File pathAddress = new File("/data/data/" + context.getPackageName() + "/media/sounds/");
        pathAddress.mkdirs();
        File setFolderImages = new File("/data/data/" + context.getPackageName() + "/media/sounds/" + name);
        File filePatchSounds = new File(patchSound);
        copyDb.copy(filePatchSounds, setFolderImages);
        return setFolderImages.getAbsolutePath();
    }

    public static String saveSoundToZabanak(String patchSound, String name) throws IOException {
        // Same steps as saveSoundToMemory, but the target is zabanak/media/sounds on shared
        // external storage rather than the app's private folder.
        File pathAddress = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/media/sounds/");
        pathAddress.mkdirs();
        File setFolderImages = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/media/sounds/" + name);
        File filePatchSounds = new File(patchSound);
        copyDb.copy(filePatchSounds, setFolderImages);
        return setFolderImages.getAbsolutePath();
    }

    /**
     * Image counterpart of saveSoundToZabanak: copies patchImage into zabanak/media/images on
     * external storage and returns the destination path.
     */
    public static String saveImageToZabanak(String patchImage, String name) throws IOException {
        File pathAddress = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/media/images/");
        pathAddress.mkdirs();
        File setFolderImages = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/media/images/" + name);
        File filePatchSounds = new File(patchImage);
        copyDb.copy(filePatchSounds, setFolderImages);
        return setFolderImages.getAbsolutePath();
    }

    /**
     * Copies the file at patch into the app's databases folder under name. No folder is created
     * here, so the databases folder must already exist.
     */
    public static void savedb(String patch,String name,Context context) throws IOException {
        File setFolderImages = new File("/data/data/" + context.getPackageName() + "/databases/" + name);
        File filePatchSounds = new File(patch);
        copyDb.copy(filePatchSounds, setFolderImages);
    }
    /**
     * Makes sure both private media folders exist, then moves fileIn to fileTo by copying and
     * deleting. fileTo is not required to lie inside those folders.
     */
    public static void savedata(File fileIn,File fileTo,Context context) throws IOException {
        File pathAddressImages = new File("/data/data/"+ context.getPackageName() +"/media/images");
        pathAddressImages.mkdirs();
        File pathAdressSounds = new File("/data/data/"+ context.getPackageName() +"/media/sounds");
        pathAdressSounds.mkdirs();

        copyDb.copy(fileIn, fileTo);
        // Reached only when copy did not throw, so a failed copy leaves the source in place. The
        // result of delete is not checked.
        fileIn.delete();

    }

    /**
     * Restarts the app by scheduling its launch activity through AlarmManager and then ending the
     * process. Each failed precondition, and any exception, is only logged, so when a restart
     * cannot be arranged the caller simply carries on.
     */
    public static void doRestart(Context context) {

        try {
            //check if the context is given
            if (context != null) {
                //fetch the packagemanager so we can get the default launch activity
                PackageManager pm = context.getPackageManager();
                //check if we got the PackageManager
                if (pm != null) {
                    //create the intent with the default start activity for your application
                    Intent mStartActivity = pm.getLaunchIntentForPackage( context.getPackageName() );
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //create a pending intent so the application is restarted after System.exit(0) was called.
                        // We use an AlarmManager to call this intent in 100ms
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(context, mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm must be set before System.exit(0), because once the process is
                        // gone nothing in it can schedule the relaunch. RTC does not wake a
                        // sleeping device, so the launch waits until the device is awake.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        //kill the application
                        System.exit(0);
                    } else {
                        Log.e("ContentValues", "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("ContentValues", "Was not able to restart application, PM null");
                }
            } else {
                Log.e("ContentValues", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e("ContentValues", "Was not able to restart application");
        }
    }

    /**
     * Asks the user to confirm a problem report for one flashcard. On confirmation it sends the
     * flashcard, lesson and group ids, with device and account details, as a GET request. The
     * context must be able to host a dialog, such as an activity.
     */
    public static void sendReport(final Context context, final int idFlashcard, final int idLesson, final int idGroup){

        AlertDialog.Builder  alertDialog = new android.support.v7.app.AlertDialog.Builder(context);

        alertDialog.setTitle(context.getString(R.string.reportWarning)); // get title
        alertDialog.setMessage(context.getString(R.string.foundProblemInFlashcard)); // get message
        // Not cancelable, so back or an outside tap does not close it; only Submit or Cancel do.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(context.getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                // ANDROID_ID is read only when Submit is pressed. id_device+"" turns a null into
                // the text "null" instead of failing, and the same holds for key and fcm_id below.
                final String id_device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                int sdkVersion = Build.VERSION.SDK_INT;

                Map<String, String> params = new HashMap<String, String>();
                params.put("sendReport", "sendReport");
                params.put("sdkVersion",sdkVersion+"");
                params.put("id_device",id_device+"");
                params.put("version","116");
                params.put("idFlashcard",idFlashcard+"");
                params.put("idLesson",idLesson+"");
                params.put("idGroup",idGroup+"");
                params.put("app_name","Zabanak2");
                params.put("key", key + "");
                params.put("fcm_id", fcm_id+"");
                params.put("os","android");


                getParms parms=new getParms();


                // getParms.getValue turns the map into the text appended to serverMain, so every
                // field travels in the request URL.
                StringRequest getRequest = new StringRequest(Request.Method.GET, serverMain + parms.getValue(params),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String homejson) {
                                Toast.makeText(context, "submit", Toast.LENGTH_SHORT).show();
                            }
                        },
                        new Response.ErrorListener()
                        {
                            // Errors are dropped: the user gets no message, and the retry policy
                            // allows no second attempt.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                getRequest.setRetryPolicy(retry);
                // The tag lets reports be cancelled through the queue's cancelAll together with
                // other requests tagged with MainActivity's name.
                getRequest.setTag(MainActivity.class.getName());
                requestQueue(context).add(getRequest);

            }
        });

        alertDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();

    }

}
