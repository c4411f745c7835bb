package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.host.GameHost;
import com.taltavik.host.GameViews;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.metaLoop.MetaLoopAnim;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenMLAreaComplete;
import com.taltavik.newgameproject.screens.ScreenMLNextAreaUnlock;
import com.taltavik.newgameproject.screens.ScreenMLTaskList;
import com.taltavik.platform.PlatformService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meta loop (532) as a user reaches it after clearing level 1: one star earned, level 2
 * unlocked. Taps go to the buttons' places on the 1280x720 screen of the placeholder art.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewMetaLoopTest {

    /** "Do It" of the first task row: the row sits under the panel's top, its box right of centre. */
    static final float DO_IT_X = 687, DO_IT_Y = 336;
    /** Play on the not-enough-stars panel, and the view button of the next-area panel. */
    static final float PANEL_PLAY_X = 640, PANEL_PLAY_Y = 398;

    GameHost<AndroidLauncher> host;

    /** Starts the launcher, waits for level 1 and stores what clearing it leaves, as level clear does. */
    static GameHost<AndroidLauncher> startWithLevel1Cleared() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        assertEquals(500, GameManager.currentView.ID);
        if (LevelInfo.getLatestLevelCleareID() < 0) {
            LevelInfo.setStarForLevel(1);
            LevelInfo.unlockNextLevel();
            LevelInfo.saveLatestLevelCleared(0);
            PlayerProfile.addToMetaLoopStars(1);
        }
        return host;
    }

    /** Runs frames until the view with this id is shown (and loaded, for the meta loop). */
    static void frames(GameHost<?> host, int view, int most) {
        for (int i = 0; i < most && !shown(view); i++)
            host.frame();
        assertTrue("expected view " + view + ", showing " + GameViews.describe(), shown(view));
    }

    /** Runs frames until a started level has loaded and its intro has closed. */
    static void levelLoaded(GameHost<?> host) {
        for (int i = 0; i < 900 && !(shown(500) && ViewGameplay.currentScreen == null); i++)
            host.frame();
        assertTrue(GameViews.describe(), shown(500) && ViewGameplay.currentScreen == null);
    }

    static boolean shown(int view) {
        if (GameManager.currentView == null || GameManager.currentView.ID != view)
            return false;
        return view != 532 || GameManager.currentView == ViewMetaLoop.getInstance();
    }

    static void back(GameHost<?> host) {
        ((AndroidGraphics) host.activity.getGraphics()).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.frame();
        ((AndroidGraphics) host.activity.getGraphics()).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.frame();
    }

    /** The game's own dialog box over the view (its topmost GUI view), or null. */
    public static DialogBoxView dialogBox() {
        int size = GameManager.currentView.getGuiList().size();
        Object top = size > 0 ? GameManager.currentView.getGuiList().elementAt(size - 1) : null;
        return top instanceof DialogBoxView ? (DialogBoxView) top : null;
    }

    /** Taps a button of the game's dialog box. */
    public static void tapDialogButton(GameHost<?> host, int index) {
        try {
            Object dialog = dialogBox();
            Field buttons = DialogBoxView.class.getDeclaredField("buttons");
            buttons.setAccessible(true);
            GUIObject button = ((DialogBoxButton[]) buttons.get(dialog))[index].guiObject;
            host.tap(button.getScreenPosX(), button.getScreenPosY());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void tapMiddle(GameHost<?> host, GUIObject button) {
        host.tap((button.getLeft() + button.getRight()) / 2, (button.getTop() + button.getBottom()) / 2);
    }

    ViewMetaLoop openMetaLoop() {
        Game.changeView(532);
        frames(host, 532, 300);
        host.frames(10);
        return ViewMetaLoop.getInstance();
    }

    void framesUntilScreen(ViewMetaLoop view, Class<?> screen, int most) {
        for (int i = 0; i < most && !screen.isInstance(view.currentScreen); i++)
            host.frame();
        assertTrue("expected " + screen.getSimpleName(), screen.isInstance(view.currentScreen));
    }

    @After
    public void leaveTheViewsOpened() {
        // A level started here keeps loading on its own thread; the next test starts afresh.
        if (GameManager.currentView != null && GameManager.currentView.ID == 500)
            PlatformService.stopLoadingThread();
        // A meta loop left open would take the next launch's effects into its own list.
        if (ViewMetaLoop.getInstance() != null)
            ViewMetaLoop.getInstance().deallocate();
    }

    @Test
    public void earnedStarBuysATaskThatStaysDoneAndTooFewStarsLeadToTheNextLevel() {
        host = startWithLevel1Cleared();
        ViewMetaLoop view = openMetaLoop();
        MetaLoopAreaInfo area = MetaLoopJsonInfo.getArea(1);
        MetaLoopTaskInfo counter = area.getTaskList().elementAt(0);
        MetaLoopAnim counterAnim = (MetaLoopAnim) view.gameObjectArrayList.elementAt(0);

        host.tap(view.tasksButton.getX(), view.tasksButton.getY());
        framesUntilScreen(view, ScreenMLTaskList.class, 120);
        host.frames(60);
        host.tap(DO_IT_X, DO_IT_Y);
        host.frames(40);
        // Cost 1 of the one star earned: spent, the task done and its transition playing.
        assertEquals(0, PlayerProfile.getNoOfMetaLoopStars());
        assertTrue(counter.isCompleted());
        assertTrue(counterAnim.isTransition());

        // With tasks left the list opens again: the lamp costs 2, so its panel offers the next level.
        framesUntilScreen(view, ScreenMLTaskList.class, 400);
        host.frames(60);
        host.tap(DO_IT_X, DO_IT_Y);
        host.frames(60);
        host.tap(PANEL_PLAY_X, PANEL_PLAY_Y);
        frames(host, 500, 120);
        assertEquals(1, LevelInfo.getCurrentLevel().getID());
        assertFalse(area.getTaskList().elementAt(1).isCompleted());
        PlatformService.stopLoadingThread();

        // After a restart the task is still done, and its new look shows.
        host = startWithLevel1Cleared();
        view = openMetaLoop();
        assertTrue(MetaLoopJsonInfo.getArea(1).getTaskList().elementAt(0).isCompleted());
        assertEquals(0, PlayerProfile.getNoOfMetaLoopStars());
        assertEquals(PlatformService.getHashCode("counter_new"), view.gameObjectArrayList.elementAt(0).animation.currentState);
    }

    @Test
    public void finishedAreaUnlocksTheNextAndPlayStartsTheNextLevel() {
        host = startWithLevel1Cleared();
        MetaLoopAreaInfo area1 = MetaLoopJsonInfo.getArea(1);
        area1.getTaskList().elementAt(0).setCompleted(true);
        PlayerProfile.addToMetaLoopStars(1);
        ViewMetaLoop view = openMetaLoop();

        // The lamp, the area's last task, takes both stars and completes the area.
        host.tap(view.tasksButton.getX(), view.tasksButton.getY());
        framesUntilScreen(view, ScreenMLTaskList.class, 120);
        host.frames(60);
        host.tap(DO_IT_X, DO_IT_Y);
        framesUntilScreen(view, ScreenMLAreaComplete.class, 400);
        assertEquals(0, PlayerProfile.getNoOfMetaLoopStars());
        assertTrue(area1.isCompleted());
        assertEquals(2, MetaLoopJsonInfo.getLatestAreaNumber());

        // The area replays, then Continue opens the next area's unlock panel and its view button
        // opens that area.
        host.frames(300);
        host.tap(950, 600);
        framesUntilScreen(view, ScreenMLNextAreaUnlock.class, 120);
        host.frames(40);
        host.tap(PANEL_PLAY_X, PANEL_PLAY_Y - 40);
        for (int i = 0; i < 300 && (ViewMetaLoop.getInstance() == view || !shown(532)); i++)
            host.frame();
        view = ViewMetaLoop.getInstance();
        assertNotNull(view);
        assertEquals(2, view.currentArea);

        host.frames(10);
        host.tap(view.playButton.getX(), view.playButton.getY());
        levelLoaded(host);
        assertEquals(1, LevelInfo.getCurrentLevel().getID());
    }

    @Test
    public void creditsOpenWithThePrivacyPageAndGoBack() {
        host = startWithLevel1Cleared();
        // Past the first task the task-button tutorial no longer holds other taps back.
        MetaLoopJsonInfo.getArea(1).getTaskList().elementAt(0).setCompleted(true);
        ViewMetaLoop view = openMetaLoop();
        tapMiddle(host, view.creditButton);
        frames(host, 502, 120);
        host.frames(10);
        host.tap(1180, 645);
        host.frames(5);
        assertNotNull("privacy web view", host.dialog());
        host.dialog().dismiss();
        host.idle();
        host.tap(110, 110);
        frames(host, 532, 300);
    }

    @Test
    public void backAndYesQuitsTheApp() {
        host = startWithLevel1Cleared();
        openMetaLoop();
        back(host);
        host.frames(2);
        // The exit dialog (123); its first button is YES.
        assertEquals(123, dialogBox().ID);
        tapDialogButton(host, 0);
        host.frames(40);
        assertTrue(host.activity.isFinishing());
    }
}
