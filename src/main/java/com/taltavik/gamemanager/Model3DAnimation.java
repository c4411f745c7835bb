/*
 * Wraps a 3D model as an animation for a game entity. The constructor loads the model and measures
 * its bounding box once, and that box later supplies the width and height. Each frame, updateFrame
 * rebuilds the model transform from the entity's position and scale, advances the model, and
 * reports a finished state back to the entity when a cycle count is set.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.PlatformService;

public class Model3DAnimation extends Animation {
    BoundingBox boundingBox;
    boolean blockDeallocation = false;

    public Model3DAnimation(GameObject entity, String modelName) {
        super();
        this.entity = entity;
        this.model3D = new Model3D(modelName, entity);
        boundingBox = new BoundingBox();
        model3D.modelInstance.calculateBoundingBox(boundingBox);
    }
    @Override
    public void _deallocateClass(){
        if(blockDeallocation)
            return;
        blockDeallocation = true;
        this.boundingBox = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }
    @Override
    public void setState(int state, boolean reverse, int totalCyclesToComplete) {
        // The model animation restarts only when the state changes, or when the same state is
        // requested again with reverse set; otherwise only currentState is recorded.
        if (currentState == state && reverse || currentState != state) {
            model3D.setAnimation(PlatformService.getString(state), totalCyclesToComplete);
            this.totalCyclesToComplete = totalCyclesToComplete;
        }
        currentState = state;
    }

    @Override
    public void setTotalCyclesToComplete(int cycleCount) {
        this.totalCyclesToComplete = cycleCount;

    }

    @Override
    public void updateFrame() {
        model3D.modelInstance.transform.setToTranslation(entity.position.x, entity.position.y, entity.position.z);
        model3D.modelInstance.transform.rotate(0f, 0f, 1f, 0f);
        model3D.modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());
        boolean animComplete = model3D.update();
        // A cycle count of -1 or lower suppresses the completion callback.
        if (animComplete && totalCyclesToComplete > -1) {
            entity.animationStateComplete(currentState);
        }
    }

    @Override
    public void deallocate() {
        model3D = null;
    }

    @Override
    public int getWidth() {
        // The box is measured once at construction, so later transform changes do not alter this
        // value.
        return (int) boundingBox.getWidth();
    }

    @Override
    public int getHeight() {
        return (int) boundingBox.getHeight();
    }
}
