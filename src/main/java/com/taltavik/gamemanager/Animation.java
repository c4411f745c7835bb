package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base of the animations an entity can carry: a Spine skeleton (SkeletonAnimation), a 3D model
 * (Model3DAnimation), a particle effect (TimelineFXAnimation) or sprite frames (FrameAnimation).
 * Only the backing object of the subclass in use is set; the others stay null, which is how callers
 * tell the kinds apart (for example animation.skeletonAnimation != null).
 */
public abstract class Animation {

    /**
     * The entity this animation follows and reports to.
     */
    public Entity entity;

    public SpineSkeleton skeletonAnimation;
    public Model3D model3D;
    public TimelineFXAnimation timelineFXAnimation;

    /**
     * Sprite frames per state: spriteFrames[state][frame]. Filled by addState.
     */
    public SpriteFrame[][] spriteFrames;

    /**
     * Cycle time in milliseconds of each state in spriteFrames.
     */
    public int[] stateTimes;

    public int currentState;
    public int currentFrame;

    /**
     * Cycles to play before the entity is told the state is complete; -1 loops for ever.
     */
    public int totalCyclesToComplete = -1;

    /**
     * Bounds of the animation in its set-up pose, moved with the entity by updateSetupRect.
     */
    public Rect setUpBounds;

    public Animation() {
    }

    /**
     * Adds a state of sprite frames that plays once in the given time (milliseconds). States are
     * numbered in the order they are added, from 0.
     */
    public void addState(SpriteFrame[] frames, int time) {
        int count = spriteFrames == null ? 0 : spriteFrames.length;
        SpriteFrame[][] newFrames = new SpriteFrame[count + 1][];
        int[] newTimes = new int[count + 1];
        if (count > 0) {
            System.arraycopy(spriteFrames, 0, newFrames, 0, count);
            System.arraycopy(stateTimes, 0, newTimes, 0, count);
        }
        newFrames[count] = frames;
        newTimes[count] = time;
        spriteFrames = newFrames;
        stateTimes = newTimes;
    }

    public abstract void setState(int state, boolean force, int totalCyclesToComplete);

    public abstract void setTotalCyclesToComplete(int totalCyclesToComplete);

    public abstract void updateFrame();

    public void updateFrame(int framesToSkip) {
        updateFrame();
    }

    public void updateFrame(boolean skipFrame) {
        updateFrame();
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Moves setUpBounds to the given position. Animations without set-up bounds keep none.
     */
    public void updateSetupRect(float x, float y) {
        if (setUpBounds == null) return;
        float w = setUpBounds.getWidth();
        float h = setUpBounds.getHeight();
        setUpBounds.set(x - w / 2f, y - h / 2f, w, h);
    }

    /**
     * Releases the backing resources (skeleton, model, frames).
     */
    public abstract void deallocate();

    /**
     * Releases the backing resources, then drops every reference this animation holds.
     */
    public void _deallocateClass() {
        deallocate();
        if (setUpBounds != null) {
            setUpBounds._deallocateClass();
        }
        setUpBounds = null;
        entity = null;
        skeletonAnimation = null;
        model3D = null;
        timelineFXAnimation = null;
        spriteFrames = null;
        stateTimes = null;
    }
}
