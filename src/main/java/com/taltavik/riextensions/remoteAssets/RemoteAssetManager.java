/*
 * Keeps a registry of remote asset products keyed by fulfillment id, persisted as a single JSON
 * object string in Storage under remote_asset_json_key. init rebuilds the registry from that
 * string, and building each product also downloads any of its files not yet on disk. When
 * useTestJSON is set, fetchJsonForProductsAndPopulateRemote reads product definitions through
 * Utility.readJsonFromPath, registers each requested product, and adds its JSON to the stored
 * object once all its files are present.
 */
package com.taltavik.riextensions.remoteAssets;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAssetManager {
    /**
     * Defaults to true; when false the fetch method does nothing and reports success.
     */
    public static boolean useTestJSON = true;
    public static DictionaryKeyValue remoteProductsDictionaryKeyValue = new DictionaryKeyValue ();

    public static void init() {
        // An empty stored object yields an empty registry; a parse error is printed and keeps any
        // entries added before it.
        String remoteAssetJsonKey = Storage.readData("remote_asset_json_key", "{}");
        try {
            JSONObject remoteAssetJsonKeyJsonObject = new JSONObject(remoteAssetJsonKey);

            Iterator<String> remoteAssetJsonKeyIterator = remoteAssetJsonKeyJsonObject.keys();
            while (remoteAssetJsonKeyIterator.hasNext()) {
                String fullfilmentId = remoteAssetJsonKeyIterator.next();
                JSONObject item = (JSONObject) remoteAssetJsonKeyJsonObject.get(fullfilmentId);
                RemoteAssetProduct remoteAssetProduct = new RemoteAssetProduct(fullfilmentId, item);
                remoteProductsDictionaryKeyValue.put(fullfilmentId,remoteAssetProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Products are handled in list order, and the first one missing from the JSON or with a failed
     * download returns false at once; products before it stay registered and persisted. A failed
     * product is still registered, just not persisted. An empty list returns true.
     */
    public static boolean fetchJsonForProductsAndPopulateRemote(ArrayList<String> products) {
        if (useTestJSON) {
            String jsonString = Utility.readJsonFromPath(true,"remoteAsset.json");
            try {
                JSONObject remoteDictionary = new JSONObject(jsonString);
                for (int i = 0; i < products.size(); i++) {
                    JSONObject prodcutJSON = remoteDictionary.getJSONObject(products.get(i));
                    RemoteAssetProduct remoteProduct = new RemoteAssetProduct(products.get(i), prodcutJSON);
                    remoteProductsDictionaryKeyValue.put(products.get(i),remoteProduct);
                    if (remoteProduct.areAllFilesDownloaded){

                        // Storage is read and rewritten for each product, so every completed
                        // product is saved before the next one is tried.
                        String remoteAssetJsonKey = Storage.readData("remote_asset_json_key", "{}");
                        JSONObject remoteAssetJsonKeyJsonObject = new JSONObject(remoteAssetJsonKey);
                        remoteAssetJsonKeyJsonObject.put(products.get(i),prodcutJSON);
                        Storage.saveData("remote_asset_json_key",remoteAssetJsonKeyJsonObject.toString());
                    }else{
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
