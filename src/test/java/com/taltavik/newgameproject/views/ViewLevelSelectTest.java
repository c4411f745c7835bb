package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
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
        Game.changeView(505);
        // The level map keeps the view id 0 it is built with.
        for (int i = 0; i < 120 && !(GameManager.currentView instanceof ViewLevelSelect); i++)
            host.frame();
        host.frames(10);
        ViewLevelSelect view = (ViewLevelSelect) GameManager.currentView;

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
}
