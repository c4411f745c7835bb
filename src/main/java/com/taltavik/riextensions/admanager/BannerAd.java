/*
 * Adds positioning, hiding and view removal to Ad for banners; isAdShownOnce is one static flag
 * shared by all banners.
 */
package com.taltavik.riextensions.admanager;

public abstract class BannerAd extends Ad {

    public static boolean isAdShownOnce = false;

    public abstract void setPosition(float xPos, float yPos);

    public abstract void removeView();

    public abstract void hideBannerAd();

    public abstract void unhideBannerAd();

    public BannerAdSpot bannerProperties;
}
