/*
 * Builds one Level per mission from a JSON node and exposes the parsed settings through getters.
 * createLevel makes the object, setAttributes fills it with per-key defaults, and createLevel then
 * sets the unlock state and may override the map scale. The parsed data covers the objective,
 * customer spawning, special-customer chances and limits, table orientations, container properties
 * and weapon power needs. The static downloaderMissionsList is shared by all levels and grows with
 * each distinct pathMission parsed. hasPlayerSelectWeaponsAccordingToPower compares the equipped
 * weapons' power with the current game mode or level's power needs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

public class Level {
    public static int PROLOGUE;

    public int[] goldValues = new int[4];

    /**
     * Shared by every Level: each setAttributes call appends the level's pathMission if it is not
     * already present, so the list holds distinct values in first-seen order. Nothing here clears
     * it.
     */
    public static ArrayList<String> downloaderMissionsList = new ArrayList<>();

    /**
     * Read from customerSpawner and true when that key is absent.
     */
    private boolean forceNonDuplicateCustomers;

    public enum MODE {NORMAL}

    private int ID;
    private String name;
    private String displayName;
    private String episode;
    private String area;
    private String mission;
    private String pathArea;
    private String pathMission;
    public String musicPath;
    public int areaInteger;
    /**
     * Starts at 2, may be replaced by updateRectScale from JSON, and is then forced to 1.5 by
     * createLevel for area 2 mission 5 and area 3 mission 1, because that override runs after
     * parsing.
     */
    public float mapScale = 2;
    private MODE mode;
    /**
     * The initializer of 1 only survives if parsing stops before staminaRequired is read;
     * otherwise the JSON value is used, with 0 when the key is absent and always 0 in paid builds.
     */
    private int staminaRequired = 1;
    /**
     * The three power needs are parsed from strings with a default of 0; the weapon check compares
     * equipped power with each need divided by 1.6.
     */
    public int pistolPowerNeed;
    public int riflePowerNeeded;
    public int meleePowerNeed;
    public String bestPistolFromInventory;
    public String bestRifle1FromInventory;
    public String bestRifle2FromInventory;
    public String bestMeleefromInventory;

    public String defaultRecommendedPistol;
    public String defaultRecommendedRifle1;
    public String defaultRecommendedRifle2;
    public String defaultRecommendedMelee;
    private int tableTheme;

    /**
     * Both tutorial timings default to the TutorialHand2 constants, and forceTutorial compares
     * them against those constants.
     */
    public float tutorialIdleTime;
    public float tutorialAfterClickTime;

    public int inGameRank;
    public boolean isBonusReplayMission;

    public float dishesToServe;

    public float customersToServe;
    private String formation;

    private boolean isLevelCompleted;
    private boolean isUnLocked;

    /**
     * Seconds, converted from "mm:ss" text by parseLevelTime.
     */
    private float levelTime;
    public boolean lightShadow;
    public boolean isBossMission = false;
    private int limitSpawnedCustomers;
    /**
     * Set when the area number is 5 or more; setUnLocked then ignores calls for this level.
     */
    public boolean isFinalMissonOfArea = false;
    public boolean isComingSoon = false;
    public int noOfChefTableSlots;

    /**
     * Raw JSON node; null when the key is missing.
     */
    public JsonValue tutorialHandTimerOrder;

    /**
     * Snapshot of displayName taken during parsing, so a temporary bonus name can be undone by
     * resetDisplayNameAndTakeAwayBonusStatus.
     */
    private String originalDisplayName;

    private float customerGoalPercent;
    private float priceGoalPercent;
    /**
     * Spawn ranges such as "10-10" or "1-1" are kept as raw text and returned unchanged by their
     * getters.
     */
    private String timeForCustomer;
    private String customerStack;
    private String intervalBetweenTwoCustomerSpawn;
    /**
     * customerStack with every name list removed and each count followed by "|"; for "1|2_a,b|3"
     * it is "1|2|3|".
     */
    private String customerStackFiltered;
    /**
     * Maps the 0-based position of a stack entry to its customer names, filled only for entries
     * that carry a "_" name list.
     */
    private DictionaryKeyValue<Integer, ArrayList<String>> customersInStackIndexMapping;
    private String noOfOrders;
    private int timeLimit;
    private JsonValue orders;
    private JsonValue bannedOrders;
    private int customerCount;
    private float initialTimer;
    public float waitingTime;
    private String intervalBetweenStacks;
    /**
     * Never null after parsing: it is an empty array unless customerSpawner has
     * customerFolderOrder.
     */
    private String[] forceCustomerSpineArray;
    /**
     * Never null after parsing: it is an empty array when customerAutoSit is absent.
     */
    private String[] customerAutoSitList;
    private boolean useRandomSequenceNumbers = false;
    /**
     * Null when the level has no customerFolder key; capped at 30 entries on low-RAM devices.
     */
    public String[] customerFolders;
    private JsonValue assistantJsonValue;

    public float randomFoodChangeTime;
    public float hideFoodHideTime;
    public float hideFoodShowTime;

    public float getRandomFoodChangeTime() {
        return randomFoodChangeTime;
    }

    /**
     * Maps a table name to its orientation; getOrientation answers "right" for any name not
     * listed.
     */
    private DictionaryKeyValue<String, String> tableOrientation;
    /**
     * Keys are lowercased object names and values are container ids, the first "-" segment of each
     * objectProperties entry.
     */
    public DictionaryKeyValue<String, String> objectNameContainerIDTable;

    public int cellHeight;
    public int cellWidth;

    /**
     * Keyed by the object name in its original case and holding the glow count, 1 when no "_n"
     * suffix is given; a lookup with different case misses.
     */
    private DictionaryKeyValue<String, Integer> containerNameToShowGlowVFX;
    /**
     * Only key presence matters; each stored value is 1.
     */
    private DictionaryKeyValue<String, Integer> containerNameToShowClosed;

    public enum Objective {time, customer, amount}

    /**
     * Set to amount in the constructor and replaced by the first "_" segment of the objective
     * string.
     */
    private Objective currentObjective;
    /**
     * True whenever the objective string has anything after "_", so the default "amount_hide"
     * gives the amount objective with this flag set.
     */
    private boolean hideObjectiveAnim;
    /**
     * Each Base/Increment pair stays 0 unless its JSON string differs from "0-0".
     */
    private float magicianCustomerProbability_Base;
    private float magicianCustomerProbability_Increment;

    /**
     * Defaults are 4 for the start index and 999 for each limit and maximum.
     */
    private int startSpecialCustomersFrom;
    private int limitSimultaneousCustomer_hide;
    private int limitSimultaneousCustomer_random;
    private int maxSpecialCustomer_hide;
    private int maxSpecialCustomer_random;
    private int maxSpecialCustomer_magician;
    private float hideFoodCustomerProbability_Base;
    private float hideFoodCustomerProbability_Increment;
    private float randomCustomerProbability_Base;
    private float randomCustomerProbability_Increment;

    /**
     * The key of this level's node inside its parent JSON object.
     */
    public String nodeNameInJson;


    public float getHideFoodShowTime() {
        return hideFoodShowTime;
    }

    public float getHideFoodHideTime() {
        return hideFoodHideTime;
    }

    public int getStartSpecialCustomersFrom() {
        return startSpecialCustomersFrom;
    }

    public int getLimitSimultaneousCustomer_hide() {
        return limitSimultaneousCustomer_hide;
    }

    public int getLimitSimultaneousCustomer_random() {
        return limitSimultaneousCustomer_random;
    }

    public int getMaxSpecialCustomer_hide() {
        return maxSpecialCustomer_hide;
    }

    public int getMaxSpecialCustomer_random() {
        return maxSpecialCustomer_random;
    }

    public int getMaxSpecialCustomer_magician() {
        return maxSpecialCustomer_magician;
    }



    /**
     * Exceptions from setAttributes are caught and printed, so a partly filled level is still
     * returned with the unparsed fields at their defaults. The area and mission check at the end
     * dereferences both strings, so both must have been parsed.
     */
    public static Level createLevel(int id, JsonValue jsonValue){
        Level level = new Level(id);
        try {
            setAttributes(jsonValue, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlocked unless its id is past the last unlocked level, and every level is unlocked in
        // non-publish builds. The field is set directly here, bypassing the coming-soon guard in
        // setUnLocked.
        level.isUnLocked = !LevelInfo.isLevelGreaterThanLastLevelUnlocked(level.ID);
        if (!Game.isPublishBuild) {
            level.isUnLocked = true;
        }if(level.getArea().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5")){
            level.mapScale = 1.5f;
        }else if(level.getArea().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1")){
            level.mapScale = 1.5f;
        }
        return level;

    }

    /**
     * The order of steps matters: pathArea and pathMission default to area and mission,
     * originalDisplayName copies displayName, and parseCustomerStack needs customerStack. A parse
     * exception stops the remaining steps.
     */
    public static void setAttributes(JsonValue value, Level level) {
        level.displayName = value.getString("displayName");
        // Every level gets episode "1", which toString puts before the display name.
        level.episode = "1";
        level.nodeNameInJson = value.name;

        level.area = value.getString("area", "1");
        // A non-numeric area throws NumberFormatException and ends parsing here.
        level.areaInteger = Integer.parseInt(level.area);
        if (level.areaInteger >= 5)
            level.isComingSoon = true;

        // Read without a default, so a node lacking "Mission" makes this call throw and ends
        // parsing.
        level.mission = value.getString("Mission");
        level.name = "Mission " + level.mission;

        level.tableTheme = value.getInt("tableTheme", 10);

        // pathArea and pathMission fall back to area and mission
        level.pathArea = value.getString("pathArea", level.area);
        level.pathMission = value.getString("pathMission", level.mission);
        
        level.formation = value.getString("formation", "formation1");

        int numberOfMission = Integer.parseInt(level.mission);
        // Adds this level's pathMission to the shared list only once, even when several levels
        // share it.
        if (!downloaderMissionsList.contains(level.pathMission))
            downloaderMissionsList.addElement(level.pathMission);
        int id = downloaderMissionsList.size();
        level.mode = MODE.NORMAL;
        // Read as text and then parsed; paid builds always get 0.
        level.staminaRequired = Integer.parseInt(value.getString("staminaRequired", "0"));
        if(Game.isPaid){
            level.staminaRequired = 0;
        }

        if (value.has("updateRectScale"))
            level.mapScale = Float.parseFloat(value.getString("updateRectScale"));

        level.riflePowerNeeded = Integer.parseInt(value.getString("riflePower", "0"));
        // Only the presence of removeDeco counts; its value is ignored.
        level.forceRemoveFrontImages = value.has("removeDeco");



        level.pistolPowerNeed = Integer.parseInt(value.getString("pistolPower", "0"));
        level.meleePowerNeed = Integer.parseInt(value.getString("meleePower", "0"));
        level.defaultRecommendedMelee = value.getString("meleeRecommended", "0");
        level.defaultRecommendedPistol = value.getString("pistolRecommended", "0");
        level.defaultRecommendedRifle1 = value.getString("rifleRecommended1", "0");
        level.defaultRecommendedRifle2 = value.getString("rifleRecommended2", "0");

        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text
        // gives false.
        level.isBossMission = Boolean.parseBoolean(value.getString("isBossLevel", "false"));
        level.isFinalMissonOfArea = Boolean.parseBoolean(value.getString("lastMission", "false"));
        level.dishesToServe = Float.parseFloat(value.getString("dishesToServe", "0"));
        // For example "02:30" becomes 150 seconds; the default "00:00" gives 0.
        level.levelTime = parseLevelTime(value.getString("levelTime", "00:00"));
        level.customersToServe = Float.parseFloat(value.getString("customersToServe", "0"));
        // True only when shadowType is exactly "light"; a missing key or any other value gives
        // false.
        level.lightShadow = value.getString("shadowType", "dark").equals("light") ? true : false;

        // The default is the constant turned into text, so parsing it gives back the same float
        // and forceTutorial sees it as unchanged.
        level.tutorialIdleTime = Float.parseFloat(value.getString("tutorialIdleTime", "" + TutorialHand2.DEFAULT_IDLE_TIME));
        level.tutorialAfterClickTime = Float.parseFloat(value.getString("tutorialAfterClickTime", "" + TutorialHand2.DEFAULT_TUT_AFTER_CLICK_TIME));

        level.noOfChefTableSlots = Integer.parseInt(value.getString("chefTableSlots", "2"));
        level.musicPath = value.getString("musicPath", "");
        level.originalDisplayName = level.displayName;

        // -1 when the key is missing.
        level.waitingTime = Float.parseFloat(value.getString("waitingTime", "-1"));
        level.cellHeight = Integer.parseInt(value.getString("cellHeight", "0"));
        level.cellWidth = Integer.parseInt(value.getString("cellWidth", "0"));

        JsonValue dustBin = value.get("dustBin");
        level.orders = value.get("orders");
        level.bannedOrders = value.get("bannedOrders");
        level.tutorialHandTimerOrder = value.get("tutorialHandTimerOrder");
        // customerFolder is a single comma-separated string.
        if (value.has("customerFolder")) {
            JsonValue tempValue = value.get("customerFolder");
            String[] customerFolders = tempValue.asString().split(",");
            // low-RAM devices load at most 30 customer folders
            if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() <= Game.restrictNumberOfCustomersToLoadBelowRamSize) {
                if (customerFolders.length > 30) {
                    String[] newArrray = new String[30];
                    for (int q = 0; q < newArrray.length; q++) {
                        newArrray[q] = customerFolders[q];
                    }
                    customerFolders = newArrray;
                }
            }
            level.customerFolders = customerFolders;
        }


        // The part before "_" must name an Objective constant, or valueOf throws. For example
        // "time_x" gives time with the animation hidden, and "customer" gives customer without
        // hiding.
        String objectiveString = getString(value, "objective", "amount_hide");
        String[] temp = objectiveString.split("_");
        level.currentObjective = Objective.valueOf(temp[0]);
        if (temp.length > 1) level.hideObjectiveAnim = true;

        // customerSpawn may be null; the local getString then returns each default, so a level
        // without customerSpawner still gets full spawn settings.
        JsonValue customerSpawn = value.get("customerSpawner");
        level.initialTimer = Float.parseFloat(getString(customerSpawn, "initialTimer", "4"));
        level.customerCount = Integer.parseInt(getString(customerSpawn, "customerCount", "50"));
        level.noOfOrders = getString(customerSpawn, "noOfOrders", "1-1");
        level.timeForCustomer = getString(customerSpawn, "timerForCustomer", "10-10");
        level.customerStack = getString(customerSpawn, "customerStack", "1|2|2|3|3");
        // Runs right after customerStack is set, which also fills customerStackFiltered and the
        // index mapping.
        level.parseCustomerStack(level.customerStack);
        level.intervalBetweenTwoCustomerSpawn = getString(customerSpawn, "intervalBetweenTwoCustomerSpawn", "3-3");
        level.intervalBetweenStacks = getString(customerSpawn, "intervalBetweenStack", "3-3");

        level.forceCustomerSpineArray = new String[0];
        // customerFolderOrder is read as a JSON array, unlike customerAutoSit, which is one
        // pipe-separated string.
        if (customerSpawn != null && customerSpawn.get("customerFolderOrder") != null) {
            level.forceCustomerSpineArray = customerSpawn.get("customerFolderOrder").asStringArray();
        }

        JsonValue autoSitList = customerSpawn != null ? customerSpawn.get("customerAutoSit") : null;
        if (autoSitList != null)
            level.customerAutoSitList = Utility.splitCustom(autoSitList.asString(), "|");
        else level.customerAutoSitList = new String[0];


        // "50%" becomes 50.0 once the percent sign is removed; a value without "%" is parsed as
        // written.
        level.priceGoalPercent = Float.parseFloat(getString(customerSpawn, "priceGoal", "50%").replace("%", ""));
        level.useRandomSequenceNumbers = Boolean.parseBoolean(getString(customerSpawn, "useRandomSequence", "false"));
        level.forceNonDuplicateCustomers = Boolean.parseBoolean(getString(customerSpawn, "forceNonDuplicateCustomers", "true"));
        level.limitSpawnedCustomers = Integer.parseInt(getString(customerSpawn, "limitSpawnedCustomers", "3"));

        level.tableOrientation = new DictionaryKeyValue<>();

        JsonValue tableOrientation = value.get("tableOrientation");

        // The null check sits in the loop condition, so a missing tableOrientation leaves the map
        // empty and getOrientation returns "right".
        for (int i = 0; tableOrientation != null && i < tableOrientation.size; i++) {
            String key = tableOrientation.get(i).name;
            String value1 = tableOrientation.get(i).asString();

            level.tableOrientation.put(key, value1);
        }

        // These three maps are created even when objectProperties is absent, so their lookups
        // never hit a null map.
        level.objectNameContainerIDTable = new DictionaryKeyValue<>();

        level.containerNameToShowGlowVFX = new DictionaryKeyValue<>();
        level.containerNameToShowClosed = new DictionaryKeyValue<>();

        // Format is "base-increment"; for example "0.1-0.05" gives base 0.1 and increment 0.05.
        // Only the exact text "0-0" is skipped, and the fields then stay 0.
        String probability = value.getString("magicianCustomerProbability", "0-0");
        if (!probability.equals("0-0")) {
            String[] p = probability.split("-");
            level.magicianCustomerProbability_Base = Float.parseFloat(p[0]);
            level.magicianCustomerProbability_Increment = Float.parseFloat(p[1]);
        }

        String probability1 = value.getString("hideFoodCustomerProbability", "0-0");
        if (!probability1.equals("0-0")) {
            String[] p = probability1.split("-");
            level.hideFoodCustomerProbability_Base = Float.parseFloat(p[0]);
            level.hideFoodCustomerProbability_Increment = Float.parseFloat(p[1]);
        }

        String probability2 = value.getString("randomCustomerProbability", "0-0");
        if (!probability2.equals("0-0")) {
            String[] p = probability2.split("-");
            level.randomCustomerProbability_Base = Float.parseFloat(p[0]);
            level.randomCustomerProbability_Increment = Float.parseFloat(p[1]);
        }

        level.hideFoodShowTime = Float.parseFloat(value.getString("hideFoodShowTime", "2"));
        level.hideFoodHideTime = Float.parseFloat(value.getString("hideFoodHideTime", "3"));

        level.randomFoodChangeTime = Float.parseFloat(value.getString("randomFoodChangeTime", "5"));
        // These defaults apply whether or not the level uses special customers.
        level.startSpecialCustomersFrom = Integer.parseInt(value.getString("startSpecialCustomersFrom", "4"));
        level.limitSimultaneousCustomer_hide = Integer.parseInt(value.getString("limitSimultaneousCustomer_hide", "999"));
        level.limitSimultaneousCustomer_random = Integer.parseInt(value.getString("limitSimultaneousCustomer_random", "999"));
        level.maxSpecialCustomer_hide = Integer.parseInt(value.getString("maxSpecialCustomer_hide", "999"));
        level.maxSpecialCustomer_random = Integer.parseInt(value.getString("maxSpecialCustomer_random", "999"));
        level.maxSpecialCustomer_magician = Integer.parseInt(value.getString("maxSpecialCustomer_magician", "999"));

        if (value.has("objectProperties")) {
            JsonValue objectProperties = value.get("objectProperties");

            JsonValue.JsonIterator itr = objectProperties.iterator();
            while (itr.hasNext()) {
                JsonValue element = itr.next();

                String name = element.name;
                String properties = element.asString();

                // format: containerId[-glowVFX[_n]|cover]
                String[] split = properties.split("-");
                // "---".split("-") drops every trailing empty piece and returns an empty array, so
                // split[0] would fail; this keeps "---" itself as the container id.
                if (properties.equals("---")) split = new String[]{"---"};

                // For example "Oven": "c2-glowVFX_3" stores "oven"→"c2" here and "Oven"→3 for
                // glow, while "Fridge": "c5-cover" marks Fridge as closed. Only the second "-"
                // segment is inspected.
                level.objectNameContainerIDTable.put(name.toLowerCase(), split[0]);

                if (split.length > 1) {
                    if (split[1].contains("glowVFX")) {
                        if (split[1].contains("_")) {
                            // The number after "_" becomes the glow value; non-numeric text throws
                            // and ends parsing.
                            int a = Integer.parseInt(split[1].split("_")[1]);
                            level.containerNameToShowGlowVFX.put(name, a);
                        } else level.containerNameToShowGlowVFX.put(name, 1);
                    }
                    if (split[1].contains("cover")) level.containerNameToShowClosed.put(name, 1);
                }
            }
        }

        level.assistantJsonValue = value.get("assistantProperties");
    }

    private static ArrayList<String> parseCustomerAutoSitList(String val) {
        String[]v = val.split("");

        return null;
    }

    /**
     * Splits the stack text on "|" and keeps a running index over every entry. Plain counts are
     * copied to the filtered string, and "count_names" entries add only the count there while
     * their names go into the mapping under that index. For example "1|2_chef,girl|3" gives
     * "1|2|3|" and {1: [chef, girl]}.
     */
    private void parseCustomerStack(String customerStack) {
        customersInStackIndexMapping = new DictionaryKeyValue<>();

        int index = 0;
        StringBuilder customerStackFiltered = new StringBuilder("");

        // entries are "count" or "count_name1,name2,..."
        String[] stacks = customerStack.split("\\|");
        for (int i = 0; i < stacks.length; i++) {
            String stack = stacks[i];

            if (stack.contains("_")) {
                String[] stackMapping = stack.split("_");

                String num = stackMapping[0];
                String names = stackMapping[1];

                String[] namesArray = names.split(",");

                ArrayList<String> stackList = new ArrayList<>();
                for (int j = 0; j < namesArray.length; j++) {
                    stackList.addElement(namesArray[j]);
                }

                customerStackFiltered.append(num).append("|");
                customersInStackIndexMapping.put(index, stackList);
            } else {
                customerStackFiltered.append(stack).append("|");
            }

            // The index counts plain entries too, so mapping keys match positions in the filtered
            // stack string.
            index++;
        }

        this.customerStackFiltered = customerStackFiltered.toString();
    }

    /**
     * Unlike JsonValue.getString(key, default), this helper also accepts a null node and returns
     * the default for it.
     */
    private static String getString(JsonValue value, String key, String defaultValue) {
        if (value != null && value.has(key)) {
            return value.getString(key);
        }

        return defaultValue;
    }

    /**
     * Text without ":" gives 0. Otherwise minutes×60+seconds is returned, so "1:05" gives 65, and
     * seconds are not range-checked, so "1:90" gives 150.
     */
    private static float parseLevelTime(String _parseLevelTime) {
        float parsedTime = 0f;
        if (_parseLevelTime.contains(":")) {
            String _level_minutes = _parseLevelTime.split(":")[0];
            String _level_seconds = _parseLevelTime.split(":")[1];
            parsedTime = Integer.parseInt(_level_minutes) * 60 + Integer.parseInt(_level_seconds);
        }
        return parsedTime;
    }

    /**
     * Returns true when there is no primary gun in slot 0, or when any checked weapon is at or
     * below its need. Game mode ids 1004 and 1008 use the mode's own needs, side missions use
     * checkIfPowerOfGunOrMeleeIsLow, and other modes use the current level's needs. The second
     * primary is checked only if the secondPrimaryGunSlot item is not purchased and slot 1 holds a
     * gun.
     */
    public static boolean hasPlayerSelectWeaponsAccordingToPower() {

        if (GunSlotAndEquip.getGunPrimaryInList(0) == null)
            return true;
        Level level = LevelInfo.getCurrentLevel();

        if (1004 == LevelInfo.currentGameMode.id || 1008 == LevelInfo.currentGameMode.id) {
            // Each threshold is need/1.6, so a riflePowerNeeded of 160 makes a primary gun with
            // power 100 or less count as low.
            return (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPrimaryInList(0).storeGunId) <= LevelInfo.currentGameMode.riflePowerNeeded
                            / 1.6f || (!InformationCenter.isItemPurchased("secondPrimaryGunSlot") && GunSlotAndEquip.getGunPrimaryInList(1) != null && InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPrimaryInList(1).storeGunId) <= LevelInfo.currentGameMode.riflePowerNeeded
                            / 1.6f)
                            || (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPistolInList(0).storeGunId) <= LevelInfo.currentGameMode.pistolPowerNeed / 1.6f
                            || (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getMeleeInSlots()) <= LevelInfo.currentGameMode.meleePowerNeed / 1.6f)));
        } else if (LevelInfo.currentGameMode.isSideMission) {
            // Because && binds tighter than ||, the not-purchased, slot-1-present and slot-1-low
            // tests form one clause; any weapon whose check result is not "ok" makes the method
            // return true.
            return !GunSlotAndEquip.checkIfPowerOfGunOrMeleeIsLow(GunSlotAndEquip.getGunPrimaryInList(0).storeGunId).equals("ok")
                    || !InformationCenter.isItemPurchased("secondPrimaryGunSlot")
                    && GunSlotAndEquip.getGunPrimaryInList(1) != null
                    && !GunSlotAndEquip.checkIfPowerOfGunOrMeleeIsLow(GunSlotAndEquip.getGunPrimaryInList(1).storeGunId).equals("ok")
                    || !GunSlotAndEquip.checkIfPowerOfGunOrMeleeIsLow(GunSlotAndEquip.getGunPistolInList(0).storeGunId).equals("ok")
                    || !GunSlotAndEquip.checkIfPowerOfGunOrMeleeIsLow(GunSlotAndEquip.getMeleeInSlots()).equals("ok");
        } else {

            // Outside the special modes, a missing current level returns false rather than true.
            if (level == null)
                return false;

            return (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPrimaryInList(0).storeGunId) <= level.riflePowerNeeded / 1.6f || (!InformationCenter.isItemPurchased("secondPrimaryGunSlot") && GunSlotAndEquip.getGunPrimaryInList(1) != null && InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPrimaryInList(1).storeGunId) <= level.riflePowerNeeded
                    / 1.6f))
                    || (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getGunPistolInList(0).storeGunId) <= level.pistolPowerNeed / 1.6f
                    || (InformationCenter.calculateAndGetPower(GunSlotAndEquip.getMeleeInSlots()) <= level.meleePowerNeed / 1.6f));
        }
    }


    //------------Constructors---------------------
    private Level(int id) {
        // Private, so createLevel is the only way to build a Level; the amount objective here
        // holds until setAttributes replaces it.
        ID = id;
        currentObjective = Objective.amount;
    }

    public int getStaminaRequired() {
        return staminaRequired;
    }

    public void setStaminaRequired(int staminaRequired) {
        this.staminaRequired = staminaRequired;
    }

    public boolean isLevelCompleted() {
        return isLevelCompleted;
    }

    public void setLevelCompleted(boolean levelCompleted) {
        isLevelCompleted = levelCompleted;
    }

    public boolean isUnLocked() {
        return isUnLocked;
    }

    public void setUnLocked(boolean unLocked) {
        // Ignored for coming-soon levels, which keep the unlock state set in createLevel.
        if (isComingSoon) return;
        isUnLocked = unLocked;
    }

    public String getOrientation(String tableName) {
        // The lookup uses the table name exactly as given; unknown names get "right".
        String val = tableOrientation.get(tableName);

        if (val != null) return val;
        return "right";
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getMission() {
        return mission;
    }

    public boolean giveLightShadow() {
        return lightShadow;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getPathArea() {
        return pathArea;
    }

    public String getPathMission() {
        return pathMission;
    }

    @Override
    public String toString() {
        // Episode is always "1" after parsing, so this gives text like "1-" followed by the
        // display name.
        return episode + "-" + getDisplayName();
    }

    public float getLevelTime() {
        return levelTime;
    }

    public void resetDisplayNameAndTakeAwayBonusStatus() {
        // Restores the name saved at parse time and clears the bonus flag, undoing any name set
        // with setDisplayName.
        setDisplayName(originalDisplayName);

        isBonusReplayMission = false;
    }

    public int getCustomerCount() { return customerCount; }

    public String getTimeForCustomer() { return timeForCustomer; }

    public String getCustomerStackFiltered() {
        return customerStackFiltered;
    }

    public String getIntervalBetweenTwoCustomerSpawn() {
        return intervalBetweenTwoCustomerSpawn;
    }

    public String getIntervalBetweenStacks() {
        return intervalBetweenStacks;
    }

    public float getPriceGoalPercent() {
        return priceGoalPercent;
    }

    public int getTimeLimit() { return timeLimit; }

    public boolean isUseRandomSequenceNumbers() {
        return useRandomSequenceNumbers;
    }

    public float getInitialTimer() {
        return initialTimer;
    }

    public JsonValue getAssistantJsonValue() {
        return assistantJsonValue;
    }

    public int getLimitSpawnedCustomers() {
        return limitSpawnedCustomers;
    }

    public String[] getForceCustomerSpineArray() { return forceCustomerSpineArray; }

    public String getNoOfOrders() {
        return noOfOrders;
    }

    public JsonValue getOrders() { return orders; }

    public int getContainerNameToShowGlowVFX(String name) {
        Integer a = containerNameToShowGlowVFX.get(name);

        // -1 means no glow is set for that object; the lookup uses the original-case key from
        // objectProperties.
        if (a == null) return -1;
        return a;
    }

    public boolean showClosedContainer(String name) {
        Integer a = containerNameToShowClosed.get(name);

        // True only if the object's objectProperties entry contained "cover" in its second
        // segment.
        if (a != null) return true;
        else return false;
    }

    public JsonValue getBannedOrders() { return bannedOrders; }

    public boolean forceTutorial() {
         // Both timings must differ from their defaults; changing just one, or writing the default
         // value in JSON, gives false.
         if(tutorialIdleTime != TutorialHand2.DEFAULT_IDLE_TIME && tutorialAfterClickTime != TutorialHand2.DEFAULT_TUT_AFTER_CLICK_TIME)return true;
         else return false;
    }

    public Objective getObjective() {
        return currentObjective;
    }

    public boolean isHideObjectiveAnim() {
        return hideObjectiveAnim;
    }

    public int getTableTheme() {
        return tableTheme;
    }

    public String[] getCustomerAutoSitList() {
        return customerAutoSitList;
    }

    public float getMagicianCustomerProbability_Base() { return magicianCustomerProbability_Base; }

    public float getMagicianCustomerProbability_Increment() { return magicianCustomerProbability_Increment; }

    public float getHideFoodCustomerProbability_Base() { return hideFoodCustomerProbability_Base; }

    public float getHideFoodCustomerProbability_Increment() { return hideFoodCustomerProbability_Increment; }

    public float getRandomCustomerProbability_Base() { return randomCustomerProbability_Base; }

    public float getRandomCustomerProbability_Increment() { return randomCustomerProbability_Increment; }

    public boolean isForceNonDuplicateCustomers() { return forceNonDuplicateCustomers; }

    public String getFormation() {
        return formation;
    }

    public boolean isWaterLevel() {
        return false;
    }

    /**
     * Set during parsing to whether the JSON node has a removeDeco key.
     */
    public boolean forceRemoveFrontImages;

}
