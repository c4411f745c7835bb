package com.taltavik.riextensions.pushmessage.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A push message delivered by FCM to the game's service plays its notification: the dialogbox
 * action shows the message to the player, and its button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Test
    public void pushedNotificationShowsItsDialog() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Bundle data = new Bundle();
        data.putString("notification", "{\"signature\":\"weekend1\",\"notification_type\":\"NON-STICKY\","
                + "\"maximum_launch_count\":\"1\",\"expire_on_time\":\"" + (System.currentTimeMillis() + 3600000) + "\","
                + "\"actions\":[{\"type\":\"dialogbox\",\"dialogbox\":{\"title\":\"Weekend offer\","
                + "\"body\":\"Double coins all weekend\",\"buttons\":[{\"text\":\"Great\"}]}}]}");
        try {
            Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));

            assertTrue(StandInServer.await(host, 300, () -> showing(host, "Double coins all weekend")));
            host.clickDialogButton("Great");
            // The dialog closes a moment after the click.
            assertTrue(StandInServer.await(host, 60, () -> !showing(host, "Double coins all weekend")));
        } finally {
            // The played notification is kept for later launches; the extension's stored values
            // outlive this test.
            Utility.removeData("notification");
        }
    }

    /** A push whose time has already run out is dropped and leaves nothing stored. */
    @Test
    public void expiredNotificationIsNotKept() {
        new GameHost<>(AndroidLauncher.class);
        Bundle data = new Bundle();
        data.putString("notification", "{\"signature\":\"weekend0\",\"notification_type\":\"NON-STICKY\","
                + "\"maximum_launch_count\":\"1\",\"expire_on_time\":\"" + (System.currentTimeMillis() - 3600000) + "\","
                + "\"actions\":[]}");
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertNull(Utility.readData("notification", null));
    }

    private static boolean showing(GameHost<?> host, String text) {
        Dialog dialog = host.dialog();
        if (dialog == null)
            return false;
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
