/*
 * Runnable that deallocates the current view, disposes everything registered in
 * ListsToDisposeLists and switches to view 999; a disposal exception is printed and the switch
 * still runs.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;

class ShutdownGameTask implements Runnable {
    @Override
    public void run() {


        // Reads GameManager.currentView and leaves that reference set after deallocating.
        GameView view = GameManager.currentView;

        if (view != null) {
            view.deallocate();
        }

        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Game.changeView2(999);
    }
}
