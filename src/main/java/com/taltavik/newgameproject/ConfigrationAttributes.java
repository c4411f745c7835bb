/*
 * Loads one configuration CSV into a string dictionary and copies each recognised key into a typed
 * public field. Every key is optional, so a missing key leaves its field at the Java default (0,
 * false or null) or at the initial value declared here. A value that cannot be parsed as the
 * field's number type throws from the constructor. _deallocateClass drops the dictionary and the
 * multiplier array. The class keeps no static state.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ConfigrationAttributes {
    /**
     * Kept after parsing, so other code can read keys that have no typed field here.
     */
    public DictionaryKeyValue<String, String> config;
    public float maxHP, attackSpeed, shootSpeed, configMaxHpShield, configInitialMoveStraightTime, criticalDamage, criticalAngularVelocity, criticalChance;
    public long destroyTime;
    /**
     * rangeCenterOffset is the only one of these that starts at a non-zero value: 100 when the
     * file has no rangeCenterOffset key.
     */
    public float scale, speed, damage, radius, angularVelocity,  rangeCenterOffset = 100, removeTimer, breakTimer,  timeInterval, bulletDamage;
    public int count;
    public float range, rangeY;
    public float maxDieVelocityX, maxDieVelocityY, dieBlinkTime;
    public float maxHPShild, gravity;
    public float fireRate;
    public float chargedSpeed, explosionScale, hurtVelocityX, restTimer;
    public float[] hpMultipliers;
    public float damageMultiplier, playerChaserAngularVelocity;
    public int maxEnemySpawned, bombPlantLoop;
    public int clipSize;
    public float maxDownwardVelocity;
    public String intervalWaves, intervalObjects, powerUpAttachment, rangeDistance;
    public float immuneTimer;
    public boolean facePlayer, isLoop, isSequance, keepRunning;
    public float acidicBodyDamage;
    public float jumpSpeed, jumpHeight, botJumpHeight;
    public boolean isRandomSpawn;
    public boolean isActivatedFromWaveSwtich;


    public int standloop;
    public int attackloop;
    public boolean isDestroyable;
    /**
     * Holds a hash of the bulletImpact text rather than the text itself; it stays 0 when the key
     * is missing.
     */
    public int bulletImpact = 0;
    public float bulletLifeTimer;
    public float dieBlastTime;
    public String randomBlasts;
    public float grenadeSpeed;
    public float bulletSpeed;
    public float changeDirectionTime;
    public String grenadePathType;
    public float grenadeGravity;
    public String bigBlast;
    public float config_time_between_enemy_spawn;


    /**
     * Each key is checked with containsKey before it is parsed, so the fields for missing keys are
     * never assigned. Several keys differ from their fields, such as hpShield, dieVelocityX,
     * isSequence, attackSpeedTimer, changeDirectionTimer, standLoop and the spelling
     * powerUpAttachnment, so search by the key string when you trace a value.
     */
    public ConfigrationAttributes(String missionConfigPath) {
        config = LoadResources.loadCSVFile(missionConfigPath);

        if (config.containsKey("HP")) {
            maxHP = Float.parseFloat(config.get("HP"));
        }
        // The text is turned into a float array by Utility.parseVector; hpMultipliers stays null
        // when the key is missing.
        if (config.containsKey("hp_multipliers")) {
            hpMultipliers = Utility.parseVector(config.get("hp_multipliers"));
        }

        if (config.containsKey("attackSpeedTimer")) {
            attackSpeed = Float.parseFloat(config.get("attackSpeedTimer"));
        }

        if(config.containsKey("timeBetweenEnemySpawn")){
            config_time_between_enemy_spawn = Float.parseFloat(config.get("timeBetweenEnemySpawn"));
        }
        // Integer.parseInt accepts only whole numbers, so a value such as 2.5 under this key
        // throws NumberFormatException.
        if (config.containsKey("bombPlantLoop")) {
            bombPlantLoop = Integer.parseInt(config.get("bombPlantLoop"));
        }
        if (config.containsKey("shootSpeed")) {
            shootSpeed = Float.parseFloat(config.get("shootSpeed"));
        }
        if (config.containsKey("changeDirectionTimer")) {
            changeDirectionTime = Float.parseFloat(config.get("changeDirectionTimer"));
        }
        if (config.containsKey("configInitialMoveStraightTime")) {
            configInitialMoveStraightTime = Float.parseFloat(config.get("configInitialMoveStraightTime"));
        }
        if (config.containsKey("damage")) {
            damage = Float.parseFloat(config.get("damage"));
        }
        if (config.containsKey("damageMultiplier")) {
            damageMultiplier = Float.parseFloat(config.get("damageMultiplier"));
        }
        if (config.containsKey("scale")) {
            scale = Float.parseFloat(config.get("scale"));
        }
        if (config.containsKey("maxEnemySpawned")) {
            maxEnemySpawned = Integer.parseInt(config.get("maxEnemySpawned"));
        }
        if (config.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat(config.get("explosionScale"));
        }
        // Parsed as a long, so a fractional value such as 1.5 throws here instead of being
        // truncated.
        if (config.containsKey("destroyTime")) {
            destroyTime = Long.parseLong(config.get("destroyTime"));
        }
        if (config.containsKey("speed")) {
            speed = Float.parseFloat(config.get("speed"));
        }
        if (config.containsKey("chargedSpeed")) {
            chargedSpeed = Float.parseFloat(config.get("chargedSpeed"));
        }
        if (config.containsKey("gravity")) {
            gravity = Float.parseFloat(config.get("gravity"));
        }
        if (config.containsKey("maxDownwardVelocity")) {
            maxDownwardVelocity = Float.parseFloat(config.get("maxDownwardVelocity"));
        }
        if (config.containsKey("range")) {
            range = Float.parseFloat(config.get("range"));
        }
        if (config.containsKey("rangeCenterOffset")) {
            rangeCenterOffset = Float.parseFloat(config.get("rangeCenterOffset"));
        }
        if (config.containsKey("rangeY")) {
            rangeY = Float.parseFloat(config.get("rangeY"));
        }
        if (config.containsKey("dieVelocityX")) {
            maxDieVelocityX = Float.parseFloat(config.get("dieVelocityX"));
        }
        if (config.containsKey("dieVelocityY")) {
            maxDieVelocityY = Float.parseFloat(config.get("dieVelocityY"));
        }
        if (config.containsKey("dieBlinkTime")) {
            dieBlinkTime = Float.parseFloat(config.get("dieBlinkTime"));
        }
        // Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
        // text, such as "yes" or "1", leaves the field false.
        if (config.containsKey("facePlayer")) {
            facePlayer = Boolean.parseBoolean(config.get("facePlayer"));
        }
        if (config.containsKey("hpShield")) {
            maxHPShild = Float.parseFloat(config.get("hpShield"));
        }
        if (config.containsKey("radius")) {
            radius = Float.parseFloat(config.get("radius"));
        }
        if (config.containsKey("angularVelocity")) {
            angularVelocity = Float.parseFloat(config.get("angularVelocity"));
        }
        if (config.containsKey("playerChaserAngularVelocity")) {
            playerChaserAngularVelocity = Float.parseFloat(config.get("playerChaserAngularVelocity"));
        }
        if (config.containsKey("criticalAngularVelocity")) {
            criticalAngularVelocity = Float.parseFloat(config.get("criticalAngularVelocity"));
        }
        if (config.containsKey("isLoop")) {
            isLoop = Boolean.parseBoolean(config.get("isLoop"));
        }
        if (config.containsKey("isSequence")) {
            isSequance = Boolean.parseBoolean(config.get("isSequence"));
        }
        // These four values stay as raw strings; callers must parse any lists or numbers inside
        // them.
        if (config.containsKey("intervalBetweenTwoObjects")) {
            intervalObjects = (config.get("intervalBetweenTwoObjects"));
        }
        if (config.containsKey("intervalBetweenTwoWaves")) {
            intervalWaves = (config.get("intervalBetweenTwoWaves"));
        }
        if (config.containsKey("powerUpAttachnment")) {
            powerUpAttachment = (config.get("powerUpAttachnment"));
        }
        if (config.containsKey("rangeDistance")) {
            rangeDistance = (config.get("rangeDistance"));
        }
        if (config.containsKey("restTimer")) {
            restTimer = (Float.parseFloat(config.get("restTimer")));
        }
        if (config.containsKey("hurtVelocityX")) {
            hurtVelocityX = (Float.parseFloat(config.get("hurtVelocityX")));
        }
        if (config.containsKey("keepRunning")) {
            keepRunning = (Boolean.parseBoolean(config.get("keepRunning")));
        }
        if (config.containsKey("immuneTimer")) {
            immuneTimer = (Float.parseFloat(config.get("immuneTimer")));
        }
        if (config.containsKey("clipSize")) {
            clipSize = (Integer.parseInt(config.get("clipSize")));
        }
        if (config.containsKey("fireRate")) {
            fireRate = (Float.parseFloat(config.get("fireRate")));
        }
        // Parsed as an int and then widened into a float field, so "25" gives 25.0 but "25.5"
        // throws.
        if (config.containsKey("criticalChance")) {
            criticalChance = (Integer.parseInt(config.get("criticalChance")));
        }
        if (config.containsKey("criticalDamage")) {
            criticalDamage = (Float.parseFloat(config.get("criticalDamage")));
        }
        if (config.containsKey("removeTimer")) {
            removeTimer = (Float.parseFloat(config.get("removeTimer")));
        }
        if (config.containsKey("breakTimer")) {
            breakTimer = (Float.parseFloat(config.get("breakTimer")));
        }
        if (config.containsKey("standLoop")) {
            standloop = (Integer.parseInt(config.get("standLoop")));
        }
        if (config.containsKey("attackLoop")) {
            attackloop = (Integer.parseInt(config.get("attackLoop")));
        }
        if (config.containsKey("timeInterval")) {
            timeInterval = (Float.parseFloat(config.get("timeInterval")));
        }
        if (config.containsKey("count")) {
            count = (Integer.parseInt(config.get("count")));
        }
        if (config.containsKey("jumpSpeed")) {
            jumpSpeed = (Float.parseFloat(config.get("jumpSpeed")));
        }
        if (config.containsKey("jumpHeight")) {
            jumpHeight = (Float.parseFloat(config.get("jumpHeight")));
        }
        if (config.containsKey("botJumpHeight")) {
            botJumpHeight = (Float.parseFloat(config.get("botJumpHeight")));
        }
        if (config.containsKey("isRandomSpawn")) {
            isRandomSpawn = (Boolean.parseBoolean(config.get("isRandomSpawn")));
        }
        // acidicBodyDamage and bulletDamage are float fields filled through Integer.parseInt, so
        // they accept only whole numbers, for example "12" gives 12.0.
        if (config.containsKey("acidicBodyDamage")) {
            acidicBodyDamage = (Integer.parseInt(config.get("acidicBodyDamage")));
        }
        if (config.containsKey("bulletDamage")) {
            bulletDamage = (Integer.parseInt(config.get("bulletDamage")));
        }
        if (config.containsKey("isDestroyable")) {
            isDestroyable = (Boolean.parseBoolean(config.get("isDestroyable")));
        }
        if (config.containsKey("bulletLifeTimer")) {
            bulletLifeTimer = (Float.parseFloat(config.get("bulletLifeTimer")));
        }
        // Turns the impact name into an int through PlatformService.getHashCode, so callers
        // compare it with hashes of names rather than with strings.
        if (config.containsKey("bulletImpact")) {
            bulletImpact = PlatformService.getHashCode(config.get("bulletImpact"));
        }
        if (config.containsKey("randomBlasts")) {
            randomBlasts = (config.get("randomBlasts"));
        }
        if (config.containsKey("bigBlast")) {
            bigBlast = (config.get("bigBlast"));
        }
        if (config.containsKey("dieBlastTime")) {
            dieBlastTime = (Float.parseFloat(config.get("dieBlastTime")));
        }
        if (config.containsKey("grenadePathType")) {
            grenadePathType = (config.get("grenadePathType"));
        }
        if (config.containsKey("grenadeSpeed")) {
            grenadeSpeed = (Float.parseFloat(config.get("grenadeSpeed")));
        }
        if (config.containsKey("grenadeGravity")) {
            grenadeGravity = (Float.parseFloat(config.get("grenadeGravity")));
        }
        // The only read without a containsKey check; it calls the two-argument get with "0" as the
        // fallback text and then always parses the result.
        bulletSpeed = Float.parseFloat(config.get("bulletSpeed","0"));

    }
    /**
     * Re-entry guard: a _deallocateClass call made while this is true returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Releases only the two reference fields that hold parsed data; primitives and strings keep
     * their values, so the object can still be read but config is null afterwards.
     */
    public void _deallocateClass(){

        if(blockDeallocation)
            return;

        blockDeallocation = true;
        config = null;
        hpMultipliers = null; //Array
        blockDeallocation = false;
    }
    /**
     * Left empty because the class has no static fields to release.
     */
    public static void _deallocateStatic(){

    }
}
