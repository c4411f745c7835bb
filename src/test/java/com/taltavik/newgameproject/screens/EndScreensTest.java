package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The screens a cafe level ends in (level clear, game over) and its pause screen, run through the
 * host with the real launcher. The level ends through the game's own end path with a score the
 * test sets; buttons are tapped at the screen position of their skeleton bones.
 */
@RunWith(RobolectricTestRunner.class)
public class EndScreensTest {

    private GameHost<AndroidLauncher> host;

    @Test
    public void levelClearBanksTheLevelOnceKeepsTheBestStarsAndNextGoesOn() {
        host = new GameHost<>(AndroidLauncher.class);
        reachGameplay();
        assertEquals(0, LevelInfo.getCurrentLevel().getID());
        int metaLoopStars = PlayerProfile.getNoOfMetaLoopStars();

        // All customers served: 3 stars.
        int coins = endLevelAndWaitFor(404, 2);
        assertTrue(ScoreManager.getCoinsCollectedInLevel() > 0);
        int banked = coins + ScoreManager.getCoinsCollectedInLevel();
        assertEquals(banked, ScoreManager.getTotalCoins());
        assertEquals("3", Storage.readData("LevelStarInfo_Level1", "0"));
        assertEquals(2, LevelInfo.getLastLevelUnlockedId());
        assertEquals(metaLoopStars + 1, PlayerProfile.getNoOfMetaLoopStars());

        // Next leaves for the meta loop (metaLoop.json shows it) with level 2 made current.
        tapBone("spineSkeleton", "nextLevel");
        for (int i = 0; i < 300 && GameManager.currentView.ID == 500; i++)
            host.frame();
        assertEquals(532, GameManager.currentView.ID);
        assertEquals(1, LevelInfo.getCurrentLevel().getID());
        assertEquals(banked, ScoreManager.getTotalCoins());

        // A replay of level 1 with 1 star keeps the 3 and unlocks nothing more; its coins are
        // banked once. The meta loop first finishes loading its assets.
        for (int i = 0; i < 600 && Boolean.TRUE.equals(field(GameManager.currentView, ViewMetaLoop.class, "isLoadingAssets")); i++)
            host.frame();
        LevelInfo.setLevel(0);
        Game.changeView(500);
        reachGameplay();
        coins = endLevelAndWaitFor(404, 1);
        host.frames(60);
        assertEquals(coins + ScoreManager.getCoinsCollectedInLevel(), ScoreManager.getTotalCoins());
        assertEquals("3", Storage.readData("LevelStarInfo_Level1", "0"));
        assertEquals(2, LevelInfo.getLastLevelUnlockedId());
    }

    /**
     * From the server's remove-ads threshold (1 here) on, level clear shows the remove-ads button;
     * a tap runs the store purchase, which the store leaves unpaid: the user is told and ads stay on.
     */
    @Test
    public void levelClearRemoveAdsButtonLeavesAdsOnWhenUnpaid() {
        StandInServer.start();
        String backend = StandInServer.answers.get(StandInServer.BACKEND);
        StandInServer.answers.put(StandInServer.BACKEND, backend.replace("{\"interstitialThresh\"", "{\"SHOW_REMOVE_ADS_BUTTON_THRESHOLD\":\"1\",\"interstitialThresh\""));
        try {
            host = new GameHost<>(AndroidLauncher.class);
            reachGameplay();
            assertTrue(StandInServer.await(host, 600, () -> Game.SHOW_REMOVE_ADS_BUTTON_THRESHOLD == 1));
            endLevelAndWaitFor(404, 2);
            ScreenLevelClear screen = (ScreenLevelClear) ViewGameplay.currentScreen;
            host.tap(screen.removeAdsButton.getX(), screen.removeAdsButton.getY());
            assertTrue(StandInServer.await(host, 300, () -> host.dialog() != null));
            ArrayList<View> told = new ArrayList<>();
            host.dialog().getWindow().getDecorView().findViewsWithText(told, "Purchase cancelled.", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, told.size());
            host.clickDialogButton("Ok");
            assertFalse(Game.disableAds);
            assertEquals("false", Storage.readData("REMOVE_ADS", "false"));
        } finally {
            StandInServer.answers.put(StandInServer.BACKEND, backend);
            Game.SHOW_REMOVE_ADS_BUTTON_THRESHOLD = 10;
        }
    }

    @Test
    public void gameOverRetryRestartsTheLevel() {
        host = new GameHost<>(AndroidLauncher.class);
        reachGameplay();
        GameView failed = GameManager.currentView;

        endLevelAndWaitFor(405, 0);
        tapBone("animation", "restart");
        reachGameplay();
        assertNotSame(failed, GameManager.currentView);
        assertEquals(0, LevelInfo.getCurrentLevel().getID());
    }

    @Test
    public void pauseTogglesAreStoredAndSurviveARelaunch() {
        host = new GameHost<>(AndroidLauncher.class);
        reachGameplay();
        host.tap(HUDManager.pauseButton.getScreenPosX(), HUDManager.pauseButton.getScreenPosY());
        host.frames(30);
        assertEquals(401, ViewGameplay.currentScreen.ID);

        tapBone("animation", "musicBtn");
        host.frames(40);
        tapBone("animation", "soundBtn");
        host.frames(40);
        tapBone("animation", "vibrationBtn");
        host.frames(40);
        assertFalse(PlayerProfile.isMusicEnabled() || PlayerProfile.isSFXEnabled() || PlayerProfile.isVibrateEnabled);

        // Restart asks first; No keeps the pause, then Resume goes back to play.
        tapBone("animation", "restart");
        host.frames(40);
        tapDialogButton("NO");
        host.frames(20);
        assertEquals(401, ViewGameplay.currentScreen.ID);
        tapBone("animation", "resume");
        host.frames(40);
        assertNull(ViewGameplay.currentScreen);

        // A new process starts from the class defaults and reads the stored settings back.
        host.controller.pause().stop();
        PlayerProfile.isVibrateEnabled = true;
        host = new GameHost<>(AndroidLauncher.class);
        reachGameplay();
        try {
            assertFalse(PlayerProfile.isMusicEnabled() || PlayerProfile.isSFXEnabled() || PlayerProfile.isVibrateEnabled);
        } finally {
            PlayerProfile.enableMusic(true);
            PlayerProfile.enableSFX(true);
            PlayerProfile.enableVibration(true);
        }
    }

    private void reachGameplay() {
        host.reachGameplay(() -> ViewGameplay.playerQuery != null);
        assertNull(ViewGameplay.currentScreen);
    }

    /**
     * Level 1 counts served customers against half of them: of 4, 2 served give 3 stars, 1 gives
     * 1 and none gives 0. Returns the banked coins before the end screen opens.
     */
    private int endLevelAndWaitFor(int screenId, int served) {
        ScoreManager.setTotalCustomers(4);
        for (int i = 0; i < served; i++)
            ScoreManager.increaseServedCustomers();
        host.frame();
        int coins = ScoreManager.getTotalCoins();
        ViewGameplay.playerQuery.getPrimaryPlayer().levelEndEvent(false);
        for (int i = 0; i < 400 && (ViewGameplay.currentScreen == null || ViewGameplay.currentScreen.ID != screenId); i++)
            host.frame();
        assertEquals(screenId, ViewGameplay.currentScreen.ID);
        // The enter animation ends before buttons take taps.
        host.frames(60);
        return coins;
    }

    /** Taps the centre of a button bone of the open screen's skeleton (held in the given field). */
    private void tapBone(String skeletonField, String bone) {
        Bone b = ((SpineSkeleton) field(ViewGameplay.currentScreen, ViewGameplay.currentScreen.getClass(), skeletonField))
                .skeleton.findBone(bone);
        host.tap(b.getWorldX(), b.getWorldY());
    }

    private void tapDialogButton(String label) {
        GameView view = GameManager.currentView;
        Object dialog = view.getGuiList().elementAt(view.getGuiList().size() - 1);
        assertTrue(dialog instanceof DialogBoxView);
        for (DialogBoxButton button : (DialogBoxButton[]) field(dialog, DialogBoxView.class, "buttons"))
            if (button.label.equals(label))
                host.tap(button.getScreenPosX(), button.getScreenPosY());
    }

    private static Object field(Object owner, Class<?> declaring, String name) {
        try {
            Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
