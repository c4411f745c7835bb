/*
 * Glides a carrier entity toward a target x each frame and holds back a requested view or screen
 * change until no child pallete is still in its exit animation. A caller sets targetPositionX to
 * scroll, or sets viewChange or screenChange after starting the exits. update then makes that
 * change once and clears the request. A view change wins when both are set.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;

/**
 * The map entity ("scrollObjectParent") that carries the palletes of a ScrollingButtonManager
 * as its children. It glides toward targetPositionX unless stopScrolling; a screen or view change
 * asked for while palletes are shown waits until their exit animations end.
 */
public class ScrollingButtonParent extends Entity {
    /**
     * Each frame closes a fifth of the remaining gap: from 0 toward 100 the x goes 20, 36, 48.8,
     * approaching but never exactly reaching the target.
     */
    private static final float SCROLL_LERP = 0.2f;

    public float targetPositionX;
    public boolean stopScrolling;
    public boolean hasExitEventOccured;
    /**
     * The screen or view to show once the exit animations end; -1 for none.
     */
    public int screenChange = -1, viewChange = -1;

    public ScrollingButtonParent(EntityMapInfo mapEntity) {
        super(mapEntity);
        // Starting at the current x keeps the entity still until a target is set.
        targetPositionX = position.x;
    }

    public void resetScreenAndViewVariables() {
        screenChange = -1;
        viewChange = -1;
        hasExitEventOccured = false;
    }

    @Override
    public void update() {
        if (!stopScrolling) {
            position.x += (targetPositionX - position.x) * SCROLL_LERP;
            // Children are repositioned only while scrolling is on.
            updateChildren();
        }
        if ((screenChange != -1 || viewChange != -1) && !hasExitEventOccured && exitAnimationsEnded()) {
            hasExitEventOccured = true;
            if (viewChange != -1) {
                Game.changeView(viewChange);
            } else if (GameManager.currentView instanceof GUIGameView) {
                GUIGameView view = (GUIGameView) GameManager.currentView;
                // A screen change needs the current view to be a GUIGameView; otherwise the reset
                // below drops the request.
                view.scrollingButtonManager.setItemToDisplayType(screenChange, null, view);
            }
            resetScreenAndViewVariables();
        }
    }

    private boolean exitAnimationsEnded() {
        // With no children the change is made on the first update.
        if (childrenList == null)
            return true;
        for (int i = 0; i < childrenList.size(); i++) {
            // Every child must be a GUIButtonScrollable, or this cast throws.
            GUIButtonScrollable child = (GUIButtonScrollable) childrenList.elementAt(i);
            // A child whose current state is its exit animation is still leaving, so the change
            // waits another frame.
            if (child.decorationAnimation.animation.currentState == child.exitAnimation)
                return false;
        }
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
    }
}
