package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionPolyTest {

    /**
     * An L-shaped ground: a 100 square at (200, 300) with its top right quarter cut away.
     */
    private CollisionPoly lShape() {
        float[][] vertices = {{0, 0}, {50, 0}, {50, 50}, {100, 50}, {100, 100}, {0, 100}};
        return new CollisionPoly("ground", new float[]{200, 300, 0}, vertices, 200, 300, 300, 400, null);
    }

    @Test
    public void pointsInsideTheOutlineHitAndOthersMiss() {
        CollisionPoly poly = lShape();
        assertTrue(poly.isCollision(210, 310));
        assertTrue(poly.isCollision(290, 390));
        // Inside the bounds but in the cut-away corner.
        assertFalse(poly.isCollision(280, 320));
        assertFalse(poly.isCollision(199, 350));
    }

    @Test
    public void aMovedPolygonHitsAtItsNewPlace() {
        CollisionPoly poly = lShape();
        poly.setPosition(1000, 0);
        assertTrue(poly.isCollision(1010, 10));
        assertFalse(poly.isCollision(210, 310));
    }
}
