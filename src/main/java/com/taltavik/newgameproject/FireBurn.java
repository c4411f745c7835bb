/*
 * A game object with ID 357 whose only state is the isBurning flag; every update, paint, animation
 * and reset hook does nothing, and onCollision always reports false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * The burn an enemy carries after a fire hit (Enemy.fireBurn). It burns until end() is called.
 */
public class FireBurn extends GameObject {
    public boolean isBurning;

    public FireBurn() {
        super(357);
    }

    public static void _initStatic() {
    }

    /**
     * Clears isBurning as well as flagging removal, so any code reading the flag sees the burn as
     * over at once.
     */
    public void end() {
        isBurning = false;
        setRemove(true);
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }
}
