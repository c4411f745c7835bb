package com.taltavik.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.Utility;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.screens.DebugConfigView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugOverlayTest {

    /**
     * A build that is not a publish build starts the debug layer; switched on from its panel, the
     * top-level overlay measures the frames and draws the performance stats over the game.
     */
    @Test
    public void panelSwitchesOnTheOverlayThatDrawsThePerformanceStats() {
        Game.isPublishBuild = false;
        try {
            GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
            host.frames(3);
            assertTrue(Debug.enabled);
            int plain = verticesOfOneFrame(host);

            host.tap(GameHost.WIDTH * 0.5f, GameHost.HEIGHT * 0.1f); // "Debug (9)"
            assertTrue(DebugConfigView.showConfig);
            host.tap(GameHost.WIDTH * 0.2f, GameHost.HEIGHT * 0.14f); // "Top Level Debug (9)"
            host.tap(GameHost.WIDTH * 0.5f, GameHost.HEIGHT * 0.21f); // "Display Performance Attributes"
            host.tap(GameHost.WIDTH * 0.8f, GameHost.HEIGHT * 0.94f); // "Close"
            host.frames(80);

            assertTrue(DebugScreenDisplay.paintFps > 0);
            assertTrue(verticesOfOneFrame(host) > plain);
        } finally {
            Game.isPublishBuild = true;
            DebugScreenDisplay.showPerformanceStats = false;
        }
    }

    /**
     * With the entity selector switched on, pressing on the chef in gameplay selects the chef, and
     * dragging carries the chef to the world point under the finger.
     */
    @Test
    public void entitySelectorPicksAndDragsTheChefUnderTheFinger() {
        Game.isPublishBuild = false;
        try {
            GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
            Player chef = pressOnTheChefWithTheSelectorOn(host);
            float x = Utility.getScreenCoOrdinateX(chef.position.x), y = Utility.getScreenCoOrdinateY(chef.position.y);

            host.touch(MotionEvent.ACTION_MOVE, x + 150, y + 40);
            host.frames(2);
            assertEquals(Utility.getWorldCoOrdinateX(x + 150), chef.position.x, 1);
            assertEquals(Utility.getWorldCoOrdinateY(y + 40), chef.position.y, 1);
            host.touch(MotionEvent.ACTION_UP, x + 150, y + 40);
            host.frame();
        } finally {
            Debug.toggleDebugActivation("Entity Selector", false);
            Game.isPublishBuild = true;
        }
    }

    /**
     * Switching the entity selector off while the chef is held lets the chef go, so the chef is not
     * left selected and frozen.
     */
    @Test
    public void switchingTheSelectorOffWhileHoldingTheChefLetsTheChefGo() {
        Game.isPublishBuild = false;
        try {
            GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
            Player chef = pressOnTheChefWithTheSelectorOn(host);
            float x = Utility.getScreenCoOrdinateX(chef.position.x), y = Utility.getScreenCoOrdinateY(chef.position.y);

            Debug.toggleDebugActivation("Entity Selector", false);
            host.touch(MotionEvent.ACTION_UP, x, y);
            host.frame();
            assertFalse(chef.isSelected);
        } finally {
            Debug.toggleDebugActivation("Entity Selector", false);
            Game.isPublishBuild = true;
        }
    }

    /** Reaches gameplay, switches the entity selector on and presses on the chef, which it selects. */
    private static Player pressOnTheChefWithTheSelectorOn(GameHost<AndroidLauncher> host) {
        host.reachGameplay();
        Debug.toggleDebugActivation("Entity Selector", true);
        Player chef = ViewGameplay.getPlayer();
        host.touch(MotionEvent.ACTION_DOWN, Utility.getScreenCoOrdinateX(chef.position.x), Utility.getScreenCoOrdinateY(chef.position.y));
        host.frame();
        assertSame(chef, DebugEntitySelector.selectedEntity);
        return chef;
    }

    private static int verticesOfOneFrame(GameHost<AndroidLauncher> host) {
        int before = host.gl.drawnVertices.get();
        host.frame();
        return host.gl.drawnVertices.get() - before;
    }
}
