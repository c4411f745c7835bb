package com.taltavik.newgameproject;

/**
 * What a reached checkpoint restores when the level is reloaded from it: the music node that was
 * playing and the switches that were already on.
 */
public class CheckpointInfo {
    private final String musicNodeName;
    private final String[] switchesToActivateNames;

    public CheckpointInfo(String musicNodeName, String[] switchesToActivateNames) {
        this.musicNodeName = musicNodeName;
        this.switchesToActivateNames = switchesToActivateNames;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    public String[] getSwitchesToActivateNames() {
        return switchesToActivateNames;
    }
}
