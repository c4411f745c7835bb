/*
 * Declares the callbacks through which a promo web page reaches its host app: page requests from
 * the JavaScript bridge, page-finish and error reports from the web client, and script results
 * from evaluateJavaScript. PromoAdViewSS holds one implementation, and every caller skips the call
 * when none is set.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

public interface ClientEventListener {
    public void playSound(String soundName);

    public void playMusic(String soundName);

    public void playPressed(String levelName, String levelData);

    public void downloadPressed(String zoneName);

    public void unlockPressed(String zoneName, String unlockMethod, int value, int zoneIndex);

    public void showRewardedAd(String packageThemeName, String orderId);

    public void showInterstitialAd(String packageThemeName);

    public void getValues(String keys);

    public void saveData(String key, String value);

    public void triggerMethodInvocation(String key, String value);

    public void deleteBundle(String bundleId);

    public void downloadAd(String bundleId);

    public void onBackKey();

    public void onPageFishedLoading(String url);
    /**
     * Receives the failing URL from either error overload in PromoAdWebClientSS.
     */
    public void onReceivedError(String url);

    public void onReceiveValue(String value);
}
