package com.taltavik.gamemanager.camera;

/**
 * Objects that keep their place relative to the camera register here through
 * CameraController.addEventListener. They are told when the camera has jumped (teleported) to a
 * new place, so they can move along with it at once instead of following over several frames.
 */
public interface CameraEventListerner {

    /**
     * Called after the camera has been placed at its new position; the camera rect getters already
     * give the new values.
     */
    void onTeleportEnded();
}
