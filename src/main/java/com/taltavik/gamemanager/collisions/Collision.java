/*
 * Defines the base collider: layer ID and debug color looked up through CollisionManager, abstract
 * hit tests, bounds and line-intersection queries, and teardown. Each concrete collider points one
 * of the typed self-references at itself (CollisionAABB sets collisionAABB = this), and other
 * colliders check which reference is non-null to pick how to compare. CollisionAABB takes its ID
 * from lastId.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

public abstract class Collision {

    /**
     * Shared across all colliders; CollisionAABB assigns ID = lastId++, so the first ID handed out
     * is 1.
     */
    public static int lastId = 1;
    public CollisionAABB collisionAABB;
    public int collisionLayerID;
    public CollisionSpine collisionSpine;
    public CollisionSpineAABB collisionSpineAABB;
    public CollisionPoly collisionPoly;
    public Color layerColor;
    public String name;
    public int ID;
    /**
     * Re-entry guard: a subclass calling super._deallocateClass() reaches
     * collisionAABB._deallocateClass() on itself, and that subclass's own flag stops the loop.
     */
    boolean blockDeallocation = false;


    public Collision()
    {
        // A new collider starts on the layer named "defaultLayer", with that layer's color cached
        // in layerColor.
        collisionLayerID = CollisionManager.getLayerIndex("defaultLayer");
        layerColor = CollisionManager.getLayerColor(collisionLayerID);
    }

    public      void _deallocateClass()
    {
        if(blockDeallocation){return;}
        blockDeallocation = true;

        layerColor =  null;
        if(collisionAABB != null){
            collisionAABB._deallocateClass();
        }
        collisionAABB = null;

        if(collisionSpine != null){
            collisionSpine._deallocateClass();
        }
        collisionSpine = null;

        if(collisionSpineAABB != null){
            collisionSpineAABB._deallocateClass();
        }
        collisionSpineAABB = null;

        if(collisionPoly != null){
            collisionPoly._deallocateClass();
        }
        collisionPoly = null;
        // Cleared again so a later call can run the teardown once more.
        blockDeallocation = false;
    }

    public int getCollisionLayer() {
        return collisionLayerID;
    }

    public void setCollisionLayer(String layerName) {
        collisionLayerID = CollisionManager.getLayerIndex(layerName);
        layerColor = CollisionManager.getLayerColor(collisionLayerID);
    }

    /**
     * Takes the ID as given, with no name lookup, and refreshes the cached color to match it.
     */
    public void setCollisionLayer(int layerID) {
        collisionLayerID = layerID;
        layerColor = CollisionManager.getLayerColor(layerID);
    }

    public abstract void update();

    public abstract void paint(PolygonSpriteBatch g, Point debugCameraPos);

    public abstract boolean isCollisionWithPoint(float xPos, float yPos);

    public abstract boolean isCollisionWithOther(Collision other);

    public abstract float getRight();

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getHeight();

    public abstract float getWidth();

    public abstract float getBottom();

    /**
     * No-op here; CollisionAABB overrides both overloads to store its scale.
     */
    public void setScale(float scaleX) {
    }

    public void setScale(float scaleX, float scaleY) {
    }

    public abstract float[] getPointsOfIntersectionX(float line_Y_Value);


    public abstract float[] getPointsOfIntersectionY(float line_X_Value);

    public abstract ArrayList<Point> getPointsOfIntersectionWithLine(Point linePt1, Point linePt2);

    /**
     * Returns only this collider's own intersections unless a subclass overrides it.
     */
    public   ArrayList<Point> getPointsOfIntersectionWithLine_CheckAllColliders(Point linePt1, Point linePt2) {
        return getPointsOfIntersectionWithLine(linePt1, linePt2);
    }

    public abstract boolean getPointsOfIntersectionWithLine(Point linePt1, Point linePt2, Point edgePt1, Point edgePt2, Point out_IntersectionPoint);

    public abstract boolean isCollisionWithLine(float x1, float y1, float x2, float y2);

    /**
     * Only drops references; unlike _deallocateClass it does not deallocate the referenced
     * colliders or clear layerColor.
     */
    public void deallocate() {
        collisionAABB = null;
        collisionSpine = null;
        collisionSpineAABB = null;
        collisionPoly = null;
        name = null;
    }

    public static void _deallocateStatic() {
    }




}
