/*
 * Checks CollisionSpine against the SpineTestData skeleton, posed by updateWorldTransform before
 * use. It covers point hits on its bounding boxes, the list of boxes found at a point, and bounds
 * built from one named box.
 */
package com.taltavik.gamemanager.collisions;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.SpineTestData;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CollisionSpineTest {
    private static Skeleton skeleton() throws Exception {
        Skeleton skeleton = new Skeleton(SpineTestData.load().skeletonData);
        skeleton.updateWorldTransform();
        return skeleton;
    }

    @Test
    public void pointInsideABoxHitsAndOutsideMisses() throws Exception {
        CollisionSpine collision = new CollisionSpine(skeleton());
        // (1, 1) lies in the box named box alone and (10, 0) lies in another box. (7, 0), between
        // them, lies in none, and there the box list is null.
        assertTrue(collision.isCollisionWithPoint(1, 1));
        assertTrue(collision.isCollisionWithPoint(10, 0));
        assertFalse(collision.isCollisionWithPoint(7, 0));
        assertEquals("[box]", collision.getCollidedBoundingBoxMulti(1, 1).toString());
        assertNull(collision.getCollidedBoundingBoxMulti(7, 0));
    }

    @Test
    public void namedBoxAloneMakesTheBounds() throws Exception {
        Skeleton skeleton = skeleton();
        // Given "panel", only that box counts: (1, 1), which is in box, no longer hits, and the
        // bounds take panel's width of 4.
        CollisionSpine collision = new CollisionSpine(skeleton, "panel");
        assertFalse(collision.isCollisionWithPoint(1, 1));
        assertTrue(collision.isCollisionWithPoint(10, 0));
        assertEquals(4, collision.getBounds().getWidth(), 0.001f);
        // The other box stays attached to its slot.
        assertEquals("box", skeleton.findSlot("body").getAttachment().getName());
    }
}
