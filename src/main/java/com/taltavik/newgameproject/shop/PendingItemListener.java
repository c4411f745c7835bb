package com.taltavik.newgameproject.shop;

/**
 * Told about a purchase it waited for: the item it could not afford, or the credit pack bought
 * to afford it.
 */
public interface PendingItemListener {
    void onItemPurchase(String itemId);

    void onCreditPackPurchased(String packId);
}
