package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The start sends the backend feedback and app-initialize requests to the stand-in, applies their
 * answers (ad order, server-side remote config over the defaults) and falls back to the stored
 * answers when the servers do not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpServicesTest {

    @Test
    public void startAppliesServerAnswersAndFallsBackToStoredOnes() throws Exception {
        ExtensionManager.serverFeedbackJSON = null;
        int before = StandInServer.requestsTo("https://backend.example/").size();
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // The hard-coded order starts with admob; the server's starts with unity.
        assertTrue(StandInServer.await(host, 1500, () -> StandInServer.requestsTo("https://backend.example/").size() > before
                && "unity".equals(firstOnStart()) && "1-3".equals(FirebaseRemoteConfigImpl.getString("interstitialThresh"))));
        assertFalse(StandInServer.requestsTo("https://config-server.example/DynamicConfiguration/AppInitializeConfig/").isEmpty());
        assertFalse(StandInServer.requestsTo("https://backend.example/BackendManager/BackendManager.php").isEmpty());
        // Server-side value over the default -1; a key the server leaves out keeps its default.
        assertEquals("1-3", FirebaseRemoteConfigImpl.getString("interstitialThresh"));
        assertEquals("10-any", FirebaseRemoteConfigImpl.getString("rateMe"));
        // The game applies it: no interstitial before mission 3, so none on level 1 (default -1: any level).
        assertTrue(StandInServer.await(host, 1500, () -> LevelInfo.getCurrentLevel() != null
                && LevelInfo.getCurrentLevel().getID() == 0 && !Game.checkInterstitialThreshold()));

        StandInServer.answers.remove(StandInServer.BACKEND);
        StandInServer.answers.remove(StandInServer.APP_INIT);
        try {
            ExtensionManager.serverFeedbackJSON = null;
            ExtensionManager.getServerFeedback();
            assertEquals("unity", ExtensionManager.serverFeedbackJSON.getJSONArray("ads").getJSONObject(0)
                    .getJSONArray("order").getJSONObject(0).getString("name"));
            AppInitializeConfig.initStatic();
            AppInitializeConfig.init(false);
            JSONObject stored = AppInitializeConfig.getInstance().getInitializeConfig();
            assertEquals("US", stored.getString("country"));
        } finally {
            StandInServer.answers.put(StandInServer.BACKEND, StandInServer.BACKEND_ANSWER);
            StandInServer.answers.put(StandInServer.APP_INIT, StandInServer.APP_INIT_ANSWER);
        }
    }

    /** The first ad network of the "start" spot's order, once the server order is applied. */
    private static String firstOnStart() {
        try {
            Field field = AdManager.class.getDeclaredField("interstitialOrderDictionary");
            field.setAccessible(true);
            DictionaryKeyValue orders = (DictionaryKeyValue) field.get(null);
            if (ExtensionManager.serverFeedbackJSON == null || orders == null || orders.get("start") == null)
                return null;
            Object first = ((Object[]) orders.get("start"))[0];
            Field name = first.getClass().getDeclaredField("name");
            name.setAccessible(true);
            return (String) name.get(first);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
