/*
 * Each update walks every player in ViewGameplay.playerQuery and compares its position with the
 * one stored on the previous update. It prints a debug line on the update where a player that was
 * moving first stands still. Both maps are keyed by Player instance and entries are never removed.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

import java.util.HashMap;

/**
 * Watches the players each frame and notes when one that was walking comes to a stop (its
 * position did not change since the last frame).
 */
public class PlayerStoppingDetector {
    private final HashMap<Player, float[]> lastPositions = new HashMap<>();
    private final HashMap<Player, Boolean> moving = new HashMap<>();

    public void update() {
        if (ViewGameplay.playerQuery == null) return;
        Iterator<Player> iterator = ViewGameplay.playerQuery.getAllPlayers().getIterator();
        while (iterator.moveNext()) {
            Player player = iterator.currentElement();
            float[] last = lastPositions.get(player);
            // A player's first update counts as not moving. Example: positions (5,0), (6,0), (6,0)
            // give false, true, false, and the stop is printed on the third update.
            boolean isMoving = last != null && (last[0] != player.position.x || last[1] != player.position.y);
            Boolean wasMoving = moving.get(player);
            if (wasMoving != null && wasMoving && !isMoving) {
                Debug.print("PlayerStoppingDetector: player stopped at " + player.position.x + "," + player.position.y);
            }
            moving.put(player, isMoving);
            lastPositions.put(player, new float[]{player.position.x, player.position.y});
        }
    }
}
