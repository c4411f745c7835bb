/*
 * Shows a prologue that starts on a fully black screen with three lines of text fading in.
 * setFadeInTextScreen disables controllers and installs the view's fadeInScreen, and enter resets
 * the fade, starts the text timer and mutes master volume. While the timer runs, the text alpha
 * rises; once it expires, the black background and the text fade out together. When the background
 * reaches zero, controllers are re-enabled and gameplay switches to its loading screen. exit
 * restores master volume to 1.0.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen {
    /**
     * Set while _deallocateClass runs, so a nested call during it returns at once.
     */
    boolean blockDeallocation = false;

    /*Class Constants*/
    public static final int BG_ALPHA_SPEED = 2;
    /**
     * Alpha units added per update. Text alpha climbs from 0 to 255 in 85 updates.
     */
    public static final int TEXT_ALHA_SPEED = 3;
    /**
     * Duration passed to the Timer that holds the text before the fade-out.
     */
    public static final int TIME_TO_SHOW_TEXT = 9;
    /**
     * Extra vertical spacing between text lines on top of the font height.
     */
    public static final int Y_GAP = 20;
    private Timer showTextTimer;

    private ViewGameplay viewGameplay;
    private String[] text;
    private GameFont font;
    private int currentTextAlpha;
    private int blackScreenAlpha;
    private boolean fadeInScreen;


    public static void setFadeInTextScreen() {
        ControllerManager.disableAll();
        ViewGameplay.setScreen(ViewGameplay.fadeInScreen);
    }

    public ScreenFadeIn(int id, GameView gv) {
        super(id, gv);
        // The view passed in must be a ViewGameplay, or the cast throws.
        viewGameplay = (ViewGameplay) gv;
        text = new String[] { "July 30 2701", "Earth is under attack & humanity is at the edge of extinction.", "A soldier named Max rises out of nowhere to be the last hope of saving the World." };
        // If the font fails to load, the stack trace is printed and font stays null.
        try {
            font = new GameFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (font != null) {
            font.dispose();
        }
        font = null;
        // Also deallocates the owning gameplay view.
        if (viewGameplay != null) {
            viewGameplay._deallocateClass();
        }
        viewGameplay = null;

        /*Timers*/
        if (showTextTimer != null) {
            showTextTimer._deallocateClass();
        }
        showTextTimer = null;

        text = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        updateFadeScreen();
    }

    private void updateFadeScreen() {
        // Timer expiry switches to the fade-out phase once.
        if (showTextTimer.update()) {
            showTextTimer.deactivate();
            fadeInScreen = true;
        } else {
            if (fadeInScreen) {
                // Hands over only when alpha is exactly 0. Starting from 255 and stepping by 2,
                // alpha reaches 1 after 127 steps, then goes to -1 and is clamped to 0, so the
                // handover happens on the following update.
                if (blackScreenAlpha == 0) {
                    ControllerManager.enable();
                    ViewGameplay.setLoadingScreen();
                    return;
                } else {
                    blackScreenAlpha -= BG_ALPHA_SPEED;
                    if (blackScreenAlpha < 0) {
                        blackScreenAlpha = 0;
                    }
                }

                // Text alpha is tied to the background alpha so both fade out together.
                currentTextAlpha = blackScreenAlpha;
            }
        }
        // Text brightens only while the timer is active, clamped at 255.
        if (showTextTimer.isActive()) {
            currentTextAlpha += TEXT_ALHA_SPEED;
            if (currentTextAlpha > 255) {
                currentTextAlpha = 255;
            }
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch g) {

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch g) {
        Bitmap.fillColor(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, blackScreenAlpha);
        drawText(g);
    }

    /**
     * Centres each line horizontally, starting at 40% of screen height. Each following line is
     * offset by the font height plus Y_GAP.
     */
    private void drawText(PolygonSpriteBatch g) {
        float currentY = 0;
        float X = GameManager.screenWidth / 2;
        float Y = GameManager.screenHeight * 0.4f;
        currentY = Y;
        for (int i = 0; i < text.length; i++) {
            float posX = X - font.stringWidth(text[i]) / 2;
            float posY = currentY - font.stringHeight() / 2;
            font.drawString(text[i], g, posX, posY, 255, 255, 255, currentTextAlpha, 1.0f);
            currentY += font.stringHeight() + Y_GAP;
        }
    }

    @Override
    public void enter() {
        // Resets the phase, background alpha and timer on every entry, so the sequence restarts
        // each time.
        fadeInScreen = false;
        blackScreenAlpha = 255;
        showTextTimer = new Timer(TIME_TO_SHOW_TEXT);
        showTextTimer.activate();
        // Sound stays muted until exit sets the volume back to 1.0.
        Game.MASTER_VOLUME = 0.0f;
    }

    @Override
    public void exit() {
        Game.MASTER_VOLUME = 1.0f;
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
