/*
 * Checks that scheduled notifications set alarms and are posted when those alarms are delivered.
 * The first two tests hand each alarm's saved intent straight to RIReceiver, so nothing has to
 * wait for the trigger time. The third starts the whole game with a backend answer that includes a
 * notificationConfig. It then fires the AlarmReceiver alarm twice, once in the foreground and once
 * after a pause, and expects a notification only after the pause.
 */
package com.taltavik.riextensions.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.scheduledNotifications.AlarmReceiver;

import org.json.JSONObject;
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
        // NotificationCenter is given the context and the package and activity names before
        // anything is scheduled.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = activity;
        NotificationCenter.init(activity.getPackageName(), Activity.class.getName());

        // The returned value is the alarm's trigger time in milliseconds, which the asserts
        // compare with the alarm.
        long time = NotificationCenter.showNotificationAfterMinutes(30, android.R.drawable.ic_dialog_info, 0, "Your food is ready", "Come back");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(time, alarm.triggerAtTime);

        // Robolectric never fires alarms on its own, so the pending intent's saved intent is
        // delivered to the receiver directly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RIReceiver().onReceive(activity.getApplicationContext(), fired);

        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected from one delivery.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your food is ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Scheduling again replaces the first notification, and its alarm posts the new text.
     */
    @Test
    public void aSecondScheduleIsPostedWithItsOwnText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = activity;
        NotificationCenter.init(activity.getPackageName(), Activity.class.getName());

        NotificationCenter.showNotificationAfterMinutes(30, android.R.drawable.ic_dialog_info, 0, "Your food is ready", "Come back");
        // The second schedule is made before any alarm fires.
        NotificationCenter.showNotificationAfterMinutes(60, android.R.drawable.ic_dialog_info, 0, "The cafe is open", "Serve now");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // A single alarm shows that the second schedule replaced the first instead of adding
        // another alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        new RIReceiver().onReceive(activity.getApplicationContext(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("The cafe is open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Serve now", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The server's "notificationConfig" schedules its notification at start (24 h on); the alarm
     * posts it only once the game is paused, not while the player is in the game.
     */
    @Test
    public void remoteScheduleIsPostedWhenItsAlarmFiresWhileTheGameIsPaused() throws Exception {
        StandInServer.start();
        // The default backend answer is copied and a notificationConfig is added as a JSON string;
        // its key "24" is the 24-hour delay checked below.
        JSONObject answer = new JSONObject(StandInServer.BACKEND_ANSWER);
        answer.getJSONObject("remote_config").getJSONObject("params").put("notificationConfig",
                "{\"24\":{\"title\":\"Your cafe misses you\",\"message\":[\"Customers are waiting\"]}}");
        // The finally block restores the default answer so later tests see the server as usual.
        StandInServer.answers.put(StandInServer.BACKEND, answer.toString());
        try {
            GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
            // The manifest's receiver: the test sandbox does not register manifest receivers.
            AlarmReceiver receiver = new AlarmReceiver();
            host.activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
            android.app.NotificationManager posted = (android.app.NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Other alarms may also be scheduled, so the wait looks for the one aimed at
            // AlarmReceiver.
            assertTrue(StandInServer.await(host, 600, () -> receiverAlarm(alarms) != null));
            ShadowAlarmManager.ScheduledAlarm alarm = receiverAlarm(alarms);
            // Rounding to whole hours absorbs the time spent since scheduling; for example,
            // 86,390,000 ms rounds to 24.
            long hours = Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 3600000.0);
            assertEquals(24, hours);

            // The same broadcast the alarm sends, while the player is in the game.
            alarm.operation.send();
            // Sixty frames give the receiver time to act, so an empty notification list shows it
            // held the notification back while the game ran.
            host.frames(60);
            assertEquals(0, shadowOf(posted).size());

            // The game is paused before the alarm fires, which is the case in which the
            // notification should be posted.
            host.controller.pause();
            alarms.fireAlarm(alarm);
            assertTrue(StandInServer.await(host, 60, () -> shadowOf(posted).size() == 1));
            assertEquals("Your cafe misses you", shadowOf(posted).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            // The receiver kept its broadcast open while the notification was made off its call.
            assertTrue(shadowOf(receiver).wentAsync());
            // Resuming returns the host to its running state after the check.
            host.controller.resume();
        } finally {
            StandInServer.answers.put(StandInServer.BACKEND, StandInServer.BACKEND_ANSWER);
        }
    }

    /**
     * Returns the first scheduled alarm whose saved intent names AlarmReceiver as its component,
     * or null when there is none; the wait above polls it.
     */
    private static ShadowAlarmManager.ScheduledAlarm receiverAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }
}
