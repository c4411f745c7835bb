/*
 * Collects timestamped events, tagged with the calling thread's name and id, into a static list.
 * logEvent does nothing until initStatics has created the executor and the list; appends then run
 * in order on one background thread.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.utilities.ArrayList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventLogger {
    private static ArrayList eventLoggerEventArrayList;
    private static ExecutorService executorService;
    private static final Object lock = new Object();
    /**
     * Calling this again stops queued appends on the old executor and starts a fresh, empty list.
     */
    public static void initStatics() {
        if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = Executors.newSingleThreadExecutor();
        eventLoggerEventArrayList = new ArrayList();
    }

    public static void logEvent(String eventName_) {
        try {
            if (executorService == null || eventLoggerEventArrayList == null) return;
            Thread thread = Thread.currentThread();
            // Captured on the caller's thread, so the time and thread recorded are those of the
            // call, not of the later append.
            final EventLoggerEvent eventLoggerEvent = new EventLoggerEvent(System.currentTimeMillis(), eventName_, thread.getName(), thread.getId());
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        eventLoggerEventArrayList.addElement(eventLoggerEvent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList getEventLoggerEventArrayList() {
        return eventLoggerEventArrayList;
    }
}
