package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Runs when the user swipes a scheduled notification away. Its id is appended to the comma list
 * "notification_ids" in the extension prefs, which NotificationManager reports on the next start
 * as unconsumed and removes with consumeNotificationId. The game may not be running, so the prefs
 * are opened from the receiver's context.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int id = intent.getIntExtra("ID", 0);
            SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension", Activity.MODE_PRIVATE);
            String ids = prefs.getString("notification_ids", null);
            ids = (ids == null || ids.isEmpty()) ? String.valueOf(id) : ids + "," + id;
            prefs.edit().putString("notification_ids", ids).commit();
            Debug.print("Notification swiped: " + id + ", unconsumed = " + ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
