/*
 * Base for ad types: subclasses implement caching, showing and cancelling, while this class
 * records the timing of a cache attempt and its failure code and reason. The failure values stay
 * "NA" until a subclass sets them.
 */
package com.taltavik.riextensions.admanager;

import org.json.JSONException;

public abstract class Ad {
    private long cacheAdStartTime = 0;
    private long cacheAdEndTime = 0;

    public String networkName = "not_set";

    private String failureCode="NA";
    private String failureReason = "NA";

    /**
     * Converts the gap between the two stamps to seconds, e.g. 1500 ms gives 1.5; call
     * setCacheAdStartTime before setCacheAdEndTime, or an unset stamp of 0 skews the result.
     */
    public float getCacheDurationTimeInSeconds() {
        return (cacheAdEndTime - cacheAdStartTime) / 1000.0F;
    }

    public void setCacheAdStartTime() {
        cacheAdStartTime = System.currentTimeMillis();
    }

    public void setCacheAdEndTime() {
        cacheAdEndTime = System.currentTimeMillis();
    }

    protected void setFailureReason(String reason) {
        failureReason = reason;
    }

    /**
     * Stored as text, e.g. 404 becomes "404", so getFailureCode can return it alongside the "NA"
     * default.
     */
    protected void setFailureCode(int failureCode) {
        this.failureCode = failureCode+"";
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getFailureCode() {
        return failureCode;
    }

    public abstract boolean cacheAd(String spotName, String cacheKey) throws JSONException;

    public abstract boolean isShown();

    public abstract void showAd(String spotName);

    public abstract void cancelAd();

    public abstract void adShown();

    public abstract void returnFromAd();
}
