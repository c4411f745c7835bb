/*
 * Abstract base for every game object: it reads per-object settings from an EntityMapInfo, holds
 * position, velocity, scale, tint, HP and draw order, and links entities into parent–child trees
 * that move together. Its lifecycle runs through create, createdAllObjects, wakeUp or sleep,
 * updateEntity each frame, then destroy and deallocateEntity; createdAllObjects resolves other
 * entities by name through PolygonMap.entityNameTable. Each frame updateEntity runs either the
 * subclass update or, while a cinematic owns the entity, its EntityTimeLineManager, and then
 * drives delayedUpdate, child movement, health bars and draw order. Spine animation events enter
 * through animationEventOfSkeleton, which spawns or stops VFX, fires mapped switches and bullet
 * spawners, starts trails or changes animation before passing the rest to the subclass. Big health
 * bars are shared through static ViewGameplay slots and matched back to their entity by UID.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.ObjectBottom;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

/*
 *   Base class of the game's entities.
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {
    /**
     * Values for cinematicUpdateType: the first makes cinematicUpdateEntity advance only animation
     * and collision after the timeline, and the second runs the full subclass update; the default
     * -1 lets the timeline alone move the entity.
     */
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;

    /**
     * Shared counter behind UID; each constructed entity takes the current value and increments
     * it, so the first entity gets 0, the next 1, and so on.
     */
    private static int nextUID = 0;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public boolean FollowPlayerX;
    /**
     * Only set when FollowPlayerX is turned on; setFollowPlayerX uses 0.5 when the attribute is
     * missing or is not a number.
     */
    public float FollowPlayerXLerp;
    public final int UID;
    public Integer UIDInteger;
    public int ID, type;
    public int order_in_wave;
    public Wave parentWave;
    public GameObject gameObject;
    public Enemy enemy;
    public Bullet bullet;
    public float bottom, top, left, right;
    public float currentHP, maxHP, damage;
    public float movementSpeed;
    public boolean killBulletsOnDie;
    public boolean isOnGround;
    public Point velocity, position;
    public float rotation = 0;
    public String name;
    public String[] spawnPointsFromWave;
    public boolean isPlatform;
    public CollisionPoly aboveCollisionPoly;
    public CollisionPoly belowCollisionPoly;
    public CollisionPoly sideCollisionPoly;
    public boolean shouldSnapOnEdgeVertex;
    public boolean doesShockDamage;
    public boolean doesEnvironmentalDamage;
    public boolean isCinematicPlaying;
    public ArrayList<EntityLifecycleListener> listenerList = new ArrayList<>();
    public boolean isAcidBody;
    public boolean lastFrameUpdated;
    public boolean isEnemy;
    public ArrayList<String> childrenName;
    public EntityMapInfo entityMapInfo, storedEntityMapInfo;
    public PathWay pathWay;
    public int[] cellID;
    /**
     * Starts at 0; setPathAttributes overwrites it only for pingPong or once, and changePathType
     * overwrites it at runtime.
     */
    public int pathType = 0;
    public boolean isSelected;
    public boolean isInsideSoundRect;
    public boolean keepAlive;
    public boolean hide;
    /**
     * Snapshot taken by saveOldParameters before movement; updateChildren subtracts these from the
     * current values to get the delta it passes to children.
     */
    public float oldX, oldY, oldRotation;
    public boolean moveWithPlayer;
    /**
     * The constructor, removeChild and setParent fall back to InvalidEntity rather than null, and
     * the parenting code treats a parent whose ID is -1 as having no parent.
     */
    public Entity parent;
    public ArrayList<Entity> childrenList;
    public EntityTimeLineManager currentEntityTimeLineManager;
    /**
     * Timeline managers keyed by cinematic UID, filled by addCinematicData; onCinematicStarted
     * picks the current one from here.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> entityTimeLineManagerCollection = new DictionaryKeyValue<>();
    public Animation animation;
    /**
     * baseDrawOrder is captured from the initDrawOrder value in createdAllObjects, and drawOrder
     * is rebuilt from it every frame by setDrawOrderAccToBottom.
     */
    public float baseDrawOrder, drawOrder;
    public boolean targetable;
    public boolean hideUpdateAndPaint;
    public boolean isInDecoList;
    public boolean ignoreGUIListFlagAfterAdding;
    public boolean isBullet;
    public float volume = 1f;
    public float maxVolume = 1f;
    public DictionaryKeyValue<Integer, Long> soundIDInstanceTable = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> ALLsoundIDInstanceTable = new DictionaryKeyValue<>();
    public float prevKeyFrameVolume = 1f;
    public boolean isGlobalEntity;
    public float xpMultiplier = 1;
    public HealthBar healthBar;
    public int randomlyPickedSoundIndex = -1;
    public boolean isDisabled;
    public Bone parentBone;
    public Bone feetBone;
    public ObjectBottom objectBottomForDrawOrder;
    public Slot slotParent;
    public String parentNameFromMap;
    public boolean enemyNotNormalSpawn;
    public boolean isClickable;
    public boolean avoidCells;
    public Bone targetBoneChaserBullet;
    /**
     * Re-entry guard for _deallocateClass, which recurses into parent and children that point back
     * at this entity.
     */
    boolean blockDeallocation = false;
    public Point setUpScale, setUpRotation;
    public Color tintColor;
    private boolean remove;
    /**
     * Set after the first VFX is spawned from a Spine event; from then on, events with a negative
     * loopCount spawn nothing.
     */
    private boolean AfterDieVFXTriggered;
    /**
     * VFX spawned from Spine events, keyed by "animName/boneName", so a second spawn on the same
     * key can retire the first and destroy can stop them all.
     */
    private DictionaryKeyValue<String, Entity> vfxFromSpineEventsTable;
    /**
     * Stays -1 until set from the map or through setCinematicUpdateType; compared against the two
     * CINEMATIC_UPDATE_TYPE constants.
     */
    private int cinematicUpdateType = -1;
    private float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
    /**
     * delayedUpdate runs once every this many updateEntity calls; 1 means every frame.
     */
    private int delayedUpdateFactor = 1;
    public int updateCounter;
    public int framesToSkip = 0;
    public float deltaTime;
    public ArrayList<String> entityProperiesDebug;
    public Entity[] tutsEntitiesToDraw;
    private boolean useVolumeScaling;
    private boolean createVFXFromSpine;
    public ArrayList<NodeV2> currentPathV2;
    public float damageTakenMultiplier = 1.0f;
    public boolean isAdditiveAnim;
    public boolean showWarningLine;
    public boolean showTimelineVFX;
    public boolean isDrone;
    public boolean isGUIEntity;
    public boolean canGivePowerUp;

    /**
     * True only when there is a game object that carries a collision.
     */
    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    /**
     * Created only by the map-info constructor; with the no-arg constructor it stays null.
     */
    private ArrayList<Point> waitressTargetPositionArrayList;

    /**
     * Gives each entity its UID, zero Points for position and velocity, default scale and rotation
     * Points, a white tint and the lookup tables used by animation events; the other constructor
     * adds everything that comes from the map.
     */
    public Entity() {
        UID = nextUID++;
        this.UIDInteger = UID;

        position = new Point();
        velocity = new Point();

        // resets Parent to invalid
        setParentInvalid();

        setUpScale = new Point(1.0f, 1.0f, 1.0f);
        setUpRotation = new Point();
        tintColor = new Color(1, 1, 1, 1);
        vfxFromSpineEventsTable = new DictionaryKeyValue<>();
        switchesToActivateOnAnimEvent = new DictionaryKeyValue<>();
        bulletSpawnerToActivateOnAnimEvent = new DictionaryKeyValue<>();
        deltaTime = 1.0f;
        entityProperiesDebug = new ArrayList<>();
        useVolumeScaling = true;
        createVFXFromSpine = true;

        showTimelineVFX(true);

        currentPathV2 = new ArrayList<>();
    }

    public Entity(EntityMapInfo mapEntity) {

        this();
        // entityMapInfo has to be set before initDrawOrder, which reads its z position.
        this.entityMapInfo = mapEntity;
        try {
            // A failure here only prints its stack trace, leaving drawOrder at 0.
            initDrawOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        storedEntityMapInfo = mapEntity;
        name = mapEntity.name;
        // setPosition builds a new Point that replaces the one from this(); getHealthBar runs
        // afterwards, so the health bar receives that new Point.
        setPosition(mapEntity.position);
        rotation = mapEntity.rotation[2];

        // Only X and Y come from the map; Z stays at 1.
        setScale(mapEntity.scale[0], mapEntity.scale[1]);

        /* Apply separate Scaling only in Y Direction, for the Steam Entity */
        if (mapEntity.attributes.containsKey("steamScaleY")) {
            // Keeps the X scale just set and overrides only Y.
            setScale(getScaleX(), Float.parseFloat(mapEntity.attributes.get("steamScaleY")));
        }

        velocity = new Point(0, 0);
        damageTakenMultiplier = 1.0f;

        setTintFromMapInfo(mapEntity);

        setParentName(mapEntity.attributes); //sets Parent name of the object, If any in attributes
        healthBar = getHealthBar(mapEntity);
        setPathAttributes(mapEntity);
        setVolumeAttribute(mapEntity);

        // An unrecognised cinematicUpdateType string leaves the -1 default.
        setCinematicUpdateType(mapEntity);

        setSpawnPosition(mapEntity);

        setFollowPlayerX(mapEntity);

        // Reads mapEntityData rather than attributes, and treats missing data as false.
        isGUIEntity = mapEntity.mapEntityData != null && mapEntity.mapEntityData.get("isGUIEntity", "false").equalsIgnoreCase("true");

        if(mapEntity.attributes.containsKey("removeForSteam")) {
            // Only the remove flag is set here; shouldRemove reports it.
            setRemove(true);
        }

        if (mapEntity.attributes.containsKey("givePowerUp")) {
            canGivePowerUp = true;
        }

        waitressTargetPositionArrayList = new ArrayList<>();
    }

    /**
     * Returns 1 at initialDistance falling to 0 at finalDistance, clamped to [0, 1]
     */
    public static float getVolumeFactor(float finalDistance, float initialDistance, float value) {
        // With initialDistance 200, finalDistance 100 and value 150 the raw factor is 1 - (-50 /
        // -100) = 0.5.
        return Utility.clamp(0, 1, 1 - (value - initialDistance) / (finalDistance - initialDistance));
    }

    //Upscaling conditions check for Textures
    public static void upScaleTexture(Bitmap bmp) {
        // Only the gameplay map type upscales; for any other map the texture is untouched.
        if (PolygonMap.getInstance().type != PolygonMap.TYPE_GAMEPLAY) {
            return;
        }
        // Reuses the downscale routine with a ratio of 2, so a 300x150 bitmap ends up with a
        // 600x300 sprite.
        downScaleTexture(bmp, 2.0f);
    }

    //Downscalling conditions check for Textures
    public static void downScaleTexture(Bitmap bmp, float renderRatio) {
        // The downscaled flag limits scaling to once per bitmap, so a second call cannot resize
        // the sprite again.
        if (bmp.downscaled) {
            return;
        }
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        // Two thirds of the width. A width of 300 gives 200.0, whose remainder by 200 is 0, so
        // downscaleLoss is 0; a width of 100 gives 66.67, remainder 0.67, so downscaleLoss is 0.4.
        float defaultVal = 2 * width / (float) 3;
        //Check If scaling results into  Float Value.
        boolean isNotMultiWidth = ((defaultVal % (int) defaultVal) != 0);
        bmp.downscaleLoss = isNotMultiWidth ? 0.4f : 0.0f;

        // Only the sprite's size changes, scaled by renderRatio.
        bmp.sprite.setSize(width * renderRatio, height * renderRatio);
        bmp.downscaled = true;
    }

    public static void downScaleTexture(Bitmap bmp) {
    }

    public static void _deallocateStatic() {
    }

    public void setTintFromMapInfo(EntityMapInfo mapEntity) {  //To Set The tint Color for Entity
        // Map tint is stored as RGBA in indices 0 to 3.
        tintColor = new Color(mapEntity.tintColor[0], mapEntity.tintColor[1], mapEntity.tintColor[2], mapEntity.tintColor[3]);
    }

    private void switchAnimEvent(String event) {   //Parsing event something like  switchEvent,switchName
        // For the event "switchEvent,door1", data[1] is "door1", which must be a key built by
        // parseSwitchesToActivateOnAnimEvent; an unknown key does nothing.
        String[] data = event.split(",");
        Switch_v2 switchObj = switchesToActivateOnAnimEvent.get(data[1]);
        if (switchObj != null) {
            switchObj.activate();
        }
    }

    public void _deallocateClass() {
        // Parent and children deallocate in turn and reach back to this entity; the flag makes
        // that inner call return at once.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (entityMapInfo != null) {
            entityMapInfo._deallocateClass();
        }
        entityMapInfo = null;
        if (storedEntityMapInfo != null) {
            storedEntityMapInfo._deallocateClass();
        }
        storedEntityMapInfo = null;

        if (switchesToActivateOnAnimEvent != null) {
            // Each mapped switch is deallocated before the table is cleared and dropped.
            for (Iterator<String> i = switchesToActivateOnAnimEvent.getIterator(); i.moveNext(); ) {
                if (switchesToActivateOnAnimEvent.get(i.currentElement()) != null) {
                    switchesToActivateOnAnimEvent.get(i.currentElement())._deallocateClass();
                }
            }
            switchesToActivateOnAnimEvent.clear();
        }

        switchesToActivateOnAnimEvent = null;

        if (bulletSpawnerToActivateOnAnimEvent != null) {
            for (Iterator<String> i = bulletSpawnerToActivateOnAnimEvent.getIterator(); i.moveNext(); ) {
                if (bulletSpawnerToActivateOnAnimEvent.get(i.currentElement()) != null) {
                    bulletSpawnerToActivateOnAnimEvent.get(i.currentElement())._deallocateClass();
                }
            }
            bulletSpawnerToActivateOnAnimEvent.clear();
        }

        bulletSpawnerToActivateOnAnimEvent = null;

        if (gameObject != null) {
            gameObject._deallocateClass();
        }

        gameObject = null;
        if (position != null) {
            position._deallocateClass();
        }
        position = null;
        if (velocity != null) {
            velocity._deallocateClass();
        }
        velocity = null;
        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;
        if (bullet != null) {
            bullet._deallocateClass();
        }

        bullet = null;
        tintColor = null;
        if (pathWay != null) {
            pathWay._deallocateClass();
        }
        pathWay = null;
        // Deallocation spreads up to the parent and down to every child, so freeing one entity
        // frees the tree it is linked into.
        if (parent != null) {
            parent._deallocateClass();
        }
        parent = null;

        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.elementAt(i) != null) {
                    childrenList.elementAt(i)._deallocateClass();
                }
            }
            childrenList.removeAllElements();

        }
        childrenList = null;
        if (childrenName != null) {
            childrenName.removeAllElements();
        }
        childrenName = null;
        cellID = null;
        if (listenerList != null) {
            listenerList.removeAllElements();
        }
        listenerList = null;

        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager._deallocateClass();
        }
        currentEntityTimeLineManager = null;

        if (setUpRotation != null){
            setUpRotation._deallocateClass();
        }
        setUpRotation = null;

        if (setUpScale != null){
            setUpScale._deallocateClass();
        }
        setUpScale = null;

        spawnPointsFromWave = null;
        if(parentWave != null) {
            parentWave._deallocateClass();
        }
        parentWave = null;

        targetBoneChaserBullet = null;
        if (healthBar != null){
            healthBar._deallocateClass();
        }
        healthBar = null;

        // Cleared at the end so the entity can be deallocated again later.
        blockDeallocation = false;
    }

    public void resetHP(float value){
        // Sets both current and maximum HP, so the entity starts at full health.
        currentHP = value;
        maxHP = value;
    }

    public void setVolumeAttribute(EntityMapInfo mapEntity) {
        // maxVolume keeps its value, 1 by default, when the attribute is absent; useVolumeScaling
        // is true when its attribute is missing, and otherwise only when it reads "true" in any
        // case.
        maxVolume = mapEntity.attributes.containsKey("maxVolume") ?
                Float.parseFloat(mapEntity.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(mapEntity.attributes.get("useVolumeScaling", "true"));
    }

    /**
     * Returns null unless showHPBar is present, whose value becomes the bar type; bossBar turns on
     * only for "true", and fadeOut stays on unless fadeOutBar is given as something other than
     * "true".
     */
    public HealthBar getHealthBar(EntityMapInfo mapEntity) {
        HealthBar hb = null;
        if (mapEntity.attributes.containsKey("showHPBar")) {
            hb = new HealthBar(this, mapEntity.attributes.get("showHPBar"), position);
            if (mapEntity.attributes.get("bossBar", "false").equals("true")) {
                hb.bossBar = true;
            }
            if (mapEntity.attributes.get("fadeOutBar", "true").equals("true")) {
                hb.fadeOut = true;
            }
        }
        return hb;
    }

    protected void setKeepAlive(){

        // Registers with the map's keep-alive list only when keepAlive reads true; entityMapInfo
        // has to be set.
        keepAlive = (Boolean.parseBoolean(entityMapInfo.attributes.get("keepAlive", "false")));
        if (keepAlive) {
            PolygonMap.getInstance().addToKeepAliveList(this);
        }
    }

    public void giveHealthBar(String type, Bone healthBarBone) {
        healthBar = new HealthBar(this, type, position, healthBarBone);
    }

    public void setCinematicUpdateType(EntityMapInfo mapEntity) {
        String cinematicUpdateType = mapEntity.attributes.get("cinematicUpdateType", null);
        if (cinematicUpdateType == null) {
            setCinematicUpdateType(-1);
        } else if (cinematicUpdateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (cinematicUpdateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    public void setSpawnPosition(EntityMapInfo mapEntity) {
        // Only "true" or "false" in any case change the flag; a missing value clears it and any
        // other text leaves it as it was. The Y attribute below follows the same rule.
        String atPlayerX = mapEntity.attributes.get("spawnAtPlayerX", null);
        if (atPlayerX == null) {
            SpawnAtPlayerX = false;
        } else if (atPlayerX.equalsIgnoreCase("true")) {
            SpawnAtPlayerX = true;
        } else if (atPlayerX.equalsIgnoreCase("false")) {
            SpawnAtPlayerX = false;
        }

        String atPlayerY = mapEntity.attributes.get("spawnAtPlayerY", null);
        if (atPlayerY == null) {
            SpawnAtPlayerY = false;
        } else if (atPlayerY.equalsIgnoreCase("true")) {
            SpawnAtPlayerY = true;
        } else if (atPlayerY.equalsIgnoreCase("false")) {
            SpawnAtPlayerY = false;
        }

    }

    public void setFollowPlayerX(EntityMapInfo mapEntity) {
        // A missing attribute clears the flag, "true" sets it and reads the lerp, "false" clears
        // it, and any other text leaves the flag unchanged.
        String followPlayerX = mapEntity.attributes.get("followPlayerX", null);
        if (followPlayerX == null) {
            FollowPlayerX = false;
        } else if (followPlayerX.equalsIgnoreCase("true")) {
            FollowPlayerX = true;

            String lerp = mapEntity.attributes.get("followPlayerXLerp", null);
            try {
                if (lerp != null) {
                    FollowPlayerXLerp = Float.parseFloat(lerp);
                } else {
                    FollowPlayerXLerp = 0.5f;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                FollowPlayerXLerp = 0.5f;
            }
        } else if (followPlayerX.equalsIgnoreCase("false")) {
            FollowPlayerX = false;
        }
    }

    public void setCinematicUpdateType(int type) {
        cinematicUpdateType = type;
    }

    private void setPathAttributes(EntityMapInfo mapEntity) {
        shouldSnapOnEdgeVertex = mapEntity.attributes.containsKey("snapToEdge");
        // A missing pathType counts as "loop"; that value and any value other than pingPong or
        // once leave pathType untouched.
        String type = mapEntity.attributes.containsKey("pathType") ? mapEntity.attributes.get("pathType") : "loop";
        if (type.equalsIgnoreCase("pingPong")) {
            pathType = PathWay.FOLLOW_PATH_PING_PONG;
        } else if (type.equalsIgnoreCase("once")) {
            pathType = PathWay.FOLLOW_ONCE;
        }
    }

    public void setPosition(float[] position) {     //Giving the Position To Entity
        // Replaces the Point object instead of writing into the current one.
        this.position = new Point(position);
    }

    public void setParentInvalid() {
        // InvalidEntity acts as the no-parent marker, so code such as isAncestor and
        // breakFromParent can use parent directly.
        parent = InvalidEntity.getInstance();
    }

    public void initDrawOrder() {

        // The integer part of z plus ".0" plus the UID is parsed back as a float: z 5.7 and UID 12
        // give "5.012", so 5.012; z -2.3 gives -2.012.
        drawOrder = Float.parseFloat((int) entityMapInfo.position[2] + ".0" + UID);
    }

    public final void create() {
        // The subclass hook runs first, then the listeners registered so far receive onCreate.
        onCreate();
        notifyOnCreate();
    }

    public final void createdAllObjects() {
        // Captures the draw order from initDrawOrder before setDrawOrderAccToBottom starts adding
        // bottom offsets each frame.
        baseDrawOrder = drawOrder;
        Debug.print("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();

        // These lookups resolve names in PolygonMap.entityNameTable, so they depend on the target
        // entities being registered already.
        parseSwitchesToActivateOnAnimEvent();
        parseBulletSpawnersToActivateOnAnimEvent();

        // The parent bone lookup needs the parent's skeleton; bounds and the foot bone follow, so
        // the first update can derive draw order from them.
        checkForParentBone();

        /*set bottom top left and right ready*/
        updateObjectBounds();

        /*search the foot bone for it*/
        searchForFootBone();
    }

    private void checkForParentBone() {

        // Keeps a bone that was set earlier.
        if (parentBone != null) return;

        // Nothing happens unless the parent has an animation and the map names a parentBone; a
        // named bone that the skeleton lacks stops loading with a RuntimeException.
        if (parent.animation != null && entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone")) {
            String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
            parentBone = parent.animation.skeletonAnimation.skeleton.findBone(boneName);

            if (parentBone == null) {
                throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
            }
        }
    }

    private void parseBulletSpawnersToActivateOnAnimEvent() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            // "---" stands for an absent attribute. The value is a comma list of key-name pairs:
            // "fire-spawnerA,burst-spawnerB" maps key "fire" to the entity named spawnerA, which
            // bulletSpawnerAnimEvent activates on the event "bulletSpawnerEvent,fire".
            String bulletSpawner = entityMapInfo.attributes.get("bulletSpawnerToActivate", "---");
            switch (bulletSpawner) {
                case "---":
                    break;
                default:
                    String[] bulletSpawnerToActive = bulletSpawner.split(",");
                    for (String bulletSpawnerName : bulletSpawnerToActive) {
                        String[] mapping = bulletSpawnerName.split("-");
                        // The entity found under the name is cast to BulletSpawner, so the named
                        // entity has to be one.
                        bulletSpawnerToActivateOnAnimEvent.put(mapping[0], (BulletSpawner) PolygonMap.entityNameTable.get(mapping[1]));
                    }
                    break;
            }
        }
    }

    /**
     * Keyed by the event suffix, filled in createdAllObjects, and each value is deallocated in
     * _deallocateClass.
     */
    public DictionaryKeyValue<String, Switch_v2> switchesToActivateOnAnimEvent;
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawnerToActivateOnAnimEvent;

    private void parseSwitchesToActivateOnAnimEvent() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            // Same format as the bullet spawners: "a-lever1" maps key "a" to the Switch_v2 named
            // lever1, which the event "switchEvent,a" activates.
            String switchName = entityMapInfo.attributes.get("switchToActivate", "---");
            switch (switchName) {
                case "---":
                    break;

                default:
                    String[] switchesAsName = switchName.split(",");
                    for (String name : switchesAsName) {
                        String[] mapping = name.split("-");
                        switchesToActivateOnAnimEvent.put(mapping[0], (Switch_v2) PolygonMap.entityNameTable.get(mapping[1]));
                    }
                    break;
            }
        }
    }

    public final void wakeUp() {
        // wasUpdatedLastFrame reports true from here until sleep.
        this.lastFrameUpdated = true;
        onAwake();

        if (healthBar != null) {
            // Only small bars are shown on wake; the "hpBarVisible" switch event shows every type
            // except small.
            if (healthBar.hpBarType == Constants.SHOW_HP_BAR.SMALL_TYPE) {
                displayHealthBar();
            }
        }
    }

    private void displayHealthBar() {
        healthBar.setHPBarInScreen();
        // Big bars move into the shared ViewGameplay slots and the field is nulled; from then on
        // updateHealthBars finds them by UID.
        if (healthBar.hpBarType == Constants.SHOW_HP_BAR.BIG_TYPE) {

            ViewGameplay.rightSideHeathBar = healthBar;
            healthBar = null;

        } else if (healthBar.hpBarType == Constants.SHOW_HP_BAR.BIG_TYPE_LEFT) {
            ViewGameplay.leftSideHealthBar = healthBar;
            healthBar = null;
        }
    }

    public final void sleep() {
        this.lastFrameUpdated = false;
        onSleep();
    }

    public final void destroy() {
        // Slot links come off first, then VFX spawned from Spine events are retired, sounds stop,
        // the subclass cleans up, shared health bars are released, listeners receive onDestroy and
        // cinematic links are cut.
        disconnectFromSlotParent();
        disconnectSlotChildren();

        for (Iterator<String> i = vfxFromSpineEventsTable.getIterator(); i.moveNext(); ) {
            String key = i.currentElement();
            Entity vfx = vfxFromSpineEventsTable.get(key);
            // Entities with ID 354 are cast to ParticleFX and only stop emitting, removing
            // themselves when done; ID 433 is cast to SpriteVFX; all others are flagged for
            // removal at once.
            if (vfx.ID == 354) {
                ((ParticleFX) vfx).stopEmission();
                ((ParticleFX) vfx).setRemoveOnEmissionComplete();
            } else if (vfx.ID == 433) {
                // only endlessly looping sprite VFX are removed
                if (((SpriteVFX) vfx).loopCount == -1) {
                    vfx.setRemove(true);
                }
            }
            else {
                vfx.setRemove(true);
            }
        }
        stopSpineSounds();
        onDestroy();

        checkForRemoveBigHealthBar();

        notifyOnDestroy();
        removeFromCinematicTimeLines();
    }

    private void disconnectSlotChildren() {
    }

    public void searchForFootBone() {
        if ((animation != null) && (animation.skeletonAnimation != null)) {
            // Looks for a bone named exactly "feet"; if it is missing feetBone is null and draw
            // order falls back to bottom.
            feetBone = animation.skeletonAnimation.skeleton.findBone("feet");
        }
    }

    private void checkForRemoveBigHealthBar() {
        // A shared big bar is released only when this entity's HP is at or below zero and the
        // bar's UID matches; an entity with HP left keeps its bar even on destroy.
        if ((currentHP <= 0) && (ViewGameplay.rightSideHeathBar != null)) {
            if (ViewGameplay.rightSideHeathBar.entity.UID == this.UID) {
                ViewGameplay.rightSideHeathBar = null;
            }
        }

        if ((currentHP <= 0) && (ViewGameplay.leftSideHealthBar != null)) {
            if (ViewGameplay.leftSideHealthBar.entity.UID == this.UID) {
                ViewGameplay.leftSideHealthBar = null;
            }
        }
    }

    public void disconnectFromSlotParent() {

        if(slotParent != null){
            SpineSkeleton.removeChildEntity(slotParent, this);
            slotParent =null;
        }
    }

    public void removeFromCinematicTimeLines() {
        // Each cinematic drops this entity as an actor and the manager entry is removed through
        // the iterator, which leaves the collection empty.
        for (Iterator<Integer> i = entityTimeLineManagerCollection.getIterator(); i.moveNext(); ) {
            entityTimeLineManagerCollection.get(i.currentElement()).cinematic.removeActor(this);
            i.removeCurrentElement();
        }
        if (currentEntityTimeLineManager != null) {
            // A cinematic still marked as playing is dropped without calling
            // onCinematicFinishEvent.
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;

        }

    }

    /******************************************************
     * VIRTUAL METHODS
     ******************************************************/
    protected void onCreate() {
        createBubblesObj();
    }

    protected void createBubblesObj() {
         /*
            This function is used to make bubble entity while loading
         */
    }

    protected void onCreatedAllObjects() {

        // Splits entitiesToDrawForTuts on '|': "arrow|hand" fills a two-slot array from
        // entityNameTable. Any exception is only printed.
        if (entityMapInfo != null && entityMapInfo.attributes != null) {

            try {
                String vfxEvents = entityMapInfo.attributes.get("entitiesToDrawForTuts");
                if (vfxEvents != null) {
                    String[] entitiesName = Utility.split(vfxEvents, "\\|");
                    tutsEntitiesToDraw = new Entity[entitiesName.length];

                    for (int i = 0; i < entitiesName.length; i++) {
                        tutsEntitiesToDraw[i] = PolygonMap.entityNameTable.get(entitiesName[i]);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from updateEntity once every delayedUpdateFactor frames.
     */
    public abstract void delayedUpdate();

    protected void onAwake() {

    }

    protected void onSleep() {
        stopSoundsOnSleep();
    }

    public void stopSoundsOnSleep() {
        stopSpineSounds();
        stopCinematicTimeLineSounds();
    }

    public void onDestroy() {
        resetAnimations();
    }

    public boolean wasUpdatedLastFrame(){
        return lastFrameUpdated;
    }

    public void setVolume() {
        if (CameraController.isInitialized()) {
            setVolumeRelativeToCamera();
        }
    }

    //also does collision of Every Object.
    public abstract void update();

    public final void updateEntity() {

        // A selected entity is frozen completely: no update, children, health bars or draw order.
        if (isSelected) {
            return;
        }

        // Must come before any movement so that updateChildren below sees this frame's delta.
        saveOldParameters();
        setVolume();

        // A playing cinematic replaces the regular update; cinematicUpdateType decides whether
        // update still runs.
        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        // With a factor of 3 the counter goes 1, 2, 3, resets to 0 and calls delayedUpdate, so it
        // runs every third frame.
        if (++updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }

        // Children follow once the parent's own movement for the frame is done.
        updateChildren();

        updateHealthBars();
        // Draw order comes last, after the bottom, feet bone or object bottom have moved.
        setDrawOrderAccToBottom();
        checkForPowerUp();
    }

    protected void checkForPowerUp() {

    }

    protected void givePowerUp() {

    }

    private void updateHealthBars() {
        if (healthBar != null) {
            healthBar.update();
        } else if ((ViewGameplay.rightSideHeathBar != null) && (ViewGameplay.rightSideHeathBar.entity.UID == this.UID)) {
            ViewGameplay.rightSideHeathBar.update();
        } else if ((ViewGameplay.leftSideHealthBar != null) && (ViewGameplay.leftSideHealthBar.entity.UID == this.UID)) {
            ViewGameplay.leftSideHealthBar.update();
        }
        checkForRemoveBigHealthBar();
    }

    public void setDeltaTime(float dT) {
        // Also forwarded to the skeleton animation when one exists, so the skeleton uses the same
        // delta.
        this.deltaTime = dT;

        if (animation != null) {
            if (animation.skeletonAnimation != null) {
                animation.skeletonAnimation.setDeltaTime(deltaTime);
            }
        }
    }

    public void setVolumeRelativeToCamera() {
        // The base version ignores the camera and plays at maxVolume.
        volume = maxVolume;
    }

    //Checks whether object Inside Sound Rect to Prevent Setting Volume to Objects Out of Rectangle
    protected boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Stores the result in isInsideSoundRect as well as returning it.
        return isInsideSoundRect = areObjectBoundsInsideRect(rect);

    }

    //Base Class Default Function ,Implemented Only In OnScreenObjects
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // By default every entity counts as inside.
        return true;
    }

    //Volume factor along Y between the camera rect and the sound rect
    private float getCameraScaledVolumeY() {
        // When position.y is greater than the camera centre, the top bound goes through
        // getVolumeFactor between the camera rect bottom and the sound rect bottom; otherwise the
        // bottom bound goes between the camera rect Y and the sound rect Y.
        if (position.y > CameraController.getCameraCenterY()) {
            return (Entity.getVolumeFactor(CameraController.getCameraRectBottom(), PolygonMap.soundRect.getBottom(), getTopWithParallax()));
        } else {
            return (Entity.getVolumeFactor(CameraController.getCameraRectY(), PolygonMap.soundRect.getY(), getBottomWithParallax()));
        }
    }

    //Volume factor along X between the camera rect and the sound rect
    private float getCameraScaledVolumeX() {
        if (position.x > CameraController.getCameraCenterX()) {
            return (getVolumeFactor(CameraController.getCameraRectRight(), PolygonMap.soundRect.getRight(), getLeftWithParallax()));
        } else {
            return (getVolumeFactor(CameraController.getCameraCenterX(), PolygonMap.soundRect.getX(), getRightWithParallax()));
        }
    }

    public final void cinematicUpdateEntity() {
        // The before hook runs even when no timeline manager is set.
        updateBeforeCinematicTimeLineUpdate();

        if (currentEntityTimeLineManager == null) {
            return;
        }
        currentEntityTimeLineManager.update();

        // With the default type -1 neither branch applies, so only the timeline moves the entity.
        if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
            if (animation != null) {
                animation.updateFrame();
            }

            if (gameObject != null) {
                if (gameObject.collision != null) {
                    gameObject.collision.update();
                }
            }
        } else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
            // Physics mode runs the subclass update on top of the values the timeline just
            // applied.
            update();
        }

        updateAfterCinematicTimeLineUpdate();

    }

    public void updateBeforeCinematicTimeLineUpdate() {

    }

    public void updateAfterCinematicTimeLineUpdate() {

    }

    public void updateAnimAndCollOnReset() {

    }

    public void paintEntity(PolygonSpriteBatch spriteBatch, Point camPos) {
        // The debug list is rebuilt on every paint.
        entityProperiesDebug.removeAllElements();
        // Entities attached to a Spine slot are not painted from here.
        if (slotParent == null) {

            paintFromSlot(spriteBatch, camPos);
        }
        //printing properties on the screen
        if (Debug.showEntityProperties) {
            if (gameObject != null) {
                // HP and damage lines appear only for non-zero values, and only on entities with a
                // game object.
                if (maxHP != 0) {
                    entityProperiesDebug.addElement("HP: " + currentHP + " / " + maxHP);
                }
                if (damage != 0) {
                    entityProperiesDebug.addElement("dmg: " + damage);
                }
            }

            //alternative to debug animation
            if (animation != null) {
                if (animation.skeletonAnimation != null) {
                    String currentAnimName = PlatformService.getString(animation.currentState);
                    if (currentAnimName != null) {
                        entityProperiesDebug.addElement("anim: " + currentAnimName);
                    }
                }
            }
        }
    }

    public abstract void paint(PolygonSpriteBatch spriteBatch, Point camPos);

    public void paintFromCache(PolygonSpriteBatch spriteBatch, Point camPos) {

    }

    public void paintFromSlot(PolygonSpriteBatch spriteBatch, Point camPos) {

        //blend mode
        if (ID == 9997){
            // ID 9997 gets GL_DST_COLOR, GL_ONE blending, which multiplies the source by what is
            // already drawn and adds the destination; every other entity uses normal alpha
            // blending. The setting stays on the batch after this call.
            spriteBatch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);

        } else {
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // While game objects are hidden for debugging, entities with a gameObject and the VFX,
        // AdditiveVFX and ParticleFX types are skipped; other entities still paint.
        if (Debug.hideGameObjects) {
            if (gameObject != null || this instanceof VFX || this instanceof AdditiveVFX || this instanceof ParticleFX) {
            } else {
                paint(spriteBatch, camPos);
            }
        } else {
            paint(spriteBatch, camPos);
        }
    }

    public void paintHealthBar(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (healthBar != null) {
            healthBar.paint(spriteBatch, camPos);
        }
    }

    public final void entityPaintDebug(PolygonSpriteBatch spriteBatch, Point camPos) {
        paintDebug(spriteBatch, camPos);

        if (isSelected) {
            // Selection box in translucent green over the bounds, offset by the camera.
            Bitmap.fillColor(spriteBatch, left - camPos.x, top - camPos.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
        }

        // Red lines to each waitress target, drawn only with debugging on and the list present.
        for (int i = 0; Debug.enabled && waitressTargetPositionArrayList != null && i < waitressTargetPositionArrayList.size(); i++) {
            Point target = waitressTargetPositionArrayList.elementAt(i);
            Bitmap.drawLine(spriteBatch, position.x, position.y, target.x, target.y, 2, 255, 0, 0, 255, camPos);
        }

        if (Debug.enabled && objectBottomForDrawOrder != null) {
            Bitmap.drawLine(spriteBatch, position.x, position.y, objectBottomForDrawOrder.position.x, objectBottomForDrawOrder.position.y, 2, 255, 255, 0, 255, camPos);
        }
    }

    protected void paintDebug(PolygonSpriteBatch spriteBatch, Point camPos) {

    }

    public void drawBounds(PolygonSpriteBatch spriteBatch, Point camPos) {
        boolean showGrid = Debug.showGrid;
    }

    public void drawBoundsDirectly(PolygonSpriteBatch spriteBatch, Point camPos) {
        Bitmap.drawLine(spriteBatch, left - camPos.x, top - camPos.y, left - camPos.x, bottom - camPos.y, 3, 255, 255, 0, 255);             //left
        Bitmap.drawLine(spriteBatch, right - camPos.x, top - camPos.y, right - camPos.x, bottom - camPos.y, 3, 255, 150, 0, 255);           //right
        Bitmap.drawLine(spriteBatch, right - camPos.x, top - camPos.y, left - camPos.x, top - camPos.y, 3, 64, 224, 208, 255);              //top
        Bitmap.drawLine(spriteBatch, right - camPos.x, bottom - camPos.y, left - camPos.x, bottom - camPos.y, 3, 0, 0, 255, 255);           //bottom
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point camPos) {

    }

    public void drawPosition(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (Debug.enabled) {
            Bitmap.drawPoint(spriteBatch, position, camPos);
        }
    }

    public boolean removeWithParent() {
        return true;
    }

    public boolean countAsWaveObject() {
        return true;
    }

    public boolean isCollisionWith(Collision collision) {
        return false;
    }

    public void clearCollisions() {

    }

    public PolygonFace[] getFaces() {
        return null;
    }

    public float getTutorialHeightOffset() {
        return 0.0f;
    }

    public float getTutorialWidthOffset() {
        return 0.0f;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getWidthForTutorial() {
        return 0.0f;
    }

    public void onExternalEvent(int type, Entity obj) {

    }

    public void onGUIExternalEvent(int eventID) {

    }

    public void onEdgeComplete(float x, float y) {
        // Only snapToEdge entities jump to the reported vertex; the others ignore it.
        if (shouldSnapOnEdgeVertex) {
            position.x = x;
            position.y = y;
        }
    }

    public void resetAnimations() {

    }

    public void deallocate() {

    }

    public boolean isPositionInsideRect(Rect rect) {
        // Strict comparisons, so a position lying exactly on an edge counts as outside.
        if (position.x > rect.getLeft() && position.x < rect.getRight() && position.y > rect.getTop() && position.y < rect.getBottom()) {
            return true;
        }
        return false;
    }

    public void setParentName(DictionaryKeyValue<String, String> attributes) {
        if (attributes.containsKey("parent")) {
            parentNameFromMap = attributes.get("parent");
        }
    }

    public void deallocateGameObject() {

    }

    public void setDrawOrderAccToBottom() {

        // The draw order source is the object bottom first, then the feet bone's world Y, then the
        // bottom bound.
        float accountableValue = bottom;

        if (objectBottomForDrawOrder != null) {
            accountableValue = objectBottomForDrawOrder.position.y;
        } else if (feetBone != null) {
            accountableValue = feetBone.getWorldY();
        }

        // Dividing by 1000 keeps the offset small: base 5.012 with a bottom at 300 gives 5.312.
        drawOrder = baseDrawOrder + accountableValue / 1000;
    }

    public void addChild(Entity child) {

        // Refuses a child that is already one of this entity's ancestors, which would close a loop
        // in the tree.
        if (isAncestor(child)) {
            return;
        }
        // Both lists are created together on the first child.
        if (childrenList == null) {
            childrenList = new ArrayList<Entity>();
            childrenName = new ArrayList<String>();
        }
        if (child.parent != null) {
            // A child with a real parent, one whose ID is not -1, is detached first, so it sits in
            // only one childrenList.
            if (child.parent.ID != -1) {
                child.breakFromParent();
            }
        }
        childrenList.addElement(child);
        childrenName.addElement(child.name);
        child.parent = this;

    }

    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }

    public void updateFromParent(float deltaX, float deltaY, float deltaRot, float sinDeltaRot, float cosDeltaRot) {

        // Saves the child's own old values so that its children receive the combined delta when
        // updateChildren runs at the end.
        saveOldParameters();

        // The child is first translated by the parent's movement, then rotated about the parent's
        // current position by the parent's rotation change.
        position.x = position.x + deltaX;
        position.y = position.y + deltaY;

        // sin and cos arrive precomputed from updateChildren and are shared by all siblings.
        float rotX = Utility.getRotatedPointX(parent.position.x, parent.position.y, position.x, position.y, sinDeltaRot, cosDeltaRot);
        float rotY = Utility.getRotatedPointY(parent.position.x, parent.position.y, position.x, position.y, sinDeltaRot, cosDeltaRot);

        float xTrans = rotX - position.x;
        float yTrans = rotY - position.y;

        // The child's own rotation is not changed, so its children receive only a translation,
        // including the part produced by the rotation.
        position.x = position.x + xTrans;
        position.y = position.y + yTrans;

        // A moved child with a game object is placed in its map grid cell again.
        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) {
                PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
            }

        }
        updateChildren();
    }

    public void updateFromParentEmpty() {
    }

    public void updateChildren() {

        if (childrenList == null) {
            return;
        }

        float deltaX = position.x - oldX;
        float deltaY = position.y - oldY;
        float deltaRot = rotation - oldRotation;

        // Nothing moved this frame, so children are left alone.
        if (deltaX == 0 && deltaRot == 0 && deltaY == 0) {
            return;
        }

        float sinDeltaRot = Utility.getSin(deltaRot);
        float cosDeltaRot = Utility.getCos(deltaRot);

        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.elementAt(i).updateFromParent(deltaX, deltaY, deltaRot, sinDeltaRot, cosDeltaRot);
        }
    }

    public void removeChild(Entity child) {
        if (childrenList != null) {
            childrenList.removeElement(child);
            childrenName.removeElement(child.name);
        }
        // The child is reset to InvalidEntity even when it was not in this list.
        child.setParentInvalid();
    }

    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            // walk backwards, breakFromParent removes the child from this list
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity child = childrenList.elementAt(i);
                // removeWithParent decides for each child: true, the default, marks it for removal
                // along with this entity, while false keeps it alive and only detaches it.
                if (child.removeWithParent()) {
                    child.setRemove(true);
                } else {
                    child.breakFromParent();
                }
            }
            childrenList.removeAllElements();
            childrenName.removeAllElements();
            childrenList = null;
            childrenName = null;
        }
        // Finally this entity detaches from its own parent.
        breakFromParent();
    }

    public void breakFromParent() {
        parentBone = null;
        parent.removeChild(this);
    }

    public boolean isAncestor(Entity child) {
        // Walks up the parent chain until it reaches a parent with ID -1, returning true if child
        // appears anywhere on the way.
        if (parent.ID == -1) {
            return false;
        }
        if (parent.equals(child)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        } else {
            return parent.isAncestor(child);
        }
    }

    public void onPathEndReached() {
        // Passes the notice down through the whole tree.
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.elementAt(i).onPathEndReached();
            }
        }
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    public void paintTrail(PolygonSpriteBatch spriteBatch, Point camPos) {

    }

    public void paintForTutorialGUI(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(spriteBatch, camPos);
            }
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(spriteBatch, camPos);
            }
        }
    }

    public void onPressedEventForTutorial(int x, int y, int pointer) {

    }

    public void onReleasedEventForTutorial(int x, int y, int pointer) {

    }

    public void updateObjectBounds() {

    }

    public void setFacing(int i) {

    }

    public boolean areaBoundsInside(GameObject gObj) {
        // Overlap test that takes top as the smaller y and bottom as the larger; edges that only
        // touch do not count.
        return top < gObj.bottom && bottom > gObj.top && left < gObj.right && right > gObj.left;
    }

    public void addChildren(ArrayList<Entity> entityList) {
        for (int i = 0; i < entityList.size(); i++) {
            addChild(entityList.elementAt(i));
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackNumber) {
        animationStateComplete(trackNumber);
    }

    @Override
    public void animationInterruptedOfSkeleton(int transNumber, int key) {

    }

    @Override
    public void animationEventOfSkeleton(int hashCide, float number, String eventName) {

        // Order: VFX spawn or stop, permanence particles, switch, bullet spawner, trail, then
        // either the animation change or the subclass animationEvent.
        checkForVfxCreationEvents2(hashCide, number, eventName);

        checkForPermenanceEvents(number, eventName);

        // contains() finds the marker anywhere in the name; the key after the first comma picks
        // the switch.
        if (eventName.contains("switchEvent")) {
            switchAnimEvent(eventName);
        }

        if (eventName.contains("bulletSpawnerEvent")) {
            bulletSpawnerAnimEvent(eventName);
        }

        // For hash 75 the event name is hashed and looked up in Trail.trailJsonDataTable; a match
        // spawns a trail at the entity's position.
        if (hashCide == 75 && eventName != null && Trail.trailJsonDataTable != null) {
            int trailNameHashTag = PlatformService.getHashCode(eventName);

            TrailJsonData data = Trail.trailJsonDataTable.get(trailNameHashTag);
            if (data != null) {
                Trail.createMultiTrail(data, position.x, position.y, false, null, this);
            }
        }

        // Hash 6969 carries the animation to switch to through parseAnimToSet, and such events
        // never reach animationEvent.
        if(hashCide == 6969){
            animationChangeEvent(eventName);
        } else {
            animationEvent(hashCide, number, eventName);
        }
    }

    public void animationChangeEvent(String eventName){
       parseAnimToSet(eventName);

    }

    private void checkForPermenanceEvents(float number, String eventName) {
            if (number == 26) {
                // Event number 26 hands the skeleton to SpinePermanenceParticle.generate;
                // animation has to be set.
                SpinePermanenceParticle.generate(this, animation.skeletonAnimation , eventName);
            }
    }

    private void checkForVfxCreationEvents2(int hashCide, float number, String eventName) {


        // Event data is looked up by the event's float number in the skeleton's
        // spineEventDataTable, and events without an entry neither spawn nor stop anything.
        // animation and its skeletonAnimation have to be set.
        SpineEventData spineEventData = animation.skeletonAnimation.spineEventDataTable.get(number);

        /*
        Vfx creation from spine event
         */
        if (createVFXFromSpine && spineEventData != null && spineEventData.command == SpineEventData.Command.SPAWN_VFX ) {
            Entity vfx;


            if (animation != null && animation.skeletonAnimation != null) {
                Debug.print2("Received Particle Start Event: | " + this + "| " + eventName + " | anim: " + PlatformService.getString(animation.currentState));

                String boneName = spineEventData.boneName;
                int drawOrder = spineEventData.drawOrder;
                int loopCount = spineEventData.loopCount;
                VFXData vfxData = spineEventData.vfxData;
                String animName = spineEventData.animName;


                // Once any VFX has been spawned from an event, events with a negative loopCount
                // are ignored.
                if (AfterDieVFXTriggered) {
                    if (spineEventData.loopCount < 0) return;
                }

                Slot slotParent = null;
                // Optional draw-order slot; the new VFX is attached to it as a slot child after
                // spawning.
                if (spineEventData.drawOrderSlot != null) {
                    slotParent = animation.skeletonAnimation.skeleton.findSlot(spineEventData.drawOrderSlot);
                }
                Bone bone = animation.skeletonAnimation.skeleton.findBone(boneName);

                // A missing bone reports an error and spawns nothing.
                if (bone == null) {
                    GameError.throwError("Bone missing: " + boneName + " from: " + animation.skeletonAnimation.path + " in: " + this + " | anim: " + PlatformService.getString(animation.currentState), 1);
                    return;
                }

                float rotation = spineEventData.rotation;
                // useBoneRot takes the bone's world rotation, and with flipRot it turns a further
                // 180 degrees while the skeleton is not flipped on X.
                if (spineEventData.useBoneRot) {
                    rotation = bone.getWorldRotationX();

                    if (spineEventData.flipRot && !animation.skeletonAnimation.skeleton.getFlipX()) {
                        rotation = rotation + 180;
                    }
                }

                vfx = null;
                // Branches are tried in the order trail, timeline particle, additive Spine, normal
                // Spine, sprite; the first whose data field is set wins.
                if (vfxData.trailState != -999) {
                    vfx = VFXData.createVFX(vfxData, position, false, -1, rotation, bone.getScaleX(), false, this, true, bone, spineEventData.jsonData);
                    // Draw order is the entity's value plus the event offset plus a random
                    // fraction from nextInt(10, 99) / 100: drawOrder 5.312, offset 1 and a draw of
                    // 42 give 6.732.
                    if (vfx != null) {
                        ((Trail) vfx).drawOrder = this.drawOrder + drawOrder;
                        ((Trail) vfx).drawOrder += PlatformService.nextInt(10, 99) / 100.0f;
                    }
                } else if (vfxData.timelineFX != null) {

                    // Timeline particles get 90 degrees added when the bone rotation is used, and
                    // overrideRotation pushes that angle into the emitter.
                    float slotRotation = rotation;
                    if (spineEventData.useBoneRot) {
                        slotRotation += 90;
                    }
                    vfx = VFXData.createVFX(vfxData, position, false, -1, slotRotation, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null) {
                        if (spineEventData.overrideRotation) {
                            ((ParticleFX) vfx).setEmitterAngle(slotRotation);
                        }
                        ((ParticleFX) vfx).setRemoveOnEmissionComplete();
                        ((ParticleFX) vfx).drawOrder = this.drawOrder + drawOrder;
                        ((ParticleFX) vfx).drawOrder += PlatformService.nextInt(10, 99) / 100.0f;
                        // Subclass hook that only particle VFX reach.
                        vfxCreated(((ParticleFX) vfx));
                    }
                } else if (vfxData.spineAdditiveVFX != 0) {
                    vfx = VFXData.createVFX(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null) {
                        vfx.drawOrder = this.drawOrder + drawOrder;
                        vfx.drawOrder += PlatformService.nextInt(10, 99) / 100.0f;
                    }

                } else if (vfxData.spineNormalVFX != 0) {
                    vfx = VFXData.createVFX(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null) {
                        vfx.drawOrder = this.drawOrder + drawOrder;
                        vfx.drawOrder += PlatformService.nextInt(10, 99) / 100.0f;
                    }
                } else if (vfxData.spriteName != null) {
                    vfx = VFXData.createVFX(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, false, bone);
                    if (vfx != null) {
                        vfx.drawOrder = this.drawOrder + drawOrder;
                        vfx.drawOrder += PlatformService.nextInt(10, 99) / 100.0f;
                    }
                }

                if (vfx != null) {
                    // One VFX lives per animation-and-bone key: the previous one is stopped or
                    // removed before the new one takes its place.
                    Entity vfxToStopOrRemove = vfxFromSpineEventsTable.get(animName + "/" + boneName);
                    if (vfxToStopOrRemove != null) {
                        // ID 354 is handled as ParticleFX and ID 360 as Trail, and both only stop
                        // emission; all others are flagged for removal.
                        if (vfxToStopOrRemove.ID == 354) {
                            ((ParticleFX) vfxToStopOrRemove).stopEmission();
                            ((ParticleFX) vfxToStopOrRemove).setRemoveOnEmissionComplete();
                        } else if (vfxToStopOrRemove.ID == 360) {
                            ((Trail) vfxToStopOrRemove).stopEmission();
                        } else {
                            vfxToStopOrRemove.setRemove(true);
                        }
                    }
                    vfxFromSpineEventsTable.put(animName + "/" + boneName, vfx);

                    if (slotParent != null) {
                        addSlotChild(slotParent, vfx);
                    }

                    AfterDieVFXTriggered = true;

                }
            }

            /*
            To Stop vfx creation from the spine event
             */
        } else if (spineEventData != null && spineEventData.command == SpineEventData.Command.STOP_VFX) {
            Entity vfxToStopOrRemove;
            if (animation != null && animation.skeletonAnimation != null) {
                Debug.print("Received Particle Stop Event: " + this + ": " + eventName);

                String animName = spineEventData.animName;
                String boneName = spineEventData.boneName;
                // Stop events use the same "animName/boneName" key, and the entry stays in the
                // table afterwards.
                vfxToStopOrRemove = vfxFromSpineEventsTable.get(animName + "/" + boneName);

                if (vfxToStopOrRemove != null) {
                    // Particle VFX only stop emitting when Game.loadParticleEffects is on;
                    // otherwise they are flagged for removal like every other type.
                    if (vfxToStopOrRemove.ID == 354 && Game.loadParticleEffects) {
                        ((ParticleFX) vfxToStopOrRemove).stopEmission();

                    } else {
                        vfxToStopOrRemove.setRemove(true);
                    }
                }
            }
        }
    }

    public void addSlotChild(Slot slot, Entity entity) {
        // Registers with the skeleton slot and records the slot, so paintEntity skips the entity
        // and destroy can detach it.
        SpineSkeleton.addChildEntity(slot, entity);
        entity.slotParent = slot;
    }

    private void bulletSpawnerAnimEvent(String eventName) {
        String[] data = eventName.split(",");
        // For "bulletSpawnerEvent,fire", data[1] is "fire", a key built by
        // parseBulletSpawnersToActivateOnAnimEvent; an unknown key does nothing.
        BulletSpawner bulletSpawner = bulletSpawnerToActivateOnAnimEvent.get(data[1]);
        if (bulletSpawner != null) {
            bulletSpawner.activateSpawner();
        }
    }

    public abstract void animationStateComplete(int type);

    public abstract void animationEvent(int cinematicType, float time, String animName);

    public void onFireVFXEvent(FireVFX fireVFX, int callID, float time, String event) {

    }

    public void onFireVFXComplete(FireVFX fireVFX, int callID) {

    }

    public void onVFXEvent(VFX vfx, int callID, float time, String event) {

    }

    public void onVFXComplete(VFX vfx, int callID) {
    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int callID) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int callID, float time, String name) {
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int callID) {
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        // Kills the finished effect and hands it back to ParticleEffectManager.
        particleEffect.kill();
        ParticleEffectManager.destroy(particleEffect);
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {

    }

    public void setHPFromSwitch(float value) {
        maxHP = value;
        currentHP = value;
    }

    public void turnOffSpineVFXCreation() {
        // Blocks only SPAWN_VFX handling; stop events still work.
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    public void showTimelineVFX(boolean flag) {
        this.showTimelineVFX = flag;
    }

    @Override
    public String toString() {
        // Prints as [ClassName :: name], for example [Parachute :: parachute.123].
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }

    public void cachePaint(PolygonSpriteBatch spriteBatch) {

    }

    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
    }

    public void removeAllChildren() {
        if (childrenList != null) {
            // walk backwards, breakFromParent removes the child from this list
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity child = childrenList.elementAt(i);
                child.breakFromParent();
            }
            childrenList.removeAllElements();
        }
    }

    public void reset() {
        resetEntity();
    }

    public abstract void resetEntity();

    public void parseAnimToSet(String toSetAnimation) {
        // "run*3" calls setState with the hash of "run", true and 3; a name without '*' passes -1.
        if (toSetAnimation.contains("*")) {
            String[] str = toSetAnimation.split("\\*");
            animation.setState(PlatformService.getHashCode(str[0]), true, Integer.parseInt(str[1]));
        } else {
            animation.setState(PlatformService.getHashCode(toSetAnimation), true, -1);
        }
    }

    public void resetEntityVariables() {
        // Zeroes in place first; when stored map info exists, setPosition then swaps in a new
        // Point built from it.
        position.setZero();

        velocity.setZero();

        damageTakenMultiplier = 1.0f;

        setUpScale.set(1.0f, 1.0f, 1.0f);
        setUpRotation.setZero();

        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);

        setRemove(false);

        // Everything below re-reads the map data kept at construction, in the same steps as the
        // map-info constructor; entityMapInfo must be non-null for set.
        if (storedEntityMapInfo != null) {

            entityMapInfo.set(storedEntityMapInfo);

            initDrawOrder();
            name = storedEntityMapInfo.name;

            setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];

            setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);

            tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);
            setParentName(storedEntityMapInfo.attributes); //sets Parent name of the object, If any in attributes
            healthBar = getHealthBar(storedEntityMapInfo);
            setPathAttributes(storedEntityMapInfo);
            setVolumeAttribute(storedEntityMapInfo);
            setCinematicUpdateType(storedEntityMapInfo);
            isGUIEntity = Boolean.parseBoolean(storedEntityMapInfo.mapEntityData.get("isGUIEntity", "false"));

            // Speed defaults to 0 when the attribute is absent.
            movementSpeed = Float.parseFloat(storedEntityMapInfo.attributes.get("speed", "0"));
        }

        // set parent again
        resetParent();
    }

    private void resetParent() {
        // Leaves the current real parent first, then setParent looks the parent up again by
        // parentNameFromMap.
        if (parent.ID != -1) {
            parent.removeChild(this);
        }

        setParent();
    }

    private void setParent() {
        // With no parent name, or one that is not in the table, the lookup falls back to
        // InvalidEntity, and addChild is still called on whichever entity came back.
        parent = PolygonMap.entityNameTable.get(parentNameFromMap, InvalidEntity.getInstance());
        parent.addChild(this);
    }

    public void showRelations(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (childrenList != null) {
            for (int a = 0; a < childrenList.size(); a++) {
                Entity childEntity = childrenList.elementAt(a);
                // Each link is drawn in two halves, green from the parent to the midpoint and
                // orange from there to the child, so the colours show which end is the parent.
                float midX = (position.x + childEntity.position.x) / 2;
                float midY = (position.y + childEntity.position.y) / 2;
                Bitmap.drawLine(spriteBatch, position.x - camPos.x, position.y - camPos.y, midX - camPos.x, midY - camPos.y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(spriteBatch, midX - camPos.x, midY - camPos.y, childEntity.position.x - camPos.x, childEntity.position.y - camPos.y, 3, 255, 165, 0, 255);

            }
        }
    }

    public Point getClosestToPlayerWaitressDestPoint() {

        Point playerPos = ViewGameplay.getPlayer().position;

        // Linear scan that returns null when there are no targets or the list was never created.
        float minDis = Integer.MAX_VALUE;
        Point closestPoint = null;

        for (int i = 0; waitressTargetPositionArrayList != null && i < waitressTargetPositionArrayList.size(); i++) {
            Point point = waitressTargetPositionArrayList.elementAt(i);

            float currentDis = Utility.getDistanceBetweenTwoPoints(point, playerPos);
            if (currentDis < minDis) {
                minDis = currentDis;
                closestPoint = point;
            }
        }
        return closestPoint;
    }

    public void addWaitressTargetPosition(Point position) {
        // Stores a new Point built from the argument.
        waitressTargetPositionArrayList.addElement(new Point(position));
    }

    public void addObjectBottom(ObjectBottom objectBottom) {
        objectBottomForDrawOrder = objectBottom;
    }

    public void onPathCreate(PathWay pathWay) {
        Debug.print("Created Path with name " + pathWay.name);
    }

    public final void entitySwitchEvent(Switch_v2 switchCaller, String object, float value) {

        if (object.equalsIgnoreCase("positionX")) {
            this.position.x = value;

        } else if (object.equalsIgnoreCase("positionY")) {
            // Y from a switch is negated: a value of 200 puts the entity at y = -200.
            this.position.y = -value;

        } else if (object.equalsIgnoreCase("reset")) {
            // A value of -999 skips the reset.
            if (value == -999f)
                return;
            reset();

        } else if (object.equalsIgnoreCase("HP")) {

            setHPFromSwitch(value);
        }

        // The subclass hook runs for every attribute, including the ones handled above.
        onSwitchEvent(switchCaller, object, value);
    }

    protected void onSwitchEvent(Switch_v2 switchCaller, String object, float value) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + switchCaller + ", Attribute: " + object + ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    public final void entitySwitchEvent(Switch_v2 switchCaller, String object, String value) {


        // Path switching, parenting and health bar display are handled here; any other attribute
        // goes to the subclass hook.
        switch (object) {
            case "changePath":
                PathWay.switchPath(this, value, -1);
                break;

            case "changeDirection":
                // pathWay has to be set.
                this.pathWay.changeDirection(value);
                break;

            case "setParent":
                Entity entity = PolygonMap.entityNameTable.get(value);
                entity.addChild(this);
                break;

            case "breakFromParent":
                breakFromParent();
                break;

            case "hpBarVisible":
                // Only "true" does anything, and small bars are left to wakeUp.
                switch (value) {
                    case "true":
                        if (healthBar != null) {
                            if (healthBar.hpBarType != Constants.SHOW_HP_BAR.SMALL_TYPE) {
                                displayHealthBar();
                            }
                        }
                        break;
                }
                break;

            case "changePathType":
                // Any value other than once or loop, including unknown text, gives ping-pong.
                switch (value) {
                    case "once":
                        changePathType(PathWay.FOLLOW_ONCE);
                        break;
                    case "loop":
                        changePathType(PathWay.FOLLOW_PATH_LOOPED);
                        break;
                    case "pingPong":
                    default:
                        changePathType(PathWay.FOLLOW_PATH_PING_PONG);
                        break;
                }
                break;
            case "setChild":
                addChild(PolygonMap.entityNameTable.get(value));
                break;
            default:
                onSwitchEvent(switchCaller, object, value);
                break;
        }
    }

    protected void onSwitchEvent(Switch_v2 switchCaller, String object, String value) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + switchCaller + ", Attribute: " + object + ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    public int getUID() {
        return UID;
    }


    public void setScale(float scaleX) {
        // Uniform scale sets Z as well; the two-argument form leaves Z unchanged.
        this.scaleX = scaleX;
        this.scaleY = scaleX;
        this.scaleZ = scaleX;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }

    public void callDelayedUpdateEvery(int framesAfterToUpdate) {
        delayedUpdateFactor = framesAfterToUpdate;
    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {

        listenerList.addElement(listener);
    }

    public void unregisterForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.removeElement(listener);

    }

    private void notifyOnDestroy() {

        // Listeners are dropped after this single notification.
        for (int i = 0; i < listenerList.size(); i++) {
            EntityLifecycleListener listener = listenerList.elementAt(i);
            listener.onDestroy(this);
        }
        listenerList.removeAllElements();
    }

    private void notifyOnCreate() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.elementAt(i).onCreate(this);
        }
    }

    public void notifyEvent(int event, Object[] data) {

        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.elementAt(i).onEvent(event,this,data);
        }

    }


    /**
     * CINEMATIC EVENTS
     */

    @Override
    public final void onCinematicStarted(Cinematic cinematic) {

        // Starting a different cinematic deactivates the one this entity is in; a restart of the
        // same cinematic is not deactivated.
        if (currentEntityTimeLineManager != null) {
            if (currentEntityTimeLineManager.cinematic.UID != cinematic.UID) {
                Debug.print("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
                currentEntityTimeLineManager.cinematic.deactivate();
            }
        }

        // addCinematicData must already have registered a manager under this cinematic's UID; the
        // manager is reset so its timeline starts over.
        currentEntityTimeLineManager = entityTimeLineManagerCollection.get(cinematic.getUID());
        isCinematicPlaying = true;
        currentEntityTimeLineManager.reset();

        onCinematicStartEvent(cinematic);
    }

    public void onCinematicStartEvent(Cinematic cinematic) {

    }

    private void printTimeLineLoopingSounds(){
        if(currentEntityTimeLineManager != null){
            for (Iterator<CinematicTimeLine> it = currentEntityTimeLineManager.timeLineList.getIterator(); it.moveNext(); ) {
                CinematicTimeLine timeLine = it.currentElement();
                if(timeLine instanceof AudioCinematicTimeline){
                    AudioCinematicTimeline audioCTL = (AudioCinematicTimeline) timeLine;
                    audioCTL.printSounds(this);
                }
            }
        }
    }

    protected void printSkeletonSounds(){

    }
    protected void printDecoPolySounds(){

    }
    public void printCurrentlyLoopingSounds(){
        printTimeLineLoopingSounds();
        printSkeletonSounds();
        printDecoPolySounds();
    }
    /**
     * clear all the sound from cinematic timeline
     */
    private void stopCinematicTimeLineSounds() {
        if(currentEntityTimeLineManager != null){
            // Each timeline of the current manager stops the sounds it started for this entity.
            for (Iterator<CinematicTimeLine> it = currentEntityTimeLineManager.timeLineList.getIterator(); it.moveNext(); ) {
                CinematicTimeLine t = it.currentElement();
                t.stopSounds(this);
            }
        }
    }

    public void stopSpineSounds() {
        if (animation != null) {
            if (animation.skeletonAnimation != null) {
                animation.skeletonAnimation.stopAllSounds();
            }
        }
    }

    @Override
    public final void onCinematicAction(String action, String[] values) {
        Debug.print("Cinematic Event in " + name + " action " + action);

        // Needs a current timeline manager, so it only applies while a cinematic is playing.
        onCinematicEvent(action, values, currentEntityTimeLineManager.cinematic);
    }

    public void onCinematicEvent(String action, String[] values, Cinematic cinematic) {
        // A cinematic triggered by another entity forwards the action to that entity by name, and
        // nothing is handled here.
        if (cinematic.triggedByEntity != null) {
            PolygonMap.entityNameTable.get(cinematic.triggedByEntity).onCinematicEvent(action, values, cinematic);
            return;
        }
        switch (action) {
            case "setParent":
                // values[1] is the entity name; values[0] is not read.
                Entity entity = PolygonMap.entityNameTable.get(values[1]);
                entity.addChild(this);
                break;

            case "breakFromParent":
                breakFromParent();
                break;

            case "setChild":
                addChild(PolygonMap.entityNameTable.get(values[1]));
                break;
            case "hide":
                hide = true;
                break;
            case "unHide":
                hide = false;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCinematicFinished(Cinematic cinematic) {

        if (currentEntityTimeLineManager != null) {
            // Only the cinematic this entity is currently in clears the playing state; when
            // another one finishes, nothing changes.
            if (currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
                currentEntityTimeLineManager = null;
                isCinematicPlaying = false;

                onCinematicFinishEvent(cinematic);
            }
        }
    }

    public void onCinematicFinishEvent(Cinematic cinematic) {

        if (cinematic.triggedByEntity != null) {
            // Forwarded to the triggering entity, as actions are in onCinematicEvent.
            PolygonMap.entityNameTable.get(cinematic.triggedByEntity).onCinematicFinishEvent(cinematic);
        }
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine cTimeLine, float timeStamp, Cinematic cinematic) {

    }

    public void addCinematicData(int UID, EntityTimeLineManager timeLineManager) {
        // Binds the manager to this entity and stores it under the cinematic UID that
        // onCinematicStarted looks up.
        timeLineManager.setEntity(this);

        entityTimeLineManagerCollection.put(UID, timeLineManager);
    }

    @Override
    public final void onCinematicReversed(Cinematic cinematic) {

        if (isCinematicPlaying) {
            currentEntityTimeLineManager.reverse();
        }

        cinematicReversed(cinematic);
    }

    /**
     * To be overidden by extending classes instead of onCinematicReversed.
     */
    public void cinematicReversed(Cinematic cinematic) {

    }

    public void changePathType(int pathType) {
        int prevPathType = this.pathType;
        this.pathType = pathType;
        // Leaving "once" re-initialises the path velocity, which requires a pathWay.
        if (prevPathType == PathWay.FOLLOW_ONCE)
            pathWay.setInitialVelocity();
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getRightWithParallax() {
        return right;
    }

    public float getTopWithParallax() {
        return top;
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    public boolean shouldRemove() {
        return remove;
    }

    public void setRemove(boolean flag) {
        remove = flag;
    }

    public final void deallocateEntity() {

        // Subclass cleanup first, then the game object, then Deallocator clears the fields.
        deallocate();
        deallocateGameObject();
        Deallocator.disposeFields(this, null, false);
    }

    public void createParachuteObject() {
        // Fetching new attributes and redirecting those to parachute
        float parachuteGravity = Float.parseFloat(entityMapInfo.attributes.get("parachuteGravity", "0"));
        // Missing parachute attributes read as 0, and a 0 adds no gravity or maxDownwardVelocity
        // to the parachute's map info.
        float parachuteMaxDownwardVelocity = Float.parseFloat(entityMapInfo.attributes.get("parachuteMaxDownwardVelocity", "0"));
        // Creating a new entity map and setting properties
        EntityMapInfo parachuteMapEntity = new EntityMapInfo(entityMapInfo);
        // The parachute's map info is built from this entity's map info and named with a random
        // number from nextInt(111, 555).
        parachuteMapEntity.name = "parachute." + PlatformService.nextInt(111, 555);

        // Setting attributes for old map info and new map info
        entityMapInfo.attributes.put("parent", parachuteMapEntity.name);
        // Links both ways by name: this entity names the parachute as its parent, and the
        // parachute names this entity in activeWithChild.
        parachuteMapEntity.attributes.put("activeWithChild", entityMapInfo.name);

        // Any parent attribute carried into the parachute's info is removed, so the parachute has
        // none.
        parachuteMapEntity.attributes.remove("parent");
        if (parachuteGravity != 0) parachuteMapEntity.attributes.put("gravity", "" + parachuteGravity);
        if (parachuteMaxDownwardVelocity != 0)
            parachuteMapEntity.attributes.put("maxDownwardVelocity", "" + parachuteMaxDownwardVelocity);
        // z is drawOrder - 1, whose integer part becomes the parachute's base in initDrawOrder:
        // drawOrder 5.312 gives z 4.312 and a base of 4.
        parachuteMapEntity.position = new float[]{position.x, position.y, drawOrder - 1};

        Entity parachuteEntity = new Parachute(parachuteMapEntity);
        // The parachute parents this entity and drops its game object before being added to the
        // map's list.
        parachuteEntity.addChild(this);
        parachuteEntity.gameObject = null;

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachuteEntity, entityMapInfo.name, entityMapInfo.attributes);
    }

    public void vfxCreated(ParticleFX fx) {
    }

    public void onEntityMapInfoUpdate() {

    }
}
