package com.taltavik.newgameproject;

/**
 * What a reached checkpoint restores when the level is reloaded from it: where the player starts,
 * the music node that was playing and the switches that were already on.
 */
public class CheckpointInfo {
    private final String musicNodeName;
    private final String[] switchesToActivateNames;
    private final float x, y;

    public CheckpointInfo(float x, float y, String musicNodeName, String[] switchesToActivateNames) {
        this.x = x;
        this.y = y;
        this.musicNodeName = musicNodeName;
        this.switchesToActivateNames = switchesToActivateNames;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    public String[] getSwitchesToActivateNames() {
        return switchesToActivateNames;
    }
}
