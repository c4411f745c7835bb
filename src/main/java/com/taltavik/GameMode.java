package com.taltavik;

import com.taltavik.newgameproject.screens.ScreenSaveME;

/**
 * One way of playing a level, known by its id: 1001 the story missions, the others the survival
 * modes (1002 saviour, 1004 mercenary, 1005 boss areas, 1008 boss rush, 1009 time attack) and the
 * side missions (1006, 1007). displayName is the name LevelInfo selects a mode by.
 */
public class GameMode {
    public int id;
    public String displayName;
    public boolean isSideMission;
    /**
     * Lives a survival mode starts with.
     */
    public int defaultLife = 3;
    /**
     * Weapon power a mode asks for; 0 asks for none.
     */
    public float riflePowerNeeded, pistolPowerNeed, meleePowerNeed;

    public GameMode(int id) {
        this.id = id;
        isSideMission = id == 1006 || id == 1007;
        switch (id) {
            case 1001:
                displayName = "mission";
                break;
            case 1002:
                displayName = "saviour";
                break;
            case 1004:
                displayName = "mercenary";
                break;
            case 1005:
                displayName = "boss areas";
                break;
            case 1006:
                displayName = "side mission";
                break;
            case 1007:
                displayName = "side mission 2";
                break;
            case 1008:
                displayName = "boss rush";
                break;
            case 1009:
                displayName = "time attack";
                break;
            default:
                displayName = "" + id;
        }
    }

    /**
     * Entering a mode gives the player the full number of save-me revives again.
     */
    public void setSaveMe() {
        ScreenSaveME.saveMeUsedTimes = 0;
    }
}
