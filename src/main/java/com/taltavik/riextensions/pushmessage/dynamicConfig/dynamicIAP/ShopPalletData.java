/*
 * Holds the file paths and placement settings of one shop pallet skeleton stored under
 * parentID/shopPallet/assetID. The File fields are only built from names; nothing here checks or
 * fetches the files.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPalletData {
    public File atlasFile;
    public File skelFile;
    public File jsonFile;
    public File pngFile;
    public float import_scale;
    public String boneName;

    public ShopPalletData(String parentID,String assetID , JSONObject data) {
        atlasFile = new File( parentID + "/shopPallet/" + assetID + "/skeleton.atlas");
        pngFile = new File( parentID + "/shopPallet/" + assetID + "/skeleton.png");
        jsonFile = new File( parentID + "/shopPallet/" + assetID + "/skeleton.json");
        skelFile = new File( parentID + "/shopPallet/" + assetID + "/skeleton.skel");
        // import_scale stays 0 when absent. A non-numeric value raises NumberFormatException,
        // which the JSONException catch does not handle.
        if (data.has("import_scale")) {
            try {
                this.import_scale = Float.parseFloat(data.getString("import_scale"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.has("bone_name")) {
            try {
                this.boneName = data.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
