/*
 * Callback contract for reacting to home and recent-apps button presses.
 */
package com.taltavik.newgameproject.android;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onRecentAppsPressed();
}
