package com.taltavik.debug;

import com.taltavik.gamemanager.GameView;

/**
 * Base of the developer tools. A debug view is a GameView that Debug drives over the game view: it
 * receives updates, drawing and input only while activated.
 */
public abstract class DebugView extends GameView {
    public boolean isActivated = false;

    /**
     * viewName is handed on to onActivate; callers that have no view to name pass null.
     */
    public void activate(String viewName) {
        isActivated = true;
        onActivate(viewName);
    }

    public void deactivate(String viewName) {
        isActivated = false;
        onDeactivate(viewName);
    }

    /**
     * Debug views keep no state across a pause, so coming back needs nothing unless they say so.
     */
    @Override
    public void resume() {
    }

    public abstract void onActivate(String viewName);

    public abstract void onDeactivate(String viewName);
}
