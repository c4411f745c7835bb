package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

/**
 * Helpers the enemies and spawners share. Angles are in degrees as
 * Utility.getAngleOfLineWithHorizontal gives them (y down, 90 points up the screen).
 */
public class EnemyUtils {

    public static void paintSkeleton(Entity entity, PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.paint(batch, entity.animation.skeletonAnimation.skeleton, cameraPoint);
    }

    /**
     * The angle from (x, y) to the player.
     */
    public static float getAngleToPlayer(float x, float y, Entity player) {
        return (float) Utility.getAngleOfLineWithHorizontal(x, y, player.position.x, player.position.y);
    }

    /**
     * The angle from the bone (the entity's position when it has none) to the primary player.
     */
    public static float getAngleToPlayer(Entity entity, Bone bone) {
        float x = bone != null ? bone.getWorldX() : entity.position.x;
        float y = bone != null ? bone.getWorldY() : entity.position.y;
        return getAngleToPlayer(x, y, ViewGameplay.playerQuery.getPrimaryPlayer());
    }
}
