/*
 * Schedules one wake-up alarm that carries either a daily-goal reminder or a flashcard review
 * reminder, and handles that alarm when it fires. Every schedule builds the same PendingIntent,
 * request code 0 aimed at this receiver, so a new alarm replaces the previous one. The extra
 * dailyGoal tells onReceive which kind fired: 1 for the daily goal, 2 for reviews. onReceive posts
 * the matching notification if it is enabled and then schedules the next alarm, while a boot
 * broadcast goes straight to addAlarm. A daily-goal alarm leads to addAlarm weighing both kinds,
 * but a review alarm only sets the next daily-goal alarm.
 */
package com.tellatra.zabanak2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class alarmBroadCast extends BroadcastReceiver

{
    /**
     * Sets only the daily-goal alarm, at the hour and minute stored in the setting preferences,
     * 21:00 by default.
     */
    public static void addAlarmDailyGoal(final Context c ){
        SharedPreferences sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int dailyGoalHour = sh.getInt("dailyGoalHour", 21);
        int dailyGoalMinuter = sh.getInt("dailyGoalMinuter", 0);
        Calendar _calendar = Calendar.getInstance();
        _calendar.set(Calendar.HOUR_OF_DAY, dailyGoalHour);
        _calendar.set(Calendar.MINUTE, dailyGoalMinuter);
        _calendar.set(Calendar.SECOND, 0);

        long timeLengh =   _calendar.getTimeInMillis();

        Intent alarmIntent = new Intent(c, alarmBroadCast.class);
        // A goal time already passed today moves on by one day in milliseconds: at 22:15 with a
        // 21:00 goal, the alarm is set for 21:00 tomorrow.
        if(System.currentTimeMillis() >= timeLengh )
            timeLengh += 86400000;

        alarmIntent.putExtra("dailyGoal",1);
        // Same request code and target as in addAlarm, so this matches the existing alarm, and
        // FLAG_UPDATE_CURRENT replaces its extras with the new dailyGoal value.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        try
        {
            manager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            Log.e("alarm", "AlarmManager update was not canceled. " + e.toString());
        }

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; API 19 to 22
        // need setExact for an exact time; older versions fire set at the given time.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT > 18) {
            manager.setExact(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);
        }

    }
    /**
     * Finds the earliest upcoming review time and the next daily-goal time, then schedules
     * whichever comes first under the shared PendingIntent.
     */
    public static void addAlarm(final Context c ){


        AnalyticsApplication _app =(AnalyticsApplication)c.getApplicationContext() ;
        SQLiteDatabase  sq  =_app.sq;
        // Seconds since the epoch, the unit the time column is compared in.
        int now = (int) (System.currentTimeMillis() / (1000));
        // For each tblQuery row, _level is the level value of the tblLevel row whose id is one
        // below the row's level, within the row's user group, and s is that group's lenghLevel.
        // Rows are returned when their level is within s, their _level is positive and their due
        // time, time plus _level days, is not yet past, soonest due first.
        String query ="SELECT  *," +
                "(select level from tblLevel as m where  m.id=(tblQuery.level-1) and m.idGroup=user ) as _level," +
                "(Select lenghLevel from"
                +" tblGroup as  le where le.id=user)"
                +" as s FROM tblQuery WHERE level <= s AND time + ((_level)*86400) >= "+now+"  and  _level>0 ORDER BY (time + ((_level)*86400))";

        Cursor cursor = sq.rawQuery(query , null);
        int id=0;
        long timeLengh=0;
        // id counts every returned row, but only the first row, the soonest due, sets timeLengh;
        // id stays 0 when nothing is due.
        if (cursor.moveToFirst()) {
            do {
                id++;
                if(id==1)
                {
                    int time = cursor.getInt(cursor.getColumnIndex("time"));
                    int _level = cursor.getInt(cursor.getColumnIndex("_level"));
                    // 86400L keeps the arithmetic in long before the scale to milliseconds: time
                    // 1,000,000 with _level 3 gives (1,000,000 + 259,200) × 1000 = 1,259,200,000
                    // ms.
                    timeLengh=((time + ((_level) * 86400L)) * 1000L);
                }
            } while (cursor.moveToNext());
    }
        cursor.close();

        SharedPreferences sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int dailyGoalHour = sh.getInt("dailyGoalHour", 21);
        int dailyGoalMinuter = sh.getInt("dailyGoalMinuter", 0);
        Calendar _calendar = Calendar.getInstance();
        _calendar.set(Calendar.HOUR_OF_DAY, dailyGoalHour);
        _calendar.set(Calendar.MINUTE, dailyGoalMinuter);
        _calendar.set(Calendar.SECOND, 0);
        long timeDailyGoal =   _calendar.getTimeInMillis();
        Intent alarmIntent = new Intent(c, alarmBroadCast.class);
        if(System.currentTimeMillis() >= timeDailyGoal )
            timeDailyGoal += 86400000;


        String time =  new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date(timeLengh));
        String daily =  new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date(timeDailyGoal));

        Log.e("looooooooogaddAlarm", "time: "+time+"   daily:"+daily);

        // With no review due, the daily goal is used. Otherwise the earlier time wins and a tie
        // goes to the review alarm: a review at 18:00 and a goal at 21:00 give extra 2 at 18:00.
        if(id ==0) {
            alarmIntent.putExtra("dailyGoal",1);
            timeLengh=timeDailyGoal;
        }
        else if(timeDailyGoal <timeLengh) {

            alarmIntent.putExtra("dailyGoal",1);
            timeLengh=timeDailyGoal;

        }
        else
            alarmIntent.putExtra("dailyGoal",2);


        AlarmManager manager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        try
        {
            manager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            Log.e("alarm", "AlarmManager update was not canceled. " + e.toString());
        }

        if (android.os.Build.VERSION.SDK_INT > 22) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT > 18) {
            manager.setExact(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, timeLengh, pendingIntent);

        }
        Log.e("Loooog",new Date(timeLengh).toString());
   }

    /**
     * Posts a general review reminder that opens MainActivity and clears itself when tapped.
     */
    public static void pushNotification(final Context c){




        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(c);



        Intent notificationIntent = new Intent(c, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

        builder.setContentIntent(contentIntent);

        builder.setContentTitle(c.getString(R.string.app_name));
        builder.setContentText(c.getString(R.string.readyFlashCard));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher));
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // The id comes from the current time cast to int, so successive notifications usually get
        // distinct ids and appear side by side instead of replacing each other.
        nm.notify((int) System.currentTimeMillis(), notification);
   }
    public static void pushNotificationDailyGoal(final Context c){

        SharedPreferences sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int maxDailyGoal = sh.getInt("maxDailyGoal", 20);
        int dailyGoalHour = sh.getInt("dailyGoalHour", 21);
        int dailyGoalMinuter = sh.getInt("dailyGoalMinuter", 0);
        // Counts whole hours left in the day from the goal hour alone: a goal at 21:30 gives 3.
        final int hourRermain = 24-dailyGoalHour;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(c);


        Intent notificationIntent = new Intent(c, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

        builder.setContentIntent(contentIntent);

        builder.setContentTitle(c.getString(R.string.app_name));
        builder.setContentText(String.format(c.getString(R.string.RermainingtTime),hourRermain));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_ALL);
        // Picks a large icon only for goals of 10, 20, 30 or 50; any other value leaves the
        // notification without one.
        switch (maxDailyGoal){
            case 10:
                builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.daily_goal1));
                break;
            case 20:
                builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.daily_goal2));
                break;
            case 30:
                builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.daily_goal3));
                break;
            case 50:
                builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.daily_goal4));
                break;

        }

        Notification notification = builder.build();
        nm.notify((int) System.currentTimeMillis(), notification);
    }
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        SharedPreferences sh = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Review reminders default to on, and daily-goal reminders default to off.
        boolean enable_notifaction = sh.getBoolean("enable_notifaction", true);
        boolean enable_notifaction_dailyGoal = sh.getBoolean("enable_notifaction_dailyGoal",false);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            addAlarm( context);
        }else {
            // When the app is in the foreground, the alarm posts nothing and sets no next alarm.
            if(!isRunningInForeground(context)){
              // A missing dailyGoal extra reads as 0, which matches neither case.
              switch (intent.getExtras().getInt("dailyGoal")) {
                    case 1:

                                int maxDailyGoal = sh.getInt("maxDailyGoal", 20);
                                AnalyticsApplication _app = (AnalyticsApplication) context.getApplicationContext();
                                SQLiteDatabase sq = _app.sq;
                                int answer = 0;
                                // Whole days since the epoch in UTC, matched against idDay in
                                // tblLogDay. answer stays 0 when the day has no row; otherwise the
                                // last matching row's value is kept.
                                int idDay = (int) (System.currentTimeMillis() / 1000 / 86400);
                                String query = "select * from tblLogDay where idDay ==" + idDay + " order by idDay desc";
                                Cursor cursor = sq.rawQuery(query, null);
                                if (cursor.moveToFirst()) {
                                    do {
                                        answer = cursor.getInt(cursor.getColumnIndex("answer"));
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                                // Notifies only while today's answer count is below the goal, so a
                                // goal already met stays silent.
                                if (answer < maxDailyGoal) {
                                    if (enable_notifaction_dailyGoal)
                                        pushNotificationDailyGoal(context);

                                }
                                // Posted to this thread's message queue with no delay, so the next
                                // schedule is made after onReceive returns rather than inline.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addAlarm(context);
                                    }
                                }, 0);

                            break;
                    case 2:
                            if(enable_notifaction)
                            pushNotification(context);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addAlarmDailyGoal(context);
                                }
                            }, 0);

                        break;
                }
            }
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty task list counts as not in the foreground.
     */
    protected boolean isRunningInForeground(Context c) {
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        String topActivityName = tasks.get(0).topActivity.getPackageName();
        return topActivityName.equalsIgnoreCase(c.getPackageName());
    }
}
