/*
 * Runs a pooled Spine-animated bullet whose behaviour is set per spawn from BulletData.
 * generateBullet takes an instance from the static pool, initializes it and registers it with the
 * enemy or player custom-bullet list. Each frame, update moves it (homing chaser phases, or a
 * straight, bone-attached or bouncing path), then advances the skeleton. Bullets in the same
 * animation state share one skeleton update per state through CustomBulletManager, and
 * paintFromCache redraws that cached pose at each bullet's own position and rotation. Trails are
 * set up from "trailEffect" animation events. onDestroy hands the bullet and its trails back to
 * their pools. initSpineCollisionTable must have run before any initialize call, because
 * initialize looks up that table.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {

    /**
     * Set by the first handled trailEffect event so later events are ignored; onDestroy clears it
     * so a reused instance can build trails again.
     */
    private boolean trailActive;

    /**
     * Bullets in these states, and in enemyBullet69, get sharedUpdateDisabled, so each one updates
     * and paints its own skeleton.
     */
    public static final int SAW_LEFT = PlatformService.getHashCode("saw_left");
    public static final int SAW_RIGHT = PlatformService.getHashCode("saw_right");
    public static final int BULLET_11 = PlatformService.getHashCode("enemyBullet11");
    //Sawblade animation not in the groups which are getting updated and painted just once.
    //so we will not get the current state from the hash and paint the skeleton

    public static ObjectPool pool;
    /**
     * Loaded once by loadConstantsFromConfig and shared by all instances; supplies the enemy and
     * player chaser angular velocities.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Only the presence of a state hash matters; initialize picks CollisionSpineAABB for those
     * states and a fixed 65x65 CollisionAABB for all others.
     */
    public static DictionaryKeyValue<Integer, Integer> needExactCollisionFromSpineTable;
    public boolean applyGravity = false;
    /**
     * Re-entry guard: a nested call to _deallocateClass while one is running returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Bullets whose state is energyBall3 pass dontApplyTimeLines = true to updateFrame.
     */
    int hashForenergyBall3 = PlatformService.getHashCode("energyBall3");
    private BulletData bulletData;
    private Timer bulletLifeTimer;
    private float chaserAngularVelocity;
    private Timer chaserRandomTargetTimer;
    private Point chaserRandomTargetPoint;
    /**
     * Counted in the same units as initialForceTimeInMilli and grown by deltaTime * 16 per frame;
     * the compound assignment truncates to int.
     */
    private int chaserCurrentTime;
    private Timer chaseTimer;
    private Entity chaserTarget;
    /**
     * Scratch point that holds the real position while the shared skeleton update runs at the
     * origin.
     */
    Point oldPos = new Point();
    /**
     * Fallbacks used by initializeChaser when BulletData leaves the initial-force time or speed
     * unset.
     */
    private int INITIAL_FORCE_TIME_MS = 300;
    private int INITIAL_FORCE_SPEED = 10;
    private boolean doFlipY = true;
    private ArrayList<BitmapTrail> playerBulletTrails = new ArrayList<BitmapTrail>();
    float rotationLastFrame = 0;
    private BulletTrailMetaData metaData;
    private BitmapTrail trail;
    private Animation nonVFXAnim;
    public boolean dontApplyTimeLines;
    /**
     * Cruise speed of a chaser; chaseTarget replaces movementSpeed with initialForceSpeed during
     * the initial phase and restores it from this value.
     */
    private float temp_movementSpeed;
    /**
     * Reused list of UIDs that the nearest-enemy search must skip.
     */
    private ArrayList<Integer> excludeList;
    /**
     * Fires at most once per activation; when it fires, updateBullet re-aims the bullet at the
     * nearest enemy.
     */
    private Timer targetEnemyTimer;

    /**
     * The additive skeleton is built once per pooled instance and reused on every spawn; the
     * config is loaded before setCommomConfigValues reads it.
     */
    public CustomBullet() {
        super(610, Bullet.TYPE_ENEMY);
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.AdditiveVFXResource, true);
        loadConstantsFromConfig();
        excludeList = new ArrayList<>();
        setCommomConfigValues(configAttributes);
        targetEnemyTimer = new Timer(1f);
    }

    /**
     * configAttributes is not reset here, so the loaded config survives a reset of the other
     * statics.
     */
    public static void _initStatic() {
        pool = null;
        needExactCollisionFromSpineTable = null;
    }

    /**
     * Each pool value is a list of instances; each non-null bullet is deallocated, each list is
     * emptied, and then the pool itself is deallocated.
     */
    public static void _deallocateStatic()
    {
        if (pool != null) {
            Object[] keys = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList list = (ArrayList) keys[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.elementAt(j) != null)
                        ((CustomBullet) list.elementAt(j))._deallocateClass();
                }
                list.removeAllElements();
            }
            pool._deallocateClass();
        }
        pool = null;
    }

    public static void loadConstantsFromConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }


    /**
     * Returns null after showing the pool-empty message when no instance is free. isPlayerBullet
     * is checked only after initialize, which copies it from the data.
     */
    public static CustomBullet generateBullet(BulletData bulletData) {
        CustomBullet t = (CustomBullet) pool.newObject(CustomBullet.class);
        if (t == null) {
            showBulletPoolEmptyMsg(("CustomBullet"));
            return null;
        }
        t.initialize(bulletData);
        if (!t.isPlayerBullet) {
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), t, null);
        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), t, null);
        }
        return t;
    }

    public static void initSpineCollisionTable() {
        needExactCollisionFromSpineTable = new DictionaryKeyValue<>();
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("playerBullet5"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("saw_right"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("saw_left"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("playerBullet57"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("playerBullet58"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.getHashCode("playerBullet56"), 1);

    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        if (nonVFXAnim != null)
            nonVFXAnim._deallocateClass();
        nonVFXAnim = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * bulletData is assigned before initializeChaser, because that method writes its default force
     * values into the bulletData field.
     */
    public void initialize(BulletData bd) {
        initialize();
        this.bulletData = bd;
        doFlipY = bd.useFlipY;
        if (bd.isChaser) {
            initializeChaser(bd);
        }
        // A negative bulletLifeTime means no time limit; zero or more starts a timer that kills
        // the bullet when it fires in update.
        if (bd.bulletLifeTime >= 0) {
            bulletLifeTimer = new Timer(bd.bulletLifeTime);
            bulletLifeTimer.activate();
        } else {
            bulletLifeTimer = null;
        }
        if (bd.isAdditiveAnim) {
            animation = additiveAnimation;
            this.isAdditiveAnim = true;
        } else {
            animation = nonVFXAnim;
            this.isAdditiveAnim = false;
        }
        if (animation.skeletonAnimation != null)
            impactVFXBone = animation.skeletonAnimation.skeleton.findBone("bloodBone");
        animation.skeletonAnimation.skeleton.setToSetupPose();
        readBulletData(bd);
        movementSpeed = bd.movementSpeed;
        temp_movementSpeed = movementSpeed;
        owner = bd.owner;
        currentHP = bd.maxHP;
        animation.setState(bd.animationState, false, -1);
        bulletImpactVFX = bd.impactVFX;
        maxHP = currentHP;
        // Bullets in the energyBall3 state pass dontApplyTimeLines = true to every updateFrame
        // call.
        dontApplyTimeLines = bd.animationState == hashForenergyBall3;
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateFrame();

        applyGravity = bd.applyGravity;
        // 0 keeps the inherited isDestroyable value; 1 sets it to true and any other nonzero value
        // sets it to false.
        if (bd.isDestroyable != 0)
            isDestroyable = bd.isDestroyable == 1 ? true : false;
        // -1 disables the one-time retarget in updateBullet.
        if(bd.targetEnemyTime != -1){
            targetEnemyTimer.reInitialize(bd.targetEnemyTime);
            targetEnemyTimer.activate();
        }

        maxVelocityY = 10;
        // The velocity set earlier serves as a direction and is scaled here; for example (1, 0)
        // with movementSpeed 8 becomes (8, 0).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        hide = false;
        damagedObject.clear();
        isPlayerBullet = bd.isPlayerBullet;

        // The lookup uses the state set by setState above, so the collision shape follows
        // bd.animationState.
        if (needExactCollisionFromSpineTable.get(animation.currentState) != null) {
            collision = new CollisionSpineAABB(animation.skeletonAnimation.skeleton, this);
        } else {
            collision = new CollisionAABB(this, 65, 65);
        }
        updateObjectBounds();

        // Every spawn starts as an enemy bullet; setPlayerType may switch it afterwards.
        type = Bullet.TYPE_ENEMY;
        if (isDestroyable) {
            collision.setCollisionLayer("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setCollisionLayer("enemyBulletNonDestroyable");
        }
        animation.skeletonAnimation.skeleton.setFlipY(!doFlipY);
        postInitialize(bd);
        // When this is true, update calls updateFrame directly and paintFromCache draws the live
        // skeleton instead of the shared cached pose.
        sharedUpdateDisabled = isPlayerBullet || (bd.animationState == SAW_LEFT) || (bd.animationState == SAW_RIGHT) || (bd.animationState == PlatformService.getHashCode("enemyBullet69")) || (bd.animationState == BULLET_11);
        if (!isPlayerBullet) {
            // The metadata for a state exists only after some bullet in that state has handled a
            // trailEffect event, so early bullets can start without a trail; update picks it up
            // later.
            metaData = CustomBulletManager.getInstance().bulletTrailAnimationHash.get(bd.animationState);
            if (metaData != null)
                trail = BulletTrailPool.createBitmapTrail(metaData, this);
        }
    }

    /**
     * Writes defaults back into the shared BulletData: for example, initialForceSpeed 0 becomes 10
     * and initialForceTimeInMilli 0 becomes 300. Player chasers use the player angular velocity,
     * and every chaser starts by targeting the primary player.
     */
    private void initializeChaser(BulletData bd) {
        chaserCurrentTime = 0;
        targetable = true;
        bulletData.initialForceSpeed = bd.initialForceSpeed != 0 ? bd.initialForceSpeed : INITIAL_FORCE_SPEED;
        bulletData.initialForceTimeInMilli = bd.initialForceTimeInMilli > 0 ? bd.initialForceTimeInMilli : INITIAL_FORCE_TIME_MS;
        temp_movementSpeed = bd.movementSpeed;
        chaserAngularVelocity = configAttributes.angularVelocity;
        if (bd.isPlayerBullet) {
            chaserAngularVelocity = configAttributes.playerChaserAngularVelocity;
        }
        if (bd.chasingTimer > 0) {
            chaseTimer = new Timer(bd.chasingTimer);
            chaseTimer.activate();
        }
        chaserRandomTargetTimer = new Timer(PlatformService.nextInt(1, 12));
        chaserTarget = ViewGameplay.playerQuery.getPrimaryPlayer();

    }

    /**
     * The order matters: the flip pre-step negates rotation only for the skeleton update, and the
     * post-step restores it before updateCollision and the removal checks run.
     */
    @Override
    public void update() {

        if (trail != null)
            trail.update();
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            playerBulletTrails.elementAt(i).update();
        }
        if (bulletData.isChaser) {
            chaseTarget();
        } else {
            updateBullet();
        }

        updateWithSimpleObject();
        checkForFlipY_preUpdate();
        CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        if (!sharedUpdateDisabled) {
            // The first bullet of a state to update it records itself in updatedAnimationHash. It
            // runs the skeleton at position (0,0) with rotation 0, so the pose carries no
            // placement, and then restores both values. For example, (500,200) at 30 degrees
            // becomes (0,0) at 0 and returns to (500,200) at 30 afterwards. Other bullets in that
            // state skip the skeleton work.
            if (!customBulletManager.updatedAnimationHash.containsKey(animation.currentState)) {
                oldPos.castFrom(position);
                position.castFrom(Point.Zero);
                float rotation1 = rotation;
                rotation = 0;
                customBulletManager.updatedAnimationHash.put(animation.currentState, this);
                animation.updateFrame(dontApplyTimeLines);
                rotation = rotation1;
                position.castFrom(oldPos);
            } else {
                if (Debug.enabled)
                    DebugScreenDisplay.addPerformanceStat("SavedSkeletonUpdates", ++PolygonMap.getInstance().savedSkeletonUpdates);
                // A bullet that found no trail metadata at initialize gets its trail once a
                // trailEffect event has registered metadata for its state.
                if(trail == null){
                    metaData = CustomBulletManager.getInstance().bulletTrailAnimationHash.get(bulletData.animationState);
                    if (metaData != null)
                        trail = BulletTrailPool.createBitmapTrail(metaData, this);

                }
            }
        } else {
            animation.updateFrame(dontApplyTimeLines);
        }
        checkForFlipY_postUpdate();
        updateCollision();
        checkForRemove();
        if (bulletLifeTimer != null && bulletLifeTimer.update(deltaTime)) {
            bulletLifeTimer.deactivate();
            killBullet();
        }
    }

    @Override
    public void delayedUpdate() {
        // TYPE_PLAYER is set by setPlayerType. When the target has no HP left, it picks the nearest
        // enemy within 4000, excluding the dead target and the primary player, or falls back to
        // InvalidEntity.
        if (type == Bullet.TYPE_PLAYER) {
            if (chaserTarget.currentHP <= 0) {
                excludeList.removeAllElements();
                excludeList.addElement(chaserTarget.UID);
                excludeList.addElement(ViewGameplay.playerQuery.getPrimaryPlayer().UID);
                chaserTarget = PolygonMap.getInstance().getNearestEnemyForCustomBulllet(position,
                        4000.0F, excludeList);

                if (chaserTarget == null) {
                    chaserTarget = InvalidEntity.getInstance();
                }
            }
        }
    }

    /**
     * The first phase thrusts along the current rotation at initialForceSpeed (rotation 0 moves
     * toward negative x). With the default 300 and deltaTime 1, the count reaches 16, 32, and so
     * on, so 18 frames pass before 304. After that, a dead or untargetable target makes the bullet
     * fly straight. An active chaseTimer homes on the target; when it fires, a random screen point
     * is picked and the random timer starts. While that timer runs, the bullet homes on the point
     * and is killed when the timer fires. Otherwise it homes on the target.
     */
    private void chaseTarget() {

        chaserCurrentTime += deltaTime * 16;
        if (chaserCurrentTime < bulletData.initialForceTimeInMilli) {
            movementSpeed = bulletData.initialForceSpeed;
            position.x += (-movementSpeed * Utility.getCos(rotation)) * deltaTime;
            position.y += (movementSpeed * Utility.getSin(rotation)) * deltaTime;
        } else {
            movementSpeed = temp_movementSpeed;
            if (chaserTarget.currentHP <= 0 || !chaserTarget.targetable) {
                velocity.x = -Utility.getCos(rotation);
                velocity.y = Utility.getSin(rotation);
                BulletUtils.translate(this);
            } else if (chaseTimer != null && chaseTimer.isActive()) {

                if (chaseTimer.update(deltaTime)) {
                    chaserRandomTargetPoint = Utility.getRandomPointInScreen();
                    chaseTimer.deactivate();
                    chaserRandomTargetTimer.activate();
                }
                BulletUtils.chaseTarget(this, chaserTarget, chaserAngularVelocity);
            } else if (chaserRandomTargetTimer.isActive()) {
                if (chaserRandomTargetTimer.update(deltaTime)) {
                    chaserRandomTargetTimer.deactivate();
                    killBullet();
                }
                BulletUtils.chaseTarget(this, chaserRandomTargetPoint, chaserAngularVelocity);
            } else {
                BulletUtils.chaseTarget(this, chaserTarget, chaserAngularVelocity);
            }
        }
    }

    /**
     * The skeleton is flipped when moving left. When it is not flipped, rotation is negated only
     * for the animation update and checkForFlipY_postUpdate negates it back; for example, 30
     * becomes -30 and then 30 again.
     */
    private void checkForFlipY_preUpdate() {
        if (doFlipY) {
            boolean flipY = velocity.x < 0;
            animation.skeletonAnimation.skeleton.setFlipY(flipY);
            // mirror the rotation while the skeleton is not flipped
            if (!flipY) {
                rotation = -rotation;
            }
        }
    }

    private void checkForFlipY_postUpdate() {
        if (doFlipY && !animation.skeletonAnimation.skeleton.getFlipY()) {
            rotation = -rotation;
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ex, Point cameraPosition) {
        SpineSkeleton.paint(ex, animation.skeletonAnimation.skeleton, cameraPosition);
        drawBounds(ex, cameraPosition);
        if (Debug.enabled) {
            collision.paint(ex, cameraPosition);
        }
    }

    /**
     * Shared scratch buffer for all instances; each slot's cached vertex array must hold at most
     * 100 floats to fit.
     */
    private static float[] vertices = new float[100];

    /**
     * Uses 5 floats per vertex as PolygonSpriteBatch expects: x and y are rewritten, and the other
     * three are kept. Each cached vertex is offset by position, rotated about position by
     * this.rotation at unit scale, and shifted by the camera. For example, (10,0) at position
     * (500,200), rotation 0 and camera (100,50) becomes (410,150). The loop walks the whole
     * buffer, but only verts.length floats are drawn, and slots with no cached vertices are
     * skipped.
     */
    @Override
    public void paintFromCache(PolygonSpriteBatch ex, Point cameraPosition) {
        if (!sharedUpdateDisabled) {
            Array<Slot> drawOrder = animation.skeletonAnimation.skeleton.getDrawOrder();
            DictionaryKeyValue<Integer, float[]> vertsCollection = CustomBulletManager.getInstance().updatedAnimationHashVerts.get(animation.currentState);
            DictionaryKeyValue<Integer, short[]> trianglesCollection = CustomBulletManager.getInstance().updatedAnimationHashTraingles.get(animation.currentState);
            DictionaryKeyValue<Integer, Texture> textureCollection = CustomBulletManager.getInstance().updatedAnimationHashTexture.get(animation.currentState);

            int drawItemCount = drawOrder.size;
            float[] verts;
            int slotIndex;
            Texture texture;
            short[] triangles;
            for (slotIndex = 0; slotIndex < drawItemCount; slotIndex++) {
                verts = vertsCollection.get(slotIndex);
                if (verts == null)
                    continue;
                triangles = trianglesCollection.get(slotIndex);
                texture = textureCollection.get(slotIndex);
                System.arraycopy(verts, 0, vertices, 0, verts.length);
                float xScaled, yScaled, x, y, scaleX, scaleY, rotation;

                float inputVertX, inputVertY, worldOriginX, worldOriginY;
                worldOriginX = position.x;
                worldOriginY = position.y;
                for (int i = 0, vc = vertices.length; i < vc; i += 5) {
                    inputVertX = vertices[i] + worldOriginX;
                    inputVertY = vertices[i + 1] + worldOriginY;

                    x = position.x;
                    y = position.y;
                    scaleX = 1;
                    scaleY = 1;
                    rotation = this.rotation;
                    xScaled = Utility.getRotatedScaledPointX(x, y, inputVertX, inputVertY, rotation, scaleX, scaleY);
                    yScaled = Utility.getRotatedScaledPointY(x, y, inputVertX, inputVertY, rotation, scaleX, scaleY);
                    vertices[i] = xScaled - cameraPosition.x;
                    vertices[i + 1] = yScaled - cameraPosition.y;
                }
                ex.draw(texture, vertices, 0, verts.length, triangles, 0, triangles.length);
            }
        } else {
            SpineSkeleton.paint(ex, animation.skeletonAnimation.skeleton, cameraPosition);
        }
        if (Debug.enabled) {
            collision.paint(ex, cameraPosition);
        }
    }

    @Override
    public void animationStateComplete(int key) {

    }

    @Override
    public void onCollisionBullet(GameObject other) {
    }

    /**
     * A bullet with a parent bone copies that bone's world position, and optionally its negated
     * rotation, and skips velocity movement entirely.
     */
    @Override
    public void updateBullet() {
        if (bulletData.parentBone != null) {
            position.x = bulletData.parentBone.getWorldX();
            position.y = bulletData.parentBone.getWorldY();

            if (bulletData.inheritRotationFromParentBone) {
                rotation = -bulletData.parentBone.getRotation();
            }
        } else {
            // When the timer fires, the bullet aims once at the nearest enemy within 4000,
            // excluding the primary player. For example, angle 0 gives velocity (speed, 0) and
            // rotation -180. If no enemy is found, the course is kept and the search is not
            // repeated.
            if (targetEnemyTimer.update()) {
                targetEnemyTimer.deactivate();
                excludeList.removeAllElements();
                excludeList.addElement(ViewGameplay.playerQuery.getPrimaryPlayer().UID);
                Entity closestEnemy = PolygonMap.getInstance().getNearestEnemyForCustomBulllet(position, 4000, excludeList);
                if (closestEnemy != null) {
                    float angle = (float) Utility.getAngleOfLineWithHorizontal(this.position, closestEnemy.position);
                    float cosA = Utility.getCos(angle);
                    float sinA = -Utility.getSin(angle);
                    this.rotation = angle - 180.0F;
                    this.velocity.set(cosA * bulletData.movementSpeed, sinA * bulletData.movementSpeed);
                }
            }

            if (bulletData != null && bulletData.bounceInScreen) {
                bounceInScreen();
            }
            if (applyGravity)
                applyGravity();
            BulletUtils.translate(bullet, 1.0F);
        }
    }

    /**
     * Reverses at most one axis per call, checked in the order right, left, bottom, top. An axis
     * is reversed only while moving toward the edge already crossed, so a bullet outside the
     * screen is not flipped back and forth.
     */
    private void bounceInScreen() {
        if(velocity.x > 0 && right > CameraController.getCameraRectRight()){
            velocity.x = -velocity.x;
        }else if(velocity.x < 0 && left < CameraController.getCameraRectLeft()){
            velocity.x = -velocity.x;
        }else if(velocity.y > 0 && bottom > CameraController.getCameraRectBottom()){
            velocity.y = -velocity.y;
        }else if(velocity.y < 0 && top < CameraController.getCameraRectTop()){
            velocity.y = -velocity.y;
        }

    }

    @Override
    public void onGroundCollision(Collision groundCollision) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        collision = null;
        hide = true;
    }

    /**
     * Only enemy bullets paint into the cache.
     */
    @Override
    public void cachePaint(PolygonSpriteBatch ex) {
        if (!isPlayerBullet) {
            SpineSkeleton.paintcache(ex, animation.skeletonAnimation.skeleton, this);
        }
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    /**
     * The event string is comma-separated and needs at least three fields: field 1 holds bone
     * names joined by "-", field 2 the trail animation, optional fields 3 and 4 the width and
     * length (both required together), and field 5 a draw-order offset. For example,
     * "trailEffect,a-b,anim,40,12" gives two bones, width 40*scaleX and length 12. Without fields
     * 3 and 4, the width is half the animation width times scaleX.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String event) {

        if (event.contains("trailEffect") && !trailActive) {
            String[] eventInfo = event.split(",");
            bulletData.TrailAnimationName = eventInfo[2];
            String[] bones = eventInfo[1].split("-");
            bulletData.Trailbones = new Bone[bones.length];
            int trailWidth = (int) ((animation.getWidth() / 2) * getScaleX());
            for (int i = 0; i < bulletData.Trailbones.length; i++) {
                bulletData.Trailbones[i] = animation.skeletonAnimation.skeleton.findBone(bones[i]);
            }
            if (eventInfo.length >= 5) {
                trailWidth = (int) ((Integer.parseInt(eventInfo[3])) * getScaleX());
                bulletData.TrailLength = Integer.parseInt(eventInfo[4]);
            }
            trailActive = true;
            if (eventInfo.length > 5)
                bulletData.drawOrder += Integer.parseInt(eventInfo[5]);
            int subdivisions = bulletData.isChaser ? 5 : 2;
            // Enemy bullets store one metadata entry per animation state for all bullets in that
            // state (5 subdivisions for chasers, 2 otherwise). Player bullets get one trail per
            // bone, with length 8 when none is given.
            if(!bulletData.isPlayerBullet) {
                BulletTrailMetaData metaData = CustomBulletManager.getInstance().bulletTrailAnimationHash.get(bulletData.animationState);
                if(metaData == null) {
                    metaData = new BulletTrailMetaData(bulletData.TrailAnimationName, this, subdivisions, subdivisions, null, trailWidth, 255);
                    CustomBulletManager.getInstance().bulletTrailAnimationHash.put(bulletData.animationState,metaData);
                } else {
                    metaData.reinit(bulletData.TrailAnimationName, this, subdivisions, subdivisions, null, trailWidth, 255);
                    CustomBulletManager.getInstance().bulletTrailAnimationHash.put(bulletData.animationState,metaData);
                }
            } else {
                int length = bulletData.TrailLength == 0 ? 8 : bulletData.TrailLength;
                for (int i = 0; i < bulletData.Trailbones.length; i++) {
                    BulletTrailMetaData metaData = new BulletTrailMetaData(bulletData.TrailAnimationName, this, length, 0, bulletData.Trailbones[i], trailWidth, 255);
                    BitmapTrail bitmapTrail = BulletTrailPool.createBitmapTrail(metaData, this);
                    if (bitmapTrail != null) {
                        if (playerBulletTrails == null)
                            playerBulletTrails = new ArrayList<>();
                        playerBulletTrails.addElement(bitmapTrail);
                    }
                }
            }
        }
    }

    /**
     * Also reclaims every trail the bullet owns and clears trailActive, so a reused instance
     * starts without trails.
     */
    @Override
    public void onDestroy() {
        pool.reclaimObject(this);
        if (trail != null) {
            BulletTrailPool.reclaimObject(trail);
            trail = null;
        }
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            BitmapTrail trail = playerBulletTrails.elementAt(i);
            BulletTrailPool.reclaimObject(trail);
        }
        playerBulletTrails.removeAllElements();
        trailActive = false;
    }

    /**
     * Bouncing bullets skip the base removal check and end only through killBullet, for example
     * when the lifetime timer fires.
     */
    @Override
    public void checkForRemove() {
        if(bulletData != null && bulletData.bounceInScreen)
            return;
        super.checkForRemove();
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + owner.getClass().getSimpleName()+"]";
    }

    /**
     * Relies on collision and bulletData from initialize, so it must be called after it. Player
     * chasers start with InvalidEntity as their target, and delayedUpdate, scheduled every 30,
     * picks a replacement once the target's HP is at or below zero.
     */
    public void setPlayerType(){
        collision.setCollisionLayer("playerBullet");
        type = Bullet.TYPE_PLAYER;
        if(bulletData.isChaser) {
            chaserAngularVelocity = configAttributes.playerChaserAngularVelocity;
            callDelayedUpdateEvery(30);
        }
        chaserTarget = InvalidEntity.getInstance();
        targetable = false;
    }

    @Override
    protected void paintDebug(PolygonSpriteBatch ex, Point cameraPosition) {
        collision.paint(ex, cameraPosition);
    }

    /**
     * Marks every custom bullet as global before the base class decides whether it updates.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        isGlobalEntity = true;
        return super.shouldUpdateObject(cameraRect);
    }

    /**
     * Paints the state-shared enemy trail, if any, and then each per-bone player trail.
     */
    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if(trail != null)
            trail.paint(polygonSpriteBatch,cameraPosition);
        for(int i =0;i < playerBulletTrails.size(); i++)
            playerBulletTrails.elementAt(i).paint(polygonSpriteBatch, cameraPosition);
    }
}
