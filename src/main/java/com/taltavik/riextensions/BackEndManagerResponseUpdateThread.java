/*
 * Background thread that polls for a refreshed backend response once a configured number of
 * minutes has passed since its last reset, retrying failures with capped exponential back-off.
 * Other threads steer it through the volatile flags: pause, unpause and terminate set them, and
 * resetOnServerResponse restarts the timing window. The constructor must call reset before setting
 * headStartMs, because reset zeroes it. Each loop pass checks the threshold, may call
 * ExtensionManager.updateBackEndResponse, then sleeps for sleepInterval.
 */
package com.taltavik.riextensions;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class BackEndManagerResponseUpdateThread extends Thread {
    public long sleepInterval;
    public long resetTime,headStartMs,retryAfterTime;
    public int retryCount;
    public long backOffDelay, maxBackOff,baseBackOff;
    public int maxRetries;
    public float thresholdMinutes;
    /**
     * Volatile so writes from other threads' pause, unpause and terminate calls are seen by the
     * run loop.
     */
    public volatile boolean paused;
    public volatile boolean stopped,terminated;


    public BackEndManagerResponseUpdateThread(JSONObject lastResponse) {
        loadConfig();
        reset("init");
        try {
            if(lastResponse == null) {
                // With no stored response, a head start of Integer.MAX_VALUE ms (about 35,791
                // minutes) makes the first pass exceed any smaller threshold and fetch at once.
                headStartMs = Integer.MAX_VALUE;
            }else {
                long storedResponseTimeStamp = lastResponse.getLong("response_timestamp");
                // Time since the stored response counts toward the threshold, so a relaunch does
                // not wait a full window again.
                headStartMs = System.currentTimeMillis() - storedResponseTimeStamp;
            }
        }catch (Exception ignored) {
            // A response without a readable "response_timestamp" gets no head start, so the thread
            // waits the full threshold.
            headStartMs = 0;
        }
        log("Started...head start ms is "+headStartMs);
    }

    public static void log(String s) {
        System.out.println("BackEndManagerResponseUpdateThread>>" + s);
    }

    public final long elapsedMs() {
        return System.currentTimeMillis() - resetTime;
    }

    public final void loadConfig() {
        maxRetries = AppInitializeConfig.getInstance().getMaxRetryCount ();
        sleepInterval = AppInitializeConfig.getInstance().getSleepInterval ();
        baseBackOff = AppInitializeConfig.getInstance().getBaseBackOff ();
        maxBackOff = AppInitializeConfig.getInstance().getMaxBackOff ();
        thresholdMinutes = AppInitializeConfig.getInstance().getThresholdMinutes ();
    }

    public void terminate() {
        terminated = true;
    }

    public void pause() {
        try {
            log("Paused");
            paused = true;
        }catch (Exception e) {
            stopped = true;
        }

    }
    public void unpause() {
        try {
            log("Resumed");
            paused = false;
            // interrupt() is meant to cut short the long pause sleep in run so polling resumes.
            interrupt();
        }catch (Exception e) {
            stopped = true;
        }
    }

    public void resetOnServerResponse(){
        log("Reset on Server response");
        reset("refetch");
    }

    public final void reset(String reason) {
        headStartMs = 0;
        retryCount = 0;
        backOffDelay = 0;
        resetTime = System.currentTimeMillis();
        log("Reset "+reason);
    }

    @Override
    public void run() {
        // Both flags are read only here, so a stop takes effect after the current sleep ends.
        while (!stopped && !terminated) {
            try {
                //is Paused
                if(paused) {
                    log("Paused "+elapsedMs());
                    // Waits up to Integer.MAX_VALUE ms; unpause calls interrupt() to end the wait.
                    PlatformService.sleepThread (Integer.MAX_VALUE);
                }
                long elapsed = elapsedMs() + headStartMs; //head start to handle the situation when the app was relaunched
                // Elapsed milliseconds are turned into minutes: with a 5-minute threshold, a fetch
                // is due once elapsed reaches 300000.
                if (((elapsed) / 60000f) >= thresholdMinutes) {
                    //is backing off
                    if (retryAfterTime != 0) {
                        if ((System.currentTimeMillis() > retryAfterTime))
                            retryAfterTime = 0;

                    } else {
                        log("Threshold Exceeded " + elapsed);
                        // When offline, no attempt is made and retryCount is left unchanged.
                        if (Utility.isInternetConnected()) {
                            //update response from server again
                            if (!ExtensionManager.updateBackEndResponse("responseUpdateThreadTimeout")) {
                                retryCount++;
                                // With maxRetries 3, the fourth straight failure resets the
                                // window, so the next attempt waits a full threshold.
                                if (retryCount > maxRetries) {
                                    reset("update");
                                    log("Failed, Retry Count Exceeded , Will Retry After "+thresholdMinutes+" mins");

                                } else {
                                    // Delay doubles per failure up to the cap: base 1000 and max
                                    // 30000 give 2000 after one failure, 8000 after three and
                                    // 30000 from five on. The shift is done on a long to avoid int
                                    // overflow.
                                    backOffDelay = Math.min(baseBackOff * (1L << retryCount), (maxBackOff));
                                    log("Failed, Retry Count " + retryCount + " , backOffDelay " + backOffDelay);
                                    retryAfterTime = System.currentTimeMillis() + backOffDelay;
                                }
                            } else {
                                log("Success " + elapsed);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in a pass is logged and the loop goes on to its normal sleep.
                log("Update pass failed " + e);
            }
            try {
                PlatformService.sleepThread ((int) sleepInterval);
            } catch (Exception e) {
                log("Sleep interrupted " + e);
            }
            backOffDelay = 0;
        }
    }
}
