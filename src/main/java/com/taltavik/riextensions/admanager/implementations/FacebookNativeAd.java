/*
 * Loads an Audience Network native ad, builds its views from bundled layouts, and places them over
 * ExtensionManager.layout at given coordinates. cacheAd blocks, polling isLoading every 500 ms
 * until the listener's onAdLoaded or onError, or cancelAd, clears it. On load, PrepareAssetsToLoad
 * hands this object to PromoAnimationManager on a new thread and builds the view tree before the
 * flag is cleared. addViewInScreen, updateAdView, updateAdSize and removeViewFromScreen then
 * position or detach that tree, and hideLayout and unhideLayout toggle its visibility on the UI
 * thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookNativeAd extends NativeAd {
    /**
     * Keeps a reference to this object for the anonymous Runnable in PrepareAssetsToLoad, where
     * this means the Runnable.
     */
    private final FacebookNativeAd instance = this;

    private String FILE_DIR = "fbNativeAssets";
    private LinearLayout adView;
    private File imageFile;
    private File iconFile;

    private RelativeLayout clippingLayout;


    /**
     * Static: set true on a click, reset to false by _init and by each successful load.
     */
    public static boolean isAdOpened = false;


    /**
     * Volatile because the listener writes these flags while cacheAd polls them.
     */
    private volatile boolean isLoading = false, isFailedToLoad = false, isAdShown = false;

    /**
     * Sized to the full screen including the non-UI area; updateAdView applies it to
     * clippingLayout so that layout spans the screen while the ad container is positioned inside
     * it.
     */
    private final RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());


    private com.facebook.ads.NativeAd nativeAd;

    private NativeAdLayout nativeAdContainer;

    public static void _init() {
        logDebug("Facebook Native ad init");
        isAdOpened = false;
    }

    @Override
    public void nativeAdLoaded(DictionaryKeyValue data) {
        logDebug("FacebookNativeAd Loaded");
        PromoAnimationManager.onNativeAdLoaded(data);
    }

    @Override
    public void onReturnFormNativeAd() {
        logDebug("FacebookNativeAd Returned");
        AdManager.onReturnFromNativeAdEvent();
    }

    /**
     * INVISIBLE keeps the layout attached and sized; nothing happens when the ad was never built
     * or the host layout is null.
     */
    @Override
    public void hideLayout() {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (clippingLayout != null && ExtensionManager.layout != null) clippingLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void unhideLayout() {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (clippingLayout != null && ExtensionManager.layout != null) clippingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean cacheAd(String spot, String facebook_placement_id) throws JSONException {
        isLoading = true;
        this.spotName = spot;
        // Instantiate a NativeAd object.
        nativeAd = new com.facebook.ads.NativeAd((Context) ExtensionManager.context, facebook_placement_id);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onAdFailedToLoad();
                logDebug("Facebook NativeAd failed to load error : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logDebug("Facebook NativeAd loaded");
                isAdOpened = false;
                // Views are built before handleAdLoaded clears isLoading, so they exist by the
                // time cacheAd returns true.
                PrepareAssetsToLoad(); // native ad layouts

                handleAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click marks the ad opened and reports the return to AdManager right away.
                isAdOpened = true;
                onReturnFormNativeAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

        // No timeout: only a listener callback or cancelAd ends this wait.
        while (isLoading)
            Utility.sleepThread(500);

        return !isFailedToLoad;
    }

    private void onAdFailedToLoad() {
        isFailedToLoad = true;
        isLoading = false;
    }
    private void handleAdLoaded() {
        isLoading = false;
        isFailedToLoad = false;
    }

    /**
     * The catch covers only creating and starting the thread; an exception inside run is not
     * handled here.
     */
    private void PrepareAssetsToLoad() {
        try {
            // report the loaded ad on a separate thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DictionaryKeyValue result = new DictionaryKeyValue();
                    result.put("AdClass", instance);
                    nativeAdLoaded(result);
                }
            }).start();

        } catch (Exception e) {
            logDebug("error loading assets ");
            onAdFailedToLoad();
        }

        // Runs on the callback's thread right after the reporting thread starts, so the two can
        // overlap.
        PopulateNativeAdView(nativeAd);
    }

    private void PopulateNativeAdView(com.facebook.ads.NativeAd ad) {
        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.context);
        clippingLayout = new RelativeLayout((Context) ExtensionManager.context);
        // Create native UI using the ad metadata.
        clippingLayout = (RelativeLayout) inflater.inflate(R.layout.fb_adview_final, null);
        // The container comes from fb_adview_final; adview_fb is inflated without attaching and
        // then added manually.
        nativeAdContainer = (NativeAdLayout) clippingLayout.findViewById(R.id.native_ad_container);

        adView = (LinearLayout) inflater.inflate(R.layout.adview_fb, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        //AdChoices
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        //Icon
        MediaView nativeAdIcon = (MediaView) adView.findViewById(R.id.native_ad_icon);
        //Heading
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);

        //Call to action
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        //Text
        nativeAdTitle.setText(ad.getAdvertiserName());

        //Media
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);

        // Add the AdChoices icon
        AdOptionsView adChoicesView = new AdOptionsView((Context) ExtensionManager.context, ad, nativeAdContainer);
        // The AdChoices container is emptied first so it never shows two AdChoices icons.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the icon, media and call-to-action views to listen for clicks.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        // Only the icon, media and call-to-action views respond to clicks; the title does not.
        ad.registerViewForInteraction(nativeAdContainer, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    private static void logDebug(String logMessage) {
        Debug.print("<<FbNativeAd>> " + logMessage);
    }


    /**
     * Only records the shown state; the ad appears on screen through addViewInScreen.
     */
    @Override
    public void showAd(String spot){
        isAdShown = true;
    }


    @Override
    public boolean isShown(){
        return isAdShown;
    }
    @Override
    public void cancelAd(){
        isFailedToLoad = true;
        isLoading = false;
    }



    /**
     * Does nothing until an ad has loaded; clippingLayout joins the host layout only when it has
     * no parent, so repeat calls just reposition the container.
     */
    @Override
    public void addViewInScreen(float width, float height, float startX, float startY) {
        logDebug("<< Native Ad >> Showing ad for facebook");

        // Create a layout param for the native ad view.
        RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams((int)height, (int) width);
        if (nativeAdContainer != null) {
            nativeAdContainer.setLayoutParams(clippingParams);
            // Add the native ad view to the clipping layout.
            clippingLayout.removeAllViews();
            clippingLayout.addView(nativeAdContainer);


            // Add the clipping layout to the main layout.
            if(clippingLayout.getParent() == null) {
                ((RelativeLayout) ExtensionManager.layout).addView(clippingLayout);
                updateAdView(startX, startY);
                PromoAdView promoAdView = PromoAdView.instance;
            }else{
                updateAdView(startX, startY);
            }

        }
    }

    /**
     * Requires a loaded ad, since nativeAdContainer is used without a null check; for example,
     * startX 100 and startY 200 place the container's top-left at (100, 200) inside the
     * full-screen clippingLayout.
     */
    @Override
    public void updateAdView(float startX, float startY) {
        nativeAdContainer.setX(startX);
        nativeAdContainer.setY(startY);
        if(clippingLayout != null)
            clippingLayout.setLayoutParams(clippingParams);
    }

    @Override
    public void updateAdSize(float width, float height) {
        // This local clippingParams hides the field; only the container is resized, and
        // clippingLayout keeps its full-screen size.
        RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        if (nativeAdContainer != null) {
            nativeAdContainer.setLayoutParams(clippingParams);
        }
    }

    @Override
    public void removeViewFromScreen() {
        // Runs on the UI thread: children are removed first, then clippingLayout is detached, so a
        // later addViewInScreen re-adds both.
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (clippingLayout != null && ExtensionManager.layout != null) {
                    clippingLayout.removeAllViews();
                    ((RelativeLayout) ExtensionManager.layout).removeView(clippingLayout);
                }
            }
        });
    }

    @Override
    public void adShown() {

    }

    @Override
    public void returnFromAd() {

    }


    @Override
    public void customEvent(String eventName) {

    }
}
