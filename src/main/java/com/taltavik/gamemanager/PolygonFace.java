package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured polygon: vertices packed as x, y, colour, u, v (5 floats each), the triangle
 * indices into them, and the bitmap they sample.
 */
public class PolygonFace {

    public float[] vertices;
    public short[] triangles;
    public Bitmap bitmap;

    public PolygonFace(float[] vertices, short[] triangles, Bitmap bitmap) {
        this.vertices = vertices;
        this.triangles = triangles;
        this.bitmap = bitmap;
    }
}
