/*
 * Schedules, cancels and removes local notifications through Android's alarm and notification
 * services, always reaching them through the Activity held in ExtensionManager.context. init must
 * run first, because the package names it stores are packed into every scheduled intent.
 * Scheduling puts icon ids, title, body and both package names into a broadcast intent for
 * RIReceiver and sets a wake-up alarm. Cancelling rebuilds a matching pending intent with the same
 * request code, so it finds that alarm.
 */
package com.taltavik.riextensions.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

import java.util.Calendar;

public class NotificationCenter {

    /**
     * Both stay null until init runs; a scheduled intent would then carry null package names.
     */
    public static String APPLICATION_PACKAGE_NAME, MAIN_ACTIVITY_PACKAGE;
    public static final String 	NOTIFICATION_DRAWABLE = "drawableIcon";
    public static final String 	NOTIFICATION_DRAWABLE_BIG       = "drawableIconBig";
    public static final String 	NOTIFICATION_TITLE              = "title";
    public static final String 	NOTIFICATION_BODY               = "body";
    public static final String      NOTIFICATION_APPLICATION_PACKAGE  = "application";
    public static final String      NOTIFICATION_MAINACTIVITY_PACKAGE = "mainActivity";

    public static void init(String applicationPackageName, String mainActivity) {
        Debug.print("NotificationCenter Init");
        APPLICATION_PACKAGE_NAME = applicationPackageName;
        MAIN_ACTIVITY_PACKAGE = mainActivity;
    }

    /**
     * Returns the trigger time in epoch milliseconds; for example, minutes=30 called at 10:00
     * gives 10:30 on the same day.
     */
    public static long showNotificationAfterMinutes(int minutes, int drawableIcon,  int drawableIconBig, String title,String body) {

        // ExtensionManager.context must be an Activity, or this cast throws ClassCastException.
        Activity e = (Activity) ExtensionManager.context;

        Calendar updateTime = Calendar.getInstance();
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.add(Calendar.MINUTE, minutes);

        Intent notificationIntent = new Intent(e.getApplicationContext(), RIReceiver.class);
        notificationIntent.putExtra(NOTIFICATION_DRAWABLE, drawableIcon);
        notificationIntent.putExtra(NOTIFICATION_DRAWABLE_BIG, drawableIconBig);
        notificationIntent.putExtra(NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NOTIFICATION_BODY, body);
        notificationIntent.putExtra(NOTIFICATION_APPLICATION_PACKAGE, APPLICATION_PACKAGE_NAME);
        notificationIntent.putExtra(NOTIFICATION_MAINACTIVITY_PACKAGE, MAIN_ACTIVITY_PACKAGE);


        // An alarm set with the same PendingIntent replaces the earlier one, so at most one
        // notification alarm is pending. FLAG_UPDATE_CURRENT writes the new title, body and icons
        // into it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(e.getApplicationContext(), 256, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);//the same request code is used every time so the alarm can be cancelled later
        AlarmManager am = (AlarmManager) e.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
        Debug.print("Notify at " + updateTime.getTime() + " with title " + title + " and head");
        Debug.print("Notify to " + APPLICATION_PACKAGE_NAME + "  " + MAIN_ACTIVITY_PACKAGE);
        return updateTime.getTimeInMillis();

    }

    public static void removeAlarmAtTime(long notificationTime) {
        Activity activity =(Activity) ExtensionManager.context;
        Intent notificationIntent = new Intent(activity.getApplicationContext(), RIReceiver.class);
        // The intent carries no extras, but PendingIntent matching ignores extras. Same receiver
        // class plus request code 256 therefore resolves to the scheduled pending intent, and
        // cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 256, notificationIntent, PendingIntent.FLAG_IMMUTABLE);//same request code as used when scheduling
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);
        am.cancel(pendingIntent);
        Debug.print("Alarm cancelled");

    }

    /**
     * notificationId must equal the id the notification was posted with; it is unrelated to
     * request code 256, and cancel does nothing if no such notification is showing.
     */
    public static void removeNotification(int notificationId) {
        Activity e = (Activity) ExtensionManager.context;
        NotificationManager mNotificationManager = (NotificationManager) e.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
        Debug.print("Notification removed with id "+notificationId);
    }
}
