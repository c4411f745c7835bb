package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The "no entity" entity: every entity without a parent points at this single instance, whose
 * ID is -1, so the parent can be read without a null check. Chasers that lose their target aim
 * at it too. It is never updated or painted.
 */
public class InvalidEntity extends Entity {

    private static InvalidEntity instance;
    private static boolean creating;

    private InvalidEntity() {
        super();
        ID = -1;
    }

    /**
     * The shared instance. Its own parent is itself, so walking up the parent chain stops here.
     */
    public static InvalidEntity getInstance() {
        if (instance == null && !creating) {
            creating = true;
            try {
                InvalidEntity e = new InvalidEntity();
                e.parent = e;
                instance = e;
            } finally {
                creating = false;
            }
        }
        return instance;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
    }
}
