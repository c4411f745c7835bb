package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * Paints the additive VFX queued to it in one additive-blended pass, at its own draw order.
 * PolygonMap makes two per gameplay map: index 0 just below the players and index 1 just above
 * them. An AdditiveVFX queues itself every frame with its VFXManagerIndex.
 */
public class AdditiveObjectManager extends Entity {
    public static ArrayList<AdditiveObjectManager> additiveObjectManagerList = new ArrayList<>();

    public float baseDrawOrder;
    private ArrayList<AdditiveVFX> queued;

    public AdditiveObjectManager(EntityMapInfo mapInfo) {
        super(mapInfo);
        queued = new ArrayList<>();
        additiveObjectManagerList.addElement(this);
    }

    public static void _initStatic() {
        additiveObjectManagerList = new ArrayList<>();
    }

    /**
     * An index past the last manager queues to the last one.
     */
    public static void addToList(int index, AdditiveVFX vfx) {
        if (additiveObjectManagerList.size() == 0) return;
        int i = Math.max(0, Math.min(index, additiveObjectManagerList.size() - 1));
        additiveObjectManagerList.elementAt(i).queued.addElement(vfx);
    }

    @Override
    public void update() {
    }

    /**
     * Each queued effect is drawn once and dropped, so effects queue again every frame.
     */
    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        if (queued.size() == 0) return;
        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Iterator<AdditiveVFX> iterator = queued.getIterator();
        while (iterator.moveNext()) {
            AdditiveVFX vfx = iterator.currentElement();
            if (vfx.animation != null) {
                SpineSkeleton.paint(g, vfx.animation.skeletonAnimation.skeleton, cameraPoint);
            }
            iterator.removeCurrentElement();
        }
        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void _deallocateClass() {
        additiveObjectManagerList.removeElement(this);
        if (queued != null) queued.removeAllElements();
        super._deallocateClass();
    }

    @Override
    protected void onSwitchEvent(Switch_v2 s, String msg, String stringValue) {
    }

    @Override
    protected void onSwitchEvent(Switch_v2 s, String msg, float intValue) {
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int sourceAnimation, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int sourceAnimation) {
    }
}
