/*
 * Plain data holder for one store product, filled through the constructor. getString joins name,
 * id, description, price and currency with @ separators.
 */
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String name;
    public String productId;
    public String description;
    public String price;
    public String currencyCode;
    public String itemType;
    public IAPPurchase purchases;
    /**
     * Taken as given; unlike price it appears in neither toString nor getString.
     */
    public long priceInMicros;

    public IAPProduct(String name, String id, String description, String price, String currency, IAPPurchase purchase, String itemType,long microPrice) {
        super();
        this.name = name;
        this.productId = id;
        this.description = description;
        this.price = price;
        this.currencyCode = currency;
        this.purchases = purchase;
        this.priceInMicros=microPrice;
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        return "IAPProduct [name=" + name + ", productId=" + productId + ", description=" + description + ", price=" + price + ", currencyCode=" + currencyCode + ", purchases=" + purchases + "]";


    }

    public String getString() {

       // Example: Gems, g1, Pack, $1, USD gives Gems@g1@Pack@$1@USD. A field containing @ cannot
       // be split back apart.
       return this.name + "@" + this.productId + "@" + this.description + "@" + this.price + "@" + this.currencyCode;
    }
}
