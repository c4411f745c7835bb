/*
 * Describes one extra skeleton to attach at a bone: its scale, placement bone, starting animation
 * and four Spine files. When the JSON lists "files", the constructor brings each one into
 * DynamicIAPManager.dirPath under the asset id and key. It copies "assets/" entries and downloads
 * the rest, then sets the File fields. Without "files", the File fields stay null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkeletonToAttachInfo {

    public float import_scale = 1f;
    public float scale = 1f;
    public File atlasFile;
    public File skelFile;
    public File jsonFile;
    public File pngFile;
    public String placementBone;
    public String animToSet;

    public String key;
    private String asset_id;

    public SkeletonToAttachInfo(String asset_id,String key , JSONObject data) {
        try {
            // asset_id and key must be assigned before loadSkeletonFiles, which builds its folder
            // from them.
            this.asset_id = asset_id;
            this.key = key;
            // Both "import_scale" and "scale" write import_scale and are read in that order, so
            // "scale" takes precedence; the scale field keeps its default of 1.
            if (data.has("import_scale")) {
                this.import_scale = Float.parseFloat(data.getString("import_scale"));
            }
            if (data.has("scale")) {
                this.import_scale = Float.parseFloat(data.getString("scale"));
            }
            if (data.has("placementBone")) {
                this.placementBone = data.getString("placementBone");
            }
            if (data.has("animToSet")) {
                this.animToSet = data.getString("animToSet");
            }
            if (data.has("files")) {
                loadSkeletonFiles(data.getJSONArray("files"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadSkeletonFiles(JSONArray files) {
        // The folder is dirPath/asset_id/key, or dirPath/key when asset_id is null, empty or
        // "null". For example, asset "a1" with key "crown" gives dirPath/a1/crown.
        String folder = (asset_id != null && !asset_id.equals("") && !asset_id.equals("null"))
                ? DynamicIAPManager.dirPath + "/" + asset_id + "/" + key
                : DynamicIAPManager.dirPath + "/" + key;
        try {
            for (int i = 0; i < files.length(); i++) {
                String url = files.getString(i);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                String outputPath = folder + "/" + fileName;

                // A path outside dirPath, or a failed copy or download, ends the method early,
                // leaving all four File fields null.
                if (!isInsideDirectory(DynamicIAPManager.dirPath, outputPath)) {
                    DynamicIAPManager.d("Invalid output path for file " + url);
                    return;
                }

                File outputFile = new File(outputPath);
                // Files already present are not fetched again.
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
        // File folds the doubled slash, giving folder/skeleton.atlas.
        atlasFile = new File(folder + "//skeleton.atlas");
        pngFile = new File(folder + "//skeleton.png");
        jsonFile = new File(folder + "//skeleton.json");
        skelFile = new File(folder + "//skeleton.skel");

    }

    /**
     * The added separator keeps a sibling such as dirPath-X from counting as inside dirPath. An
     * IOException during canonicalization counts as outside.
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
