/*
 * Callback for ANR watchdog events: a detected ANRError, or an intercepted ANR's duration.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.github.anrwatchdog.ANRError;

public interface ANRWatchDogListener {

     void onANRDetected(ANRError error);

     void onANRIntercepted(long duration);

}
