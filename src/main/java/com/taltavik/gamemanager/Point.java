package com.taltavik.gamemanager;

/**
 * A position or direction in world space. z is used for depth ordering and 3D models; 2D code
 * leaves it at 0.
 */
public class Point {

    /**
     * Shared origin, passed where an offset or position of (0,0,0) is wanted. Callers must not
     * change it.
     */
    public static final Point Zero = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies all three coordinates of p.
     */
    public Point(Point p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    /**
     * From map data: {x, y} or {x, y, z}.
     */
    public Point(float[] p) {
        this.x = p[0];
        this.y = p[1];
        if (p.length > 2) {
            this.z = p[2];
        }
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Point p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    /**
     * Copies the coordinates of p into this point (the point itself is kept, only its values
     * change).
     */
    public void castFrom(Point p) {
        set(p);
    }

    public void setZero() {
        x = 0;
        y = 0;
        z = 0;
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    public void _deallocateClass() {
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
