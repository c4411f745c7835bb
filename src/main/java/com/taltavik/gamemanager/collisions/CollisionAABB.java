package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * <p>
 * CollisionAABB defines and provides some functions for collision check between to Axis Aligned Bounding Box alligned on X and Y axis.
 */
public class CollisionAABB extends Collision {
    /**
     * Refers to the gameObject it is attached to.
     */
    protected GameObject gameObject;

    /**
     * sets the left, right, top, bottom coordinates of the aabb.
     */
    public int left, right, top, bottom;

    /**
     * Percent of the full width or height removed, half from each side; negative values grow the
     * box.
     */
    public int shrinkPercentX, shrinkPercentY;

    private Point temp1, temp2;

    /**
     * Specifies the X axis offset for the position of collision aabb.
     */
    public float offsetX = 0;

    /**
     * Specifies the Y axis offset for the position of collision aabb.
     */
    public float offsetY = 0;

    private float scaleX, scaleY;
    private ArrayList<Point> tempIntersectionPts;
    /**
     * Hides Collision.blockDeallocation. This flag is still set while super._deallocateClass runs,
     * so its call to collisionAABB (this object) returns at once.
     */
    boolean blockDeallocation = false;

    /**
     * CollisionAABB Constructor, sets the AABB's gameObject.
     *
     * @param gameObject the game object to set
     */
    public CollisionAABB(GameObject gameObject) {
        this(gameObject, 0, 0);
    }

    /**
     * CollisionAABB Constructor, sets the AABB's gameObject.
     *
     * @param nGameObject The GameObject Associated with the AABB.
     * @param shrinkAmountX Percentage of X-Axis Shrinkage of the AABB.
     * @param shrinkAmountY Percentage of Y-Axis Shrinkage of the AABB.
     */
    public CollisionAABB(GameObject nGameObject, int shrinkAmountX, int shrinkAmountY) {
        ID = lastId++;
        gameObject = nGameObject;
        shrinkPercentX = shrinkAmountX;
        shrinkPercentY = shrinkAmountY;
        // Marks this collider as an AABB for the dispatch in isCollisionWithOther.
        collisionAABB = this;
        scaleX = 1f;
        scaleY = 1f;
        temp1 = new Point();
        temp2 = new Point();
        tempIntersectionPts = new ArrayList<Point>();
        offsetY = offsetX = 0;
    }

    @Override
    public   void _deallocateClass()
    {
        if(blockDeallocation){return;}
        blockDeallocation = true;

        // Deallocating the box also deallocates the game object it is attached to.
        if(gameObject != null){
            gameObject._deallocateClass();
        }
        gameObject = null;
        if(temp1 != null){
            temp1._deallocateClass();
        }
        temp1 = null;
        if(temp2 != null){
            temp2._deallocateClass();
        }
        temp2 = null;
        if(tempIntersectionPts != null){
            for(int i = 0; i < tempIntersectionPts.size(); i++){
                if(tempIntersectionPts.elementAt(i) != null){
                    tempIntersectionPts.elementAt(i)._deallocateClass();
                }
            }
            tempIntersectionPts.removeAllElements();
        }
        tempIntersectionPts = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Sets the AABB coordinates with respect to the coordinates of game object.
     */
    public void update() {
        // Box centred on position plus offset, sized from the animation times scale. The half
        // sizes use integer division, so a width of 101 gives a box 100 wide.
        int renderWidth = (int) (gameObject.animation.getWidth() * scaleX);
        int renderHeight = (int) (gameObject.animation.getHeight() * scaleY);
        left = (int) ((gameObject.position.x + offsetX) - (renderWidth / 2));
        right = (int) (((gameObject.position.x + offsetX) + (renderWidth / 2)));
        top = (int) ((gameObject.position.y + offsetY) - (renderHeight / 2));
        bottom = (int) ((gameObject.position.y + offsetY) + (renderHeight / 2));

        shrink(shrinkPercentX, shrinkPercentY);
    }

    /**
     * Unlike update(), this ignores offsetX and offsetY.
     */
    public void update(float renderWidth, float renderHeight) {
        int scaledWidth = (int) (renderWidth * scaleX);
        int scaledHeight = (int) (renderHeight * scaleY);

        left = (int) ((gameObject.position.x) - (scaledWidth / 2));
        right = (int) (gameObject.position.x) + (scaledWidth / 2);
        top = (int) (gameObject.position.y) - (scaledHeight / 2);
        bottom = (int) ((gameObject.position.y) + (scaledHeight / 2));

        shrink(shrinkPercentX, shrinkPercentY);
    }

    public void update(float left, float right, float top, float bottom) {
        this.left = (int) left;
        this.right = (int) right;
        this.top = (int) top;
        this.bottom = (int) bottom;

        // Shrink runs on freshly set edges each time, so repeated updates do not compound it.
        shrink(shrinkPercentX, shrinkPercentY);
    }

    /**
     * Paints the AABB according to the calculated AABB points.
     *
     * @param g
     * @param debugCameraPos
     */
    @Override
    public void paint(PolygonSpriteBatch g, Point debugCameraPos) {
        if (Debug.showCollisionsAndPath) {
            float pts[] = {left, top, right, top, right, bottom, left, bottom};
            // Layer colour is stored as 0..1 floats and converted back to 0..255. The camera
            // position is negated to shift the box into view.
            Bitmap.drawPolygon(g, pts, 10, 4, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -debugCameraPos.x, -debugCameraPos.y);
        }
    }

    /**
     * Shrinks the CollisionAABB line by specified percentage of left, right, top and bottom.
     */
    public void shrink(int shrinkPercentX, int shrinkPercentY) {
        int width = right - left;
        int height = bottom - top;

        // Example: width 200 and shrinkPercentX 30 give 200*30/2/100 = 30 per side, so the box
        // becomes 140 wide. Integer division truncates.
        int shrinkWidth = width * shrinkPercentX / 2 / 100; // Left/Right Shrink Value is calculated as Percentage of half the width of the aabb.
        left += shrinkWidth; // Left shrink is added to aabb left ( which moves in x+ direction ).
        right -= shrinkWidth; // right shrink is subtracted from aabb right ( which moves in x- direction ).

        int shrinkHeight = height * shrinkPercentY / 2 / 100; // Top/Bottom Shrink Value is calculated as Percentage of half the height of the aabb.
        top += shrinkHeight; // Top shrink is added to aabb top ( which moves in y+ direction ).
        bottom -= shrinkHeight; // Bottom shrink is subtracted from aabb bottom ( which moves in y- direction ).
    }

    /**
     * Checks for collision with a point given the coordinates respect the AABB's coordinates with offset.
     */
    @Override
    public boolean isCollisionWithPoint(float xPos, float yPos) {
        // Strict comparisons: a point lying exactly on an edge does not collide.
        return (xPos > left && xPos < right && yPos > top && yPos < bottom);
    }

    /**
     * Checks for the collision with another CollisionAABB object.
     */
    public boolean isCollisionWithOther(Collision other) {
        // Boxes that only touch at an edge do not collide. For other shapes, the test is handed to
        // the other collider.
        if (other.collisionAABB != null)
            return left < other.collisionAABB.right && right > other.collisionAABB.left && top < other.collisionAABB.bottom && bottom > other.collisionAABB.top;
        if (other.collisionSpine != null)
            return other.isCollisionWithOther(this);
        if (other.collisionPoly != null)
            return other.isCollisionWithOther(this);
        if (other.collisionSpineAABB != null)
            return other.isCollisionWithOther(this);
        return false;
    }

    @Override
    public float getWidth() {
        return right - left;
    }

    public void setWidth(float wdt) {
        // Picks a shrink so the next update yields width wdt. This assumes the current box is
        // unshrunk and centred on position.x. Example: left 0, right 200, x 100, wdt 140 gives
        // (30-0)*200/200 = 30.
        shrinkPercentX = (int) ((((float) (int) (gameObject.position.x - wdt / 2) - left) * 200f) / getWidth());
    }

    @Override
    public float getHeight() {
        return bottom - top;
    }

    public void setHeight(float hgt) {
        shrinkPercentY = (int) ((((float) (int) (gameObject.position.y - hgt / 2) - top) * 200f) / getHeight());
    }

    @Override
    public float getBottom() {
        return bottom;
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
    public float[] getPointsOfIntersectionY(float x) {
        // The argument is not used; the result is always the box's top and bottom edges.
        return new float[]{top, bottom};
    }

    @Override
    public float[] getPointsOfIntersectionX(float y) {
        return new float[]{left, right};
    }

    @Override
    public ArrayList<Point> getPointsOfIntersectionWithLine(Point linePt1, Point linePt2) {
        // Corners run top-left, top-right, bottom-right, bottom-left; (i + 2) % 8 wraps the last
        // edge back to the first corner.
        float pts[] = {left, top, right, top, right, bottom, left, bottom};
        // The same list is reused, so a returned list is overwritten by the next call.
        tempIntersectionPts.removeAllElements();

        for (int i = 0; i < 8; i += 2) {
            temp1.x = pts[i];
            temp1.y = pts[i + 1];
            temp2.x = pts[(i + 2) % 8];
            temp2.y = pts[(i + 3) % 8];

            Point intersectionPt = Utility.getlineIntersectionPoint(temp1, temp2, linePt1, linePt2);
            if (intersectionPt != null) {
                tempIntersectionPts.addElement(intersectionPt);
            }
        }

        return tempIntersectionPts;
    }

    @Override
    public boolean getPointsOfIntersectionWithLine(Point linePt1, Point linePt2, Point edgePt1, Point edgePt2, Point out_IntersectionPoint) {
        float pts[] = {left, top, right, top, right, bottom, left, bottom};

        // Returns the first edge hit in the order top, right, bottom, left, which is not
        // necessarily the nearest.
        for (int i = 0; i < 8; i += 2) {
            temp1.x = pts[i];
            temp1.y = pts[i + 1];
            temp2.x = pts[(i + 2) % 8];
            temp2.y = pts[(i + 3) % 8];

            Point intersectionPt = Utility.getlineIntersectionPoint(temp1, temp2, linePt1, linePt2);
            if (intersectionPt != null) {
                out_IntersectionPoint.set(intersectionPt);
                edgePt1.set(temp1);
                edgePt2.set(temp2);
                return true;
            }
        }

        return false;
    }

    /**
     * @return the right
     */
    public float getRight() {
        return right;
    }

    public void setScale(float sX) {
        scaleX = sX;
        scaleY = sX;
    }

    public void setScale(float sX, float sY) {
        scaleX = sX;
        scaleY = sY;
    }

    /**
     * @return the scaleX
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * @return the scaleY
     */
    public float getScaleY() {
        return scaleY;
    }

    public void setColor(int r, int g, int b) {
        // Takes 0..255 components and sets alpha to 1. A later setCollisionLayer replaces this
        // colour.
        layerColor = new Color(r / 255f, g / 255f, b / 255f, 1);
    }

    public boolean isZero() {
        // The inverted box with left and top 99999 and right and bottom -99999 also counts as
        // empty.
        return ((getLeft() == 0 && getRight() == 0 && getTop() == 0 && getBottom() == 0) || (getLeft() == 99999 && getRight() == -99999 && getTop() == 99999 && getBottom() == -99999));
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public boolean isCollisionWithLine(float x1Val, float y1Val, float x2Val, float y2Val) {
        // Both ends of the segment on the same side of an axis: no collision.
        if ((x1Val <= left && x2Val <= left) || (y1Val <= top && y2Val <= top) || (x1Val >= right && x2Val >= right) || (y1Val >= bottom && y2Val >= bottom)) {
            return false;
        }

        float gradient = (y2Val - y1Val) / (x2Val - x1Val);
        float y = gradient * (left - x1Val) + y1Val;   // at x = left

        if (y > top && y < bottom) {
            return true;
        }
        y = gradient * (right - x1Val) + y1Val;   // at x = right
        if (y > top && y < bottom) {
            return true;
        }

        float x = (top - y1Val) / gradient + x1Val;  // at y = top

        if (x > left && x < right) {
            return true;
        }
        x = (bottom - y1Val) / gradient + x1Val;  // at y = bottom
        return x > left && x < right;
    }
}
