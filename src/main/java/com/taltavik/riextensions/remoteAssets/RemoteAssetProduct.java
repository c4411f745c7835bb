/*
 * Builds one product from its JSON and downloads its files inside the constructor, recording
 * whether every download succeeded.
 */
package com.taltavik.riextensions.remoteAssets;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAssetProduct {
    public ArrayList<RemoteAssetProductFileInfo> remoteAssetProductFileInfos = new ArrayList<>();
    public boolean areAllFilesDownloaded;
    String fullfilmentId;

    public RemoteAssetProduct(String fullfilmentId, JSONObject jsonObject) {
        this.fullfilmentId = fullfilmentId;
        try {
            JSONArray assets = jsonObject.getJSONArray("assets");
            // Starts true so an empty assets array counts as fully downloaded; when assets is
            // missing the exception skips this line and the flag stays false.
            areAllFilesDownloaded = true;
            for (int i = 0; i < assets.length(); i++) {
                JSONObject assetObject = assets.getJSONObject(i);
                RemoteAssetProductFileInfo remoteAssetProductFileInfo = new RemoteAssetProductFileInfo(assetObject);
                if (!remoteAssetProductFileInfo.downloadFile()){
                    areAllFilesDownloaded = false;
                }
                // Once one file fails, that file and every later one are left out of the list,
                // though their downloads are still attempted.
                if (areAllFilesDownloaded) {
                    remoteAssetProductFileInfos.add(remoteAssetProductFileInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
