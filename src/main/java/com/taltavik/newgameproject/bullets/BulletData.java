package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;

/**
 * What a spawner (BulletSpawner, a gun, the air strike) hands a bullet when it fires it: where it
 * starts and how it moves, what it looks like, its trail, and what happens on impact. Debris reads
 * the position, velocity, scale and rotation part.
 */
public class BulletData {
    public float positionX, positionY;
    public float velocityX, velocityY;
    public float scaleX = 1, scaleY = 1;
    public float rotation;
    public float drawOrder;
    public float movementSpeed;
    public Entity owner;
    /**
     * The bone the bullet stays on (it then follows the bone instead of moving), and whether it
     * takes the bone's rotation.
     */
    public Bone parentBone;
    public boolean inheritRotationFromParentBone;

    public int animationState;
    public int criticalAnimationState;
    public boolean isAdditiveAnim;
    public boolean useFlipY;

    public float damage;
    public float maxHP;
    /**
     * 0 keeps the bullet's own setting, 1 makes it destroyable, 2 not.
     */
    public int isDestroyable;
    public boolean isPlayerBullet;
    public boolean takeCritDmgOnly;
    public boolean killBulletOnPlayerCollision;
    public boolean applyGravity;
    public boolean bounceInScreen;
    /**
     * Seconds; -1 for a bullet that lives until it hits or leaves the screen.
     */
    public float bulletLifeTime = -1;

    public boolean isChaser;
    public float chasingTimer;
    public float initialForceSpeed;
    public int initialForceTimeInMilli;
    /**
     * Seconds before the bullet turns to the nearest enemy; -1 for never.
     */
    public float targetEnemyTime = -1;

    public VFXData impactVfxData, criticalImpactVfxData, waterImpactVfxData, waterCriticalImpactVfxData;
    public VFXData muzzleVfxData;
    public int impactVFX;
    public ArrayList<Integer> explosionSound;
    public int[] impactCamShakeAnim;
    public float camShakeTimeMS, camShakeForce, camShakeSleepTimeMS;

    public String trailParticleEffect, trailCriticalParticleEffect, waterTrailParticleEffect, waterTrailCriticalParticleEffect;
    public String TrailAnimationName;
    public Bone[] Trailbones;
    public int TrailBoneAmount;
    public int TrailLength;
    public boolean trailActive;

    /**
     * Sets the spawn values the air strike gives its bombs.
     */
    public void setBulletdata(float positionX, float positionY, float scaleX, float scaleY, float movementSpeed, float damage, float rotation, float maxHP, boolean isPlayerBullet, float drawOrder) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.movementSpeed = movementSpeed;
        this.damage = damage;
        this.rotation = rotation;
        this.maxHP = maxHP;
        this.isPlayerBullet = isPlayerBullet;
        this.drawOrder = drawOrder;
    }

    public void _deallocateClass() {
        owner = null;
        parentBone = null;
        Trailbones = null;
        explosionSound = null;
    }
}
