/*
 * Runnable that resets the game to view 999: it detaches GameManager.currentView before
 * deallocating it, asks the JVM to collect garbage, switches the view, then sets the loading bar
 * from ScreenLoading's progress.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.screens.ScreenLoading;

class RestartGameTask implements Runnable {
    @Override
    public void run() {

        GameView og = GameManager.currentView;
        GameManager.currentView = null;
        if (og != null) {
            og.deallocate();
        } else {
            System.out.println("WEW");
        }

        System.gc();

        Game.changeView2(999);
        // Runs after changeView2, so the loading bar continues from ScreenLoading.loadingBarProgress.
        ViewDownloader.setLoadingBarProgress(ScreenLoading.loadingBarProgress);
    }
}
