/*
 * Loads one AdMob banner AdView per instance and places it in the shared RelativeLayout in
 * ExtensionManager.layout. cacheAd creates a new view, picks its size from the BannerAdSpot
 * registered for the spot, posts loadAd to the UI thread, and blocks while polling isLoading until
 * the AdListener clears it. showAd attaches the view once and registers it with BannerAdManager.
 * setPosition, hideBannerAd, unhideBannerAd and removeView then move, detach, reattach or destroy
 * that same view.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AdmobBannerAd extends BannerAd {

    private AdView adView;
    /**
     * Volatile because the listener writes it on the main thread while cacheAd polls it.
     */
    private volatile boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private boolean isAdShown = false;
    private boolean isAdCanceled = false;
    private String spotName;

    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        AdmobInitHelper.init();

        // Reset for each new view so that the next showAd attaches it, even if an earlier view was
        // already shown.
        isAdShownOnce = false;
        isLoading = true;  //set true during ad caching
        spotName = spot;
        // Each call makes a new AdView, so this field now refers only to the newest view.
        adView = new AdView((Activity) ExtensionManager.context);

        // A spot with no entry keeps the default AdSize.BANNER.
        bannerProperties = (BannerAdSpot) BannerAdManager.bannerSpotsDictionary.get(spot);
        adView.setAdUnitId(adUnitId);

        AdSize adSize = AdSize.BANNER;

        logDebug("Caching With ID = " + adUnitId);
        if(bannerProperties != null) {
            String size = bannerProperties.getSize();
            // An empty size string selects a custom size from the spot's width and height. A size
            // name other than the four below keeps BANNER.
            if (!size.equals("")) {
                switch (size) {
                    case "smart":
                        logDebug( "Ad Size = Smart Banner");
                        adSize = AdSize.SMART_BANNER;
                        break;
                    case "adaptive":
                        adSize = getAdSize(bannerProperties.width);
                        logDebug( "Ad Size = ADAPTIVE " +  adSize);
                        break;
                    case "large":
                        logDebug( "Ad Size = Large Banner");
                        adSize = AdSize.LARGE_BANNER;
                        break;
                    case "default":
                        logDebug( "Ad Size = Banner");
                        adSize = AdSize.BANNER;
                        break;
                }
            } else {
                int adWidth = bannerProperties.width;
                int adHeight = bannerProperties.height;
                // The AdSize constructor takes its width and height in dp.
                adSize = new AdSize(adWidth, adHeight);
                logDebug( "Ad Size = CUSTOM " + adSize);
            }
        }

        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdLoaded1(spot);
                logDebug( "..........onAdLoaded.....................");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clears isLoading, which ends the wait in cacheAd with failure.
                onAdFailedToLoad1(spot);
                logDebug( "..........onAdFailedToLoad....................." + loadAdError);
            }

            @Override
            public void onAdOpened() {
                logDebug( "..........onAdOpened.....................");
            }

            @Override
            public void onAdClicked() {
                logDebug( "..........onAdClicked.....................");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                isAdShownOnce = false;
            }
        });

        // Posted to the UI thread because the AdView must load there. Each load builds a new plain
        // request with no network extras.
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });

        // Polls every 500 ms with no timeout. The listener runs on the main thread, so this wait
        // only ends if cacheAd is called on another thread.
        while (isLoading) {
            Utility.sleepThread(500);
        }

        if (isFailedToLoad) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an anchored adaptive size for the current orientation. A width of -1 means the full
     * screen width converted to dp, for example 1080 px at density 2.75 gives 392 dp. Any other
     * width is passed through as dp.
     */
    private AdSize getAdSize(int width) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity)(ExtensionManager.context)).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidthDP;
        int adWidth = width;

        if(width == -1)
             adWidth = (int) (widthPixels);
        else
             adWidth = width;

        if(width == -1)
           adWidthDP = (int) (adWidth / density);
        else
           adWidthDP = width;


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize((Context) ExtensionManager.context, adWidthDP);
    }

    private void onAdFailedToLoad1(String spot) {
        isFailedToLoad = true;
        isLoading = false;
    }

    private void onAdLoaded1(String spot) {
        isLoading = false;
        isFailedToLoad = false;
    }



    private static void logDebug(String message) {
        Debug.print("<<AdMobBannerAd>>" + message);
    }

    @Override
    public void showAd(String spot) {
       // Only the first showAd after cacheAd (or after onAdClosed) adds the view, so repeated
       // calls don't add it twice.
       if(!isAdShownOnce) {
           ((RelativeLayout) ExtensionManager.layout).addView(adView);
           BannerAdManager.addToShownList(this);
       }
       isAdShownOnce = true;
    }

    @Override
    public boolean isShown() {
        // Always reports shown, without waiting for any callback.
        return true;
    }

    @Override
    public void cancelAd() {

    }

    @Override
    public void returnFromAd() {

    }

    @Override
    public void adShown() {

    }

    @Override
    public void setPosition(float x, float y) {
        // The coordinates are view pixel positions in the parent layout, applied on the UI thread.
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                adView.setX(x);
                adView.setY(y);
            }
        });
    }

    @Override
    public void hideBannerAd() {
        try {
            // Removes the view only when it has a parent, and removes it from
            // ExtensionManager.layout.
            if (adView != null && adView.getParent() != null) {
               ((RelativeLayout) ExtensionManager.layout).removeView(adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unhideBannerAd() {
        try {
                // Detaches the view from whatever parent it has, then appends it to the shared
                // layout, which also puts it last in the child order so that it draws on top.
                if (adView != null && adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                if(adView != null && adView.getParent() == null) {
                    ((RelativeLayout) ExtensionManager.layout).addView(adView);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeView() {
        ((RelativeLayout) ExtensionManager.layout).removeView(adView);
        // The view is removed from the layout before it is destroyed, and the field still refers
        // to it afterwards.
        if(adView != null){
            adView.destroy();
        }
    }




}
