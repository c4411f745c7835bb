/*
 * Specializes DynamicIAPProduct for subscriptions: it is kept after purchase, named
 * "Subscription", and holds one SubData per plan read from "subs_data". Plans are matched by store
 * sku to return their unlock outputs or daily rewards. loadIAPFiles places each listed file in the
 * subscription directory, copying from app assets or downloading, and refuses paths that resolve
 * outside it. It then points the skeleton, button, background and icon File fields at their
 * expected names. The static enabled flag is shared by all instances and is rewritten by each
 * constructor that reads subs_data.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSubProduct extends DynamicIAPProduct {
    private static String LockDate = "LOCKDATE";
    /**
     * Static, so the last constructed product whose subs_data parses decides it for every
     * instance.
     */
    public static boolean enabled = false;
    public DictionaryKeyValueTyped<String, SubData> idVersusSubData = new DictionaryKeyValueTyped<String, SubData>();

    public DynamicSubProduct(final JSONObject obj, String parentID) {
        super(obj, parentID);
        this.keepAfterPurchase = true;
        productName = "Subscription";
        if (obj.has("subs_data")) {
            try {
                // True if the config enables it or a non-empty "dynamicSubPurchased" preference is
                // stored, so a stored purchase keeps it true when the config says false. A missing
                // "enabled" key throws, and the catch then skips loading every plan.
                enabled = obj.getJSONObject("subs_data").getBoolean("enabled") || !Utility.getGamePreference(true).getString("dynamicSubPurchased","").equals("");
                // Plan lengths in days are fixed here: weekly 7, monthly 30, quarterly 90, yearly
                // 365. The yearly plan is stored under the key "annual".
                if (obj.getJSONObject("subs_data").has("weekly")) {
                    idVersusSubData.put("weekly", new SubData(obj.getJSONObject("subs_data").getJSONObject("weekly"), 7));
                }
                if (obj.getJSONObject("subs_data").has("monthly")) {
                    idVersusSubData.put("monthly", new SubData(obj.getJSONObject("subs_data").getJSONObject("monthly"), 30));
                }
                if (obj.getJSONObject("subs_data").has("quarterly")) {
                    idVersusSubData.put("quarterly", new SubData(obj.getJSONObject("subs_data").getJSONObject("quarterly"), 90));
                }
                if (obj.getJSONObject("subs_data").has("yearly")) {
                    idVersusSubData.put("annual", new SubData(obj.getJSONObject("subs_data").getJSONObject("yearly"), 365));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public DictionaryKeyValue getOutPutIds(String sku) {
        // Scans the plans in key order and returns the first one whose sku_id equals the given
        // sku, or null when none matches.
        Object[] subData = idVersusSubData.getAllKeys();
        for (int i = 0; i < subData.length; i++) {
            SubData sData = idVersusSubData.get((String) subData[i]);

            if (sData.sku_id.equals(sku)) {
                return sData.subscriptionUnlocks;
            }

        }

        return null;
    }

    @Override
    public DictionaryKeyValue getDailyReward(String sku) {
        // Same lookup as getOutPutIds, but it returns the matching plan's daily reward pairs.
        Object[] subData = idVersusSubData.getAllKeys();
        for (int i = 0; i < subData.length; i++) {
            SubData sData = idVersusSubData.get((String) subData[i]);

            if (sData.sku_id.equals(sku)) {
                return sData.dailyRewards;
            }

        }

        return null;
    }


    @Override
    protected void loadIAPFiles(JSONArray files) {
        String iconPath = "";
        // A null, empty or literal "null" asset_id sends files straight into the subscription
        // directory.
        String assetDir = (asset_id != null && !asset_id.equals("") && !asset_id.equals("null")) ? "/" + asset_id : "";
        try {
            for (int i = 0; i < files.length(); i++) {
                String url = files.getString(i);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                // Any file name containing "icon" becomes the icon; with several, the last one
                // listed wins.
                if (fileName.contains("icon")) {
                    iconPath = fileName;
                }
                String outputPath;
                if (!assetDir.equals("")) {
                    // A "/button/" or "/bg/" URL segment keeps that subfolder under the asset
                    // folder. For example, ".../bg/skeleton.png" with asset_id "a1" lands at
                    // subdir/a1/bg/skeleton.png.
                    if (url.contains("/button/")) {
                        outputPath = DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/button/" + fileName;
                    } else if (url.contains("/bg/")) {
                        outputPath = DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/bg/" + fileName;
                    } else {
                        outputPath = DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + fileName;

                    }

                } else {
                    outputPath = DynamicIAPManager.getInstance().getSubDirPath() + "/" + fileName;
                }

                // A rejected path, or a failed copy or download, returns at once, so none of the
                // File fields below are set on that call.
                if (!isInsideDirectory(DynamicIAPManager.getInstance().getSubDirPath(), outputPath)) {
                    DynamicIAPManager.d("Invalid output path for file " + url);
                    return;
                }

                File outputFile = new File(outputPath);
                // A file already on disk is reused and not fetched again.
                if (!outputFile.exists()) {
                    if (url.startsWith("assets/")) {
                        // Copy file from assets
                        boolean copySuccess = Utility.copyFileFromAssets(url, outputPath);
                        if (!copySuccess) {
                            DynamicIAPManager.d("Failed to copy file " + url);
                            return;
                        }
                    } else {
                        boolean downloadSuccess = Utility.downloadFileFromServer(url, outputPath);
                        if (!downloadSuccess) {
                            DynamicIAPManager.d("Failed to download file " + url);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached once every file is handled, or after a JSONException. The paths are set whether
        // or not the files exist.
        atlasFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + "skeleton.atlas");
        pngFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + "skeleton.png");
        jsonFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + "skeleton.json");
        skelFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + "skeleton.skel");

        // Button and background paths join asset_id directly instead of going through assetDir.
        icon_atlasFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "button/" + "skeleton.atlas");
        icon_pngFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "button/" + "skeleton.png");
        icon_jsonFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "button/" + "skeleton.json");
        icon_skelFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "button/" + "skeleton.skel");

        bg_atlasFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "bg/" + "skeleton.atlas");
        bg_pngFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "bg/" + "skeleton.png");
        bg_jsonFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "bg/" + "skeleton.json");
        bg_skelFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + "/" + asset_id + "/" + "bg/" + "skeleton.skel");

        // Falls back to icon.png when no listed file name contains "icon".
        if (iconPath.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + "icon.png");
        } else {
            iconFile = new File(DynamicIAPManager.getInstance().getSubDirPath() + assetDir + "/" + iconPath);
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as base/subX from matching base/sub. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
