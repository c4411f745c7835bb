/*
 * Keeps a bitmap as one textured quad whose vertex array is scaled and rotated in place.
 * Cumulative scale and rotation are tracked, so setScale and setRotation can turn absolute targets
 * into relative steps. Each vertex takes five floats (x, y, packed colour, u, v), and only x and y
 * are transformed. Tint is stored as four ints and is never written into the vertex colours here.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.platform.Bitmap;

public class BitmapBuffer {
    /**
     * Smallest positive float; clamping to it keeps the applied scales nonzero, so the divisions
     * in setScale never divide by 0.
     */
    public static final float MIN_SCALE = Float.MIN_VALUE;
    boolean blockDeallocation = false;
    private float appliedRotation;
    private float appliedTint;
    private float appliedScaleX, appliedScaleY;
    public int tintR;
    public int tintG;
    public int tintB;
    public int tintA;
    public Bitmap bitmap;
    public PolygonFace[] faces; //always having 1 polygon

    public BitmapBuffer(Bitmap bitmap) {
        this.bitmap = bitmap;
        {
            // Corners are (0,0), (0,h), (w,h) and (w,0), with UVs (0,0), (0,1), (1,1) and (1,0),
            // split into triangles 0-1-2 and 0-2-3.
            faces = new PolygonFace[1];

            // each vertex: x, y, color, u, v
            faces[0] = new PolygonFace(
                    new float[]{
                            0f,
                            0f,
                            Color.toFloatBits(255,255,255,255),
                            0f,
                            0f,
                            0f,
                            bitmap.getHeight(),
                            Color.toFloatBits(255,255,255,255),
                            0f,
                            1,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            Color.toFloatBits(255,255,255,255),
                            1,
                            1,
                            bitmap.getWidth(),
                            0,
                            Color.toFloatBits(255,255,255,255),
                            1,
                            0},
                    new short[]{0, 1, 2, 0, 2, 3}, bitmap);

        }
        // The new quad is untransformed, so the tracked totals start at identity.
        appliedScaleX = appliedScaleY = 1;
        appliedRotation = 0;

        tintR = tintG = tintB = tintA = 255;
    }

    public static void _deallocateStatic() {
    }

    public void _deallocateClass() {

        // Prevents re-entrant calls from disposing the bitmap twice.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (bitmap != null) {
            bitmap.dispose();
        }
        // Once faces is null, the transform methods cannot be used on this buffer again.
        bitmap = null;
        faces = null;
        blockDeallocation = false;

    }

    /**
     * Converts an absolute target into a factor relative to the current scale: with applied scale
     * 2 and target 3, applyScale runs with 1.5. Zero or negative targets are clamped to MIN_SCALE
     * first.
     */
    public BitmapBuffer setScale(float cx, float cy, float scaleX, float scaleY) {
        scaleX = scaleX < MIN_SCALE ? MIN_SCALE : scaleX;
        scaleY = scaleY < MIN_SCALE ? MIN_SCALE : scaleY;

        return applyScale(cx, cy, scaleX / getAppliedScaleX(), scaleY / getAppliedScaleY());
    }

    /**
     * Scale points around center point
     *
     * @param cx     X position of center
     * @param cy     Y position of center
     * @param scaleX X scale
     * @param scaleY Y scale
     */
    private BitmapBuffer applyScale(float cx, float cy, float scaleX, float scaleY) {

        // A factor of exactly 1 on both axes changes nothing, so the totals are left untouched.
        if (scaleX == 1 && scaleY == 1) {
            return this;
        }

        for (PolygonFace f : faces) {
            for (int i = 0; i < f.vertices.length; i += 5) {
                // Scales each vertex's distance from the centre, e.g. x 10 about cx 4 with factor
                // 2 becomes 16.
                f.vertices[i] = (f.vertices[i] - cx) * scaleX + cx;
                f.vertices[i + 1] = (f.vertices[i + 1] - cy) * scaleY + cy;
            }
        }

        appliedScaleX *= scaleX;
        appliedScaleY *= scaleY;

        return this;
    }

    /**
     * Rotates by the difference from the tracked total, e.g. with 30 applied and a target of 90 it
     * rotates by 60.
     */
    public BitmapBuffer setRotation(float cx, float cy, float rotation) {
        return applyRotation(cx, cy, rotation - getAppliedRotation());
    }

    /**
     * Apply rotation around center
     *
     * @param cx       X position of center
     * @param cy       Y position of center
     * @param rotation rotation in degree
     */
    public BitmapBuffer applyRotation(float cx, float cy, float rotation) {
        if (rotation == 0) {
            return this;
        }

        // The angle is negated before the standard rotation formula, so a positive argument turns
        // vertices clockwise in a y-up frame. The running total below negates it back, so
        // appliedRotation accumulates the caller's sign.
        rotation = -rotation;

        double dr = rotation * (Math.PI / 180);

        for (PolygonFace f : faces) {
            for (int i = 0; i < f.vertices.length; i += 5) {
                float x = f.vertices[i] - cx;
                float y = f.vertices[i + 1] - cy;

                f.vertices[i] = (float) (cx + (x * Math.cos(dr) - y * Math.sin(dr)));
                f.vertices[i + 1] = (float) (cy + (x * Math.sin(dr) + y * Math.cos(dr)));
            }
        }

        appliedRotation += -rotation;

        return this;
    }

    /**
     * Only records the values; the vertex colours in faces keep the white set in the constructor.
     */
    public BitmapBuffer setTint(int r, int g, int b, int a) {
        tintR = r;
        tintG = g;
        tintB = b;
        tintA = a;

        return this;
    }

    public float getAppliedScaleX() {
        return appliedScaleX;
    }

    public float getAppliedScaleY() {
        return appliedScaleY;
    }

    public float getAppliedRotation() {
        return appliedRotation;
    }
}
