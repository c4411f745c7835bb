/*
 * Host part: names what the game shows, for the start command and the job tests: the current view
 * with its id, the screen open in gameplay and the GUI views stacked on top.
 */
package com.taltavik.host;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewGameplay;

public final class GameViews {

    private GameViews() {
    }

    public static String describe() {
        GameView view = GameManager.currentView;
        if (view == null)
            return "no view";
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName() + " (" + view.ID + ")");
        if (view instanceof ViewGameplay && ViewGameplay.currentScreen != null)
            text.append(" / ").append(ViewGameplay.currentScreen.getClass().getSimpleName())
                    .append(" (").append(ViewGameplay.currentScreen.ID).append(")");
        for (int i = 0; i < view.getGuiList().size(); i++)
            text.append(" + ").append(view.getGuiList().elementAt(i).getClass().getSimpleName());
        return text.toString();
    }
}
