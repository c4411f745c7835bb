package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Base of the enemies (a shooter leftover): update, paint, collision and animation completion are
 * passed to the enemy hooks, and damage lowers currentHP until the enemy is removed. With blink on
 * (GlobalObject "blink"), a hit tints the enemy red for a few frames.
 */
public abstract class Enemy extends GameObject {
    private static boolean blink;
    private static final int BLINK_FRAMES = 6;

    public FireBurn fireBurn;
    /**
     * Once given a duration (Wave gives parachuting enemies 10 seconds), an enemy that stays
     * outside the screen that long is removed; with no duration it never is.
     */
    public Timer enemyOutSideScreenDieTimer = new Timer(0);
    private int blinkFramesLeft;

    public Enemy(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        isEnemy = true;
    }

    public static void setBlink(boolean flag) {
        blink = flag;
    }

    @Override
    public void update() {
        updateEnemy();
        updateTintColour();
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
     * Lowers currentHP by damage; at 0 the enemy is removed.
     */
    public void takeDamageEnemy(Entity attacker, float damage) {
        currentHP -= damage;
        setTintColor(attacker);
        if (currentHP <= 0) {
            currentHP = 0;
            setRemove(true);
        }
    }

    protected void setTintColor(Entity attacker) {
        if (blink) {
            tintColor.set(1, 0.3f, 0.3f, 1);
            blinkFramesLeft = BLINK_FRAMES;
        }
    }

    protected void updateTintColour() {
        if (blinkFramesLeft > 0 && --blinkFramesLeft == 0) {
            tintColor.set(1, 1, 1, 1);
        }
    }

    @Override
    public void animationStateComplete(int type) {
        enemyAnimationStateCompleted(type);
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
        blinkFramesLeft = 0;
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
