/*
 * Receives the sound id and play id once a posted sound plays.
 */
package com.taltavik.newgameproject;

public interface SoundCallBack {
    void onSoundPlayed(int soundId, long playId);
}
