package com.taltavik.riextensions.admanager;

/**
 * Receives the result of an ad blocker check: true when a blocker was detected.
 */
public interface AdBlockerStatusListener {
    void onAdBlockerStatus(boolean status);
}
