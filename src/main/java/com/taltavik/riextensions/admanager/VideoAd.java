package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.LifeCycleEventListener;

/**
 * A rewarded video ad. A network calls rewardUser once the video was watched to the end, or
 * skipUser when it was closed early; both report to AdManager.
 */
public abstract class VideoAd extends Ad implements LifeCycleEventListener {

    public abstract void rewardUser();

    public abstract void skipUser();
}
