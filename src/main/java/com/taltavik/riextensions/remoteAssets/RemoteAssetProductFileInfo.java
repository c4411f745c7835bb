/*
 * Describes one remote asset file read from JSON and fetches it into PromoAnimationManager's
 * remoteAssets directory, skipping the download when the target file already exists.
 */
package com.taltavik.riextensions.remoteAssets;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAssetProductFileInfo {
    public String newFilePath;
    public String oldFilePath;
    public String downloadUrl;

    public RemoteAssetProductFileInfo(JSONObject remoteAssetProduct) {
        // A missing key throws, leaving that field and the fields after it null; the exception is
        // printed, not rethrown.
        try {
            this.newFilePath = remoteAssetProduct.getString("newAssetPath");
            this.oldFilePath = remoteAssetProduct.getString("originalAssetPath");
            this.downloadUrl = remoteAssetProduct.getString("downloadURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when the file already exists or downloads; false when newAssetPath resolves
     * outside the base directory or the download fails. For example, a newAssetPath of ../x.png
     * resolves to the parent of remoteAssets and is refused.
     */
    public boolean downloadFile(){
        String baseDir = PromoAnimationManager.getDirPath("remoteAssets") + "/";
        String downloadPath = baseDir + newFilePath;
        if(!isInsideDirectory(baseDir, downloadPath)){
           return false;
        }
        if(new File(downloadPath).exists()){
           return true;
        }
        if(!Utility.downloadFileFromServer(downloadUrl, downloadPath)) {
           return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator stops a sibling such as remoteAssets2 from matching remoteAssets, and the length
     * check refuses the base directory itself.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

}
