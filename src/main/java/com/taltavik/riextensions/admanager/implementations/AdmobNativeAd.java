/*
 * Native-ad stub: cacheAd always returns false, so this class never loads a native ad by itself.
 * Assets delivered to nativeAdLoaded are passed on to PromoAnimationManager. showAd only records a
 * flag that isShown reports. removeViewFromScreen and unhideLayout act on nativeAdLayout on the UI
 * thread, and only when both it and ExtensionManager.layout are non-null.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class AdmobNativeAd extends NativeAd {
    private static boolean isInitialized = false;
    private boolean isLoading, isAdShown;
    private boolean isFailedToLoad = false;
    private DictionaryKeyValue nativeAdAssets = new DictionaryKeyValue();
    private static AdRequest adRequest;
    private UnifiedNativeAd nativeAd;
    private AdLoader adLoader;

    private RelativeLayout nativeAdLayout;

    private final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    /**
     * Sized to the full physical screen, including system bar areas, when the instance is created.
     */
    private final RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());

    public static void _init() {
        logDebug("Admob Native ad init");
        isInitialized = false;
    }

    private static void logDebug(String message) {
        Debug.print("<< AdmobNativeAd = >>" + message);
    }

    @Override
    public boolean cacheAd(String spot, String adUnitId) throws JSONException {
        // Reports failure without requesting anything, so every spot gets false from this ad type.
        return false;
    }

    private boolean loadAdViewForSpot(){
        return false;
    }

    private void onFailedToLoad() {
        logDebug("AdmobNative ad failed to load");
        isLoading = false;
        isFailedToLoad = true;
    }

    private void onAdLoaded() {
    }

    @Override
    public void showAd(String spot) {
        // Puts nothing on screen; it only sets the flag that isShown returns.
        isAdShown = true;
    }

    @Override
    public void adShown() {
    }

    @Override
    public boolean isShown() {
        return isAdShown;
    }

    @Override
    public void cancelAd() {
        // Leaves the flags as onFailedToLoad does, but without its log line.
        isLoading = false;
        isFailedToLoad = true;
    }

    @Override
    public void returnFromAd() {
    }

    @Override
    public void nativeAdLoaded(DictionaryKeyValue keyValuePairs) {
        logDebug("AdmobNativeAd Loaded");

        // Forwards the key-value assets unchanged to the promo animation manager, which handles
        // what happens after a native load.
        PromoAnimationManager.onNativeAdLoaded(keyValuePairs);
    }

    @Override
    public void updateAdView(float windowWidth, float windowHeight) {
    }

    @Override
    public void removeViewFromScreen() {
        Utility.runOnUIThread(new Runnable() {
            public void run() {
                // Both null checks are needed because either layout may be unset. The children are
                // cleared first, then the container is detached from the shared layout.
                if (nativeAdLayout != null && ExtensionManager.layout != null) {

                    nativeAdLayout.removeAllViews();

                    ((RelativeLayout) ExtensionManager.layout).removeView(nativeAdLayout);
                }
            }
        });
    }

    @Override
    public void hideLayout() {
    }


    @Override
    public void unhideLayout() {

        Utility.runOnUIThread(new Runnable() {
            public void run() {
                if (nativeAdLayout != null && ExtensionManager.layout != null) {
                      // Changes only visibility, so if the container was never added to the
                      // layout, nothing appears.
                      nativeAdLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void addViewInScreen(float windowWidth, float windowHeight, float screenW, float screenH) {
    }


    @Override
    public void onReturnFormNativeAd() {
    }

    @Override
    public void updateAdSize(float width, float height) {
    }

    @Override
    public void customEvent(String callback) {
    }

    @Override
    public void deallocate() {
        // Adds no cleanup of its own beyond the base class deallocate.
        super.deallocate();
    }
}
