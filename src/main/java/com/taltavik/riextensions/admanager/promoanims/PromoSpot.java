/*
 * Holds the placement, sizing, timing and button settings of one promotional ad spot, and fetches
 * the files that spot needs into local storage. The constructor fills in defaults: a JSON
 * skeleton, the PROMO_ANIM type, "promoAnim" as file_id and an empty button-attribute dictionary.
 * initializeFiles then resolves the storage folder, either reuses skeleton files already on disk
 * or copies or downloads each listed URL, and uses isInsideDirectory to refuse any path that
 * leaves the base folder. After the files are present it sets skeletonType, which tells the caller
 * whether to load the .skel or the .json file.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;

public class PromoSpot {
    public String spotID;
    public String file_id;
    public String animation;
    public float positionX;
    public float positionY;
    public int rotation;
    public boolean isNativeAd;
    public String transitionAnimation;
    public int adWidth;
    public int adHeight;
    public String adBone;
    public int adBoneRotation;
    public String nativeUrl;
    public int adDuration;
    public int adLoops;
    public String popUpAnimation;
    public String buttonBone;
    public int buttonWidth;
    public int buttonHeight;
    public DictionaryKeyValue buttonAttributes;
    public float scaleX;
    public float scaleY;
    public String videoAnimation ;
    public String closeButton;
    public String promoUrl ;
    public File skelFile;
    public File jsonFile;
    public File atlasFile;
    public boolean isInitialized;
    public SkeletonType skeletonType ;
    public float importScale;
    public JSONArray actions;
    public AdType adType;
    /**
     * One entry per URL from the most recent initializeFiles call, in the same order as the JSON
     * array.
     */
    File[] files;

    public DictionaryKeyValue fileNameExtensionMapping;

    /**
     * The constructor always starts a spot as PROMO_ANIM; any other value must be assigned
     * afterwards.
     */
    public enum AdType {
        PROMO_ANIM,
        TRANSPARENT_WEB_VIEW,
        WEB_VIEW,
    }

    /**
     * positionX and positionY arrive as ints and are widened into the float fields.
     */
    public PromoSpot(String spotID, boolean isNativeAd, String animation, int positionX, int positionY, int rotation, float scaleX, float scaleY, String adBone, int adBoneRotation, int adWidth, int adHeight, int adDuration, int adLoops, String popUpAnimation) {
        this.spotID = spotID;
        this.animation = animation;
        this.positionX = positionX;
        this.positionY = positionY;
        this.rotation = rotation;
        this.isNativeAd = isNativeAd;
        this.adBone = adBone;
        this.adBoneRotation = adBoneRotation;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adDuration = adDuration;
        this.adLoops = adLoops;
        this.buttonBone = null;
        this.buttonWidth = 0;
        this.buttonHeight = 0;
        this.buttonAttributes = new DictionaryKeyValue();
        this.videoAnimation = null;
        this.closeButton = "boundingbox2";
        this.promoUrl = null;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.file_id = "promoAnim";
        this.isInitialized = false;
        this.skeletonType = SkeletonType.JSON;
        this.actions = null;
        fileNameExtensionMapping = new DictionaryKeyValue();
        this.adType = AdType.PROMO_ANIM;
    }

    /**
     * Returns true only when every listed file exists locally afterwards. An invalid path, a
     * failed copy or download, or any exception returns false; the exception is printed first.
     */
    public boolean initializeFiles(JSONArray array, String file_id, DictionaryKeyValue fileNameExtensionMapping) {
        try {

            // Uses the manager's static folder when it is set; otherwise it asks for the
            // "promoAnim" folder.
            String dirPath = PromoAnimationManager.dirPath != null ? PromoAnimationManager.dirPath : PromoAnimationManager.getDirPath("promoAnim");
            File _dir = new File(dirPath);
            // The subfolder name comes from the field this.file_id, while the web_view checks
            // below use the file_id parameter.
            File dir = new File(_dir,this.file_id);
            if (!file_id.equalsIgnoreCase("web_view")) {
                atlasFile = new File(dir, "skeleton.atlas");
                jsonFile = new File(dir, "skeleton.json");
                skelFile = new File(dir, "skeleton.skel");
                File pngFile = new File(dir, "skeleton.png");
                // Skeleton files already present, no need to fetch them again
                if (atlasFile.exists() && pngFile.exists() && (jsonFile.exists() || skelFile.exists())) {
                    // When both skeleton.skel and skeleton.json exist, the binary form wins.
                    if (skelFile.exists()) {
                        skeletonType = SkeletonType.BINARY;
                    } else {
                        skeletonType = SkeletonType.JSON;
                    }
                    return true;
                }
            }
            files = new File[array.length()];
            for (int i = 0; i < array.length(); i++) {
                //Downloading files of spot
                String url = array.getString(i);
                File file;
                // Takes the text after the last slash; for example ".../x/page.htm" gives
                // "page.htm".
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                String filePath;
                if(file_id.equalsIgnoreCase("web_view")) {
                    filePath = dirPath + "/" + fileName;
                    if (fileNameExtensionMapping.get(fileName) != null) {
                        // Replaces the part after the first dot with the mapped extension, so
                        // "page.htm" mapped to "html" becomes "page.html". A name with no dot
                        // throws here, and the outer catch then returns false.
                        fileName = fileName.replace(fileName.split("\\.")[1], "" + fileNameExtensionMapping.get(fileName));
                        // Mapped files get the spot ID as a prefix, for example "spot7_page.html".
                        filePath = dirPath + "/" + spotID + "_" + fileName;
                        if (!isInsideDirectory(_dir, new File(filePath))) {
                            logMessage("Invalid file path " + filePath); return false;
                        }
                        // Mapped files are not fetched as plain downloads: their contents come
                        // from a POST that sends the common request parameters plus spotID.
                        String requestParam = Utility.getParametersAsString(Utility.getRequestParametersWithoutPrefs()) + "&spotID=" + spotID;
                        String responseForFileContents = Utility.getStringResponseFromServer(url, requestParam, "POST");

                        file = new File(filePath);
                        if (!file.getParentFile().isDirectory())
                            file.getParentFile().mkdirs();

                        // The file is created even when the response is null, so an empty file
                        // still counts as existing in the final check.
                        if (!file.exists())
                            file.createNewFile();


                        if (responseForFileContents != null){
                            BufferedWriter output = null;
                            FileWriter writer = null;
                            try {
                                writer = new FileWriter(file);
                                output = new BufferedWriter(writer);
                                output.write(responseForFileContents);
                                output.close();
                            } catch (Exception e) {

                                // A failed write deletes the file, so the final existence check
                                // returns false.
                                try {
                                    file.delete();
                                    if(writer != null)
                                        writer.close();
                                    if(output != null)
                                        output.close();
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        files[i] = file;
                        // Skips the generic copy or download step below, which only unmapped files
                        // need.
                        continue;
                    }
                } else {
                    filePath = dir.getPath() + '/' + fileName;
                }

                file = new File(filePath);
                // Unmapped web_view files are checked against the base folder; skeleton files are
                // checked against the spot subfolder.
                if (!isInsideDirectory(file_id.equalsIgnoreCase("web_view") ? _dir : dir, file)) {
                    logMessage("Invalid file path " + filePath); return false;
                }
                files[i] = file;

                // Files that already exist are reused rather than fetched again.
                if (!file.exists()) {
                    // URLs that start with "assets/" are copied from bundled assets instead of
                    // being downloaded.
                    if (url.startsWith("assets/")) {
                        if(!Utility.copyFileFromAssets(url, filePath)){
                            logMessage("Failed to copy file " + url); return false;
                        }
                    } else {
                        if (!Utility.downloadFileFromServer(url, filePath)){
                            logMessage("Failed to download file " + url); return false;
                        }
                    }
                }
            }

            // Picks the skeleton type again after fetching; if neither skeleton file exists, the
            // earlier value stays.
            if (!file_id.equalsIgnoreCase("web_view")) {
                if (skelFile.exists()) {
                    skeletonType = SkeletonType.BINARY;
                } else if (jsonFile.exists()) {
                    skeletonType = SkeletonType.JSON;
                }
            }

            // Checks every entry rather than stopping early, and a single missing file makes the
            // result false.
            boolean allFilesExist = true;
            for (File file : files) {
                if (!file.exists()) {
                    allFilesExist = false;
                }
            }
            return allFilesExist;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        // Includes only identity, placement, scale and native-ad fields.
        return "PromoSpot{" +
                "spotID='" + spotID + '\'' +
                ", animation='" + animation + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", rotation=" + rotation +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", isNativeAd=" + isNativeAd +
                '}';
    }

    /**
     * Tags every message so that spot logs can be told apart in the debug output.
     */
    private void logMessage(String msg){
        Debug.print("<<Promo Spot>> " + msg);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. The
     * separator is appended so that a sibling such as "/d/promoAnimX" does not match base
     * "/d/promoAnim". For example, "/d/promoAnim/../x" becomes "/d/x" and is rejected.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * BINARY means skeleton.skel is loaded and JSON means skeleton.json is loaded.
     */
    public enum SkeletonType {
        JSON,
        BINARY

    }
}
