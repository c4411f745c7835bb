package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

/**
 * Bullet motion. A bullet's rotation r heads along (-cos r, sin r), so a bullet aimed at angle a
 * (Utility.getAngleOfLineWithHorizontal) has rotation a - 180.
 */
public class BulletUtils {

    public static void translate(Entity bullet) {
        translate(bullet, 1);
    }

    public static void translate(Entity bullet, float factor) {
        bullet.position.x += bullet.velocity.x * factor * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * factor * bullet.deltaTime;
    }

    public static void chaseTarget(Entity bullet, Entity target, float angularVelocity) {
        chaseTarget(bullet, target.position, angularVelocity);
    }

    /**
     * Turns the bullet towards the target by at most angularVelocity degrees per frame, then moves
     * it along its rotation at its movementSpeed.
     */
    public static void chaseTarget(Entity bullet, Point target, float angularVelocity) {
        float wanted = (float) Utility.getAngleOfLineWithHorizontal(bullet.position, target) - 180;
        float diff = wanted - bullet.rotation;
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;
        float maxTurn = angularVelocity * bullet.deltaTime;
        bullet.rotation += Math.max(-maxTurn, Math.min(maxTurn, diff));
        bullet.velocity.x = -Utility.getCos(bullet.rotation) * bullet.movementSpeed;
        bullet.velocity.y = Utility.getSin(bullet.rotation) * bullet.movementSpeed;
        translate(bullet);
    }
}
