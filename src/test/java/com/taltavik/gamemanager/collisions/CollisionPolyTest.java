/*
 * Checks CollisionPoly point hits against an L-shaped outline, both in place and after a move. It
 * also checks that Grid.addColliderToCell leaves out a collider lying wholly below its cells.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Grid;

import org.junit.Test;

public class CollisionPolyTest {

    /**
     * An L-shaped ground: a 100 square at (200, 300) with its top right quarter cut away.
     */
    private CollisionPoly lShape() {
        float[][] vertices = {{0, 0}, {50, 0}, {50, 50}, {100, 50}, {100, 100}, {0, 100}};
        // The vertices are relative to the position (200, 300); the four numbers after them are
        // the bounds as left, right, top and bottom.
        return new CollisionPoly("ground", new float[]{200, 300, 0}, vertices, 200, 300, 300, 400, null);
    }

    @Test
    public void pointsInsideTheOutlineHitAndOthersMiss() {
        CollisionPoly poly = lShape();
        assertTrue(poly.isCollision(210, 310));
        assertTrue(poly.isCollision(290, 390));
        // Inside the bounds but in the cut-away corner.
        assertFalse(poly.isCollision(280, 320));
        // One pixel left of the outline's left edge.
        assertFalse(poly.isCollision(199, 350));
    }

    @Test
    public void aMovedPolygonHitsAtItsNewPlace() {
        CollisionPoly poly = lShape();
        // setPosition carries the outline with it: (1010, 10) lies 10 in from the new corner, and
        // the old place no longer hits.
        poly.setPosition(1000, 0);
        assertTrue(poly.isCollision(1010, 10));
        assertFalse(poly.isCollision(210, 310));
    }

    @Test
    public void aColliderBelowTheMapIsLeftOutOfTheGrid() {
        // The screen size is static and sets the grid's cell size, so it is saved here and put
        // back in finally.
        int width = GameManager.screenWidth, height = GameManager.screenHeight;
        GameManager.screenWidth = 1000;
        GameManager.screenHeight = 500;
        try {
            // Cells of 1200 x 600 give a 2 x 2 grid; the collider lies wholly under it.
            Grid grid = new Grid(0, 0, 2400, 1200);
            float[][] square = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
            CollisionPoly poly = new CollisionPoly("ledge", new float[]{100, 1300, 0}, square, 100, 200, 1300, 1400, null);
            grid.addColliderToCell(poly);
            // No cell may list the collider under its ID.
            for (int i = 0; i < grid.grid.length; i++) {
                assertNull(grid.grid[i].getCollisionList().get(poly.ID));
            }
        } finally {
            GameManager.screenWidth = width;
            GameManager.screenHeight = height;
        }
    }
}
