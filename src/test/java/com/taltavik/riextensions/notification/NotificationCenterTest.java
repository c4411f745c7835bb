package com.taltavik.riextensions.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * A notification scheduled for later sets one alarm; when it fires, the receiver posts the
     * notification with the title and text it was given.
     */
    @Test
    public void scheduledNotificationIsPostedWhenAlarmFires() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = activity;
        NotificationCenter.init(activity.getPackageName(), Activity.class.getName());

        long time = NotificationCenter.showNotificationAfterMinutes(30, android.R.drawable.ic_dialog_info, 0, "Your food is ready", "Come back");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(time, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RIReceiver().onReceive(activity.getApplicationContext(), fired);

        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your food is ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
