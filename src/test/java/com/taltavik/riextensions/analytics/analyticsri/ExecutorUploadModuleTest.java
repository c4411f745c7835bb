package com.taltavik.riextensions.analytics.analyticsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The game's own level start (level loading) and level clear (clear screen) events are batched
 * into one encoded upload when the game pauses; when the upload fails, the worker retries it with
 * the same batch.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutorUploadModuleTest {

    @Test
    public void levelStartAndClearUploadBatchedAndRetriedAfterFailure() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertEquals(500, GameManager.currentView.ID);
        int before = StandInServer.requests.size();
        StandInServer.answers.remove(StandInServer.ANALYTICS);
        try {
            for (int i = 0; i < 20; i++)
                ScoreManager.increaseServedCustomers();
            // The goal bar takes the served share at its next paint.
            host.frame();
            ViewGameplay.getPlayer().levelEndEvent(false);
            assertTrue(StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear));
            host.frames(30);
            host.controller.pause();
            assertTrue(StandInServer.await(host, 300, () -> batched(before, "requestSource=executor")));
        } finally {
            StandInServer.answers.put(StandInServer.ANALYTICS, StandInServer.ANALYTICS_ANSWER);
            host.controller.resume();
        }
        assertTrue(StandInServer.await(host, 600, () -> batched(before, "requestSource=uploadWorker")));
    }

    /**
     * Whether an upload since the given request count, from the given source, carries both level
     * events in one encoded body.
     */
    private static boolean batched(int since, String source) {
        List<String> all = StandInServer.requests;
        for (String request : all.subList(since, all.size())) {
            if (!request.startsWith("https://192.168.1.251/testScript.php") || !request.contains(source))
                continue;
            for (String pair : request.substring(request.indexOf("\n\n") + 2).split("&")) {
                if (!pair.startsWith("data="))
                    continue;
                String data = RIAnalyticsAgent.encoderBase64.decodeBase64(
                        URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                if (data.contains("\"Level_Start_ri\"") && data.contains("\"Level_Clear_ri\""))
                    return true;
            }
        }
        return false;
    }
}
