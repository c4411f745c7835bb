/*
 * Holds one server message parsed from JSON: its signature, one MessageText per entry in "texts",
 * subject and preview text with their scales and fonts, an optional expiry time and an asset
 * folder id. loadFiles then makes sure each listed file exists under the directory path plus that
 * folder. It downloads remote paths and copies paths that start with "assets/", then records the
 * paths of the four skeleton files. The raw JSON stays in messageJSONObject so a caller can cache
 * the message.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessage {

    /**
     * Empty, or a slash plus the id (for example "abc" becomes "/abc"), so it slots between the
     * directory path and "/fileName" without adding a separate slash.
     */
    public String asset_id = "";
    public ArrayList textArrayList;
    public String subject = "", preview = "";
    public float subjectScale = 0.8f, previewScale = 0.5f, popUpScale = 1.0f;
    public String subjectFont = "", previewFont = "";
    /**
     * Stays 0 when "expire_on_time" is absent.
     */
    private long expireTime;
    public File atlasFile, pngFile, jsonFile, skelFile;
    public JSONObject messageJSONObject;
    public String signature;

    /**
     * signature, texts, subject and preview are required. A missing one throws JSONException,
     * which is only logged and leaves every later field at its default; a missing signature also
     * leaves textArrayList null.
     */
    public ServerMessage(JSONObject jsonObject) {
        try {
            messageJSONObject = jsonObject;
            signature = jsonObject.getString("signature");
            textArrayList = new ArrayList();
            JSONArray texts = jsonObject.getJSONArray("texts");
            for (int cnt = 0; cnt < texts.length(); cnt++) {
                JSONObject text = texts.getJSONObject(cnt);
                MessageText m = new MessageText(text);
                textArrayList.addElement(m);
            }

            if(jsonObject.has("expire_on_time")){
                expireTime = jsonObject.getLong("expire_on_time");
            }

            subject = jsonObject.getString("subject");
            preview = jsonObject.getString("preview");
            if(jsonObject.has("scale"))
                popUpScale = (float)jsonObject.getDouble("scale");

            if(jsonObject.has("asset_id") && !jsonObject.getString("asset_id").equals("")){
                asset_id = "/"+jsonObject.getString("asset_id");
            }

            if(jsonObject.has("subjectScale")) {
                subjectScale = (float)jsonObject.getDouble("subjectScale");
            }

            if(jsonObject.has("previewScale")) {
                previewScale = (float)jsonObject.getDouble("previewScale");
            }

            if(jsonObject.has("subjectFont")) {
                subjectFont = jsonObject.getString("subjectFont");
            }

            if(jsonObject.has("previewFont")) {
                previewFont = jsonObject.getString("previewFont");
            }
        } catch (JSONException e) {
            Debug.print(e.getMessage());
        }
    }

    public boolean loadFiles(String directoryPath, JSONArray filesList) {
        try {
            for (int i = 0; i < filesList.length(); i++) {
                String fileName = filesList.getString(i);
                // Keeps the part after the last slash; for example, "assets/msg/skeleton.png"
                // becomes "skeleton.png", and a name with no slash stays whole because lastIndexOf
                // returns -1.
                String actualFileName = fileName.substring(fileName.lastIndexOf('/') + 1);

                String target = directoryPath + asset_id + "/" + actualFileName;
                // Files already on disk are skipped, so calling again only fetches what is
                // missing.
                if (!new File(target).exists()) {
                    if (!fileName.startsWith("assets/")) {
                        boolean isSuccess = Utility.downloadFileFromServer(fileName, target);
                        // The first failed file returns false at once, and the skeleton file
                        // fields are then left unset.
                        if (!isSuccess) {
                            ServerMessageManager.d("Failed to download file " + fileName);
                            return false;
                        }
                    } else {
                        boolean isSuccess = Utility.copyFileFromAssets(fileName, target);
                        if (!isSuccess) {
                            ServerMessageManager.d("Failed to copy file " + fileName);
                            return false;
                        }
                    }
                }
            }
        }catch (Exception e){
        }

        // These four paths are set whether or not files with these names appeared in filesList.
        atlasFile = new File(directoryPath + asset_id + "/skeleton.atlas");
        pngFile = new File(directoryPath + asset_id + "/skeleton.png");
        jsonFile = new File(directoryPath + asset_id + "/skeleton.json");
        skelFile = new File(directoryPath + asset_id + "/skeleton.skel");
        return true;
    }
}
