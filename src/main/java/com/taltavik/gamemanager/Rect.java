package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis aligned rectangle in world space, y growing downwards (top is the smaller y).
 * <p>
 * The rect keeps a base box (x, y, width, height) and a scale. The public edges left, top, right
 * and bottom are the base box scaled about its centre; they are what the engine tests against
 * (culling, removal and paint rects). Setting the box resets the scale to 1.
 */
public class Rect {

    public float left, top, right, bottom;

    private float x, y, width, height;
    private float scaleX = 1, scaleY = 1;
    public int ID;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * Sets the base box and resets the scale to 1.
     */
    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        scaleX = 1;
        scaleY = 1;
        updateBounds();
    }

    public void modify(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * Copies box, scale and edges of r.
     */
    public void cast(Rect r) {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        scaleX = r.scaleX;
        scaleY = r.scaleY;
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    public void setEmpty() {
        x = y = width = height = 0;
        scaleX = scaleY = 1;
        left = top = right = bottom = 0;
    }

    public void setX(float x) {
        this.x = x;
        updateBounds();
    }

    public void setY(float y) {
        this.y = y;
        updateBounds();
    }

    public void setWidth(float width) {
        this.width = width;
        updateBounds();
    }

    public void setHeight(float height) {
        this.height = height;
        updateBounds();
    }

    /**
     * Moves the base left edge without touching the base right edge; call updateBounds after.
     */
    public void _setX(float x) {
        width += this.x - x;
        this.x = x;
    }

    /**
     * Moves the base top edge without touching the base bottom edge; call updateBounds after.
     */
    public void _setY(float y) {
        height += this.y - y;
        this.y = y;
    }

    /**
     * Sets the base right edge; call updateBounds after.
     */
    public void setRight(float right) {
        width = right - x;
    }

    /**
     * Sets the base bottom edge; call updateBounds after.
     */
    public void setBottom(float bottom) {
        height = bottom - y;
    }

    /**
     * Stores the scale without recomputing the edges; call updateBounds after.
     */
    public void _setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Scales the base box about its centre (absolute, not relative to the current scale).
     */
    public void setScale(float scaleX, float scaleY) {
        _setScale(scaleX, scaleY);
        updateBounds();
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    /**
     * Recomputes the edges from the base box and the scale.
     */
    public void updateBounds() {
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        float hw = width * scaleX / 2f;
        float hh = height * scaleY / 2f;
        left = cx - hw;
        right = cx + hw;
        top = cy - hh;
        bottom = cy + hh;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2f;
    }

    public float getCenterY() {
        return (top + bottom) / 2f;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * True when p lies inside or on the edges.
     */
    public boolean isPointInside(Point p) {
        return p.x >= left && p.x <= right && p.y >= top && p.y <= bottom;
    }

    public void paint(PolygonSpriteBatch g) {
        paintWithName(g, null, Point.Zero, 255, 255, 255, 255, 2);
    }

    /**
     * Outlines the rect, offset by the camera, and writes the name at its top left corner.
     */
    public void paintWithName(PolygonSpriteBatch g, String name, Point camera, int r, int gr, int b, int a, float lineWidth) {
        int lw = (int) lineWidth;
        Bitmap.drawLine(g, left, top, right, top, lw, r, gr, b, a, camera);
        Bitmap.drawLine(g, right, top, right, bottom, lw, r, gr, b, a, camera);
        Bitmap.drawLine(g, right, bottom, left, bottom, lw, r, gr, b, a, camera);
        Bitmap.drawLine(g, left, bottom, left, top, lw, r, gr, b, a, camera);
        if (name != null) {
            Bitmap.drawString(g, name, left, top, camera);
        }
    }

    public void _deallocateClass() {
    }
}
