package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Play in-app review: asked before its review info is cached, the request only starts the
 * caching and ends at once; asked again, it runs the review flow and ends when the flow does.
 */
@RunWith(RobolectricTestRunner.class)
public class RateMeManagerTest {

    @Test
    public void reviewFlowRunsOnceItsInfoIsCached() {
        ExecutorService before = RateMeManager.executorService;
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // The extensions' start sets up this launch's manager.
        assertTrue(StandInServer.await(host, 600, () -> RateMeManager.executorService != before));
        AtomicInteger ended = new AtomicInteger();
        RateMeManager.rateMeDialogueListener = ended::incrementAndGet;
        try {
            RateMeManager.showRateMeDialogue();
            assertEquals(1, ended.get());
            assertTrue(StandInServer.await(host, 120, RateMeManager::isRateMeReady));

            RateMeManager.showRateMeDialogue();
            assertTrue(StandInServer.await(host, 120, () -> ended.get() == 2));
        } finally {
            RateMeManager.rateMeDialogueListener = null;
        }
    }
}
