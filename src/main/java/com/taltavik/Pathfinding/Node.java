package com.taltavik.Pathfinding;

/**
 * Representation of a node in a graph.
 *
 */
public class Node {
    public int y;
    public int x;
    int f;
    int g;
    Node parent;
    int h;
    int id;

    /**
     * Creates a new default node with the specified x and y coordinates.
     *
     * @param x The x-coordinate of the node in the world.
     * @param y The y-coordinate of the node in the world.
     */
    public Node(float x, float y, int id) {
        // The int cast truncates the world coordinates toward zero.
        this.id = id;
        this.x = (int) x;
        this.y = (int) y;

        parent = null;
        // -999 marks h, g and f as not yet computed.
        h = -999;
        g = -999;
        f = -999;
    }

    /**
     * Creates a placeholder node with all coordinates and costs set to -999.
     */
    public Node() {
        this.y = -999;
        this.x = -999;

        this.parent = null;
        this.h = -999;
        this.g = -999;
        this.f = -999;
    }

    public Node(Node n) {
        x = n.x;
        y = n.y;
        f = n.f;
        g = n.g;
        h = n.h;
        parent = n.parent;
        id = n.id;
    }
}
