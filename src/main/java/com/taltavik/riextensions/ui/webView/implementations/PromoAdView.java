/*
 * Shows one HTML promo at a time in a WebView layered over the app's main RelativeLayout, through
 * a single shared instance that also receives activity lifecycle events. init must run first,
 * since every method goes through instance. loadPromoAdView then inflates the layout, configures
 * the WebView and moves currentState to LOADED, and showPromoAd positions the container and
 * attaches it (SHOWING). hide and unhide switch visibility between SHOWING and HIDDEN, while
 * closeAd and the other teardown paths detach the layout and destroy the WebView through
 * cleanDestroy.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

public class PromoAdView implements LifeCycleEventListener {

    public static PromoAdView instance;
    private RelativeLayout promoLayout;
    private RelativeLayout promoAdContainer;

    private WebView webView;
    private String url;
    public State currentState;
    /**
     * Full-screen size captured once, when the instance is built; updateAdView gives it to the
     * outer layout so the container can be placed anywhere inside it by X/Y.
     */
    private final RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());
    private boolean isLoaded = false;
    private boolean isNativeAd = false;

    private PromoAdView() {
        logMessage("Promo Ad initialized");
    }

    //currently we only support one promo at time, either it will be a simple promo either a native ad
    public static void init() {
        // Repeat calls do nothing, so the instance is registered as a lifecycle listener only
        // once.
        if (instance == null) {
            instance = new PromoAdView();
            ExtensionManager.listeners.add(instance);
            instance.currentState = State.INITIALIZED;
        }
    }

    public void setIsNativeAd(boolean nativeAdStatus)
    {
        isNativeAd = nativeAdStatus;
    }

    /**
     * Null until the first load has inflated the layout.
     */
    public View getView() {
        return instance.promoLayout;
    }

    public void loadPromoAdView(String type, String url,File fileToLoad,boolean isOfflinePromo,String promoName) {
        try {
            EventLogger.logEvent("RI_PromoAdView_loadPromoAdView_"+type+"_url_"+url);
            // Tears down any previous WebView and detaches its layout first, which keeps a single
            // promo alive at a time.
            cleanDestroy();
            PromoAdWebClient promoWebClinet = new PromoAdWebClient();
            PromoAdInterface promoAdInterface = new PromoAdInterface();


            LayoutInflater layoutInflater = LayoutInflater.from((Context) ExtensionManager.context);
            instance.promoLayout = (RelativeLayout) layoutInflater.inflate(R.layout.promo_layout, null);

            instance.promoAdContainer = instance.promoLayout.findViewById(R.id.promo_ad_container);

            instance.webView = instance.promoLayout.findViewById(R.id.promo_webview);

            instance.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            instance.webView.getSettings().setJavaScriptEnabled(true);
            instance.webView.getSettings().setAllowFileAccess(true);
            instance.webView.setWebChromeClient(new WebChromeClientCustomPoster());
            instance.webView.setWebViewClient(promoWebClinet);
            // Page script sees the interface as window.Android, and a fresh one is bound to each
            // new WebView.
            instance.webView.addJavascriptInterface(promoAdInterface,"Android");

            if (Build.VERSION.SDK_INT >= 17)
                instance.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            instance.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            instance.webView.getSettings().setDomStorageEnabled(true);
            instance.webView.setBackgroundColor(Color.TRANSPARENT);

            instance.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            instance.url = url;
            // The local file is used only for an offline promo whose URL contains "internal"; any
            // other combination loads the URL, from cache or network per the cache mode set above.
            if(!instance.url.contains("internal") || !isOfflinePromo) {
                instance.webView.loadUrl(instance.url);
            }else{
                instance.webView.loadUrl("file:///"+fileToLoad);
            }

            // Marked loaded as soon as loading starts, not when the page finishes; an exception
            // above skips this and leaves currentState as it was.
            currentState = State.LOADED;
            isLoaded = true;

            EventLogger.logEvent("RI_PromoAdView_promoLoaded_"+type+"_url_"+url);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    public void showPromoAd(final float x,final float y,float width,float height, float delay)
    {
        // the container's width, height and location are the promo ad's width, height and location

        final RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams((int)width,(int)height);
        // isShown is false while the layout is detached, so only a loaded promo that is not yet on
        // screen gets shown; a second call while it is showing falls to the else branch and
        // dismisses it instead.
        if(!instance.promoLayout.isShown() && instance.currentState == State.LOADED){
            if(instance.promoAdContainer != null)
            {
                instance.promoAdContainer.setLayoutParams(surfaceLayoutParams);
                instance.promoAdContainer.setX(x);
                instance.promoAdContainer.setY(y);
                instance.updateAdView(x, y);
            }

            if(instance.webView != null && instance.url != null){
                // Attaching needs a WebView and a URL from a successful load; otherwise the state
                // stays LOADED and nothing is added.
                instance.addViewInScreen();
            }
        }
        else{
            // promo is already on display or not loaded
            ((RelativeLayout)(ExtensionManager.layout)).removeView(instance.promoLayout);
            instance.cleanDestroy();
            currentState = State.DISMISSED;
        }

    }

    /**
     * PromoAdInterface.resizeNativeAd calls this on the UI thread; it resizes the container only
     * and keeps the X/Y set by showPromoAd. It does nothing after closeAd has cleared the
     * container.
     */
    public void updatePromoSize(float width,float height){
        final RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams((int)width,(int)height);
        if(instance.promoAdContainer != null)
        {
            instance.promoAdContainer.setLayoutParams(surfaceLayoutParams);
        }

    }

    public void addViewInScreen()
    {
        // Requiring LOADED and then switching to SHOWING stops the same layout from being added
        // twice, which would fail because a view can have only one parent.
        if(instance.promoLayout != null &&  instance.promoAdContainer != null && instance.currentState == State.LOADED) {
            ((RelativeLayout) (ExtensionManager.layout)).addView(instance.promoLayout);
            currentState = State.SHOWING;
        }
    }

    public void bringPromoToFront()
    {
        if(instance != null && instance.promoLayout != null)
        {
            instance.promoLayout.bringToFront();
        }
    }

    public void updateAdView(float ptsX,float ptsY)
    {

        if(instance != null && instance.promoAdContainer != null)
        {
            instance.promoAdContainer.setX(ptsX);
            instance.promoAdContainer.setY(ptsY);

        }
        if(instance != null && instance.promoLayout != null)
        {
            instance.promoLayout.setLayoutParams(clippingParams);
        }
       }

    private void logMessage(String message)
    {
        Debug.print("<<PromoAdView>> "+message);
    }

    @Override
    public void onPause(Object data) {
        // Forwards the activity pause so the WebView pauses what processing it can; this is
        // skipped once the WebView is destroyed.
        if(instance.webView != null)
            instance.webView.onPause();
    }


    @Override
    public void onResume(Object data) {
        if(instance.webView != null)
        {
            instance.webView.onResume();
            if(Build.VERSION.SDK_INT>=17) {
                instance.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBackKey(Object data) {

    }

    /**
     * Exit runs the same teardown as a reload, detaching the layout and destroying the WebView.
     */
    @Override
    public void onExit(Object data) {
        //we should destroy webview here...
        cleanDestroy();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    public void closeAd()
    {
        // The state is checked here to avoid posting needless work, and again inside the task,
        // because another close or a teardown may run between posting and execution.
        if((currentState == State.SHOWING || currentState == State.HIDDEN) && instance.promoLayout != null)
        {
            Utility.runOnUIThreadWithLogging("RI_PromoAdView_closeAd", new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if(currentState != State.SHOWING && currentState != State.HIDDEN) return;
                        if(instance.promoLayout != null && ExtensionManager.layout != null)
                        {
                            ((RelativeLayout) ExtensionManager.layout).removeView(instance.promoLayout);
                            currentState = State.DISMISSED;
                            //getting promo Ad destroyed.
                            PromoAnimationManager.promoAdEventListener = null;
                            cleanDestroy();
                            instance.promoAdContainer = null;
                        }

                        // This runs even when the layout could not be removed, so while isNativeAd
                        // is set the native-ad manager hears of every close that passed the state
                        // check.
                        if(isNativeAd) PromoAnimationManager.onNativeAdClosed();
                    } catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    public void unhide()
    {
        if(currentState == State.HIDDEN && instance.promoLayout != null)
        {
            Utility.runOnUIThreadWithLogging("RI_PromoAdView_unhide", new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if(instance.promoLayout != null && ExtensionManager.layout != null)
                        {
                            currentState = State.SHOWING;
                            instance.promoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    public void hide()
    {
        if(currentState == State.SHOWING && instance.promoLayout != null)
        {
            Utility.runOnUIThreadWithLogging("RI_PromoAdView_hide", new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if(instance.promoLayout != null && ExtensionManager.layout != null)
                        {
                            currentState = State.HIDDEN;
                            // INVISIBLE keeps the layout attached and its WebView alive, so unhide
                            // only needs to switch visibility back.
                            instance.promoLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Order matters: the layout is detached before the WebView is destroyed, and the field is
     * nulled so later calls see no WebView. promoLayout keeps its reference, and isLoaded is
     * cleared even when there is nothing to destroy.
     */
    private void cleanDestroy()
    {
        isLoaded = false;

        if (instance != null && instance.webView != null) {
                ((RelativeLayout) (ExtensionManager.layout)).removeView(instance.promoLayout);

                instance.webView.removeAllViews();
                instance.webView.clearCache(false);
                instance.webView.destroyDrawingCache();
                instance.webView.destroy();
                instance.webView = null;
            }
    }

    public void openJavascript()
    {
        try
        {
            if(webView!=null) {
                // Runs the page's own clickFunction through a javascript: URL; skipped when no
                // WebView exists, before a load or after teardown.
                String js = "clickFunction()";
                String url = "javascript:" + js;
                webView.loadUrl(url);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private class WebChromeClientCustomPoster extends WebChromeClient
    {
        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // Returns a new 10x10 ARGB_8888 bitmap in place of the poster the WebView would show
            // before a video plays.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Declaration order is not the lifecycle: the code moves INITIALIZED to LOADED to SHOWING,
     * back and forth between SHOWING and HIDDEN, and to DISMISSED on close or on a repeated show.
     */
    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED
    }
}
