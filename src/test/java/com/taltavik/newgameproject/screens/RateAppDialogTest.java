/*
 * Sets up a level clear that offers the rate dialog and asks for the notification permission, then
 * rates by tapping a star and submit. Before each test, the StandInServer backend answer is
 * patched with "rateMe" and a permission condition, the game is launched to gameplay, 20 customers
 * are served, the level is ended and the test waits for ScreenLevelClear. After each test the
 * original answer is put back. The tests read started activities and the stored "rateApp" value
 * through Robolectric shadows.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The game's own rate dialog at level clear, offered from level 1 on by the server's "rateMe":
 * 5 stars open the store page, fewer only thank the player; either way it is not offered again.
 * The same clear asks for the notification permission when the server's condition says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    private GameHost<AndroidLauncher> host;

    @Before
    public void clearLevelOne() throws Exception {
        StandInServer.start();
        JSONObject answer = new JSONObject(StandInServer.BACKEND_ANSWER);
        JSONObject params = answer.getJSONObject("remote_config").getJSONObject("params");
        params.put("rateMe", "1-any");
        // fiveStarsOpenTheStorePage reads the permission request straight after setup, so this
        // condition must let the first clear of the first launch ask.
        params.put("postNotificationPermissionCondition", "{\"launchCountCondition\":{\"greaterThanEqual\":1,\"interval\":1},"
                + "\"levelClearCondition\":{\"greaterThanEqual\":0,\"interval\":1},\"maxTimesToShowThroughOutGameLife\":3,\"maxTimesToShowInASession\":1}");
        StandInServer.answers.put(StandInServer.BACKEND, answer.toString());
        host = new GameHost<>(AndroidLauncher.class);
        // Any dialog that shows during start-up is confirmed with "ok", so it cannot hold the game
        // back from reaching level 1 with no screen over it.
        for (int i = 0; i < 1500 && !(GameManager.currentView != null && GameManager.currentView.ID == 500
                && ViewGameplay.currentScreen == null); i++) {
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            host.frame();
        }
        assertEquals(500, GameManager.currentView.ID);
        // The frame after the 20 serves lets the count take effect before levelEndEvent ends the
        // level.
        for (int i = 0; i < 20; i++)
            ScoreManager.increaseServedCustomers();
        host.frame();
        ViewGameplay.getPlayer().levelEndEvent(false);
        // Once the clear screen shows, the loop that follows empties the queue of started
        // activities, so a later getNextStartedActivity sees only what the rating starts.
        assertTrue(StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear));
        while (shadowOf(host.activity).getNextStartedActivity() != null) ;
    }

    @After
    public void restoreAnswer() {
        // Other test classes share the StandInServer answers, so the unpatched answer is restored.
        StandInServer.answers.put(StandInServer.BACKEND, StandInServer.BACKEND_ANSWER);
    }

    @Test
    public void fiveStarsOpenTheStorePage() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.POST_NOTIFICATIONS"));

        rate(5);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + host.activity.getPackageName(), store.getDataString());
        assertEquals("rated", Storage.readData("rateApp", ""));
    }

    @Test
    public void fewerStarsDoNotOpenTheStore() throws Exception {
        rate(4);
        // Setup emptied the queue, so null here means a 4-star rating started no activity at all.
        assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
        assertEquals("rated", Storage.readData("rateApp", ""));
        // With "rated" stored, the platform no longer offers the dialog.
        assertFalse(com.taltavik.platform.PlatformService.showRateAppDialog("any"));
    }

    /** Taps the given star, then the submit button, as a player does. */
    private void rate(int stars) throws Exception {
        // Stars sit 72 px apart from x 472, and the tap goes to the star's centre: for 5 stars,
        // 472 + 72 × 4 = 760 plus half the star's width.
        host.tap(472 + 72 * (stars - 1) + BitmapCacher.filledStar.getWidth() / 2f, 411 + BitmapCacher.filledStar.getHeight() / 2f);
        // submit is a private field of the level-clear screen, so it is read by reflection and
        // tapped at its centre.
        Field field = ScreenLevelClear.class.getDeclaredField("submit");
        field.setAccessible(true);
        GUIObject submit = (GUIObject) field.get(ViewGameplay.currentScreen);
        host.tap((submit.getLeft() + submit.getRight()) / 2, (submit.getTop() + submit.getBottom()) / 2);
        // Five frames let the submit take effect before the tests read storage and started
        // activities.
        host.frames(5);
    }
}
