package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * An area of the shooter level select, looked up by its number (getArea makes it on first use),
 * and the mission spot the player picked last (selectedMisson), whose multipliers a side mission
 * level plays with. LevelInfo.init clears both.
 */
public class AreaInfo {
    public static LevelSelectArea selectedMisson;
    private static DictionaryKeyValue<Integer, AreaInfo> areas;

    public int areaNumber;

    /**
     * A side mission of an area; playing it costs staminaCost.
     */
    public static class Mission {
        public int staminaCost;
    }

    public AreaInfo(int areaNumber) {
        this.areaNumber = areaNumber;
    }

    public static void init() {
        areas = new DictionaryKeyValue<Integer, AreaInfo>();
        selectedMisson = null;
    }

    public static AreaInfo getArea(int areaNumber) {
        if (areas == null) {
            init();
        }
        AreaInfo area = areas.get(areaNumber);
        if (area == null) {
            area = new AreaInfo(areaNumber);
            areas.put(areaNumber, area);
        }
        return area;
    }
}
