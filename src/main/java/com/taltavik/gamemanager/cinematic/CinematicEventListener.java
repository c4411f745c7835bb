package com.taltavik.gamemanager.cinematic;

/**
 * An actor of a cinematic. The cinematic tells its actors when it starts, finishes or is played
 * backwards, and its event timelines hand them actions.
 */
public interface CinematicEventListener {

    void onCinematicStarted(Cinematic cinematic);

    /**
     * An event key frame was reached: action with its values.
     */
    void onCinematicAction(String action, String[] values);

    void onCinematicFinished(Cinematic cinematic);

    void onCinematicReversed(Cinematic cinematic);
}
