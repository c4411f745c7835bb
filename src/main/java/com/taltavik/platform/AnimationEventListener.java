package com.taltavik.platform;

/**
 * Receives the events of a SpineSkeleton: a Spine event fired at a time, an animation cut short by
 * another one, and an animation that completed.
 */
public interface AnimationEventListener {
    void animationEventOfSkeleton(int eventId, float eventValue, String eventString);

    void animationInterruptedOfSkeleton(int fromAnimation, int toAnimation);

    void animationStateCompleteOfSkeleton(int animation);
}
