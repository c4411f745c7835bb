/*
 * Wraps one WebView that shows a promo page over the app's root layout and tracks its life in
 * currentState. The constructor inflates the layout, configures the WebView, binds the JavaScript
 * bridge and web client, and starts loading the URL. showPromoAd then attaches and positions the
 * layout, hide and unhide toggle its visibility, and closeAd or a second showPromoAd call removes
 * it and destroys the WebView. Each show, hide, unhide and close step checks currentState first,
 * and once the WebView is destroyed the instance cannot be attached again.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PromoAdViewSS implements LifeCycleEventListener {
    private WebView webView;
    private String url;
    private RelativeLayout promoLayout;
    private RelativeLayout promoAdContainer;
    /**
     * Set through setClientEventListener and read on each event by the bridge, the web client and
     * evaluateJavaScript, so a null value silences all of them.
     */
    public ClientEventListener clientEventListener;
    //Dimensions
    private final RelativeLayout.LayoutParams clippingParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());
    /**
     * LOADED is set once loadUrl has been called, not when the page finishes. showPromoAd moves
     * LOADED to SHOWING, hide and unhide switch between SHOWING and HIDDEN, and closeAd or a
     * repeated showPromoAd ends in DISMISSED.
     */
    public enum State {
        INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED;
    }

    /**
     * Stays null if the constructor's setup throws before its last step.
     */
    public State currentState;

    @SuppressWarnings("unused")
    private PromoAdViewSS() {
        logDebug("Promo Ad initialized");
    }

    // Create WebView and also web interface client
    public PromoAdViewSS(String url) {
        loadPromoAdView(url);
    }

    /**
     * The order matters: views must be inflated before they can be configured, and the Android
     * bridge is added before loadUrl so the page's scripts can call it on the first load. Any
     * exception is printed and leaves the object partly built, with currentState not set to
     * LOADED.
     */
    private void loadPromoAdView(String url) {
        try {
            cleanDestroy();
            PromoAdWebClientSS promoAdWebClient = new PromoAdWebClientSS(this);
            PromoAdInterfaceSS promoAdInterface = new PromoAdInterfaceSS(this);
            promoLayout = (RelativeLayout) LayoutInflater.from((Context) ExtensionManager.context).inflate(R.layout.promo_layout, null);
            promoAdContainer = promoLayout.findViewById(R.id.promo_ad_container);
            webView = promoLayout.findViewById(R.id.promo_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(promoAdInterface, "Android");
            webView.setWebChromeClient(new WebChromeClientCustomPoster());
            webView.setWebViewClient(promoAdWebClient);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices keep
            // the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Remote debugging of page contents is turned on only on API 19 and above, and only
            // for a debuggable build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (((Context) ExtensionManager.context).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            this.url = url;
            //Use network only when no cached copy exists
            String val = "<<API>> loading from cache";
            System.out.println(val);
            // cleanDestroy clears only the in-memory cache, so a later instance for the same URL
            // can reuse the disk copy under this mode.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(this.url);
            currentState = State.LOADED;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle. When the layout is not on screen and the state is LOADED, the container
     * gets width by height, truncated so that 300.9 becomes 300, and the layout is attached and
     * moved to x,y. In any other case, such as a second call while SHOWING, the layout is removed,
     * the WebView is destroyed and the state becomes DISMISSED. Views are touched directly here,
     * so this must be called on the UI thread.
     */
    public void showPromoAd(float x, float y, float width, float height, float alpha) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        if (!promoLayout.isShown() && currentState == State.LOADED) {
            if (promoAdContainer != null) {
                promoAdContainer.setLayoutParams(params);
            }
            if (webView != null && url != null) {
                addViewInScreen();
                updateAdView(x, y);
            }
        } else {
            ((RelativeLayout) ExtensionManager.layout).removeView(promoLayout);
            cleanDestroy();
            currentState = State.DISMISSED;
        }
    }

    /**
     * The LOADED check keeps the layout from being added twice; once added, the state becomes
     * SHOWING.
     */
    private void addViewInScreen() {
        if (promoLayout != null && promoAdContainer != null && currentState == State.LOADED) {
            ((RelativeLayout) ExtensionManager.layout).addView(promoLayout);
            currentState = State.SHOWING;
        }
    }

    //x and y => position coordinates
    public void updateAdView(final float x, final float y) {
        if (promoAdContainer != null) {
            promoAdContainer.setX(x);
            promoAdContainer.setY(y);
        }
        if (promoLayout != null)
            promoLayout.setLayoutParams(clippingParams);
    }

    //generic log method
    private void logDebug(String log) {
        Debug.print("<<PromoAdView>> " + log);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause(Object data) {
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume(Object data) {
        if (webView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.onResume();
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onExit(Object data) {
        cleanDestroy();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onBackKey(Object data) {

    }

    /**
     * Only a showing promo can be closed, and the posted task checks again because things may
     * change before it runs. Besides removing the layout, it clears the shared
     * PromoAnimationManager.promoAdEventListener and drops the container, so later updateAdView
     * calls move nothing.
     */
    public void closeAd() {
        if (currentState == State.SHOWING && promoLayout != null) {
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (promoLayout != null && ExtensionManager.layout != null) {
                            ((RelativeLayout) ExtensionManager.layout).removeView(promoLayout);

                            currentState = State.DISMISSED;
                            PromoAnimationManager.promoAdEventListener = null;
                            cleanDestroy();
                            promoAdContainer = null;
                        }
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }
            });
        }
    }

    //Shows the promo again after it was hidden
    public void unhide() {
        // The state changes only when the posted task runs on the UI thread, not by the time
        // unhide returns.
        if (currentState == State.HIDDEN && promoLayout != null) {
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (promoLayout != null && ExtensionManager.layout != null) {
                            currentState = State.SHOWING;
                            promoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the layout attached and the WebView alive with its page, so unhide can show
     * it again without a reload.
     */
    public void hide() {
        if (currentState == State.SHOWING && promoLayout != null) {
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (promoLayout != null && ExtensionManager.layout != null) {
                            currentState = State.HIDDEN;
                            promoLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing once webView is null, so closeAd, showPromoAd and onExit can each call it
     * without repeating the work. The layout is detached before the WebView is destroyed, and
     * clearCache(false) drops only the memory cache and keeps disk files. promoLayout and
     * currentState are left as they are.
     */
    public void cleanDestroy() {
        if (webView != null) {
            ((RelativeLayout) ExtensionManager.layout).removeView(promoLayout);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    //Inner classes
    private class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The script runs from a task posted to the UI thread, because WebView calls must run there.
     * Its result, the JSON-encoded string the WebView returns, goes to
     * clientEventListener.onReceiveValue. Below API 19, or once the WebView is destroyed, the
     * script is dropped and no callback happens.
     */
    public void evaluateJavaScript(String jsFunction) {
        final String script = jsFunction;
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (clientEventListener != null)
                                clientEventListener.onReceiveValue(s);
                        }
                    });
                }
            }
        });
    }

    public void setClientEventListener(ClientEventListener clientEventListener) {
        this.clientEventListener = clientEventListener;
    }
}
