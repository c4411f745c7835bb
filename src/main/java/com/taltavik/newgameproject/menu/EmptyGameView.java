package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

/**
 * Base of the views for ids that nothing in this game's flow switches to: they show nothing,
 * take no input, and Back leaves them.
 */
public abstract class EmptyGameView extends GameView {

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    /**
     * Back returns to the view this one was entered from.
     */
    @Override
    public void onBackKey() {
        Game.changeView(StackOfViewsEntered.pop());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void pointerReleased(int eventType, int x, int y) {
    }

    @Override
    public void pointerDragged(int eventType, int x, int y) {
    }

    @Override
    public void pointerPressed(int eventType, int x, int y) {
    }

    @Override
    public void handleSwipe(int key, int repeatCount) {
    }

    @Override
    public void keyPressed(int keyCode, int repeatCount) {
    }

    @Override
    public void keyReleased(int keyCode, int repeatCount) {
    }

    @Override
    public void keyRepeated(int keyCode, int repeatCount) {
    }

    @Override
    public void userInputReceived(int inputType, String response) {
    }

    @Override
    public void userSelectionReceived(int inputType, int response, String[] strings) {
    }
}
