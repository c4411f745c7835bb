/*
 * A scene2d Actor that only holds a renderer, a skeleton and an animation state; its constructors
 * and setters store references, and nothing shown here draws the skeleton or advances its
 * animation.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonActor extends Actor {
    public SkeletonRenderer renderer;
    public Skeleton skeleton;
    public AnimationState animationState;

    public SkeletonActor(SkeletonRenderer renderer, Skeleton skeleton, AnimationState animationState) {
        this.renderer = renderer;
        this.skeleton = skeleton;
        this.animationState = animationState;
    }

    /**
     * Leaves all three references null. SkeletonActorPool.newObject uses this form, sets the
     * renderer at once, and attaches a skeleton and state in obtain.
     */
    public SkeletonActor() {}

    public AnimationState getAnimationState () {
        return animationState;
    }

    public Skeleton getSkeleton () {
        return skeleton;
    }

    public void setAnimationState (AnimationState animationState) {
        this.animationState = animationState;
    }

    public void setRenderer (SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSkeleton (Skeleton skeleton) {
        this.skeleton = skeleton;
    }


}
