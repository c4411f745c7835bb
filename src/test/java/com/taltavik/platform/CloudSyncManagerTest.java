/*
 * Drives a full game launch under Robolectric through a Play Games connect attempt, then compares
 * cloud storage with local storage once that attempt has failed. A counting listener is set on
 * GPGS before the connect so the failure callback can be seen, and the sign-in screen is answered
 * through the Robolectric shadow of the launcher activity. StandInServer.await keeps stepping the
 * host until its condition holds or its bound runs out, and each await is asserted true.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GPGSConnectionListener;
import com.taltavik.riextensions.gpgs.GPGS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Play Games sign-in on its signed-out stand-in: the game's connect opens the sign-in screen, the
 * cancelled result reports the connection failed, and cloud save stays off (reads give the
 * defaults, a commit sends nothing) while the game goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncManagerTest {

    @Test
    public void signedOutPlayerGetsNoCloudDataAndTheGameGoesOn() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // The test stops here if the launch never reaches gameplay, so a later failure points at
        // sign-in or storage rather than start-up.
        assertTrue(host.reachGameplay());
        // An AtomicInteger gives the anonymous listener a counter it can update, and lets the
        // await below require exactly one failure callback rather than any.
        AtomicInteger failed = new AtomicInteger();
        GPGS.setGPGSListener(new GPGSConnectionListener() {
            public void onConnected() {
            }

            public void onConnectionFailed() {
                failed.incrementAndGet();
            }
        });
        try {
            Game.connectGooglePlayGames();
            // Peeking waits for the connect to start an activity for result without taking it off
            // the queue, so the next line can still take its intent.
            assertTrue(StandInServer.await(host, 300, () -> shadowOf(host.activity).peekNextStartedActivityForResult() != null));
            Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
            assertNotNull(signIn);
            // Cancelling the sign-in screen with no result data must lead the game to call
            // onConnectionFailed, which the next await checks.
            shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            assertTrue(StandInServer.await(host, 300, () -> failed.get() == 1));

            // A value is saved locally before the commit so the two reads can tell the stores
            // apart: cloud gives the default "none", local gives "local".
            Storage.saveData("cloudProbe", "local");
            CloudSyncManager.commit();
            assertEquals("none", CloudSyncManager.getData("cloudProbe", "none"));
            assertEquals("local", Storage.readData("cloudProbe", "none"));
            host.frames(30);
            // The current view must still have ID 500 after 30 more frames, so the failed sign-in
            // and the commit did not stop the game.
            assertEquals(500, GameManager.currentView.ID);
        } finally {
            // The listener is set through a static call, so it is cleared in finally, even after a
            // failed assertion, to keep later tests from calling into this test's counter.
            GPGS.setGPGSListener(null);
        }
    }
}
