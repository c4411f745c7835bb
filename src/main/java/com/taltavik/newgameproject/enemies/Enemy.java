package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

/**
 * Base of the enemies (a shooter leftover): update, paint, collision and animation completion are
 * passed to the enemy hooks, and damage lowers currentHP until the enemy dies: it is removed, or
 * with setBlastOnDie it plays its death through playVFXAndRemoveOnDie. A dead enemy takes no more
 * damage. With blink on (GlobalObject "blink"), a hit tints the enemy red for tintTimer, and no new
 * tint starts during ignoreTintTimer after it. A hit an enemy survives calls checkForShakeHurt.
 */
public abstract class Enemy extends GameObject {
    private static boolean blink;
    /**
     * Hit tint length, seconds, when the enemy's config gives no dieBlinkTime (about 6 frames).
     */
    private static final float BLINK_TIME = 0.1f;

    public FireBurn fireBurn;
    /**
     * Once given a duration (Wave gives parachuting enemies 10 seconds), an enemy that stays
     * outside the screen that long is removed; with no duration it never is.
     */
    public Timer enemyOutSideScreenDieTimer = new Timer(0);
    public Timer tintTimer = new Timer(BLINK_TIME);
    public Timer ignoreTintTimer = new Timer(BLINK_TIME);
    /**
     * Dying plays playVFXAndRemoveOnDie instead of a plain removal.
     */
    public boolean setBlastOnDie;
    public boolean isBosstrue;
    /**
     * Root of the enemy's skeleton, set by initialiseCommonVariablesAfterCreationOFEnemy: aimed
     * from, and moved by the hurt shake.
     */
    public Bone rootBone;
    private SpineSkeleton shakeHurtSpineSkeleton;
    private Bone shakeHurtBoneOnShakeSkeleton;
    private boolean shakingOnHurt;
    /**
     * The skeleton's "impact" slot, if any: its attachment shows only for a while after a hit.
     */
    private Slot impactSlot;
    private Attachment impactAttachment;
    private Timer slotImpactAttachmentTimer = new Timer(BLINK_TIME);
    private float boneToShakeStartX, boneToShakeStartY;

    public Enemy(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        isEnemy = true;
    }

    public static void setBlink(boolean flag) {
        blink = flag;
    }

    /**
     * Called by an enemy once its skeleton exists: keeps the root bone, loads the shared shake
     * skeleton, and takes the hit tint length from the config's dieBlinkTime when it has one.
     */
    public void initialiseCommonVariablesAfterCreationOFEnemy(ConfigrationAttributes config) {
        if (animation != null) {
            rootBone = animation.skeletonAnimation.skeleton.getRootBone();
            BitmapCacher.loadShakeHurtSkeleton();
            shakeHurtSpineSkeleton = new SpineSkeleton(this, BitmapCacher.shakeHurtSkeletonResource);
            shakeHurtBoneOnShakeSkeleton = shakeHurtSpineSkeleton.skeleton.findBone("shake");
            impactSlot = animation.skeletonAnimation.skeleton.findSlot("impact");
            if (impactSlot != null) {
                impactAttachment = impactSlot.getAttachment();
                impactSlot.setAttachment(null);
            }
        }
        if (config != null && config.dieBlinkTime > 0) {
            tintTimer.reInitialize(config.dieBlinkTime);
        }
    }

    @Override
    public void update() {
        updateEnemy();
        updateTintColour();
        updateShakeHurt();
        if (enemyOutSideScreenDieTimer.getMaxTime() <= 0) {
            return;
        }
        if (PolygonMap.paintRect != null && !areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            if (!enemyOutSideScreenDieTimer.isActive()) {
                enemyOutSideScreenDieTimer.activate();
            }
            if (enemyOutSideScreenDieTimer.update(deltaTime)) {
                setRemove(true);
            }
        } else {
            enemyOutSideScreenDieTimer.deactivate();
        }
    }

    /**
     * Turns to the primary player at once, without a turn animation.
     */
    public void facePlayerWithoutFlipAnim() {
        Entity player = ViewGameplay.playerQuery.getPrimaryPlayer();
        if (player != null) {
            facingDirection = player.position.x < position.x ? -1 : 1;
            setFacing(facingDirection);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        paintEnemy(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        onCollisionEnemy(obj);
        return false;
    }

    @Override
    public void takeDamage(Entity sender, float damage) {
        takeDamageEnemy(sender, damage);
    }

    /**
     * Lowers currentHP by damage. At 0 the enemy dies (playVFXAndRemoveOnDie with setBlastOnDie,
     * else removal); a hit it survives may shake it (checkForShakeHurt). A dead enemy ignores it.
     */
    public void takeDamageEnemy(Entity attacker, float damage) {
        if (currentHP <= 0) {
            return;
        }
        currentHP -= damage;
        setTintColor(attacker);
        if (impactSlot != null) {
            impactSlot.setAttachment(impactAttachment);
            slotImpactAttachmentTimer.activate();
        }
        if (currentHP <= 0) {
            currentHP = 0;
            if (setBlastOnDie) {
                playVFXAndRemoveOnDie();
            } else {
                setRemove(true);
            }
        } else {
            checkForShakeHurt(attacker);
        }
    }

    /**
     * The death of an enemy that blasts on dying; this base only removes it.
     */
    public void playVFXAndRemoveOnDie() {
        setRemove(true);
    }

    /**
     * Shakes the enemy on a hit unless it is immune.
     */
    public void checkForShakeHurt(Entity attacker) {
        if (!isImmune) {
            startShakeHurt(attacker);
        }
    }

    public void startShakeHurt(Entity attacker) {
        startShakeHurt(attacker, Constants.ANIM_SHAKE_HURT);
    }

    /**
     * Plays shakeAnim (the plain shake when the shake skeleton lacks it) on the shake skeleton,
     * mirrored so the enemy is pushed away from the attacker. A shake restarted mid-way first puts
     * the root bone back, so offsets do not add up. Enemies without a skeleton never shake.
     */
    public void startShakeHurt(Entity attacker, int shakeAnim) {
        if (shakeHurtSpineSkeleton == null || rootBone == null) {
            return;
        }
        if (SkeletonResources.findAnimation(shakeHurtSpineSkeleton.skeleton.getData(), shakeAnim) == null) {
            shakeAnim = Constants.ANIM_SHAKE_HURT;
        }
        if (shakingOnHurt) {
            rootBone.setX(boneToShakeStartX);
            rootBone.setY(boneToShakeStartY);
        }
        boneToShakeStartX = rootBone.getX();
        boneToShakeStartY = rootBone.getY();
        shakeHurtSpineSkeleton.skeleton.setFlipX(attacker != null && attacker.position.x > position.x);
        shakeHurtSpineSkeleton.setAnimation(shakeAnim, 1);
        shakingOnHurt = true;
    }

    /**
     * While shaking, the root bone is offset from where it started by the shake bone's offset
     * from the shake skeleton's root.
     */
    private void updateShakeHurt() {
        if (!shakingOnHurt) {
            return;
        }
        shakeHurtSpineSkeleton.skeleton.setX(position.x);
        shakeHurtSpineSkeleton.skeleton.setY(position.y);
        shakeHurtSpineSkeleton.updateFrame();
        rootBone.setX(boneToShakeStartX + shakeHurtBoneOnShakeSkeleton.getWorldX() - shakeHurtSpineSkeleton.skeleton.getRootBone().getWorldX());
        rootBone.setY(boneToShakeStartY + shakeHurtBoneOnShakeSkeleton.getWorldY() - shakeHurtSpineSkeleton.skeleton.getRootBone().getWorldY());
    }

    private void endShakeHurt() {
        shakingOnHurt = false;
        rootBone.setX(boneToShakeStartX);
        rootBone.setY(boneToShakeStartY);
    }

    /**
     * Hides the impact slot's attachment again once its time after a hit is over.
     */
    protected void updateSlotImpactAttachmentTimer() {
        if (slotImpactAttachmentTimer.update(deltaTime)) {
            slotImpactAttachmentTimer.deactivate();
            impactSlot.setAttachment(null);
        }
    }

    protected void setTintColor(Entity attacker) {
        if (blink && !ignoreTintTimer.isActive() && !tintTimer.isActive()) {
            tintColor.set(1, 0.3f, 0.3f, 1);
            tintTimer.activate();
        }
    }

    /**
     * Ends the hit tint after tintTimer, then keeps new tints off for ignoreTintTimer.
     */
    protected void updateTintColour() {
        if (ignoreTintTimer.update(deltaTime)) {
            ignoreTintTimer.deactivate();
        }
        updateSlotImpactAttachmentTimer();
        if (tintTimer.update(deltaTime)) {
            tintTimer.deactivate();
            tintColor.set(1, 1, 1, 1);
            ignoreTintTimer.activate();
        }
    }

    /**
     * The enemy's own skeleton keeps its animations; the shake skeleton's completion ends the
     * shake instead.
     */
    @Override
    public void animationStateComplete(int type) {
        if (shakingOnHurt && (type == Constants.ANIM_SHAKE_HURT || type == Constants.ANIM_SHAKE_HURT_BIG)) {
            endShakeHurt();
            return;
        }
        enemyAnimationStateCompleted(type);
    }

    /**
     * Turns the enemy's aim bones to the player; this base has none, so it turns nothing.
     */
    public void rotateAimBone() {
    }

    public void enemyAnimationStateCompleted(int state) {
    }

    public void setOnPlatform(GameObject obj) {
    }

    /**
     * Moves along the enemy's path at its movementSpeed.
     */
    protected void followPath() {
        velocity = pathWay.update(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void resetGameObject() {
        currentHP = maxHP;
        if (tintTimer.isActive()) tintColor.set(1, 1, 1, 1);
        tintTimer.deactivate();
        ignoreTintTimer.deactivate();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    protected abstract void updateEnemy();

    protected abstract void paintEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint);

    protected abstract void onCollisionEnemy(GameObject obj);
}
