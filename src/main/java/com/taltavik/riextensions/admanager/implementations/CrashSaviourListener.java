/*
 * Declares one callback, onCrashFlagsRecieved, for objects that react to crash flags.
 */
package com.taltavik.riextensions.admanager.implementations;

public interface CrashSaviourListener {
    void onCrashFlagsRecieved();
}
