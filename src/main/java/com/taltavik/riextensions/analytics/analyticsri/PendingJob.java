/*
 * Holds a chunk of upload data with a tag and a delay; only the chunk and the delay can be read
 * back.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public class PendingJob {
    private String tag;
    private String chunk;
    private int delay;

    public PendingJob(String chunk, String tag, int delay) {
        this.tag = tag;
        this.chunk = chunk;
        this.delay = delay;
    }

    public String getChunk() {
        return chunk;
    }

    public int getDelay() {
        return delay;
    }
}
