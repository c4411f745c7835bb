package com.taltavik.riextensions.admanager;

/**
 * Carries the ad being loaded and whether its loader thread is done from the loader thread to
 * the thread that polls it.
 */
class Wrapp {
    volatile Ad ad;
    volatile boolean isFinished = false;
}
