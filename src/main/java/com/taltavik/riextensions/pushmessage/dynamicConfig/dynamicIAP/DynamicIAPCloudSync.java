/*
 * Restores purchases from a cloud-supplied JSON list in which each entry maps an IAP product id to
 * output key/value pairs. Products the store reports as unpurchased are then dropped. init
 * replaces the static singleton and parses the data at once, while the store lookup runs on a new
 * thread. Each path ends by calling DynamicIAPManager.instance.onCloudSyncComplete: null data, a
 * parse failure, and a lookup that finishes or throws. Products that survive are handed to the
 * dynamic config listener.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync {
    private static JSONArray iapCloudJSON;
    public static DynamicIAPCloudSync instance;

    private DictionaryKeyValue iapProducts = new DictionaryKeyValue();


    private DynamicIAPCloudSync() {

    }

    /**
     * Each call discards the previous instance and its collected products, then parses
     * synchronously before starting the store check.
     */
    public static void init(JSONArray iapJSONData) {
        iapCloudJSON = null;
        instance = null;
        iapCloudJSON = iapJSONData;
        instance = new DynamicIAPCloudSync();
        instance.logDebug("init called");
        instance.processJson();
    }

    private void processJson() {
        if (iapCloudJSON != null) {
            try {
                for (int i = 0; i < iapCloudJSON.length(); i++) {
                    evaluateCloudSyncJSON(iapCloudJSON.getJSONObject(i));
                }
                evaluateCloudSyncProducts();
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.onCloudSyncComplete();
            }

        } else {
            logDebug("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.onCloudSyncComplete();
        }


    }

    /**
     * Entries lacking either key are ignored. An output item without "|" throws
     * ArrayIndexOutOfBoundsException, and the catch below then skips the put, so that whole
     * product is left out.
     */
    private void evaluateCloudSyncJSON(final JSONObject json) {
        try {
            if (json != null) {
                if (json.has("iap_product_id") && json.has("output_ids")) {
                    String iap_id = json.getString("iap_product_id");
                    JSONArray outputs = json.getJSONArray("output_ids");
                    DictionaryKeyValue outputsDictionary = new DictionaryKeyValue();
                    for (int i = 0; i < outputs.length(); i++) {
                        String output = outputs.getString(i);
                        String temp[] = output.split("\\|");
                        outputsDictionary.put(temp[0], temp[1]);
                    }
                    iapProducts.put(iap_id, outputsDictionary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void evaluateCloudSyncProducts() {
        // The lookup runs off the calling thread, so the listener and onCloudSyncComplete are
        // called from this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] keyStrings = iapProducts.getAllKeys();
                    String[] ids = new String[keyStrings.length];
                    for (int i = 0; i < keyStrings.length; i++) {
                        ids[i] = (String) keyStrings[i];
                    }

                    // Ids the lookup does not return stay in iapProducts, because only returned
                    // products with a null purchase are removed.
                    IAPProduct[] products = IAP.getProductInfoById(ids);

                    for (int i = 0; (products != null) && i < products.length; i++) {
                        if (products[i].purchases == null) {
                            iapProducts.remove(products[i].productId);
                        }
                    }

                    // The listener is called only when at least one product remains. The flag is
                    // saved and completion signalled in either case.
                    if (!iapProducts.hashtable.isEmpty()) {
                        DynamicConfigManager.dynamicConfigListener.onDynamicIAPCloud(iapProducts);
                    }

                    logDebug("SaveData onCloudSyncComplete");

                    Utility.saveData("DynamicIAPCloudSync", "true");

                    DynamicIAPManager.instance.onCloudSyncComplete();
                } catch (Exception e) {
                    logDebug("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void logDebug(String msg) {
        Debug.print("<<IAPCloudSync>> " + msg);
    }

}
