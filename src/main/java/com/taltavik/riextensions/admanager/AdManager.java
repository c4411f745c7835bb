/*
 * Caches one ad per spot name and decides which ad network fills it by walking ordered lists of
 * AdServerProperties, the waterfalls. The waterfalls are hardcoded in initOrders and then overlaid
 * by the server JSON in init. A download reserves its spot with a String placeholder, tries each
 * network on its own timed thread, and stores the winning Ad or removes the placeholder. Showing
 * takes the Ad out of adsDictionary, runs it on the UI thread, and reports the return through
 * listener callbacks posted to executors. initStatics must run before anything else, because it
 * creates the dictionaries. The executors from initExecutorServices are used without null checks.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobBannerAd;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.BannerAdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookNativeAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.metadata.MetaData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Marker stored in adsDictionary while a spot is downloading; it is recognised by its type
     * (instanceof String), never by its contents.
     */
    protected static final String BLANK = "";
    /**
     * Doubled between spot and country for Chartboost, so that caching and showing use the same
     * placement key.
     */
    protected static final String UNDERSCORE = "_";
    /**
     * Storage key for the persisted interstitial-disabled flag. initOrders reads it, and
     * disableInterstitialAd and enableInterstitialAd write it.
     */
    public static final String DISABLE_ADS = "DisableAdsRIExtension";
    public static final int timeoutLimit = 15;

    public static String INTERSTITIAL_CLICKED = "ri_interstitial_clicked";
    public static String REWARDED_CLICKED = "ri_rewarded_clicked";

    /**
     * Minimum seconds between two interstitials. Example: last interstitial returned 40 s ago, so
     * 40 < 60 and showAd skips the ad with onReturnTimeout.
     */
    public static int ad_interval = 60;
    /**
     * Seconds that must pass after ExtensionManager.sessionStartTime before the first interstitial
     * of a session. It is 0 unless assigned, so there is no delay by default.
     */
    public static int perSessionFirstAdTime;
    /**
     * Download threads poll this every second and start only once it is true. init sets it even
     * when reading the server orders fails, so those threads fall back to the hardcoded orders.
     */
    public static boolean isInitialized = false;
    /**
     * Set to showing when a non-banner ad starts to show. While it is showing, every non-native
     * network request waits in downloadAdByNameNewThread.
     */
    private static AdStates currentInterstitialAndRewardedState;
    /**
     * Same gate for native spots, set through setNativeAdState and cleared by
     * onReturnFromNativeAdEvent.
     */
    private static AdStates currentNativeAdState;
    /**
     * Held only in memory; while true, enableInterstitialAd does nothing for the rest of the
     * process.
     */
    private static boolean interstitialDisabledForPurchaser;
    /**
     * When true, downloadAd ignores non-video spots and showAd rejects start, middle and end
     * spots.
     */
    private static boolean disableInterstitialAd;
    /**
     * Set by showAd for each request. The return handlers restart the interval clock only when it
     * is interstitialAd or video.
     */
    private static AdType currentAdType;
    /**
     * Milliseconds since epoch, set when an interstitial or video returns. It starts at 0, so the
     * first interval check always passes.
     */
    private static long previousInterstitialShownTime;
    /**
     * Per spot: absent, meaning nothing cached; the BLANK String, meaning downloading; or an Ad,
     * meaning ready to show. All status checks depend on these three states.
     */
    private static DictionaryKeyValue adsDictionary;
    /**
     * Maps an interstitial spot name to its waterfall. _downloadAd looks spots up here by exact
     * name.
     */
    private static DictionaryKeyValue interstitialOrderDictionary;
    /**
     * Maps a waterfall entry's network name to the Ad implementation Class that downloadAdByName
     * instantiates.
     */
    private static DictionaryKeyValue bindingDictionary;
    private static AdManagerEvents listener;

    /**
     * Waterfalls shared by every spot of their kind. The AdServerProperties objects in them keep
     * cache counts and flags between downloads.
     */
    private static AdServerProperties[] videoAdsOrder;
    private static AdServerProperties[] nativeAdsOrder;
    private static AdServerProperties[] bannerAdsOrder;

    /**
     * Read only by setBindings, which runs inside init. Consent therefore has to be set before
     * init to change which networks are bound.
     */
    private static boolean userConsent = true;
    /**
     * Runs listener return and reward callbacks off the caller's thread.
     */
    private static ExecutorService adCallbacks;
    /**
     * Runs impression analytics so that showing an ad does not wait on logging.
     */
    private static ExecutorService adEventLogger;
    /**
     * One worker, so queued downloads run one waterfall at a time.
     */
    private static ExecutorService downloadAdSingleThreadExecutorService;
    /**
     * Waits for init and reserves spots before handing work to the single-thread executor.
     */
    private static ExecutorService downloadAdExecutorService;

    /**
     * Dropping a spot's placeholder or ad lets the next downloadAd for it reserve the spot again.
     */
    public static void removeAd(String spot) {
        adsDictionary.remove(spot);
    }

    public static AdStates getCurrentInterstitialAndRewardedState() {
        return currentInterstitialAndRewardedState;
    }

    /**
     * Order matters: the states are reset, each ad library is initialised, the bindings are set
     * from userConsent, and only then are the server orders merged over the hardcoded ones. A
     * failure in the inner block still marks the manager initialised. A failure before it leaves
     * isInitialized unchanged.
     */
    public static void init() {
        try {
            EventLogger.logEvent("RI_AdManagerInit");
            currentInterstitialAndRewardedState = AdStates.notshowing;
            currentNativeAdState = AdStates.notshowing;
            initAdLibraries();
            setBindings();
            try {
                // Adds to or replaces the hardcoded waterfalls with the ones in
                // ExtensionManager.serverFeedbackJSON.
                AdManager.getOrdersFromServer();
                InitTracker.onModuleInitSuccessful("AdManager");
                isInitialized = true;
            } catch (Exception e) {
                InitTracker.onModuleFailedToInit("AdManager");
                isInitialized = true;
                Debug.printException("AdManager->init->thread", e);
                Utility.reportError("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            InitTracker.onModuleFailedToInit("AdManager");
            Debug.printException("AdManager->init", e);
            Utility.reportError("AdManager->init", e);
        }
        EventLogger.logEvent("RI_AdManagerInitCompleted");
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. Each field is nulled afterwards,
     * so submitting to it throws NullPointerException until initExecutorServices runs again.
     */
    private static void shutDownExecutorServices() {
        if (adEventLogger != null) {
            if (!adEventLogger.isShutdown())
                adEventLogger.shutdownNow();
            adEventLogger = null;
        }
        if (adCallbacks != null) {
            if (!adCallbacks.isShutdown())
                adCallbacks.shutdownNow();
            adCallbacks = null;
        }
        if (downloadAdSingleThreadExecutorService != null) {
            if (!downloadAdSingleThreadExecutorService.isShutdown())
                downloadAdSingleThreadExecutorService.shutdownNow();
            downloadAdSingleThreadExecutorService = null;
        }
        if (downloadAdExecutorService != null) {
            if (!downloadAdExecutorService.isShutdown())
                downloadAdExecutorService.shutdownNow();
            downloadAdExecutorService = null;
        }
    }

    /**
     * The name of the preference is read from idsDictionary under gameMusicKey. The stored value
     * defaults to "true", and the result is its negation. Example: the stored "false" gives muted
     * = true. A missing key or any exception gives false.
     */
    private static boolean isGameMuted() {
        try {
            if (ExtensionManager.idsDictionary.containsKey("gameMusicKey")) {
                String musicKey = ExtensionManager.idsDictionary.get("gameMusicKey").toString();
                return !Boolean.parseBoolean(Utility.getGamePreference(true).getString(musicKey, "true"));
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Video spots bypass the interstitial-disabled flag. The early duplicate checks run only after
     * init; before it, reserveSpot does the same check on the worker thread.
     */
    public static void downloadAd(String spot) {
        if (!spot.startsWith("video") && disableInterstitialAd) {
            Debug.print(" Interstitial Ads are disabled ");
            return;

        }
        if (isInitialized) {
            if (isDownloaded(spot)) {
                return;
            }
            if (isDownloading(spot)) {
                return;
            }
        }

        // The config is read on every call, so the download path can change at runtime.
        boolean isDownloadOneAdAtATimeEnabled = AppInitializeConfig.getInstance().downloadOneAdAtATime;

        if (!isDownloadOneAdAtATimeEnabled) {
            try {
                useMultiThreadDownload(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                downloadOneAdAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the work into two stages. A pool thread blocks until init and reserves the spot, and
     * the single-thread executor then runs the waterfall. This keeps the single download thread
     * from being tied up while init is still pending.
     */
    private static void downloadOneAdAtATime(final String spot) {
        logDebug("downloadOneAdAtATime " + spot);
        downloadAdExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                logDebug("downloadAdExecutorService start " + spot);
                if (!isInitialized) {
                    Debug.print("Admanager:" + spot + ": (waiting for init to finish)");
                }
                // Polls every second with no upper bound.
                while (!isInitialized) {
                    Utility.sleepThread(1000);
                }
                // False means the spot already holds an ad or a placeholder, so this request is
                // dropped.
                if (!reserveSpot(spot))
                    return;


                try {
                    // The BLANK string marks the spot as downloading. It is put by reserveSpot before
                    // the work is queued so repeated calls see isDownloading and return.

                    downloadAdSingleThreadExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            logDebug("downloadAdSingleThreadExecutorService start " + spot);
                            _downloadAd(spot);
                            logDebug("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });

                } catch (Exception e) {
                    // If the hand-off fails, for example because submit is rejected after
                    // shutdown, the placeholder is removed so the spot is not stuck as
                    // downloading.
                    if (adsDictionary.get(spot) != null)
                        adsDictionary.remove(spot);
                    Debug.printException("AdManager->downloadAd:" + spot, e);
                    Utility.reportError("AdManager->downloadAd" + spot, e);
                }

                logDebug("downloadAdExecutorService end " + spot);
            }
        });
    }

    private static void logDebug(String debug) {
        Debug.print("<<AdManager>> " + debug);
    }

    /**
     * The check and the placeholder put happen under the class lock, so two threads cannot reserve
     * the same spot. A video spot also waits while video1 or video2 is downloading or cached.
     * Example: video1 is cached and video2 is requested, so the loop retries every second until
     * video1 is shown and removed. The sleep sits outside the lock so other spots can proceed.
     */
    private static boolean reserveSpot(String spot) {
        while (true) {
            synchronized (AdManager.class) {
                if (isDownloaded(spot) || isDownloading(spot))
                    return false;
                // Non-video spots are reserved at once. Video spots are reserved only when neither
                // video1 nor video2 is busy.
                if (!spot.startsWith("video") || !(isDownloading("video1") || isDownloaded("video1") || isDownloading("video2") || isDownloaded("video2"))) {
                    adsDictionary.put(spot, BLANK);
                    return true;
                }
            }
            Utility.sleepThread(1000);
        }
    }

    /**
     * Chooses the waterfall by spot name: a "video" prefix, a "nativeAd" prefix, "bannerAd"
     * anywhere in the name, or else the interstitial order stored under the exact spot. Each kind
     * gets two passes. The first honours cache counts. The second, run only when the first returns
     * null, retries networks that were skipped for their count.
     */
    private static void _downloadAd(String spot){
        try {
            Ad downloadAd = null;
            if (spot.startsWith("video")) {
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                downloadAd = downloadAdByOrder(spot, videoAdsOrder, true);
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                //Download without cache count waterfall
                if (downloadAd == null) {
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    downloadAd = downloadAdByOrder(spot, videoAdsOrder, false);
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            } else if (spot.startsWith("nativeAd")) {
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall(native)===============");
                downloadAd = downloadAdByOrder(spot, nativeAdsOrder, true);
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall complete(native)===============");
                //Download without cache count waterfall
                if (downloadAd == null) {
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall(native)===============");
                    downloadAd = downloadAdByOrder(spot, nativeAdsOrder, false);
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall complete(native)===============");
                }
            } else if (spot.contains("bannerAd")) {
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall(banner)===============");
                downloadAd = downloadAdByOrder(spot, bannerAdsOrder, true);
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall complete(banner)===============");
                //Download without cache count waterfall
                if (downloadAd == null) {
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall(banner)===============");
                    downloadAd = downloadAdByOrder(spot, bannerAdsOrder, false);
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall complete(banner)===============");
                }
            } else {
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                downloadAd = downloadAdByOrder(spot, (AdServerProperties[]) interstitialOrderDictionary.get(spot), true);
                Debug.print("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                //Download without cache count waterfall
                if (downloadAd == null) {
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    downloadAd = downloadAdByOrder(spot, (AdServerProperties[]) interstitialOrderDictionary.get(spot), false);
                    Debug.print("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }


            // Success replaces the placeholder with the Ad. Failure removes it so that a later
            // downloadAd can try again.
            if (downloadAd != null) {
                adsDictionary.put(spot, downloadAd);
                if (listener != null)
                    listener.onAdDownloadEvent(spot);
            } else {
                adsDictionary.remove(spot);
                if (listener != null)
                    listener.onAdDownloadFailed(spot);

                Debug.print("Admanager:" + spot + ": (download failed!!!)");
            }

        } catch (Exception e) {
            // Any exception, for instance from a waterfall that could not be found, clears the
            // spot's entry, so the spot does not stay marked as downloading.
            if (adsDictionary.get(spot) != null)
                adsDictionary.remove(spot);
            Debug.printException("AdManager->downloadAd->thread:" + spot, e);
            Utility.reportError("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    /**
     * Each call gets its own thread, so different spots download in parallel.
     */
    private static void useMultiThreadDownload(final String spot) {
        new Thread() {
            @Override
            public void run() {
                if (!isInitialized) {
                    Debug.print("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while (!isInitialized) {
                    Utility.sleepThread(1000);
                }

                // The flag is read again after the wait. If it was switched on meanwhile, the
                // request goes to the queued path instead.
                boolean isDownloadOneAdAtATimeEnabled = AppInitializeConfig.getInstance().downloadOneAdAtATime;
                if (isDownloadOneAdAtATimeEnabled) {
                    downloadOneAdAtATime(spot);
                    return;
                }

                if (!reserveSpot(spot))
                    return;
                try {
                    _downloadAd(spot);
                } catch (Exception e) {
                    if (adsDictionary.get(spot) != null)
                        adsDictionary.remove(spot);
                    Debug.printException("AdManager->downloadAd:" + spot, e);
                    Utility.reportError("AdManager->downloadAd" + spot, e);
                }
            }
        }.start();
    }

    /**
     * Sends the given event with network, spot and country to analytics.
     */
    public static void logAdClickedEvent(String eventName, float timePassed, String networkName, String spot) {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("NetworkName", networkName);
        dictionaryKeyValue.put("spot", spot);
        dictionaryKeyValue.put("country", ExtensionManager.country);
        AnalyticsManager.logExtensionEvent(eventName, dictionaryKeyValue, false);
    }

    /**
     * Logged once per network request, before cacheAd is called, including the connectivity state.
     */
    private static void logAdRequestEvent(String networkName, String spot) {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("NetworkName", networkName);
        dictionaryKeyValue.put("spot", spot);
        dictionaryKeyValue.put("country", ExtensionManager.country);
        dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
        AnalyticsManager.logExtensionEvent("ri_ad_request", dictionaryKeyValue, false);
    }

    /**
     * Records the network's own failure code and reason next to Wi-Fi and internet state.
     */
    private static void logAdRequestFailed(Ad ad, String networkName, String spot) {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("NetworkName", networkName);
        dictionaryKeyValue.put("spot", spot);
        dictionaryKeyValue.put("country", ExtensionManager.country);
        dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
        dictionaryKeyValue.put("isWiFiConnected", Utility.isWiFiConnected());
        dictionaryKeyValue.put("reason_code", ad.getFailureCode());
        dictionaryKeyValue.put("reason_message", ad.getFailureReason());
        AnalyticsManager.logExtensionEvent("ri_ad_request_failed", dictionaryKeyValue, false);
    }


    /**
     * Waits on a new thread, polling each second, until the spot stops being a placeholder. It
     * then shows the ad directly. This skips showAd's disabled, first-ad and interval checks. If
     * the download failed and the entry is gone, nothing is shown and no callback is sent.
     */
    public static void showAdOnCache(final String spot) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (adsDictionary.get(spot) instanceof String) {
                            Debug.print("Admanager:" + spot + ": (waiting for download to finish)");
                        }
                        while (adsDictionary.get(spot) != null && adsDictionary.get(spot) instanceof String) {
                            Utility.sleepThread(1000);
                        }
                        if (adsDictionary.get(spot) == null) {
                            return;
                        }
                        showAd_callMeOnAnyThread(spot);
                    } catch (Exception e) {
                        // Hands control back to the game when something throws after the wait has
                        // started.
                        if (listener != null) {
                            _onReturnFromAdEvent();
                        }
                        Debug.printException("AdManager->showAd->thread:" + spot, e);
                        Utility.reportError("AdManager->showAd->thread:" + spot, e);
                    }
                }

            }.start();
        } catch (Exception e) {
            Debug.printException("AdManager->showAd->Dispatcher:" + spot, e);
            Utility.reportError("AdManager->showAd->Dispatcher:" + spot, e);
        }
    }

    /**
     * Spots whose names contain start, middle or end are treated as interstitials. Before showing,
     * they must pass the disabled flag, the per-session first-ad delay and the interval since the
     * last one. Video spots and other spots skip these checks.
     */
    public static void showAd(final String spot) {
        try {
            long currentTimeStampMilliSeconds = System.currentTimeMillis();
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                if (isInterstitialAdDisabled()) {
                    if (listener != null) {
                        // The listener is still told the ad is over, so the game does not wait for
                        // an ad that will never appear.
                        _onReturnFromAdEvent();
                        currentInterstitialAndRewardedState = AdStates.notshowing;
                    }
                    return;
                }
                currentAdType = AdType.interstitialAd;
                // Example: sessionStartTime was 25 000 ms ago, giving 25 s; with
                // perSessionFirstAdTime 30 the ad is skipped.
                long currentSessionDuration = (currentTimeStampMilliSeconds - ExtensionManager.sessionStartTime) / 1000L;
                if (currentSessionDuration < perSessionFirstAdTime) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + perSessionFirstAdTime + " current interval" + currentSessionDuration);
                    // Resetting the type before onReturnTimeout keeps a skipped ad from restarting
                    // the interval clock.
                    currentAdType = AdType.others;
                    onReturnTimeout();
                    return;
                }

                long sinceLastAdDuration = (currentTimeStampMilliSeconds - previousInterstitialShownTime) / 1000L;
                if (sinceLastAdDuration < ad_interval) {
                    currentAdType = AdType.others;
                    onReturnTimeout();
                    return;
                }
            } else if (spot.contains("video")) {
                currentAdType = AdType.video;
            } else {
                currentAdType = AdType.others;
            }


            // A spot that is still downloading or empty returns without any listener callback.
            if (adsDictionary.get(spot) instanceof String) {
                return;
            }
            if (adsDictionary.get(spot) == null) {
                return;
            }
            if (spot.contains("nativeAd")) {
                //Native ads are not shown here; the cached one is dropped unless ads are disabled
                if (!isInterstitialAdDisabled()) {
                    adsDictionary.remove(spot);
                }
            } else {
                showAd_callMeOnAnyThread(spot);
            }
        } catch (Exception e) {
            onReturnFromAdEvent();
            Debug.printException("AdManager->showAd->thread:" + spot, e);
            Utility.reportError("AdManager->showAd->thread:" + spot, e);
        }
    }
    

    /**
     * Only the BLANK placeholder is a String value, so the type alone tells downloading apart from
     * ready.
     */
    public static boolean isDownloading(String spot) {
        return adsDictionary.get(spot) != null && adsDictionary.get(spot) instanceof String;
    }

    /**
     * True only once _downloadAd has stored a real Ad.
     */
    public static boolean isDownloaded(String spot) {
        return adsDictionary.get(spot) != null && adsDictionary.get(spot) instanceof Ad;
    }

    public static void setListener(AdManagerEvents _listener) {
        listener = _listener;
    }

    /**
     * Recreates the three dictionaries and clears the init and purchaser flags. Every entry point
     * dereferences these dictionaries, so this must run first. The waterfall arrays and the
     * disabled flag are rebuilt by initOrders.
     */
    public static void initStatics() {
        interstitialDisabledForPurchaser = false;
        isInitialized = false;
        adsDictionary = new DictionaryKeyValue();
        interstitialOrderDictionary = new DictionaryKeyValue();
        bindingDictionary = new DictionaryKeyValue();
    }

    /**
     * Drops cached ads and placeholders together. Executors stop only when the remote config asks
     * for it, and a missing config instance leaves them running.
     */
    public static void onExit() {
        adsDictionary.clear();
        interstitialOrderDictionary.clear();
        bindingDictionary.clear();

        if (AppInitializeConfig.getInstance() != null) {
            if (AppInitializeConfig.getInstance().shutDownExecutorsOnDestroy)
                shutDownExecutorServices();
        }
    }

    /**
     * Shuts down any previous pools first, so repeated calls do not leave threads behind.
     */
    public static void initExecutorServices(){
        shutDownExecutorServices();

        adEventLogger = Executors.newFixedThreadPool(3);
        adCallbacks = Executors.newFixedThreadPool(2);
        downloadAdSingleThreadExecutorService = Executors.newSingleThreadExecutor();
        downloadAdExecutorService = Executors.newFixedThreadPool(3);
    }

    public static void initOrders() {
        // The assignment inside the condition both stores the persisted flag and picks the log
        // line. A missing key reads as "false".
        if (disableInterstitialAd = Boolean.parseBoolean(Storage.readData(DISABLE_ADS, "false"))) {
            Debug.print("InterstitialAds disabled");
        } else {
            Debug.print("InterstitialAds enabled");
        }

        // Devices on API level 21 and above get the longer waterfalls that include Unity. Older
        // devices get only AdMob and the server-side entries.
        if (Build.VERSION.SDK_INT >= 21) {
            Debug.print(">>> Getting HardCoded waterFall");
            // Each entry is name, timeout in seconds, max cache count and ad unit ID, in the same
            // order getOrdersFromServer uses. Entries whose ID resolves to null are skipped by
            // downloadAdByName.
            interstitialOrderDictionary.put("start", new AdServerProperties[]{

                    new AdServerProperties("admob", 90, 1, (String) ExtensionManager.idsDictionary.get("admob_start")),
                    new AdServerProperties("unity", 90, 1, (String) ExtensionManager.idsDictionary.get("unity_start")),
                    new AdServerProperties("serverside", 90, 0, "NA"),
            });
            interstitialOrderDictionary.put("middle", new AdServerProperties[]{

                    new AdServerProperties("admob", 90, 1, (String) ExtensionManager.idsDictionary.get("admob_middle")),
                    new AdServerProperties("unity", 90, 1, (String) ExtensionManager.idsDictionary.get("unity_middle")),
                    new AdServerProperties("serverside", 90, 0, "NA")
            });
            interstitialOrderDictionary.put("end", new AdServerProperties[]{

                    new AdServerProperties("serverside", 300, 999, "NA"),
            });

            videoAdsOrder = new AdServerProperties[]{
                    new AdServerProperties("admobVideo", 90, 1, (String) ExtensionManager.idsDictionary.get("admobVideo_unitID")),
                    new AdServerProperties("unityVideo", 90, 1, (String) ExtensionManager.idsDictionary.get("unityVideo_video"))
            };

            // An empty waterfall makes downloadAdByOrder return null on both passes, so native and
            // banner downloads fail until the server supplies orders.
            nativeAdsOrder = new AdServerProperties[]{};
            bannerAdsOrder = new AdServerProperties[]{};
        } else {
            Debug.print(">>> Getting HardCoded waterFall");
            interstitialOrderDictionary.put("start", new AdServerProperties[]{
                    new AdServerProperties("admob", 90, 1, (String) ExtensionManager.idsDictionary.get("admob_start")),
                    new AdServerProperties("serverside", 90, 0, "NA"),
            });
            interstitialOrderDictionary.put("middle", new AdServerProperties[]{

                    new AdServerProperties("admob", 90, 1, (String) ExtensionManager.idsDictionary.get("admob_middle")),
            });
            interstitialOrderDictionary.put("end", new AdServerProperties[]{
                    new AdServerProperties("serverside", 300, 999, "NA"),
            });

            videoAdsOrder = new AdServerProperties[]{
                    new AdServerProperties("admobVideo", 90, 1, (String) ExtensionManager.idsDictionary.get("admobVideo_unitID")),
            };

            nativeAdsOrder = new AdServerProperties[]{};
            bannerAdsOrder = new AdServerProperties[]{};
        }
    }

    /**
     * Prepares each implementation's static state. This must come before setBindings and any
     * download so the classes are ready when instantiated.
     */
    private static void initAdLibraries() {
        AdmobInitHelper._initStatics();
        AudienceNetworkInitializeHelper._initStatics();
        ServersideAd._init();

        //AdmobAd
        AdmobAd._init();

        //UnityAd
        UnityAd._init();

        //Chartboost Video & Chartboost Ads
        ChartboostAd._init();
        ChartboostVideoAd._init();

        AdmobVideoAd._init();
        AdmobNativeAd._init();
        ServerSideNativeAd._init();
        UnityVideoAd._init();

        FacebookAd._init();
        FacebookVideoAd._init();
        FacebookNativeAd._init();
    }

    /**
     * Chartboost gets behavioural or non-behavioural consent. When consent is withheld, Unity's
     * gdpr.consent metadata is also committed as false. userConsent is assigned last, so if a
     * library call throws, the earlier value stays.
     */
    public static void setConsent(boolean consent) {
        try {
            Chartboost.setPIDataUseConsent((Context) ExtensionManager.context, consent ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);

            if (!consent){
                Bundle bundle =new Bundle();
                bundle.putString("npa","1");
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(
                                AdMobAdapter.class,
                                bundle )
                        .build();



                MetaData gdprMetaData = new MetaData((Context) ExtensionManager.context);
                gdprMetaData.set("gdpr.consent", false);
                gdprMetaData.commit();
            }
            AdManager.userConsent = consent;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys must match the "name" values in the waterfalls. Without consent, the three Facebook
     * bindings are removed, so downloadAdByName returns null for those entries and the waterfall
     * moves on.
     */
    private static void setBindings() {
        if (userConsent)
            bindingDictionary.put("facebook", FacebookAd.class);
        else if (bindingDictionary.containsKey("facebook"))
            bindingDictionary.remove("facebook");

        bindingDictionary.put("chartboost", ChartboostAd.class);
        bindingDictionary.put("chartboostVideo", ChartboostVideoAd.class);
        bindingDictionary.put("unity", UnityAd.class);
        bindingDictionary.put("admob", AdmobAd.class);
        bindingDictionary.put("serverside", ServersideAd.class);

        if (userConsent)
            bindingDictionary.put("fbNativeAd", FacebookNativeAd.class);
        else if (bindingDictionary.containsKey("fbNativeAd"))
            bindingDictionary.remove("fbNativeAd");

        bindingDictionary.put("admobNativeAd", AdmobNativeAd.class);
        bindingDictionary.put("serversideNativeAd", ServerSideNativeAd.class);

        if (userConsent)
            bindingDictionary.put("facebookVideo", FacebookVideoAd.class);
        else if (bindingDictionary.containsKey("facebookVideo"))
            bindingDictionary.remove("facebookVideo");

        bindingDictionary.put("unityVideo", UnityVideoAd.class);
        bindingDictionary.put("admobVideo", AdmobVideoAd.class);
        bindingDictionary.put("admobBannerAd", AdmobBannerAd.class);
    }

    /**
     * Banners leave the showing state untouched, so other downloads keep running while a banner is
     * visible. ExtensionManager.context must be an Activity when called off the main thread.
     */
    private static void showAd_callMeOnAnyThread(final String spot) {
        if (spot != null && !spot.contains("banner"))
            currentInterstitialAndRewardedState = AdStates.showing;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            //Current Thread is Main Thread.
            showAd_callMeOnUIThread(spot);
        } else {

            //Current Thread is not Main Thread.
            ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd_callMeOnUIThread(spot);
                }
            });
        }
    }

    /**
     * The entry is cast to Ad. If it is still the placeholder String, the ClassCastException is
     * caught below and the game is returned to. The entry is removed before showing so the spot
     * can be downloaded again.
     */
    private static void showAd_callMeOnUIThread(final String spot) {
        try {
            final Ad ad = (Ad) adsDictionary.get(spot);
            if (ad != null) {
                Debug.print("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                final String adNetworkName = adsDictionary.get(spot).getClass().getSimpleName();

                //Banner ads stay cached after being shown
                if (!spot.contains("bannerAd"))
                    adsDictionary.remove(spot);

                Debug.print("SHOWING AD");
                Debug.print("Show Ad" + ad.getClass().getSimpleName());

                try {
                    adEventLogger.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                                dictionaryKeyValue.put("NetworkName", adNetworkName);
                                dictionaryKeyValue.put("spot", spot);
                                dictionaryKeyValue.put("country", ExtensionManager.country);
                                dictionaryKeyValue.put("cacheTimeInSec", ad.getCacheDurationTimeInSeconds());
                                // Order of the checks matters: a name containing both "video" and
                                // "start" is counted as rewarded.
                                String s = spot.toLowerCase();
                                if (s.contains("video")){
                                    AnalyticsManager.logExtensionEvent("ri_rewarded_impression", dictionaryKeyValue, false);
                                } else if (s.contains("start") || s.contains("middle") || s.contains("end")){
                                    AnalyticsManager.logExtensionEvent("ri_interstital_impression", dictionaryKeyValue, false);
                                } else if (s.contains("native")){
                                    AnalyticsManager.logExtensionEvent("ri_native_impression", dictionaryKeyValue, false);
                                } else if (s.contains("banner")){
                                    AnalyticsManager.logExtensionEvent("ri_banner_impression", dictionaryKeyValue, false);
                                }
                                AnalyticsManager.logExtensionEvent("ri_ad_impression", dictionaryKeyValue, false);
                            } catch (Exception e) {
                                Debug.print(adNetworkName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    // Example: spot start with country US becomes start__US, the same key
                    // downloadAdByName used to cache it.
                    String spotWithCountry = spot + UNDERSCORE + UNDERSCORE + ExtensionManager.country;
                    Debug.print("SPOT WITH COUNTRY CODE : " + spotWithCountry);
                    ad.showAd(spotWithCountry);
                } else {
                    ad.showAd(spot);
                }

                // After the banner is shown, BannerAdManager places it.
                if (spot.contains("banner")) {
                    BannerAdManager.setPosition((BannerAd)ad);
                }


                // isShown is checked off the UI thread. If the ad never reports as shown, it is
                // cancelled and the game is told the ad is over.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            keepAliveAdapters();
                            if (ad != null) {
                                if (!ad.isShown()) {
                                    Debug.print(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                    ad.cancelAd();
                                    // Marked as others so that an ad that never appeared does not
                                    // restart the interval clock.
                                    currentAdType = AdType.others;
                                    onReturnFromAdEvent();
                                }
                            }
                        } catch (Exception e) {
                            Debug.printException("AdManager->ad.isShown:" + spot, e);
                            Utility.reportError("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            } else {
                onReturnFromAdEvent();
            }
        } catch (Throwable e) {
            onReturnFromAdEvent();
            Debug.printException("AdManager->showAd:" + spot, e);
            Utility.reportError("AdManager->showAd:" + spot, e);
        }
    }

    /**
     * Without the server JSON, an event is logged and the hardcoded orders remain. The "ads" array
     * is required, and a JSONException from it propagates to init. Orders parsed before an
     * exception stay applied.
     */
    private static void getOrdersFromServer() throws Exception {
        Debug.print(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");

        if (ExtensionManager.serverFeedbackJSON == null) {
            Debug.print("Failed to get ad orders from server");
            try {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
                AnalyticsManager.logExtensionEvent("serverFeedbackFailed", dictionaryKeyValue, false);
            } catch (Exception e) {

            }
            return;
        }
        //Interstitial Ad
        JSONObject json = ExtensionManager.serverFeedbackJSON;
        JSONArray adsDict = json.getJSONArray("ads");
        // Per entry, maxCacheCount defaults to 999, adUnitId to null and resetCacheCountOnExit to
        // true. The values are read with getString and parsed, so numbers and numeric strings both
        // work.
        int maxCache = 999;
        String adUnitId = null;
        for (int i = 0; i < adsDict.length(); i++) {
            JSONObject obj = adsDict.getJSONObject(i);
            String key = obj.getString("spot");
            JSONArray ordering = obj.getJSONArray("order");
            AdServerProperties[] interstitialOrdering = new AdServerProperties[ordering.length()];
            for (int j = 0; j < interstitialOrdering.length; j++) {
                String interstitialOrder = ordering.getJSONObject(j).getString("name");
                maxCache = 999;
                adUnitId = null;
                int timeoutSecs = Integer.parseInt(ordering.getJSONObject(j).getString("timeout"));
                if(ordering.getJSONObject(j).has("maxCacheCount")){
                    maxCache = Integer.parseInt(ordering.getJSONObject(j).getString("maxCacheCount"));
                }
                if(ordering.getJSONObject(j).has("adUnitId")){
                    adUnitId = ordering.getJSONObject(j).getString("adUnitId");
                }
                Boolean fillerAd = true;
                if(ordering.getJSONObject(j).has("resetCacheCountOnExit")) {
                    fillerAd = Boolean.parseBoolean(ordering.getJSONObject(j).getString("resetCacheCountOnExit"));
                }
                // Interstitial entries carry their spot name as metadata. The video, native and
                // banner entries get an empty spot.
                interstitialOrdering[j] = new AdServerProperties(interstitialOrder, timeoutSecs,maxCache,adUnitId).setAdditionalMetaData(key,fillerAd);
            }
            // Spots in the response replace their hardcoded order, and spots missing from it keep
            // theirs.
            interstitialOrderDictionary.put(key, interstitialOrdering);
        }
        //Video Ads
        if (json.has("videoAds")) {
            JSONArray array = json.getJSONArray("videoAds");
            videoAdsOrder = new AdServerProperties[array.length()];
            for (int i = 0; i < array.length(); i++) {
                String videoAdOrder = array.getJSONObject(i).getString("name");
                maxCache = 999;
                adUnitId = null;
                int timeoutSecs = Integer.parseInt(array.getJSONObject(i).getString("timeout"));
                if(array.getJSONObject(i).has("maxCacheCount")){
                    maxCache = Integer.parseInt(array.getJSONObject(i).getString("maxCacheCount"));
                }
                if(array.getJSONObject(i).has("adUnitId")){
                    adUnitId = array.getJSONObject(i).getString("adUnitId");
                }
                Boolean fillerAd = true;
                if(array.getJSONObject(i).has("resetCacheCountOnExit")) {
                    fillerAd = Boolean.parseBoolean(array.getJSONObject(i).getString("resetCacheCountOnExit"));
                }
                videoAdsOrder[i] = new AdServerProperties(videoAdOrder, timeoutSecs,maxCache,adUnitId).setAdditionalMetaData("",fillerAd);
            }
        }
        // Native Ad
        if (json.has("nativeAds")) {
            JSONArray array = json.getJSONArray("nativeAds");
            nativeAdsOrder = new AdServerProperties[array.length()];
            for (int i = 0; i < array.length(); i++) {
                String nativeAdOrder = array.getJSONObject(i).getString("name");
                maxCache = 999;
                adUnitId = null;
                int timeoutSecs = Integer.parseInt(array.getJSONObject(i).getString("timeout"));
                if(array.getJSONObject(i).has("maxCacheCount")){
                    maxCache = Integer.parseInt(array.getJSONObject(i).getString("maxCacheCount"));
                }
                if(array.getJSONObject(i).has("adUnitId")){
                    adUnitId = array.getJSONObject(i).getString("adUnitId");
                }
                Boolean fillerAd = true;
                if(array.getJSONObject(i).has("resetCacheCountOnExit")) {
                    fillerAd = Boolean.parseBoolean(array.getJSONObject(i).getString("resetCacheCountOnExit"));
                }
                nativeAdsOrder[i] = new AdServerProperties(nativeAdOrder, timeoutSecs,maxCache,adUnitId).setAdditionalMetaData("",fillerAd);
            }
        }

        // The banner parser resets maxCache and adUnitId for each entry before use, so the values
        // passed here do not change its result.
        parseBannerAdsOredering(maxCache, adUnitId, json);
    }

    /**
     * Unlike the other lists, "bannerAds" is an object whose "order" array holds the entries.
     */
    public static void parseBannerAdsOredering(int maxCache, String adUnitId, JSONObject json) throws JSONException {
        // Banner Ads
        if (json.has("bannerAds")) {
            // The array is replaced only when the response contains bannerAds.
            JSONArray array = json.getJSONObject("bannerAds").getJSONArray("order");
            bannerAdsOrder = new AdServerProperties[array.length()];
            for (int i = 0; i < array.length(); i++) {
                String bannerAdOrder = array.getJSONObject(i).getString("name");
                maxCache = 999;
                adUnitId = null;
                int timeoutSecs = Integer.parseInt(array.getJSONObject(i).getString("timeout"));
                if(array.getJSONObject(i).has("maxCacheCount")){
                    maxCache = Integer.parseInt(array.getJSONObject(i).getString("maxCacheCount"));
                }
                if(array.getJSONObject(i).has("adUnitId")){
                    adUnitId = array.getJSONObject(i).getString("adUnitId");
                }
                Boolean fillerAd = true;
                if(array.getJSONObject(i).has("resetCacheCountOnExit")) {
                    fillerAd = Boolean.parseBoolean(array.getJSONObject(i).getString("resetCacheCountOnExit"));
                }
                bannerAdsOrder[i] = new AdServerProperties(bannerAdOrder, timeoutSecs,maxCache,adUnitId).setAdditionalMetaData("",fillerAd);
            }
        }
    }

    /**
     * The flags and counts live on the shared AdServerProperties, so they carry over between
     * downloads. On the consuming pass, every request to an entry with a positive count decrements
     * and saves it, fill or not. An entry reaching 0 is ignored from the next call. Once every
     * entry is ignored, all counts are reset to MAX_CACHE_COUNT. The second pass retries ignored
     * entries without counting, but skips networks that just gave no fill.
     */
    private static Ad downloadAdByOrder(String spot, AdServerProperties adNames[], boolean shouldConsumeAdCache) {
        //Load ads even if all networks are not filled
        if (!shouldConsumeAdCache) {
            // Example: if every network reported no fill in the first pass, a retry is pointless.
            // The flags are cleared for the next download and null is returned.
            boolean allUnfilled = true;
            for (int i = 0; i < adNames.length; i++) {
                if (!adNames[i].isUnfilled) {
                    allUnfilled = false;
                    break;
                }
            }
            if (allUnfilled) {
                for (int i = 0; i < adNames.length; i++) {
                    adNames[i].isUnfilled = false;
                }
                return null;
            }
        } else {
            // The consuming pass always starts with fresh no-fill flags.
            for (int i = 0; i < adNames.length; i++) {
                adNames[i].isUnfilled = false;
            }
        }
        //ALl Cached consumed
        boolean resetAllCache = true;
        for (int j = 0; j < adNames.length; j++) {
            if (!adNames[j].isIgnored) {
                resetAllCache = false;
                break;
            }
        }

        // Example: two entries, both ignored, with counts of 0. Both are reset to their maximum
        // and un-ignored, so this pass tries them again.
        if (resetAllCache) {
            for (int j = 0; j < adNames.length; j++) {
                adNames[j].adCachedCount = adNames[j].MAX_CACHE_COUNT;
                adNames[j].resetCachedCountInStorage();
                adNames[j].isIgnored = false;
                Debug.print("<<NewAd>> Resetting Default Cache count for " + adNames[j].name);
            }

        }

        for (int i = 0; i < adNames.length; i++) {
            // A count that has run out turns into the ignored flag. On the consuming pass this
            // entry is then skipped.
            if (adNames[i].adCachedCount <= 0) {
                Debug.print("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                adNames[i].isIgnored = true;
            }
            Debug.print("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + adNames[i].name);
            Ad ad = null;
            if (adNames[i].isIgnored && shouldConsumeAdCache) {
                ad = null;
                Debug.print("<<CachedCount>> Ad ignored = " + adNames[i].cacheKey + " for spot = " + spot);
            } else {
                if (adNames[i].isIgnored) {
                    Debug.print("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + adNames[i].cacheKey);
                }
                if (shouldConsumeAdCache) {
                    ad = downloadAdByNameNewThread(spot, adNames[i]);
                } else {
                    //First Check if the ad had a fill or not. Only then hit network call for ad again
                    if (!adNames[i].isUnfilled) {
                        ad = downloadAdByNameNewThread(spot, adNames[i]);
                        Debug.print("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + adNames[i].name);
                    }
                }
                //If no fill while loading for secon odering set so no duplicate calls
                if (ad == null) {
                    if (shouldConsumeAdCache) {
                        adNames[i].isUnfilled = true;
                        Debug.print("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + adNames[i].name);
                    }
                }
            }

            Debug.print("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + adNames[i].name + " = " + adNames[i].adCachedCount);
            // The decrement comes before the return, so a filled request uses up one cache count
            // as well.
            if (adNames[i].adCachedCount > 0 && shouldConsumeAdCache) {
                adNames[i].adCachedCount--;
                adNames[i].saveCacheCountInStorage();
                Debug.print("<<NewAd>> Cache Counter After Decreasing for ad " + adNames[i].name + " " + adNames[i].adCachedCount);
            }

            if (ad != null) {
                return ad;
            }
            // Stops the waterfall between networks once the app has exited.
            if (ExtensionManager.isExit) {
                Debug.print("App exited. Cancelling ad download for:" + spot);
                return null;
            }
        }
        return null;
    }

    /**
     * Blocks touch input on the window while a WebView is created and loaded on the UI thread. The
     * elapsed milliseconds are logged as an event, and touch is restored afterwards.
     */
    public static void loadEmptyWebView() {
        Utility.runOnUIThreadWithLogging("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {

                ((Activity) ExtensionManager.context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                long s = System.currentTimeMillis();
                try {
                    WebView w = new WebView((Context) ExtensionManager.context);
                    w.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long diff = System.currentTimeMillis() - s;
                Log.d("WebView", "WebView init diff: " + diff);

                EventLogger.logEvent("WebViewLoadingTime_" + diff + "ms");

                ((Activity) ExtensionManager.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


            }
        });
    }

    /**
     * First waits, polling every 2 s, until no ad of the same kind is on screen. It then runs the
     * network request on its own thread and polls once a second for up to timeoutSecs. Example: a
     * timeout of 90 gives at most about 90 one-second checks. After a timeout, the partly created
     * ad is cancelled and null is returned, while the worker thread keeps running.
     */
    private static Ad downloadAdByNameNewThread(final String spot, final AdServerProperties adProvider) {
        if (spot.contains("native")) {
            while (currentNativeAdState == AdStates.showing) {
                Utility.sleepThread(2000);
            }
        } else {
            while (currentInterstitialAndRewardedState == AdStates.showing) {
                Utility.sleepThread(2000);
            }
        }

        final Wrapp wrapper = new Wrapp();
        new Thread() {
            @Override
            public void run() {
                // downloadAdByName has already put the new Ad into the wrapper before caching.
                // This line then sets the final result, which is null on failure.
                wrapper.ad = downloadAdByName(spot, adProvider, wrapper);
                wrapper.isFinished = true;
            }
        }.start();
        for (int i = 0; i < adProvider.timeoutSecs; i++) {
            Utility.sleepThread(1000);
            if (wrapper.isFinished)
                return wrapper.ad;
            // Leaving early on exit falls into the timeout branch, which cancels the ad and
            // returns null.
            if (ExtensionManager.isExit)
                break;
        }
        if (wrapper.isFinished == false) {
            Debug.print("Time out:" + adProvider.name + ":" + spot);
            if (wrapper.ad != null) {
                wrapper.ad.cancelAd();
            }
            return null;
        } else {
            return wrapper.ad;
        }
    }

    /**
     * An entry without a bound class or without an ad unit ID returns null, and the waterfall
     * moves to the next network. The class is created through its no-argument constructor.
     */
    private static Ad downloadAdByName(String spot, AdServerProperties adProvider, Wrapp wrapper) {
        Object adClass = bindingDictionary.get(adProvider.name);
        String adUnitId = adProvider.adUnitID;
        if (adClass == null) {
            Debug.print("Ad implementation class not found for: " + adProvider.name);
            return null;
        }

        if (adUnitId == null) {
            try {
                Debug.print("Ad Unit ID missing" + adProvider.name + " spot " + spot);
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("NetworkName", adProvider.name);
                dictionaryKeyValue.put("spot", spot);
                dictionaryKeyValue.put("LaunchCount", ExtensionManager.lauchCount);
            } catch (Exception e) {
                Debug.print(adProvider.name + "loading adUnitID missing event failed");
            }
            return null;
        }

        try {
            Ad ad = (Ad) ((Class) adClass).newInstance();
            // Exposed before cacheAd so that a timeout in downloadAdByNameNewThread can cancel
            // this ad.
            wrapper.ad = ad;
            ad.networkName = adProvider.name;
            Debug.print("Caching " + adProvider.name + " ad with spot = " + spot);
            Debug.print("Caching " + adProvider.name + " ad with ID = " + adUnitId);
            if (adProvider.name.contains("chartboost")) {
                // Chartboost placements are keyed by spot plus country, matching the key used when
                // showing.
                spot = spot + UNDERSCORE + UNDERSCORE + ExtensionManager.country;
            }
            logAdRequestEvent(adProvider.name, spot);
            try {
                EventLogger.logEvent("RI_AdManager_cacheAd_" + adProvider.name + "_spot_" + spot);
            } catch (Exception e) { e.printStackTrace();}
            // The implementation's boolean alone decides success. On failure, its failure code and
            // reason are logged.
            boolean cacheFetched = ad.cacheAd(spot, adUnitId);
            if (cacheFetched) {
                Debug.print("Ad loaded : " + adProvider.name + " : " + spot);
                return ad;
            } else {
                logAdRequestFailed(ad, adProvider.name, spot);
            }
            Debug.print("Ad caching failed for:" + adProvider.name);
            return null;
        } catch (Throwable e) {
            Debug.print("Ad caching failed with exception for:" + adProvider.name);
            Debug.printException("adManager->downloadbyName", e);
            return null;
        }
    }

    /**
     * Persisted, so it survives restarts through initOrders.
     */
    public static void disableInterstitialAd() {
        Debug.print(" Interstitial Ads disabled ");
        Storage.saveData(DISABLE_ADS, "true");
        disableInterstitialAd = true;
    }

    /**
     * Not saved to storage. The flag lasts only for this process, but until then it blocks
     * enableInterstitialAd.
     */
    public static void disableInterstitialAdForPurchaser() {
        interstitialDisabledForPurchaser = true;
        disableInterstitialAd = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Does nothing while the purchaser flag is set. Otherwise it persists and clears the disabled
     * flag.
     */
    public static void enableInterstitialAd() {
        if (interstitialDisabledForPurchaser)
            return;
        Debug.print(" Interstitial Ads enabled ");
        Storage.saveData(DISABLE_ADS, "false");
        disableInterstitialAd = false;
    }

    /**
     * Checks on a new thread whether an ad blocker is active and reports the result once. A
     * blocker shows as an ad domain resolving to a local address (0.0.0.0, loopback) or not
     * resolving at all while the internet is connected. Without a connection nothing can be told,
     * and false is reported. The spots, whose ads the caller holds back on a block, are logged
     * with the result.
     */
    public static void detectAdBlocker(final JSONArray domains, final String[] spots, final AdBlockerStatusListener statusListener) {
        new Thread() {
            @Override
            public void run() {
                boolean blocked = false;
                if (Utility.isInternetConnected()) {
                    // Stops at the first domain judged blocked.
                    for (int i = 0; i < domains.length() && !blocked; i++) {
                        try {
                            for (java.net.InetAddress address : java.net.InetAddress.getAllByName(domains.getString(i))) {
                                if (address.isAnyLocalAddress() || address.isLoopbackAddress())
                                    blocked = true;
                            }
                        } catch (java.net.UnknownHostException e) {
                            blocked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                logDebug("Ad blocker detected = " + blocked + " for spots " + java.util.Arrays.toString(spots));
                if (statusListener != null)
                    statusListener.onAdBlockerStatus(blocked);
            }
        }.start();
    }

    public static boolean isInterstitialAdDisabled() {
        return disableInterstitialAd;
    }

    /**
     * Interstitial and video returns restart the interval clock. The listener call is posted to
     * adCallbacks, and the showing state is cleared only when a listener is registered.
     */
    public static void onReturnFromAdEvent() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
            previousInterstitialShownTime = System.currentTimeMillis();
        if (listener != null) {
            _onReturnFromAdEvent();
            currentInterstitialAndRewardedState = AdStates.notshowing;
        }
    }

    /**
     * Like onReturnFromAdEvent, but it also calls onReturnFromAdTimeout directly on the caller's
     * thread. The other callback is posted to an executor, so the two may arrive in either order.
     */
    public static void onReturnTimeout() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
            previousInterstitialShownTime = System.currentTimeMillis();
        if (listener != null) {
            _onReturnFromAdEvent();
            listener.onReturnFromAdTimeout();
            currentInterstitialAndRewardedState = AdStates.notshowing;
        }
    }

    /**
     * Package-private; lets native ad code mark itself on screen so native downloads wait.
     */
    static void setNativeAdState(AdStates state) {
        currentNativeAdState = state;
    }

    /**
     * Closes the promo view first, then lets native downloads run again.
     */
    public static void onReturnFromNativeAdEvent() {
        PromoAdView.instance.closeAd();
        currentNativeAdState = AdStates.notshowing;
    }


    /**
     * Returns the live dictionary, so changes made by callers alter the download and show state.
     */
    public static DictionaryKeyValue getAdsDictionary() {
        return adsDictionary;
    }


    /**
     * Acts only when the remote config enables muting for ads and the game's music preference is
     * off. It then unmutes the music stream. Errors are ignored.
     */
    public static void unmuteSound(Context _context) {
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) {
            return;
        }
        if(isGameMuted()) {
            try {
                AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                am.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same conditions as unmuteSound, but mutes the music stream.
     */
    public static void muteSound(Context _context) {
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) {
            return;
        }
        if(isGameMuted()) {
            try {
                AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                am.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception e) {
            }
        }
    }

    public static void onAdShownEvent() {
        if (listener != null)
            listener.onAdShownEvent();


    }

    /**
     * The listener field is read again when the task runs, so a listener replaced meanwhile gets
     * the call.
     */
    private static void _onReturnFromAdEvent() {
        adCallbacks.submit(new Runnable() {
            @Override
            public void run() {
                if (AdManager.listener != null) {
                    listener.onReturnFromAdEvent();
                }
            }
        });
    }

    public static void onSkipUserEvent() {
        if (listener != null)
            listener.onSkipUserEvent();
    }

    public static void onNativeAdDownloadEvent(DictionaryKeyValue adMap) {
        if (listener != null)
            listener.onNativeAdDownloadEvent(adMap);
    }

    /**
     * Only a video return restarts the interval clock here. The reward callback runs on
     * adCallbacks.
     */
    public static void rewardUser(Ad ad) {
        if (currentAdType == AdType.video)
            previousInterstitialShownTime = System.currentTimeMillis();
        adCallbacks.submit(new Runnable() {
            @Override
            public void run() {
                if (AdManager.listener != null)
                    AdManager.listener.onRewardUserEvent();
            }
        });
    }

    private static void keepAliveAdapters() {
    }

    public static void onAdClick(Ad ad) {
    }

    /**
     * Chosen per showAd call. Only interstitialAd and video affect pacing.
     */
    public enum AdType {
        interstitialAd,
        video,
        others
    }

    /**
     * Gates downloads in downloadAdByNameNewThread while an ad of the same kind is on screen.
     */
    public enum AdStates {
        showing,
        notshowing
    }


}
