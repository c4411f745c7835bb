package com.taltavik.newgameproject.shop;

/**
 * Time formatting for timers shown to the player.
 */
public class Time {

    /**
     * 75 gives "01:15". A negative time shows as "00:00".
     */
    public static String getTimeString_MMSS(int seconds) {
        if (seconds < 0) seconds = 0;
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }

    /**
     * Whole seconds in a duration given in milliseconds.
     */
    public static long getTimeInSec(long milliseconds) {
        return milliseconds / 1000;
    }

    /**
     * A duration in seconds as minutes, e.g. 150 gives "2.5 mins" and 60 gives "1 min".
     */
    public static String getMins(int seconds) {
        float minutes = seconds / 60f;
        String number = minutes == (int) minutes ? "" + (int) minutes : "" + minutes;
        return number + (minutes == 1 ? " min" : " mins");
    }
}
