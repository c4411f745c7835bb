/*
 * Starts the launcher, checks it opens on the splash view (516), then grants permission requests
 * and answers any dialog with ok until gameplay (500) appears and has drawn.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void launcherStartsOnTheSplashAndHandsOnToGameplay() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.frame();
        assertEquals(516, GameManager.currentView.ID);
        // The loop ends once the view leaves the splash, capping the wait at 1200 frames.
        for (int i = 0; i < 1200 && GameManager.currentView.ID == 516; i++) {
            host.answerPermissionRequest(true);
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            host.frame();
        }
        assertEquals(500, GameManager.currentView.ID);
        assertTrue(host.gl.drawCalls.get() > 0);
    }
}
