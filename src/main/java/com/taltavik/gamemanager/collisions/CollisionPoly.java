/*
 * Holds a polygon collider in world space and answers the game's collision queries with it. These
 * are point-in-polygon by the even-odd rule, overlap with another polygon or with any other
 * shape's bounding box, segment crossings, and the x or y values where a horizontal or vertical
 * line cuts the outline. Vertices stay relative to position, so a move only shifts position and
 * the four bounds. rotate rebuilds the vertices from baseVertices and then recomputes the bounds.
 * Grid cells are refreshed only by the calls that take a map or use the map instance, so
 * setPosition and the two-argument shiftPosition leave cellIDs as they were. Attributes are read
 * once at construction into priority, the grid blocker flag and the ignore flags and bits.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Polygon collider of a map (type COLLIDER): the ground and walls players and enemies stand on,
 * platforms moved by a DecorationPolygonMoving and the touch areas of GUI buttons. The vertices
 * are relative to position; left, right, top and bottom are the world bounds. The map keeps the
 * colliders in grid cells (cellIDs) and asks the cell of a point for a hit.
 */
public class CollisionPoly extends Collision {

    /**
     * Bits of colliderProperties. A query with a filter skips colliders sharing a bit with it.
     */
    public static final int IGNORE_PLAYER_COLLIDER = 1;
    /**
     * Each flag is its own bit, so several can be OR-ed into colliderProperties:
     * IGNORE_PLAYER_COLLIDER is 1, this is 2, then 4, 8 and 16.
     */
    public static final int IGNORE_BULLET_COLLIDER = 1 << 1;
    public static final int IGNORE_ENEMY_BULLET_COLLIDER = 1 << 2;
    public static final int IGNORE_ENEMY_COLLIDER = 1 << 3;
    /**
     * Nothing in this class sets this bit; readAttributes only sets the four ignore bits.
     */
    public static final int MOVING_COLLISION_POLY = 1 << 4;

    /**
     * World position; index 2 is the depth.
     */
    public float[] position;
    /**
     * Vertices relative to position, in order along the outline.
     */
    public Point[] vertices;
    /**
     * World bounds, with top holding the smallest y and bottom the largest, as updateBounds sets
     * them; getHeight is therefore bottom minus top.
     */
    public float left, right, top, bottom;
    /**
     * Never null after construction, because a null map passed in is replaced by an empty one.
     */
    public DictionaryKeyValue<String, String> attributes;
    /**
     * The point of the last hit found by the map.
     */
    public float collisionX, collisionY;
    /**
     * Built from the IGNORE_* bits; readAttributes only ORs bits in and never clears one.
     */
    public int colliderProperties;
    /**
     * Grid cells the collider was added to.
     */
    public int[] cellIDs;
    /**
     * Set when the shape may give more than two crossings on a line and snapping can fail.
     */
    public boolean possibleSnapProbs;
    /**
     * Players standing on this collider (a moving platform carries them).
     */
    @SuppressWarnings("rawtypes")
    public ArrayList playersStandingOn = new ArrayList();
    public Entity ownerDecoration;
    public boolean isMovingCollision;
    public boolean moveEnemy;
    /**
     * The four ignore flags mirror the matching bits of colliderProperties and are set together
     * with them in readAttributes.
     */
    public boolean ignoreEnemy;
    public boolean ignoreEnemyBullet;
    public boolean ignoreBullets;
    public boolean ignorePlayer;
    /**
     * Set from the hurtNoCollision attribute; false unless that attribute reads as true.
     */
    public boolean isHurtNoCollisionCollider;

    /**
     * Set from the priority attribute, 0 when it is absent; a non-numeric value makes
     * Integer.parseInt throw during construction.
     */
    private int priority;
    /**
     * Set from the gridBlocker attribute and read through isGridBlockerCollider.
     */
    private boolean gridBlocker;
    /**
     * Vertices at rotation 0; rotate turns these, so rotations do not add up errors.
     */
    private Point[] baseVertices;
    /**
     * Angle in degrees of the current vertices relative to baseVertices; rotate returns early when
     * asked for the same angle.
     */
    private float rotation;
    /**
     * Reused by the two-argument getPointsOfIntersectionWithLine, so the list it returns is
     * emptied again by the next call.
     */
    private ArrayList<Point> tempIntersectionPts = new ArrayList<Point>();
    /**
     * Hides Collision.blockDeallocation, so super._deallocateClass still runs from here.
     */
    boolean blockDeallocation = false;

    public CollisionPoly(String name, float[] position, float[][] vertices, float left, float right, float top, float bottom, DictionaryKeyValue<String, String> attributes) {
        // Takes the next ID from the shared counter; updateGrid later removes the collider from
        // grid cells by this ID.
        ID = lastId++;
        // Setting the polygon link lets isCollisionWithOther of another collider take its polygon
        // path for this one.
        collisionPoly = this;
        this.name = name;
        // Copies position into a new three-element array so the caller's array is not shared, and
        // fills the depth with 0 when only x and y are given.
        this.position = new float[]{position[0], position[1], position.length > 2 ? position[2] : 0};
        this.vertices = new Point[vertices.length];
        // Two separate Point sets: vertices change under rotate, while baseVertices keep the
        // unrotated shape.
        this.baseVertices = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[i] = new Point(vertices[i][0], vertices[i][1]);
            this.baseVertices[i] = new Point(vertices[i][0], vertices[i][1]);
        }
        // Bounds are taken as given, not computed from the vertices, and stay so until a shift, a
        // rotate or updateBoundsAndUpdateGrid.
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.attributes = attributes == null ? new DictionaryKeyValue<String, String>() : attributes;
        // Runs only after attributes is non-null, because every lookup in it goes through that
        // map.
        readAttributes();
    }

    /**
     * Copy of other under a new name, with its own vertices and attributes.
     */
    public CollisionPoly(CollisionPoly other, String name) {
        ID = lastId++;
        collisionPoly = this;
        this.name = name;
        // The depth is read from other.position[2], which exists because both constructors build a
        // three-element array.
        this.position = new float[]{other.position[0], other.position[1], other.position[2]};
        this.vertices = new Point[other.vertices.length];
        this.baseVertices = new Point[other.vertices.length];
        for (int i = 0; i < other.vertices.length; i++) {
            this.vertices[i] = new Point(other.vertices[i].x, other.vertices[i].y);
            // baseVertices are copied from other's, and rotation with them below, so a later
            // rotate of the copy starts from the same unrotated shape.
            this.baseVertices[i] = new Point(other.baseVertices[i].x, other.baseVertices[i].y);
        }
        this.rotation = other.rotation;
        this.left = other.left;
        this.right = other.right;
        this.top = other.top;
        this.bottom = other.bottom;
        // Copies key by key into a new dictionary, so editing the copy's attributes leaves other's
        // alone.
        this.attributes = new DictionaryKeyValue<String, String>();
        Object[] keys = other.attributes.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            this.attributes.put((String) keys[i], other.attributes.get((String) keys[i]));
        }
        // Takes other's bits first; readAttributes then only ORs in bits from the copied
        // attributes, so the copy keeps at least other's bits.
        this.colliderProperties = other.colliderProperties;
        // cellIDs, playersStandingOn and ownerDecoration are not copied, so the copy starts with
        // no grid cells.
        setCollisionLayer(other.getCollisionLayer());
        readAttributes();
    }

    private void readAttributes() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
        // including "1" or "yes", reads as false.
        priority = Integer.parseInt(attributes.get("priority", "0"));
        gridBlocker = Boolean.parseBoolean(attributes.get("gridBlocker", "false"));
        isHurtNoCollisionCollider = Boolean.parseBoolean(attributes.get("hurtNoCollision", "false"));
        // Each ignore attribute sets both its flag and its bit; a false value leaves earlier
        // settings in place rather than clearing them.
        if (Boolean.parseBoolean(attributes.get("ignorePlayer", "false"))) {
            ignorePlayer = true;
            colliderProperties |= IGNORE_PLAYER_COLLIDER;
        }
        if (Boolean.parseBoolean(attributes.get("ignoreEnemy", "false"))) {
            ignoreEnemy = true;
            colliderProperties |= IGNORE_ENEMY_COLLIDER;
        }
        if (Boolean.parseBoolean(attributes.get("ignoreBullets", "false"))) {
            ignoreBullets = true;
            colliderProperties |= IGNORE_BULLET_COLLIDER;
        }
        if (Boolean.parseBoolean(attributes.get("ignoreEnemyBullet", "false"))) {
            ignoreEnemyBullet = true;
            colliderProperties |= IGNORE_ENEMY_BULLET_COLLIDER;
        }
    }

    /**
     * Hands each collider with a "belongsTo" attribute to the entities it names: a GUI button takes
     * it as its touch area and a moving decoration as its platform. Runs once all map entities
     * exist.
     */
    public static void setColliderEntityRelation(ArrayList<CollisionPoly> colliders) {
        for (int i = 0; i < colliders.size(); i++) {
            CollisionPoly poly = colliders.elementAt(i);
            String belongsTo = poly.attributes.get("belongsTo");
            if (belongsTo == null) {
                continue;
            }
            // A value such as "doorButton, lift" splits at the commas and, after trimming, names
            // doorButton and lift, so one collider can serve several entities.
            String[] names = Utility.split(belongsTo, ",");
            for (int j = 0; j < names.length; j++) {
                // The lookup uses the exact name after trimming; entities of any type other than
                // the two below are found but left untouched.
                Entity entity = PolygonMap.entityNameTable.get(names[j].trim());
                if (entity == null) {
                    // A missing name is only logged, and the loop goes on with the next name.
                    Debug.print("Collider " + poly.name + " belongs to missing entity " + names[j]);
                } else if (entity instanceof GUIButtonAbstract) {
                    ((GUIButtonAbstract) entity).setButtonCollider(poly);
                } else if (entity instanceof DecorationPolygonMoving) {
                    ((DecorationPolygonMoving) entity).setPlatformCollider(poly);
                }
            }
        }
    }

    public int getPriority() {
        return priority;
    }

    public boolean isGridBlockerCollider() {
        return gridBlocker;
    }

    /**
     * True when the world point is inside the polygon (even-odd rule).
     */
    public boolean isCollision(float worldX, float worldY) {
        // A cheap bounds test comes first; a point lying on the bounds still goes on to the exact
        // test.
        if (worldX < left || worldX > right || worldY < top || worldY > bottom) {
            return false;
        }
        // Converts the point to the local frame the vertices are stored in.
        float x = worldX - position[0];
        float y = worldY - position[1];
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass checks the edge from
        // vertex j to vertex i, and the closing edge is included.
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            Point vi = vertices[i];
            Point vj = vertices[j];
            // Casts a ray to the right: an edge counts when it spans y and meets the ray right of
            // x; the first test makes the two y values differ, so the division never divides by
            // zero. Example: a square (0,0),(10,0),(10,10),(0,10) at position (100,100) and the
            // point (105,105) give local (5,5). Only the edges at x=10 and x=0 span y=5; 10 > 5
            // toggles inside and 0 does not, so the result is true.
            if ((vi.y > y) != (vj.y > y) && x < (vj.x - vi.x) * (y - vi.y) / (vj.y - vi.y) + vi.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean isCollisionWithPoint(float xPos, float yPos) {
        return isCollision(xPos, yPos);
    }

    /**
     * Bounds must overlap, then a vertex of one shape must lie inside the other or two edges
     * must cross.
     */
    @Override
    public boolean isCollisionWithOther(Collision other) {
        // Rejects on bounding boxes before any per-vertex work.
        if (other.getRight() < left || other.getLeft() > right || other.getBottom() < top || other.getTop() > bottom) {
            return false;
        }
        // Polygon against polygon; a collider compared with itself skips this branch and takes the
        // box path below.
        if (other.collisionPoly != null && other.collisionPoly != this) {
            CollisionPoly o = other.collisionPoly;
            // A vertex of other inside this polygon, which catches other lying wholly within this
            // one.
            for (int i = 0; i < o.vertices.length; i++) {
                if (isCollision(o.position[0] + o.vertices[i].x, o.position[1] + o.vertices[i].y)) {
                    return true;
                }
            }
            // A vertex of this polygon inside other, which catches this one lying wholly within
            // other.
            for (int i = 0; i < vertices.length; i++) {
                if (o.isCollision(position[0] + vertices[i].x, position[1] + vertices[i].y)) {
                    return true;
                }
            }
            // Edges that cross with no vertex inside either shape, as with two bars laid in a
            // cross.
            for (int i = 0; i < o.vertices.length; i++) {
                // Wraps to 0 so the closing edge from the last vertex back to the first is tested.
                int n = (i + 1) % o.vertices.length;
                if (isCollisionWithLine(o.position[0] + o.vertices[i].x, o.position[1] + o.vertices[i].y, o.position[0] + o.vertices[n].x, o.position[1] + o.vertices[n].y)) {
                    return true;
                }
            }
            return false;
        }
        // Any other shape is taken as its bounding box.
        float oLeft = other.getLeft(), oRight = other.getRight(), oTop = other.getTop(), oBottom = other.getBottom();
        // Box corners in the order top-left, top-right, bottom-right, bottom-left; any of them
        // inside the polygon is a hit.
        if (isCollision(oLeft, oTop) || isCollision(oRight, oTop) || isCollision(oRight, oBottom) || isCollision(oLeft, oBottom)) {
            return true;
        }
        // A polygon vertex inside the box, bounds included.
        for (int i = 0; i < vertices.length; i++) {
            float vx = position[0] + vertices[i].x;
            float vy = position[1] + vertices[i].y;
            if (vx >= oLeft && vx <= oRight && vy >= oTop && vy <= oBottom) {
                return true;
            }
        }
        // Last case: an edge of the box crosses an edge of the polygon.
        return isCollisionWithLine(oLeft, oTop, oRight, oTop) || isCollisionWithLine(oRight, oTop, oRight, oBottom)
                || isCollisionWithLine(oRight, oBottom, oLeft, oBottom) || isCollisionWithLine(oLeft, oBottom, oLeft, oTop);
    }

    /**
     * True when the world segment crosses an edge of the polygon.
     */
    @Override
    public boolean isCollisionWithLine(float x1, float y1, float x2, float y2) {
        // Endpoints count as crossings because segmentIntersection accepts t and u of exactly 0
        // and 1; a segment lying wholly inside the polygon crosses no edge and gives false.
        for (int i = 0; i < vertices.length; i++) {
            int n = (i + 1) % vertices.length;
            if (segmentIntersection(x1, y1, x2, y2, position[0] + vertices[i].x, position[1] + vertices[i].y, position[0] + vertices[n].x, position[1] + vertices[n].y, null)) {
                return true;
            }
        }
        return false;
    }

    private static boolean segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Point out) {
        // d is the cross product of the two directions; 0 means parallel or collinear, and then no
        // crossing is reported even when collinear segments overlap.
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (d == 0) {
            return false;
        }
        // t is the fraction along the first segment and u the fraction along the second, and both
        // must lie in 0 to 1 for a hit. Example: (0,0)-(10,0) against (5,-5)-(5,5) gives d=100,
        // t=0.5 and u=0.5, so out becomes (5,0).
        float t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        float u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }
        // out is optional; isCollisionWithLine passes null to test for a crossing without
        // computing the point.
        if (out != null) {
            out.x = x1 + t * (x2 - x1);
            out.y = y1 + t * (y2 - y1);
        }
        return true;
    }

    /**
     * World x values where the horizontal line y crosses the outline, smallest first.
     */
    @Override
    public float[] getPointsOfIntersectionX(float lineY) {
        java.util.ArrayList<Float> xs = new java.util.ArrayList<Float>();
        for (int i = 0; i < vertices.length; i++) {
            int n = (i + 1) % vertices.length;
            float ay = position[1] + vertices[i].y, by = position[1] + vertices[n].y;
            // Half-open test: a vertex exactly on the line counts for only one of its two edges,
            // so it is not reported twice. Horizontal edges are skipped, which also keeps by - ay
            // nonzero. Example: the square (0,0),(10,0),(10,10),(0,10) at (100,100) with lineY 105
            // gives crossings at 110 and 100, returned as [100, 110].
            if ((ay <= lineY && by > lineY) || (by <= lineY && ay > lineY)) {
                float ax = position[0] + vertices[i].x, bx = position[0] + vertices[n].x;
                xs.add(ax + (lineY - ay) * (bx - ax) / (by - ay));
            }
        }
        // A closed outline gives an even number of crossings, and an empty array when the line
        // misses it.
        return toSortedArray(xs);
    }

    /**
     * World y values where the vertical line x crosses the outline, smallest (highest) first.
     */
    @Override
    public float[] getPointsOfIntersectionY(float lineX) {
        java.util.ArrayList<Float> ys = new java.util.ArrayList<Float>();
        for (int i = 0; i < vertices.length; i++) {
            int n = (i + 1) % vertices.length;
            float ax = position[0] + vertices[i].x, bx = position[0] + vertices[n].x;
            // Same half-open rule on x, so vertical edges are skipped and bx - ax is never zero.
            if ((ax <= lineX && bx > lineX) || (bx <= lineX && ax > lineX)) {
                float ay = position[1] + vertices[i].y, by = position[1] + vertices[n].y;
                ys.add(ay + (lineX - ax) * (by - ay) / (bx - ax));
            }
        }
        return toSortedArray(ys);
    }

    /**
     * Unboxes into a primitive array, then sorts it ascending.
     */
    private static float[] toSortedArray(java.util.ArrayList<Float> values) {
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        java.util.Arrays.sort(result);
        return result;
    }

    @Override
    public ArrayList<Point> getPointsOfIntersectionWithLine(Point linePt1, Point linePt2) {
        // The shared list is emptied here, so a caller must copy what it needs before calling
        // again.
        tempIntersectionPts.removeAllElements();
        for (int i = 0; i < vertices.length; i++) {
            int n = (i + 1) % vertices.length;
            // A new Point is made for each edge, and one with no crossing is dropped; the polygon
            // edge is the first segment, so the point is computed along that edge.
            Point p = new Point();
            if (segmentIntersection(position[0] + vertices[i].x, position[1] + vertices[i].y, position[0] + vertices[n].x, position[1] + vertices[n].y, linePt1.x, linePt1.y, linePt2.x, linePt2.y, p)) {
                tempIntersectionPts.addElement(p);
            }
        }
        return tempIntersectionPts;
    }

    @Override
    public boolean getPointsOfIntersectionWithLine(Point linePt1, Point linePt2, Point edgePt1, Point edgePt2, Point out_IntersectionPoint) {
        // Returns on the first crossing in vertex order, not the one nearest linePt1; edgePt1 and
        // edgePt2 get that edge's world endpoints.
        for (int i = 0; i < vertices.length; i++) {
            int n = (i + 1) % vertices.length;
            float ax = position[0] + vertices[i].x, ay = position[1] + vertices[i].y;
            float bx = position[0] + vertices[n].x, by = position[1] + vertices[n].y;
            if (segmentIntersection(ax, ay, bx, by, linePt1.x, linePt1.y, linePt2.x, linePt2.y, out_IntersectionPoint)) {
                edgePt1.x = ax;
                edgePt1.y = ay;
                edgePt2.x = bx;
                edgePt2.y = by;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the collider so its position is (x, y).
     */
    public void setPosition(float x, float y) {
        // Goes through the delta so the bounds move along with the position; the grid is not
        // updated here.
        shiftPosition(x - position[0], y - position[1]);
    }

    /**
     * Vertices are relative to position, so only position and the bounds need to change.
     */
    public void shiftPosition(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * Moves the collider and puts it in the grid cells of its new bounds.
     */
    public void shiftPosition(float dx, float dy, PolygonMap map) {
        shiftPosition(dx, dy);
        // Skips the grid work for a null map or a zero move.
        if (map != null && (dx != 0 || dy != 0)) {
            updateGrid(map);
        }
    }

    /**
     * Turns the collider to the given angle (degrees) about pivot.
     */
    public void rotate(Point pivot, float angle) {
        // The comparison is on the absolute angle, since the vertices are always rebuilt from
        // baseVertices.
        if (angle == rotation) {
            return;
        }
        rotation = angle;
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // Pivot in the local frame of the vertices.
        float px = pivot.x - position[0];
        float py = pivot.y - position[1];
        for (int i = 0; i < vertices.length; i++) {
            float x = baseVertices[i].x - px;
            float y = baseVertices[i].y - py;
            // A 2D rotation about the pivot. Example: angle 90 with the pivot at position turns
            // base vertex (10,0) into about (0,10). Position is unchanged.
            vertices[i].x = px + x * cos - y * sin;
            vertices[i].y = py + x * sin + y * cos;
        }
        // Only the bounds are refreshed here; grid cells stay as they were until
        // updateBoundsAndUpdateGrid or a shift with a map.
        updateBounds();
    }

    /**
     * Bounds from the vertices, then the grid cells from the bounds.
     */
    public void updateBoundsAndUpdateGrid() {
        updateBounds();
        // Without a map instance only the bounds change.
        if (PolygonMap.getInstance() != null) {
            updateGrid(PolygonMap.getInstance());
        }
    }

    private void updateBounds() {
        // An empty outline leaves the bounds as they were.
        if (vertices.length == 0) {
            return;
        }
        float minX = vertices[0].x, maxX = vertices[0].x, minY = vertices[0].y, maxY = vertices[0].y;
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        // World bounds are the local extremes plus position.
        left = position[0] + minX;
        right = position[0] + maxX;
        top = position[1] + minY;
        bottom = position[1] + maxY;
    }

    private void updateGrid(PolygonMap map) {
        // With no grid there are no cells to update, and cellIDs are left as they were.
        if (map.mapGrid == null) {
            return;
        }
        if (cellIDs != null) {
            for (int i = 0; i < cellIDs.length; i++) {
                // IDs outside the grid's range are skipped rather than looked up.
                if (cellIDs[i] >= 0 && cellIDs[i] < map.mapGrid.grid.length) {
                    // Removes this collider by ID from every cell it was listed in before it is
                    // added again, so it does not stay listed in cells it has left.
                    map.mapGrid.getCell(cellIDs[i]).getCollisionList().remove(ID);
                }
            }
        }
        map.mapGrid.addColliderToCell(this);
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point debugCameraPos) {
        // Drawn only with the debug flag on and a layer colour set; colour channels from 0 to 1
        // are scaled to 0 to 255.
        if (Debug.showCollisionsAndPath && layerColor != null) {
            // World coordinates as x,y pairs; the camera offset is passed negated to shift them
            // onto the screen.
            float[] pts = new float[vertices.length * 2];
            for (int i = 0; i < vertices.length; i++) {
                pts[i * 2] = position[0] + vertices[i].x;
                pts[i * 2 + 1] = position[1] + vertices[i].y;
            }
            Bitmap.drawPolygon(g, pts, 10, vertices.length, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -debugCameraPos.x, -debugCameraPos.y);
        }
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
    public float getBottom() {
        return bottom;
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
    public void _deallocateClass() {
        // Guards against re-entry while deallocation is running.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        // The self link is cleared before super runs.
        collisionPoly = null;
        super._deallocateClass();
        vertices = null;
        baseVertices = null;
        attributes = null;
        ownerDecoration = null;
        // The list is emptied but kept; the players in it are not deallocated here.
        if (playersStandingOn != null) {
            playersStandingOn.removeAllElements();
        }
        // Reset so that a later call runs again.
        blockDeallocation = false;
    }
}
