package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.PlatformService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level map (505) after level 1 is cleared: levels 1 and 2 open, level 3 locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewLevelSelectTest {

    @After
    public void stopLevelLoading() {
        if (GameManager.currentView != null && GameManager.currentView.ID == 500)
            PlatformService.stopLoadingThread();
    }

    @Test
    public void lockedLevelSaysSoAndAnUnlockedLevelStarts() {
        GameHost<AndroidLauncher> host = ViewMetaLoopTest.startWithLevel1Cleared();
        ViewLevelSelect view = open(host);
        // The map's GUI sounds: the pop-up plays under 380, the locked sound has its own id.
        assertEquals(PlatformService.getHashCode("audio/gui/popUp.ogg"), SoundManager.getSoundPathHashFromItsID(380));

        host.tap(view.levelButtons[2].getX(), view.levelButtons[2].getY());
        host.frames(40);
        // "Level Locked" (message box 1) instead of a start.
        assertNotNull(ViewMetaLoopTest.dialogBox());
        assertEquals(1, ViewMetaLoopTest.dialogBox().ID);
        assertTrue(GameManager.currentView instanceof ViewLevelSelect);
        ViewMetaLoopTest.tapDialogButton(host, 0);
        host.frames(40);

        host.tap(view.levelButtons[1].getX(), view.levelButtons[1].getY());
        ViewMetaLoopTest.levelLoaded(host);
        assertEquals(1, LevelInfo.getCurrentLevel().getID());
    }

    /**
     * With level 8 the last unlocked, the map opens with its button mid-screen; dragging left
     * brings level 20 in, and the map stops with it on the screen.
     */
    @Test
    public void mapOpensOnTheLastUnlockedLevelAndDragsToLevel20() {
        GameHost<AndroidLauncher> host = ViewMetaLoopTest.startWithLevel1Cleared();
        LevelInfo.setLevel(6);
        LevelInfo.unlockNextLevel();
        ViewLevelSelect view = open(host);
        assertEquals(640, view.levelButtons[7].getX(), 1);

        float y = view.levelButtons[7].getY();
        for (int i = 0; i < 5; i++) {
            host.touch(MotionEvent.ACTION_DOWN, 900, y);
            host.frame();
            host.touch(MotionEvent.ACTION_MOVE, 500, y);
            host.frame();
            host.touch(MotionEvent.ACTION_UP, 500, y);
            host.frames(60);
        }
        float x = view.levelButtons[19].getX();
        assertTrue("level 20 at " + x, x > 0 && x < 1280);
        host.tap(x, view.levelButtons[19].getY());
        host.frames(40);
        assertEquals(1, ViewMetaLoopTest.dialogBox().ID);
    }

    private static ViewLevelSelect open(GameHost<AndroidLauncher> host) {
        Game.changeView(505);
        // The level map (505) is built a few frames after the change is asked for.
        for (int i = 0; i < 120 && !(GameManager.currentView instanceof ViewLevelSelect); i++)
            host.frame();
        host.frames(10);
        return (ViewLevelSelect) GameManager.currentView;
    }
}
