package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;

/**
 * Receives the store's answer to a real-money purchase. Only response 101 (RESPONSE_OK) gives the
 * item; any other code leaves the player without it.
 */
public class PaymentManager {
    public static final int RESPONSE_OK = 101;

    private static PaymentInformation lastPayment;

    public static void _initStatic() {
        lastPayment = null;
    }

    public static void onPaymentEvent(PaymentInformation paymentInformation, int responseCode) {
        lastPayment = paymentInformation;
        Debug.print("PaymentManager: " + paymentInformation.itemId + " response " + responseCode);
        if (responseCode != RESPONSE_OK) {
            return;
        }
        for (int i = 0; i < paymentInformation.quantity; i++) {
            InformationCenter.applyPurchase(paymentInformation.itemId, paymentInformation.attribute);
        }
        ShopManagerV2.onItemPurchased(paymentInformation.itemId);
    }
}
