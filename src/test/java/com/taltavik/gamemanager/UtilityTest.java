package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Test;

public class UtilityTest {

    /** Map polygons come as "((x,y),(x,y))" split at the literal "),(" by splitCustom. */
    @Test
    public void mapVerticesParseThroughLiteralSplit() {
        float[][] v = Utility.parseVectors(Utility.splitCustom("((0,1.5),(-2,3),(4,5))", "),("));
        assertEquals(3, v.length);
        assertArrayEquals(new float[]{-2, 3}, v[1], 0f);
        assertArrayEquals(new String[]{"a", "", "b"}, Utility.splitCustom("a||b", "|"));
        assertArrayEquals(new String[]{"a", "b"}, Utility.split("a|b", "\\|"));
    }

    /** Entity attributes are "key=value;..."; a value may itself hold '='. */
    @Test
    public void parseDictionarySplitsAtFirstSeparator() {
        DictionaryKeyValue<String, String> d = Utility.parseDictionary(Utility.splitCustom("parent=door;cond=a=b", ";"), "=");
        assertEquals("door", d.get("parent"));
        assertEquals("a=b", d.get("cond"));
    }

    /** Children follow a rotating parent; 90 degrees turns a point to the right of it upwards (y down). */
    @Test
    public void rotatedPointTurnsAnticlockwiseOnScreen() {
        assertEquals(100f, Utility.getRotatedPointX(100, 100, 110, 100, 90), 0.001f);
        assertEquals(90f, Utility.getRotatedPointY(100, 100, 110, 100, 90), 0.001f);
        float s = Utility.getSin(90), c = Utility.getCos(90);
        assertEquals(90f, Utility.getRotatedPointY(100, 100, 110, 100, s, c), 0.001f);
        assertEquals(90.0, Utility.getAngleOfLineWithHorizontal(new Point(0, 0), new Point(0, -5)), 0.001);
    }

    /** Turning towards an angle goes the short way across 0. */
    @Test
    public void anglesWrapTheShortWay() {
        assertEquals(350f, Utility.wrapAngle(-10), 0.001f);
        assertEquals(20f, Utility.getCircularDistance(350, 10), 0.001f);
        assertEquals(0f, Utility.wrapAngle(Utility.lerpAngle(350, 10, 0.5f)), 0.001f);
    }

    /** Path and collider vertices are put in the order their edges join them. */
    @Test
    public void arrangeInOrderFollowsEdgesFromChainEnd() {
        float[][] verts = {{0, 0}, {20, 0}, {10, 0}};
        float[][] edges = {{2, 1}, {0, 2}};
        DictionaryKeyValue<Object, Object> r = Utility.arrangeInOrder2(verts, edges);
        assertArrayEquals(new int[]{0, 2, 1}, (int[]) r.get("indices"));
        assertEquals(10f, ((float[][]) r.get("verts"))[1][0], 0f);
    }

    /** Food orders "order1", "order2" share the base name. */
    @Test
    public void trailingNumbers() {
        assertEquals("order", Utility.removeTrailingNumbers("order12"));
        assertEquals(12, Utility.getTrailingNumber("order12"));
        assertEquals(-1, Utility.getTrailingNumber("order"));
    }

    /** Laser and collider tests: crossing segments meet, parallel ones do not. */
    @Test
    public void segmentsIntersect() {
        Point a = new Point(0, 0), b = new Point(10, 10), c = new Point(0, 10), d = new Point(10, 0);
        assertTrue(Utility.doesLinesSegmentsIntersect(a, b, c, d));
        Point p = Utility.getlineIntersectionPoint(a, b, c, d);
        assertEquals(5f, p.x, 0.001f);
        assertFalse(Utility.doesLinesSegmentsIntersect(a, c, d, b));
        assertNull(Utility.getlineIntersectionPoint(a, c, d, b));
    }
}
