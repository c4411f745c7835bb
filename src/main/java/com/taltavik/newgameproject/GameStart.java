package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

/**
 * Picks the view the game opens with.
 */
public class GameStart {

    /**
     * The splash (516) runs the first-launch flow, loads the game's storage and then opens the
     * level. It is built through changeView2 so the loading view id is set as for any other view,
     * and the spinner stays up while the splash waits.
     */
    public static GameView getStartingView() {
        Game.changeView2(516);
        return GameManager.currentView;
    }
}
