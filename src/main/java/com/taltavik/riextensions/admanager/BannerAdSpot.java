package com.taltavik.riextensions.admanager;

/**
 * One banner spot from the bannerAds config: its key ("bannerAd0".."bannerAd9"), size name, spot
 * name, position in screen pixels and custom size in dp. An empty size name means the custom
 * width x height; -1 for either means not given.
 */
public class BannerAdSpot {

    public String spotNumber;
    public String spotName;
    public int posX, posY;
    public int width, height;
    private String size;

    public BannerAdSpot(String spotNumber, String size, String spotName, int posX, int posY, int width, int height) {
        this.spotNumber = spotNumber;
        this.size = size;
        this.spotName = spotName;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    /**
     * "smart", "adaptive", "large", "default", or "" for a custom size.
     */
    public String getSize() {
        return size;
    }
}
