package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRewardedTest {

    private final AtomicInteger downloaded = new AtomicInteger();
    private final AtomicInteger rewarded = new AtomicInteger();
    private final AtomicInteger skipped = new AtomicInteger();

    /**
     * A rewarded video is downloaded through the waterfall, shown, watched to the end, and the
     * game hears the reward exactly once and no skip.
     */
    @Test
    public void watchedRewardedVideoRewardsOnce() throws Exception {
        ExtensionManager.context = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.listeners = new ArrayList<LifeCycleEventListener>();
        ExtensionManager.idsDictionary = new DictionaryKeyValue();
        ExtensionManager.idsDictionary.put("admobVideo_unitID", "video-unit");

        AdManager.initStatics();
        AdManager.initExecutorServices();
        AdManager.initOrders();
        AdManager.init();
        AdManager.setListener(new Events());

        AdManager.downloadAd("video1");
        for (int i = 0; i < 400 && !AdManager.isDownloaded("video1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(AdManager.isDownloaded("video1"));
        assertEquals(1, downloaded.get());

        AdManager.showAd("video1");
        for (int i = 0; i < 100 && rewarded.get() == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(1, rewarded.get());
        assertEquals(0, skipped.get());
    }

    private class Events implements AdManagerEvents {
        public void onAdDownloadEvent(String place) { downloaded.incrementAndGet(); }
        public void onAdDownloadFailed(String place) { }
        public void onNativeAdDownloadEvent(DictionaryKeyValue dictionaryKeyValue) { }
        public void onAdShownEvent() { }
        public void onReturnFromAdEvent() { }
        public void onReturnFromAdTimeout() { }
        public void onReturnFromNativeAdEvent() { }
        public void onSkipUserEvent() { skipped.incrementAndGet(); }
        public void onRewardUserEvent() { rewarded.incrementAndGet(); }
    }
}
