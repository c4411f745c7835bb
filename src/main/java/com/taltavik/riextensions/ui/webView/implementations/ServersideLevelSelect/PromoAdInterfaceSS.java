/*
 * Exposes native actions to the promo page's JavaScript; PromoAdViewSS registers it under the name
 * Android before the page loads. Dialog, URL and analytics requests are handled here, and the rest
 * pass their arguments unchanged to the view's current ClientEventListener. That listener field is
 * read fresh on each call, so a listener set or cleared later takes effect at once. Bridge methods
 * run on the WebView's JavaScript thread, not the UI thread, so forwarded calls reach the listener
 * on that background thread; closeAd reaches code that posts its own work to the UI thread.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterfaceSS {
    PromoAdViewSS promoAdViewSS;

    public PromoAdInterfaceSS(PromoAdViewSS promoAdViewSS) {
        this.promoAdViewSS = promoAdViewSS;
    }

    /**
     * Shows a native option dialog with the page's header, details and button labels; any failure
     * is printed rather than thrown back into the page's script.
     */
    @JavascriptInterface
    public void showMessage(String header, String details, final String[] Buttons, boolean flag) {
        try {
            PlatformUtilities.showOptionDialogue(1, header, details, Buttons, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openURL(String url) {
        Utility.openURL(url);
    }

    /**
     * Lets the page dismiss itself; PromoAdViewSS.closeAd acts only while the promo is showing and
     * removes the view on the UI thread.
     */
    @JavascriptInterface
    public void closeAd() {
        try {
            promoAdViewSS.closeAd();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Logs an analytics event whose parameters arrive as a JSON object string. parseJSON flattens
     * that string into a dictionary, and if it does not parse, the event is still logged with no
     * parameters. The "" + eventName concatenation turns a null name into the text null instead of
     * failing.
     */
    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String dictionaryString) {
        Debug.print("<PromoAd> " + eventName);
        Debug.print("<PromoAd> " + dictionaryString);
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        parseJSON(dictionaryString, dictionaryKeyValue);
        AnalyticsManager.logExtensionEvent("" + eventName, dictionaryKeyValue, false);
    }

    /**
     * From here on, each bridge method only forwards the same arguments to the listener and does
     * nothing when no listener is set. None of them returns a value to the page; the host can send
     * values back by running script through PromoAdViewSS.evaluateJavaScript.
     */
    @JavascriptInterface
    public void playMusic(String soundName) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.playMusic(soundName);
    }

    @JavascriptInterface
    public void playSound(String soundName) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.playSound(soundName);
    }

    @JavascriptInterface
    public void playPressed(String levelName, String levelData) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.playPressed(levelName, levelData);
    }

    @JavascriptInterface
    public void downloadPressed(String levelName) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.downloadPressed(levelName);
    }

    @JavascriptInterface
    public void unlockPressed(String zoneName, String unlockMethod, int value, int zoneIndex) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.unlockPressed(zoneName, unlockMethod, value, zoneIndex);
    }

    @JavascriptInterface
    public void showRewardedAd(String packageThemeName, String orderId) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.showRewardedAd(packageThemeName, orderId);
    }

    /**
     * The page's single argument arrives at the listener as its packageThemeName parameter.
     */
    @JavascriptInterface
    public void showInterstitialAd(String orderId) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.showInterstitialAd(orderId);
    }

    @JavascriptInterface
    public void downloadAd(String bundleId) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.downloadAd(bundleId);
    }

    @JavascriptInterface
    public void getValues(String keys) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.getValues(keys);
    }

    @JavascriptInterface
    public void triggerMethodInvocation(String key, String value) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.triggerMethodInvocation(key, value);
    }

    @JavascriptInterface
    public void deleteBundle(String bundleId) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.deleteBundle(bundleId);
    }

    @JavascriptInterface
    public void saveData(String key, String value) {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.saveData(key, value);
    }

    @JavascriptInterface
    public void onBackKey() {
        if (promoAdViewSS.clientEventListener != null)
            promoAdViewSS.clientEventListener.onBackKey();
    }

    /**
     * Copies each top-level key of a JSON object into the dictionary, trimming the key and turning
     * every value into its string form. For example, {"level": 3, "won": true} becomes level="3"
     * and won="true", and a nested object becomes its JSON text. A parse error is printed and
     * leaves the dictionary empty.
     */
    private void parseJSON(String json, DictionaryKeyValue dictionary) {
        try {
            JSONObject res = new JSONObject(json);
            Iterator<String> keys = res.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Debug.print("<PromoAd> putting param key " + ("" + key).trim());
                Debug.print("<PromoAd> putting param value " + res.get(key));
                dictionary.put(("" + key).trim(), "" + res.get(key));
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();

        }
    }

}
