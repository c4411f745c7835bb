package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen transition run as a small state machine. init runs the subclass set-up; update
 * and paint run the subclass steps until the animation is disposed. setCurrentState reports each
 * change to stateChanged.
 */
public abstract class ScreenAnim {
    protected int currentState;
    protected boolean disposed = true;

    protected void init() {
        initSub();
    }

    public void setCurrentState(int state) {
        currentState = state;
        stateChanged(state);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void update() {
        if (disposed) return;
        updateSub();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (disposed) return;
        paintSub(polygonSpriteBatch);
    }

    /**
     * Stops updates and paints and lets the subclass drop what it holds.
     */
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;
        disposeSub();
    }

    protected abstract void initSub();

    protected abstract void updateSub();

    protected abstract void paintSub(PolygonSpriteBatch polygonSpriteBatch);

    protected abstract void stateChanged(int state);

    protected abstract void disposeSub();
}
