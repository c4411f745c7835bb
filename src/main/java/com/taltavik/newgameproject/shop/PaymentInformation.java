package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One real-money purchase in flight: the shop item, what of it is bought, and the store's
 * purchase record once the store answers.
 */
public class PaymentInformation {
    public String itemId;
    public int attribute;
    public int currencyCode;
    public int quantity;
    public IAPPurchase iapPurchase;

    public PaymentInformation(String itemId, int attribute, int currencyCode, int quantity) {
        this.itemId = itemId;
        this.attribute = attribute;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
    }

    public void setIapPurchase(IAPPurchase iapPurchase) {
        this.iapPurchase = iapPurchase;
    }
}
