package com.taltavik.debug;

import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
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

    private static int verticesOfOneFrame(GameHost<AndroidLauncher> host) {
        int before = host.gl.drawnVertices.get();
        host.frame();
        return host.gl.drawnVertices.get() - before;
    }
}
