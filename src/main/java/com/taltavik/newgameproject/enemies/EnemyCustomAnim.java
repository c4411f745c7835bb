/*
 * Runs a Spine-skeleton enemy whose behaviour comes from per-entity map attributes, each falling
 * back to a shared CSV config. The constructor loads the skeleton, reads every setting, picks a
 * collision layer, poses the skeleton once and computes depth-adjusted bounds. On each update,
 * updateEnemy picks one movement mode: follow an entry-path bone, ease toward the parent bone,
 * stay pinned to it, or move freely by velocity. updateAnimation then advances the skeleton,
 * collision, warning indicator and trails. Damage passes through filters in takeDamageEnemy. Death
 * starts in playVFXAndRemoveOnDie and ends in enemyAnimationStateCompleted once a die animation
 * finishes.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Instances share two static members: the parsed CSV config and the laser bitmap. Each is created
 * only when still null.
 */
public class EnemyCustomAnim extends Enemy {
    /**
     * Compared squared against the squared distance to the parent bone: 30 gives a threshold of
     * 900.
     */
    public static final int DISTANCE_TO_PLAY_LAND = 30;
    /**
     * Animation state id played once by playLandAnimWhenNearFormationBone.
     */
    public static final int LAND = PlatformService.getHashCode("land");
    /**
     * Bounds passed to PlatformService.nextInt in generateCoins: a coin count from COIN_MIN to
     * COIN_MAX, and offsets within plus or minus COIN_SCATTER.
     */
    public static final int COIN_SCATTER = 100;
    public static final int COIN_MAX = 2;
    public static final int COIN_MIN = 1;
    public static float index;
    /**
     * Loaded once by loadConstantsFromConfig. readConfigValue and readConfigString use it as the
     * default for any key the map attributes lack.
     */
    public static ConfigrationAttributes configrationAttributes;
    /**
     * Set to true partway through _deallocateClass, so any nested call back into that method
     * returns at once. It is reset to false at the end.
     */
    boolean blockDeallocation = false;
    public SkeletonResources skeletonResources;
    /**
     * Values for entryState. INVALID means no entry movement, ENTRY_ANIM follows entryPathBone,
     * and LERP_TO_DEST eases toward parentBone. entryPathAnimState also uses 0 to mean there is no
     * entry animation.
     */
    private final int ENTRY_STATE_INVALID = 0;
    private final int ENTRY_STATE_ENTRY_ANIM = 2;
    private final int ENTRY_STATE_LERP_TO_DEST = 3;
    /**
     * Filled by SetTrailEffect from a "boneA-boneB,animName,amount,length" string.
     */
    public String TrailAnimationName;
    public int TrailBoneAmount;
    public int TrailLength;
    public boolean trailActive;
    /**
     * Trails are initialized a second time on the first updateAnimation call, after the skeleton
     * has a posed frame. This flag makes that happen only once.
     */
    private boolean firstAnimUpdateCalled = false;
    /**
     * When true, the enemy moves by velocity and bounces inside an inner camera rectangle. The
     * four limits are fractions of the camera width or height that are cut off each side.
     */
    private boolean moveInScreen;
    private float moveInScreenLeftLimit;
    private float moveInScreenRightLimit;
    private float moveInScreenTopLimit;
    private float moveInScreenBottomLimit;
    private VFXData dieVFXType;
    private BulletSpawner bulletSpawnerToActivateOnDie;
    private boolean killAllEnemiesOnDie;
    private float destroyRadius;
    /**
     * Resolved by name in onCreatedAllObjects. setTintColor passes each tint on to these enemies.
     */
    private Enemy[] enemiesToTint;
    /**
     * True when the skeleton has an AFTER_DIE animation. That animation then loops after death
     * instead of the entity being removed.
     */
    private boolean remainAfterDying;
    private String entitiesToTintStr;
    /**
     * Hashes of the possible die animations, one chosen at random on death. Null means death
     * removes the entity immediately.
     */
    private int[] dieAnimations;
    /**
     * Parallel to completedAnimations. When completedAnimations[i] finishes, nextAnimations[i], a
     * "name*loops" string, is played through parseAnimToSet.
     */
    private String[] nextAnimations;
    private int[] completedAnimations;
    private int entryState, entryPathAnimState;
    private boolean playedLandAnim;
    private SpineSkeleton entryPathAnimation;
    private Bone entryPathBone;
    /**
     * Per-frame step given to the main skeleton in updateAnimation.
     */
    private float animationDeltaTime;
    private boolean inheritRotationFromParentBone;
    private boolean rotateWithMovement;
    private boolean hurtEnemyAndPlayer;
    private float explosiveDamage;
    private boolean lockX, lockY;
    private boolean ignorePlayerBullet;
    private boolean ignoreEnemyBullet;
    /**
     * True only when the configured velocity is nonzero and the enemy is not a dasher. Dashers
     * move in updateEnemy's dash branch instead.
     */
    private boolean shouldMoveWithVelocity;

    private boolean ignoreParentBoneScale;
    /**
     * While this timer is active, pinning to the parent bone is skipped and the enemy moves
     * freely. When it expires, entryState switches to LERP_TO_DEST.
     */
    private Timer ignoreParentBoneTimer;
    /**
     * Fraction by which velocity approaches targetVelocity on each moveWithVelocity call.
     */
    private float velocityLerp;
    private boolean resetRotationOnDie;
    /**
     * Scratch point reused by paint for the parallax offset. The entity position itself is never
     * changed by it.
     */
    private Point originalPosition;
    private boolean targetPlayer;
    private boolean shakeOnHurt, shakeOnHurtBig;
    private boolean ignoreDamageFromParent;
    private String WarningLoopCount;

    // Trails of Bullets Variables -
    private BitmapTrail trail1, trail2;
    /**
     * Created together with trail1 and trail2, and passed again when the trails are re-initialized
     * on the first update.
     */
    private BulletTrailMetaData metaData1, metaData2;

    /**
     * Stays true until the first bounce. Until then a limit only flips a velocity that points
     * further outward, so an enemy entering from off-screen keeps heading in.
     */
    boolean checkMoveInScreenWithVelocity;

    /**
     * Shared by every sniper enemy and drawn as a repeating ray toward the player.
     */
    private static Bitmap laserImage;

    /**
     * A 0.5 s grace period before the enemy can count as having appeared on screen.
     */
    private Timer outOfScreenRemovalTimer;
    /**
     * Set once the bounds have been inside paintRect after the grace period. Off-screen removal
     * applies only after that.
     */
    private boolean appearedInScreen;
    private boolean removeIfNoChildren;
    private float parentBoneLerp;
    private float vfxBoundsMultiplier;
    private boolean isSniper;
    private boolean rotateTargetBone;
    private boolean removeBulletSpawnerOnDie;
    /**
     * Parallel arrays, one slot per bone whose name contains "targetBone". They stay null when
     * rotateTargetBone is off or no such bone exists.
     */
    private Bone[] aimRotateBones;
    private float[] aimRotateBonesCurrentRotation;
    private float[] aimRotateBonesTargetRotation;
    private float[] aimRotateBonesLerp;
    private boolean dashPlayer;
    private boolean takeCritDmgOnly;
    private Bone trailBone;
    private int[] trailVFXAnimNames;
    private Timer trailVFXTimer;
    /**
     * -1 flips the skeleton horizontally and 1 leaves it as is. The initial value is the sign of
     * the map's x scale.
     */
    private int facingDir;
    /**
     * The velocity that moveWithVelocity eases toward. Bounces and velocity sets change this
     * value, not velocity directly.
     */
    private Point targetVelocity;
    /**
     * -z/1000 for depths beyond 20, else 0. paint multiplies the camera-to-enemy offset by it.
     */
    private float parallaxMultiplier;
    /**
     * Local rotation forced onto the "targetBone" bone on each update when nonzero and
     * rotateTargetBone is off.
     */
    private float FixedTargetBoneRotation;
    private float width;
    private float height;
    /**
     * Bounds from the map position and scale, before depth widening.
     */
    float orignalLeft;
    float orignalRight;
    float orignalTop;
    float orignalBottom;
    /**
     * True for an enemy with a warning indicator that starts moving toward smaller y. Its
     * indicator is then clamped into the lower part of the screen.
     */
    private boolean showAtBottom;

    // velocitySet time is in seconds
    private ArrayList<VelocitySet> velocitySetList;
    /**
     * Index of the active VelocitySet. Once it equals the list size, no further sets apply.
     */
    private int velocitySetListIndex;
    private Timer velocitySetTimer;
    /**
     * Parsed from the "hideCondition" attribute, split on '|'.
     */
    String[] hideCondition;


    /**
     * The order of steps matters. Config must load before any readConfigString call, the skeleton
     * before readAttributes and bounds, and readAttributes before the collision layer, warning
     * indicator and target-bone lookup that depend on its flags.
     */
    public EnemyCustomAnim(SkeletonResources requiredObject, EntityMapInfo entityMapInfo) {
        super(432, entityMapInfo);

        // loadSkeletonAndSetAnimation already calls readConfigString, which dereferences
        // configrationAttributes.
        loadConstantsFromConfig();
        BitmapCacher.loadPowerUps();
        // Copies the map position into the scratch point used later for parallax drawing.
        originalPosition = new Point(position);
        loadSkeletonAndSetAnimation(requiredObject);
        // The "boundingbox" bone becomes the point that chaser bullets home in on.
        targetBoneChaserBullet = this.animation.skeletonAnimation.skeleton.findBone("boundingbox");
        collision = new CollisionSpine(this.animation.skeletonAnimation.skeleton);
        readAttributes(entityMapInfo.attributes);
        // Checks whether the skeleton data contains an AFTER_DIE animation.
        remainAfterDying = SkeletonResources.findAnimation(this.animation.skeletonAnimation.skeleton.getData(), Constants.EXPLOSIVE_OBJECT.AFTER_DIE) != null;
        // Hazards set to hurt enemies and the player alike go on the environmental damage layer.
        // All others use the enemy layer.
        if (this.hurtEnemyAndPlayer) {
            collision.setCollisionLayer("environmentalDamage");
        } else {
            collision.setCollisionLayer("enemyLayer");
        }
        initializeValues(requiredObject, entityMapInfo);
        createWarningIndicator();
        // Poses the skeleton and updates collision once, so bounds and hit tests are valid before
        // the first update.
        this.animation.updateFrame();
        collision.update();
        String hideConditionStr = entityMapInfo.attributes.get("hideCondition");
        if(hideConditionStr != null) {
            // The pattern is a regex, so the pipe is escaped.
            hideCondition = Utility.split(hideConditionStr, "\\|");
        }

        if (entityMapInfo.attributes.containsKey("mixing")) {
            setMixing(entityMapInfo.attributes.get("mixing"));
        }

        initialiseCommonVariablesAfterCreationOFEnemy(configrationAttributes);
        setBlastOnDie = true;
        // setScale later receives absolute values, so a map scale of -2 turns into facingDir -1
        // with scale 2. Mirroring is then done only through setFlipX.
        facingDir = Utility.getSign(entityMapInfo.scale[0]);
        targetVelocity = new Point();
        // Starts equal to the configured velocity, so the lerp in moveWithVelocity changes nothing
        // until a bounce or velocity set alters the target.
        targetVelocity.set(velocity);

        if (rotateTargetBone) {
            findTargetBones();
        }

        outOfScreenRemovalTimer = new Timer(0.5f);
        outOfScreenRemovalTimer.activate();

        // Loaded by the first instance that finds it null. Repeat wrap lets drawRepeatingBitmap
        // tile the ray along its length.
        if(laserImage == null) {
            laserImage = new Bitmap("Images/lasers/anticipations/ray.png");
            laserImage.setWrap(Bitmap.WRAP_REPEAT, 0);
        }

        // y grows downward (top is below bottom in value), so a negative y velocity means the
        // enemy rises from below. Its indicator is kept low.
        if(velocity.y < 0 && showWarningIndicator) {
            showAtBottom = true;
        }
    }

    /**
     * Idempotent: the CSV is parsed only on the first call, and later calls return at once.
     */
    public static void loadConstantsFromConfig() {
        if (configrationAttributes != null) {
            return;
        }
        configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");

    }

    /**
     * Gathers every bone whose name contains "targetBone" and assigns each a lerp from
     * "rotateTargetBoneLerp". The value is either one number for all bones, e.g. "0.1", or
     * "name-lerp" pairs, e.g. "targetBone1-0.2,targetBone2-0.05". In pair form, every found bone's
     * name must be a key.
     */
    private void findTargetBones() {
        ArrayList<Bone> tempTargetBones = new ArrayList<>();
        for (Bone bone : this.animation.skeletonAnimation.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone")) {
                tempTargetBones.addElement(bone);
            }
        }
        // With no matching bones the arrays stay null, and updateEnemy skips rotateAimBone.
        if (tempTargetBones.size() >= 1) {
            String aimBoneAngularLerpConfig = readConfigString("rotateTargetBoneLerp");
            DictionaryKeyValue<String, Float> lerpConfigDict = new DictionaryKeyValue<>();
            String[] lerpConfigArr = aimBoneAngularLerpConfig.split(",");
            // Sentinel meaning no single shared lerp was given, so each bone reads its value from
            // the dictionary.
            float rotateTargetBoneLerpConstant = -999;
            for (int i = 0; i < lerpConfigArr.length; i++) {
                //Handle the case when just one lerp value is in the comma separated string
                String[] keyValue = lerpConfigArr[i].split("-");
                // A lone number ends parsing at once and applies to every bone, even if pairs came
                // before it.
                if (keyValue.length == 1) {
                    rotateTargetBoneLerpConstant = Float.parseFloat(keyValue[0]);
                    break;
                }
                lerpConfigDict.put(keyValue[0], Float.parseFloat(keyValue[1]));
            }
            aimRotateBones = new Bone[tempTargetBones.size()];
            aimRotateBonesCurrentRotation = new float[aimRotateBones.length];
            aimRotateBonesTargetRotation = new float[aimRotateBones.length];
            aimRotateBonesLerp = new float[aimRotateBones.length];
            for (int i = 0; i < aimRotateBones.length; i++) {
                aimRotateBones[i] = tempTargetBones.elementAt(i);
                if (rotateTargetBoneLerpConstant == -999) {
                    aimRotateBonesLerp[i] = lerpConfigDict.get(aimRotateBones[i].getData().getName());
                } else {
                    aimRotateBonesLerp[i] = rotateTargetBoneLerpConstant;
                }
            }
        }
    }

    /**
     * Eases each aim bone toward the player by its own lerp. The current world angle is negated
     * into the same convention as getAngleToPlayer. The eased angle minus the current one gives a
     * delta added to the local rotation. If current is 10, target 50 and the eased result 20, the
     * bone turns by 10, or by -10 when the skeleton is flipped, since flipping mirrors local
     * rotation.
     */
    @Override
    public void rotateAimBone() {
        for (int i = 0; i < aimRotateBones.length; i++) {
            float targetRotationValue = EnemyUtils.getAngleToPlayer(enemy, aimRotateBones[i]);
            aimRotateBonesTargetRotation[i] = targetRotationValue;
            aimRotateBonesCurrentRotation[i] = Utility.wrapAngle(-aimRotateBones[i].getWorldRotationX());

            float calculatedRotation = Utility.wrapAngle(Utility.lerpAngle(aimRotateBonesCurrentRotation[i], aimRotateBonesTargetRotation[i], aimRotateBonesLerp[i]) - aimRotateBonesCurrentRotation[i]) *
                    (this.animation.skeletonAnimation.skeleton.getFlipX() ? -1 :  1);

            aimRotateBones[i].setRotation(aimRotateBones[i].getRotation() + calculatedRotation);
        }
    }

    /**
     * Builds the main skeleton animation, then optionally sets up an entry path. "---" means none.
     * Otherwise, the named animation plays once on entryPathAnimation and its "enemyBone" bone
     * drives position. Any exception here leaves both states at INVALID, so the enemy spawns
     * without entry movement.
     */
    public void loadSkeletonAndSetAnimation(SkeletonResources requiredObject) {
        skeletonResources = requiredObject;
        try {
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, requiredObject));
            this.animation.skeletonAnimation.path = requiredObject.resourcePath;

            String preEntry = readConfigString("entryPathAnim");
            if (preEntry.equals("---")) {
                entryPathAnimState = ENTRY_STATE_INVALID;
                entryState = ENTRY_STATE_INVALID;
            } else {
                entryPathAnimState = PlatformService.getHashCode(preEntry);
                entryPathBone = entryPathAnimation.skeleton.findBone("enemyBone");
                entryPathAnimation.setAnimation(entryPathAnimState, false);

                // A local, separate from the animationDeltaTime field set later in readAttributes.
                float animationDeltaTime = readConfigValue("entryPathDeltaTime");
                entryPathAnimation.setDeltaTime(animationDeltaTime);

                entryState = ENTRY_STATE_ENTRY_ANIM;
            }
        } catch (Exception e) {
            e.printStackTrace();
            entryPathAnimState = ENTRY_STATE_INVALID;
            entryState = ENTRY_STATE_INVALID;
        }

    }

    /**
     * Moves the enemy along with its parent: first by the parent's translation, then around the
     * parent's position by the change in the parent's angle. The rotated point minus the current
     * position gives an offset, so adding it places the enemy on the rotated point. The grid cell
     * is refreshed and the move is passed on to children.
     */
    @Override
    public void updateFromParent(float aggregatedparentvelocityX, float aggregatedparentvelocityY, float aggregatedParentAngularVelocity,
                                 float aggregatedAngleMovedFromParentCenter, float aggregatedOldAngleMovedFromParentCenter) {
        this.saveOldParameters();
        position.x += aggregatedparentvelocityX;
        position.y += aggregatedparentvelocityY;
        float nwPax = Utility.getRotatedPointX(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y,
                aggregatedAngleMovedFromParentCenter, aggregatedOldAngleMovedFromParentCenter);
        float nwPay = Utility.getRotatedPointY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y,
                aggregatedAngleMovedFromParentCenter, aggregatedOldAngleMovedFromParentCenter);
        float nwPox = nwPax - this.position.x;
        float nwPoy = nwPay - this.position.y;
        this.position.x += nwPox;
        this.position.y += nwPoy;
        this.rotation += aggregatedParentAngularVelocity;
        if (PolygonMap.getInstance() != null && this.gameObject != null) {
            PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
        }
        updateChildren();
    }

    /**
     * Runs after every map entity exists, so names can be looked up in entityNameTable. Each named
     * tint target is cast to Enemy.
     */
    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entitiesToTintStr != null) {
            String[] entityToTintNameArr = this.entitiesToTintStr.split(",");
            enemiesToTint = new Enemy[entityToTintNameArr.length];
            for (int i = 0; i < entityToTintNameArr.length; i++) {
                String ID = entityToTintNameArr[i];
                Entity entity = PolygonMap.entityNameTable.get(ID);
                enemiesToTint[i] = (Enemy) entity;
            }
        }
        // The string "null" means no spawner is linked.
        String str = readConfigString("dieBulletSpawnerToActivate");
        if(!str.equals("null")) {
            bulletSpawnerToActivateOnDie = (BulletSpawner) PolygonMap.entityNameTable.get(str);
        }
    }

    /**
     * The map attribute overrides the CSV default. Float.parseFloat throws if neither holds a
     * number.
     */
    private float readConfigValue(String key) {
        return Float.parseFloat(entityMapInfo.attributes.get(key, configrationAttributes.config.get(key)));
    }

    private String readConfigString(String key) {
        return entityMapInfo.attributes.get(key, configrationAttributes.config.get(key));
    }

    /**
     * Reads every tunable from map attributes, falling back to the CSV. HP and speed fall back to
     * typed config fields, and the rest to string keys. Boolean.parseBoolean returns false for
     * anything but "true", so a missing key turns a flag off.
     */
    private void readAttributes(DictionaryKeyValue<String, String> attributes) {

        maxHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : configrationAttributes.maxHP;
        currentHP = maxHP;
        damage = readConfigValue("acidicBodyDamage");
        // Any nonzero acidic damage makes touching the body harmful.
        if (damage != 0) {
            isAcidBody = true;
        }

        showWarningLine = Boolean.parseBoolean(readConfigString("showWarningLine"));

        isSolidBody = Boolean.parseBoolean(readConfigString("isSolidBody"));
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : configrationAttributes.speed;
        String tempTimeStr = readConfigString("velocityX");
        // A comma in velocityX switches to timed velocity phases. velocityY, velocityTimer and
        // velocityLerp must list as many entries. For velocityX "100,0", velocityY "0,50" and
        // velocityTimer "2,3", the enemy starts at (100,0) and after 2 s eases toward (0,50).
        if (tempTimeStr.contains(",")) {
            String[] vxs = readConfigString("velocityX").split(",");
            String[] vys =  readConfigString("velocityY").split(",");
            String[] time = readConfigString("velocityTimer").split(",");
            String[] lerp = readConfigString("velocityLerp").split(",");

            velocitySetList = new ArrayList<>(vxs.length);
            for (int i = 0; i < vxs.length; i++) {
                VelocitySet velocitySet = new VelocitySet();
                velocitySet.vx = Float.parseFloat(vxs[i]);
                velocitySet.vy = Float.parseFloat(vys[i]);
                velocitySet.time = Float.parseFloat(time[i]);
                velocitySet.lerp = Float.parseFloat(lerp[i]);
                velocitySetList.addElement(velocitySet);
            }
            velocitySetListIndex = 0;
            // Only the first set is applied to velocity directly. Later sets become targets in
            // moveWithVelocity.
            velocity.x = velocitySetList.elementAt(velocitySetListIndex).vx;
            velocity.y = velocitySetList.elementAt(velocitySetListIndex).vy;
            velocityLerp = velocitySetList.elementAt(velocitySetListIndex).lerp;

            float timerTime = velocitySetList.elementAt(velocitySetListIndex).time;
            velocitySetTimer = new Timer(timerTime);
            velocitySetTimer.activate();
        } else {
            velocity.x = Float.parseFloat(readConfigString("velocityX"));
            velocity.y = Float.parseFloat(readConfigString("velocityY"));
            velocityLerp = Float.parseFloat(readConfigString("velocityLerp"));
        }

        isImmune = Boolean.parseBoolean(readConfigString("isImmune"));
        isSniper = Boolean.parseBoolean(readConfigString("isSniper"));
        inheritRotationFromParentBone = !Boolean.parseBoolean(readConfigString("dontRotateWithParentBone"));
        ignorePlayerBullet = Boolean.parseBoolean(readConfigString("ignoreBullet")) || Boolean.parseBoolean(readConfigString("ignoreBullets"));
        ignoreEnemyBullet = Boolean.parseBoolean(readConfigString("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(readConfigString("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(readConfigString("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(readConfigString("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(readConfigString("dashPlayer"));

        ignoreParentBoneScale = Boolean.parseBoolean(readConfigString("ignoreParentBoneScale"));
        removeBulletSpawnerOnDie = Boolean.parseBoolean(readConfigString("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(readConfigString("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(readConfigString("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(readConfigString("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(readConfigString("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(readConfigString("showWarningIndicator"));
        isBosstrue = Boolean.parseBoolean(readConfigString("isBoss"));
        WarningLoopCount = readConfigString("WarningLoopCount");
        parentBoneLerp = readConfigValue("parentBoneLerp");
        vfxBoundsMultiplier = Float.parseFloat(readConfigString("vfxBoundsMultiplier"));
        moveInScreen = Boolean.parseBoolean(readConfigString("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(readConfigString("rotateTargetBone"));
        // Computed after velocity is final, so the zero check sees the configured first velocity.
        this.shouldMoveWithVelocity = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;
        killAllEnemiesOnDie = Boolean.parseBoolean(readConfigString("killAllEnemiesOnDie"));
        destroyRadius = Float.parseFloat(readConfigString("enemyDestroyRadius"));
        rotateWithMovement = Boolean.parseBoolean(readConfigString("rotateWithMovement"));

        // A boss always deals 12 contact damage, overriding acidicBodyDamage.
        if (isBosstrue) {
            damage = 12;
            isAcidBody = true;
        }
        // If the key is absent or not a number, the value stays 0, which turns the fixed rotation
        // off in updateEnemy.
        try {
            FixedTargetBoneRotation = readConfigValue("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (Debug.enabled) {
                e.printStackTrace();
            }
        }

        // The limits are read only for bouncing enemies, so other entities need no such keys.
        if (moveInScreen) {
            checkMoveInScreenWithVelocity = true;
            moveInScreenLeftLimit = readConfigValue("moveInScreenLeftLimit");
            moveInScreenRightLimit = readConfigValue("moveInScreenRightLimit");
            moveInScreenTopLimit = readConfigValue("moveInScreenTopLimit");
            moveInScreenBottomLimit = readConfigValue("moveInScreenBottomLimit");
        }

        dieAnimations = null;

        takeCritDmgOnly = Boolean.parseBoolean(readConfigString("critDmgOnly"));

        // A positive time starts in the ignoring state. Zero leaves the timer inactive, so parent
        // bone pinning applies at once.
        float ignoreParentBoneTimerTimer = readConfigValue("ignoreParentBoneTime");
        ignoreParentBoneTimer = new Timer(ignoreParentBoneTimerTimer);
        if (ignoreParentBoneTimerTimer > 0) {
            ignoreParentBoneTimer.activate();
        }
        String dieAnim = readConfigString("dieAnimation");
        // "-1" means no die animation, so dieAnimations stays null.
        if(!dieAnim.equals("-1")) {
            String[] dieAnimArr = dieAnim.split(",");
            dieAnimations = new int[dieAnimArr.length];
            for (int i = 0; i < dieAnimations.length; i++) {
                dieAnimations[i] = PlatformService.getHashCode(dieAnimArr[i]);
            }
        }
        hide = !Boolean.parseBoolean(readConfigString("visible"));
        dieVFXType = VFXData.parse(readConfigString("dieVFXType"));
        // Comes only from the map attributes, so the CSV cannot give a default chain.
        checkForNextAnimations(entityMapInfo.attributes.get("nextAnim"));
        // Read only when the map itself has the key, so readConfigString returns the map's value
        // here.
        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            entitiesToTintStr = readConfigString("enemyToTint");
        }
        SetTrailEffect(readConfigString("trailEffect"));
        animationDeltaTime = Float.parseFloat(readConfigString("animationDeltaTime"));
        removeIfNoChildren = Boolean.parseBoolean(readConfigString("removeIfNoChildren"));
    }

    /**
     * For "tipL-tipR,smoke,3,20", two bitmap trails are built, one per named bone. Trails are
     * built only when exactly two bones are given and the name is not "fireTrail". trailActive
     * turns on whenever the attribute is non-null, even if no trail gets built.
     */
    private void SetTrailEffect(String attribute) {
        if (attribute != null) {
            trailActive = true;
            String[] temp = attribute.split(",");
            String[] bones = temp[0].split("-");
            TrailAnimationName = temp[1];
            TrailBoneAmount = Integer.parseInt(temp[2]);
            TrailLength = Integer.parseInt(temp[3]);

            if (!TrailAnimationName.equals("fireTrail")) {
                if (bones.length == 2) {

                    trail1 = new BitmapTrail();
                    trail2 = new BitmapTrail();

                    metaData1 = new BulletTrailMetaData(TrailAnimationName, this, 3, 0, animation.skeletonAnimation.skeleton.findBone(bones[0]), 6, 150);
                    metaData2 = new BulletTrailMetaData(TrailAnimationName, this, 3, 0, animation.skeletonAnimation.skeleton.findBone(bones[1]), 6, 150);

                    trail1.initialize(metaData1, this);
                    trail2.initialize(metaData2, this);
                }
            }

        }
    }

    /**
     * Crit-only enemies show no hurt shake for ordinary hits, and immune enemies never shake.
     */
    @Override
    public void checkForShakeHurt(Entity entity) {
        if (takeCritDmgOnly && !isCriticalBullet(entity)) {
            return;
        }
        if (shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig) {
                startShakeHurt(entity, Constants.ANIM_SHAKE_HURT_BIG);
            } else {
                startShakeHurt(entity);
            }
        }
    }

    private boolean isCriticalBullet(Entity entity) {
        return entity != null && entity.bullet != null && entity.bullet.isCritical;
    }

    /**
     * Moves first and then checks the limits, so a bounce applies to targetVelocity from the next
     * update on.
     */
    private void moveInScreen() {
        moveWithVelocity();
        checkMoveInScreenLimits();
    }

    /**
     * Insets the camera rectangle by the limit fractions. With camera x 0, width 1000 and left
     * limit 0.1, the left edge is 100. Past an edge, targetVelocity's sign is set to point back
     * inside. velocity then eases through zero instead of flipping at once.
     */
    private void checkMoveInScreenLimits() {
        float cameraRectRight = CameraController.getCameraRectRight() - CameraController.getCameraRectWidth() * moveInScreenRightLimit;
        float cameraRectLeft = CameraController.getCameraRectX() + CameraController.getCameraRectWidth() * moveInScreenLeftLimit;
        float cameraRectTop = CameraController.getCameraRectY() + CameraController.getCameraRectHeight() * moveInScreenTopLimit;
        float cameraRectBottom = CameraController.getCameraRectBottom() - CameraController.getCameraRectHeight() * moveInScreenBottomLimit;

        if (position.x > cameraRectRight && (!checkMoveInScreenWithVelocity || targetVelocity.x > 0)) {
            targetVelocity.x = - Math.abs(targetVelocity.x);
            checkMoveInScreenWithVelocity = false;

        } else if (position.x < cameraRectLeft && (!checkMoveInScreenWithVelocity || targetVelocity.x < 0)) {
            targetVelocity.x = Math.abs(targetVelocity.x);
            checkMoveInScreenWithVelocity = false;
        }

        if (position.y > cameraRectBottom && (!checkMoveInScreenWithVelocity || targetVelocity.y > 0)) {
            targetVelocity.y = - Math.abs(targetVelocity.y);
            checkMoveInScreenWithVelocity = false;

        } else if (position.y < cameraRectTop && (!checkMoveInScreenWithVelocity || targetVelocity.y < 0)) {
            targetVelocity.y = Math.abs(targetVelocity.y);
            checkMoveInScreenWithVelocity = false;
        }

    }

    /**
     * The format is "completedAnim,next*loops" entries separated by '|'. For example,
     * "attack,idle*-1" queues idle after attack finishes. Each entry needs its comma, or index 1
     * is out of range.
     */
    private void checkForNextAnimations(String animToSet) {
        if (animToSet == null) {
            return;
        }
        String[] animsWithSplashes = animToSet.split("\\|");
        completedAnimations = new int[animsWithSplashes.length];
        nextAnimations = new String[animsWithSplashes.length];


        for (int i = 0; i < animsWithSplashes.length; i++) {
            String[] animSateToPlay = animsWithSplashes[i].split(",");
            completedAnimations[i] = PlatformService.getHashCode(animSateToPlay[0]);
            nextAnimations[i] = animSateToPlay[1];

        }
    }

    /**
     * Entries are "from,to,seconds" or "all,seconds", separated by '|'. An "all" entry applies to
     * every pair and ends processing, so entries after it are ignored. Any other shape raises a
     * GameError naming the entity.
     */
    private void setMixing(String strMixingData) {
        String[] animsWithSplashes = strMixingData.split("\\|");
        for (int i = 0; i < animsWithSplashes.length; i++) {
            String[] mixingData = animsWithSplashes[i].split(",");
            if (mixingData.length == 3) {
                animation.skeletonAnimation.setMixingTime(mixingData[0], mixingData[1], Float.parseFloat(mixingData[2]));
            } else if (mixingData.length == 2 && mixingData[0].equals("all")) {
                allMixing(mixingData[1]);
                return;
            } else {
                GameError.throwError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Sets the same mix time for every ordered pair of animations, n by n including each animation
     * with itself.
     */
    private void allMixing(String timeStr) {
        float mixingTime = Float.parseFloat(timeStr);
        Array<Animation> animations = animation.skeletonAnimation.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation animation1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation animation2 = animations.get(j);
                animation.skeletonAnimation.setMixingTime(animation1, animation2, mixingTime);
            }
        }
    }

    /**
     * Stores absolute scale, since mirroring is handled through facingDir. Also marks additive
     * rendering when any slot uses additive blend, and computes bounds. Width 200 at scale -1.5
     * and x 500 gives left 350 and right 650.
     */
    private void initializeValues(SkeletonResources requiredObject, EntityMapInfo entityMapInfo) {
        this.setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        // Only the exact string "true" locks an axis against parallax.
        this.lockX = entityMapInfo.attributes.get("lockX", "false").equals("true");
        this.lockY = entityMapInfo.attributes.get("lockY", "false").equals("true");
        setState(requiredObject, entityMapInfo);

        Array<Slot> slots = animation.skeletonAnimation.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            if(slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
        width = animation.getWidth();
        height = animation.getHeight();

        left = orignalLeft = entityMapInfo.position[0] - (width / 2) * Math.abs(entityMapInfo.scale[0]);
        right = orignalRight = entityMapInfo.position[0] + (width / 2) * Math.abs(entityMapInfo.scale[0]);
        top = orignalTop = entityMapInfo.position[1] - (height / 2) * Math.abs(entityMapInfo.scale[1]);
        bottom = orignalBottom = entityMapInfo.position[1] + (height / 2) * Math.abs(entityMapInfo.scale[1]);

        // moveWithPlayer overrides the depth stored in the map info and in position.z.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }

        // Depth widens the bounds by |z|/(1000-|z|) times half of 2.2 screens plus the sprite
        // size. At z 500 the factor is 1, so with a 1000 px screen and a 200 px sprite each side
        // grows by 1200.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            left = left - (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX())) / 2);
            right = right + ((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX())) / 2;
            top = top - (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2);
            bottom = bottom + (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2);
        }
        // Depths of 20 or less get no parallax. z 500 gives -0.5.
        if (Math.abs(entityMapInfo.position[2]) > 20) {
            parallaxMultiplier = -entityMapInfo.position[2] / 1000f;
        } else {
            parallaxMultiplier = 0;
        }


    }

    /**
     * Plays "animToSet", or "default". Names containing "plane" play once, and others get loop
     * count -1. An unknown name falls back to "default". If that also throws, no state is set.
     */
    public void setState(SkeletonResources requiredObject, EntityMapInfo entityMapInfo) {

        String animToSet = entityMapInfo.attributes.get("animToSet", "default");
        int loopCount;
        if(animToSet.contains("plane")) {
            loopCount = 1;
        } else {
            loopCount = -1;
        }
        try {
            animation.setState(PlatformService.getHashCode(animToSet), false, loopCount);
        } catch (IllegalArgumentException e) {
            try {
                animation.setState(PlatformService.getHashCode("default"), false, loopCount);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public void vfxCreated(ParticleFX particleFX) {
        if (particleFX != null) {
            particleFX.boundsMultiplier = vfxBoundsMultiplier;
        }
    }

    /**
     * Death side effects. Nearby non-boss EnemyCustomAnim instances within destroyRadius take 999
     * damage. A linked spawner fires from here, and a boss silences audio and stops colliding.
     * Off-screen deaths remove the entity at once. On-screen ones play a random die animation, and
     * removal waits for enemyAnimationStateCompleted.
     */
    @Override
    public void playVFXAndRemoveOnDie() {

        if(killAllEnemiesOnDie) {
            ArrayList<GameObject> enemies = PolygonMap.getInstance().getEnemiesInScreen();
            for (int i = 0; i < enemies.size(); i++) {
                GameObject temp = enemies.elementAt(i);
                if (temp instanceof EnemyCustomAnim) {
                    EnemyCustomAnim enemy = (EnemyCustomAnim) temp;
                    if(!enemy.isBosstrue && Utility.getDistanceBetweenTwoPoints(position, enemy.position) <= destroyRadius) {
                        enemy.takeDamageEnemy(this, 999);
                    }
                }
            }
        }
        if(bulletSpawnerToActivateOnDie != null) {
            // The spawner is moved to the dying enemy before activation, so its bullets start from
            // the death point.
            bulletSpawnerToActivateOnDie.position.castFrom(position);
            bulletSpawnerToActivateOnDie.activateImmediately(name);
        }

        if (isBosstrue) {
            MusicManager.stopMusic();
            SoundManager.stopAll();
            collision.setCollisionLayer("ignoreCollisions");
        }

        trailActive = false;
        // Outside paintRect, a die animation would not be seen, so the entity is removed directly.
        if (!Utility.isEntityInsideRect(this, PolygonMap.paintRect)) {
            trailActive = false;
            setRemove(true);
        } else {
            if (dieAnimations != null) {
                if (resetRotationOnDie) {
                    rotation = 0;
                }
                int i = dieAnimations[PlatformService.nextInt(dieAnimations.length)];
                animation.setState(i, false, 1);
                generateCoins();
                healthBar = null;
                if (canGivePowerUp) {
                    givePowerUp();
                }

                // Children whose ID is 353 are cast to BulletSpawner, stopped and removed along
                // with the dying enemy.
                if (childrenList != null && removeBulletSpawnerOnDie) {
                    Iterator<Entity> childrenListIterator = childrenList.getIterator();
                    while (childrenListIterator.moveNext()) {
                        Entity child = childrenListIterator.currentElement();
                        if (child.ID == 353) {
                            BulletSpawner bulletSpawner = (BulletSpawner) child;
                            bulletSpawner.deactivateSpawner();
                            trailActive = false;
                            bulletSpawner.setRemove(true);
                        }
                    }
                }
            } else {
                trailActive = false;
                setRemove(true);
            }
        }

    }


    private void generateCoins() {
        // Draws a coin count between COIN_MIN and COIN_MAX, then a random x and y offset within
        // COIN_SCATTER for each coin.
        int noOfCoins = PlatformService.nextInt(COIN_MIN, COIN_MAX);

        for (int i = 0; i < noOfCoins; i++) {
            int x = PlatformService.nextInt(-COIN_SCATTER, COIN_SCATTER);
            int y = PlatformService.nextInt(-COIN_SCATTER, COIN_SCATTER);
        }
    }


    /**
     * Flashes the linked enemies together with this one.
     */
    @Override
    protected void setTintColor(Entity attacker) {
        super.setTintColor(attacker);
        if (enemiesToTint != null) {
            for (int i = 0; i < enemiesToTint.length; i++) {
                enemiesToTint[i].setTintColor(attacker);
            }
        }
    }

    /**
     * Filters are checked in order: immunity, then damage from the own parent (matched by UID),
     * then the bullet type. A non-critical bullet on a crit-only enemy gets event 12 back before
     * being ignored. Sources that are not bullets skip the type checks.
     */
    @Override
    public void takeDamageEnemy(Entity e, float damage) {
        if(isImmune)
            return;
        if(ignoreDamageFromParent) {
            if(e!= null && parent != null && e.UID == parent.UID) {
                return;
            }
        }

        if (e != null && e.isBullet && e.bullet != null) {
            if (takeCritDmgOnly && !e.bullet.isCritical) {
                e.onExternalEvent(12, this);
                return;
            } else if(ignoreEnemyBullet && e.bullet.type == Bullet.TYPE_ENEMY) {
                return;
            } else if(ignorePlayerBullet && e.bullet.type == Bullet.TYPE_PLAYER) {
                return;
            }
        }
        super.takeDamageEnemy(e, damage);
    }

    @Override
    public void onExternalEvent(int id, Entity entity) {
        // Event 619 turns on the warning indicator and starts its animation.
        // attachWarningIndicatorOnChild sends it to children.
        if(id == 619) {
            showWarningIndicator = true;
            createWarningIndicator();
        }
        super.onExternalEvent(id, entity);
    }

    /**
     * Track index selects the action. Track 2 names child bones to warn, 56 and 57 switch immunity
     * on and off, and 6969 carries a "name*loops" animation spec. Event names containing
     * "trailEffect" skip base handling entirely.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String name) {

        if(trackIndex == 2) {
            attachWarningIndicatorOnChild(name);
        }
        if(trackIndex == 56 ) {
            isImmune = true;
        } else if(trackIndex == 57 ) {
            isImmune = false;
        }

        if(name.contains("trailEffect")) {
            return;
        }

        super.animationEvent(trackIndex, time, name);
        if(trackIndex == 6969) {
            animationChangeEvent(name);
        }
    }

    /**
     * Each child whose "parentBone" attribute equals one of the comma-separated names receives
     * event 619.
     */
    private void attachWarningIndicatorOnChild(String name) {
        if(name != null) {
            String[] childNames = name.split(",");
            if(childrenList != null && childrenList.size() > 0) {
                for (int i = 0; i < childrenList.size(); i++) {
                    Entity child = childrenList.elementAt(i);
                    for (int j = 0; j < childNames.length; j++) {
                        String name1 = childNames[j];
                        String parentBone = child.entityMapInfo.attributes.get("parentBone");
                        if(parentBone != null) {
                            if(parentBone.equals(name1)) {
                                child.onExternalEvent(619, this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void animationChangeEvent(String s) {
        parseAnimToSet(s);
    }

    /**
     * A value of 1 means visible or immune. "explode" spawns an explosion frame only for hazards
     * set to hurt both sides, then deals 999 damage to this enemy.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 switchV2, String attribute, float value) {
        if (attribute.equalsIgnoreCase("visible")) {
            hide = value != 1;
        } else if(attribute.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        } else if(attribute.equalsIgnoreCase("isImmune")) {
            isImmune = (value == 1);
        } else if (attribute.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, value);
        } else if (attribute.equalsIgnoreCase("explode")) {
            if(hurtEnemyAndPlayer) {
                new ExplosionFrame().createExplosionFrame(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVFXType, 1);
            }
            takeDamage(this, 999);
        }
    }

    /**
     * Reapplies scale and flip to the root bone and refreshes collision after a timeline has moved
     * the entity, without advancing the animation.
     */
    @Override
    public void  updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();

        animation.skeletonAnimation.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonAnimation.skeleton.getRootBone().setScaleY(getScaleY());

        this.animation.skeletonAnimation.skeleton.setFlipX(facingDir == -1);
        if (collision != null) {
            collision.update();
        }
        updateTintColour();
    }

    /**
     * When the hit tint expires, the colour goes back to the map's tint, or white if none is set.
     * ignoreTintTimer then starts.
     */
    @Override
    protected void updateTintColour() {
        if (ignoreTintTimer.update(deltaTime)) {
            ignoreTintTimer.deactivate();
        }
        updateSlotImpactAttachmentTimer();
        if (tintTimer.update(deltaTime)) {
            tintTimer.deactivate();
            if(entityMapInfo != null && entityMapInfo.tintColor != null) {
                tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
            } else {
                tintColor.set(1,  1,  1,  1);
            }
            ignoreTintTimer.activate();
        }
    }

    @Override
    public void setFacing(int direction) {
        this.facingDir = direction;
    }

    /**
     * "defaultAnim" only rewrites the stored attribute that setState reads later. "animToSet" is
     * ignored while a die animation is playing, so a switch cannot cancel death, and it matches
     * only that exact case.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 switchV2, String attribute, String value) {

        if (attribute.equalsIgnoreCase("visible")) {
            hide = !value.equalsIgnoreCase("true");
        } else if (attribute.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", value);
        } else if (attribute.equals("animToSet")) {
            if(isDieAnim(animation.currentState)) {
                return;
            }
            parseAnimToSet(value);
        } else if (attribute.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (attribute.equalsIgnoreCase("ignoreBullets")) {
            ignorePlayerBullet = Boolean.parseBoolean(value);
        } else if (attribute.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        }
    }

    /**
     * False whenever no die animations are configured.
     */
    private boolean isDieAnim(int state) {
        if(dieAnimations == null) {
            return false;
        }
        for (int i = 0; i < dieAnimations.length; i++) {
            if(state == dieAnimations[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases trails, skeleton, resources and collision, then runs the base cleanup. laserImage
     * is static and set to null here, so the next instance built loads it again.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }

        if (laserImage != null) {
            laserImage.dispose();
        }
        laserImage = null;

        if (trail1 != null) {
            trail1.deallocate();
        }
        trail1 = null;

        if (metaData1 != null) {
            metaData1.deallocate();
        }
        metaData1 = null;

        if (metaData2 != null) {
            metaData2.deallocate();
        }
        metaData2 = null;

        if (trail2 != null) {
            trail2.deallocate();
        }
        trail2 = null;


        // Set from here on, so any callback from the deallocations below into this method returns
        // at once.
        blockDeallocation = true;

        if (animation != null) {
            animation.deallocate();
        }
        animation = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if (originalPosition != null) {
            originalPosition._deallocateClass();
        }
        originalPosition = null;

        if (collision != null) {
            collision._deallocateClass();
        }
        collision = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Besides drawing, the first visible paint of a dasher aims it at the player once, latched by
     * targetted. It sets a unit velocity from cos and -sin of the angle, and updateEnemy applies
     * that velocity. A sniper draws a repeating ray from its first aim bone, as long as the
     * distance to the player.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if(!hide && dashPlayer && !targetted) {
            rotation = EnemyUtils.getAngleToPlayer(this, rootBone);
            rotation = facingDir == -1 ? rotation + 180: rotation;
            velocity.x = Utility.getCos(rotation);
            velocity.y = -Utility.getSin(rotation);
            targetted = true;
        }
        if(isSniper && laserImage != null && !hide) {
            if(aimRotateBones != null && aimRotateBones[0] != null) {
                Bitmap.drawRepeatingBitmap(
                        polygonSpriteBatch, laserImage, aimRotateBones[0].getWorldX(),
                        aimRotateBones[0].getWorldY() - laserImage.getHeight() / 2, -1, -1,
                        (int) Utility.getDistanceBetweenTwoPoints(position, ViewGameplay.playerQuery.getPrimaryPlayer().position), 25, 0, laserImage.getHeight() / 2,
                        (float) Utility.getAngleOfLineWithHorizontal(position, ViewGameplay.playerQuery.getPrimaryPlayer().position), 1, 1, cameraPosition);
            }
        }
        if (!hide) {
            //For Parallax FX - start
            originalPosition.x = position.x;
            originalPosition.y = position.y;
            // Parallax moves only the drawn skeleton. With multiplier -0.5 and the camera 100 px
            // right of the enemy, the skeleton is drawn 50 px left of position.
            float diffX = (CameraController.getCameraCenterX() - originalPosition.x) * (lockX ? 0 : parallaxMultiplier);
            float diffY = (CameraController.getCameraCenterY() - originalPosition.y) * (lockY ? 0 : parallaxMultiplier);
            animation.skeletonAnimation.skeleton.setX(originalPosition.x + diffX);
            animation.skeletonAnimation.skeleton.setY(originalPosition.y + diffY);
            //End.......
            paintSpine(polygonSpriteBatch, cameraPosition);
            drawBounds(polygonSpriteBatch, cameraPosition);
            if (pathWay != null) {
                pathWay.paint(polygonSpriteBatch, cameraPosition);
            }

        }
        // Trails are drawn later by CustomBulletManager through paintTrail, so they are queued
        // here on each paint.
        if(trail1 != null || trail2 != null) {
            CustomBulletManager.getInstance().addToTrailDrawList(this);
        }
        if(Debug.enabled) {
            if(killAllEnemiesOnDie) {
                Bitmap.drawCircle(polygonSpriteBatch, new Vector2(position.x, position.y), destroyRadius, 5, 200, 255, 255, 255, 255);
            }
        }
        if (Debug.showEntityProperties) entityProperiesDebug.addElement("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);

    }

    private boolean showWarningIndicator;
    private static final String INDICATOR_ANIM_NAME = "missileIndicator";
    private SpineSkeleton warningIndicator;

    /**
     * A null WarningLoopCount loops the indicator forever. Otherwise the string must parse as an
     * integer count.
     */
    public void createWarningIndicator() {
        if(showWarningIndicator) {
            if (WarningLoopCount == null) {
                warningIndicator.setAnimation(INDICATOR_ANIM_NAME, true);
            } else {
                warningIndicator.setAnimation(INDICATOR_ANIM_NAME, Integer.parseInt(WarningLoopCount));
            }
        }
    }

    /**
     * While the body is still off paintRect, only the indicator is drawn. Once the body is inside,
     * the indicator is switched off for good.
     */
    private void paintSpine(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            SpineSkeleton.paint(polygonSpriteBatch, warningIndicator.skeleton, cameraPosition);
        } else {
            showWarningIndicator = false;
            EnemyUtils.paintSkeleton(this, polygonSpriteBatch, cameraPosition);
        }
    }


    /**
     * Reports the enemy as inside paintRect while the indicator shows, and inside updateRect
     * during the entry animation, so it keeps painting or updating off-screen. Code needing the
     * true bounds calls super.areObjectBoundsInsideRect.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (showWarningIndicator && rect.ID == PolygonMap.paintRect.ID) {
            return true;
        } else if (entryState == ENTRY_STATE_ENTRY_ANIM && rect.ID == PolygonMap.updateRect.ID) {
            return true;
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Intentionally empty, since paint does all the drawing.
     */
    @Override
    protected void paintEnemy(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    private boolean targetted = false;

    /**
     * Movement modes are tried in order: entry animation, easing to the parent bone, pinned to the
     * parent bone (unless the ignore timer is running), and free movement. Targeting and dash
     * movement come after that, then animation update. The ignore timer's expiry switches to
     * easing even during an entry animation.
     */
    @Override
    protected void updateEnemy() {
        if (pathWay != null) {
            followPath();
        }

        if (aimRotateBones != null) {
            rotateAimBone();
        }
        if(removeIfNoChildren && childrenList != null ) {
            if(childrenList.size() == 0 && !shouldRemove()) {
                setRemove(true);
            }
        }

        checkForRemove();

        if (trailVFXTimer != null) {
            boolean shouldActivateTrailVFX = trailVFXTimer.update();
            if (shouldActivateTrailVFX) {
                createTrailVFX();
            }
        }

        playLandAnimWhenNearFormationBone();

        if (entryState == ENTRY_STATE_ENTRY_ANIM) {
            // The entry skeleton sits at the camera centre, so the path is relative to the screen.
            // It stops advancing once HP reaches 0.
            entryPathAnimation.skeleton.setPosition(CameraController.getCameraCenterX(), CameraController.getCameraCenterY());

            if (currentHP > 0) {
                entryPathAnimation.updateFrame();
            }
            position.set(entryPathBone.getWorldX(), entryPathBone.getWorldY());
            if(inheritRotationFromParentBone) {
                rotation = entryPathBone.getRotation();
            } else {
                rotateAccToMovment();
            }
            if (!ignoreParentBoneScale) {
                setScale(entryPathBone.getScaleX(), entryPathBone.getScaleY());
            }
        } else if (entryState == ENTRY_STATE_LERP_TO_DEST) {
            // Each update covers parentBoneLerp of the remaining gap. With 0.1 and 100 px left,
            // the gap becomes 90, then 81. Within 1 px on both axes, normal pinning takes over.
            if (currentHP > 0) {
                position.x = Utility.lerp(position.x, parentBone.getWorldX(), parentBoneLerp);
                position.y = Utility.lerp(position.y, parentBone.getWorldY(), parentBoneLerp);

                if (Math.abs(position.x - parentBone.getWorldX()) < 1 && Math.abs(position.y - parentBone.getWorldY()) < 1) {
                    entryState = ENTRY_STATE_INVALID;
                }
            }

            if(inheritRotationFromParentBone)
                rotation = parentBone.getRotation();

            // Rotation always eases 10% toward 0 here, after optionally copying the parent bone's
            // rotation.
            rotation = Utility.wrapAngle(Utility.lerpAngle(rotation, 0, 0.1f));
        } else if (parentBone != null && !ignoreParentBone()) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(inheritRotationFromParentBone) {
               rotation = parentBone.getRotation();
            } else {
                rotation = Utility.wrapAngle(Utility.lerpAngle(rotation, 0, 0.1f));
            }
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else {
            if(moveInScreen) {
                moveInScreen();
            } else if (shouldMoveWithVelocity) {
                moveWithVelocity();
            }
            rotateAccToMovment();
        }
        // targetPlayer overrides any rotation set by the movement branches above. A dasher moves
        // by its unit velocity times movementSpeed, or times 10 when the speed is 0.
        if(targetPlayer) {
            rotation = EnemyUtils.getAngleToPlayer(this, rootBone);
            rotation = facingDir == -1 ? rotation + 180: rotation;
        } else if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen && dashPlayer && targetted) {
            position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
            position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
        }

        if (ignoreParentBoneTimer.update()) {
            entryState = ENTRY_STATE_LERP_TO_DEST;
            ignoreParentBoneTimer.deactivate();
        }
        if(this.FollowPlayerX)
            this.setPosition(new float[] {MathUtils.lerp(this.position.x, ViewGameplay.playerQuery.getPrimaryPlayer().position.x, this.FollowPlayerXLerp), this.position.y});
        updateAnimation();
        // Immune or bullet-ignoring enemies are excluded from targeting.
        targetable = !isImmune && !ignorePlayerBullet;
        try {
            // findBone returns null without a "targetBone" bone. The catch stops that from
            // breaking the update.
            if(FixedTargetBoneRotation != 0 && !rotateTargetBone) {
                animation.skeletonAnimation.skeleton.findBone("targetBone").setRotation(FixedTargetBoneRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Faces along the displacement since oldX and oldY. Degrees are negated for the downward y
     * axis and offset by 90, so moving down gives 0 and moving right gives 90. A lerp of 1 snaps
     * straight to that angle.
     */
    private void rotateAccToMovment() {
        if(!rotateWithMovement) {
            return;
        }
        float tempRotation = MathUtils.atan2(position.y - oldY, position.x - oldX) * -(180 / MathUtils.PI) + 90;
        rotation = Utility.wrapAngle(Utility.lerpAngle(rotation, tempRotation, 1));
    }

    private boolean ignoreParentBone() {
        return ignoreParentBoneTimer.isActive();
    }

    /**
     * Runs only for entry-path enemies, and only once while alive. The check is squared, so
     * offsets of 20 and 20 give 800, under 900, and land plays.
     */
    private void playLandAnimWhenNearFormationBone() {
        if (playedLandAnim || parentBone == null || entryPathAnimState == ENTRY_STATE_INVALID || currentHP <= 0) {
            return;
        }
        if (Utility.getSquareDistanceBetweenTwoPoints(position.x, position.y, parentBone.getWorldX(), parentBone.getWorldY()) < DISTANCE_TO_PLAY_LAND * DISTANCE_TO_PLAY_LAND) {
            playedLandAnim = true;
            animation.setState(LAND, false, 1);
        }
    }

    private void createTrailVFX() {
        int i = trailVFXAnimNames[PlatformService.nextInt(trailVFXAnimNames.length)];

    }

    /**
     * Removal needs the enemy to have appeared on screen first, so spawning off-screen does not
     * remove it. Once it leaves objectRemoveRect it is removed, unless its parent is still inside
     * that rectangle.
     */
    private void checkForRemove() {
        if (outOfScreenRemovalTimer.update()) {
            outOfScreenRemovalTimer.deactivate();
        }
        if (!appearedInScreen && super.areObjectBoundsInsideRect(PolygonMap.paintRect) && !outOfScreenRemovalTimer.isActive()) {
            appearedInScreen = true;
        }
        if (appearedInScreen &&
                !Utility.isEntityInsideRect(this, PolygonMap.objectRemoveRect)) {

            if (parent != null) {
                if (!Utility.isEntityInsideRect(parent, PolygonMap.objectRemoveRect)) {
                    trailActive = false;
                    setRemove(true);
                }
            } else {
                trailActive = false;
                setRemove(true);
            }
        }
    }

    /**
     * Position advances by the current velocity before velocity eases. From 0 toward a target of
     * 100 with lerp 0.1, velocity goes 10, 19, 27.1. When a phase timer expires, the next set
     * becomes the target. After the last one the timer stops and the target stays.
     */
    private void moveWithVelocity() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        velocity.x = Utility.lerp(velocity.x, targetVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, targetVelocity.y, velocityLerp);

        if(velocitySetList != null) {
            if(velocitySetTimer.update()) {
                velocitySetListIndex++;
                if(velocitySetList.size() == velocitySetListIndex) {
                    velocitySetTimer.deactivate();
                    return;
                }
                targetVelocity.x = velocitySetList.elementAt(velocitySetListIndex).vx;
                targetVelocity.y = velocitySetList.elementAt(velocitySetListIndex).vy;
                velocityLerp = velocitySetList.elementAt(velocitySetListIndex).lerp;
               //timer reset.
                float timerTime = velocitySetList.elementAt(velocitySetListIndex).time;
                velocitySetTimer.reInitialize(timerTime);
                velocitySetTimer.activate();
            }
        }
    }


    /**
     * Scale and flip go onto the root bone before updateFrame so the new pose includes them.
     * Collision updates after the pose.
     */
    public void updateAnimation() {
        animation.skeletonAnimation.setDeltaTime(animationDeltaTime);
        animation.skeletonAnimation.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonAnimation.skeleton.getRootBone().setScaleY(getScaleY());
        this.animation.skeletonAnimation.skeleton.setFlipX(facingDir == -1);
        this.animation.updateFrame();
        if (collision != null) {
            collision.update();
        }
        // The indicator is clamped into the camera rectangle inset by 10%. With showAtBottom its
        // top edge moves to centre plus 20%: for a 1000 px tall camera at 0, y is held between 700
        // and 900 instead of 100 and 900.
        if(showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            float x = position.x;
            float y = position.y;
            float left, right, top, bottom;
            left = CameraController.getCameraRectLeft() + (CameraController.getCameraRectWidth() * 0.1f);
            right = CameraController.getCameraRectRight() - (CameraController.getCameraRectWidth() * 0.1f);
            top = CameraController.getCameraRectTop() + (CameraController.getCameraRectHeight() * 0.1f);

            top = showAtBottom ? (CameraController.getCameraCenterY() + (CameraController.getCameraRectHeight() * 0.2f))  : top ;
            bottom = CameraController.getCameraRectBottom() - (CameraController.getCameraRectHeight() * 0.1f);

            x = Utility.clamp(left, right, x);
            y = Utility.clamp(top, bottom, y);
            warningIndicator.skeleton.setPosition(x, y);
            warningIndicator.updateFrame();
        }
        // Trails are initialized again here because the bones now have posed world positions, then
        // given their starting lerp values.
        if (!firstAnimUpdateCalled) {
            //Add trail points
            firstAnimUpdateCalled = true;
            if(trail1 != null) {
                trail1.initialize(metaData1, this);
                trail1.startingLerp = 0.15f;
                trail1.lerpDecrementFactor = 0.009f;
            }
            if(trail2 != null) {
                trail2.initialize(metaData2, this);
                trail2.startingLerp = 0.15f;
                trail2.lerpDecrementFactor = 0.009f;
            }
        }
        if(trail1 != null) {
            trail1.update();
        }
        if(trail2 != null) {
            trail2.update();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Sends event 10 to any enemy this body touches.
     */
    @Override
    protected void onCollisionEnemy(GameObject gameObject) {
        if (gameObject.isEnemy) {
            gameObject.onExternalEvent(10, this);
        }
    }

    /**
     * First chains any configured next animation. The end of the entry animation starts easing to
     * the parent bone. The end of a die animation either loops AFTER_DIE with collision dropped,
     * or detaches and removes the entity. Aim bones are cleared so rotateAimBone stops.
     */
    @Override
    public void enemyAnimationStateCompleted(int state) {

        int index = getCompletedAnimationIndex(state);
        if (index != -1) {
            parseAnimToSet(nextAnimations[index]);
        }
        if(state == entryPathAnimState) {
            entryState = ENTRY_STATE_LERP_TO_DEST;
        } else if(isDieAnim(state)) {
            if(remainAfterDying && !moveInScreen) {
                collision = null;
                animation.setState(Constants.EXPLOSIVE_OBJECT.AFTER_DIE, false, -1);
            } else {
                breakFromParent();
                trailActive = false;
                setRemove(true);
            }

            aimRotateBones = null;
        }

    }

    /**
     * The spec is "name*loops", e.g. "attack*2". A spec without '*' fails on index 1. Any spec
     * containing "entry" gets two immediate frame updates, so the new pose applies before the next
     * update.
     */
    @Override
    public void parseAnimToSet(String animToSetStr) {
        String[] animSateToPlay = animToSetStr.split("\\*");
        animation.setState(PlatformService.getHashCode(animSateToPlay[0]), true, Integer.parseInt(animSateToPlay[1]));
        if (animToSetStr.contains("entry")) {
            animation.updateFrame();
            animation.updateFrame();
        }
    }

    @Override
    public void resetEntity() {


    }

    /**
     * Returns the first matching index, or -1 when none matches or no chain is configured.
     */
    private int getCompletedAnimationIndex(int animID) {
        for (int i = 0; completedAnimations != null && i < completedAnimations.length; i++) {
            if (completedAnimations[i] == animID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pads the collision box by 20 px. With collision dropped after death, it uses the animation
     * size around position instead: width 100 at x 300 gives 230 to 370.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft() - 20;
            right = collision.getRight() + 20;
            top = collision.getTop() - 20;
            bottom = collision.getBottom() + 20;
        } else {
            if (animation == null) {
                return;
            }
            left = position.x - animation.getWidth() / 2 - 20;
            right = position.x + animation.getWidth() / 2 + 20;
            top = position.y - animation.getHeight() / 2 - 20;
            bottom = position.y + animation.getHeight() / 2 + 20;
        }
    }

    /**
     * True only when the bounding box hit at the point is named "boundingbox", ignoring case. With
     * no collision it is always false.
     */
    public boolean containsPoint(int px, int py) {
        if (collision == null) {
            return false;
        }
        String name = collision.collisionSpine.getCollidedBoundingBox(px, py);
        if (name.equalsIgnoreCase("boundingbox")) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Called from CustomBulletManager's trail list. Nothing is drawn once trailActive has been
     * cleared by death or removal.
     */
    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if(trailActive) {
            if(trail1 != null) {
                trail1.paint(polygonSpriteBatch, cameraPosition);
            }
            if(trail2 != null) {
                trail2.paint(polygonSpriteBatch, cameraPosition);
            }
        }
    }

    public static void _deallocateStatic() {


    }

    /**
     * One velocity phase: a target (vx, vy), its duration in seconds, and its lerp.
     */
    class VelocitySet {
        float vx, vy, time, lerp;
    }

}
