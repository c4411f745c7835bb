/*
 * Plays a door transition over gameplay, which keeps updating and drawing underneath. The
 * ScreenAnim is driven as a state machine. initScreen, run from the constructor and from enter,
 * sets state 0. When updateScreen finds state 1 it moves the animation to state 2, and at state 3
 * it removes this screen from ViewGameplay so gameplay carries on alone.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {
    boolean blockDeallocation = false;
    ViewGameplay viewGameplay;
    ScreenAnim screenAnim;

    public ScreenReset(int id, GameView gameView) {
        super(id, gameView);
        // The view must be a ViewGameplay or the cast throws; screenAnim is created before
        // initScreen because initScreen drives it.
        viewGameplay = (ViewGameplay) gameView;
        screenAnim = new ScreenAnimImageDoor();
        initScreen();
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; note that this also deallocates the gameplay view passed to the
        // constructor, so tearing down this screen tears down that view too.
        if(blockDeallocation) return;
        blockDeallocation = true;

        if (screenAnim != null) screenAnim._deallocateClass();
        screenAnim = null;

        if (viewGameplay != null) viewGameplay._deallocateClass();
        viewGameplay = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void initScreen() {
        // Restarts the door at state 0 and updates it once before any frame is drawn.
        screenAnim.setCurrentState(0);
        screenAnim.update();
    }

    @Override
    public void updateScreen() {
        screenAnim.update();

        int state = screenAnim.getCurrentState();
        if(state == 1){
            screenAnim.setCurrentState(2);
        }else if(state == 3){
            ViewGameplay.setScreen(null);
        }
        // Gameplay keeps updating throughout the transition, including on the frame that detaches
        // this screen.
        viewGameplay.updateGamePlay();
    }

    @Override
    public void paintScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Clears the screen and then draws gameplay; the door is drawn on top in paintScreenGUI.
        Bitmap.clearScreen();
        viewGameplay.paintGamePlay(polygonSpriteBatch);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {
        screenAnim.paint(polygonSpriteBatch);
    }

    @Override
    public void enter() {
        initScreen();
    }

    @Override
    public void exit() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void handleSwipe(int swipeType, int pointer) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void userSelectionReceived(int requestCode, int selectedButtonIndex, String[] buttonNames) {

    }

    @Override
    public void userInputReceived(String inputText) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void deallocate() {
        Deallocator.disposeFields(this,null,false);
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float priority, String eventName) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
