package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A ribbon behind a moving entity. Its head sits on the followed bone (or the entity), and each
 * following point moves part of the way to the one before it every update: startingLerp for the
 * first, lerpDecrementFactor less for each next one, so the tail lags and thins out. subdivisions
 * extra head points are put between two frames so fast bullets leave a smooth line.
 */
public class BitmapTrail {
    public float startingLerp = 0.5f;
    public float lerpDecrementFactor = 0.02f;

    private BulletTrailMetaData metaData;
    private Entity entity;
    private float[] x, y;
    private boolean started;

    public void initialize(BulletTrailMetaData metaData, Entity entity) {
        this.metaData = metaData;
        this.entity = entity;
        int n = metaData.length + metaData.subdivisions;
        if (x == null || x.length != n) {
            x = new float[n];
            y = new float[n];
        }
        started = false;
    }

    private float headX() {
        return metaData.bone != null ? metaData.bone.getWorldX() : entity.position.x;
    }

    private float headY() {
        return metaData.bone != null ? metaData.bone.getWorldY() : entity.position.y;
    }

    public void update() {
        if (metaData == null || entity == null) {
            return;
        }
        float hx = headX(), hy = headY();
        if (!started) {
            // the whole trail starts folded on the head
            for (int i = 0; i < x.length; i++) {
                x[i] = hx;
                y[i] = hy;
            }
            started = true;
            return;
        }
        // head and subdivisions: evenly spaced from the head back towards the old head
        int s = metaData.subdivisions;
        float oldX = x[0], oldY = y[0];
        for (int i = 0; i <= s && i < x.length; i++) {
            float f = i / (float) (s + 1);
            x[i] = hx + (oldX - hx) * f;
            y[i] = hy + (oldY - hy) * f;
        }
        float lerp = startingLerp;
        for (int i = s + 1; i < x.length; i++) {
            x[i] += (x[i - 1] - x[i]) * lerp;
            y[i] += (y[i - 1] - y[i]) * lerp;
            lerp = Math.max(0.01f, lerp - lerpDecrementFactor);
        }
    }

    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (!started) {
            return;
        }
        int n = x.length;
        for (int i = 1; i < n; i++) {
            float f = 1 - i / (float) n;
            int width = Math.max(1, (int) (metaData.width * f));
            Bitmap.drawLine(batch, x[i - 1], y[i - 1], x[i], y[i], width, 255, 255, 255, (int) (metaData.alpha * f), cameraPoint);
        }
    }

    public void deallocate() {
        metaData = null;
        entity = null;
        started = false;
    }
}
