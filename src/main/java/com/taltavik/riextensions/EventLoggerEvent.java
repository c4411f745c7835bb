package com.taltavik.riextensions;

/**
 * One logged event: when it happened, its name and the thread it was logged on.
 */
public class EventLoggerEvent {
    public final long time;
    public final String eventName;
    public final String threadName;
    public final long threadId;

    public EventLoggerEvent(long time, String eventName, String threadName, long threadId) {
        this.time = time;
        this.eventName = eventName;
        this.threadName = threadName;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return time + " " + eventName + " [" + threadName + ":" + threadId + "]";
    }
}
