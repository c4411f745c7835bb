package com.taltavik.Pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;

import org.junit.Test;

import java.lang.reflect.Field;

public class AStarV2Test {

    /** A 3x3 walk grid, cells 200 apart, with the given cells not walkable. */
    private static AStarV2 grid(int... blocked) throws Exception {
        // Only the walkable-cell table of the walk area is read by the search, so the area is made
        // without its map data.
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        DecorationPolygonMoving area = (DecorationPolygonMoving) ((sun.misc.Unsafe) f.get(null)).allocateInstance(DecorationPolygonMoving.class);
        area.discarded = new boolean[9];
        for (int b : blocked) area.discarded[b] = true;
        Point[] cells = new Point[9];
        for (int i = 0; i < 9; i++) cells[i] = new Point((i % 3) * 200, (i / 3) * 200);
        return new AStarV2(cells, cells, 3, 3, area);
    }

    private static String ids(ArrayList<NodeV2> path) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < path.size(); i++) s.append(path.elementAt(i).id).append(' ');
        return s.toString().trim();
    }

    /** Waiters walk round blocked cells by the shortest way. */
    @Test
    public void pathGoesRoundBlockedCells() throws Exception {
        AStarV2 a = grid(1, 4);
        ArrayList<NodeV2> path = a.getPath(new ArrayList<NodeV2>(), a.gridCells[0], a.gridCells[2]);
        assertEquals("0 3 6 7 8 5 2", ids(path));
        assertEquals(1200f, a.getDistance(path), 0.001f);
    }

    /** With the goal walled off no walk is found: the path is only start and goal. */
    @Test
    public void walledOffGoalGivesNoWalk() throws Exception {
        AStarV2 a = grid(1, 4, 7);
        ArrayList<NodeV2> path = a.getPath(new ArrayList<NodeV2>(), a.gridCells[0], a.gridCells[2]);
        assertEquals(2, path.size());
        assertSame(a.gridCells[2], path.elementAt(1));
    }
}
