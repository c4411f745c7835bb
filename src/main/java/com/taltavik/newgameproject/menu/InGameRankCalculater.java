package com.taltavik.newgameproject.menu;

/**
 * The player's in-game rank per level is kept on each Level (inGameRank, read from storage by
 * LevelInfo); there is nothing to prepare for it at launch.
 */
public class InGameRankCalculater {

    public static void init() {
    }
}
