/*
 * Measures runtime performance on Android and reports it. A Choreographer callback writes the time
 * between frames into a ring buffer. Each time the buffer fills, a copy goes to a single-thread
 * executor, which reads device RAM, heap, thermal headroom and average FPS into shared fields. An
 * optional monitor thread watches main-looper dispatches through a message-logging Printer and an
 * idle handler. When one dispatch runs past a threshold, it logs stack traces to Crashlytics,
 * sends an analytics event with the device stats and may kill the process. Focus changes start
 * sampling, or stop it after a delay.
 */
package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.util.Log;
import android.util.Printer;
import android.view.Choreographer;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PerformanceObserver
{
    public UIThreadMonitor uiThreadMonitor;

    public final Context context;
    public final Handler mainHandler;

    // --- System Stats ---
    public ExecutorService executor;
    /**
     * Ring buffer of frame intervals in milliseconds; the constructor replaces it with one sized
     * from the config.
     */
    public float frameTimes[] = new float[300];
    /**
     * Next slot to write in frameTimes; when it reaches the buffer length, doFrame wraps it to 0.
     */
    public int frameIndex;
    /**
     * Largest frameIndex seen; at a wrap it equals frameTimes.length and is the divisor for the
     * average FPS.
     */
    public int sampleCount;
    public float totalRamMB;
    /**
     * Fixed nominal frame length; it is not read from the display, and it only sets the long-frame
     * limit (5 x 16 = 80 ms).
     */
    public long frameIntervalMs = 16;

    /**
     * Zero means no previous frame, so the next doFrame only records its timestamp.
     */
    public long lastFrameNanos = 0;

    /**
     * -999 marks a headroom value not yet read or not supported; collectSystemStats tests this
     * exact value.
     */
    public float thermalHeadroom = -999;

    public float availableRamMB;
    public float usedHeapSizeInMB, maxHeapSizeInMB, availableHeapSizeInMB;
    public boolean thermalUnsupported;

    /**
     * Wall-clock time of the last getThermalHeadroom call; it limits queries to one per 2 seconds.
     */
    public long lastThermalQueryMs;
    public float avgFpsChoreographer = 0.0f;
    public int sampleFrameCount = 300;

    public boolean enabled = false;
    public boolean uiThreadMonitorEnabled = false;

    /**
     * Guards startObserving so the frame callback is posted only once while sampling runs.
     */
    public boolean observing;
    public Choreographer.FrameCallback frameCallback;
    /**
     * Delayed stop task posted by stopObservingDelayed; startObserving removes it if focus returns
     * first.
     */
    public Runnable pendingPauseTask;
    /**
     * Static, so it is shared by all instances; the constructor resets it to 0, and until
     * markInteraction runs the time since interaction equals the current epoch milliseconds.
     */
    public static long lastInteractionTime = 0;



    // --- Stats/Config ---
    public long stopOnFocusLossDelayMs = 60000; // 60 sec default


    public PerformanceObserver(Context context, JSONObject config) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        lastInteractionTime = 0;

        try{
            enabled = config.getBoolean("enabled");
            // The sample window assumes 60 frames per second: 5 seconds gives a 300-slot buffer.
            sampleFrameCount = (int) (config.getDouble("profile_sample_duration_in_seconds") * 60);
            frameTimes = new float[sampleFrameCount];
            // Seconds to milliseconds, e.g. 2.5 becomes 2500 ms.
            stopOnFocusLossDelayMs = (long) (config.getDouble("stop_on_focus_loss_delay_in_seconds") * 1000);
        }
        catch (Exception e){
            // Any missing or non-numeric key disables frame sampling; fields set before the
            // failing key keep their new values.
            enabled = false;
            Log.d("PERF>>","Performance Observer Disabled due to exception");
        }

        if(enabled) {
            Log.d("PERF>>","Performance Observer Enabled");
            executor = Executors.newSingleThreadExecutor();
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    if (lastFrameNanos != 0) {
                        // Nanoseconds to milliseconds, e.g. a 16,666,667 ns gap becomes about
                        // 16.67 ms.
                        float timeSinceLastSystemFrameMS = ((float) (frameTimeNanos - lastFrameNanos) / 1000_000);
                        // Before the first wrap this trails frameIndex by one; at the wrap,
                        // frameIndex equals the length, so sampleCount becomes the full window
                        // size.
                        sampleCount = Math.max(frameIndex, sampleCount);
                        if(frameIndex >= frameTimes.length){
                            frameIndex = 0;
                            frameTimes[frameIndex] = timeSinceLastSystemFrameMS;
                            // Cloned so the executor sums a fixed snapshot while later frames
                            // overwrite the live buffer. This interval goes into slot 0 before the
                            // copy, replacing that slot's oldest value.
                            collectSystemStats(frameTimes.clone(),sampleCount);
                        }
                        else {
                            frameTimes[frameIndex] = timeSinceLastSystemFrameMS;
                        }
                        frameIndex++;

                        // Long frame: the sample sum is computed but not used further
                        if(timeSinceLastSystemFrameMS > 5*frameIntervalMs){
                            sumSamples(frameTimes);
                        }
                    }
                    lastFrameNanos = frameTimeNanos;
                    // Frame callbacks fire once, so reposting keeps sampling each vsync until
                    // stopObservingDelayed's task removes the callback.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            };
        }

        try{
            JSONObject uiThreadMonitorConfig = config.getJSONObject("uiThreadMonitorConfig");

            uiThreadMonitorEnabled = uiThreadMonitorConfig.getBoolean("enabled");
            if(uiThreadMonitorEnabled){
                Log.d("PERF>>","UI thread Monitor Enabled");
                // kill and anr_detect_threshold_time_ms are required, and a missing one disables
                // the monitor through the catch. The bypass flags default to false, and the
                // interaction threshold defaults to 0, which makes isRecentInteraction always
                // false.
                uiThreadMonitor = new UIThreadMonitor(uiThreadMonitorConfig.getBoolean("kill"),
                        uiThreadMonitorConfig.getInt("anr_detect_threshold_time_ms"),
                        uiThreadMonitorConfig.has("bypassForegroundCheck") && uiThreadMonitorConfig.getBoolean("bypassForegroundCheck"),
                        uiThreadMonitorConfig.has("bypassTouchCheck") && uiThreadMonitorConfig.getBoolean("bypassTouchCheck"),
                        uiThreadMonitorConfig.has("recentInteractionThresholdMillis") ? uiThreadMonitorConfig.getLong("recentInteractionThresholdMillis") : 0);

                uiThreadMonitor.start();

                // Returning true keeps the handler registered; each time the main queue goes idle,
                // the monitor marks the dispatch as finished.
                Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        uiThreadMonitor.onIdle();
                        return true;
                    }
                });

                // Looper prints a ">>>>> Dispatching" line before and a "<<<<< Finished" line
                // after each message, which gives the start time and end of every main-thread
                // task. Setting this printer replaces any printer already installed on the main
                // looper.
                Looper.getMainLooper().setMessageLogging(new Printer() {
                    @Override
                    public void println(String x) {
                        final long now = System.nanoTime();
                        if (x.startsWith(">>>>> Dispatching")) {
                            uiThreadMonitor.onDispatchStart(now,x);
                        } else if (x.startsWith("<<<<< Finished")) {
                            uiThreadMonitor.onDispatchFinished();
                        }
                    }
                });

            }
        }
        catch (Exception e){
            // Disabled
            uiThreadMonitorEnabled = false;
        }

        // Runs last so that, when enabled, the monitor already exists for resumeMonitoring.
        if(enabled) startObserving();
    }


    /**
     * Background poller that reads the dispatch state the main thread writes through
     * onDispatchStart, onDispatchFinished and onIdle. It reports a dispatch that runs too long at
     * most once.
     */
    public class UIThreadMonitor extends Thread {
        public long dispatchStartNanos;
        public String currentTask;
        public boolean dispatching;
        /**
         * Holds the dispatch string already reported; onDispatchStart clears it, so suppression
         * lasts only for that dispatch.
         */
        public String lastAnrTask;
        public boolean paused = false;
        public long recentInteractionThresholdMs;

        public boolean killOnAnr;
        public final long anrThresholdMs;

        public boolean bypassTouchCheck;
        public boolean bypassForegroundCheck;

        public UIThreadMonitor(boolean killOnAnr, long anrThresholdMs,boolean bypassForegroundCheck,boolean bypassTouchCheck,long recentInteractionThresholdMs){
            this.killOnAnr = killOnAnr;
            this.anrThresholdMs = anrThresholdMs;
            this.bypassTouchCheck = bypassTouchCheck;
            this.bypassForegroundCheck = bypassForegroundCheck;
            this.recentInteractionThresholdMs = recentInteractionThresholdMs;
            setName("PerfObserver_UIThreadMonitor");
        }

        public final long getTimeSinceInteractionMs() {
            return System.currentTimeMillis() - lastInteractionTime;
        }

        public final boolean isRecentInteraction() {
            // With a threshold of 2000 ms, an interaction 500 ms ago counts as recent and one 3000
            // ms ago does not.
            if(recentInteractionThresholdMs > 0)return (System.currentTimeMillis() - lastInteractionTime) < recentInteractionThresholdMs;
            return false;
        }

        public final void trackPause() {
            try{
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnPause", new DictionaryKeyValue<>(), false);
            }
            catch (Exception e){
                // Ignore broken analytics
            }
        }

        public final void trackResume() {
            try{
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnResume", new DictionaryKeyValue<>(), false);
            }
            catch (Exception e){
                // Ignore broken analytics
            }
        }

        public final void trackStart() {
            try{
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnStart", new DictionaryKeyValue<>(), false);
            }
            catch (Exception e){
                // Ignore broken analytics
            }
        }

        public void pauseMonitoring(){
            Log.d("UI_THREAD_MONITOR","UI is Paused");
            paused = true;
            // Clears dispatching so a dispatch still open at pause time is not measured after
            // resuming.
            onDispatchFinished();
            trackPause();
        }

        public void resumeMonitoring(){
            try{
                trackResume();
                Log.d("UI_THREAD_MONITOR","UI is UnPaused");
                paused = false;
                // Wakes the run loop from its paused sleep.
                interrupt();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        public void onDispatchStart(long now,String s) {
            dispatchStartNanos = now;
            currentTask = s;
            lastAnrTask = null;
            dispatching = true;
        }

        public void onIdle() {
            dispatching = false;
        }

        public void onDispatchFinished() {
            dispatching = false;
        }

        @Override
        public void run() {
            try {
                while (true) {

                    if(paused) {
                        Log.d("UI_THREAD_MONITOR","PAUSED");
                        // Sleeps Integer.MAX_VALUE milliseconds, about 24.8 days; resumeMonitoring
                        // clears paused and interrupts this thread.
                        PlatformService.sleepThread(Integer.MAX_VALUE);
                    }

                    // Only checks while a dispatch is open and not already reported for this same
                    // dispatch.
                    if (dispatching && (!(currentTask != null && lastAnrTask != null && currentTask.equals(lastAnrTask)))) {
                        boolean isAppResumed = ExtensionManager.isAppInForeground;
                        // The context must be an Activity; a window flagged not-touchable fails
                        // the touch check unless bypassed or an interaction was recent.
                        boolean isWindowNotTouchable = (((Activity)ExtensionManager.context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;

                        // Touch and foreground checks
                        final boolean touchOk = !isWindowNotTouchable || bypassTouchCheck || isRecentInteraction();
                        final boolean foregroundOk = isAppResumed || bypassForegroundCheck;

                        long now = System.nanoTime();
                        // Copied so the check after reporting can tell whether a new dispatch
                        // started meanwhile.
                        final long reportedStartNanos = dispatchStartNanos;
                        long blockTimeMs = (now - reportedStartNanos) / 1_000_000L;
                        // With a 5000 ms threshold, a dispatch begun 5200 ms ago gives blockTimeMs
                        // 5200 and is reported. A start time of 0 means no dispatch was ever seen,
                        // and a threshold of 0 turns detection off.
                        if (blockTimeMs >= anrThresholdMs && dispatchStartNanos > 0 && anrThresholdMs > 0 && touchOk && foregroundOk) {
                            Log.d("UI_THREAD_MONITOR", "ANR DETECTED , Kill ? "+killOnAnr + " recent interaction was "+getTimeSinceInteractionMs()+ " ms age");

                            if(killOnAnr) logAnrStacksForKill(blockTimeMs);
                            else logAnrStacks(blockTimeMs);

                            DictionaryKeyValue dkv = new DictionaryKeyValue();
                            // Looper's dispatch log line identifies the message that blocked the
                            // main thread.
                            dkv.put("task",currentTask == null ? "NA" : currentTask);

                            dkv.put("deviceStats",toDeviceStatsJson());
                            AnalyticsManager.logEvent("perfObserver_anrDetected", dkv, false);

                            if(killOnAnr) {
                                AnalyticsManager.logEvent("perfObserver_anrCrashConfirmed", dkv, false);
                            }

                            try {
                                // Waits 300 ms between logging and either the kill or the next
                                // check.
                                Thread.sleep(300);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }

                            if(killOnAnr){
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                            else if (dispatchStartNanos == reportedStartNanos) {
                                lastAnrTask = currentTask;
                            }
                        }
                    }

                    // Polls about every 16 ms, so a report comes at most roughly one poll after
                    // the threshold passes.
                    PlatformService.sleepThread(16);

                }
            } catch (Exception e) {
                // Any exception, such as a failed Activity cast, ends the loop and the thread for
                // good.
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            // The start event is logged only after the thread has started.
            trackStart();
        }
    }

    /**
     * Lets callers record user input; isRecentInteraction and the ANR log read the time.
     */
    public static void markInteraction() {
        lastInteractionTime = System.currentTimeMillis();
    }

    /**
     * Records a non-fatal Crashlytics exception whose message carries the block duration and the
     * stacks of the main and GL threads, and also adds the same text to the Crashlytics log.
     */
    public static void logAnrStacks(long timeDurationUnresponsive) {
        try {
            StackTraceElement mainThreadStackTrace[] = Looper.getMainLooper().getThread().getStackTrace();

            StringBuilder sb = new StringBuilder();
            sb.append("tname:main state:"+ Looper.getMainLooper().getThread().getState());
            sb.append("\n");
            for (StackTraceElement stackTraceElement : mainThreadStackTrace) {
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }

            Thread glThread = GameGDX.getGLThread();
            if(glThread != null){
                StackTraceElement glThreadTrace[] = glThread.getStackTrace();
                sb.append("tname:glthread state:"+glThread.getState());
                sb.append("\n");
                for (StackTraceElement stackTraceElement2 : glThreadTrace) {
                    sb.append(stackTraceElement2.toString());
                    sb.append("\n");
                }
            }

            FirebaseCrashlytics.getInstance().log(sb.toString());
            FirebaseCrashlytics.getInstance().recordException(new Throwable("App Not Responding for "+timeDurationUnresponsive+" MS @"+ sb));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same report as logAnrStacks; the monitor calls it when the process is about to be
     * killed.
     */
    public static void logAnrStacksForKill(long timeDurationUnresponsive) {
        try {
            StackTraceElement mainThreadStackTrace[] = Looper.getMainLooper().getThread().getStackTrace();

            StringBuilder sb = new StringBuilder();
            sb.append("tname:main state:"+ Looper.getMainLooper().getThread().getState());
            sb.append("\n");
            for (StackTraceElement stackTraceElement : mainThreadStackTrace) {
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }

            Thread glThread = GameGDX.getGLThread();
            if(glThread != null){
                StackTraceElement glThreadTrace[] = glThread.getStackTrace();
                sb.append("tname:glthread state:"+glThread.getState());
                sb.append("\n");
                for (StackTraceElement stackTraceElement2 : glThreadTrace) {
                    sb.append(stackTraceElement2.toString());
                    sb.append("\n");
                }
            }

            FirebaseCrashlytics.getInstance().log(sb.toString());
            FirebaseCrashlytics.getInstance().recordException(new Throwable("App Not Responding for "+timeDurationUnresponsive+" MS @"+ sb));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sums every slot, including slots still zero after a reset.
     */
    public final float sumSamples(float[] samples) {
        float sum = 0;
        for (int i = 0; i < samples.length; i++) sum += samples[i];
        return sum;
    }


    // --- Lifecycle ---
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            startObserving();
        } else {
            stopObservingDelayed();
        }
    }

    public final void resetSamples(){
        // Zeroing clears old intervals, so a restarted window does not mix in frames from before
        // the stop.
        if( frameTimes !=null) {
            Arrays.fill(frameTimes, 0.0f);
        }
        frameIndex = 0;
        sampleCount = 0;
    }

    public void startObserving() {
        try {
            // Runs before the enabled check, so regaining focus always cancels a pending stop.
            if(pendingPauseTask!=null){
                mainHandler.removeCallbacks(pendingPauseTask);
            }
            pendingPauseTask = null;
            if(!enabled)return;



            // If focus came back before the delayed stop ran, sampling is still active and
            // continues without a reset.
            if (observing) return;
            observing = true;

            resetSamples();
            // lastFrameNanos was zeroed by the stop task, so the first frame after this only sets
            // the timestamp.
            Choreographer.getInstance().postFrameCallback(frameCallback);

            if(uiThreadMonitorEnabled) uiThreadMonitor.resumeMonitoring();

        }
        catch (Exception e){
            // Ignore broken observer
        }
    }

    public final void stopObservingDelayed() {
        try {
            if(!observing)return ;
            if(!enabled)return;

            // Runs on the main thread after the delay. It removes the frame callback, pauses the
            // monitor and zeroes lastFrameNanos so the idle gap is not counted as a frame.
            pendingPauseTask = new Runnable() {
                @Override
                public void run() {
                    observing = false;
                    lastFrameNanos = 0;
                    Choreographer.getInstance().removeFrameCallback(frameCallback);
                    if(uiThreadMonitorEnabled) uiThreadMonitor.pauseMonitoring();
                }
            };
            // With the default of 60000 ms, sampling stops one minute after focus is lost.
            mainHandler.postDelayed(pendingPauseTask, stopOnFocusLossDelayMs);
        }
        catch (Exception e){
            // Ignore broken observer
        }
    }

    // --- System Stats ---
    public void collectSystemStats(float[] frameTimes, int sampleCount) {
        // Runs on the single executor thread, so collections happen one at a time in submission
        // order. The results go into fields that toDeviceStatsJson reads on the monitor thread.
        executor.submit(() -> {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // DEVICE RAM------------
            totalRamMB = memoryInfo.totalMem / 1048576f;
            // Bytes to MiB, e.g. 4294967296 bytes becomes 4096 MB.
            availableRamMB = memoryInfo.availMem / 1048576f;

            // HEAP SIZE --------------
            Runtime runtime = Runtime.getRuntime();
            // Heap in use is allocated minus free; the available figure below is the max heap
            // minus that amount.
            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
            usedHeapSizeInMB = usedMemory / 1048576f;
            long maxMemory = runtime.maxMemory();
            maxHeapSizeInMB = maxMemory / 1048576f;
            availableHeapSizeInMB = (maxMemory - usedMemory) / 1048576f;

            // THERMAL HEADROOM --------
            if (!thermalUnsupported) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    boolean isFirstQuery = (thermalHeadroom == -999);
                    long now = System.currentTimeMillis();

                    if (now - lastThermalQueryMs > 2000) { // Query every 2 seconds
                        lastThermalQueryMs = now;

                        float defaultFutureSecs = 5;
                        // Asks for the forecast headroom 5 seconds ahead; a NaN result keeps the
                        // previous value.
                        float headroom = powerManager.getThermalHeadroom((int) defaultFutureSecs);

                        if (!Float.isNaN(headroom)) {
                            thermalHeadroom = headroom;
                        }
                    }

                    // On the first query, mark thermal headroom as unsupported if the value is still missing
                    if (isFirstQuery && thermalHeadroom == -999) {
                        // A first query that gives no number disables all later thermal queries.
                        thermalUnsupported = true;
                        thermalHeadroom = -999.0f;
                    }
                } else {
                    // Not available on older APIs
                    thermalHeadroom = Float.NaN;
                }
            }

            // FPS STATS
            float sumTime = sumSamples(frameTimes);

            // The mean interval converted to FPS: 300 intervals summing 5000 ms give a mean of
            // 16.67 ms, and 1000 / 16.67 is about 60 FPS.
            avgFpsChoreographer = ((1.0f / (sumTime / sampleCount)) * 1000);
        });
    }

    /**
     * Snapshot of the latest collected stats for the ANR event; a failing put leaves the entries
     * added before it.
     */
    public JSONObject toDeviceStatsJson() {
        JSONObject stats = new JSONObject();
        try {
            // Integer division back to seconds: 300 gives 5 and 150 gives 2.
            stats.put("sampleDuration", sampleFrameCount/60);
            // libGDX's own frame-rate figure, reported next to the Choreographer-based average.
            stats.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            stats.put("avg_fps_choreographer",avgFpsChoreographer);


            if(Float.isNaN(thermalHeadroom)) stats.put("thermal_headroom_threshold",-999);
            else stats.put("thermal_headroom_threshold",thermalHeadroom);


            stats.put("ramSizeMB", totalRamMB);
            stats.put("availableRamMB", availableRamMB);
            stats.put("usedHeapSizeInMB", usedHeapSizeInMB);
            stats.put("availableHeapSizeInMB", availableHeapSizeInMB);
            stats.put("maxHeapSizeInMB", maxHeapSizeInMB);

            // While stopped, lastFrameNanos is 0, so this value is nanoTime in milliseconds rather
            // than a frame gap.
            stats.put("timeSinceLastSystemFrameMS", (System.nanoTime() - lastFrameNanos)/1000_000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stats;
    }

}
