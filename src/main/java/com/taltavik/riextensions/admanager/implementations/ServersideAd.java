/*
 * Fetches a full-screen server ad for a spot and shows it in one of two activities. cacheAd posts
 * the spot and walks the "render" entries. Text and image entries fill fields, after which the
 * "action" and "beacon" arrays are read. A webview entry instead saves the returned page as
 * WebView.html in a folder named by config_id, deletes the spot's other folders, and downloads or
 * copies each listed file. showAd opens the web view activity when that HTML file exists and the
 * image activity otherwise, firing the beacons on a background thread. cacheImage is static, so
 * the latest cached bitmap is shared by all instances.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersideAd extends Ad {
    /**
     * Static copy of the last bitmap cached by any instance; launchServerSideAdActivity checks it
     * to decide whether the image activity can open.
     */
    public static Bitmap cacheImage;

    public String spot;
    public Bitmap bitmap = null;
    public String URL = null;
    public String text = null;
    public String clickUrl = null;
    public String[] beacons = null;
    /**
     * Each "action" entry overwrites it, so only the last entry counts: "1" gives true, and any
     * other value gives false.
     */
    public boolean action = false;

    private boolean isAdClicked = false;
    /**
     * Set only by a webview entry; for text or image ads it stays null, and the launch path then
     * contains a "null" folder.
     */
    private String folder_id = null;

    public static void _init(){
        Debug.print("serversidead init");
    }

    /**
     * Returns true only when an image or text ad has a non-blank click URL and a beacon array, or
     * when a webview page and all of its files are in place. Any exception inside the fetch block
     * gives false.
     */
    @Override
    public boolean cacheAd(final String spot, String param) throws JSONException {
        Debug.print("cache serversidead ad");
        this.spot = spot;
        JSONArray files_ar = null;
        // A webview entry leaves this block to fetch its files below
        fetchAd:
        {
        try
        {
            setCacheAdStartTime();
            String url = "https://www.ads.example/adManager/serverside/ad.php?gaID=0";
            DictionaryKeyValue params = Utility.getRequestParameters();
            params.put("adLocation",spot);
            params.put("isWebviewSupport", true);
            String str = Utility.getParametersAsString(params);
            String response = Utility.getStringResponseFromServer(url, str, "POST");

            // Responses shorter than 10 characters count as failures; for example "{}" returns
            // false before any parsing.
            if(response == null || response.length() < 10){ // bad string returned from server
                return false;
            }

            JSONObject obj = new JSONObject(response);

            // Entries are read in order, and a later image or webview entry overwrites URL.
            JSONArray viewAr = obj.getJSONArray("render");
            for(int i = 0; i<viewAr.length(); i++ )
            {
                JSONObject jsonObject = viewAr.getJSONObject(i);
                String type = jsonObject.getString("type");
                switch(type)
                {
                    case "text":
                        text = jsonObject.getString("text");
                        Debug.print("-----serverSideAd text = "+text);
                        break;
                    case "image":
                        URL = jsonObject.getString("url");
                        Debug.print("-----serverSideAd bitmapUrl = "+URL);
                        break;
                    case "webview":
                        URL = jsonObject.getString("url");

                        String webViewURL = "https://www.ads.example/adManager/serverside/ad.php?gaID=0";
                        logDebug("WebView URL : " + webViewURL);
                        files_ar = jsonObject.getJSONArray("files");
                        String parameters = Utility.getParametersAsString(params);
                        // The webview entry's own URL is posted the same request parameters, and
                        // its response is the page text written below.
                        String responseObj = Utility.getStringResponseFromServer(URL,  parameters, "POST");
                        folder_id = jsonObject.getString("config_id");

                        String filePath = getDirPath() +"/"+spot+"/";

                        File dir = new File (filePath);
                        // Rejects a config_id whose folder would resolve outside the spot
                        // directory. For example "../x" resolves to a sibling, and "" or "."
                        // resolves to the directory itself, which lacks the trailing separator
                        // isWithin adds, so all three return false.
                        if (!isWithin(dir, new File(dir, folder_id))) {
                            logDebug("Invalid config_id : " + folder_id);
                            return false;
                        }
                        // Deletes every subdirectory whose name differs from folder_id, ignoring
                        // case, so one config's files are kept per spot; plain files in the spot
                        // directory are left alone.
                        File[] mFileList = dir.listFiles();
                        if ( mFileList != null )
                        {
                            for ( File file : mFileList )
                            {
                                if(file.isDirectory()) {
                                    if (!folder_id.equalsIgnoreCase(file.getName())) {
                                        Utility.deleteRecursive(file);
                                    }
                                }
                            }

                        }

                        String webViewFileSavePath = getDirPath() + "/"+spot+"/"+folder_id+"/WebView.html";
                        File webViewFile = new File(webViewFileSavePath);
                        // An existing page is reused as is, and the freshly fetched response is
                        // then discarded.
                        if(!webViewFile.exists()) {

                            File dirstoreFile = webViewFile.getParentFile();
                            if (dirstoreFile != null) {
                                dirstoreFile.mkdirs();
                            }

                            FileWriter fw = null;
                            BufferedWriter bw = null;
                            // nothing is written, and the cache fails, when the page content is missing
                            if (responseObj != null) {
                                try {
                                    fw = new FileWriter(webViewFile);
                                    bw = new BufferedWriter(fw);
                                    bw.write(responseObj);
                                    bw.close();
                                } catch (Exception e) {
                                    // Deletes the partly written file so that a later cacheAd sees
                                    // it as missing and writes it again.
                                    try {
                                        webViewFile.delete();
                                        if (fw != null) {
                                            fw.close();
                                        }
                                        if (bw != null) {
                                            bw.close();
                                        }
                                    } catch (Exception e2) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                        // Jumps to the file download below, skipping any later render entries and
                        // the action and beacon parsing, so clickUrl and beacons keep their
                        // earlier values.
                        break fetchAd;

                    default:
                        break;
                }
            }

            // Reached only for text and image responses; for a text-only ad URL may still be null.
            bitmap = Utility.getBitmapFromURL(URL);
            cacheImage = bitmap;

            // && binds tighter than ||, so text alone is enough; for example, text "Hi" with no
            // image passes, while an image URL whose bitmap failed to load does not.
            if(URL != null && bitmap != null || text != null)
            {
                JSONArray viewAction = obj.getJSONArray("action");
                for(int i = 0; i<viewAction.length(); i++ )
                {
                    JSONObject jsonObject = viewAction.getJSONObject(i);
                    String type = jsonObject.getString("type");
                    // Each "url" entry overwrites clickUrl, so the last one wins.
                    if(type.equals("url"))
                    {
                        clickUrl = jsonObject.getString("url");
                        Debug.print("----clickUrl in cacheAd = "+clickUrl);
                    }
                    // An entry without an "action" key makes getString throw, which the outer
                    // catch turns into false.
                    String action_send = jsonObject.getString("action");
                    if(action_send != null )
                    {
                        if(action_send.equals("1"))
                            action = true;
                        else
                            action = false;
                    }
                }

                // A blank click URL fails the cache even when the content loaded.
                if(clickUrl == null || clickUrl.trim().equals(""))
                {
                    return false;
                }

                // A missing "beacon" array throws here and the cache fails through the catch.
                JSONArray beaconAr = obj.getJSONArray("beacon");
                this.beacons = new String[beaconAr.length()];
                for(int i = 0; i<beacons.length; i++ )
                {
                    beacons[i]= beaconAr.getString(i);
                }
                setCacheAdEndTime();

                return true;
            }
            else
                return false;


        }catch (Exception e)
        {
            // Any parse, network or cast error inside the fetch block ends here as a failed cache.
            Debug.print("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }
        }

        // Only reached through break fetchAd, so files_ar and folder_id were set by the webview
        // entry.
        try {
            for (int i = 0; i < files_ar.length(); i++) {
                String url_file = files_ar.get(i).toString();
                // The saved name is the text after the last slash; for example "assets/img/p.png"
                // becomes "p.png" in the config folder.
                String fileName = url_file.substring(url_file.lastIndexOf('/') + 1);
                String filePath = getDirPath() + "/" + spot + "/" + folder_id + "/" + fileName;
                logDebug("File To download : " + fileName + " : " + filePath);

                File localFile = new File(filePath);
                // Files already present are skipped, so a reused config folder only fetches what
                // it lacks.
                if (localFile.exists()) {
                    logDebug("File already in memory, No need to download");
                    continue;
                }

                boolean status = false;
                // Entries starting with "assets/" are copied from the app's assets, and the rest
                // are downloaded. The first failure returns false and keeps the files already
                // saved.
                if (url_file.startsWith("assets/")) {
                    status = Utility.copyFileFromAssets(url_file, filePath);
                    if (status == false) {
                        logDebug("Failed to copy file " + url_file);
                        return false;
                    }
                } else {
                    status = Utility.downloadFileFromServer(url_file, filePath);
                    if (status == false) {
                        logDebug("Failed to download file " + url_file);
                        return false;
                    }
                }

            }
            // The end time is recorded only after every listed file is present.
            setCacheAdEndTime();
            return true;
        }catch (Exception e) {
            Debug.print("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns null, whatever spot is given.
     */
    public String getAdSpotID(String spot) {
        return null;
    }

    @Override
    public void showAd(String spot) {
        launchServerSideAdActivity(spot);
    }

    /**
     * Starts a new thread on each call and posts each beacon URL with no body. An exception,
     * including a null beacons array, stops the remaining beacons and is only printed.
     */
    private void hitAllBeacons() {
        new Thread() {
            @Override
            public void run() {
                try {
                    for(int i = 0; i<beacons.length; i++ )
                    {
                        Utility.getStringResponseFromServer(beacons[i], null, "POST");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public void returnFromAd() {

    }

    @Override
    public void adShown() {

    }


    @Override
    public void cancelAd() {

    }

    /**
     * If WebView.html exists for this spot and folder, the web view activity opens. Otherwise the
     * image activity opens, when the static cacheImage is set or the ad has text. Failing both,
     * the return event is raised at once so the caller is not left waiting.
     */
    private void launchServerSideAdActivity(String spot) {

        // folder_id is null for text and image ads, so this path points under a "null" folder and
        // the image branch is taken unless such a file exists.
        String webViewFilePath = getDirPath() + "/"+spot+"/"+folder_id+"/WebView.html";
        File webViewFile = new File(webViewFilePath);
        if(!webViewFile.exists()){
            if(cacheImage!=null || text!=null) {
                Intent i = new Intent((Activity) ExtensionManager.context, ServerSideAdActivity.class);
                i.putExtra("url", webViewFilePath);
                i.putExtra("text", text);
                i.putExtra("timer", 99999);
                i.putExtra("clickUrl", clickUrl);
                i.putExtra("beacons", beacons);
                i.putExtra("spot", spot);
                // The cache duration comes from the Ad base class and is passed to the activity
                // with the other extras.
                i.putExtra("cacheTimeInSeconds", this.getCacheDurationTimeInSeconds());
                logDebug("launchServerSideAdActivity() : " + webViewFilePath);
                hitAllBeacons();
                ((Activity) ExtensionManager.context).startActivity(i);
            }else{
                AdManager.onReturnFromAdEvent();
            }
        }else{
            Intent i = new Intent((Activity) ExtensionManager.context, ServerSideAdWebViewActivity.class);
            i.putExtra("url", webViewFilePath);
            i.putExtra("timer",  99999);
            logDebug("launchServerSideAdActivity() : " + webViewFilePath);
            hitAllBeacons();
            ((Activity) ExtensionManager.context).startActivity(i);
        }

    }

    /**
     * Resolves under the app's internal files directory; callers append the spot and the config
     * folder.
     */
    public static String getDirPath()
    {
        return ((Context) ExtensionManager.context).getFilesDir().getPath() + "/serverAdLocal";
    }
    private void logDebug(String s){
        Debug.print("<SERVER_AD>"+s);
    }

    /**
     * Appends a separator to the base so that a sibling sharing its prefix is rejected; for
     * example, /d/spot2/x does not match base /d/spot. An IOException counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
