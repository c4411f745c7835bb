package com.taltavik.debug;

/**
 * Reports a broken level or asset. With the debug layer on (a test build) it stops at the fault by
 * throwing; a publish build only logs it, and the caller goes on past it.
 */
public class GameError {

    /**
     * Severity 1 marks a fault the game can carry on past (a missing switch or bone): it is logged
     * in every build.
     */
    public static void throwError(String message, int severity) {
        Debug.print("GAME ERROR: " + message);
        if (severity != 1 && Debug.enabled) {
            throw new RuntimeException(message);
        }
    }

    public static void throwError(String message) {
        throwError(message, 0);
    }
}
