package com.taltavik.newgameproject.views;

/**
 * Gets the answer of a PlatformService server request: the response text, or null when the
 * request failed.
 */
public interface NetworkResponseListener {
    void networkResponseAvailable(String response);
}
