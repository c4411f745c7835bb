/*
 * Keeps one shared registry of promo views keyed by the URL each was built from: loadPromoAdView
 * creates and stores a view, and getWebView finds it again by that same URL.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class PromoAdViewManager {
    private DictionaryKeyValue cachingDictionary = new DictionaryKeyValue();
    private static PromoAdViewManager instance;

    private PromoAdViewManager() {

    }

    /**
     * Creates the instance on first call; later calls return the same object together with its
     * cache.
     */
    public static PromoAdViewManager getInstance() {
        if (instance == null)
            instance = new PromoAdViewManager();
        return instance;
    }

    /**
     * The string NA means there is no promo, so null is returned and nothing is cached. Otherwise
     * a new view is built on every call, starting its page load at once, and stored under the URL.
     * url must not be null, because equals is called on it.
     */
    public PromoAdViewSS loadPromoAdView(String url) {
        if (url.equals("NA"))
            return null;
        PromoAdViewSS promoAdView = new PromoAdViewSS(url);
        cachingDictionary.put(url, promoAdView);
        return promoAdView;
    }

    /**
     * The lookup key is the URL that was passed to loadPromoAdView.
     */
    public PromoAdViewSS getWebView(String id) {
        return (PromoAdViewSS) cachingDictionary.get(id);
    }
}
