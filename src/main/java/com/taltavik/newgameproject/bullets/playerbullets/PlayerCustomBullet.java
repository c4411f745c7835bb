/*
 * A pooled player projectile, configured from a BulletData record. generateBullet takes an
 * instance from the shared static pool, initialize sets it up, and the bullet is then added to the
 * map's entity and collision lists. Each frame updateBullet may apply gravity and then moves the
 * bullet through BulletUtils.translate, and paintBullet draws whichever skeleton is active. Each
 * instance keeps two animations, the ordinary one and an additive one, and picks one on every
 * reuse. On death it drops its collision, hides and may spawn a small blast; onDestroy hands it
 * back to the pool so it can be recycled.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {

    /**
     * Shared by every instance. It must be assigned before generateBullet runs, because that
     * method dereferences it with no null check; _initStatic resets it to null.
     */
    public static ObjectPool pool;

    /**
     * Keeps the animation built by the base constructor, because initialize may overwrite
     * animation with the additive one; without this reference the normal skeleton would be lost
     * after an additive use.
     */
    private Animation nonVFXAnim;

    public boolean applyGravity = false;

    /**
     * Re-entrancy guard: while a deallocation is in progress, any further call to _deallocateClass
     * on this object returns at once.
     */
    boolean blockDeallocation = false;

    public static void _initStatic() {
        pool = null;
    }
    public static void _deallocateStatic() {
        if (pool != null){
            // Each pool value is a list of pooled bullets. Every non-null entry is deallocated and
            // the list is emptied, and then the pool itself is released.
            Object[] allObjects = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++)
            {
                ArrayList list = (ArrayList) allObjects[i];
                for (int j = 0; j < list.size(); j++) {
                    if(list.elementAt(j) != null)
                        ((PlayerCustomBullet)list.elementAt(j))._deallocateClass();
                }
                list.removeAllElements();
            }
            pool._deallocateClass();
        }
        pool = null;
    }

    public PlayerCustomBullet() {
        super(117, Bullet.TYPE_PLAYER);
        // Captured before additiveAnimation is created, so this holds the base skeleton animation.
        nonVFXAnim = animation;
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.AdditiveVFXResource);

        if(animation.skeletonAnimation != null){
            // Set only when a skeleton exists. onBulletDie reads this bone's world position to
            // place the blast.
            impactVFXBone = animation.skeletonAnimation.skeleton.findBone("bloodBone");
        }
    }

    public static PlayerCustomBullet generateBullet(BulletData bulletData) {
        // newObject yields null when no free instance is left; a message is shown and null is
        // returned, so callers must check the result.
        PlayerCustomBullet customBullet = (PlayerCustomBullet) pool.newObject(PlayerCustomBullet.class);
        if(customBullet == null){
            showBulletPoolEmptyMsg("PlayerCustomBullet");
            return null;
        }
        customBullet.initialize(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), customBullet, null);

        return customBullet;

    }


    @Override
    public void onObstacleCollision(GameObject gameObject) {
    }

    @Override
    public void onGroundCollision(Collision collidedBox) {
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation == true) {
            return;
        }
        blockDeallocation = true;

        if(nonVFXAnim !=null) {
            nonVFXAnim._deallocateClass();
        }
        nonVFXAnim = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int eventIndex, float time, String eventName) {

    }

    public void initialize(BulletData bulletData) {
        // The base initialize runs first, so every field assigned below overrides whatever it set.
        initialize();
        if (bulletData.isAdditiveAnim) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = nonVFXAnim;
            isAdditiveAnim = false;
        }

        // Pooled instances are reused, so the skeleton is put back to its setup pose to drop bone
        // changes left by the previous shot.
        animation.skeletonAnimation.skeleton.setToSetupPose();

        readBulletData(bulletData);

        velocity.set(bulletData.velocityX, bulletData.velocityY);
        movementSpeed = bulletData.movementSpeed;
        // The bullet starts at full health, e.g. maxHP 5 gives currentHP 5.
        currentHP = maxHP = bulletData.maxHP;

        applyGravity = bulletData.applyGravity;
        bulletImpactVFX = bulletData.impactVFX;
        animation.setState(bulletData.animationState, false, -1);
        // The root bone takes the object's scale so the drawn skeleton matches the bullet's size
        // and flip.
        animation.skeletonAnimation.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonAnimation.skeleton.getRootBone().setScaleY(getScaleY());

        animation.updateFrame();

        // A fixed vertical speed cap, whatever the bullet data says.
        maxVelocityY = 10f;

        damagedObject.clear();
        updateObjectBounds();
        // A fresh box is built on each use because onBulletDie sets collision to null.
        collision = new CollisionAABB(this, 0,0);
        collision.setCollisionLayer("playerBullet");

        // These undo the hidden and removed state left from the last use, so the recycled bullet
        // is live again.
        hide = false;
        setRemove(false);
        // Runs last, so it sees every value set above.
        postInitialize(bulletData);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.paint(polyBatch, animation.skeletonAnimation.skeleton, cameraPoint);
    }

    @Override
    public void onDestroy() {
        pool.reclaimObject(this);
    }

    @Override
    public void updateBullet() {
        if (applyGravity) {
            this.applyGravity();
        }
        BulletUtils.translate(this);
    }

    @Override
    public void onBulletDie() {
        collision = null;
        hide = true;
        // The blast plays only when no impact VFX data is set, no impact has played, the impact id
        // is zero and the bullet lies inside PolygonMap.objectRemoveRect. A bullet dying outside
        // that rect gets no blast.
        if (impactVFXData == null && !isImpactPlayed && bulletImpactVFX == 0 && Utility.isEntityInsideRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void animationStateComplete(int currentState){
    }

}
