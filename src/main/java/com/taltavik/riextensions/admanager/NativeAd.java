/*
 * Base for native ads placed inside the game screen. Subclasses add, resize, hide and remove the
 * view. showAdView and removeLayoutOnViewChange also record the shared native ad state in
 * AdManager.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public abstract class NativeAd extends Ad {
    public String spotName;
    public boolean isVideo=false;

    public abstract void customEvent(String customevent);

    public abstract void addViewInScreen(float x, float y, float width, float height);

    public abstract void updateAdSize(float width, float height);

    public abstract void updateAdView(float x, float y);

    public abstract void removeViewFromScreen();

    public abstract void hideLayout();

    public abstract void unhideLayout();

    public abstract void onReturnFormNativeAd();

    public abstract void nativeAdLoaded(DictionaryKeyValue dict);

    public void deallocate(){};
    /**
     * Sets the state to showing before the view is added, so the state reads showing even if
     * adding the view throws.
     */
    public void showAdView(float x, float y, float width, float height) {
        AdManager.setNativeAdState(AdManager.AdStates.showing);
        addViewInScreen(x, y, width, height);
    }

    /**
     * Sets the state to notshowing first, then removes the view.
     */
    public void removeLayoutOnViewChange() {
        AdManager.setNativeAdState(AdManager.AdStates.notshowing);
        removeViewFromScreen();
    }

    /**
     * Reports false for every native ad; its showing state is recorded through
     * AdManager.setNativeAdState instead.
     */
    @Override
    public boolean isShown() {
        return false;
    }
}
