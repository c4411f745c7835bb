/*
 * Places a map entity that fires volleys of CustomBullets on a timer. It is configured from a
 * shared CSV of defaults, and any per-entity map attribute with the same key overrides the
 * default. The constructor loads the static CSVs, derives bounds from the map info, reads every
 * setting and fills one BulletData template that each shot rewrites and hands to
 * CustomBullet.generateBullet. Each update moves the spawner (camera-relative, along a path, or
 * pinned to a parent bone), rotates it and ticks the spawn timer. On each tick onActive plays
 * sound, starts a muzzle VFX and calls shoot() simultaneousBullets times, stopping once
 * maxNoOfBullets is reached. Optional extras share the spawnedBullets list or the update loop: a
 * chained spawner fired at tracked bullets, a timed speed-change schedule, a laser beam whose
 * collision quad follows the rotation, and chain lightning; switch and cinematic events change
 * these settings at run time.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Used both as the map attribute key and as the string switch and cinematic event id that
     * toggle camera following.
     */
    private static final String FOLLOW_CAMERA = "followCamera";
    //Constants
    public static int OFFSET_X_DIR_TYPE_NORMAL = 1;   // Bullets will go from negative offset max positive offset max
    public static int OFFSET_X_DIR_TYPE_REVERSE = 2;   // Bullets will go from negative offset towards positive then again to negative
    /**
     * Default values for every readConfig* lookup, loaded once by loadConstantsFromConfig and
     * shared by all spawners; a map attribute with the same key always wins over it.
     */
    public static ConfigrationAttributes configrationAttributes;
    /**
     * Looked up by bullet animation name for impact VFX, by name plus "Muzzle" for the muzzle VFX
     * and by name plus "Sound" for explosion sounds.
     */
    public static ConfigrationAttributes bulletImpactsCSV;
    public String namespace = "";
    Rect r = new Rect();
    public LaserBeam laserBeam;
    /**
     * Set while _deallocateClass runs so that a re-entrant call during teardown returns at once.
     */
    boolean blockDeallocation = false;
    public boolean playerBullet;
    public boolean targetPlayer;
    /**
     * Period comes from spawnInterval; each time it fires, update calls onActive to shoot one
     * volley.
     */
    public Timer timer;
    /**
     * Number of shoot() calls per volley; it is also the divisor for the omnidirectional angle
     * step.
     */
    public int simultaneousBullets;
    public boolean omnidirectionalShoot;
    public int width, height;
    //Trail Info
    public String TrailAnimationName;
    public boolean trailActive;
    private Bone[] Trailbones;
    public int TrailBoneAmount;
    public int TrailLength;
    /**
     * In case Chain BulletSpawner is spawned . It activates it
     */
    private BulletSpawner bulletSpawnerToActivateOnTimer;
    /**
     * The timer for activating the above BulletSpawner
     */
    private Timer bulletSubSpawnerTimer;
    /**
     * Becomes -1 when either map scale is negative, which makes initialize swap the left and right
     * bound offsets.
     */
    private int spawnDirection = 1;
    /**
     * Destroy all existing bullets on die
     */
    private boolean destroyAllBullets;
    /**
     * This list stores all the bullets spawned from add sub spawner
     */
    ArrayList<CustomBullet> spawnedBullets;
    /**
     * Replaced in destroyAllBulletsCreated by the list PolygonMap returns, after the old contents
     * are cleared.
     */
    private ArrayList<CustomBullet> bulletsInScreen;
    /**
     * Angular velocity in degrees per update
     */
    private float angularVelocity = 0.0f;
    /**
     * Cycled once per bullet by shoot to pick its movement speed.
     */
    private MultiValueList bulletSpeedList;
    /**
     * Cycled once per bullet for its firing angle; stays null unless angleRange is set or
     * omnidirectionalShoot replaces it.
     */
    private MultiValueList angleList;
    private boolean addSelfRotationToAngleRange;
    private boolean removeOnFinish;
    /**
     * Added to the parent bone angle in update as rotationBoneOffset minus the bone rotation.
     */
    private int rotationBoneOffset;
    private boolean useWorldRotation;
    /**
     * Does bullet inherit parent rotation??
     * By deafult it is true.
     */
    private boolean inheritRotation;
    private boolean inheritRotationFromParentBone;
    private boolean forwardParentBoneToBullet;
    private BulletData bulletData;
    private Entity spawnedObject;
    private Entity currentActiveMuzzle; // Streams, continuous VFX
    private float takeCritDmgOnlyProbability;
    private int takeCritDmgOnlyAnimationHash;
    private VFXData takeCritDmgOnlyImpactVFXData;
    private VFXData impactVFXData;
    private VFXData muzzleVFXData;
    private int shootSoundID;
    private boolean followCamera;
    private int maxNoOfBullets; // -1 means infinite number can be shot
    /**
     * Incremented only when a cap exists (maxNoOfBullets != -1); reset to 0 by activateSpawner so
     * a reactivated spawner fires a full quota again.
     */
    private int noOfBulletsSpawned;
    private int offsetXNoOfBullets; // Number of bullets to be spawned at distributed positions along x-axis
    private float offsetXTotalRange; //Total distance from a negative point to positive point on x-axis.
    /**
     * Slot in 0..offsetXNoOfBullets-1 used for the next bullet's x offset.
     */
    private int offsetXCurrentBulletIndex;
    /**
     * Step applied to the slot index after each bullet: +1, or -1 while REVERSE mode walks back.
     */
    private int offsetXDirection;
    private float offsetXGap;//diff between 2 adjacent points
    private ArrayList<Integer> explosionSound;
    private int offsetXDirectionChangeType;
    public int animationHash;
    private boolean spawnChainlightning;
    private String lightningAnim;
    private String lightningImpact;
    private float lightningBoltTimeToLive;
    private float nextBoltTimer;
    /**
     * Offset from the camera centre and camera size captured once by setInitialValues; camera
     * following rescales this offset by the ratio of current to captured camera size.
     */
    private float originalDistanceX;
    private float originalDistanceY;
    private float camOriginalWd;
    private float camOriginalHt;
    /**
     * Reach of the laser beam used by updateCollision; overwritten by the laserLenght setting when
     * a laser is spawned.
     */
    private float laserLength = 800.0f;
    private int maxBounces;
    private Timer changeSpeedTimer;
    /**
     * changeSpeed schedule: cumulative time in seconds mapped to the velocity multiplier to apply
     * then; the set holds the times not yet armed, in ascending order.
     */
    DictionaryKeyValue<Float, Float> timeVsSpeeds;
    TreeSet<Float> changeSpeedTimes;
    ChainLightiningManager manager;
    /**
     * Interval between chain lightning searches for the nearest enemy while spawnChainlightning is
     * on.
     */
    Timer chainlightningFireRate = new Timer(1f);


    /**
     * The order matters: the static CSV must exist before any readConfig* call, and initialize
     * must set left/right/top/bottom before readAttributes derives width and height from them.
     */
    public BulletSpawner(EntityMapInfo mapInfo) {
        // 353 is the bullet spawner entity ID
        super(353, mapInfo);
        //Assuming all the constants are allocated in memory....
        loadConstantsFromConfig();
        initialize(mapInfo);
        readAttributes(mapInfo.attributes);
    }

    /**
     * Drops the static CSV references without freeing them, so the next loadConstantsFromConfig
     * reloads both files.
     */
    public static void _initStatic() {
        configrationAttributes = null;
        bulletImpactsCSV = null;
    }

    /**
     * The custom bullet pool initialisation runs on every call; the two CSVs are read only while
     * configrationAttributes is null.
     */
    public static void loadConstantsFromConfig() {
        Bullet.initCustomBulletPool();
        if (configrationAttributes != null) return;
        configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        bulletImpactsCSV = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    public static void _deallocateStatic() {
        if (configrationAttributes != null) configrationAttributes._deallocateClass();
        configrationAttributes = null;
        if (bulletImpactsCSV != null) bulletImpactsCSV._deallocateClass();
        bulletImpactsCSV = null;
    }

    /**
     * Scans only the primary player's children and relies on entity ID 353 to identify
     * BulletSpawners before casting; only spawners whose timer is running are deactivated.
     */
    public static void StopAllBulletSpawners() {
        Player player = ViewGameplay.playerQuery.getPrimaryPlayer();
        if (player.childrenList == null) return;
        Iterator<Entity> enumerator = player.childrenList.getIterator();

        while (enumerator.moveNext()) {
            Entity child = enumerator.currentElement();
            if (child == null) continue;
            // 353 is the bullet spawner entity ID
            if (child.ID == 353) {
                BulletSpawner bulletSpawner = (BulletSpawner) child;
                if (bulletSpawner.timer.isActive()) bulletSpawner.deactivateSpawner();
            }
        }
    }


    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaR, float angle, float deltaD) {
        // Nothing to apply when the parent neither moved nor rotated, and a bone-attached spawner
        // takes its position from the bone in update instead.
        if (deltaR == 0 && deltaY == 0 && deltaX == 0) return;
        if (parentBone != null) return;
        saveOldParameters();
        position.x += deltaX;
        position.y += deltaY;

        //Apply Rotation
        float x = Utility.getRotatedPointX(parent.position.x, parent.position.y, position.x, position.y, angle, deltaD);
        float y = Utility.getRotatedPointY(parent.position.x, parent.position.y, position.x, position.y, angle, deltaD);

        //Adding extra deltaX
        deltaX = x - position.x;
        deltaY = y - position.y;

        //Adding extra rotation
        if (inheritRotation) {
            rotation += deltaR;
        }
        position.x += deltaX;
        position.y += deltaY;
        // Re-registers the spawner in the map grid so that cell lookups see its new position.
        if ((PolygonMap.getInstance() != null) && (gameObject != null))
            PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
        updateChildren();

    }

    /**
     * Bound offsets are read as bounds[0] left, bounds[1] top, bounds[2] right, bounds[3] bottom,
     * all relative to position; e.g. x 100 with bounds[0] -20 and bounds[2] 30 gives left 80,
     * right 130, or left 130, right 80 when mirrored.
     */
    private void initialize(EntityMapInfo mapInfo) {
        if (mapInfo.scale[0] < 0 || mapInfo.scale[1] < 0) {
            spawnDirection = -1;
        }

        //left, right , up , down
        if (spawnDirection == -1) {
            left = position.x + mapInfo.bounds[2];
            right = position.x + mapInfo.bounds[0];
        } else {
            left = position.x + mapInfo.bounds[0];
            right = position.x + mapInfo.bounds[2];
        }
        bottom = position.y + mapInfo.bounds[3];
        top = position.y + mapInfo.bounds[1];
    }

    /**
     * Every key read here must exist in either the map attributes or the CSV, because the parse
     * calls throw on a missing value; only speed (default 2) and followCamera (default false) have
     * inline defaults.
     */
    private void readAttributes(DictionaryKeyValue<String, String> mapAttributes) {
        followCamera = Boolean.parseBoolean(mapAttributes.get(FOLLOW_CAMERA, "false"));
        if (followCamera) {
            CameraController.addEventListener(this);
        }
        //read map attributes if required
        timer = new Timer(readConfigValue("spawnInterval"));
        movementSpeed = Float.parseFloat(mapAttributes.get("speed", "2"));
        maxNoOfBullets = Integer.parseInt(readConfigString("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(readConfigString("removeOnFinish"));
        inheritRotation = !Boolean.parseBoolean(readConfigString("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(readConfigString("targetPlayer"));
        inheritRotationFromParentBone = !Boolean.parseBoolean(readConfigString("dontRotateWithParentBone"));
        forwardParentBoneToBullet = Boolean.parseBoolean(readConfigString("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(readConfigString("addSelfRotationToAngleRange"));
        destroyAllBullets = Boolean.parseBoolean(readConfigString("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(readConfigString("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(readConfigString("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(readConfigString("simultaneousBullets"));
        this.takeCritDmgOnlyProbability = this.readConfigValue("critDmgOnlyProbability");
        this.playerBullet = Boolean.parseBoolean(readConfigString("playerBullets"));
        this.offsetXNoOfBullets = Integer.parseInt(readConfigString("offsetXNoOfBullets"));
        this.offsetXGap = this.readConfigValue("offsetXGap");
        SetTrailEffect(this.readConfigString("trailEffect"));
        spawnChainlightning = Boolean.parseBoolean(readConfigString("spawnChainlightning"));
        lightningAnim = readConfigString("lightningAnim");
        lightningImpact = readConfigString("lightningImpact");
        lightningBoltTimeToLive = Float.parseFloat(readConfigString("lightningBoltTime"));
        nextBoltTimer = Float.parseFloat(readConfigString("nextBoltTime"));
        maxBounces = Integer.parseInt(readConfigString("maxBounces"));

        if (spawnChainlightning) {
            manager = new ChainLightiningManager(lightningAnim, lightningImpact, lightningBoltTimeToLive, nextBoltTimer, maxBounces);
        }


        // Any value other than "reverse" selects NORMAL; both modes start walking the slots
        // forward.
        if (this.readConfigString("offsetXDirectionChange").equals("reverse")) {
            this.offsetXDirectionChangeType = BulletSpawner.OFFSET_X_DIR_TYPE_REVERSE;
            offsetXDirection = 1;
        } else {
            this.offsetXDirectionChangeType = BulletSpawner.OFFSET_X_DIR_TYPE_NORMAL;
            offsetXDirection = 1;
        }
        // Span from the first to the last slot, e.g. gap 20 with 5 bullets gives 80; with 0 or 1
        // bullets it stays 0 and the offset is skipped entirely.
        if (offsetXNoOfBullets > 0) {
            offsetXTotalRange = offsetXGap * (offsetXNoOfBullets - 1);
            offsetXCurrentBulletIndex = 0;
        }
        noOfBulletsSpawned = 0;
        // -1 marks "no shoot sound"; otherwise the sound is registered under the hash of its path,
        // and onActive plays it by that hash.
        shootSoundID = -1;
        String shootSoundPath = this.readConfigString("soundPath");
        if (shootSoundPath != null) {
            int hash = PlatformService.getHashCode(shootSoundPath);
            SoundManager.add(hash, shootSoundPath);
            shootSoundID = hash;
        }
        // Taken from the bounds computed in initialize; updateObjectBounds later centres a box of
        // this size on the position.
        this.width = (int) (this.right - this.left);
        this.height = (int) (this.bottom - this.top);
        this.readAttributesBulletData();

        // If you want to activate your BulletSpawner on activate
        String activateOnLoad = this.readConfigString("activate");
        // Only enemy-side spawners can start themselves on load; player-bullet spawners wait for a
        // switch, cinematic or other caller to activate them.
        if (activateOnLoad.equalsIgnoreCase("true") && (!playerBullet)) this.activateSpawner();
        bulletsInScreen = new ArrayList<>();
        // Added to rotation on every update before wrapping.
        angularVelocity = Float.parseFloat(this.readConfigString("angularVelocity"));
        // Appended to the chained spawner's name in onCreatedAllObjects and drawn in debug mode.
        String temp = entityMapInfo.attributes.get("namespace");
        if (temp != null) { //if even tried to set the value in Stage Editor
            this.namespace = temp;
        }
    }

    private void SetTrailEffect(String name) {
    }

    /**
     * Fills the single BulletData instance reused by every shot; per-shot fields such as position,
     * angle and speed are overwritten later in shoot.
     */
    private void readAttributesBulletData() {
        this.bulletData = new BulletData();
        bulletData.isAdditiveAnim = Boolean.parseBoolean(this.readConfigString("isAdditiveAnim"));
        bulletData.scaleX = this.getScaleX();
        bulletData.scaleY = this.getScaleY();

        //rotation is absolute in angles
        float velx = Utility.getCos(rotation);
        float vely = -Utility.getSin(rotation);


        bulletData.velocityX = velx;
        bulletData.velocityY = vely;
        bulletData.owner = this;
        bulletSpeedList = readMultiValue("bulletSpeedRange");
        // The presence check looks only at the map attributes, so a CSV-only angleRange is ignored
        // and bullets then use the spawner's own rotation.
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleList = readMultiValue("angleRange");

        }

        // Omnidirectional mode overrides any angleRange with evenly spaced angles, one per
        // simultaneous bullet.
        if (entityMapInfo.attributes.get("omnidirectionalShoot", "false").equals("true")) {
            omnidirectionalShoot = true;
            angleList = createOmniDirectionMultiList(simultaneousBullets);
        }

        bulletData.damage = this.readConfigValue("bulletDamage");
        bulletData.bulletLifeTime = this.readConfigValue("lifeTime");
        bulletData.isChaser = Boolean.parseBoolean(this.readConfigString("isChaser"));

        bulletData.maxHP = this.readConfigValue("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(this.readConfigString("applyGravity"));
        // Encoded as 1 for destroyable and 2 for not destroyable.
        bulletData.isDestroyable = Boolean.parseBoolean(this.readConfigString("isBulletDestroyable")) ? 1 : 2;
        bulletData.chasingTimer = this.readConfigValue("chasingTimer");
        bulletData.killBulletOnPlayerCollision = Boolean.parseBoolean(this.readConfigString("killBulletOnPlayerCollision"));
        bulletData.bounceInScreen = Boolean.parseBoolean(this.readConfigString("bounceInScreen"));
        this.bulletData.targetEnemyTime = this.readConfigValue("targetEnemyTime");
        String animationName = this.readConfigString("animation");
        animationHash = PlatformService.getHashCode(animationName);
        String takeCritDamageOnlyAnimationName = this.readConfigString("critDmgOnlyAnimation");
        this.takeCritDmgOnlyAnimationHash = PlatformService.getHashCode(takeCritDamageOnlyAnimationName);
        // Default impact VFX name; when the impacts CSV has an entry for the animation, one of its
        // dash-separated names is chosen instead, e.g. "a-b-c" gives each a one-in-three chance.
        String bulletDirectionType = this.readConfigString("defaultTmpactVFX");
        String impactVFXName = BulletSpawner.bulletImpactsCSV.config.get(animationName);
        if (impactVFXName != null) {
            // Pick one of the dash separated impact VFX at random
            String[] parts = impactVFXName.split("-");
            // The random choice is made once per spawner at load time, so every bullet from this
            // spawner shares the same impact VFX.
            bulletDirectionType = parts[PlatformService.nextInt(parts.length)];
        }

        impactVFXData = VFXData.parse(bulletDirectionType);
        // The crit-only impact comes from the impacts CSV entry for the crit animation when
        // present, otherwise from the critDmgOnlyImpactVFX setting.
        String critImpactVFXName = this.readConfigString("critDmgOnlyImpactVFX");
        impactVFXName = BulletSpawner.bulletImpactsCSV.config.get(takeCritDamageOnlyAnimationName);
        if (impactVFXName == null) {
            impactVFXName = critImpactVFXName;
        } else {
            // Pick one of the dash separated impact VFX at random
            String[] critParts = impactVFXName.split("-");
            impactVFXName = critParts[PlatformService.nextInt(critParts.length)];
        }

        // Optional: without an impacts CSV entry named animation plus "Muzzle", muzzleVFXData
        // stays null and onActive creates no muzzle effect.
        String muzzleVFXName = BulletSpawner.bulletImpactsCSV.config.get(animationName + "Muzzle");
        if (muzzleVFXName != null) {
            muzzleVFXData = VFXData.parse(muzzleVFXName);
        }
        if (animationName.equals("saw")) {
            System.out.println("");
        }
        // Each dash-separated sound name is registered as audio/explosion/<name>.ogg under its
        // hash, and the list of hashes is handed to every bullet.
        String explosionSound = BulletSpawner.bulletImpactsCSV.config.get(animationName + "Sound");
        if (explosionSound != null) {
            this.explosionSound = new ArrayList<>();
            String[] parts = explosionSound.split("-");
            for (int i = 0; i < parts.length; i++) {
                SoundManager.add(PlatformService.getHashCode(parts[i]), "audio/explosion/" + parts[i] + ".ogg");
                this.explosionSound.addElement(PlatformService.getHashCode(parts[i]));
            }
        }

        this.takeCritDmgOnlyImpactVFXData = VFXData.parse(impactVFXName);

        //camShakeAttributes  Disabled
        bulletData.camShakeTimeMS = 0;
        bulletData.camShakeForce = 0;
        bulletData.camShakeSleepTimeMS = 0;
        bulletData.useFlipY = Boolean.parseBoolean(this.readConfigString("flipYBasedOnDirection"));
        String impactCamShakeAnim = this.readConfigString("impactCamShakeAnim");
        // Comma-separated animation names are converted to hashes for the bullet to compare
        // against impact animations.
        if (impactCamShakeAnim != null) {
            String[] impactCamShakeAnimString = impactCamShakeAnim.split(",");
            int[] impactCamShakeAnimHash = new int[impactCamShakeAnimString.length];
            for (int i = 0; i < impactCamShakeAnimString.length; i++) {
                impactCamShakeAnimHash[i] = PlatformService.getHashCode(impactCamShakeAnimString[i]);
            }
            bulletData.impactCamShakeAnim = impactCamShakeAnimHash;
        }
    }


    /**
     * Returns the x for the current slot and advances the slot: with initialPos 100, range 80 and
     * 5 bullets, slots 0..4 give 60, 80, 100, 120, 140.
     */
    private float getOffsetedPosition(float initialPos) {
        if (offsetXTotalRange == 0) return initialPos;
        float result = initialPos - offsetXTotalRange / 2 + offsetXCurrentBulletIndex * (offsetXTotalRange / (offsetXNoOfBullets - 1));
        offsetXCurrentBulletIndex += offsetXDirection;
        resetOffsetXCurrentBulletIndex();
        return result;

    }

    /**
     * Trace for 5 slots: NORMAL yields 0,1,2,3,4,0,1...; REVERSE yields
     * 0,1,2,3,4,4,3,2,1,0,0,1..., because each overflow clamps back to the end slot, so the end
     * slots are used twice in a row.
     */
    private void resetOffsetXCurrentBulletIndex() {
        if (offsetXDirectionChangeType == BulletSpawner.OFFSET_X_DIR_TYPE_NORMAL) {
            if (offsetXCurrentBulletIndex == offsetXNoOfBullets) offsetXCurrentBulletIndex = 0;
        } else {
            if (offsetXCurrentBulletIndex == -1) {
                offsetXCurrentBulletIndex = 0;
                offsetXDirection = 1;
                return;
            }
            if (offsetXCurrentBulletIndex == offsetXNoOfBullets) {
                offsetXCurrentBulletIndex = offsetXNoOfBullets - 1;
                offsetXDirection = -1;
                return;
            }
        }
        return;
    }


    /**
     * Builds one bullet from the shared template; the angle comes from the spawner rotation, is
     * replaced by the next angleList value (plus rotation if configured) and is finally overridden
     * by the direction to the player when targetPlayer is set.
     */
    private void shoot() {

        //Set offset Based on no of bullets
        float finalPosX = this.getOffsetedPosition(this.position.x);
        bulletData.animationState = animationHash;
        bulletData.impactVfxData = impactVFXData;
        bulletData.muzzleVfxData = muzzleVFXData;
        bulletData.explosionSound = explosionSound;
        bulletData.positionX = finalPosX;
        bulletData.positionY = this.position.y;
        bulletData.drawOrder = this.drawOrder;
        bulletData.parentBone = forwardParentBoneToBullet ? parentBone : null;
        bulletData.inheritRotationFromParentBone = inheritRotationFromParentBone;


        //Calculating the rotation of the bullet
        float angle = this.rotation;
        if (angleList != null) {
            angle = angleList.getNextValue() + (addSelfRotationToAngleRange ? this.rotation : 0.0f);
        }
        if (targetPlayer) {
            angle = EnemyUtils.getAngleToPlayer(finalPosX, position.y, ViewGameplay.playerQuery.getPrimaryPlayer());
        }

        float velx = Utility.getCos(angle);
        float vely = -Utility.getSin(angle);


        bulletData.velocityX = velx;
        bulletData.velocityY = vely;
        // The bullet's own rotation is offset by 180 from the travel angle.
        bulletData.rotation = angle - 180;
        bulletData.movementSpeed = bulletSpeedList.getNextValue();


        // Each bullet rolls independently, e.g. a probability of 0.25 makes roughly a quarter of
        // the bullets crit-only, and these swap in the crit animation and crit impact.
        float proba = PlatformService.nextFloat(0.0f, 1.0f);
        bulletData.takeCritDmgOnly = proba < takeCritDmgOnlyProbability ? true : false;

        if (bulletData.takeCritDmgOnly) {
            bulletData.animationState = takeCritDmgOnlyAnimationHash;
            bulletData.impactVfxData = takeCritDmgOnlyImpactVFXData;
        }
        bulletData.TrailAnimationName = TrailAnimationName;
        bulletData.Trailbones = Trailbones;
        bulletData.TrailBoneAmount = TrailBoneAmount;
        bulletData.TrailLength = TrailLength;
        // Trail data is copied, but trails always start inactive.
        bulletData.trailActive = false;
        bulletData.isPlayerBullet = playerBullet;
        CustomBullet customBullet = CustomBullet.generateBullet(bulletData);
        // generateBullet can return null, so every use of the result is guarded; player bullets
        // also get player typing and the configured damage, multiplied by 10 under the debug
        // high-damage flag.
        if (playerBullet) {
            if (customBullet != null) {
                customBullet.setPlayerType();
                customBullet.damage = bulletData.damage;
                if (Debug.highDamage) customBullet.damage *= 10;

            }
        }
        if (customBullet != null && spawnedBullets != null) {
            spawnedBullets.addElement(customBullet);
        }
        // The count rises even when generateBullet returned null, so the cap counts attempts
        // rather than live bullets.
        if (maxNoOfBullets != -1)
            this.noOfBulletsSpawned++;
    }

    /**
     * Parses a list such as "1-5,10-15" into two integer ranges; a group whose bounds contain f or
     * F becomes a float range, a group without a dash becomes a fixed value, and a missing key
     * returns null.
     */
    private MultiValueList readMultiValue(String name) {
        MultiValueList multiList = new MultiValueList();
        String val = entityMapInfo.attributes.get(name, configrationAttributes.config.get(name));
        if (val == null) {
            return null;
        }
        String[] groups = val.split(",");

        //e.g. 1-5,10-15
        for (int i = 0; i < groups.length; i++) {
            //comma seperated groups
            String grpData = groups[i];
            if (grpData.contains("-")) {
                String[] values = grpData.split("-");

                if (values[0].toLowerCase().contains("F".toLowerCase()) || values[1].toLowerCase().contains("F".toLowerCase())) {
                    multiList.addElement(new RangeFloat(values[0], values[1]));
                } else {
                    multiList.addElement(new RangeInt(values[0], values[1]));
                }
            } else {
                multiList.addElement(new SingleFloat(grpData));

            }
        }
        return multiList;
    }

    /**
     * Step is 360 divided by the bullet count with integer division; 8 bullets give 45, 90, ...,
     * 360, and 7 give multiples of 51 up to 357. Needs simultaneousBullets above zero.
     */
    private MultiValueList createOmniDirectionMultiList(int noOfBullets) {
        MultiValueList omniDirectionMultiList = new MultiValueList();
        int noOfBulletsPerDirection = 360 / noOfBullets;
        int angle = noOfBulletsPerDirection;
        for (int i = 0; i < noOfBullets; i++) {
            omniDirectionMultiList.addElement(new SingleFloat(angle));
            angle += noOfBulletsPerDirection;
        }
        return omniDirectionMultiList;

    }

    /**
     * Flattens both separators into one list, e.g. "1-2,3" becomes [1, 2, 3].
     */
    private ArrayList<Float> readConfigValueArray(String name) {
        String val = entityMapInfo.attributes.get(name, configrationAttributes.config.get(name));
        ArrayList<Float> list = new ArrayList<>();
        String[] groups = val.split(",");
        for (int i = 0; i < groups.length; i++) {
            String[] values = groups[i].split("-");
            for (int j = 0; j < values.length; j++) {
                list.addElement(Float.parseFloat(values[j]));
            }
        }
        return list;
    }

    /**
     * Same flattening as readConfigValueArray but keeps the strings unparsed.
     */
    private ArrayList<String> readConfigStringArray(String name) {
        String val = entityMapInfo.attributes.get(name, configrationAttributes.config.get(name));
        ArrayList<String> list = new ArrayList<>();
        String[] groups = val.split(",");
        for (int i = 0; i < groups.length; i++) {
            String[] values = groups[i].split("-");
            for (int j = 0; j < values.length; j++) {
                list.addElement(values[j]);
            }
        }
        return list;
    }

    /**
     * The map attribute is taken first and the CSV default second; parsing fails when neither has
     * the key.
     */
    private float readConfigValue(String name) {
        return Float.parseFloat(entityMapInfo.attributes.get(name, configrationAttributes.config.get(name)));
    }

    private String readConfigString(String name) {
        return entityMapInfo.attributes.get(name, configrationAttributes.config.get(name));
    }

    /**
     * Zero means "not captured yet", so the camera size and the offset are recorded the first time
     * update runs with camera following on.
     */
    private void setInitialValues() {
        if (camOriginalHt == 0) {
            this.camOriginalHt = CameraController.getCameraRectHeight();
            originalDistanceY = CameraController.getCameraCenterY() - position.y;
        }
        if (camOriginalWd == 0) {
            this.camOriginalWd = CameraController.getCameraRectWidth();
            originalDistanceX = CameraController.getCameraCenterX() - position.x;
        }
    }

    /**
     * Re-anchors the spawner after a camera teardown using the captured offset scaled by camera
     * size, e.g. an offset of 200 with the width going from 1280 to 1920 (ratio 1.5) becomes 300;
     * the bounds are reset to a 100 by 100 box.
     */
    @Override
    public void onTeleportEnded() {
        if (followCamera && !CameraController.isManualControl()) {
            float camWidth = CameraController.getCameraRectWidth();
            float ratio = camWidth / camOriginalWd;
            float distanceX = originalDistanceX * ratio;
            if (position == null) position = new Point();
            position.x = CameraController.getCameraCenterX() - distanceX;
            float camHeight = CameraController.getCameraRectHeight();
            ratio = camHeight / camOriginalHt;
            float distanceY = ratio * originalDistanceY;
            position.y = CameraController.getCameraCenterY() - distanceY;

            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }

    }

    @Override
    public void update() {

        // Chain lightning runs independently of the spawn timer: every fire-rate tick it targets
        // the enemy nearest the primary player, if one exists.
        if (spawnChainlightning) {
            manager.update();
            if (chainlightningFireRate.update()) {
                GameObject ob = PolygonMap.getInstance().getNearestEnemy(ViewGameplay.playerQuery.getPrimaryPlayer(), null);
                if (ob != null) manager.startChainLighting(ob);
            }
        }
        // The laser quad is rebuilt from the position before this frame's movement, because it
        // runs ahead of the camera, path and bone updates below.
        updateCollision();

        this.saveOldParameters();

        //Updating angular velocity
        rotation = rotation + angularVelocity;
        //Wrapping angle
        rotation = Utility.wrapAngle(rotation);
        if (followCamera) {
            setInitialValues();
            float camWidth = CameraController.getCameraRectWidth();
            float ratio = camWidth / camOriginalWd;
            float distanceX = originalDistanceX * ratio;
            position.x = CameraController.getCameraCenterX() - distanceX;
            float camHeight = CameraController.getCameraRectHeight();
            ratio = camHeight / camOriginalHt;
            float distanceY = ratio * originalDistanceY;
            position.y = CameraController.getCameraCenterY() - distanceY;

        }
        if (pathWay != null) {
            this.followPath();
        }
        // A parent bone overrides any camera or path movement, and sets position, optionally
        // rotation, and scale from the bone every frame.
        if (parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            if (inheritRotationFromParentBone) {
                if (useWorldRotation) {
                    // The bone angle is subtracted, so the spawner's angle runs opposite to the
                    // bone's rotation direction, offset by rotationBoneOffset.
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                } else {
                    rotation = rotationBoneOffset - parentBone.getRotation();
                }
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (timer.update(deltaTime)) {
            this.onActive();
        }

        updateChildren();
        // When the chain timer fires, the chained spawner is moved onto each tracked bullet in
        // turn and fires one volley there; the timer is then stopped until the next onActive
        // rearms it.
        if (bulletSpawnerToActivateOnTimer != null && bulletSubSpawnerTimer != null) {
            if (bulletSubSpawnerTimer.update()) {
                for (int i = 0; i < spawnedBullets.size(); i++) {
                    CustomBullet customBullet = spawnedBullets.elementAt(i);
                    Point p = customBullet.position;
                    bulletSpawnerToActivateOnTimer.position.x = p.x;
                    bulletSpawnerToActivateOnTimer.position.y = p.y;
                    bulletSpawnerToActivateOnTimer.activateImmediately(this.name);
                }
                bulletSubSpawnerTimer.deactivate();
                // The tracked list is cleared only when no speed-change schedule still needs it,
                // comparing tick counts between the two timers.
                if (changeSpeedTimer == null || bulletSubSpawnerTimer.getNoOfTicks() > changeSpeedTimer.getNoOfTicks()) {
                    spawnedBullets.removeAllElements();
                }


            }
        }
        // The multiplier is looked up by the timer's current max time, which is also the
        // cumulative schedule time; e.g. "5-2,3-0.5" doubles the velocity at 5 and halves it at 8,
        // after which the timer is deactivated.
        if (changeSpeedTimer != null) {
            if (changeSpeedTimer.update()) {

                for (int i = 0; i < spawnedBullets.size(); i++) {
                    CustomBullet customBullet = spawnedBullets.elementAt(i);

                    customBullet.velocity.x *= timeVsSpeeds.get(changeSpeedTimer.getMaxTime());
                    customBullet.velocity.y *= timeVsSpeeds.get(changeSpeedTimer.getMaxTime());
                }
                if (changeSpeedTimes.size() > 0) {
                    float f = changeSpeedTimes.first();
                    changeSpeedTimes.remove(changeSpeedTimes.first());
                    // The next cumulative time becomes the timer's max time and therefore the key
                    // for the next lookup.
                    changeSpeedTimer.reInitialize(f);

                } else {
                    changeSpeedTimer.deactivate();
                    if (bulletSubSpawnerTimer == null || changeSpeedTimer.getNoOfTicks() > bulletSubSpawnerTimer.getNoOfTicks()) {
                        spawnedBullets.removeAllElements();
                    }
                }
            }
        }

    }

    /**
     * The name argument is ignored; this fires a single volley at once without touching the spawn
     * timer.
     */
    public void activateImmediately(String prentName) {
        this.onActive();
    }

    /**
     * Arms the lightning, chain and speed timers only when they are idle, so an ongoing schedule
     * is not restarted by later volleys.
     */
    private void onActive() {
        if (spawnChainlightning) {
            if (!chainlightningFireRate.isActive()) chainlightningFireRate.activate();
        }

        if (bulletSubSpawnerTimer != null) {
            if (!bulletSubSpawnerTimer.isActive()) {
                bulletSubSpawnerTimer.activate();
            }
        }
        if (changeSpeedTimer != null) {
            if (!changeSpeedTimer.isActive()) {
                changeSpeedTimer.activate();
            }
        }
        if (shootSoundID != -1) {
            SoundManager.play(shootSoundID, volume, false);
        }
        // Only one muzzle effect lives at a time; the VFX callbacks clear currentActiveMuzzle when
        // it completes or raises an event. bulletData.owner is this spawner, so the casts read its
        // own flags.
        if (muzzleVFXData != null && this.currentActiveMuzzle == null) {
            if (((BulletSpawner) bulletData.owner).playerBullet)
                if (bulletData.owner.parentBone != null) {
                    this.currentActiveMuzzle = VFXData.createVFX(this.muzzleVFXData, this.position, false, 1, bulletData.owner.parentBone.getRotation(), 1, false, this, true, bulletData.owner.parentBone);
                } else {
                    this.currentActiveMuzzle = VFXData.createVFX(this.muzzleVFXData, this.position, false, 1, 0, 1, false, this, false, null);
                }
            else if (((BulletSpawner) bulletData.owner).omnidirectionalShoot) {
                this.currentActiveMuzzle = AdditiveVFX.createAdditiveVFX(PlatformService.getHashCode("impact_red10"), this.position.x, this.position.y, true, 1, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            } else if (((BulletSpawner) bulletData.owner).simultaneousBullets > 1) {
                this.currentActiveMuzzle = AdditiveVFX.createAdditiveVFX(PlatformService.getHashCode("impact_red6"), this.position.x, this.position.y, true, 1, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);

            } else if (((BulletSpawner) bulletData.owner).targetPlayer) {
                this.currentActiveMuzzle = AdditiveVFX.createAdditiveVFX(PlatformService.getHashCode("impact_red8"), this.position.x, this.position.y, true, 1, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            } else {
                this.currentActiveMuzzle = AdditiveVFX.createAdditiveVFX(PlatformService.getHashCode("impact_red8"), this.position.x, this.position.y, true, 1, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            }
        }


        //shoot n no of simultaneousBullets
        for (int i = 0; i < simultaneousBullets; i++) {
            this.shoot();
        }

        // The check runs after the whole volley, so the count can pass the cap: a cap of 10 with 3
        // bullets per volley stops after 4 volleys and 12 bullets.
        if (maxNoOfBullets != -1) {
            if (this.noOfBulletsSpawned >= maxNoOfBullets) {
                if (this.removeOnFinish) {
                    this.setRemove(true);
                }
                this.deactivateSpawner();
            }
        }
    }

    /**
     * Bullet clean-up must run before the base class tears the spawner down.
     */
    @Override
    public void onDestroy() {
        if (destroyAllBullets) {
            destroyAllBulletsCreated();

        }
        super.onDestroy();
    }

    private void spawnObject(int uid) {
    }

    @Override
    public void animationStateComplete(int oldAnim) {
    }

    @Override
    public void animationEvent(int animId, float time, String eventName) {

    }

    /**
     * Stops only the spawn timer; bullets already fired, chain lightning, the laser and pending
     * chain or speed timers keep running.
     */
    public void deactivateSpawner() {
        if (this.name.contains("new")) {
            System.out.println(name);
        }
        this.timer.deactivate();
    }

    /**
     * The spawner ignores collisions.
     */
    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    /**
     * The path supplies a direction, and the position advances by direction times movementSpeed
     * (the "speed" map attribute) times the frame time.
     */
    private void followPath() {
        this.velocity = this.pathWay.update(this.position, this.velocity, this.movementSpeed, this.pathType);
        this.position.x += this.velocity.x * this.movementSpeed * this.deltaTime;
        this.position.y += this.velocity.y * this.movementSpeed * this.deltaTime;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Frees the spawn timer, the spawned object and the scratch rect before the base class; the
     * flag makes a nested call return immediately.
     */
    @Override
    public void _deallocateClass() {

        if (blockDeallocation) return;
        blockDeallocation = true;

        if (timer != null) timer._deallocateClass();
        timer = null;
        if (spawnedObject != null) spawnedObject._deallocateClass();
        spawnedObject = null;
        if (r != null) r._deallocateClass();
        r = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void reset() {

    }

    /**
     * Lightning is drawn whenever it is enabled; everything else here is debug-only: bounds, a
     * grey 50 by 50 square, a magenta centre dot, the path, the facing line and the namespace.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (spawnChainlightning) {
            manager.paint(polyBatch, cameraPoint);
        }
        if (Debug.enabled) {
            drawBounds(polyBatch, cameraPoint);
            Bitmap.fillColor(polyBatch,
                    position.x - cameraPoint.x - 25,
                    position.y - cameraPoint.y - 25,
                    50,
                    50,
                    175, 175, 175, 255);
            Bitmap.fillColor(polyBatch,
                    position.x - cameraPoint.x - 3,
                    position.y - cameraPoint.y - 3, 6, 6,
                    0xFF, 0, 0xFF, 0xFF);
            if (pathWay != null) {
                pathWay.paint(polyBatch, cameraPoint);
            }
            drawAngleLine(polyBatch, cameraPoint);
            if (!namespace.equals(""))
                Bitmap.drawString(polyBatch, "" + namespace, position.x, position.y, cameraPoint);
        }
    }

    /**
     * Draws a 100-unit line from the position along the current rotation.
     */
    private void drawAngleLine(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        float x1 = this.position.x;
        float y1 = this.position.y;
        float x = this.position.x + 100;
        float y = this.position.y;
        float rotatedX = Utility.getRotatedPointX(x1, y1, x, y, rotation);
        float rotatedY = Utility.getRotatedPointY(x1, y1, x, y, rotation);
        Bitmap.drawLine(polyBatch, x1, y1, rotatedX, rotatedY, 2, 0xFF, 0x00, 0xFF, 0xFF, cameraPoint);

    }

    /**
     * "activate" treats exactly 1 as on and any other value as off; "spawnInterval" changes the
     * timer period without stopping it.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 node, String eventId, float f) {
        if (eventId.equals("angularVelocity")) {
            this.angularVelocity = f;// In Angles
        }
        // Switch_v2s can now activate the spawner
        if (eventId.equalsIgnoreCase("activate")) {
            if (f == 1.0f) this.activateSpawner();
            else this.deactivateSpawner();
        }
        if (eventId.equalsIgnoreCase("spawnInterval")) {
            this.timer.reInitialize(f);
        } else if (eventId.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = f == 1f;
        } else if (eventId.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBulletsCreated();
        }
    }

    /**
     * Marks bullets to die with the spawner and sends event 611 to every bullet the map reports in
     * its update rect; the loop does not filter by owner.
     */
    private void destroyAllBulletsCreated() {
        killBulletsOnDie = true;
        bulletsInScreen.removeAllElements();
        bulletsInScreen = PolygonMap.getInstance().getBulletsInUpdateRect();
        for (int i = 0; i < bulletsInScreen.size(); i++) {
            // 611 is the destroy-all-bullets external event
            bulletsInScreen.elementAt(i).onExternalEvent(611, this);

        }
    }


    /**
     * Only toggles the flag; the camera offset captured earlier is reused when following resumes.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 node, String eventId, String val) {
        if (eventId.equalsIgnoreCase(FOLLOW_CAMERA)) {
            followCamera = val.equals("true");

        }
    }

    /**
     * Manually activating bullet spawner.
     * Resets the count of spawned bullets.
     */
    public void activateSpawner() {
        this.noOfBulletsSpawned = 0;

        this.timer.activate(true);
    }

    /**
     * Value-carrying events read args[1], while followCamera reads args[0].
     */
    @Override
    public void onCinematicEvent(String eventId, String[] args, Cinematic cinematic) {
        super.onCinematicEvent(eventId, args, cinematic);
        if (eventId.equalsIgnoreCase("activate")) {
            this.activateSpawner();
        } else if (eventId.equalsIgnoreCase("deactivate")) {
            this.deactivateSpawner();
        } else if (eventId.equalsIgnoreCase("spawnInterval")) {
            this.timer.reInitialize(Float.parseFloat(args[1]));
        } else if (eventId.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = Boolean.parseBoolean(args[1]);
        } else if (eventId.equalsIgnoreCase("followCamera")) {
            this.followCamera = args[0].equals("true");
        } else if (eventId.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBulletsCreated();
        }

    }

    /**
     * Centres a width by height box on the position; integer division halves odd sizes down, e.g.
     * a width of 51 gives 25 on each side.
     */
    @Override
    public void updateObjectBounds() {
        try {
            left = this.position.x - width / 2;
            right = this.position.x + width / 2;
            top = this.position.y - height / 2;
            bottom = this.position.y + height / 2;
        } catch (Exception e) {
            Debug.print("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    /**
     * The UID comparison means that only the spawner's own muzzle frees the slot; other VFX passed
     * to the callbacks are ignored.
     */
    private void popCurrentActiveMuzzle(Entity entity) {
        if (this.currentActiveMuzzle != null)
            if (entity.UID == this.currentActiveMuzzle.UID) this.currentActiveMuzzle = null;
    }

    // CALLBACKS AND EVENTS
    @Override
    public void onVFXComplete(VFX vfx, int hash) {
        popCurrentActiveMuzzle(vfx);
    }

    @Override
    public void onVFXEvent(VFX vfx, int id, float eventTime, String eventName) {
        popCurrentActiveMuzzle(vfx);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX vfx, int hash) {
        popCurrentActiveMuzzle(vfx);

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int hash) {
        this.popCurrentActiveMuzzle(vfx);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int id, float eventTime, String eventName) {
        this.popCurrentActiveMuzzle(vfx);
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int hash) {
        popCurrentActiveMuzzle(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX vfx, int id, float eventTime, String eventName) {
        popCurrentActiveMuzzle(vfx);
    }

    /**
     * Marks the spawner as global on every check before delegating to the base test.
     */
    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(updateRect);

    }

    /**
     * Runs after every map entity exists, so name lookups succeed. bulletSpawnerToActivate has the
     * form "delay-name", with "null" as the name to disable chaining; the lookup adds namespace
     * and tries the entity table before the spawner table.
     */
    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String[] parts = Utility.split(this.readConfigString("bulletSpawnerToActivate"), "-");
        if (!parts[1].equals("null")) {
            spawnedBullets = new ArrayList<>();
            bulletSubSpawnerTimer = new Timer(Float.parseFloat(parts[0]));
            bulletSpawnerToActivateOnTimer = (BulletSpawner) PolygonMap.entityNameTable.get(parts[1] + namespace);
            if (bulletSpawnerToActivateOnTimer == null) {
                bulletSpawnerToActivateOnTimer = PolygonMap.BulletSpawnerNameTable.get(parts[1] + namespace);
            }
        }
        //changeSpeed 5-2,5-2,
        String val = this.readConfigString("changeSpeed");
        if (val != null) {
            timeVsSpeeds = new DictionaryKeyValue<>();
            this.changeSpeedTimes = new TreeSet<>();
            spawnedBullets = new ArrayList<>();
            String[] items = Utility.split(val, ",");
            float time = 0;
            for (int i = 0; i < items.length; i++) {
                parts = Utility.split(items[i], "-");
                if (!parts[1].equals("null")) {
                    time += Float.parseFloat(parts[0]);
                    float speed = Float.parseFloat(parts[1]);
                    changeSpeedTimes.add(time);
                    this.timeVsSpeeds.put(time, speed);
                }
            }

            // The earliest time becomes the first timer period and leaves the set, so the set
            // always holds only the later steps.
            if (changeSpeedTimes.size() > 0) {
                changeSpeedTimer = new Timer(changeSpeedTimes.first());
                changeSpeedTimes.remove(changeSpeedTimes.first());
            }
        }
        boolean addLaser = Boolean.parseBoolean(this.readConfigString("spawnLaser"));
        String anticipation = this.readConfigString("laserAnticipation");


        if (addLaser) {
            // 100 is the parent entity ID for which the laser is inverted
            boolean invert = this.parent.ID == 100;
            // 77 is the laser beam entity ID
            laserBeam = new LaserBeam(77, entityMapInfo, damage, invert, PlatformService.getString(animationHash), anticipation, impactVFXData);
            laserBeam.startingPosition = new Point(this.position.x, this.position.y);
            laserBeam.targetPosition = new Point(this.position.x, this.position.y);

            PolygonMap.getInstance().addToEntityList(laserBeam);
            laserBeam.shouldDrawLines(true);
            laserLength = Integer.parseInt(this.readConfigString("laserLenght"));

        }
    }

    /**
     * Builds a quad from the spawner along its rotation; rotation 0 with length 800 ends at (x +
     * 800, y). Each corner is offset perpendicular to the beam by thickness, e.g. an animation
     * height of 64 at scale 1 gives 16, so the quad is 32 wide.
     */
    private void updateCollision() {
        if (laserBeam == null) return;
        laserBeam.hide = false;
        float ex = this.position.x + laserLength;
        float ey = this.position.y;
        float sx = this.position.x;
        float sy = this.position.y;
        float rotatedX = Utility.getRotatedPointX(sx, sy, ex, ey, rotation);
        ey = Utility.getRotatedPointY(sx, sy, ex, ey, rotation);
        ex = rotatedX;

        if (this.parent.ID == 100) {
            ey = CameraController.getCameraRectTop();
        }

        laserBeam.startingPosition.x = sx;
        // The drawn start is nudged 10 units down, while the collision quad below stays anchored
        // at the unshifted start.
        laserBeam.startingPosition.y = sy + 10;
        laserBeam.targetPosition.x = ex;
        laserBeam.targetPosition.y = ey;

        int thickness = (int) ((this.laserBeam.animation.getHeight() * this.entityMapInfo.scale[1])) / 4;
        float angle = Utility.getInverseTan((sy - ey) / (sx - ex));

        float thickX = thickness * Utility.getSin(angle);
        float thickY = thickness * Utility.getCos(angle);


        CollisionPoly poly = this.laserBeam.collision.collisionPoly;
        float dipX = ex - sx;
        float dipY = ey - sy;

        // Vertices are relative to the start point, which is stored separately in poly.position.
        poly.vertices[0].x = 0 - thickX;
        poly.vertices[0].y = 0 + thickY;

        poly.vertices[1].x = 0 + thickX;
        poly.vertices[1].y = 0 - thickY;


        poly.vertices[2].x = dipX + thickX;
        poly.vertices[2].y = dipY - thickY;

        poly.vertices[3].x = dipX - thickX;
        poly.vertices[3].y = dipY + thickY;

        poly.position[0] = sx;
        poly.position[1] = sy;

        this.laserBeam.updateObjectBounds();
    }

    /**
     * Removing the spawner also removes its laser and clears any active chain lightning.
     */
    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if (this.laserBeam != null) {
            laserBeam.setRemove(remove);
        }
        if (manager != null) {
            manager.clear();
        }
    }

    /**
     * Integer range for readMultiValue; getValue passes max + 1 as the upper bound, e.g. "1-5"
     * requests nextInt(1, 6).
     */
    class RangeInt implements MultiValueElement {
        private int min, max;

        public RangeInt(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public RangeInt(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);

        }

        @Override
        public float getValue() {
            return PlatformService.nextInt(min, max + 1);
        }
    }

    /**
     * Float range; getValue widens the upper bound by 0.1, e.g. "2f-4f" requests nextFloat(2,
     * 4.1).
     */
    class RangeFloat implements MultiValueElement {
        private float min, max;

        public RangeFloat(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public RangeFloat(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);

        }

        @Override
        public float getValue() {
            return PlatformService.nextFloat(min, max + 0.1f);
        }
    }

    /**
     * Constant entry used for single values and for the omnidirectional angles.
     */
    class SingleFloat implements MultiValueElement {
        float value;

        public SingleFloat(float i) {
            this.value = i;
        }

        public SingleFloat(String value) {
            this.value = Float.parseFloat(value);
        }

        @Override
        public float getValue() {
            return value;
        }
    }

    /**
     * One entry of a MultiValueList; each call may return a new random value.
     */
    interface MultiValueElement {
        float getValue();
    }

    /**
     * Round-robin list: getNextValue takes the element at index, advances index and wraps to 0
     * after the last, so three elements are used 0, 1, 2, 0; each call evaluates that element
     * afresh.
     */
    class MultiValueList {
        ArrayList<MultiValueElement> elements;
        int index;

        public float getNextValue() {
            MultiValueElement element = elements.elementAt(index);
            index += 1;
            if (index >= elements.size()) {
                index = 0;
            }
            return element.getValue();
        }

        public void addElement(MultiValueElement element) {
            if (elements == null)
                elements = new ArrayList<MultiValueElement>();
            elements.addElement(element);
        }
    }
}
