/*
 * Activity that shows an offer wall page in a WebView, loading the url from its launch intent with
 * JavaScript, DOM storage and file access enabled. Page script calls back through MyJSInterface,
 * exposed as "Android". Its loaded() sets the static isLoaded flag, while onAppClicked logs the
 * click and sets ExtensionManager.checkForRewardOnResume. Because of that flag,
 * onReturnFromOfferWall later calls checkForReward. State lives in static fields shared across
 * launches.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONObject;

public class OfferWall extends Activity {

    public static boolean isLoaded = false;
    public static OfferWallListener listener = null;
    String url;

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    static Activity webViewContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewContext = this;
        // Requires a "url" extra; launched without extras, this throws before any view is set up.
        url = getIntent().getExtras().getString("url");

        setContentView(R.layout.server_ad_webview);
        WebView mWebView = (WebView) findViewById(R.id.serverAdWebview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Prefers cached content over the network, so a page loaded earlier can be served from
        // cache.
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.addJavascriptInterface(new MyJSInterface(), "Android");

        log("URL : " + url);
        mWebView.loadUrl(url);


    }

    public static void checkForReward() {
        log("Checking For Reward .....");
// This code runs when Offer Wall becomes active after clicking a reward app
    }

    public static void setListener(OfferWallListener listener) {
        OfferWall.listener = listener;
    }

    public interface OfferWallListener {
        void onRewarded(JSONObject data);
    }

    public static void log(String data) {
        Debug.print("<OFFER_WALL>" + data);
    }

    public static void onReturnFromOfferWall() {
        log("OnResume");
        // Checks only after a clicked app has set the flag; nothing here clears it, so each later
        // return checks again.
        if (ExtensionManager.checkForRewardOnResume)
            checkForReward();

    }

    public static void updateDBOnInstall() {

    }

    class MyJSInterface {
        @JavascriptInterface
        public void loaded() {
            log("Loaded");
            isLoaded = true;
        }

        @JavascriptInterface
        public void onAppClicked(String data) {
            // A null argument skips the analytics event but still sets the reward check for the
            // next resume.
            if (data != null) {
                log("Clicked App : " + data);
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("Clicked", data);
                AnalyticsManager.logExtensionEvent("OFFER_WALL", dictionaryKeyValue, false);
            }
            ExtensionManager.checkForRewardOnResume = true;
//            Use this to check for reward
        }
    }

}
