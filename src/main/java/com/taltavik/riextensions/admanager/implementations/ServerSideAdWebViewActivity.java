/*
 * Activity that plays a server-side ad page in a WebView and returns to the game in four cases:
 * the page cancels, back is pressed, a timer runs out, or the user comes back after a clicked
 * link. onCreate reads the url and timer extras, configures the WebView and prepares a Handler
 * runnable. onResume reloads the page and schedules that runnable after timer milliseconds, and
 * onPause removes it. Page script calls MyJSInterface, exposed as "WebView", to cancel, open
 * links, show dialogs and log analytics. An exception in onCreate sets isNotLoaded, which makes
 * the other callbacks skip the WebView.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerSideAdWebViewActivity extends Activity {
    private WebView webView;

    String url;
    /**
     * Delay in milliseconds before returnRunnable ends the ad; Bundle.getInt yields 0 when the
     * extra is absent.
     */
    int timer;
    Handler handler;
    Runnable returnRunnable;
    /**
     * Set when videoClicked opens a link, so the next onResume returns to the game.
     */
    private boolean urlOpened;
    /**
     * True when onCreate threw; onPause, onResume and returnToGame then skip the WebView, the
     * handler and finish().
     */
    boolean isNotLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.server_ad_webview);


            try {
                url = getIntent().getExtras().getString("url");
                timer = getIntent().getExtras().getInt("timer");
            } catch (Exception e) {
                e.printStackTrace();
                // If the extras cannot be read, the ad is ended at once; a null url then makes
                // url.contains throw below, which sets isNotLoaded.
                returnToGame();
            }

            webView = (WebView) findViewById(R.id.serverAdWebview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new MyJSInterface(), "WebView");
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setWebChromeClient(new WebChromeClientCustomPoster());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    log("Page Started :" + url);
                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    log("Error : " + error);

                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    log("HTTP Error : " + errorResponse);
                }
            });

            // A path containing "serverAdLocal" gets the file scheme prefixed, so the WebView
            // loads it from local storage.
            if (url.contains("serverAdLocal"))
                url = "file://" + url;

            log("webView.loadUrl() : " + url);
            webView.loadUrl(url);
            handler = new Handler();
            // Created last, so if anything above throws, handler stays null and isNotLoaded guards
            // the later callbacks.
            returnRunnable = new Runnable() {
                @Override
                public void run() {
                    returnToGame();
                }
            };
        } catch (Exception e) {
            isNotLoaded = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isNotLoaded) {
            webView.onPause();
            handler.removeCallbacks(returnRunnable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isNotLoaded) {
            webView.onResume();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            // Reloads the page on every resume, so coming back to the activity restarts the ad
            // page.
            webView.loadUrl(url);
            // Restarts the auto-return countdown; onPause removes it, so each resume gets the full
            // timer again.
            handler.postDelayed(returnRunnable, timer);
        }


        // Coming back after videoClicked opened a link ends the ad, and this check runs even when
        // isNotLoaded is set.
        if (urlOpened) {
            returnToGame();
            urlOpened = false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToGame();
    }

    public void returnToGame() {
        // The return event is sent even when setup failed, but the activity finishes here only if
        // it loaded.
        AdManager.onReturnFromAdEvent();
        if (!isNotLoaded) {

            deallocate();
            finish();
        }


    }

    private void deallocate() {

    }

    private void openURL(String url) {
        Utility.openURL(url);
        urlOpened = true;
    }

    private void log(String msg) {
        System.out.println("<SERVER_AD>" + msg);
    }

    private class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 10x10 blank bitmap replaces the WebView's default video poster.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    class MyJSInterface {

        @JavascriptInterface
        public void cancel() {
            log("CANCEL CLICKED");
            returnToGame();
        }

        @JavascriptInterface
        public void videoClicked(String url) {
            log("VIDEO CLICKED");
            ServerSideAdWebViewActivity.this.openURL(url);
        }

        @JavascriptInterface
        public void videoEnded() {
            log("Video Ended");
        }

        @JavascriptInterface
        public void openURL(String url) {
            // Opens the link without setting urlOpened, so the ad stays open when the user
            // returns.
            Utility.openURL(url);
        }

        @JavascriptInterface
        public void showMessage(String id, String msg, String[] options) {
            try {
                // Exceptions from showing the dialog are printed and are not passed back to the
                // page.
                PlatformUtilities.showOptionDialogue(1, id, msg, options, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void logAnalyticsEvent(String identifier, String data) {
            Debug.print("<ServerSideAdWebView> " + identifier);
            Debug.print("<ServerSideAdWebView> " + data);
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            // The JSON payload is flattened into string pairs; malformed JSON makes the JSONObject
            // constructor throw, so the event is logged with an empty dictionary.
            parseJSON(data, dictionaryKeyValue);
            AnalyticsManager.logExtensionEvent(identifier + "", dictionaryKeyValue, false);

        }

        private void parseJSON(String data, DictionaryKeyValue paramsDictionary) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    Debug.print("<ServerSideAdWebView> putting param key " + key.toString().trim());
                    Debug.print("<ServerSideAdWebView> putting param value " + jsonObject.get(key.toString()));
                    // Keys are trimmed when stored but looked up untrimmed; values, including
                    // nested objects and arrays, are stored as their string form.
                    paramsDictionary.put(key.toString().trim(), jsonObject.get(key.toString()) + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
