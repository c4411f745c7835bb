package com.taltavik.newgameproject;

public interface IAPPurchaseListener {

    /**
     * Called on the purchase thread once the store has verified the product as bought.
     */
    public void onPurchaseSuccess(String productId);
}
