/*
 * Static store for the economy and progress values of play: the persistent coin balance, the
 * per-level counters (coins collected, customers and dishes served, money spent, target coins) and
 * the level countdown. _initStatic loads the saved balance. init clears the per-level counters and
 * the combo state. onLevelLaunch replaces the timer with one sized to the current level and zeroes
 * the target. update drives ComboManager each frame and, on time-objective levels, ends the level
 * through the player when the timer runs out. Each change to the coin balance is written straight
 * to Storage, and credits and debits also log an analytics event.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScoreManager {
    private static float COINS_TO_SCORE_MULTPLIER = 12;
    public static final float COIN_REWARD_MULTIPLIER = 0.23f;
    public static final int DEFAULT_COINS = 50;
    private static int totalCoins;
    private static int servedCustomers;
    private static int totalCustomers;
    private static int servedDishes;
    private static int moneySpend;
    private static Timer levelTimer;
    private static int coinsCollectedInLevel;
    private static int targetCoins;

    private ScoreManager() {
    }

    public static void addAmountToMoneySpend(int amount) {
        moneySpend += amount;
    }

    public static int getMoneySpend() {
        return moneySpend;
    }

    public static void _initStatic() {
        moneySpend = 0;
        // onLevelLaunch replaces this timer with one sized to the level being played.
        levelTimer = new Timer(1);
        // DEFAULT_COINS is used when nothing has been saved yet. Integer.parseInt throws if the
        // stored text is not a whole number.
        totalCoins = Integer.parseInt(Storage.readData("TotalCoinsCollected", DEFAULT_COINS + ""));
        servedCustomers = 0;
        totalCustomers = 0;
    }

    public static void setTotalCustomers(int _totalCustomers) {
        ScoreManager.totalCustomers = _totalCustomers;
    }

    public static int getServedCustomers() {
        return servedCustomers;
    }

    public static int getTotalCustomers() {
        return totalCustomers;
    }

    public static void increaseServedCustomers() {
        servedCustomers++;
    }

    public static int getServedDishes() {
        return servedDishes;
    }
    public static void increaseServedDishes(){
        servedDishes++;
    }

    public static void startLevelTimer() {
        // A level whose time is zero gets a timer that is left unactivated here, so the countdown
        // stays off for that level.
        if(levelTimer != null && levelTimer.getMaxTime() == 0){
            return;
        }
        levelTimer.activate();
        levelTimer.resetOnEnd(false);
    }

    public static void stopLevelTimer() {
        levelTimer.deactivate();
    }

    public static boolean isTimerActive() {
        return levelTimer != null && levelTimer.isActive();
    }

    public static int getCurrentTimeInSec() {
        return levelTimer.getCurrentTimeInSeconds();
    }
    public static int getTimeRemainingInSec(){
        // Max time minus the elapsed whole seconds, truncated to int. For example, a 90-second
        // level at 37 seconds gives 53.
        return (int) (levelTimer.getMaxTime() - levelTimer.getCurrentTimeInSeconds());
    }

    public static void init() {
        moneySpend = 0;
        servedDishes = 0;
        // Per-level reset only: totalCoins is kept across levels, and the level timer is rebuilt
        // separately by onLevelLaunch.
        ComboManager.init();

        coinsCollectedInLevel = 0;
        servedCustomers = 0;
        totalCustomers = 0;
    }


    public static void update() {
        ComboManager.update();

        // The countdown advances only on time-objective levels while no overlay screen is set on
        // ViewGameplay. When the timer reports its end, it is paused and the player receives a
        // level-end event with false.
        if (LevelInfo.getCurrentLevel().getObjective() == Level.Objective.time && ViewGameplay.currentScreen == null) {
            if (levelTimer.update()) {
                levelTimer.pause();
                ViewGameplay.getPlayer().levelEndEvent(false);
            }
        }
    }

    public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
        ComboManager.paint(polygonSpriteBatch);
    }

    public static void pauseTimer() {
        levelTimer.pause();
    }

    public static void resumeTimer() {
        levelTimer.resume();
    }

    public static void decreaseTimeFromTimer(float time) {
        levelTimer.decreaseTime(time);
    }

    public static void collectCoin(int count) {
        // Only the level tally changes here; the persistent balance is credited separately through
        // addTotalCoins.
        coinsCollectedInLevel += count;
    }

    public static void collectCoin() {
        coinsCollectedInLevel += 1;
    }

    private static float getNoOfSec(String time) {
        return 0;
    }

    public static void fireAnalyticsForCurrencySink(String passObjName, int value, String levelName) {
        // Any exception while building or logging the event is caught and printed, so an analytics
        // failure does not reach the caller.
        try {
            DictionaryKeyValue customData = new DictionaryKeyValue();
            customData.put("place", passObjName);
            customData.put("level", levelName);
            customData.put("count", value + "");
            customData.put("currencyName", "Regular");
            AnalyticsManager.logEvent("currencySink", customData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fireAnalyticsForCurrencySource(String passObjName, int value, String levelName) {
        try {
            DictionaryKeyValue customData = new DictionaryKeyValue();
            customData.put("place", passObjName);
            customData.put("count", value + "");
            customData.put("level", levelName);
            customData.put("currencyName", "Regular");
            AnalyticsManager.logEvent("currencySource", customData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCoinsCollectedInLevel() {
        return coinsCollectedInLevel;
    }

    public static void setCoinsCollectedInLevel(int coinsCollectedInLevel) {
        ScoreManager.coinsCollectedInLevel = coinsCollectedInLevel;
    }

    public static int getTotalCoins() {
        return totalCoins;
    }

    /**
     * Saves under the same key that _initStatic reads, but unlike reduceTotalCoins and
     * addTotalCoins it logs no analytics event.
     */
    public static void setTotalCoins(int _totalCoins) {
        totalCoins = _totalCoins;
        Storage.saveData("TotalCoinsCollected", getTotalCoins() + "");
    }

    public static void reduceTotalCoins(int amount, String passObjectName, String levelName) {
        // No floor is applied, so the balance goes below zero if amount exceeds it; callers must
        // check the price first.
        totalCoins -= amount;
        Storage.saveData("TotalCoinsCollected", getTotalCoins() + "");
        fireAnalyticsForCurrencySink(passObjectName, amount, levelName);
    }

    public static void addTotalCoins(int _totalCoins, String passObjectName, String levelName) {
        totalCoins += _totalCoins;
        Storage.saveData("TotalCoinsCollected", getTotalCoins() + "");
        fireAnalyticsForCurrencySource(passObjectName, _totalCoins, levelName);
    }

    public static void onLevelLaunch() {
        // Built again for each level from the level's time, then started through startLevelTimer,
        // whose zero-time check leaves it inactive.
        levelTimer = new Timer(LevelInfo.getCurrentLevel().getLevelTime());
        startLevelTimer();
        targetCoins = 0;
    }

    public static float getMaxTimeInSec() {
        return levelTimer.getMaxTime();
    }

    public static void addToTargetCoins(int priceAfterTax) {
        // Adds prices to the level's coin target. Only onLevelLaunch zeroes it, so additions must
        // come after the launch.
        targetCoins += priceAfterTax;
    }

    public static int getTargetCoins() {
        return targetCoins;
    }

    public static void registerPlayerBulletDeath(Bullet b, int damageToEnemy) {

    }

    public static void onEnemyDie(GameObject enemyEntity, Entity lastBulletRef) {

    }

    public static void onPlayerDie() {

    }

    public static float getCurrentGoalPercent() {
        // On amount levels the goal is the price-goal share of the target coins; on customer and
        // time levels it is the same share of total customers. The result is rounded up, then
        // truncated to int. Example: 45 coins, target 100 and goal 60% give 4500 / 60 = 75. A zero
        // denominator yields Infinity, which casts to Integer.MAX_VALUE, or NaN when nothing was
        // collected, which casts to 0. Other objectives return 0.
        double totalGoalPercent = 0;
        Level currentLevel = LevelInfo.getCurrentLevel();
        if(currentLevel.getObjective() == Level.Objective.amount){
            totalGoalPercent = Math.ceil((getCoinsCollectedInLevel()*100f) /(getTargetCoins() * (currentLevel.getPriceGoalPercent()/100f)));
        }
        else if(currentLevel.getObjective() == Level.Objective.customer || currentLevel.getObjective() == Level.Objective.time){
            totalGoalPercent = Math.ceil((getServedCustomers()*100f) /(getTotalCustomers() * (currentLevel.getPriceGoalPercent()/100f)));
        }


        return (int)totalGoalPercent;
    }

    public static class AccuracyTracker {
        /**
         * Per-instance counters, unlike the static state of the outer class; init sets both to
         * zero.
         */
        private int firedBullets, hitBullets;

        public void init() {
            firedBullets = 0;
            hitBullets = 0;
        }

        public void bulletsFired(int bulletsFired, Player sourcePlayer) {

        }

        public void bulletHit(int damageToEnemy) {
                hitBullets++;
        }

        /*
         ***********************************************
         *				GETTERS | SETTERS			   *
         ***********************************************
         */
        public int getFiredBullets(){
            return firedBullets;
        }

        public int getHitBullets(){
            return hitBullets;
        }

        public float getAccuracy(){
            // Returns a percentage with two decimals. For example, 1 hit of 3 fired gives 3333.33,
            // which rounds to 3333 and becomes 33.33. With nothing fired and nothing hit, 0/0 is
            // NaN and the method reports 100.
            float val = 10000f * hitBullets / firedBullets;
            if(Float.isNaN(val))
                return 100;
            return Math.round(val) / 100f;
        }
    }
}
