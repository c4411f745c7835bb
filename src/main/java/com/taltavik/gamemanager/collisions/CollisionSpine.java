/*
 * Tests a Spine skeleton's bounding-box polygons for hits against points, lines, other skeleton
 * shapes and axis-aligned boxes, and reports where lines cross those polygons. The constructor
 * calls update, which refreshes the cached SkeletonBounds from the skeleton's current pose. When a
 * box name is given, only that box is collected. Every query reads that cache, so update must run
 * again after the skeleton moves or animates, or results stay stale. Pair tests dispatch on which
 * typed self-reference the other collision sets, and poly and spine-AABB shapes are handed back to
 * their own test.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class CollisionSpine extends Collision {
    /**
     * Cached polygons and their enclosing box, rebuilt only by update; every query reads it.
     */
    SkeletonBounds bounds;
    Skeleton skeleton;
    /**
     * When set, only the bounding box of this name makes up the bounds.
     */
    String boxName;
    /**
     * Re-entry guard for _deallocateClass, cleared at the end so a later call runs fully again.
     */
    boolean blockDeallocation = false;
    /**
     * Scratch points reused by the segment tests in isCollisionWithOther, so no Point is allocated
     * per edge pair; their values mean nothing between calls.
     */
    private Point p1 = new Point();
    private Point p2 = new Point();
    private Point p3 = new Point();
    private Point p4 = new Point();

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String animationName) {
        // Takes the next id from the shared counter and advances it, so each instance built this
        // way gets a distinct ID.
        ID = lastId;
        lastId++;
        bounds = new SkeletonBounds();
        boxName = animationName;
        this.skeleton = skeleton;
        // isCollisionWithOther on any collision checks this field to learn the other side is a
        // skeleton shape.
        collisionSpine = this;
        // Fills the bounds at once so queries work right after construction.
        update();
    }

    public void _deallocateClass() {
        if(blockDeallocation) {
            return;
        }
        // Set before any field is cleared so a nested call made during the teardown, such as from
        // super._deallocateClass, returns at once instead of running twice.
        blockDeallocation = true;
        bounds = null;
        skeleton = null;
        if (p1 != null) {
            p1._deallocateClass();
        }
        p1 = null;
        if (p2 != null) {
            p2._deallocateClass();
        }
        p2 = null;
        if (p3 != null) {
            p3._deallocateClass();
        }
        p3 = null;
        if (p4 != null) {
            p4._deallocateClass();
        }
        p4 = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void update() {
        if (boxName == null) {
            // Passing true also recomputes the enclosing min/max box that the aabb* checks and
            // getLeft/getTop read.
            bounds.update(skeleton, true);
            return;
        }
        // The other bounding boxes are detached while the bounds are computed, then put back with
        // their attachment time and deform vertices.
        Array<Slot> slots = skeleton.getSlots();
        Attachment[] detached = new Attachment[slots.size];
        float[] attachmentTimes = new float[slots.size];
        int[] deformSizes = new int[slots.size];
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            Attachment attachment = slot.getAttachment();
            // Only bounding boxes with a different name are removed; the named box and all non-box
            // attachments stay, so the bounds collect just the named box.
            if (attachment instanceof BoundingBoxAttachment && !boxName.equals(attachment.getName())) {
                detached[i] = attachment;
                attachmentTimes[i] = slot.getAttachmentTime();
                // Only the size is saved: setting it back re-exposes the values still held in the
                // backing array.
                deformSizes[i] = slot.getAttachmentVertices().size;
                slot.setAttachment(null);
            }
        }
        // Runs while the other boxes are detached, which is what limits the polygons to the named
        // box.
        bounds.update(skeleton, true);
        for (int i = 0; i < slots.size; i++) {
            if (detached[i] != null) {
                Slot slot = slots.get(i);
                // The restore loop must follow the bounds update; setting the attachment again is
                // followed by restoring its time and deform size so animation state is left as it
                // was.
                slot.setAttachment(detached[i]);
                slot.setAttachmentTime(attachmentTimes[i]);
                slot.getAttachmentVertices().size = deformSizes[i];
            }
        }
    }

    public void paint(PolygonSpriteBatch g, Point cPoint) {
        if (Debug.showCollisionsAndPath) {
            // draw bounds
            Array<FloatArray> polygons = bounds.getPolygons();

            for (int i = 0; i < polygons.size; i++) {
                FloatArray points = polygons.get(i);

                // points.size / 2 is the vertex count, since the polygon stores x,y pairs; colour
                // channels are scaled from 0..1 to 0..255, and the negated camera point shifts
                // world coordinates to screen.
                Bitmap.drawPolygon(g, points.items, 3, points.size / 2,(int)( layerColor.r * 255), (int)( layerColor.g * 255),(int) ( layerColor.b * 255),(int) ( layerColor.a * 255), -cPoint.x, -cPoint.y);

            }
        }
    }

    public boolean isCollisionWithPoint(float x, float y) {
        // The cheap enclosing-box check runs first and short-circuits; containsPoint returns the
        // first box holding the point, or null.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    public boolean isCollisionWithOther(Collision collision) {
        if (collision.collisionSpine != null) {
            //----------POLYGON-------------
            if (!bounds.aabbIntersectsSkeleton(((CollisionSpine) collision).bounds)) {
                return false;
            }
            Array<FloatArray> polys1 = collision.collisionSpine.bounds.getPolygons();
            Array<FloatArray> polys0 = bounds.getPolygons();

            for (int a = 0; a < polys0.size; a++) {
                float[] points0 = polys0.get(a).items;
                int size0 = polys0.get(a).size;
                for (int p = 0; p < polys1.size; p++) {
                    float[] points1 = polys1.get(p).items;
                    int size1 = polys1.get(p).size;
                    // Each edge of every own polygon is tested against each edge of every other
                    // polygon, so the cost is the product of the edge counts.
                    for (int i = 0; i < size0; i += 2) {
                        p1.x = points0[i];
                        p1.y = points0[i + 1];
                        // The modulo closes the polygon: with 4 vertices (size0 = 8), i = 6 pairs
                        // vertex 3 with indices 0 and 1, i.e. vertex 0.
                        p2.x = points0[(i + 2) % size0];
                        p2.y = points0[(i + 3) % size0];
                        for (int k = 0; k < size1; k += 2) {
                            p3.x = points1[k];
                            p3.y = points1[k + 1];
                            p4.x = points1[(k + 2) % size1];
                            p4.y = points1[(k + 3) % size1];

                            if (Utility.doesLinesSegmentsIntersect(p1, p2, p3, p4)) {
                                return true;
                            }
                        }
                    }
                }

            }

            // Edge tests miss a polygon lying wholly inside the other, so a vertex of the other
            // shape inside this one also counts as a hit.
            for (int p = 0; p < polys1.size; p++) {
                float[] points1 = polys1.get(p).items;
                int size1 = polys1.get(p).size;
                for (int k = 0; k < size1 - 1; k += 2) {
                    if (isCollisionWithPoint(points1[k], points1[k + 1])) {
                        return true;
                    }
                }
            }

            // The reverse containment case: a vertex of this shape inside the other.
            for (int a = 0; a < polys0.size; a++) {
                float[] points0 = polys0.get(a).items;
                int size0 = polys0.get(a).size;
                for (int k = 0; k < size0 - 1; k += 2) {
                    if (collision.isCollisionWithPoint(points0[k], points0[k + 1])) {
                        return true;
                    }
                }
            }


        } else if (collision.collisionAABB != null) {
            //----------AABB----------------
            CollisionAABB collisionAABB = collision.collisionAABB;

            // Overlap test in which top is the smaller y and bottom the larger, matching getTop
            // returning min Y.
            if (!(collisionAABB.left <= bounds.getMaxX() && collisionAABB.right >= bounds.getMinX() && collisionAABB.top <= bounds.getMaxY() && collisionAABB.bottom >= bounds.getMinY())) {
                return false;
            }

            Array<FloatArray> polys0 = bounds.getPolygons();

            for (int a = 0; a < polys0.size; a++) {
                float[] points0 = polys0.get(a).items;
                int size0 = polys0.get(a).size;

                for (int i = 0; i < size0; i += 2) {
                    p1.x = points0[i];
                    p1.y = points0[i + 1];
                    p2.x = points0[(i + 2) % size0];
                    p2.y = points0[(i + 3) % size0];

                    // Each polygon edge is checked against the box's left, right, top and bottom
                    // sides in turn, reusing p3/p4 for each side.
                    p3.x = collisionAABB.left;
                    p3.y = collisionAABB.top;
                    p4.x = collisionAABB.left;
                    p4.y = collisionAABB.bottom;

                    if (Utility.doesLinesSegmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = collisionAABB.right;
                    p3.y = collisionAABB.top;
                    p4.x = collisionAABB.right;
                    p4.y = collisionAABB.bottom;

                    if (Utility.doesLinesSegmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = collisionAABB.left;
                    p3.y = collisionAABB.top;
                    p4.x = collisionAABB.right;
                    p4.y = collisionAABB.top;

                    if (Utility.doesLinesSegmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                    p3.x = collisionAABB.left;
                    p3.y = collisionAABB.bottom;
                    p4.x = collisionAABB.right;
                    p4.y = collisionAABB.bottom;

                    if (Utility.doesLinesSegmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }

                }
            }

            // No edge crossed, so the box may lie wholly inside a polygon: any of its four corners
            // inside the skeleton shape is a hit.
            if (isCollisionWithPoint(collisionAABB.left, collisionAABB.bottom)) {
                return true;
            }

            if (isCollisionWithPoint(collisionAABB.left, collisionAABB.top)) {
                return true;
            }


            if (isCollisionWithPoint(collisionAABB.right, collisionAABB.bottom)) {
                return true;
            }


            if (isCollisionWithPoint(collisionAABB.right, collisionAABB.top)) {
                return true;
            }

            // Or a polygon may lie wholly inside the box: any polygon vertex inside it is a hit.
            for (int a = 0; a < polys0.size; a++) {
                float[] points0 = polys0.get(a).items;
                int size0 = polys0.get(a).size;
                for (int i = 0; i < size0 - 1; i += 2) {

                    p1.x = points0[i];
                    p1.y = points0[i + 1];

                    if (collisionAABB.isCollisionWithPoint(p1.x, p1.y)) {
                        return true;
                    }
                }
            }

        } else if(collision.collisionPoly != null ) {
            // Hands the pair to the other shape's own test with this as the argument, so that
            // class decides the result.
            return collision.isCollisionWithOther(this);
        }else if(collision.collisionSpineAABB != null ){
            return collision.isCollisionWithOther(this);
        }
        // Reached when every test fails or the other collision sets none of the four typed
        // references.
        return false;
    }


    public String getCollidedBoundingBox(float x, float y) {
        // Returns the name of the first box holding the point, or an empty string, never null,
        // when outside the enclosing box or outside every polygon.
        if (bounds.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment box = bounds.containsPoint(x, y);
            if (box != null) {
                return box.getName();
            }
        }
        return "";
    }

    public boolean isCollisionWithLine(float Ax, float Ay, float Bx, float By) {
        // Same two-stage pattern as the point test: enclosing-box rejection first, then the
        // per-polygon segment test, which returns the crossed box or null.
        return bounds.aabbIntersectsSegment(Ax, Ay, Bx, By) && bounds.intersectsSegment(Ax, Ay, Bx, By) != null;
    }

    /**
     * lineX is compared against x coordinates, so this finds where the vertical line x = lineX
     * crosses polygon edges and returns their y values. Example: edge (0,0)-(10,20) with lineX = 5
     * gives slope 2 and y = 10. Returns at most 4 values, with unused slots left at
     * Float.MAX_VALUE, and null when there are none.
     */
    public float[] getPointsOfIntersectionY(float lineX) {
        // Unused slots keep Float.MAX_VALUE, so callers must skip that value instead of reading a
        // fixed count.
        float[] pointsY = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array<FloatArray> polys0 = bounds.getPolygons();
        int xCounter = 0;
        for (int p = 0; p < polys0.size; p++) {
            float[] pVertices = polys0.get(p).items;
            int vC = polys0.get(p).size;

            for (int i2 = 0; i2 < vC; i2 += 2) {
                // Once four values are stored, this breaks every later inner loop at once, so any
                // further crossings are dropped.
                if (xCounter >= 4) {
                    break;
                }
                int j = i2;
                float pX = pVertices[j++];
                float pY = pVertices[j++];
                // j is now i2 + 2; the modulo wraps the last vertex to the first, closing the
                // polygon.
                int k = j % vC;
                float pX2 = pVertices[k++];
                float pY2 = pVertices[k];


                // Strict comparisons skip edges whose end lies exactly on the line and vertical
                // edges, so pX2 - pX is never zero here.
                if ((pX < lineX && pX2 > lineX) || (pX > lineX && pX2 < lineX)) {
                    float slope = (pY2 - pY) / (pX2 - pX);
                    float intersection_y = (slope * (lineX - pX)) + pY;
                    pointsY[xCounter++] = intersection_y;
                }
            }
        }

        // The counter cannot pass 4, so this reports both exactly four crossings and cases where
        // some were dropped.
        if (xCounter == 4) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (xCounter == 0) {
            return null;
        }
        return pointsY;
    }

    /**
     * Parameters p1 and p2 shadow the scratch fields of the same names, so this method reads the
     * caller's points and leaves the fields alone.
     */
    public ArrayList<Point> getPointsOfIntersectionWithLine(Point p1, Point p2) {
        Array<FloatArray> polys0 = bounds.getPolygons();

        // A new list is built each call and is empty, not null, when no edge gives a point from
        // Utility.getlineIntersectionPoint.
        ArrayList<Point> intersectionPoints = new ArrayList<Point>();
        for (int a = 0; a < polys0.size; a++) {
            float[] points0 = polys0.get(a).items;
            int polySize = polys0.get(a).size;

            for (int i = 0; i < polySize; i += 2) {
                float px1 = points0[i];
                float py1 = points0[i + 1];
                float px2 = points0[(i + 2) % polySize];
                float py2 = points0[(i + 3) % polySize];

                Point intersectionPoint = Utility.getlineIntersectionPoint(px1, py1, px2, py2, p1.x, p1.y, p2.x, p2.y);
                if (intersectionPoint != null) {
                    intersectionPoints.addElement(intersectionPoint);
                }
            }
        }
        return intersectionPoints;
    }

    /**
     * All four Point parameters shadow the scratch fields; p3, p4 and intersectionPoint are
     * outputs owned by the caller.
     */
    public boolean getPointsOfIntersectionWithLine(Point p1, Point p2, Point p3, Point p4, Point intersectionPoint) {
        Array<FloatArray> polys0 = bounds.getPolygons();

        for (int a = 0; a < polys0.size; a++) {
            float[] points0 = polys0.get(a).items;
            int polySize = polys0.get(a).size;
            for (int i = 0; i < polySize; i += 2) {
                float px1 = points0[i];
                float py1 = points0[i + 1];
                float px2 = points0[(i + 2) % polySize];
                float py2 = points0[(i + 3) % polySize];
                // Stops at the first edge, in polygon and vertex order, that yields an
                // intersection point.
                Point intersectionPointTemp = Utility.getlineIntersectionPoint(px1, py1, px2, py2, p1.x, p1.y, p2.x, p2.y);
                if (intersectionPointTemp != null) {
                    intersectionPoint.set(intersectionPointTemp);
                    // Reports the crossed edge's endpoints through p3 and p4; on false none of the
                    // outputs are touched.
                    p3.set(px1, py1);
                    p4.set(px2, py2);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * lineY is compared against y coordinates: horizontal line y = lineY, returning x values.
     * Example: edge (0,0)-(10,20) with lineY = 10 gives slope 2 and x = 5. For a vertical edge the
     * slope is infinite, the division yields 0, and x stays at pX.
     */
    public float[] getPointsOfIntersectionX(float lineY) {
        float[] pointsX = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array<FloatArray> polys0 = bounds.getPolygons();
        int xCounter = 0;
        for (int p = 0; p < polys0.size; p++) {
            float[] pVertices = polys0.get(p).items;
            int vC = polys0.get(p).size;

            for (int i2 = 0; i2 < vC; i2 += 2) {
                if (xCounter >= 4) {
                    break;
                }
                int j = i2;
                float pX = pVertices[j++];
                float pY = pVertices[j++];
                int k = j % vC;
                float pX2 = pVertices[k++];
                float pY2 = pVertices[k];


                // Strict comparisons exclude horizontal edges, so the rise pY2 - pY is never zero
                // and dnX is never zero.
                if ((pY < lineY && pY2 > lineY) || (pY > lineY && pY2 < lineY)) {
                    float dnX = (pY2 - pY) / (pX2 - pX);
                    float intersection_x = pX + ((lineY - pY) / dnX);
                    pointsX[xCounter++] = intersection_x;
                }
            }
        }
        if (xCounter == 4) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (xCounter == 0) {
            return null;
        }
        return pointsX;
    }


    public float getWidth() {
        return bounds.getWidth();
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public float getTop() {
        // Top is the minimum y and bottom the maximum, the same orientation the AABB overlap test
        // uses.
        return bounds.getMinY();
    }

    public float getBottom() {
        return bounds.getMaxY();
    }

    public float getLeft() {
        return bounds.getMinX();
    }

    public float getRight() {
        return bounds.getMaxX();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public SkeletonBounds getBounds() {
        return bounds;
    }

    public ArrayList<String> getCollidedBoundingBoxMulti(float x, float y) {
        // Null both when the point is outside the enclosing box and when no polygon holds it, so
        // callers need one null check.
        if (bounds.aabbContainsPoint(x, y))
            return containsPointMultiple(x, y);
        else
            return null;
    }

    /**
     * Names of every bounding box whose polygon holds the point, or null when none does.
     */
    private ArrayList<String> containsPointMultiple(float x, float y) {
        ArrayList<String> names = null;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            // Relies on SkeletonBounds keeping polygons and bounding boxes in matching order, so
            // index i gives the name of the box tested.
            if (bounds.containsPoint(polygons.get(i), x, y)) {
                // The list is created only on the first hit, which keeps misses free of
                // allocation.
                if (names == null)
                    names = new ArrayList<>();
                names.addElement(bounds.getBoundingBoxes().get(i).getName());
            }
        }
        return names;
    }

    public static void _deallocateStatic() {
    }
}
