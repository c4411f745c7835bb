package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.AreaInfo;

/**
 * Base of the touchable mission spots of the shooter level select. A spot belongs to an area and
 * carries the multipliers its level is played with: cash and XP ("cashMultiplier" [5],
 * "xpMultiplier" [1]) and enemy HP ("hpMultiplier" [1]).
 */
public abstract class LevelSelectArea extends GameObject {
    public AreaInfo referencingArea;
    public AreaInfo.Mission referencingMission;
    public float cashMultiplier;
    public float xpMultiplierOfArea;
    public float hpMultiplierForArea;

    public LevelSelectArea(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        cashMultiplier = Float.parseFloat(entityMapInfo.attributes.get("cashMultiplier", "5"));
        xpMultiplierOfArea = Float.parseFloat(entityMapInfo.attributes.get("xpMultiplier", "1"));
        hpMultiplierForArea = Float.parseFloat(entityMapInfo.attributes.get("hpMultiplier", "1"));
    }

    public static void _initStatic() {
        AreaInfo.selectedMisson = null;
    }
}
