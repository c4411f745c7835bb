package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.host.StandInServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRewardedTest {

    private static final String AD = "/adManager/serverside/ad.php";
    /** Spots whose download the listener heard (game threads left by earlier tests may add others). */
    private final List<String> downloaded = new CopyOnWriteArrayList<>();
    private final AtomicInteger rewarded = new AtomicInteger();
    private final AtomicInteger skipped = new AtomicInteger();
    private final AtomicInteger shown = new AtomicInteger();
    private final AtomicInteger returned = new AtomicInteger();
    private final AtomicInteger timedOut = new AtomicInteger();

    /**
     * A rewarded video is downloaded through the waterfall, shown, watched to the end, and the
     * game hears the reward exactly once and no skip.
     */
    @Test
    public void watchedRewardedVideoRewardsOnce() throws Exception {
        startAdManager(null);

        download("video1");
        assertEquals(1, Collections.frequency(downloaded, "video1"));

        AdManager.showAd("video1");
        for (int i = 0; i < 100 && rewarded.get() == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(1, rewarded.get());
        assertEquals(0, skipped.get());
    }

    /**
     * An interstitial is held back, the game going on at once, while the session is younger than
     * the first-ad time, within the interval after the last ad, and once ads are removed. A
     * held-back ad stays cached.
     */
    @Test
    public void interstitialGatesHoldTheAdBack() throws Exception {
        startAdManager(null);
        download("start");

        AdManager.ad_interval = 0;
        ExtensionManager.sessionStartTime = System.currentTimeMillis();
        AdManager.perSessionFirstAdTime = 120;
        AdManager.showAd("start");
        awaitReturn(1);
        assertEquals(1, timedOut.get());
        assertTrue(AdManager.isDownloaded("start"));

        AdManager.perSessionFirstAdTime = 0;
        AdManager.showAd("start");
        awaitReturn(2);
        assertEquals(1, shown.get());
        assertFalse(AdManager.isDownloaded("start"));

        AdManager.ad_interval = 60;
        download("start");
        AdManager.showAd("start");
        awaitReturn(3);
        assertEquals(2, timedOut.get());
        assertEquals(1, shown.get());
        assertTrue(AdManager.isDownloaded("start"));

        AdManager.ad_interval = 0;
        AdManager.disableInterstitialAd();
        try {
            AdManager.showAd("start");
            awaitReturn(4);
            assertEquals(1, shown.get());
            assertTrue(AdManager.isDownloaded("start"));
        } finally {
            AdManager.enableInterstitialAd();
            AdManager.ad_interval = 60;
        }
    }

    /**
     * The backend's waterfall for a spot is walked in its order: a network that fails to load
     * (Unity, with no game key here) hands the spot to the next one.
     */
    @Test
    public void waterfallFallsThroughToTheNextNetwork() throws Exception {
        startAdManager("{\"ads\":[{\"spot\":\"start\",\"order\":["
                + "{\"name\":\"unity\",\"timeout\":\"5\",\"adUnitId\":\"unity-unit\"},"
                + "{\"name\":\"admob\",\"timeout\":\"5\",\"adUnitId\":\"admob-unit\"}]}]}");
        try {
            download("start");
            assertTrue(AdManager.getAdsDictionary().get("start") instanceof AdmobAd);
        } finally {
            ExtensionManager.serverFeedbackJSON = null;
        }
    }

    /**
     * The own-server ad ("end" spot, fallback waterfall) fetches its web page from the server
     * stand-in, shows it in the web view activity, and Back returns to the game. A text ad then
     * shows its text.
     */
    @Test
    public void ownServerAdShowsItsWebPageAndReturns() throws Exception {
        StandInServer.start();
        String webPageAd = StandInServer.answers.get(AD);
        startAdManager(null);
        AdManager.ad_interval = 0;
        // No consent yet: the request carries no device ids (this test gives the phone none).
        boolean consent = ExtensionManager.userConsent;
        ExtensionManager.userConsent = false;
        try {
            download("end");
            AdManager.showAd("end");
            Intent page = shadowOf((Activity) ExtensionManager.context).getNextStartedActivity();
            assertEquals(ServerSideAdWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(new String(Files.readAllBytes(Paths.get(page.getStringExtra("url")))).contains("House ad"));
            Robolectric.buildActivity(ServerSideAdWebViewActivity.class, page).setup().get().onBackPressed();
            awaitReturn(1);

            // An ad of text alone, with its click URL, opens the ad screen with that text.
            StandInServer.answers.put(AD, "{\"render\":[{\"type\":\"text\",\"text\":\"New recipes inside\"}],"
                    + "\"action\":[{\"type\":\"url\",\"url\":\"https://store.example/cafe\",\"action\":\"1\"}],\"beacon\":[]}");
            download("end");
            AdManager.showAd("end");
            Intent text = shadowOf((Activity) ExtensionManager.context).getNextStartedActivity();
            assertEquals(ServerSideAdActivity.class.getName(), text.getComponent().getClassName());
            assertEquals("New recipes inside", text.getStringExtra("text"));
        } finally {
            AdManager.ad_interval = 60;
            ExtensionManager.userConsent = consent;
            StandInServer.answers.put(AD, webPageAd);
        }
    }

    @After
    public void leaveNoListener() {
        AdManager.setListener(null);
    }

    /** Starts the ad manager as the extensions do, with ad units for admob only. */
    private void startAdManager(String backendAnswer) throws Exception {
        ExtensionManager.context = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.listeners = new ArrayList<LifeCycleEventListener>();
        ExtensionManager.idsDictionary = new DictionaryKeyValue();
        ExtensionManager.idsDictionary.put("admobVideo_unitID", "video-unit");
        ExtensionManager.idsDictionary.put("admob_start", "start-unit");
        ExtensionManager.idsDictionary.put("unity_start", "start-unit");
        ExtensionManager.serverFeedbackJSON = backendAnswer == null ? null : new JSONObject(backendAnswer);

        AdManager.initStatics();
        AdManager.initExecutorServices();
        AdManager.initOrders();
        AdManager.init();
        AdManager.setListener(new Events());
    }

    private void download(String spot) throws Exception {
        AdManager.downloadAd(spot);
        for (int i = 0; i < 400 && !AdManager.isDownloaded(spot); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(AdManager.isDownloaded(spot));
    }

    private void awaitReturn(int count) throws Exception {
        for (int i = 0; i < 100 && returned.get() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, returned.get());
    }

    private class Events implements AdManagerEvents {
        public void onAdDownloadEvent(String place) { downloaded.add(place); }
        public void onAdDownloadFailed(String place) { }
        public void onNativeAdDownloadEvent(DictionaryKeyValue dictionaryKeyValue) { }
        public void onAdShownEvent() { shown.incrementAndGet(); }
        public void onReturnFromAdEvent() { returned.incrementAndGet(); }
        public void onReturnFromAdTimeout() { timedOut.incrementAndGet(); }
        public void onReturnFromNativeAdEvent() { }
        public void onSkipUserEvent() { skipped.incrementAndGet(); }
        public void onRewardUserEvent() { rewarded.incrementAndGet(); }
    }
}
