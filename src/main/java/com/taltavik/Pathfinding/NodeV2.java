package com.taltavik.Pathfinding;

/**
 * Representation of a node in a graph.
 *
 *
 */
public class NodeV2 implements Comparable<NodeV2> {
    public static int DIR_VERT = 1;
    public static int DIR_HOR = 2;
    /**
     * Boxed value that compareTo unboxes; it must be set before the node is queued.
     */
    public Float priority;
    public int id;
    /**
     * Untransformed coordinates, used for all adjacency, direction and cost tests. x and y are the
     * transformed positions.
     */
    public int xWithoutTransform;
    public int yWithoutTransform;
    int direction;
    private int x;
    private int y;

    /**
     * Creates a new default node with the specified x and y coordinates.
     *
     * @param x The x-coordinate of the node in the world.
     * @param y The y-coordinate of the node in the world.
     */
    public NodeV2(float x, float y, int id) {
        this.id = id;
        this.x = (int) x;
        this.y = (int) y;
    }

    @Override
    public int compareTo(NodeV2 other) {
        // A lower priority sorts first, so PriorityQueue.poll returns the cheapest node.
        return priority.compareTo(other.priority);
    }

    @Override
    public String toString() {
        return "ID: " + id;
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getX_undoTransform() {
        return xWithoutTransform;
    }

    public int getY_undoTransform() {
        return yWithoutTransform;
    }
}
