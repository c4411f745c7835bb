package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoopTest;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads in play, through the launcher and the ad stand-ins: the interstitial when a level ends and
 * the rewarded video on the level clear and game over screens. The backend's waterfall names an ad
 * unit for the start spot, and its interstitial threshold is area 1, mission 2.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {

    private GameHost<AndroidLauncher> host;
    /** The ad callbacks the game heard, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private AdManagerEvents game;
    private final int adInterval = AdManager.ad_interval;
    private final int watchAdLevel = ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD;
    private boolean showMetaLoop;
    private String backend;

    @Before
    public void reachGameplayWithAdsReady() throws Exception {
        StandInServer.start();
        backend = StandInServer.answers.get(StandInServer.BACKEND);
        StandInServer.answers.put(StandInServer.BACKEND, backend.replace("1-3", "1-2"));
        host = new GameHost<>(AndroidLauncher.class);
        showMetaLoop = MetaLoopJsonInfo.showMetaLoop;
        host.reachGameplay(() -> AdManager.isDownloaded("start") && Game.isVideoAdAvailable());
        assertEquals(500, GameManager.currentView.ID);
        assertTrue(AdManager.isDownloaded("start"));
        assertTrue(Game.isVideoAdAvailable());
        Field listener = AdManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        game = (AdManagerEvents) listener.get(null);
        AdManager.setListener(new Heard());
    }

    @After
    public void restore() {
        AdManager.setListener(game);
        AdManager.ad_interval = adInterval;
        ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD = watchAdLevel;
        MetaLoopJsonInfo.showMetaLoop = showMetaLoop;
        StandInServer.answers.put(StandInServer.BACKEND, backend);
    }

    /**
     * Level 1 is below the backend's interstitial threshold (1-2), so it ends on the level clear
     * screen with no interstitial. There the watched video triples the banked coins, once.
     */
    @Test
    public void levelClearVideoTriplesCoinsOnce() throws ReflectiveOperationException {
        ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD = 1;
        // The plain level clear layout: the meta-loop one has no placeholder skeleton yet.
        MetaLoopJsonInfo.showMetaLoop = false;
        assertFalse(Game.checkInterstitialThreshold());
        ScoreManager.setTotalCustomers(1);
        ScoreManager.increaseServedCustomers();
        ScoreManager.collectCoin(40);
        host.frame();
        ViewGameplay.getPlayer().levelEndEvent(false);
        StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear);
        assertTrue(heard.isEmpty());

        int banked = ScoreManager.getTotalCoins();
        int earned = ScoreManager.getCoinsCollectedInLevel();
        // The enter animation ends before the buttons take taps; then the user taps "watch ad".
        host.frames(60);
        tap(ScreenLevelClear.class, "spineSkeleton", "watchAdsBone");
        StandInServer.await(host, 300, () -> heard.contains("returned"));
        host.frames(10);
        assertEquals(banked + 2 * earned, ScoreManager.getTotalCoins());
        assertEquals(3 * earned, ScoreManager.getCoinsCollectedInLevel());
        // A second reward callback for the same video reaches no listener.
        game.onRewardUserEvent();
        assertEquals(banked + 2 * earned, ScoreManager.getTotalCoins());
    }

    /**
     * With the threshold lowered to 1-1 by remote config, a failed level 1 shows the interstitial
     * first and goes on to the game over screen when it closes. There the watched video doubles
     * the level's coins, once.
     */
    @Test
    public void failedLevelShowsAnInterstitialThenGameOverWhoseVideoDoublesCoinsOnce() throws ReflectiveOperationException {
        RemoteConfig.remoteConfigParameters.put("interstitialThresh", "1-1");
        RemoteConfig.configListener.onRemoteConfigInitialized();
        assertTrue(Game.checkInterstitialThreshold());
        AdManager.ad_interval = 0;
        ScoreManager.collectCoin(30);
        ViewGameplay.getPlayer().levelEndEvent(false);
        StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenGameOver);
        System.out.println("Ad callbacks heard leaving level 1: " + heard);
        assertTrue(heard.toString(), heard.indexOf("shown") >= 0 && heard.indexOf("returned") > heard.indexOf("shown"));

        heard.clear();
        int total = ScoreManager.getTotalCoins();
        int earned = ScoreManager.getCoinsCollectedInLevel();
        // The user taps "watch ad".
        tap(ScreenGameOver.class, "animation", "watchAds");
        StandInServer.await(host, 300, () -> heard.contains("returned"));
        host.frames(10);
        assertEquals(total + earned, ScoreManager.getTotalCoins());
        assertEquals(2 * earned, ScoreManager.getCoinsCollectedInLevel());
        game.onRewardUserEvent();
        assertEquals(total + earned, ScoreManager.getTotalCoins());
    }

    /**
     * A level cleared after the failed try was left through Retry: the new gameplay view plays its
     * own confetti and still paints its dialogs, so the video's reward message closes on OK.
     */
    @Test
    public void levelClearAfterARetryClosesTheVideoRewardMessageOnOk() throws ReflectiveOperationException {
        ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD = 1;
        MetaLoopJsonInfo.showMetaLoop = false;
        ViewGameplay.getPlayer().levelEndEvent(false);
        StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenGameOver);
        host.frames(60);
        tap(ScreenGameOver.class, "animation", "restart");
        GameView failed = GameManager.currentView;
        assertTrue(host.reachGameplay(() -> GameManager.currentView != failed && ViewGameplay.playerQuery != null));

        ScoreManager.setTotalCustomers(1);
        ScoreManager.increaseServedCustomers();
        host.frame();
        ViewGameplay.getPlayer().levelEndEvent(false);
        StandInServer.await(host, 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear);
        host.frames(60);
        tap(ScreenLevelClear.class, "spineSkeleton", "watchAdsBone");
        StandInServer.await(host, 300, () -> heard.contains("returned") && ViewMetaLoopTest.dialogBox() != null);
        DialogBoxView message = ViewMetaLoopTest.dialogBox();
        ViewMetaLoopTest.tapDialogButton(host, 0);
        host.frames(60);
        assertFalse(GameManager.currentView.getGuiList().contains(message));
    }

    private void tap(Class<?> screen, String skeletonField, String bone) throws ReflectiveOperationException {
        Bone b = ((SpineSkeleton) field(screen, skeletonField).get(ViewGameplay.currentScreen)).skeleton.findBone(bone);
        host.tap(b.getWorldX(), b.getWorldY());
    }

    private static Field field(Class<?> declaring, String name) throws NoSuchFieldException {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private class Heard implements AdManagerEvents {
        public void onAdDownloadEvent(String place) { heard.add("downloaded " + place); game.onAdDownloadEvent(place); }
        public void onAdDownloadFailed(String place) { heard.add("failed " + place); game.onAdDownloadFailed(place); }
        public void onNativeAdDownloadEvent(DictionaryKeyValue d) { game.onNativeAdDownloadEvent(d); }
        public void onAdShownEvent() { heard.add("shown"); game.onAdShownEvent(); }
        public void onReturnFromAdEvent() { heard.add("returned"); game.onReturnFromAdEvent(); }
        public void onReturnFromAdTimeout() { heard.add("timeout"); game.onReturnFromAdTimeout(); }
        public void onReturnFromNativeAdEvent() { game.onReturnFromNativeAdEvent(); }
        public void onSkipUserEvent() { heard.add("skipped"); game.onSkipUserEvent(); }
        public void onRewardUserEvent() { heard.add("rewarded"); game.onRewardUserEvent(); }
    }
}
