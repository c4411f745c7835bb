package com.taltavik.newgameproject.bullets;

/**
 * Where a spawned piece starts and how it moves: position, velocity, scale and rotation
 * (read by debrisEngine.Debris).
 */
public class BulletData {
    public float positionX, positionY;
    public float velocityX, velocityY;
    public float scaleX = 1, scaleY = 1;
    public float rotation;
}
