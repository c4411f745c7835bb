/*
 * Stops tutorial gameplay. pauseTuts hides every player and walks the map's entity list: it pauses
 * and resets wave managers reached through switch entities, and marks bullets, enemies and ID-422
 * entities for removal. It then calls SidePacksManager.hideAllButtons(false). execute only
 * delegates to the static pauseTuts, so the same reset can also be called without an instance.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class ButttonActionPausePlayerTuts extends ButtonAction {

    private Switch_v2 entity;
    boolean blockDeallocation = false;

    public static void pauseTuts() {
        Iterator<Player> players = ViewGameplay.playerQuery.getAllPlayers().getIterator();
        while (players.moveNext())
            players.currentElement().hide = true;

        // Pause and reset wave managers driven by switches; remove bullets, enemies and entities with ID 422
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            Entity e = PolygonMap.getInstance().entities.elementAt(i);
            // hideUpdateAndPaint is cleared on every entity before its kind is checked, including
            // entities that are then marked for removal.
            e.hideUpdateAndPaint = false;
            // Entities with ID 9992 are looked up again by name and cast to Switch_v2; only a
            // first-rule actor with ID 99998 is cast to WaveManager, paused and reset.
            if (e.ID == 9992) {
                Entity wm = ((Switch_v2) PolygonMap.entityNameTable.get(e.name)).rules[0].getActor();
                if (wm != null && wm.ID == 99998) {
                    WaveManager waveManager = (WaveManager) wm;
                    waveManager.pause();
                    waveManager.resetAllWAves();
                }
            } else if (e.isBullet)
                e.setRemove(true);
            else if (e.isEnemy) {
                Enemy enemy = ((Enemy) e);
                // A burning fire effect is hidden and ended before the enemy is marked; a null or
                // non-burning effect is not touched.
                if (enemy.fireBurn != null) {
                    if (enemy.fireBurn.isBurning) {
                        enemy.fireBurn.hide = true;
                        enemy.fireBurn.end();
                    }
                }
                enemy.setRemove(true);
            } else if (e.ID == 422)
                e.setRemove(true);
        }
        SidePacksManager.hideAllButtons(false);
    }

    public ButttonActionPausePlayerTuts(String s) {

    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        pauseTuts();

    }

    /**
     * Deallocates the held switch if one is set; the flag makes a re-entrant call during that
     * cascade return immediately.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (entity != null)
            entity._deallocateClass();
        entity = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

}
