package com.taltavik.riextensions;

/**
 * Told by GPGS whether the Play Games connection came up or failed.
 */
public interface GPGSConnectionListener {
    void onConnected();
    void onConnectionFailed();
}
