package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPurchaseTest {

    /**
     * The store answers a purchase as left unpaid: nothing is returned, the response code says
     * cancelled, and the game's message says so, with no successful transaction reported.
     */
    @Test
    public void unpaidPurchaseEndsUnpurchasedAndGameIsTold() {
        ExtensionManager.context = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.listeners = new ArrayList<LifeCycleEventListener>();
        ExtensionManager.idsDictionary = new DictionaryKeyValue();
        ExtensionManager.idsDictionary.put("iap_publickey", "key");

        final List<String> messages = new ArrayList<>();
        final List<String> successes = new ArrayList<>();
        IAP.initStatics();
        IAP.setMessageListener(new MessageListener() {
            @Override
            public void showMessage(String title, String msg) {
                messages.add(title + ": " + msg);
            }
        });
        IAP.setListeneer(new IAP.PendingPurchases() {
            public void onTransactionSuccessful(String transactionID, String originalJson, IAPPurchase purchase) {
                successes.add(transactionID);
            }

            public void onTransactionFailed(String cTransactionID, String originalJson, IAPPurchase purchase) {
            }

            public void restorePendingPurchases(String originalJson, IAPPurchase purchase) {
                successes.add(originalJson);
            }
        });
        IAP.init();

        assertNull(IAP.purchaseProduct("remove_ads", "", true));
        assertEquals(IAP.RESPONSE_USER_CANCELLED, IAP.getReponseCode());
        assertEquals(1, messages.size());
        assertEquals("Failed: Purchase cancelled.", messages.get(0));
        assertEquals(0, successes.size());
    }
}
