package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

/**
 * Follows the state changes of a skeleton animation, for example a second skeleton that must play
 * the same animations and mixes as the one it is attached to.
 */
public interface SetStateListener {

    /**
     * Called after the followed animation switched to state (same arguments as
     * Animation.setState).
     */
    void setState(int state, boolean force, int totalCyclesToComplete);

    /**
     * Called after the followed skeleton set a mix time between two of its animations.
     */
    void setMix(Animation from, Animation to, float time);
}
