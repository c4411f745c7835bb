package com.taltavik.riextensions.analytics.analyticsri;

import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Level start and clear are batched into one encoded upload; when the upload fails, the worker
 * retries it with the same batch.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutorUploadModuleTest {

    @Test
    public void levelEventsUploadBatchedAndRetriedAfterFailure() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        assertTrue(StandInServer.await(host, 1500, () -> RIAnalyticsAgent.encoderBase64 != null));
        StandInServer.answers.remove(StandInServer.ANALYTICS);
        try {
            DictionaryKeyValue level = new DictionaryKeyValue();
            level.put("level", "1");
            AnalyticsManager.logEvent("Level_Start", level, false);
            AnalyticsManager.logEvent("Level_Clear", level, false);
            host.frames(30);
            RIAnalyticsAgent.onPause();
            assertTrue(StandInServer.await(host, 300, () -> batched("requestSource=executor")));
        } finally {
            StandInServer.answers.put(StandInServer.ANALYTICS, StandInServer.ANALYTICS_ANSWER);
        }
        assertTrue(StandInServer.await(host, 600, () -> batched("requestSource=uploadWorker")));
    }

    /** Whether an upload from the given source carries both level events in one encoded body. */
    private static boolean batched(String source) {
        for (String request : StandInServer.requestsTo("/testScript.php")) {
            if (!request.contains(source))
                continue;
            for (String pair : request.substring(request.indexOf("\n\n") + 2).split("&")) {
                if (!pair.startsWith("data="))
                    continue;
                String data = RIAnalyticsAgent.encoderBase64.decodeBase64(
                        URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                if (data.contains("Level_Start") && data.contains("Level_Clear"))
                    return true;
            }
        }
        return false;
    }
}
