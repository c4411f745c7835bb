/*
 * Keeps a world box around a Spine skeleton's bounding-box attachments, refreshed by update from
 * SkeletonBounds, and answers collision queries with that box. An overlap test first rejects on
 * bounds, then hands polygons to their own test, checks spine shapes corner by corner, edge by
 * edge and vertex by vertex, and counts any other shape as a hit. Each hit is recorded in
 * touchedColliders. Line queries treat the box as four edges in the order top, right, bottom,
 * left.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.HashSet;

/**
 * Axis aligned box around the bounding-box attachments of a Spine skeleton (players, bullets,
 * switches). A skeleton without bounding boxes uses the bounds of its entity. Every collider
 * found touching the box is kept in touchedColliders until the entity clears them for the next
 * frame.
 */
public class CollisionSpineAABB extends Collision {
    Skeleton skeleton;
    Entity entity;
    SkeletonBounds bounds;
    /**
     * World box; top is the smallest y, as taken from SkeletonBounds.getMinY.
     */
    public float left, right, top, bottom;
    /**
     * Colliders this box touched since the last clearCollisions of its entity.
     */
    public HashSet<Collision> touchedColliders = new HashSet<Collision>();
    /**
     * Hides Collision.blockDeallocation, so super._deallocateClass still runs from here.
     */
    boolean blockDeallocation = false;

    public CollisionSpineAABB(Skeleton skeleton, Entity entity) {
        // Takes the next shared ID, as the polygon collider also does.
        ID = lastId++;
        this.skeleton = skeleton;
        this.entity = entity;
        bounds = new SkeletonBounds();
        collisionSpineAABB = this;
        // Fills the bounds at once, so the box is valid right after construction.
        update();
    }

    /**
     * Call after the skeleton pose changes.
     */
    @Override
    public void update() {
        // Passing true makes SkeletonBounds compute the min and max values that are read below.
        bounds.update(skeleton, true);
        // Without bounding-box attachments the entity's bounds are used; with neither, the box
        // keeps its previous values, which are 0 for all four on the first call.
        if (bounds.getPolygons().size > 0) {
            left = bounds.getMinX();
            right = bounds.getMaxX();
            top = bounds.getMinY();
            bottom = bounds.getMaxY();
        } else if (entity != null) {
            left = entity.left;
            right = entity.right;
            top = entity.top;
            bottom = entity.bottom;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point debugCameraPos) {
        if (Debug.showCollisionsAndPath && layerColor != null) {
            // Corners top-left, top-right, bottom-right, bottom-left, as x,y pairs.
            float pts[] = {left, top, right, top, right, bottom, left, bottom};
            Bitmap.drawPolygon(g, pts, 3, 4, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -debugCameraPos.x, -debugCameraPos.y);
        }
    }

    @Override
    public boolean isCollisionWithPoint(float xPos, float yPos) {
        // Inclusive on all four sides, so a point on an edge counts as inside.
        return xPos >= left && xPos <= right && yPos >= top && yPos <= bottom;
    }

    /**
     * Box overlap with boxes; polygon and spine shapes are tested against the box. A hit is added
     * to touchedColliders.
     */
    @Override
    public boolean isCollisionWithOther(Collision other) {
        // Boxes that do not overlap are rejected before any shape is examined.
        if (other.getRight() < left || other.getLeft() > right || other.getBottom() < top || other.getTop() > bottom) {
            return false;
        }
        boolean hit;
        if (other.collisionPoly != null) {
            // The polygon runs its own test with this box as the other shape, which it handles by
            // the box's bounds.
            hit = other.collisionPoly.isCollisionWithOther(this);
        } else if (other.collisionSpine != null) {
            hit = isCollisionWithSpine(other.collisionSpine);
        } else {
            // Any other shape, such as another box, is a hit once the bounds overlap.
            hit = true;
        }
        if (hit) {
            // Only hits are recorded, and the set is not cleared here.
            touchedColliders.addElement(other);
        }
        return hit;
    }

    private boolean isCollisionWithSpine(CollisionSpine spine) {
        // First check: a box corner inside the spine shape.
        if (spine.isCollisionWithPoint(left, top) || spine.isCollisionWithPoint(right, top) || spine.isCollisionWithPoint(right, bottom) || spine.isCollisionWithPoint(left, bottom)) {
            return true;
        }
        // Next, each box edge is checked against the spine polygons. aabbIntersectsSegment is a
        // cheap box check before intersectsSegment, which returns the crossed polygon or null. &&
        // binds tighter than ||, so each line pairs its own two checks.
        if (spine.bounds.aabbIntersectsSegment(left, top, right, top) && spine.bounds.intersectsSegment(left, top, right, top) != null
                || spine.bounds.aabbIntersectsSegment(right, top, right, bottom) && spine.bounds.intersectsSegment(right, top, right, bottom) != null
                || spine.bounds.aabbIntersectsSegment(right, bottom, left, bottom) && spine.bounds.intersectsSegment(right, bottom, left, bottom) != null
                || spine.bounds.aabbIntersectsSegment(left, bottom, left, top) && spine.bounds.intersectsSegment(left, bottom, left, top) != null) {
            return true;
        }
        // Last check: a spine vertex inside the box, which catches a spine shape lying wholly
        // inside it.
        Array<FloatArray> polygons = spine.bounds.getPolygons();
        for (int a = 0; a < polygons.size; a++) {
            FloatArray points = polygons.get(a);
            // Points are stored as x,y pairs; the i + 1 bound stops a trailing odd value from
            // being read.
            for (int i = 0; i + 1 < points.size; i += 2) {
                if (isCollisionWithPoint(points.get(i), points.get(i + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getHeight() {
        return bottom - top;
    }

    @Override
    public float getWidth() {
        return right - left;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public float[] getPointsOfIntersectionX(float lineY) {
        // Does not look at lineY and always returns the box's left and right.
        return new float[]{left, right};
    }

    @Override
    public float[] getPointsOfIntersectionY(float lineX) {
        // Likewise always returns top and bottom, whatever lineX is.
        return new float[]{top, bottom};
    }

    @Override
    public ArrayList<Point> getPointsOfIntersectionWithLine(Point linePt1, Point linePt2) {
        // A new list each call; a line through a corner meets two edges there, so the same point
        // can appear twice.
        ArrayList<Point> points = new ArrayList<Point>();
        Point out = new Point();
        float[] pts = {left, top, right, top, right, bottom, left, bottom};
        // Each edge runs from one corner to the next; (i + 2) % 8 wraps, so at i = 6 the last edge
        // runs from bottom-left back to top-left.
        for (int i = 0; i < 8; i += 2) {
            // out is reused for every edge, so each hit is copied into a new Point.
            if (intersect(linePt1, linePt2, pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], out)) {
                points.addElement(new Point(out.x, out.y));
            }
        }
        return points;
    }

    @Override
    public boolean getPointsOfIntersectionWithLine(Point linePt1, Point linePt2, Point edgePt1, Point edgePt2, Point out_IntersectionPoint) {
        float[] pts = {left, top, right, top, right, bottom, left, bottom};
        for (int i = 0; i < 8; i += 2) {
            // Takes the first crossing in edge order top, right, bottom, left; out is written only
            // on a hit.
            if (intersect(linePt1, linePt2, pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], out_IntersectionPoint)) {
                edgePt1.set(pts[i], pts[i + 1]);
                edgePt2.set(pts[(i + 2) % 8], pts[(i + 3) % 8]);
                return true;
            }
        }
        return false;
    }

    private static boolean intersect(Point a, Point b, float x3, float y3, float x4, float y4, Point out) {
        // Same parametric test as the polygon's: d of 0 means parallel, and t and u must lie in 0
        // to 1, ends included.
        float d = (b.x - a.x) * (y4 - y3) - (b.y - a.y) * (x4 - x3);
        if (d == 0) {
            return false;
        }
        float t = ((x3 - a.x) * (y4 - y3) - (y3 - a.y) * (x4 - x3)) / d;
        float u = ((x3 - a.x) * (b.y - a.y) - (y3 - a.y) * (b.x - a.x)) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }
        out.set(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
        return true;
    }

    @Override
    public boolean isCollisionWithLine(float x1, float y1, float x2, float y2) {
        Point a = new Point(x1, y1), b = new Point(x2, y2), out = new Point();
        // An endpoint inside the box is a hit, which covers a segment lying wholly inside that
        // crosses no edge.
        if (isCollisionWithPoint(x1, y1) || isCollisionWithPoint(x2, y2)) {
            return true;
        }
        float[] pts = {left, top, right, top, right, bottom, left, bottom};
        for (int i = 0; i < 8; i += 2) {
            if (intersect(a, b, pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], out)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        collisionSpineAABB = null;
        skeleton = null;
        entity = null;
        bounds = null;
        // Cleared before the reference is dropped; super runs last, after the subclass fields are
        // gone.
        if (touchedColliders != null) {
            touchedColliders.clearSet();
        }
        touchedColliders = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
