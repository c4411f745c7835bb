/*
 * Keeps the game's level catalogue and progress as static state: it loads levels from a bundled
 * JSON list, restores unlock, rank and star progress from Storage, and tracks the current level
 * and game mode. Startup calls initNormal, which builds the mode list, loads episode data, marks
 * levels unlocked against a stored marker and then builds the bonus-mission pool, which needs the
 * level list to exist. Selecting a level or mode updates shared fields that later path, navigation
 * and reward methods read. The list must therefore be loaded before any lookup, rank migration or
 * pool method runs. It also clears downloaded map bundles once, on a background thread, and
 * applies remote overrides to levels by node name.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class LevelInfo {

    /**
     * Storage keys; the _NEW variants hold current progress, and the plain rank key is a legacy
     * format that is converted and then removed.
     */
    public static final String IN_GAME_RANK_KEY_EPISODE_1 = "InGameRankKeyEpisode1";
    public static final String IN_GAME_RANK_KEY_EPISODE_1_NEW = "InGameRankKeyEpisode1_NEW";
    public static final String KEY_LAST_LEVEL_UNLOCKED_ID = "lastLevelUnlocked";
    public static final String KEY_LAST_LEVEL_UNLOCKED_ID_NEW = "lastLevelUnlocked_NEW";
    /**
     * Marker saved after the one-time bundle wipe, so deleteMaps does not start it again.
     */
    public static final String FORCE_CLEAR_STORAGE = "FORCE_CLEAR_STORAGE";
    public static final String LEVEL_CLEARED_STR = "latestLevelCleared";

    private static int currentEpisode;

    public static boolean isBossRush;
    public static NumberPool<Level> bossRushLevels;
    public static int bossesDefeated;

    /**
     * Compared against the fixed codes 11, 22 and 33 by isWaterLevel, isAerialLevel and
     * isLandLevel.
     */
    public static int levelType;
    public static ArrayList<Level> levels;
    public static ArrayList<GameMode> gameModeArrayList = new ArrayList();
    public static GameMode currentGameMode ;
    private static boolean isSetUp;
    /**
     * Star results keyed by level ID plus one, matching the "LevelStarInfo_Level<n>" storage keys.
     */
    private static DictionaryKeyValue<Integer, Integer> levelStarInfo = new DictionaryKeyValue<>();
    /**
     * Two decimal digits per level, starting at list index 1: chars 0-1 belong to level 1, chars
     * 2-3 to level 2, and so on.
     */
    private static StringBuffer ingameRankString;

    private static int lastLevelUnlockedId; // Id of last level unlocked (starting from 1, not zero-indexed)
    public static int lastLevel;
    /**
     * Maps "AREA<area>_MISSION<mission>" to the level's list index; filled in setUpEpisodeOne and
     * needed by getLevel(area, mission) and getLevelID.
     */
    public static DictionaryKeyValue<String, Integer> areaMissionNameVersusId = new DictionaryKeyValue<>();

    /**
     * Index of the final entry in levels, set once the JSON list is loaded.
     */
    public static int lastLevelOfEpisode;
    /**
     * Pending remote overrides; refreshLevelInfo applies them once and then clears the field.
     */
    public static JsonValue remoteConfigLevelInfo;

    /**
     * @return Id of last level unlocked (starting from 1, not zero-indexed).
     */
    public static int getLastLevelUnlockedId() {
        return lastLevelUnlockedId;
    }

    /**
     * Save Id of last level unlocked.
     *
     */
    private static void setLastLevelUnlockedId(int id) {
        // Stores one past the unlocked ID: unlocking ID 4 saves 5, so
        // isLevelGreaterThanLastLevelUnlocked(4) gives false (unlocked) and (5) gives true
        // (locked).
        lastLevelUnlockedId = id + 1;
        Storage.saveData(KEY_LAST_LEVEL_UNLOCKED_ID_NEW, lastLevelUnlockedId + "");
    }

    public static void deleteMaps(){
        System.out.println(">>>>>>>deleteMaps..1 " + Storage.readData(FORCE_CLEAR_STORAGE,null));

        // Wipes bundles only when the wipe marker is absent and Game.noOfLevelsToKeepAfterDeleting
        // is not -999; otherwise the splash flag is set at once so the splash view does not wait.
        if (Storage.readData(FORCE_CLEAR_STORAGE,null) == null && Game.noOfLevelsToKeepAfterDeleting != -999){

            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");

            LevelInfo.deleteAllExtractedMaps();

        } else ViewSplash.deletedOldMaps = true;

    }

    private static void deleteAllMaps() {

        // Entries are pipe-separated and the bundle name is the first comma field, so "a,1|b,2"
        // deletes bundles a and then b.
        String storedBundles = Storage.readData("preloaded_assets_bundles", null);

        if (storedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {

            String[] bundles = storedBundles.split("\\|");

            for (int j = 0; j < bundles.length; j++) {
                String bundle = bundles[j].split(",")[0];
                // Each bundle delete is caught on its own, so one failure does not stop the rest.
                try {
                    AssetsBundleManager.deleteBundle(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The extracted directory and the bundle list are removed even when per-bundle deletes
        // failed, so the next run starts with no stored bundles.
        try {
            FileHandle handleAssetsBundleExtracted = Gdx.files.local("assets_bundles_extracted");
            if (handleAssetsBundleExtracted.exists())
                handleAssetsBundleExtracted.deleteDirectory();

            Storage.removeKey("preloaded_assets_bundles");

            System.out.println(">>>> Deleting ALL FILES...................................");
        } catch (Exception e) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            e.printStackTrace();
        }
    }

    public static void deleteAllExtractedMaps(){
        // Runs off the calling thread; callers learn of completion only through
        // ViewSplash.deletedOldMaps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                    System.out.println("deleteAllExtractedMaps");
                    deleteAllMaps();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // Saved after deleteAllMaps even if it threw, so the wipe is tried once per
                // install.
                Storage.saveData(FORCE_CLEAR_STORAGE,"true");
                System.out.println(">>>>>>>>>deletedOldMaps..... true");
                ViewSplash.deletedOldMaps = true;
            }
        }).start();
    }

    private static void setInGameRanksAndLevelCompleted(){
        // Legacy key wins when present; the new key is read only when no legacy data exists.
        if (Storage.readData(LevelInfo.IN_GAME_RANK_KEY_EPISODE_1, null) != null)
            ingameRankString = new StringBuffer(Storage.readData(LevelInfo.IN_GAME_RANK_KEY_EPISODE_1, ""));
        else
            ingameRankString = new StringBuffer(Storage.readData(LevelInfo.IN_GAME_RANK_KEY_EPISODE_1_NEW, ""));

        // No stored ranks gives "00" for every level, meaning rank 0 and not completed.
        if (ingameRankString.toString().equals("")) {
            for (int j = 0; j < levels.size(); j++)
                ingameRankString.append("00");
        } else if (ingameRankString.length() < levels.size() - 4) {
            ingameRankString = new StringBuffer(resaveRankString(ingameRankString));
        }

        int counter = 0;
        // The counter advances twice per level, once in the body and once in the loop header;
        // "0310" gives level 1 rank 3 and level 2 rank 10. Index 0 gets no rank.
        for (int i = 1; i < levels.size(); i++, counter++) {
            String rank = ingameRankString.charAt(counter) + "";
            counter++;
            rank += ingameRankString.charAt(counter);
            levels.elementAt(i).inGameRank = Integer.parseInt(rank);
            // Any rank above zero marks the level completed.
            if (levels.elementAt(i).inGameRank > 0)
                levels.elementAt(i).setLevelCompleted(true);
        }
    }

    private static String resaveRankString(StringBuffer s) {
        // Drops the first four characters, then reads one rank pair per entry of levelSplit.json.
        String stringToConvert = s.substring(4);
        JsonValue json = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));

        int index = 0;
        int levelIDPrev = 0;
        String result = "";

        for (int i = 0; i < stringToConvert.length(); i += 2, index++) {
            String splitString = json.getString(index);
            // Each split entry is "area-mission"; getLevelID needs areaMissionNameVersusId, so the
            // episode must be loaded before this runs.
            int levelID = getLevelID(Integer.parseInt(Utility.split(splitString, "-")[0]), Integer.parseInt(Utility.split(splitString, "-")[1]));
            String same = stringToConvert.substring(i, i + 2);
            // Repeats the pair once for each level between the previous split's ID and this one:
            // IDs 2 and 5 with ranks "07" and "10" give "0707101010".
            for (int k = 0; k < levelID - levelIDPrev; k++) {
                result += same;
            }
            levelIDPrev = levelID;
        }
        // The legacy key is removed so the next load reads the converted string from the new key.
        Storage.removeKey(IN_GAME_RANK_KEY_EPISODE_1);
        Storage.saveData(IN_GAME_RANK_KEY_EPISODE_1_NEW, result);
        return result;
    }

    public static int getBestRank(Level level) {
            return level.inGameRank;
    }


    public static void saveRank(Level level, int rank) {
            levels.getIndex(level);
            level.inGameRank = rank;
    }

    private static void setLastLevelUnlockedId() {
        // Defaults to 1 when nothing is stored, which leaves only IDs below 1 unlocked; writing it
        // back makes sure the key exists afterwards.
        lastLevelUnlockedId = Integer.parseInt(Storage.readData(KEY_LAST_LEVEL_UNLOCKED_ID_NEW, "1"));
        Storage.saveData(KEY_LAST_LEVEL_UNLOCKED_ID_NEW, lastLevelUnlockedId + "");
    }

    /**
     * Replaces the mode list each time; the name and id lookups below search only these eight
     * modes.
     */
    public static void initGameModes(){
        gameModeArrayList = new ArrayList<>();
        gameModeArrayList.addElement(new GameMode(1001));
        gameModeArrayList.addElement(new GameMode(1002));
        gameModeArrayList.addElement(new GameMode(1004));
        gameModeArrayList.addElement(new GameMode(1005));
        gameModeArrayList.addElement(new GameMode(1007));
        gameModeArrayList.addElement(new GameMode(1006));
        gameModeArrayList.addElement(new GameMode(1008));
        gameModeArrayList.addElement(new GameMode(1009));
    }

    /**
     * Order matters: levels must be loaded before AreaInfo.init and generateRandomLevelPools, and
     * the latter reads levels.size().
     */
    public static void initNormal(int episode) {
        initGameModes();

        setCurrentEpisode(episode);
        switch (episode) {
            case 1: setUpEpisodeOne(); break;
            case 2: setUpEpisodeTwo(); break;
        }
        isSetUp = true;
        isBossRush = false;

        AreaInfo.init();
        // Bonus pool bounds come from Game settings and are clamped inside
        // generateRandomLevelPools.
        generateRandomLevelPools(Game.minRandomLevelIndex, Game.maxRandomLevelIndex);
    }

    /**
     * Puts the class in boss-rush mode, where setLevel and story navigation return early.
     */
    public static void initBossRush() {
        setUpBossRush();
        isSetUp = true;
        isBossRush = true;
        bossesDefeated = 0;
    }

    private static void setUpBossRush() {
        Level[] bossLevels = new Level[] {};

        bossRushLevels = new NumberPool<>(bossLevels);
        // The starting boss level is drawn at random from the pool.
        currentLevel = bossRushLevels.getRandomElement();
    }

    public static void unlockNextLevel() {
        // Uses the current level's ID as a list index, so the level at the next index is the one
        // unlocked.
        Level level = levels.elementAt(currentLevel.getID() + 1);

        // The stored marker only moves forward; replaying an earlier level leaves it where it is.
        if (isLevelGreaterThanLastLevelUnlocked(level.getID()))
            setLastLevelUnlockedId(level.getID());

        levels.elementAt(currentLevel.getID() + 1).setUnLocked(true);
        level.setUnLocked(true);
    }

    /****************************************************************************
     *
     * Level INFO functions
     *
     ****************************************************************************/

    private static void setUpEpisodeOne() {
        CafeJsonInfo._initStatic();
        CafeJsonInfo.readJson();

        MetaLoopJsonInfo.readJson();
        areaMissionNameVersusId = new DictionaryKeyValue<>();
        levels = new ArrayList<>();
        // Each child of the first JSON node becomes one level, and its position i becomes its list
        // index and map value.
        JsonValue json = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        for (int i = 0; i < json.get(0).size; i++) {
            Level level = Level.createLevel(i, json.get(0).get(i));
            areaMissionNameVersusId.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            levels.addElement(level);
        }
        lastLevelOfEpisode = levels.size() - 1;
        setLastLevelUnlockedId();
        for (int i = 0; i < levels.size(); i++) {
            // A level counts as unlocked when its ID is below the stored marker.
            levels.elementAt(i).setUnLocked(!isLevelGreaterThanLastLevelUnlocked(levels.elementAt(i).getID()));
        }
        LevelGoldValue.init();
    }

    private static void setUpEpisodeTwo() {

    }

    /**
     * "0" maps to level ID 1; otherwise entry previousID-1 of levelSplit.json is converted, so "3"
     * reads entry 2.
     */
    private static int initPrevVsNewMapSplitToUnlock(String previousID) {
        int selectedIndex = Integer.parseInt(previousID);
        JsonValue json = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        int index = 1;
        if (selectedIndex != 0) {
            String splitString = json.getString(selectedIndex - 1);
            index = getLevelID(Integer.parseInt(Utility.split(splitString, "-")[0]), Integer.parseInt(Utility.split(splitString, "-")[1]));
        }
        return index;
    }


    /**
     * Matches on display name; the loop does not stop at a match, so with duplicate names the last
     * one ends as the current mode.
     */
    public static void setGameMode(String nameOfSurvival) { //Survival And Mission

        for (int i = 0; i < gameModeArrayList.size(); i++) {
            if (gameModeArrayList.elementAt(i).displayName.equals(nameOfSurvival)){
                currentGameMode = gameModeArrayList.elementAt(i);
                gameModeArrayList.elementAt(i).setSaveMe();

                // Loadout is switched before any further UI actions run.
                GunSlotAndEquip.setArmoryAccordingToGameMode(currentGameMode.id);

                // For every mode except 1001, runs the unhide actions parsed from the attribute
                // string against the current PolygonMap.
                if( currentGameMode.id != 1001){
                    String atr = "unhide>s_GUNS.048,unhide>s_GUNS.043";
                    ButtonAction[] ada = Utility.getActionsFromTheAttribute(atr, null);
                    for (int j = 0; j < ada.length; j++) {
                        ada[j].execute(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * Resets loadout, restores lives only when none are left, clears gadget slots and zeroes four
     * price multipliers.
     */
    public static void resetAllSurvivalSettings(){  // This is initital for the game and set every thing on default, for survival

        GunSlotAndEquip.init();
        GunSlotAndEquip.onGameLaunch();

        if(PlayerProfile.getLives() <= 0){
            PlayerProfile.resetLives();
        }

        PlayerInventory.initializeGadgetsSlot(null);

        InformationCenter.setPriceMulitplier("airstrike", 0);
        InformationCenter.setPriceMulitplier("adrenaline", 0);
        InformationCenter.setPriceMulitplier(StoreConstants.Gadgets.ID_LIFE,0);
        InformationCenter.setPriceMulitplier(StoreConstants.Gadgets.ID_BULLETS,0);
    }

    /**
     * Same as the survival reset, but gadget slots and the airstrike multiplier are left as they
     * are.
     */
    public static void resetAllForMercenary(){  // This will reset the stats for Mercenary Mode

        GunSlotAndEquip.init();
        GunSlotAndEquip.onGameLaunch();

        if(PlayerProfile.getLives() <= 0){
            PlayerProfile.resetLives();
        }

        InformationCenter.setPriceMulitplier("adrenaline", 0);
        InformationCenter.setPriceMulitplier(StoreConstants.Gadgets.ID_LIFE,0);
        InformationCenter.setPriceMulitplier(StoreConstants.Gadgets.ID_BULLETS,0);

    }

    /**
     * Id-based variant: sets the mode and calls setSaveMe but does not touch loadout or run UI
     * actions.
     */
    public static void setGameMode(int missonId) { //Survival And Mission
        for (int i = 0; i < gameModeArrayList.size(); i++) {
            if (gameModeArrayList.elementAt(i).id == missonId){
                currentGameMode = gameModeArrayList.elementAt(i);
                gameModeArrayList.elementAt(i).setSaveMe();
            }
        }
    }

    /**
     * Returns an empty string when no mode has this id.
     */
    public static String getNameOfGameMode(int gameModeId) {
            for (int i = 0; i < gameModeArrayList.size(); i++) {
                if (gameModeId == gameModeArrayList.elementAt(i).id)
                    return gameModeArrayList.elementAt(i).displayName;
            }
        return "";
    }

    public static GameMode getGameMode(int id) {
            for (int i = 0; i < gameModeArrayList.size(); i++) {
                if (id == gameModeArrayList.elementAt(i).id)
                    return gameModeArrayList.elementAt(i);
            }
        return null;
    }

    /**
     * Ignored in boss rush. Any story selection forces mode 1001 before the level's gear is
     * picked; an unknown ID is reported through GameError.
     */
    public static void setLevel(int ID) {
        if (isBossRush)
            return;

        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.elementAt(i);
            if (ID == level.getID()) {
                setGameMode(1001);
                setCurrentLevel(level);
                return;
            }
        }

        GameError.throwError("Level not found in list: " + ID);
    }


    /**
     * Compares area and mission as strings, then delegates to setLevel(int), so the same mode
     * switch and gear selection happen.
     */
    public static void setLevel(String area, String mission) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.elementAt(i);
            if (mission.equals(level.getMission()) && area.equals(level.getArea())) {
                setLevel(level.getID());
                return;
            }
        }

        GameError.throwError("Level not found in list: " + area + "mission " + mission);
    }

    public static Level getLevel(int ID) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.elementAt(i);
            if (ID == level.getID())
                return level;
        }

        return null;
    }

    public static Level getLevel(int area, int mission) {
        // Builds the key from the raw mission number with no padding.
        return levels.elementAt(areaMissionNameVersusId.get("AREA" + area + "_MISSION" + mission));
    }

    public static int getLevelID(int area, int mission) {
        // Zero-pads the mission, so area 3 mission 7 looks up "AREA3_MISSION07"; the area is not
        // padded.
        return areaMissionNameVersusId.get("AREA" + area + "_MISSION" + getMission(mission));
    }

    /**
     * Single-digit missions get a leading zero: 7 becomes "07", 12 stays "12".
     */
    private static String getMission(int mission) {
        if (mission < 10)
            return "0" + mission;
        return mission + "";
    }

    public static void resetCurrentSelectedLevelToNull() {
        currentLevel = null;
    }
    // ------------------------------

    /****************************************************************************
     *
     * Current Level functions
     *
     ****************************************************************************/

    private static Level currentLevel;
    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * For each of four slots, asks InformationCenter for the best owned weapon that meets the
     * level's power need and falls back to the level's default when none qualifies.
     */
    private static void setCurrentLevel(Level level) {
        currentLevel = level;
        currentLevel.bestPistolFromInventory = InformationCenter.getTheBestPistolforLevel(currentLevel.pistolPowerNeed);
        if (currentLevel.bestPistolFromInventory == null)
            currentLevel.bestPistolFromInventory = currentLevel.defaultRecommendedPistol;
        currentLevel.bestRifle1FromInventory = InformationCenter.getTheBestRifleForLevel(currentLevel.riflePowerNeeded);
        if (currentLevel.bestRifle1FromInventory == null)
            currentLevel.bestRifle1FromInventory = currentLevel.defaultRecommendedRifle1;
        // The second rifle slot uses its own lookup but the same rifle power need as the first.
        currentLevel.bestRifle2FromInventory = InformationCenter.getTheBestRifleForLevel2ndStlot(currentLevel.riflePowerNeeded);
        if (currentLevel.bestRifle2FromInventory == null)
            currentLevel.bestRifle2FromInventory = currentLevel.defaultRecommendedRifle2;
        currentLevel.bestMeleefromInventory = InformationCenter.getTheBestMeleeForLevel(currentLevel.meleePowerNeed);
        if (currentLevel.bestMeleefromInventory == null)
            currentLevel.bestMeleefromInventory = currentLevel.defaultRecommendedMelee;
    }

    public static boolean isLevelGreaterThanLastLevelUnlocked(int levelId) {
        // Uses >=, so the stored marker itself counts as locked: with marker 5, ID 4 is unlocked
        // and ID 5 is not.
        return levelId >= lastLevelUnlockedId;
    }

    public static Level getLaterLevel(Level level1, Level level2) {
        // Equal IDs return level2.
        if (level1.getID() > level2.getID())
            return level1;
        return level2;
    }

    public static Level getLevelFromNodeName(String levelName) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.elementAt(i);
            if (level.nodeNameInJson.equalsIgnoreCase(levelName))
                return level;
        }

        return null;
    }

    public static Level getLevel(String levelName) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.elementAt(i);
            if (level.getName().equalsIgnoreCase(levelName))
                return level;
        }

        return null;
    }

    /**
     * Get next level of story in line. If the current level is last one in the list, returns null.
     * @return Next level
     */
    public static Level getNextLevel() {
        // Works on list position, not ID; returns null after the final entry.
        if (isBossRush)
            return null;

        // If currentLevel is not in the list, getIndex decides the result.
        int currentIndex = levels.getIndex(currentLevel);
        if (currentIndex == levels.size() - 1)
            return null;
        return levels.elementAt(currentIndex + 1);
    }

    /**
     * Get previous level of story in line. If the current level is first one in the list, returns null.
     * @return Previous level
     */
    public static Level getPreviousLevel() {
        if (isBossRush)
            return null;

        int currentIndex = levels.getIndex(currentLevel);
        // Index 0 is treated as having no previous level.
        if (currentIndex == 0)
            return null;
        return levels.elementAt(currentIndex - 1);
    }

    /**
     * Get first level of story in line (the one at index 1). Returns null in boss rush.
     * @return First level
     */
    public static Level getFirstLevel() {
        if (isBossRush)
            return null;

        return levels.elementAt(1);
    }

    public static boolean isLastLevel(Level l) {
        if (isBossRush)
            return false;

        int currentIndex = levels.getIndex(l);
        // Compares with size minus two, so with 20 entries the level at index 18 counts as last.
        return currentIndex == levels.size() - 2 ;
    }

    public static boolean isLastLevel() {
        return isLastLevel(currentLevel);
    }

    public static boolean isFirstLevel() {
        // Unlike the other navigation methods this does not check boss rush.
        int currentIndex = levels.getIndex(currentLevel);
        return currentIndex == 1;
    }

    public static void setNextBossRushLevel() {
        // Redraws only once when the same level comes up, so an immediate repeat can still happen.
        int lastID = currentLevel.getID();
        currentLevel = bossRushLevels.getRandomElement();
        Debug.print("NEXXT BOSSS: " + currentLevel);

        if (currentLevel.getID() == lastID) {
            currentLevel = bossRushLevels.getRandomElement();
        }
    }

    public static boolean isAerialLevel() {
        // Reads levelType, which this class resets but does not set elsewhere.
        return levelType == 22;
    }

    public static boolean isWaterLevel() {
        return levelType == 11;
    }

    public static boolean isLandLevel() {
        return levelType == 33;
    }

    /**
     * Becomes true after either initNormal or initBossRush and false again after _initStatic.
     */
    public static boolean initDone() {
        return isSetUp;
    }

    public static int getCurrentEpisode() {
        return currentEpisode;
    }

    private static void setCurrentEpisode(int episode) {
        currentEpisode = episode;
    }

    public static String getLevelMapPath(Level l) {
        Level level = l;
        // Any selected mode other than 1001 takes its path from the mode. The two helpers call
        // each other only under opposite conditions, so they do not recurse endlessly.
        if (currentGameMode != null && currentGameMode.id != 1001) {
            return getMapPathAccordingToLevelAndGameMode();
        }
        if (currentGameMode != null && currentGameMode.id != 1001) {
            return getMapPathAccordingToLevelAndGameMode();
        }
        if (level.getName().equalsIgnoreCase("prologue"))
            return "maps/episode1/prologue/prologue.map";

        // If getPathArea is 2 and getPathMission is "03" for episode 1, this gives
        // "maps/episode1/area02/mission03/mission03.map".
        return getLevelFolderPathOfCurrentLevelOrMode(level) + "/mission" + level.getPathMission() +".map";
    }

    public static String getLevelFolderPathOfCurrentLevelOrMode(Level l) {
        // The area number follows a literal "0", so it is expected to be a single digit.
        return "maps/episode"+l.getEpisode()+"/area0"+l.getPathArea()+"/mission"+l.getPathMission();
    }

    public static Level getLevelByLevelID(int levelID) {


            for (int i = 0; i < LevelInfo.levels.size(); i++) {
                if (levelID == LevelInfo.levels.elementAt(i).getID())
                    return LevelInfo.levels.elementAt(i);
            }
            return null;
    }

    public static String getAreaOfLevelByID(int currentLevelID){
            Level level = getLevelByLevelID(currentLevelID);
            // Returns the area string of the level whose ID matches.
            return level.getArea();
    }

    public static boolean isBossLevel(int levelID){
            // IDs divisible by 5 are boss levels: 10 is, 12 is not.
            return levelID%5 == 0;
    }



    public static void startGameAccordingToMode() {
                // Mode 1001 opens view 506; every other mode opens view 500. currentGameMode must
                // already be set.
                if (LevelInfo.currentGameMode.id == 1001) {
                    Game.changeView(506);
                } else {
                    Game.changeView(500);
                }
    }

    public static String getMapPathAccordingToLevelAndGameMode(){
        if (LevelInfo.currentGameMode != null && currentGameMode.id != 1001){

            if(LevelInfo.currentGameMode.id == 1002){
                // Modes 1002 and 1004 pick a smaller map variant on devices reported as under 1
                // GB.
                return ((PlatformService.isLessThan1Gb()) ? "maps/survival/saviour_1GB/saviour.map" : "maps/survival/saviour/saviour.map");
            } else if(LevelInfo.currentGameMode.id == 1004){
                return ((PlatformService.isLessThan1Gb()) ? "maps/survival/mercenary_1GB/mercenary.map" : "maps/survival/mercenary/mercenary.map");
            }else if (currentGameMode.id == 1008){
                return "maps/survival/bossRush/bossRush.map" ;
            }else if(currentGameMode.id == 1009){
                return "maps/survival/timeTrial/timeTrial.map" ;
            }else if(currentGameMode.id == 1005){
                return "maps/survival/bossAreas/bossAreas.map" ;
            }else if(currentGameMode.id == 1007 ||
                    currentGameMode.id == 1006){
                // Modes 1006 and 1007 take their path from the selected side mission, which must
                // be a SideMissionSpots.
                return ((SideMissionSpots)AreaInfo.selectedMisson).mapPath;
            }

        }else{
            // With no mode or mode 1001 the story level's own path is used.
            Level level = getCurrentLevel();
            return getLevelMapPath(level);
        }
        // Reached only for a mode id not handled above.
        return null;
    }

    /**
     * Walks consecutive IDs from startId and needs rank exactly 10 on each, up to and including
     * the level flagged as the area's final mission. For IDs 6, 7 and 8 with 8 final, all rank 10
     * gives true; a 9 on level 7 gives false.
     */
    public static boolean checkHasSSRankInArea(int startId){
            Level l = getLevel(startId);
            do {
                l =  getLevel(startId);
                if(l.inGameRank == 10)
                    startId++;
                else{
                    return false;
                }
            }while (! l.isFinalMissonOfArea);
            return true;
    }

    public static void unlock1Level(){
        // Unlocks the level with ID 1 without moving the stored unlock marker.
        Level levelUnlocked = getLevel(1);
        levelUnlocked.setUnLocked(true);
    }

    // ------------------------------
    // StarInfo functions
    public static int getLevelStar(int levelId){
        // Keys are level ID plus one and are filled by setLevelStarInfo; the Integer is unboxed on
        // return.
        return levelStarInfo.get(levelId);
    }
    public static void setLevelStarInfo(){
        // Loads keys 1 to TOTAL_LEVEL_COUNT from storage, with 0 for any level that has none.
        for(int i = 0; i<ViewLevelSelect.TOTAL_LEVEL_COUNT; i++)
            levelStarInfo.put(i+1, Integer.parseInt(Storage.readData("LevelStarInfo_Level"+(i+1), "0")));
    }

    public static void setStarForLevel(int rank){
        // The in-memory value and the "Current" key always take the latest result, even when it is
        // lower than the stored best.
        levelStarInfo.put(currentLevel.getID() + 1, rank);
        Storage.saveData("LevelStarInfo_LevelCurrent"+(currentLevel.getID() + 1), ""+levelStarInfo.get(currentLevel.getID() + 1));
        // Only overwrite the stored best when the new value is not lower
        if(Storage.readData("LevelStarInfo_Level" + (currentLevel.getID() + 1), "0") == null ||
                Integer.parseInt(Storage.readData("LevelStarInfo_Level" + (currentLevel.getID() + 1), "0")) <= levelStarInfo.get(currentLevel.getID() + 1))
            Storage.saveData("LevelStarInfo_Level"+(currentLevel.getID() + 1), ""+levelStarInfo.get(currentLevel.getID() + 1));

    }

    // ------------------------------
    // Bonus Mission Info functions
    private static NumberPool<Integer> randomLevels;
    /**
     * Same values as the pool, kept so resetBonusLevelFlags can visit every candidate.
     */
    private static Integer[] randomLevelIds;

    public static void setRandomLevelFromPoolAsCurrent() {
        // This draw is only printed; the level is picked by a separate draw below.
        Debug.print(randomLevels.getRandomElement() + "");

        // Pool values are used as level IDs and are unboxed for setLevel(int).
        setLevel(randomLevels.getRandomElement());

        // Marks the level as a bonus replay and renames it; resetBonusLevelFlags undoes this.
        currentLevel.isBonusReplayMission = true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setName("Bonus Mission");
    }

    public static void resetBonusLevelFlags() {
        // Does nothing before generateRandomLevelPools has run.
        if (randomLevelIds == null)
            return;

        for (int i = 0; i < randomLevelIds.length; i++) {
            Level l = getLevel(randomLevelIds[i]);
            if (l != null)
                l.resetDisplayNameAndTakeAwayBonusStatus();
        }
    }

    public static void generateRandomLevelPools(int minIndex, int maxIndex) {
        // Indexes below 10 are raised to 10, so the earliest levels are never candidates.
        int startIndex = 10;

        if (minIndex < 10) {
            minIndex = 10;
        }

        // An invalid range falls back to everything from index 10 up to the last level
        if (maxIndex < minIndex) {
            // In the fallback startIndex stays 10: with 30 levels and min 5, max 0, the pool holds
            // 9 to 28.
            maxIndex = levels.size() - 1;
        } else {
            // For a valid range the pool starts at minIndex: 30 levels, min 12, max 20 gives nine
            // values, 11 to 19.
            startIndex = minIndex;
        }

        if (maxIndex > levels.size()) {
            // Clamping to size keeps the largest stored value at size minus one.
            maxIndex = levels.size();
        }
        Integer[] levelIndexes = new Integer[maxIndex - startIndex + 1];

        //Add all levels in the range specified
        for (int i = startIndex; i <= maxIndex; i++) {
            // Each value is one less than its loop index.
            levelIndexes[i - startIndex] = i - 1;
        }

        randomLevels = new NumberPool<Integer>(levelIndexes);
        randomLevelIds = levelIndexes;
    }
    // ------------------------------

    public static void refreshLevelInfo() {

        if (remoteConfigLevelInfo == null)
            return;

        JsonValue configStory = remoteConfigLevelInfo.get("story");
        // Each child of "story" is matched by node name, ignoring case; names with no matching
        // level are skipped.
        for (int i = 0, n = configStory.size; i < n; i++) {

            JsonValue missionChild = configStory.get(i);
            Level configLevel = getLevelFromNodeName(missionChild.name);
            if (configLevel != null)
                Level.setAttributes(missionChild, configLevel);

        }

        // Cleared so the same overrides are not applied again.
        remoteConfigLevelInfo = null;
    }

    public static void saveLatestLevelCleared(int id){

        // Only a higher ID is saved, so replaying older levels never lowers the record.
        if(Integer.parseInt(Storage.readData(LEVEL_CLEARED_STR, "-1"))< id ){
            Storage.saveData(LEVEL_CLEARED_STR, id+"");
        }
    }

    public static int getLatestLevelCleareID(){
        // Returns -1 when no level has been recorded as cleared.
        return Integer.parseInt(Storage.readData(LEVEL_CLEARED_STR, "-1"));
    }

    /**
     * Resets level and session state but keeps the mode list, star map, area-mission map and bonus
     * pools.
     */
    public static void _initStatic() {
        levels = new ArrayList<>();
        isBossRush = false;
        bossRushLevels = null;
        bossesDefeated = 0;
        currentGameMode = null;
        currentEpisode = 0;
        currentLevel = null;
        isSetUp = false;
        lastLevelUnlockedId = 0;
        lastLevel = 0;
        levelType = 0;
        lastLevelOfEpisode = 0;
        ingameRankString = null;
    }

    public static void resetAttributes() {

    }
}
