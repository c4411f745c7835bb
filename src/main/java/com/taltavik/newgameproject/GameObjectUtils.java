package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Plain motion steps shared by free-moving objects (debris, the air-strike plane). y grows
 * downward, so gravity adds to velocity.y.
 */
public class GameObjectUtils {

    public static void updateXposition(GameObject gameObject) {
        gameObject.position.x += gameObject.velocity.x * gameObject.deltaTime;
    }

    /**
     * Speeds the fall by gravity, capped at maxVelocityY when the object has a cap, then moves
     * the object down.
     */
    public static void applyGravity(GameObject gameObject) {
        gameObject.velocity.y += gameObject.gravity * gameObject.deltaTime;
        if (gameObject.maxVelocityY > 0 && gameObject.velocity.y > gameObject.maxVelocityY) {
            gameObject.velocity.y = gameObject.maxVelocityY;
        }
        gameObject.position.y += gameObject.velocity.y * gameObject.deltaTime;
    }
}
