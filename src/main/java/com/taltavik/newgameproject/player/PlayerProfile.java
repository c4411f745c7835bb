/*
 * Holds the player's progress and settings as shared static state: XP and rank, stamina and energy
 * drinks, lives, loot crate counts, meta-loop stars, and audio, vibration and display options.
 * onGameLaunch loads most of these from Storage, and most mutators write the changed value
 * straight back under its string key, so the field and its stored copy stay in step. XP enters
 * through addXP, which raises the rank and appends each rank reached to a comma-separated pending
 * list. The claim methods later parse that list, pass each reward from PlayerRankInfo to
 * giveReward, then empty or shrink the list. Lives and waves completed are kept in memory only.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * All fields and methods are static, so every caller reads and changes the same single profile.
 */
public class PlayerProfile {

    /**
     * Storage key for the purchased-gadget count read at launch; the other STORAGE_ keys below
     * name the stored settings and counters.
     */
    public static final String STORAGE_TOTAL_GADGETS_PURCHASED = "total_gadgets_purchased";

    public static final String STORAGE_STRING_ENERGY_DRINK = "storageEnergyDrink";
    public static final String STORAGE_STRING_MUSIC = "storageMusic";
    public static final String STORAGE_STRING_MUSIC_MULTIPLIER = "storageMusicMultiplier";
    public static final String STORAGE_STRING_SFX = "storageSFX";
    public static final String STORAGE_STRING_SFX_MULTIPLIER = "storageSFXMultiplier";
    public static final String STORAGE_STRING_VIBRATION = "storageVibration";
    public static final String STORAGE_STRING_STAMINA_NO = "storageStamina";
    public static final String STORAGE_STRING_FULLSCREEN = "storageFullscreenMode";
    public static final String STORAGE_STRING_DIAGONAL_SHOOTING = "storageDiagonalShooting";
    public static final float AIR_STRIKE_DAMAGE = 2.0f;
    public static final int DEFAULT_NO_OF_LIVES = 3;
    /**
     * Upper bound for stamina in addStamina; it is also the amount added by a refill, which is
     * what makes a refill reach full.
     */
    public static int MAX_STAMINA = 10;
    /**
     * Progress toward the next rank, not lifetime XP: addXP subtracts each rank's requirement as
     * the rank is reached.
     */
    public static float currentXP;
    public static int currentRank = 1;
    public static int currentStamina = 1;
    /**
     * Ranks whose rewards are still unclaimed, each followed by a comma, e.g. "3,4,"; persisted
     * under "rankRewardsPending".
     */
    public static String rankRewardPending = "";
    public static boolean isVibrateEnabled = true;
    public static int totalGadgetsPurchased;
    public static float tempPlayerHP;
    /**
     * Set to 2 or 1 by onLevelLaunch from the double-cash store purchase.
     */
    public static int doubleCashMultiplier;
    public static int controllerPreference;
    public static boolean hasPlayerEnteredCrateForCommon;
    public static boolean hasPlayerEnteredCrateForRareCrate;
    public static boolean isProloguePlayed;
    public static int bestWaveSavior;
    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;
    private static String currentMeleeWeapon;
    private static int noOfEnergyDrinks;
    private static int currentNoOfLives;
    private static int noOfMetaLoopStars;
    private static float sfxVolumeMultiplier = 1.0f;
    private static int wavesCompleted;
    private static float musicVolumeMultiplier = 1.0f;
    private static boolean useFullScreenMode;
    private static boolean useDiagonalShooting;
    private static int noOfCommonLootCrate;
    private static int noOfRareLootCrate;
    private static int noOfLegendaryLootCrate;
    private static String currentSkin = "P1";

    public static float getSfxVolumeMultiplier() {
        return sfxVolumeMultiplier;
    }

    public static void setSfxVolumeMultiplier(float sfxVolumeMultiplier) {
        // The value is clamped to 0..1 first, so the zero test below also catches negative input;
        // at zero every playing sound is stopped.
        PlayerProfile.sfxVolumeMultiplier = Utility.clamp(0, 1, sfxVolumeMultiplier);
        if (PlayerProfile.sfxVolumeMultiplier == 0.0f) {
            SoundManager.stopAll();
        }
        // Two keys are written: an on/off flag derived from the multiplier and the multiplier
        // itself.
        Storage.saveData(STORAGE_STRING_SFX, "" + (sfxVolumeMultiplier > 0.0f));
        Storage.saveData(STORAGE_STRING_SFX_MULTIPLIER, "" + sfxVolumeMultiplier);
    }

    public static float getMusicVolumeMultiplier() {
        return musicVolumeMultiplier;
    }

    public static void setMusicVolumeMultiplier(float musicVolumeMultiplier) {
        PlayerProfile.musicVolumeMultiplier = Utility.clamp(0, 1, musicVolumeMultiplier);
        // Any positive level restarts playback and reapplies volume; zero stops the music instead
        // of playing it silently.
        if (PlayerProfile.musicVolumeMultiplier > 0) {
            MusicManager.play();
            MusicManager.resetVolume();
        } else {
            MusicManager.stopMusic();
        }
        Storage.saveData(STORAGE_STRING_MUSIC, "" + (PlayerProfile.musicVolumeMultiplier > 0));
        Storage.saveData(STORAGE_STRING_MUSIC_MULTIPLIER, "" + musicVolumeMultiplier);
    }

    /**
     * Sets lives in memory; nothing here touches Storage.
     */
    public static void setCurrentNoOfLivesWithoutStorage(int currentNoOfLives) {
        PlayerProfile.currentNoOfLives = currentNoOfLives;
    }

    /**
     * Restores defaults for part of the state only; rank, stamina, stars and crate counts keep
     * their current values.
     */
    public static void _initStatic() {
        currentXP = 0;
        controllerPreference = 0;
        currentMeleeWeapon = null;
        noOfEnergyDrinks = 0;
        currentNoOfLives = 0;
        wavesCompleted = 0;
        sfxVolumeMultiplier = 1;
        musicVolumeMultiplier = 1;
        useFullScreenMode = false;
    }

    /**
     * Claims rank 1's rewards by passing "1" as a one-entry list. claimAllPendingRewardsAndUnlocks
     * then empties the whole stored pending list as well.
     */
    public static void claimFirstRank() {
        if (currentRank == 1) {
            claimAllPendingRewardsAndUnlocks("" + currentRank);
        }
    }

    /**
     * The rank calculator is initialised before any value is read. Integer.parseInt and
     * Float.parseFloat throw NumberFormatException if a stored value is not numeric, so every key
     * must hold a plain number.
     */
    public static void onGameLaunch() {
        InGameRankCalculater.init();

        noOfCommonLootCrate = Integer.parseInt(Storage.readData("commonLootCrate", "0"));
        noOfRareLootCrate = Integer.parseInt(Storage.readData("rareLootCrate", "0"));
        noOfLegendaryLootCrate = Integer.parseInt(Storage.readData("legendaryLootCrate", "0"));

        hasPlayerEnteredCrateForCommon = Boolean.parseBoolean(Storage.readData("hasPlayerVistedCrate", "false"));
        hasPlayerEnteredCrateForRareCrate = Boolean.parseBoolean(Storage.readData("hasPlayerVistedCrateRare", "false"));

        // Grant one free common crate on the very first launch
        boolean freeCommonCrateLiked = Boolean.parseBoolean(Storage.readData("freeCommonCrate", "false"));
        // The flag is saved before the crate is added, so the free common crate is granted once
        // per stored profile.
        if (!freeCommonCrateLiked) {
            Storage.saveData("freeCommonCrate", "true");
            addCommonLootCrate(1);
        }

        totalGadgetsPurchased = Integer.parseInt(Storage.readData(STORAGE_TOTAL_GADGETS_PURCHASED, "0"));

        // Falls back to "3" when no preference has been saved.
        controllerPreference = Integer.parseInt(retrieveControllerPreference());

        String prol = Storage.readData("prologuePlayed", "false");
        isProloguePlayed = prol.equals("true");
        isProloguePlayed = true;
        bestWaveSavior = Integer.parseInt(Storage.readData("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Storage.readData("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Storage.readData("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Storage.readData("BestWaveBossRush", "0"));

        // Missing keys default to 3 stamina and 1 energy drink.
        currentStamina = Integer.parseInt(Storage.readData(STORAGE_STRING_STAMINA_NO, "" + 3));
        noOfEnergyDrinks = Integer.parseInt(Storage.readData(STORAGE_STRING_ENERGY_DRINK, "" + 1));


        currentRank = Integer.parseInt(Storage.readData("currentRank", "1"));
        currentXP = Float.parseFloat(Storage.readData("xp", "0"));
        rankRewardPending = Storage.readData("rankRewardsPending", "");
        // Lives are not stored, so each launch starts with DEFAULT_NO_OF_LIVES.
        currentNoOfLives = DEFAULT_NO_OF_LIVES;

        noOfMetaLoopStars = Integer.parseInt(Storage.readData("noOfMetaLoopStars", "0"));

        sfxVolumeMultiplier = Float.parseFloat(Storage.readData(STORAGE_STRING_SFX_MULTIPLIER, "1"));
        musicVolumeMultiplier = Float.parseFloat(Storage.readData(STORAGE_STRING_MUSIC_MULTIPLIER, "1"));
        isVibrateEnabled = Boolean.parseBoolean(Storage.readData(STORAGE_STRING_VIBRATION, "true"));
        useDiagonalShooting = Boolean.parseBoolean(Storage.readData(STORAGE_STRING_DIAGONAL_SHOOTING, "false"));
        // The game always starts in windowed mode
        useFullScreenMode = false;

        // Full-screen mode also moves and replaces the cursor; windowed mode leaves it unchanged.
        if (useFullScreenMode) {
            PlatformService.setFullscreenMode();
            setCursor();
        } else {
            PlatformService.setWindowedMode();
        }
        if (getLives() <= 0) {
            resetLives();
        }
        setPlayerSkin(currentSkin);
        if (!isProloguePlayed) {
            resetXPRankAndCashTo0();
        }

    }

    /**
     * Moves the cursor to (100, 100), then swaps in the custom cursor image.
     */
    public static void setCursor() {
        GameManager.setCursorPosition(100,100);
        GameManager.setCustomCursor("cursor.png");
    }

    /**
     * Applies the mode immediately, then persists the choice.
     */
    public static void setFullScreenMode(boolean newValue) {
        useFullScreenMode = newValue;
        if (useFullScreenMode) {
            PlatformService.setFullscreenMode();
        } else {
            PlatformService.setWindowedMode();
        }
        Storage.saveData(STORAGE_STRING_FULLSCREEN, "" + useFullScreenMode);
    }

    public static void onLevelLaunch() {
        // Evaluated at each level start, so a purchase takes effect from the next level.
        doubleCashMultiplier = InformationCenter.isItemPurchased("doubleCash") ? 2 : 1;
    }

    private static void unlock(String gunIndex) {
    }

    /**
     * Takes negative amounts too (useEnergyDrink passes -1) and does no lower-bound check, so
     * callers must check the count first.
     */
    public static void addEnergyDrink(int energyDrinkLevelBought) {
        noOfEnergyDrinks += energyDrinkLevelBought;
        Storage.saveData(STORAGE_STRING_ENERGY_DRINK, "" + noOfEnergyDrinks);
    }

    /**
     * With a drink in stock, consumes one, refills stamina and updates the pause screen if it is
     * open. Otherwise it opens the energy-drink purchase popup, passing the button's name, or null
     * when no button is given.
     */
    public static void useEnergyDrink(GUIButtonAbstract button) {

        if (getNoOfEnergyDrinks() > 0) {
            addEnergyDrink(-1);
            refillEnergyBar();

            // 500: gameplay view, 401: pause screen
            if (GameManager.currentView != null && GameManager.currentView.ID == 500 && ViewGameplay.currentScreen.ID == 401) {
                ScreenPause.onEnergyDrinkPurchased();
            }
        } else {
            if (button == null) {
                ShopManagerV2.showGadgetsBuyForPCPopUp(StoreConstants.Gadgets.ID_ENERGY_DRINK, null);
            } else {
                ShopManagerV2.showGadgetsBuyForPCPopUp(StoreConstants.Gadgets.ID_ENERGY_DRINK, button.name);
            }
        }
    }

    /**
     * Adding MAX_STAMINA always fills the bar, because addStamina clamps: from 4 with a cap of 10,
     * 4 + 10 = 14 clamps to 10. The recharger is reset too, so its timer restarts from a full bar.
     */
    private static void refillEnergyBar() {
        addStamina(MAX_STAMINA);
        StaminaRecharger.reset();
    }

    public static int getNoOfEnergyDrinks() {
        return noOfEnergyDrinks;
    }

    /**
     * Adds XP and promotes as many ranks as it covers. Example: rank 2, XP 80, rank 3 needs 100
     * and rank 4 needs 150. Adding 200 gives 280; 280 ≥ 100 moves to rank 3 with 180 left and
     * pending "3,"; 180 ≥ 150 moves to rank 4 with 30 left and pending "3,4,". The loop stops when
     * the remaining XP is below rank 5's requirement.
     */
    public static void addXP(float xp) {
        int rankToClaim = currentRank + 1;

        // At the highest rank, further XP is ignored and nothing is saved.
        if (rankToClaim > PlayerRankInfo.getMaxRank()) {
            return;
        }

        currentXP += xp;

        float maxXP = PlayerRankInfo.getXPRequired(rankToClaim);
        while (currentXP >= maxXP) {

            increasePlayerRank();
            //subtract the max xp for current rank
            currentXP -= maxXP;
            // The rank was incremented just above, so the rank just reached is the one queued for
            // claiming.
            rankRewardPending += currentRank + ",";
            saveStringRankToClaim(rankRewardPending);

            rankToClaim = currentRank + 1;

            // Reaching the top rank discards any leftover XP and leaves the loop.
            if (rankToClaim > PlayerRankInfo.getMaxRank()) {
                currentXP = 0;
                break;
            }

            maxXP = PlayerRankInfo.getXPRequired(rankToClaim);
        }
        // XP is saved once after the loop; the rank is saved in increasePlayerRank and the pending
        // list on each step.
        Storage.saveData("xp", "" + currentXP);
    }

    /**
     * Steps the rank up by one, unlocks an achievement at ranks 5, 10, 15, 20 and 25, and persists
     * the new rank.
     */
    private static void increasePlayerRank() {
        currentRank++;
        switch (currentRank) {
            case 5: {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_5");
            }
            break;
            case 10: {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_10");
            }
            break;
            case 15: {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_15");
            }
            break;
            case 20: {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_20");
            }
            break;
            case 25: {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_25");
            }
            break;
            default:
                break;
        }
        Storage.saveData("currentRank", "" + currentRank);

    }

    /**
     * Grants the rewards and unlocks for every rank in the comma-separated list. Each entry must
     * parse as an int. Null or empty input does nothing.
     */
    public static void claimAllPendingRewardsAndUnlocks(String strRanksToClaim) {
        if (strRanksToClaim == null || strRanksToClaim.equals("")) {
            return;
        }

        String[] allRanksToClaim = Utility.split(strRanksToClaim, ",");

        DictionaryKeyValue<String, String> rewards;
        String[] unlocks;
        Iterator<String> iterator;
        String rewardName;
        for (int i = 0; i < allRanksToClaim.length; i++) {
            int rankToClaim = Integer.parseInt(allRanksToClaim[i]);
            //claim rewards
            rewards = PlayerRankInfo.getRewards(rankToClaim);
            iterator = rewards.getIterator();

            while (iterator.moveNext()) {
                rewardName = iterator.currentElement();
                giveReward(rewardName, rewards.get(rewardName));
            }

            //unlocks
            unlocks = PlayerRankInfo.getUnlocks(rankToClaim);
            for (int j = 0; j < unlocks.length; j++) {
                unlock(unlocks[j]);
            }
        }
        // Empties the whole stored pending list, not just the ranks passed in, so passing a subset
        // drops the others.
        saveStringRankToClaim("");
    }

    /**
     * Same grant as the loop body above, for one rank, but removes only that rank from the pending
     * list.
     */
    public static void claimSinglePendingRewardsAndUnlocks(int rankToClaim) {
        //claim rewards
        DictionaryKeyValue<String, String> rewards = PlayerRankInfo.getRewards(rankToClaim);
        Iterator<String> iterator = rewards.getIterator();
        String rewardName;
        while (iterator.moveNext()) {
            rewardName = iterator.currentElement();
            giveReward(rewardName, rewards.get(rewardName));
        }

        //unlocks
        String[] unlocks = PlayerRankInfo.getUnlocks(rankToClaim);
        for (int j = 0; j < unlocks.length; j++) {
            unlock(unlocks[j]);
        }

        removeRank(rankToClaim);
    }

    /**
     * Reads the list from Storage rather than from the field and rebuilds it without any entry
     * equal to the rank. Entries 3, 4 and 3 with rank 3 give "4,". Every copy of the rank is
     * dropped.
     */
    public static void removeRank(int rankToRemove) {
        String rank = Storage.readData("rankRewardsPending", "");
        String[] rankRewardPendingArray = Utility.split(rank, ",");

        String strRanksPending = "";
        for (int i = 0; i < rankRewardPendingArray.length; i++) {
            if (!(rankRewardPendingArray[i].equals("" + rankToRemove))) {
                strRanksPending += (rankRewardPendingArray[i] + ",");
            }
        }
        saveStringRankToClaim(strRanksPending);
    }

    /**
     * Resets money, XP, rank, the pending list and lives. XP and rank change in memory here; their
     * stored keys are written only by later addXP or increasePlayerRank calls.
     */
    public static void resetXPRankAndCashTo0() {
        PlayerWallet.resetMoney();
        currentXP = 0;
        currentRank = 1;
        saveStringRankToClaim("");
        currentNoOfLives = DEFAULT_NO_OF_LIVES;
    }

    /**
     * The single place where the pending field and its stored copy are updated together.
     */
    public static void saveStringRankToClaim(String strRanks) {
        rankRewardPending = strRanks;
        Storage.saveData("rankRewardsPending", rankRewardPending);
    }

    /**
     * Clamped only at the top: a negative argument lowers stamina with no floor.
     */
    public static void addStamina(int numOfStamina) {
        currentStamina += numOfStamina;
        if (currentStamina > MAX_STAMINA) {
            currentStamina = MAX_STAMINA;
        }
        Storage.saveData(STORAGE_STRING_STAMINA_NO, "" + currentStamina);
    }

    public static void useStamina(int numOfStamina) {
    }

    public static int getCurrentStamina() {
        return currentStamina;
    }

    /**
     * Draws a debug overlay of lives and gadget counts, one line every 25 pixels down from (60%,
     * 20%) of the screen. It draws only when debugging is enabled.
     */
    public static void paintGUI(PolygonSpriteBatch ps) {
        if (!Debug.enabled) return;

        final ArrayList<String> strings = new ArrayList<>();
        strings.addElement("Lives: " + PlayerProfile.getLives());
        strings.addElement("MG Drone: " + PlayerInventory.getAmountOfGadget("machineGunDrone", null));
        strings.addElement("Heavy Drone: " + PlayerInventory.getAmountOfGadget("heavyDrone", null));
        strings.addElement("ChaserF Drone: " + PlayerInventory.getAmountOfGadget("chaserDrone", null));
        strings.addElement("Adrenaline: " + PlayerInventory.getAmountOfGadget("adrenaline", null));
        strings.addElement("Airstrike: " + PlayerInventory.getAmountOfGadget("airstrike", null));

        for (int i = 0; i < strings.size(); i++) {
            Bitmap.drawString(ps, strings.elementAt(i), GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.2f + i * 25, 1);
        }
    }

    /**
     * Grants one reward. A store item with amount exactly 1 is claimed through InformationCenter;
     * any other name is matched against the cases below. The amount is parsed as a float and
     * truncated to int for inventory items, so "2.7" gives 2.
     */
    public static void giveReward(String rewardName, String valueStr) {
        float count = Float.parseFloat(valueStr);
        Debug.print("giveReward: " + rewardName + ", count: " + count);

        //Store Items purchase
        if (InformationCenter.isItemInStore(rewardName) && count == 1) {
            InformationCenter.claimItem(rewardName);
            return;
        }

        // Both sides are upper-cased, so the match ignores case: "airstrike" and "AirStrike" both
        // hit the air-strike branch.
        rewardName = rewardName.toUpperCase();

        if (rewardName.equals("PremiumCurrency".toUpperCase())) {
            PlayerWallet.addCredits(count, PlayerWallet.PREMIUM_CURRENCY);
        } else if (rewardName.equals("RegularCurrency".toUpperCase())) {
            PlayerWallet.addCredits(count, PlayerWallet.REGULAR_CURRENCY);
        } else if (rewardName.equals("Adrenaline".toUpperCase()) || rewardName.equals("AdrenalinePack".toUpperCase())) {
            PlayerInventory.addAdrenaline((int) count, true, null);
        } else if (rewardName.equals("AirStrike".toUpperCase())) {
            PlayerInventory.addAirStrikes((int) count, true, null);
        } else if (rewardName.equals("EnergyDrink".toUpperCase())) {
            // Re-parses the raw string as an int, so an EnergyDrink amount must be a whole-number
            // literal; "2.0" would throw here even though the float parse above accepted it.
            PlayerProfile.addEnergyDrink(Integer.parseInt(valueStr));
        } else if (rewardName.equals("RefillEnergyBar".toUpperCase())) {
            PlayerProfile.refillEnergyBar();
        } else if (rewardName.equals(("chaserDrone").toUpperCase())) {
            PlayerInventory.addChaserDrone((int) count, true, null);
        } else if (rewardName.equals(("heavyDrone").toUpperCase())) {
            PlayerInventory.addHeavyDrone((int) count, true, null);
        } else if (rewardName.equals(("lives").toUpperCase())) {
            PlayerProfile.addPlayerLife((int) count);
        } else if (rewardName.equals("HealthPack".toUpperCase())) {
            // health packs give nothing here
        } else if (rewardName.equals(("mgDrone").toUpperCase()) || rewardName.equals(("machineGunDrone").toUpperCase())) {
            PlayerInventory.addMachineGunDrone((int) count, true, null);
        } else {
            // Unrecognised names are only logged; nothing is granted.
            Debug.print("REWARD NOT FOUND: " + rewardName + ", " + count, (short) 4);
        }
    }

    public static int getMaxStamina() {
        return MAX_STAMINA;
    }

    /**
     * Has the same effect as setCurrentSkin; neither stores the skin.
     */
    public static void setPlayerSkin(String skin) {
        currentSkin = skin;
    }

    public static String getCurrentSkin() {
        return currentSkin;
    }

    public static void setCurrentSkin(String skinName) {
        currentSkin = skinName;
    }

    /**
     * Persists whatever is in the controllerPreference field, so callers must set the field first.
     */
    public static void saveControllerPreference() {
        Storage.saveData("controllerPreference", "" + controllerPreference);
    }

    private static String retrieveControllerPreference() {
        String controllerPreference = Storage.readData("controllerPreference", "3");
        return controllerPreference;
    }

    /**
     * True when at least num stamina remains; e.g. 3 remaining with num 3 is enough.
     */
    public static boolean hasStamina(int num) {
        return currentStamina >= num;
    }

    /**
     * No floor and no save: lives can go below zero, and resetLives is the way back.
     */
    public static void onPlayerDie() {
        currentNoOfLives--;
    }

    public static int getLives() {
        return currentNoOfLives;
    }

    /**
     * Uses the current mode's default lives, except when there is no mode, the mode id is 1001 or
     * the mode is a side mission; those cases use DEFAULT_NO_OF_LIVES.
     */
    public static void resetLives() {

        if (LevelInfo.currentGameMode != null
                && LevelInfo.currentGameMode.id != 1001
                && !LevelInfo.currentGameMode.isSideMission) {

            currentNoOfLives = LevelInfo.currentGameMode.defaultLife;
        } else {
            currentNoOfLives = DEFAULT_NO_OF_LIVES;
        }
    }

    public static void addPlayerLife(int no) {
        currentNoOfLives += no;
    }

    /**
     * Goes through the volume setter, so disabling also stops sounds and both storage keys are
     * updated.
     */
    public static void enableSFX(boolean toEnable) {
        setSfxVolumeMultiplier((toEnable ? 1 : 0));
    }

    /**
     * Any nonzero multiplier counts as enabled.
     */
    public static boolean isSFXEnabled() {
        return sfxVolumeMultiplier != 0;
    }

    /**
     * Goes through the music setter, which starts or stops playback and saves both keys.
     */
    public static void enableMusic(boolean toEnable) {
        setMusicVolumeMultiplier((toEnable ? 1 : 0));
    }

    public static boolean isMusicEnabled() {
        return musicVolumeMultiplier != 0;
    }

    /**
     * The new value is persisted immediately.
     */
    public static void enableVibration(boolean toEnable) {
        isVibrateEnabled = toEnable;
        Storage.saveData(STORAGE_STRING_VIBRATION, isVibrateEnabled + "");
    }

    public static boolean isIsVibrateEnabled() {
        return isVibrateEnabled;
    }

    public static String getCurrentMeleeWeapon() {
        return currentMeleeWeapon;
    }

    /**
     * Persisted under the "savedMeleeGunList1" key.
     */
    public static void setCurrentMeleeWeapon(String weapon) {
        currentMeleeWeapon = weapon;
        Storage.saveData("savedMeleeGunList1", weapon);
    }

    /**
     * Grants the reward tied to a returned tag. Tags are tested in order and the first match wins.
     * The social tags and "guntry" must match exactly, ignoring case; the premium-currency and
     * stamina tags match as substrings; anything else is claimed as a store item if
     * InformationCenter has it. Each social reward also records "done" under that tag's key.
     */
    public static void rewardOnAdReturn(String videoTagToReward) {

        if (videoTagToReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.FACEBOOK_LIKE)) {
            PlayerWallet.addCredits(StoreConstants.FreePremiumCurrency.reward, PlayerWallet.PREMIUM_CURRENCY);
            Storage.saveData(StoreConstants.FreePremiumCurrency.FACEBOOK_LIKE, "done");
        } else if (videoTagToReward.equalsIgnoreCase("guntry")) {
            ViewGunTry.startGunTryMap();
        } else if (videoTagToReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.TWITTER_LIKE)) {
            PlayerWallet.addCredits(StoreConstants.FreePremiumCurrency.reward, PlayerWallet.PREMIUM_CURRENCY);
            Storage.saveData(StoreConstants.FreePremiumCurrency.TWITTER_LIKE, "done");
        } else if (videoTagToReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.YOUTUBE_LIKE)) {
            PlayerWallet.addCredits(StoreConstants.FreePremiumCurrency.reward, PlayerWallet.PREMIUM_CURRENCY);
            Storage.saveData(StoreConstants.FreePremiumCurrency.YOUTUBE_LIKE, "done");
        } else if (videoTagToReward.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyString)) {
            PlayerWallet.addCredits(StoreConstants.RewardsOnAdReturn.premiumCurrencyValue, PlayerWallet.PREMIUM_CURRENCY);
            PlatformService.showMessageBox("Thank You", "You received " + GameFont.SYMBOL_GOLD + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyValue);
        } else if (videoTagToReward.contains(StoreConstants.RewardsOnAdReturn.stamina)) {
            PlayerProfile.addStamina(StoreConstants.RewardsOnAdReturn.staminaValue);
            PlatformService.showMessageBox("Thank You", "You received # # #");
        } else {
            if (InformationCenter.hasItem(videoTagToReward)) {
                InformationCenter.claimItem(videoTagToReward);
                // Only tags containing "Gold" or "Cash" show a confirmation; any other claimed
                // item is granted silently.
                if (videoTagToReward.contains("Gold")) {
                    PlatformService.showMessageBox("Thank You", "You received " + GameFont.SYMBOL_GOLD + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyValue);
                } else if (videoTagToReward.contains("Cash")) {
                    PlatformService.showMessageBox("Thank You", "You received  " + InformationCenter.getCurrentLevelValueOfAttribute(0, videoTagToReward));
                }
            }
        }
    }

    /**
     * Wave progress is kept in memory only and is not saved to Storage.
     */
    public static int getWavesCompleted() {
        return wavesCompleted;
    }

    public static void resetWaves() {
        wavesCompleted = 0;
    }

    public static void incrementWavesCompleted() {
        wavesCompleted += 1;
    }

    /**
     * Crate counts are saved on every change. The decrease methods below do no bounds check, so a
     * count can go negative.
     */
    public static void addCommonLootCrate(int numOfCrates) {
        noOfCommonLootCrate += numOfCrates;
        saveCommonLootCrateCount();
    }

    private static void saveCommonLootCrateCount() {
        Storage.saveData("commonLootCrate", "" + noOfCommonLootCrate);
    }

    public static void decreaseCommonLootCrate(int numOfCrates) {
        noOfCommonLootCrate -= numOfCrates;
        saveCommonLootCrateCount();
    }

    public static void addRareLootCrate(int numOfCrates) {
        noOfRareLootCrate += numOfCrates;
        saveRareLootCrateCount();
    }

    private static void saveRareLootCrateCount() {
        Storage.saveData("rareLootCrate", "" + noOfRareLootCrate);
    }

    public static void decreaseRareLootCrate(int numOfCrates) {
        noOfRareLootCrate -= numOfCrates;
        saveRareLootCrateCount();
    }

    public static void addLegendaryLootCrate(int numOfCrates) {
        noOfLegendaryLootCrate += numOfCrates;
        saveLegendaryLootCrateCount();
    }

    private static void saveLegendaryLootCrateCount() {
        Storage.saveData("legendaryLootCrate", "" + noOfLegendaryLootCrate);
    }

    public static void decreaseLegendaryLootCrate(int numOfCrates) {
        noOfLegendaryLootCrate -= numOfCrates;
        saveLegendaryLootCrateCount();
    }

    /**
     * Paid builds report zero crates of every kind, while the stored counts stay unchanged.
     */
    public static int getNoOfCommonLootCrates() {
        if (Game.isPaid) {
            return 0;
        }
        return noOfCommonLootCrate;
    }

    public static int getNoOfRareLootCrates() {
        if (Game.isPaid) {
            return 0;
        }
        return noOfRareLootCrate;
    }

    public static int getNoOfLegendaryLootCrates() {
        if (Game.isPaid) {
            return 0;
        }
        return noOfLegendaryLootCrate;
    }

    public static int getNoOfMetaLoopStars() {
        return noOfMetaLoopStars;
    }

    /**
     * Stars are saved on every change; reduceMetaLoopStar does no bounds check, so the count can
     * go negative.
     */
    public static void addToMetaLoopStars(int star) {
        noOfMetaLoopStars += star;
        Storage.saveData("noOfMetaLoopStars", "" + noOfMetaLoopStars);
    }

    public static void reduceMetaLoopStar(int star) {
        noOfMetaLoopStars -= star;
        Storage.saveData("noOfMetaLoopStars", "" + noOfMetaLoopStars);
    }


}
