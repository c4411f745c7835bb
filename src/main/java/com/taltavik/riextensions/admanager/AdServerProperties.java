/*
 * Describes one ad server entry and keeps its remaining cache count in Storage. The constructor
 * sets both the current count and MAX_CACHE_COUNT from the same argument. setAdditionalMetaData
 * must be called next to build cacheKey and load the stored count. Until then cacheKey is null,
 * and the save and reset methods write nothing.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

class AdServerProperties {
    public boolean isUnfilled;
    public String name;
    public int timeoutSecs;
    public int adCachedCount;
    public int MAX_CACHE_COUNT;
    public boolean isIgnored;
    public String adUnitID;

    public String cacheKey;
    public String spot;
    public boolean resetCacheCountOnExit;

    public AdServerProperties(String randomName, int timoutSecs, int adCachedCount, String adUnitID) {
        this.name = randomName;
        this.timeoutSecs = timoutSecs;
        this.adCachedCount = adCachedCount;
        // MAX_CACHE_COUNT keeps the starting count so resets can restore it, e.g. 3 makes both
        // fields 3.
        this.adCachedCount = this.MAX_CACHE_COUNT = adCachedCount;
        this.isIgnored = false;
        this.adUnitID = adUnitID;
    }

    /**
     * Returns this for chaining after the constructor; cacheKey is assigned before the count is
     * read because the read looks it up.
     */
    AdServerProperties setAdditionalMetaData(String spot, boolean resetOnExit) {
        this.spot = spot;
        this.cacheKey = generateCacheKey(this.name, spot);
        this.resetCacheCountOnExit = resetOnExit;
        this.adCachedCount = readCacheCountFromStorage(resetOnExit);
        return this;
    }

    /**
     * Joins the parts with underscores and drops spot when it is empty: name "x", spot "menu" and
     * unit "u1" give "x_menu_u1", while an empty spot gives "x_u1". A null spot throws.
     */
    private String generateCacheKey(String name, String spot){
        if (spot.equals("")){
            return name + "_" + this.adUnitID;
        } else {
            return name + "_" + spot + "_" + this.adUnitID;
        }
    }

    /**
     * With resetOnExit, deletes the stored count and returns MAX_CACHE_COUNT; otherwise it parses
     * the stored value, falling back to MAX_CACHE_COUNT when none is stored.
     */
    private int readCacheCountFromStorage(boolean resetOnExit) {
        if (resetOnExit) {
            Debug.print("<<CachedCount>> Resetting cached count in storage for " + this.cacheKey);
            int cachedCount = this.MAX_CACHE_COUNT;
            if (this.cacheKey != null) {
                Storage.removeData(this.cacheKey);
            }
            Debug.print("<<CachedCount>> Value in storage = " + Storage.readData(this.cacheKey, "INVALID"));
            return cachedCount;
        } else {
            // A stored value that is not an integer makes parseInt throw NumberFormatException.
            int cachedCount = Integer.parseInt(Storage.readData(this.cacheKey, String.valueOf(this.MAX_CACHE_COUNT)));
            Debug.print("<<CachedCount>> ("+ this.cacheKey +") value = (" + cachedCount + ")");
            return cachedCount;
        }
    }

    /**
     * Writes MAX_CACHE_COUNT, not the current count, to storage; adCachedCount in memory is left
     * unchanged.
     */
    void resetCachedCountInStorage(){
        Debug.print("<<CachedCount>>Resetting");
        Debug.print("<<CachedCount>> ("+ this.cacheKey +") value = (" + this.MAX_CACHE_COUNT + ")");
        if (this.cacheKey != null) {
            Storage.saveData(this.cacheKey, String.valueOf(this.MAX_CACHE_COUNT));
        }
    }

    /**
     * Persists the in-memory count, so a later setAdditionalMetaData without reset reads it back.
     */
    void saveCacheCountInStorage() {
        Debug.print("<<CachedCount>> Saving cache count in storage");
        if (this.cacheKey != null) {
            Storage.saveData(this.cacheKey, String.valueOf(this.adCachedCount));
        }
    }
}
