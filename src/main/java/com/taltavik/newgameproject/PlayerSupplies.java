package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;

import java.util.ArrayList;

/**
 * The players a level has supplied: each player built by the level is registered when the map
 * has been read, and the list is dropped with the level.
 */
public class PlayerSupplies {
    private static ArrayList<Player> suppliedPlayers;

    public static void init() {
        suppliedPlayers = new ArrayList<>();
    }

    public static void onPlayerCreated(Player player) {
        if (suppliedPlayers == null) init();
        if (!suppliedPlayers.contains(player)) {
            suppliedPlayers.add(player);
        }
    }

    public static void deallocate() {
        suppliedPlayers = null;
    }
}
