/*
 * Freezes the end of a level and then fades it to black. setFreezeAndFadeOut disables controllers
 * and installs the view's fadeOutScreen, and enter starts a fresh freeze timer. When the timer
 * expires, a black overlay rises from alpha 0 by 2 per update. Once it reaches 255, the current
 * level is marked completed, the level is set to 1, a level is unlocked, and the game changes to
 * view 506. Only the polygon map is painted underneath.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {
    /**
     * Set while _deallocateClass runs, so a nested call during it returns at once.
     */
    boolean blockDeallocation = false;
    public static final int FREEZE_TIME_BEFORE_FADING = 2;
    public static final int FADE_OUT_SPEED = 2;
    private ViewGameplay viewGameplay;
    private Timer freezeTimer;
    private boolean fadeOutScreen;
    /**
     * Overlay alpha, kept within 0 to 255.
     */
    private int fadingAlpha;

    public static void setFreezeAndFadeOut() {
        ControllerManager.disableAll();
        ViewGameplay.setScreen(ViewGameplay.fadeOutScreen);
    }

    public ScreenFadeOut(int id, GameView gv) {
        super(id, gv);

        // The view passed in must be a ViewGameplay, or the cast throws.
        viewGameplay = (ViewGameplay) gv;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (viewGameplay != null) {
            viewGameplay._deallocateClass();
        }
        viewGameplay = null;

        /*Timers*/
        if (freezeTimer != null) {
            freezeTimer._deallocateClass();
        }
        freezeTimer = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        updateFadeOutScreen();
    }

    private void updateFadeOutScreen() {
        // Timer expiry starts the fade at alpha 0.
        if (freezeTimer.update()) {
            freezeTimer.deactivate();
            fadeOutScreen = true;
            fadingAlpha = 0;
        } else {
            if (fadeOutScreen) {
                // Completes only at exactly 255. Alpha goes 0, 2, ..., 254, then 256 is clamped to
                // 255, so the level finishes on the next update, 129 updates after the fade began.
                if (fadingAlpha == 255) {
                    LevelInfo.getCurrentLevel().setLevelCompleted(true);
                    LevelInfo.setLevel(1);
                    LevelInfo.unlock1Level();
                    Game.changeView(506);
                    return;
                } else {
                    fadingAlpha += FADE_OUT_SPEED;
                    if (fadingAlpha > 255) {
                        fadingAlpha = 255;
                    }
                }
            }
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch g) {
        // Paints the polygon map; this screen updates nothing but its own timer and alpha.
        PolygonMap.getInstance().paint(g);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch g) {
        // The overlay is drawn only during the fade phase.
        if (fadeOutScreen) {
            Bitmap.fillColor(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadingAlpha);
        }
    }

    @Override
    public void enter() {
        freezeTimer = null;
        fadeOutScreen = false;
        // A new timer on each entry restarts the freeze from the beginning.
        freezeTimer = new Timer(FREEZE_TIME_BEFORE_FADING);
        freezeTimer.activate();
    }

    @Override
    public void exit() {

    }

    @Override
    public void pointerPressed(int x, int y, int pointerId) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {

    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {
        Deallocator.disposeFields(this, null, false);
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void animationStateComplete(int aniId) {

    }

    @Override
    public void userInputReceived(String text) {

    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void userSelectionReceived(int selectedValue, int requestId, String[] values) {
    }
}
