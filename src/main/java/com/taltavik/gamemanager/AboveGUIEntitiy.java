/*
 * Lazily created singleton Entity with a fixed name, ID 377 and draw order 25, positioned at
 * Float.MAX_VALUE on both axes. Its update, paint, child handling and animation callbacks all
 * return immediately, so it carries entity state but no per-frame behaviour. _deallocateStatic
 * releases it and clears the reference, so the next getInstance call builds a fresh one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class AboveGUIEntitiy extends Entity {

    private static Entity instance = null;
    /**
     * Re-entrancy guard: a nested _deallocateClass call reached through super._deallocateClass
     * returns at once instead of recursing.
     */
    boolean blockDeallocation = false;

    public void updateFromParent(float parentX, float parentY, float parenScale) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        return;
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        return;
    }

    private AboveGUIEntitiy() {
        ID = 377;

        this.name = "AboveGUI";
        // Assigned here as well as in getInstance, so instance already refers to this object while
        // construction is still running.
        instance = this;
        this.position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
        this.drawOrder = 25;
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static Entity getInstance() {
        if (instance == null) {
            instance = new AboveGUIEntitiy();
        }
        return instance;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        return;
    }

    @Override
    public void saveOldParameters() {
        return;
    }

    @Override
    public void resetEntity() {
        return;
    }

    @Override
    public void breakFromParent() {
        return;
    }

    @Override
    public void setParentInvalid() {
        // Makes the entity its own parent.
        this.parent = this;
    }

    @Override
    public void setParentName(DictionaryKeyValue<String, String> entityParentList) {
        // After setParentInvalid the parent is this entity, so this renames the entity itself to
        // "InvalidParent"; the map argument is ignored.
        this.parent.name = "InvalidParent";
        parentNameFromMap = this.parent.name;
    }

    @Override
    public void updateChildren() {
        return;
    }

    @Override
    public void addChild(Entity gameObject) {
        return;
    }

    @Override
    public void removeChild(Entity gameObject) {
        return;
    }

    @Override
    public void removeAllChildren() {
        return;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        return;
    }

}
