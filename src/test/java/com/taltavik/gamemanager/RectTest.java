package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {

    /** PolygonMap grows the camera rect about its centre each frame; the scale is absolute. */
    @Test
    public void setScaleGrowsAboutCentreAndIsAbsolute() {
        Rect r = new Rect(0, 0, 100, 50);
        r.setScale(2f, 2f);
        r.setScale(2f, 2f);
        assertEquals(-50f, r.left, 0.001f);
        assertEquals(150f, r.right, 0.001f);
        assertEquals(-25f, r.top, 0.001f);
        assertEquals(75f, r.bottom, 0.001f);
        assertEquals(50f, r.getCenterX(), 0.001f);
    }

    /** Effects and bullets are removed once their position leaves the removal rect. */
    @Test
    public void pointInsideIncludesEdgesOnly() {
        Rect r = new Rect(10, 20, 30, 40);
        assertTrue(r.isPointInside(new Point(40, 60)));
        assertFalse(r.isPointInside(new Point(40.5f, 30)));
        assertFalse(r.isPointInside(new Point(20, 19)));
    }

    /** SkeletonAnimation moves its set-up bounds edge by edge, then applies the bone scale. */
    @Test
    public void edgeSettersKeepOppositeEdge() {
        Rect r = new Rect();
        r.setEmpty();
        r._setX(-10);
        r.setRight(30);
        r._setY(-20);
        r.setBottom(0);
        r._setScale(0.5f, 1f);
        r.updateBounds();
        assertEquals(0f, r.left, 0.001f);
        assertEquals(20f, r.right, 0.001f);
        assertEquals(-20f, r.top, 0.001f);
        assertEquals(0f, r.bottom, 0.001f);
    }
}
