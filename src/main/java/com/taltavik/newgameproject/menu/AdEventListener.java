package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded video requested through Game.showAd went.
 */
public interface AdEventListener {
    void shownEvent();

    void noAdDownloadedEvent();

    void noInternetEvent();

    /**
     * The video was watched to the end: give the reward.
     */
    void rewardUserEvent();
}
