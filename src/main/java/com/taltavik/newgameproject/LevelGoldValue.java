package com.taltavik.newgameproject;

/**
 * Gold rewarded per level in the shooter version. This game's levels pay in coins (ScoreManager),
 * so LevelInfo's set-up finds no gold values to prepare.
 */
public class LevelGoldValue {

    public static void init() {
    }
}
