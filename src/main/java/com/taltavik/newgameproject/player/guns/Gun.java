/*
 * Base class for the player's guns. It reads shared per-gun settings from a CSV config and holds
 * stats, bullet data, visual effects and shoot sound handling. The static config is loaded once,
 * on first construction, and is used by every constructor to set the clip size, muzzle, charging,
 * trail and impact effects and the bullet animation states by keys built from the gun's name.
 * setGunAttributesValueFromJSON then fills damage, clip, critical and range values from
 * InformationCenter and picks the shot interval from type. Subclasses supply shoot, reset and the
 * pickup and switch hooks, and fire is a thin public entry to shoot.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener
{

    /**
     * Non-final so _initStatic can restore them.
     */
    public static int LOADING_TYPE_SPINE = 1;
    public static int LOADING_TYPE_BITMAP = 2;
    /**
     * Seconds between shots; playShootSound multiplies the chosen value by 1000 before comparing
     * it with the sound duration.
     */
    public static final float PISTOL_SHOOT_TIME = 0.2f;
    public static final float MACHINE_GUN_SHOOT_TIME=0.1f;
    public static final float HEAVY_GUN_SHOOT_TIME=0.2f;
    public static final float SUPER_HEAVY_GUN_SHOOT_TIME=0.5f;
    public static final float GATLING_GUN_SHOOT_TIME=0.04f;
    public static final float LASER_GUN_SHOOT_TIME=0.05f;
    public static final float HEAVY_GUN_CHARGE_DRAIN= 10f;
    public static final float SUPER_HEAVY_GUN_CHARGE_DRAIN= 25f;
    public static final float GATLING_GUN_CHARGE_DRAIN= 1.5f;
    public static final float LASER_GUN_CHARGE_DRAIN= 2f;
    public static final float MACHINE_GUN_CHARGE_DRAIN= 2f;
    public static final String  gunAttachForPlayerFolder = "Images/GameObjects/Player/guns/animated";
    /**
     * type selects the shot interval in getIntervalForType and must be set before
     * setGunAttributesValueFromJSON runs.
     */
    public int ID,remainingBullets,clipSize,type;
    public String name,weaponClass,attachment1,attachment2;
    /**
     * The critical chance defaults to 1.0 until setGunAttributesValueFromJSON overwrites it.
     */
    public float  damage,criticalDamage,range,fireRate,criticalChanceInPercentage=1.0f,shootEventInterval;
    public BulletData bulletData;
    public Player player;
    Sound shootSound;
    public long shootSoundInstance;
    /**
     * Stays 0 until the first playShootSound, and stopShootSound does nothing while it is 0.
     */
    private long startTime;
    public boolean isEquiped;

    //VFXData for muzzle and critical muzzle
    public VFXData muzzleVFXData;
    public VFXData muzzleCriticalVFXData;
    public VFXData chargingVFXData;
    public ColorRGBA chargeColor1,chargeColor2;

    public boolean carrying;
    public int loadingType;
    public String storeGunId;
    /**
     * Shared key-value config for all guns. It is loaded lazily and is cleared by _initStatic and
     * _deallocateStatic, which makes the next constructor load it again.
     */
    public static DictionaryKeyValue<String,String> config;
    public static void _initStatic(){
        LOADING_TYPE_SPINE = 1;
        LOADING_TYPE_BITMAP = 2;
        config = null;
    }


    public static void _deallocateStatic() {
        config = null;
    }

    /**
     * Sets clipSize and remainingBullets to -1 before registering the gun as the player's default
     * in PlayerInventory.
     */
    public static void setAsDefaultGun(Gun gun, Player player) {
        gun.clipSize = -1;
        gun.remainingBullets = -1;
        PlayerInventory.setDefaultGun(gun, player);
    }

    /**
     * Re-entry guard: if deallocating bulletData calls back into this gun, the nested call returns
     * at once instead of recursing.
     */
    boolean blockDeallocation = false;
    public void _deallocateClass() {
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(this.bulletData != null) this.bulletData._deallocateClass();
        this.bulletData = null;
        blockDeallocation = false;
    }

    /**
     * Builds the path "Images/GameObjects/particleEffects/" + name + "/" and preloads it. A null
     * name is skipped, and a RuntimeException is logged at level 4 and swallowed, so a missing
     * effect does not stop gun construction.
     */
    private void loadParticleEffect(String particleName) {
        if (particleName != null) {
            String basePath = "Images/GameObjects/particleEffects/";
            String particleEffectName = particleName + "/";
            String fullPath = basePath + particleEffectName;
            try {
                ParticleEffectManager.getInstance().loadEffect(fullPath);
            } catch (RuntimeException e) {
                try {
                    Debug.print("Effect Missing: " + particleName + " From  " + this, (short) 4);
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * loadConstantsFromConfig must run first because every following line reads config.
     */
    Gun(int ID, String name, int clipSize, String attach1, String attach2, int loadingType) {
        loadConstantsFromConfig();
        this.ID = ID;
        this.name = name;
        // The clip size key is the lowercased name, while every other key uses the name as given.
        // If the key is absent the constructor argument is used, so a name of "Pistol" with no
        // "pistol" entry keeps clipSize, and a non-numeric value throws NumberFormatException.
        this.clipSize = Integer.parseInt(config.get(name.toLowerCase(),  clipSize +""));
        this.attachment1 = attach1;
        this.attachment2 = attach2;
        this.bulletData = new BulletData();
        muzzleVFXData = VFXData.parse(config.get(name +"VFX"));
        muzzleCriticalVFXData = VFXData.parse(config.get(name +"CriticalVFX"));
        bulletData.animationState = PlatformService.getHashCode(config.get(name + "BulletAnim"));
        bulletData.criticalAnimationState = PlatformService.getHashCode(config.get(name + "BulletCriticalAnim"));

        String ChargingVFXData =  config.get(name +"ChargingVFX");

        // Only guns with a ChargingVFX entry get chargingVFXData, and for the others it stays
        // null.
        if(ChargingVFXData !=null)
        {
            chargingVFXData = VFXData.parse(ChargingVFXData);
        }


        //TRAIL EFFECT
        String trailParticleEffect = config.get(name + "Trail");
        bulletData.trailParticleEffect = trailParticleEffect;
        loadParticleEffect(trailParticleEffect);

        String trailCriticalParticleEffect = config.get(name + "CriticalTrail");
        bulletData.trailCriticalParticleEffect = trailCriticalParticleEffect;
        loadParticleEffect(trailCriticalParticleEffect);

        String waterTrailParticleEffect = config.get(name + "WaterTrail");
        bulletData.waterTrailParticleEffect = waterTrailParticleEffect;
        loadParticleEffect(waterTrailParticleEffect);

        String waterTrailCriticalParticleEffect = config.get(name + "CriticalWaterTrail");
        bulletData.waterTrailCriticalParticleEffect = waterTrailCriticalParticleEffect;
        loadParticleEffect(waterTrailCriticalParticleEffect);

        // The same local holds the normal, critical, water and water critical impact entries in
        // turn.
        String impactptData = config.get(name +"ImpactVFX");
        bulletData.impactVfxData = VFXData.parse(impactptData);

        impactptData = config.get(name +"CriticalImpactVFX");
        bulletData.criticalImpactVfxData = VFXData.parse(impactptData);

        impactptData = config.get(name +"WaterImpactVFX");
        bulletData.waterImpactVfxData = VFXData.parse(impactptData);

        impactptData = config.get(name +"WaterCriticalImpactVFX");
        bulletData.waterCriticalImpactVfxData = VFXData.parse(impactptData);


        this.loadingType = loadingType;

    }

    /**
     * For a current game mode that is not id 1001 and not a side mission, the stats come from
     * upgrade level 0. Otherwise, including when there is no current mode, they come from the
     * current upgrade level. Attribute indices are 0 damage, 1 clip size, 2 range, 3 critical
     * chance and 4 critical damage percent.
     */
    public void setGunAttributesValueFromJSON(String guntype) {

        if( LevelInfo.currentGameMode !=null && LevelInfo.currentGameMode.id != 1001 && !LevelInfo.currentGameMode.isSideMission)
        {
            this.storeGunId = guntype;
            damage = Float.parseFloat( InformationCenter.getValueOfAttributeAtALevel(0,storeGunId,0) );
            // The clip size is rounded, so "7.6" gives 8, and remainingBullets is refilled to it
            // two lines below.
            clipSize = Math.round(Float.parseFloat( InformationCenter.getValueOfAttributeAtALevel(1,storeGunId,0)) );
            // Critical damage is a percentage of damage: damage 20 with attribute "150" gives 20 *
            // 150 / 100 = 30.
            criticalDamage = damage*Float.parseFloat((InformationCenter.getValueOfAttributeAtALevel(4,storeGunId,0)))/100;
            criticalChanceInPercentage = Float.parseFloat((InformationCenter.getValueOfAttributeAtALevel(3,storeGunId,0))) ;
            remainingBullets = clipSize;
            shootEventInterval = getIntervalForType();
            range = Float.parseFloat( InformationCenter.getValueOfAttributeAtALevel(2,storeGunId,0));
        }
        else
        {
            this.storeGunId = guntype;
            damage = Float.parseFloat( InformationCenter.getCurrentLevelValueOfAttribute(0,storeGunId) );
            clipSize = Math.round(Float.parseFloat( InformationCenter.getCurrentLevelValueOfAttribute(1,storeGunId)) );
            criticalDamage = damage*Float.parseFloat((InformationCenter.getCurrentLevelValueOfAttribute(4,storeGunId)))/100;
            criticalChanceInPercentage = Float.parseFloat((InformationCenter.getCurrentLevelValueOfAttribute(3,storeGunId))) ;
            remainingBullets = clipSize;
            shootEventInterval = getIntervalForType();
            range = Float.parseFloat( InformationCenter.getCurrentLevelValueOfAttribute(2,storeGunId));
        }
    }

    /**
     * Types 2, 7, 6 and 5 have their own intervals. Type 3 and every other value, including 4,
     * fall back to the pistol time of 0.2 seconds.
     */
    private float getIntervalForType() {
        if (type == 3) {
            return PISTOL_SHOOT_TIME;
        } else if (type == 2) {
            return MACHINE_GUN_SHOOT_TIME;
        } else if (type == 7) {
            return GATLING_GUN_SHOOT_TIME;
        } else if (type == 6) {
            return LASER_GUN_SHOOT_TIME;
        } else if (type == 5) {
            return SUPER_HEAVY_GUN_SHOOT_TIME;
        }
        return PISTOL_SHOOT_TIME;
    }

    public void loadConstantsFromConfig() {
        // The CSV is loaded only while config is null, so later guns reuse the same map.
        if(config == null) config = LoadResources.loadCSVFile("Configs/GameObjects/Player/GunConfig.csv");
    }

    public void addBullets(int bulletAmount) {
        // No upper bound is applied, so remainingBullets can go past clipSize.
        remainingBullets += bulletAmount;
    }

    public abstract void shoot(float fx, int bulletType, float dirX, float dirY, float angle);

    public void fire(float fx, int bulletType, float dirX, float dirY, float angle) {
        shoot(fx, bulletType, dirX, dirY, angle);
    }

    public abstract void reset();

    public abstract void onPickUp();

    public abstract void onSwitchout(Gun outGun);

    public abstract void onSwitchIn(Gun inGun);

    public void onPlayerDie() {
    }

    public String toString()
    {
        return "["+this.getClass().getSimpleName()+" :: " + name+"]";
    }

    public void playShootSound() {
        if (shootSound == null || !PlayerProfile.isSFXEnabled()) {
            return;
        }
        // The sound loops when shots come faster than it lasts: a gatling interval of 0.04 s is 40
        // ms, so a 300 ms sound loops, while a pistol interval of 200 ms against a 150 ms sound
        // plays once.
        Boolean looping = (1000 * shootEventInterval) < shootSound.getDuration();
        startTime = System.currentTimeMillis();
        shootSoundInstance = shootSound.play(looping);
    }

    public void stopShootSound() {
        if (shootSound == null || startTime == 0)
            return;

        // Adds a 16 ms margin to the elapsed time. A sound shorter than 500 ms is stopped only
        // once it has had its full length: with a duration of 300, 200 ms elapsed gives 216 and
        // the sound keeps playing, while 290 ms elapsed gives 306 and it is stopped. A sound of
        // 500 ms or more is stopped at once.
        long duration = (System.currentTimeMillis() - startTime) + 16;
        if (duration >= shootSound.getDuration() || shootSound.getDuration()>=500) {
            if (shootSound.isPlaying(shootSoundInstance)) {
                shootSound.stop(shootSoundInstance);
            }
        }
    }

    public void stopAllSounds() {
        if (shootSound == null) {
            return;
        }
        try {
            // Stops the last instance whatever its elapsed time, and any exception is printed, not
            // thrown.
            shootSound.stop(shootSoundInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoundComplete(long soundInstance) {

    }



}
