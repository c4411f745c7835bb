package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The game's side of AdManager: told when ads load, fail, show, return, and when the user is to
 * be rewarded or skipped a rewarded video.
 */
public interface AdManagerEvents {
    void onAdDownloadEvent(String place);

    void onAdDownloadFailed(String place);

    void onNativeAdDownloadEvent(DictionaryKeyValue dictionaryKeyValue);

    void onAdShownEvent();

    void onReturnFromAdEvent();

    void onReturnFromAdTimeout();

    void onReturnFromNativeAdEvent();

    void onSkipUserEvent();

    void onRewardUserEvent();
}
