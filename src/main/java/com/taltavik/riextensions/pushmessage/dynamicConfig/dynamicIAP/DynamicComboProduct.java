/*
 * Builds one purchasable combo product from a JSON object, then fills in its store name, price and
 * purchase from the IAP layer. The constructor reads the sku from "id", optional display fields,
 * an action type, and "output_ids" entries of the form key|value, which go into outputIds.
 * evaluatePurchaseState queries IAP for that sku and copies fields from the "@"-separated product
 * string. It also keeps any purchase found, which isPurchased then reports.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicComboProduct {

    public String productName;
    public String productPrice;
    public String boundingBox = "";
    public float priceScale = 1f;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;
    public IAPPurchase IAPPurchase;
    public String parentID;
    public DictionaryKeyValue outputIds;
    public String productCurrency;

    public String priceBoneName;

    public boolean isConsumable;
    public String sku;

    /**
     * Any JSONException, such as a missing "id", is printed, and later fields keep their defaults.
     * A non-numeric price_font_scale raises NumberFormatException, which this catch does not
     * handle.
     */
    public DynamicComboProduct(JSONObject obj,String parentID) {
        try {
            this.parentID = parentID;
            outputIds = new DictionaryKeyValue();
            sku = obj.getString("id");
            if (obj.has("boundingBox")) {
                this.boundingBox = obj.getString("boundingBox");
            }
            if(obj.has("priceBone")) {
                this.priceBoneName = obj.getString("priceBone");
            }
            if (obj.has("price_font_scale")) {
                priceScale = Float.parseFloat(obj.getString("price_font_scale"));
            }
            // Only "shop" maps to SHOP; any other value sets NONE, and an absent key leaves the
            // NONE default.
            if(obj.has("actionType")) {
                String actionType = obj.getString("actionType");
                switch (actionType) {
                    case "shop":
                        this.actionType = DynamicIAPProduct.ActionType.SHOP;
                        break;
                    default:
                        this.actionType = DynamicIAPProduct.ActionType.NONE;
                }
            }
            // Only the key's presence counts, so "isConsumable": false still yields true.
            isConsumable = obj.has("isConsumable");

            if (obj.has("output_ids")) {
                JSONArray jsonArray = obj.getJSONArray("output_ids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String combinedId = null;
                    try {
                        combinedId = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (combinedId == null) continue;
                    // The -1 limit keeps empty trailing parts, so "coins|" stores coins→"". An
                    // entry without "|" is skipped, and for "a|b|c" only a→b is stored.
                    String[] parts = combinedId.split("\\|", -1);
                    if (parts.length < 2) continue;
                    this.outputIds.put(parts[0], parts[1]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void evaluatePurchaseState() {
        try {
            logDebug("Evaluate IAP Products getProductInfo");
            // A null result leaves name, price, currency and purchase unchanged.
            IAPProduct[] products = IAP.getProductInfoById(new String[]{sku});
            logDebug("IAP Products Info "+(products != null));
            for (int i = 0; (products != null) && i < products.length; i++) {
                String info = products[i].getString();
                String tempArray[] = info.split("@");
                // Drops the name from "(" onward, e.g. "Pack (Game)" becomes "Pack".
                if (tempArray[0].contains("("))
                    productName = tempArray[0].substring(0, tempArray[0].indexOf("(")).trim();
                else
                    productName = tempArray[0];

                // Parts 3 and 4 of the "@"-split string are read as price and currency. A string
                // with fewer parts throws, and the outer catch keeps the name already set on the
                // line above.
                productPrice = tempArray[3];
                productCurrency = tempArray[4];
                // A found purchase is also saved under "Dynamic_" plus its product id.
                if (products[i].purchases != null) {
                    Utility.saveData("Dynamic_" + products[i].purchases.productId, "true");
                }
                // Assigned for every returned product, so with several results the last one wins,
                // even when its purchase is null.
                IAPPurchase = products[i].purchases;

            }
        } catch (Exception e) {
            logDebug("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /**
     * Has no body, so the log calls in this class produce no output.
     */
    private void logDebug(String msg) {
    }

    /**
     * True once evaluatePurchaseState has stored a non-null purchase for the sku.
     */
    public boolean isPurchased() {
        return IAPPurchase != null;
    }
}
