/*
 * Handles the alarm broadcast by building and posting one notification from the intent's extras.
 * It sets up the channel on Android 8 and later, then the icons, title and body, then an optional
 * tap action that launches the named activity. Any exception is caught and printed rather than
 * thrown out of the receiver.
 */
package com.taltavik.riextensions.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Posts the notification NotificationCenter scheduled, with the icons, title and body it put in
 * the alarm's extras. A tap opens the main activity named in the extras.
 */
public class RIReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "default";
    /**
     * With a fixed ID each new notification replaces the one before instead of stacking. It is
     * also the request code of the PendingIntent.
     */
    private static final int NOTIFICATION_ID = 256;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            Notification.Builder builder;
            // From Android O on, a notification needs a channel. Creating one whose ID already
            // exists only updates it, so doing this on every broadcast is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "RENDERED_IDEAS", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // A missing extra gives 0 here.
            builder.setSmallIcon(intent.getIntExtra(NotificationCenter.NOTIFICATION_DRAWABLE, 0));
            // 0 means the extra is missing, so no large icon is set.
            int bigIcon = intent.getIntExtra(NotificationCenter.NOTIFICATION_DRAWABLE_BIG, 0);
            if (bigIcon != 0)
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
            builder.setContentTitle(intent.getStringExtra(NotificationCenter.NOTIFICATION_TITLE));
            builder.setContentText(intent.getStringExtra(NotificationCenter.NOTIFICATION_BODY));
            builder.setAutoCancel(true);

            String appPackage = intent.getStringExtra(NotificationCenter.NOTIFICATION_APPLICATION_PACKAGE);
            String mainActivity = intent.getStringExtra(NotificationCenter.NOTIFICATION_MAINACTIVITY_PACKAGE);
            // Without both names no content intent is set, and a tap only dismisses the
            // notification through auto cancel.
            if (appPackage != null && mainActivity != null) {
                Intent launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(appPackage, mainActivity));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT swaps in the new launch intent for an existing PendingIntent
                // with the same request code.
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }

            notificationManager.notify(NOTIFICATION_ID, builder.build());
            Debug.print("Notification shown: " + intent.getStringExtra(NotificationCenter.NOTIFICATION_TITLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
