/*
 * Exposes native actions to the promo page's JavaScript. PromoAdView binds a new instance under
 * the name Android on every load, so page script calls these methods to open links, close the
 * promo, show a dialog, log analytics and resize a native ad. Calls arrive off the UI thread, so
 * resizing posts its view changes to the UI thread, and closing goes through PromoAdView.closeAd,
 * which does its own posting.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface
{
    @JavascriptInterface
    public void openURL(String url)
    {
        Utility.openURL(url);
    }

    @JavascriptInterface
    public void closeAd()
    {
        PromoAdView.instance.closeAd();
    }

    @JavascriptInterface
    public void showMessage(String title,String message,String[] buttons)
    {
        try
        {
            // Errors from building the dialog are printed and swallowed, so a bad call from the
            // page does not propagate back into the WebView.
            PlatformUtilities.showOptionDialogue(1, title, message, buttons, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void logAnalyticsEvent(String eventName,String dictionary)
    {
        Debug.print("<PromoAd> "+eventName);
        Debug.print("<PromoAd> "+dictionary);
        DictionaryKeyValue params = new DictionaryKeyValue();
        // The JSON text is flattened into string key/value pairs; if it fails to parse, the event
        // is still logged with whatever pairs were added before the failure.
        parseJSON(dictionary,params);
        AnalyticsManager.logServerEvent(""+eventName,params,false);
    }

    @JavascriptInterface
    public void resizeNativeAd(String size)
    {
        try {
            // Expects "width,height" in game units; a missing part or a non-number throws, and the
            // outer catch silently ignores the call.
            float width = Float.parseFloat(size.split(",")[0]);
            float height = Float.parseFloat(size.split(",")[1]);
            // Each scale converts game units to physical screen pixels: a 1920-pixel screen with a
            // 1280-unit game width gives 1.5, so width 400 becomes a 690-pixel container (600 +
            // 90) and a 560-pixel ad (600 - 40).
            final float SCALE_FACTOR_WIDTH = (float) Utility.getScreenWidthIncludingNonUIArea() / Utility.getGameScreenWidth();
            final float SCALE_FACTOR_HEIGHT = (float) Utility.getScreenHeightIncludingNonUIArea() / Utility.getGameScreenHeight();

            final float finalWidth = width;
            final float finalHeight = height;
            if(PromoAnimationManager.nativeAdsList!=null && PromoAnimationManager.nativeAdsList.size()>0) {
                Utility.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PromoAdView.instance.updatePromoSize(finalWidth * SCALE_FACTOR_WIDTH + 90, finalHeight * SCALE_FACTOR_HEIGHT + 85);
                            PromoAnimationManager.nativeAdsList.get(0).updateAdSize(finalWidth * SCALE_FACTOR_WIDTH-40, finalHeight * SCALE_FACTOR_HEIGHT-0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }catch (Exception e1){}
    }

    private void parseJSON(String dictionaryToParse, DictionaryKeyValue kv)
    {
        try
        {
            JSONObject jsonDictionary = new JSONObject(dictionaryToParse);
            Iterator<?> keys = jsonDictionary.keys();

            while (keys.hasNext())
            {
                Object key = keys.next();
                Debug.print("<PromoAd> "+"putting param key " + ("" + key).trim());
                Debug.print("<PromoAd> "+"putting param value " + jsonDictionary.get((String) key));
                kv.put(("" + key).trim(), "" + jsonDictionary.get((String) key));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
