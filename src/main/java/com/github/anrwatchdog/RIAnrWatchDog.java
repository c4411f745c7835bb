package com.github.anrwatchdog;

import android.os.Looper;
import android.util.Printer;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

public class RIAnrWatchDog
{
    private final Object lock = new Object();
    private long taskStartTime = -1;
    private Object currentUnFinishedTask, lastReportedLongTask;
    private Thread watcherThread;
    public RIAnrWatchDog()
    {
        if(watcherThread != null) watcherThread.interrupt();
        watcherThread = null;

        // Looper prints one line before each message dispatch and one after. Any line containing
        // "Dispatching" counts as a start, and every other line counts as the finish.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                synchronized (lock) {
                    if (x.contains("Dispatching")) {
                        // A fresh object per dispatch lets the watcher report each long-running
                        // message only once.
                        currentUnFinishedTask = new Object();
                        taskStartTime = System.currentTimeMillis();
                    } else {
                        currentUnFinishedTask = null;
                        long taskEndTime = System.currentTimeMillis();
                        long executionTime = taskEndTime - taskStartTime;

                        if (executionTime > 20)
                            System.out.println("Logging >> Took " + executionTime + " ms " + x);

                        taskStartTime = -1;
                    }
                }
            }
        });

        watcherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true)
                    {
                        try {
                            // Polls every 16 ms. An interrupt is only printed and does not stop
                            // the loop.
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        long taskUncompletedTime = -1;
                        Object task = null;
                        synchronized(lock)
                        {
                            if(taskStartTime != -1) taskUncompletedTime = System.currentTimeMillis() - taskStartTime;
                            task = currentUnFinishedTask;
                        }

                        if (taskUncompletedTime != -1)
                        {
                            // The limit is lowered by one poll interval, so it can fire up to 16
                            // ms early. For anr_report_time 5000, it reports once 4984 ms have
                            // passed. A value of -1 turns the check off.
                            if(AppInitializeConfig.getInstance().anr_report_time != -1 && taskUncompletedTime >= AppInitializeConfig.getInstance().anr_report_time - 16 && ExtensionManager.anrWatchDogReportListener != null && task != null && !task.equals(lastReportedLongTask))
                            {
                                lastReportedLongTask = task;

                                System.out.println("Logging >> ANR detected " + taskUncompletedTime + " " + (AppInitializeConfig.getInstance().anr_report_time - 16));

                                ExtensionManager.anrWatchDogReportListener.onANRIntercepted(AppInitializeConfig.getInstance().anr_report_time);
                            }

                            // Unlike the report, this has no once-only guard and repeats on every
                            // poll while the message is still running.
                            if(AppInitializeConfig.getInstance().kill_time != -1 && taskUncompletedTime >= AppInitializeConfig.getInstance().kill_time - 16)
                            {
                                System.out.println("Logging >> ANR detected, will crash");

                                if (ExtensionManager.anrWatchDogCrashListener != null) {
                                    ExtensionManager.anrWatchDogCrashListener.onANRDetected(ANRError.New(AppInitializeConfig.getInstance().kill_time, "", false));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other exception ends the watcher thread for good.
                    e.printStackTrace();
                }
            }
        });

        watcherThread.start();
    }
}
