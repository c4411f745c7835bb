/*
 * Holds display texts as public static fields that are not final, so any code can reassign them.
 */
package com.taltavik.newgameproject;

public class GameStrings {

    public static String Victory = "VICTORY";
    public static String Defeated = "DEFEATED";
    public static String Equipped = "Equipped";
    public static String Purchsed = "Purchased";
    public static String EnemiesKilled = "Enemies Killed ";
    public static String CoinsCollected = "Coins Collected ";
    public static String Player = "";

}
