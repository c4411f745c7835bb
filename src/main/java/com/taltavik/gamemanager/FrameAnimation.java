package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;

/**
 * Animation made of sprite frames. Each state (added with addState) is a row of frames shown one
 * after another over the state's cycle time; currentFrame indexes spriteFrames[currentState].
 * At the end of the requested number of cycles the listener is told the state is complete and the
 * last frame stays shown.
 */
public class FrameAnimation extends Animation {

    private AnimationEventListener animationEventListener;
    private long stateStartTime;
    private boolean stateComplete;

    /**
     * @param entity the entity that follows this animation and hears its completion; may be null,
     *               then only a listener set with setAnimationEventListener is told.
     */
    public FrameAnimation(Entity entity) {
        this.entity = entity;
        this.animationEventListener = entity;
    }

    public void setAnimationEventListener(AnimationEventListener listener) {
        this.animationEventListener = listener;
    }

    /**
     * Starts the state from its first frame when it changes or when forced.
     */
    @Override
    public void setState(int state, boolean force, int totalCyclesToComplete) {
        if (force || currentState != state) {
            currentFrame = 0;
            stateComplete = false;
            stateStartTime = PlatformService.currentTimeMillis();
        }
        currentState = state;
        this.totalCyclesToComplete = totalCyclesToComplete;
    }

    @Override
    public void setTotalCyclesToComplete(int totalCyclesToComplete) {
        this.totalCyclesToComplete = totalCyclesToComplete;
    }

    /**
     * Picks the frame for the time passed since the state started.
     */
    @Override
    public void updateFrame() {
        if (spriteFrames == null || currentState < 0 || currentState >= spriteFrames.length || stateComplete) {
            return;
        }
        int frameCount = spriteFrames[currentState].length;
        int cycleTime = Math.max(1, stateTimes[currentState]);
        long elapsed = PlatformService.currentTimeMillis() - stateStartTime;
        int cycles = (int) (elapsed / cycleTime);
        if (totalCyclesToComplete > -1 && cycles >= totalCyclesToComplete) {
            currentFrame = frameCount - 1;
            stateComplete = true;
            if (animationEventListener != null) {
                animationEventListener.animationStateCompleteOfSkeleton(currentState);
            }
            return;
        }
        currentFrame = (int) ((elapsed % cycleTime) * frameCount / cycleTime);
        if (currentFrame >= frameCount) {
            currentFrame = frameCount - 1;
        }
    }

    @Override
    public int getWidth() {
        if (spriteFrames == null || spriteFrames[currentState].length == 0) return 0;
        return spriteFrames[currentState][currentFrame].width;
    }

    @Override
    public int getHeight() {
        if (spriteFrames == null || spriteFrames[currentState].length == 0) return 0;
        return spriteFrames[currentState][currentFrame].height;
    }

    /**
     * The frames belong to the caches they came from (BitmapCacher, SpriteVFX), so only the
     * references are dropped here.
     */
    @Override
    public void deallocate() {
        animationEventListener = null;
        spriteFrames = null;
        stateTimes = null;
    }
}
