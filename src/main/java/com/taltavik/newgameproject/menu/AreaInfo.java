package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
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
     * The side missions on offer in this area.
     */
    public ArrayList<Mission> selectedMissionsArrayList = new ArrayList<Mission>();

    /**
     * A side mission of an area; playing it costs staminaCost. Its game mode (gameModeId: 1005
     * boss, 1006 waves, 1007 waves against the clock) sets the goals it picks from: the waves to
     * clear (numberOfWavesToPlay) and, against the clock, the seconds to do it in (time).
     * initObjective picks one goal (indexSelected; -999 before) and its rewards, which grow with
     * the goal and the spot's cash multiplier.
     */
    public static class Mission {
        public static final float[] WAVE_GOALS = {5, 10, 15};
        public static final float[] TIME_GOALS = {180, 300, 420};

        public int staminaCost;
        public int gameModeId;
        public float[] numberOfWavesToPlay;
        public float[] time;
        public int indexSelected = -999;
        public float cashReward, goldReward;
        private float cashMultiplier;

        public Mission(int gameModeId, float cashMultiplier) {
            this.gameModeId = gameModeId;
            this.cashMultiplier = cashMultiplier;
            if (gameModeId != LevelSelectArea.BOSS_CHALLENGE_INFO)
                numberOfWavesToPlay = WAVE_GOALS;
            if (gameModeId == LevelSelectArea.TIME_CHALLENGE_INFO)
                time = TIME_GOALS;
        }

        public void initObjective() {
            indexSelected = numberOfWavesToPlay == null ? 0 : PlatformService.nextInt(0, numberOfWavesToPlay.length);
            int step = indexSelected + 1;
            cashReward = 100 * step * cashMultiplier;
            goldReward = step;
        }
    }

    public AreaInfo(int areaNumber) {
        this.areaNumber = areaNumber;
    }

    public boolean isMissionSelected(int gameModeId) {
        for (int i = 0; i < selectedMissionsArrayList.size(); i++) {
            if (selectedMissionsArrayList.elementAt(i).gameModeId == gameModeId)
                return true;
        }
        return false;
    }

    /**
     * An area is locked until its first level is unlocked.
     */
    public boolean islocked() {
        return !LevelInfo.getLevel(LevelInfo.getLevelID(areaNumber, 1)).isUnLocked();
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
