/*
 * Builds the in-app offer catalogue from server JSON and keeps it for the session. init resets all
 * static state and passes the product array to DynamicIAPCloudSync. When onCloudSyncComplete
 * fires, performOperations loads offers, merges the subscription and main configs with copies
 * cached through Utility, and creates DynamicIAPProduct entries in the shared iapProducts map.
 * Store products are priced on a background thread, then combo and scrolling packs are resolved
 * and Spine background and shop-palette files are copied or downloaded under dirPath. Each product
 * goes through evaluateConditions, which checks expiry, registers its spots in spotList and
 * notifies dynamicConfigListener; later spot events reach evaluateSpot.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPalleteAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton whose constructor is private, so instance comes from getInstance, and init discards
 * and recreates it on every call. Nearly all state is static and is read and written both by the
 * init path and by the worker threads started below.
 */
public class DynamicIAPManager extends DynamicConfigManager {
    /**
     * Every String constant here is either a JSON key inside the configs or a key for
     * Utility.saveData and Utility.readData storage.
     */
    public static final String SPOT = "spot";
    /**
     * Storage key for the merged main config; processJson reads it back and compares it with the
     * incoming one.
     */
    public static final String IAP_JSON = "iap_dynamic_config";
    /**
     * Compared case-insensitively between the incoming config and the cached copy to decide
     * whether the cache is still current.
     */
    public static final String SIGNATURE = "signature";
    public static final String IAP_PRODUCT = "iap_product";
    public static final String SUB_IAP_JSON = "sub_dynamic_config";
    public static final String IAP_PRODUCT_ID = "iap_product_id";
    public static final String IAP_PRODUCT_NAME = "iap_item_name";
    public static final String IAP_PRODUCT_PRICE = "iap_item_price";
    public static final String IAP_PRODUCT_CURRENCY = "iap_item_currency";
    /**
     * evaluateExpiry writes the decremented launch count back under this key in the product's
     * JSON.
     */
    public static final String MAXIMUM_LAUNCH_COUNT = "maximum_launch_count";
    public static final String EXPIRE_TIME = "expire_time";
    public static final String OFFER_PRODUCT = "offer_product";
    public static final String IAP_ANIMATION_TO_SET = "animation";
    public static final String MINIMUM_LAUNCH_COUNT = "minimum_launch_count";
    public static final String DELAY = "delay";

    //Download Variables
    public static boolean errorDownloadingAssets = false;


    //Test IAPs
    public static boolean useTestIds = false;

    private static final int MAX_OFFLINE_LAUNCH_COUNT = 10;
    /**
     * Lets performOperations run only once per init cycle; init clears it so the next cloud sync
     * runs the setup again.
     */
    private static boolean initialized = false;
    /**
     * A single flag for all products: after init, only the first product that reaches the
     * launch-count branch of evaluateExpiry has its count decremented.
     */
    private static boolean launchCountUpdated = false;
    /**
     * Holds the variant name chosen from the request parameters, or "not_set" while the default
     * product list is in use.
     */
    public static String iap_campaign_id = "not_set";

    /**
     * Assigned only through getInstance; init sets it to null first so that a fresh object
     * replaces the old one.
     */
    public static DynamicIAPManager instance;
    public static JSONObject iapJson;

    /**
     * Maps product IDs to products: store IDs from iap_product, the fixed key "subscription", and
     * "100", "101" and so on for offers.
     */
    public static DictionaryKeyValue iapProducts;
    /**
     * Maps "default" and each variant name to that variant's product JSONArray; filled by
     * initializeIAPProducts.
     */
    private static DictionaryKeyValue variantsMapping;
    public static ArrayList<DynamicIAPProduct> currentSpotProducts;
    /**
     * init sets this to null rather than empty; evaluateSpotConditions treats null and empty alike
     * and then resets it to empty.
     */
    public static String currentSpotConditions = "";
    /**
     * Callers can poll this to learn whether pricing and asset loading have run. On the store path
     * it is set after the worker finishes; on the test path it is set as soon as the worker
     * starts.
     */
    public static boolean iapProductsInitialized = false;

    public static JSONObject offerJSON;
    public static JSONObject subDynamicJson;
    /**
     * Root folder for the downloaded Spine files, resolved from DYNAMIC_IAP_DIR during init.
     */
    public static String dirPath;

    //Background Spine Vars
    public static DictionaryKeyValue backgroundAssetsDKV;
    /**
     * Holds the entries whose level key parses as an integer; entries with other keys go into
     * backgroundAssetsDKV, stored under their key.
     */
    public static ArrayList<BackgroundSpineAssets> backgroundAssets;
    /**
     * An instance field, unlike the rest; loadShopPalleteSpine replaces it on each run.
     */
    public DynamicShopPalleteAssets dynamicPalleteAssets;

    public static final String DYNAMIC_IAP_DIR = "dynamiciap";

    /**
     * Clears products, variants, spot data and flags before storing the new JSON, so a repeated
     * call starts from an empty catalogue and the next cloud sync runs performOperations again.
     * The new instance gets an empty spotList. Any exception from DynamicIAPCloudSync.init is
     * printed and not rethrown.
     */
    public static void init(JSONObject json, JSONArray jsonArray, JSONObject offerJsonObject, JSONObject subJsonObject) {
        iapProductsInitialized = false;
        errorDownloadingAssets = false;
        d("init called");
        iap_campaign_id = "not_set";
        instance = null;
        launchCountUpdated = false;
        iapProducts = new DictionaryKeyValue();
        variantsMapping = new DictionaryKeyValue();
        currentSpotProducts = new ArrayList<>();
        currentSpotConditions = null;
        iapJson = null;
        offerJSON = null;
        dirPath = null;
        initialized = false;
        // instance was set to null just above, so this call always creates a new object.
        instance = DynamicIAPManager.getInstance();

        iapJson = json;
        subDynamicJson = subJsonObject;
        offerJSON = offerJsonObject;
        dirPath = DynamicConfigManager.getDirectoryPath(DYNAMIC_IAP_DIR);

        d("Received directory path");

        instance.spotList = new DictionaryKeyValue();
        try {
            DynamicIAPCloudSync.init(jsonArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DynamicIAPManager() {
    }

    /**
     * Runs the full setup only on the first call after init; any later call only logs.
     */
    public void onCloudSyncComplete() {
        DynamicIAPManager.d("OnCloudSyncComplete called");

        if (!initialized) {
            initialized = true;
            instance.performOperations();
        } else {
            DynamicIAPManager.d("initialized is False");
        }
    }

    public static DynamicIAPManager getInstance() {
        if (instance == null)
            instance = new DynamicIAPManager();
        return instance;
    }

    /**
     * The order matters: processSubJson and processJson can swap the incoming config for its
     * cached copy, so each must run before the step that builds products from that config. An
     * exception stops the remaining steps, and it is printed here.
     */
    private void performOperations() {
        try {
            d("instance added as listner");
            DynamicConfigManager.addListeners(instance);
            initializeOfferProducts();
            processSubJson();
            initializeSubProducts();
            processJson();
            initializeIAPProducts();
        } catch (Exception ex) {
            d("Exception: instance added as listner");
            ex.printStackTrace();
        }
    }

    /**
     * Returns early for a missing or empty subscription config. Otherwise the product is stored
     * under the fixed key "subscription" and forced to the SUBSCRIPTION display type before it is
     * evaluated.
     */
    private void initializeSubProducts() {
        if (subDynamicJson == null)
            return;
        if (subDynamicJson.length() == 0)
            return;
        iapProducts.put("subscription", new DynamicSubProduct(subDynamicJson, "subscription"));
        DynamicIAPProduct product = (DynamicIAPProduct) iapProducts.get("subscription");
        product.displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
        evaluateSubProducts("subscription");
    }

    /**
     * Removes the subscription from iapProducts when the static DynamicSubProduct.enabled flag is
     * false. Otherwise it evaluates the subscription and caches the current subscription JSON
     * under SUB_IAP_JSON.
     */
    private void evaluateSubProducts(String productID) {
        d("evaluate Sub Products");
        try {
            DynamicIAPProduct product = (DynamicIAPProduct) iapProducts.get(productID);
            if (DynamicSubProduct.enabled == false) {
                iapProducts.remove(productID);
                return;
            }
            evaluateConditions(product, true);
            Utility.saveData(SUB_IAP_JSON, subDynamicJson.toString());
        } catch (Exception ex) {
            d("evaluate IAP Products exception");
            ex.printStackTrace();
        }
    }

    /**
     * Chooses between the incoming iapJson and the copy cached under IAP_JSON. For a signed
     * incoming config, a cached copy with the same signature replaces it unless testJson is set.
     * Any other case deletes the old files and cache and saves the incoming config. An unsigned
     * incoming config is kept as it is, and the cache is used only when no config arrived.
     */
    private void processJson() {
        String remoteJsonString;
        JSONObject remoteJsonObject = null;

        remoteJsonString = Utility.readData(IAP_JSON, null);
        if (remoteJsonString != null) {
            try {
                remoteJsonObject = new JSONObject(remoteJsonString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (iapJson != null && iapJson.has(SIGNATURE)) {
            try {
                if (remoteJsonObject != null) {
                    // If the cached copy has no signature, getString throws; the catch below then
                    // skips both the swap and the save, so the incoming config stays in use
                    // without being cached.
                    if (!testJson && remoteJsonObject.getString(SIGNATURE).equalsIgnoreCase(iapJson.getString(SIGNATURE))) {
                        iapJson = remoteJsonObject;
                    } else {
                        clearPreviousData(remoteJsonObject);
                        saveJson();
                    }
                } else {
                    saveJson();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (iapJson == null) {
                if (remoteJsonObject != null) {
                    iapJson = remoteJsonObject;
                }
            }
        }
    }

    /**
     * Makes the same choice as processJson, for the subscription config. Unlike processJson, it
     * ignores testJson, and it treats a cached copy without a signature as outdated instead of
     * throwing.
     */
    private void processSubJson() {
        String remoteJsonString;
        JSONObject remoteJsonObject = null;

        remoteJsonString = Utility.readData(SUB_IAP_JSON, null);
        if (remoteJsonString != null) {
            try {
                remoteJsonObject = new JSONObject(remoteJsonString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (subDynamicJson != null && subDynamicJson.has(SIGNATURE)) {
            try {
                if (remoteJsonObject != null) {
                    if (!remoteJsonObject.has(SIGNATURE) && subDynamicJson.has(SIGNATURE)) {
                        clearPreviousSubData(remoteJsonObject);
                        saveSubJson();
                    } else {
                        String jsonSignature = remoteJsonObject.getString(SIGNATURE);
                        if (!jsonSignature.equalsIgnoreCase(subDynamicJson.getString(SIGNATURE))) {
                            clearPreviousSubData(remoteJsonObject);
                            saveSubJson();
                        } else {
                            subDynamicJson = remoteJsonObject;
                        }
                    }
                } else {
                    saveSubJson();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (subDynamicJson == null) {
                if (remoteJsonObject != null) {
                    subDynamicJson = remoteJsonObject;
                }
            }
        }
    }

    /**
     * Deletes the "subdynamiciap" folder and the cached subscription config, so assets for the
     * replaced config are fetched again.
     */
    private void clearPreviousSubData(JSONObject object) {
        String subDirPath = DynamicConfigManager.getDirectoryPath("sub" + DYNAMIC_IAP_DIR);
        File dir = new File(subDirPath);
        Utility.deleteRecursive(dir);

        Utility.removeData(SUB_IAP_JSON);
    }

    /**
     * getInstance only makes sure the singleton exists. The save reads the static subDynamicJson,
     * which must be non-null here.
     */
    private static void saveSubJson() {
        getInstance();
        Utility.saveData(SUB_IAP_JSON, subDynamicJson.toString());

    }

    /**
     * Overwrites the cache with the current iapJson. Callers are processJson, for a new signature,
     * and evaluateExpiry, after it changes an IAP product.
     */
    private static void saveJson() {
        Utility.saveData(IAP_JSON, iapJson.toString());
    }

    /**
     * Picks the product array, builds one DynamicIAPProduct per entry and sorts the entries by
     * kind before pricing. An entry without iap_product_id makes getString throw, and the outer
     * catch then skips the remaining entries and all pricing.
     */
    private void initializeIAPProducts() {
        if (iapJson != null && iapJson.has(IAP_PRODUCT)) {
            try {
                JSONArray iapArray = iapJson.getJSONArray(IAP_PRODUCT);


                try {
                    // org.json throws when "variants" is missing, so a config without variants
                    // lands in the catch below and keeps the default array.
                    if (iapJson.getJSONObject("variants") != null) {
                        JSONObject variants = iapJson.getJSONObject("variants");
                        JSONArray default_offer = iapArray;//Default Product Array

                        variantsMapping.put("default", iapArray);

                        Iterator<String> keys = variants.keys();

                        while (keys.hasNext()) {

                            String eventName = keys.next();
                            JSONObject currentVariant = variants.getJSONObject(eventName);
                            JSONArray variantArray = currentVariant.getJSONArray(IAP_PRODUCT);


                            //Copy keys missing in the variant's products from the default products
                            for (int p = 0; p < variantArray.length(); p++) {
                                // Products are matched by position, so variant product p takes
                                // every key it lacks from default product p. Example: default
                                // {"iap_product_id":"gems","delay":5} and variant {"delay":1} give
                                // {"delay":1,"iap_product_id":"gems"}. A variant with more
                                // products than the default makes getJSONObject throw, which ends
                                // variant setup, including campaign selection.
                                JSONObject currentProduct = default_offer.getJSONObject(p);

                                if (currentProduct == null)
                                    break;
                                JSONObject currentVariant_product = variantArray.getJSONObject(p);
                                if (currentVariant_product == null)
                                    break;
                                Iterator<String> currentKeys = currentProduct.keys();

                                while (currentKeys.hasNext()) {
                                    String currentKey = currentKeys.next();
                                    if (currentVariant_product.has(currentKey))
                                        continue;

                                    // Edits the variant's JSON in place inside iapJson, so the
                                    // merged products are also in the copy that the pricing worker
                                    // later saves.
                                    currentVariant_product.put(currentKey, currentProduct.get(currentKey));
                                }
                                Debug.print("" + currentVariant_product);
                            }


                            variantsMapping.put(eventName, variantArray);
                        }
                        Debug.print("DONE");
                        // When the remote config result has not arrived, blocks this thread for
                        // the whole remoteConfigFetchTimeoutMS once, without polling, before the
                        // request parameters are read.
                        if (!FirebaseRemoteConfigImpl.resultReceived) {
                            Utility.sleepThread((int) ExtensionManager.remoteConfigFetchTimeoutMS);
                        }
                        DictionaryKeyValue requestParameters = Utility.getRequestParameters();

                        // A campaign ID with no matching variant leaves both the default array and
                        // iap_campaign_id unchanged.
                        if (requestParameters.containsKey("iap_campaign_id")) {
                            JSONArray campaignJsonArray = (JSONArray) variantsMapping.get(requestParameters.get("iap_campaign_id"));

                            if (campaignJsonArray != null) {
                                iap_campaign_id = (String) requestParameters.get("iap_campaign_id");
                                iapArray = campaignJsonArray;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<String> iAPProductsID = new ArrayList<>();
                ArrayList<DynamicIAPProduct> packsWithComboTypeIDs = new ArrayList<>();
                ArrayList<DynamicIAPProduct> packsInScrollingScreen = new ArrayList<>();

                for (int i = 0; i < iapArray.length(); i++) {
                    JSONObject product = iapArray.getJSONObject(i);
                    String productID = product.getString(IAP_PRODUCT_ID);
                    DynamicIAPProduct item = new DynamicIAPProduct(product, productID);
                    iapProducts.put(productID, item);

                    // The condition reduces to: the entry has a type and it is not "iap", ignoring
                    // case. Such entries are evaluated at once and are never priced through the
                    // store.
                    if (product.has("type") && (!product.has("type") || !product.getString("type").equalsIgnoreCase("iap"))) {
                        evaluateConditions((DynamicIAPProduct) iapProducts.get(productID), true);
                        continue;
                    }

                    // Scrolling and combo packs are handled after the plain products; only plain
                    // product IDs go into the first store query.
                    if (item.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        packsInScrollingScreen.add(item);
                    } else if (item.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                        packsWithComboTypeIDs.add(item);
                    } else {
                        iAPProductsID.add(productID);
                    }
                }

                // evaluateIAPProducts matches the store results back to this array by index.
                String[] productIDs;
                int productIDsSize = iAPProductsID.size();

                productIDs = new String[productIDsSize];

                for (int i = 0; i < productIDsSize; i++) {
                    productIDs[i] = iAPProductsID.get(i);
                }
                evaluateIAPProducts(productIDs, packsWithComboTypeIDs, packsInScrollingScreen);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one Spine background per key of backgroundSpineJson. Missing files are copied from
     * bundled assets when the path starts with "assets/" and downloaded otherwise. The first copy
     * or download failure sets errorDownloadingAssets and returns, so later keys are never loaded.
     */
    private void loadBackgroundSpine(JSONObject backgroundSpineJson) {
        backgroundAssets = new ArrayList<>();
        backgroundAssetsDKV = new DictionaryKeyValue();

        Iterator<String> sortedLevels = backgroundSpineJson.keys();
        while (sortedLevels.hasNext()) {
            try {
                String level = sortedLevels.next();
                JSONObject assetJsonObject = (JSONObject) backgroundSpineJson.get(level);
                BackgroundSpineAssets spineAssets = new BackgroundSpineAssets();

                try {
                    // A key that is not a number gets levelId -1, which sends the entry to
                    // backgroundAssetsDKV further down.
                    spineAssets.levelId = Integer.parseInt(level);
                } catch (Exception e) {
                    spineAssets.levelId = -1;
                    e.printStackTrace();
                }

                try {
                    if (assetJsonObject.has("import_scale"))
                        spineAssets.backgroundImportScale = Float.parseFloat(assetJsonObject.getString("import_scale"));

                    JSONArray bgAssetsJsonArray = assetJsonObject.getJSONArray("files");
                    String assetsPack = "";
                    for (int i = 0; i < bgAssetsJsonArray.length(); i++) {
                        String bgAsset = bgAssetsJsonArray.getString(i);
                        // The file name is the last path segment and the default pack name is the
                        // one before it: "packs/forest/skeleton.png" is stored as
                        // dirPath/backgroundSpine/forest/skeleton.png.
                        String[] bgAssetUrl = bgAsset.split("/");
                        String artPath = bgAssetUrl[bgAssetUrl.length - 1];

                        if (assetJsonObject.has("shopAssetId"))
                            assetsPack = assetJsonObject.getString("shopAssetId");
                        // A shopAssetId overrides the folder name taken from the path; an empty
                        // value or the text "null" counts as absent.
                        if (assetsPack == null || assetsPack.equals("") || assetsPack.equals("null"))
                            assetsPack = bgAssetUrl[bgAssetUrl.length - 2];

                        String bgArtPath = dirPath + "/backgroundSpine/" + assetsPack + "/" + artPath;
                        File deviceBgArtFile = new File(bgArtPath);

                        // Files already on the device are not fetched again. With useTestAssets
                        // set, nothing is fetched at all.
                        if (!DynamicIAPProduct.useTestAssets && !deviceBgArtFile.exists()) {
                            if (bgAsset.startsWith("assets/")) {
                                if (!Utility.copyFileFromAssets(bgAsset, bgArtPath)) {
                                    errorDownloadingAssets = true;
                                    d("Failed to copy file " + bgAsset);
                                    return;
                                }
                            } else {
                                if (!Utility.downloadFileFromServer(bgAsset, bgArtPath)) {
                                    errorDownloadingAssets = true;
                                    d("Failed to download file " + bgAsset);
                                    return;
                                }
                            }
                        }
                    }

                    if (assetJsonObject.has("animations")) {
                        JSONArray animationsJson = assetJsonObject.getJSONArray("animations");
                        spineAssets.animations = new String[animationsJson.length()];
                        for (int j = 0; j < animationsJson.length(); j++) {
                            spineAssets.animations[j] = animationsJson.getString(j);
                        }
                    }

                    // The four skeleton files are expected under these fixed names in the pack
                    // folder, whether or not the files list named them.
                    spineAssets.backgroundSpineAtlas = new File(dirPath + "/backgroundSpine/" + assetsPack + "/skeleton.atlas");
                    spineAssets.backgroundSpinePng = new File(dirPath + "/backgroundSpine/" + assetsPack + "/skeleton.png");
                    spineAssets.backgroundSpineJson = new File(dirPath + "/backgroundSpine/" + assetsPack + "/skeleton.json");
                    spineAssets.backgroundSpineSkel = new File(dirPath + "/backgroundSpine/" + assetsPack + "/skeleton.skel");

                    if (spineAssets.levelId == -1)
                        backgroundAssetsDKV.put(level, spineAssets);
                    else
                        backgroundAssets.add(spineAssets);
                } catch (JSONException e) {
                    // A malformed entry flags the error and moves on to the next key. Only a
                    // failure in the outer try stops the loop.
                    errorDownloadingAssets = true;
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                errorDownloadingAssets = true;
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Fetches the shop palette Spine files into dirPath/dynamicShopPalleteSpine/<pack>/ in the
     * same way as the backgrounds. Any copy or download failure returns early with
     * errorDownloadingAssets set, and the skeleton file handles are then never assigned.
     */
    private void loadShopPalleteSpine(JSONObject shopPalleteJsonObject) {
        dynamicPalleteAssets = new DynamicShopPalleteAssets();

        try {
            JSONArray shopAssetsSpineJson = shopPalleteJsonObject.getJSONArray("files");
            String assetsPack = "";
            for (int i = 0; i < shopAssetsSpineJson.length(); i++) {
                String shopAsset = shopAssetsSpineJson.getString(i);
                String[] shopAssetUrl = shopAsset.split("/");
                String artPath = shopAssetUrl[shopAssetUrl.length - 1];

                // assetsPack stays empty only until the first file, so the whole pack is named
                // after the first file's parent folder: "a/shop1/x.png" puts every file in shop1.
                if (assetsPack == null || assetsPack.equals("") || assetsPack.equals("null"))
                    assetsPack = shopAssetUrl[shopAssetUrl.length - 2];

                String shopArtPath = dirPath + "/dynamicShopPalleteSpine/" + assetsPack + "/" + artPath;
                File deviceShopArtFile = new File(shopArtPath);

                if (!DynamicIAPProduct.useTestAssets && !deviceShopArtFile.exists()) {
                    if (shopAsset.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets(shopAsset, shopArtPath)) {
                            errorDownloadingAssets = true;
                            d("Failed to copy file " + shopAsset);
                            return;
                        }
                    } else {
                        if (!Utility.downloadFileFromServer(shopAsset, shopArtPath)) {
                            errorDownloadingAssets = true;
                            d("Failed to download file " + shopAsset);
                            return;
                        }
                    }
                }
            }

            dynamicPalleteAssets.shopPalleteAtlas = new File(dirPath + "/dynamicShopPalleteSpine/" + assetsPack + "/skeleton.atlas");
            dynamicPalleteAssets.shopPalletePng = new File(dirPath + "/dynamicShopPalleteSpine/" + assetsPack + "/skeleton.png");
            dynamicPalleteAssets.shopPalleteJson = new File(dirPath + "/dynamicShopPalleteSpine/" + assetsPack + "/skeleton.json");
            dynamicPalleteAssets.shopPalleteSkel = new File(dirPath + "/dynamicShopPalleteSpine/" + assetsPack + "/skeleton.skel");
        } catch (JSONException e) {
            errorDownloadingAssets = true;
            e.printStackTrace();
        }
    }

    /**
     * Offers are not priced through the store; each one is created, typed as OFFER and evaluated
     * at once. A JSON error stops the loop and leaves the earlier offers in place.
     */
    private void initializeOfferProducts() {
        if (offerJSON == null)
            return;

        if (offerJSON.has(OFFER_PRODUCT)) {
            try {
                JSONArray offerProductArr = offerJSON.getJSONArray(OFFER_PRODUCT);
                for (int i = 0; i < offerProductArr.length(); i++) {
                    JSONObject product = offerProductArr.getJSONObject(i);
                    // IDs are the position plus 100, so the third offer is "102"; this keeps them
                    // apart from store product IDs in iapProducts.
                    String productID = "" + (i + 100);
                    DynamicIAPProduct offerProduct = new DynamicIAPProduct(product, productID);
                    offerProduct.productType = DynamicIAPProduct.Type.OFFER;
                    iapProducts.put(productID, offerProduct);
                    evaluateConditions(offerProduct, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * With useTestIds set, prices come from fixed test values. Otherwise a worker thread queries
     * the store, fills in prices, resolves scrolling and combo packs, caches iapJson, loads both
     * Spine sets, and finally sets iapProductsInitialized.
     */
    private void evaluateIAPProducts(final String[] productIDs, final ArrayList<DynamicIAPProduct> comboTypePacks, final ArrayList<DynamicIAPProduct> packsIDsInScrollingScreen) {
        if (useTestIds) {
            useTestIdsAndEvalueIAP_Product(productIDs, comboTypePacks, packsIDsInScrollingScreen);
            // This runs right after the test worker starts, so the flag can be true before that
            // worker has priced anything.
            iapProductsInitialized = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        d("Evaluate IAP Products getProductInfo");
                        IAPProduct[] productInfo = IAP.getProductInfoById(productIDs);
                        d("IAP Products Info " + (productInfo != null));
                        for (int i = 0; productInfo != null && i < productInfo.length; i++) {
                            try {
                                // Product info is an "@"-separated string. Index 0 is the title, 3
                                // the price and 4 the currency, so fewer than five fields throws
                                // and skips this product. A title containing "(" is cut before
                                // it: "Gems (Game)" becomes "Gems".
                                String[] iapProductInfo = productInfo[i].getString().split("@");
                                String title = iapProductInfo[0];
                                if (title.contains("(")) {
                                    int index = title.indexOf("(");
                                    title = title.substring(0, index).trim();
                                }
                                String price = iapProductInfo[3];
                                String currency = iapProductInfo[4];
                                IAPPurchase purchase = productInfo[i].purchases;
                                // Result i is assumed to belong to productIDs[i]. The removal on
                                // the next line uses productId from the store result instead.
                                DynamicIAPProduct currentProduct = (DynamicIAPProduct) iapProducts.get(productIDs[i]);
                                // A product is dropped when all of these hold: debug is off, the
                                // store reports a purchase, keepAfterPurchase is false and
                                // "Dynamic_<id>" was saved as "true".
                                if (!debug && purchase != null && !currentProduct.keepAfterPurchase
                                        && Utility.readData("Dynamic_" + productInfo[i].productId, "false").equals("true")) {
                                    //remove product
                                    iapProducts.remove(productInfo[i].productId);
                                } else {
                                    // For popup and scrolling products in the PURCHASED state
                                    // whose "Dynamic_<id>" flag is still "false", the purchase is
                                    // attached to the product so that it can be handled later.
                                    if (currentProduct.displayType == DynamicIAPProduct.DisplayType.POPUP || currentProduct.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                                        if (purchase != null && purchase.nativePurchaseObject != null) {
                                            if (((Purchase) purchase.nativePurchaseObject).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                if (Utility.readData("Dynamic_" + productInfo[i].productId, "false").equals("false")) {
                                                    currentProduct.iapPurchase = purchase;
                                                }
                                            }
                                        }
                                    }

                                    DictionaryKeyValue productIAPInfo = new DictionaryKeyValue();
                                    productIAPInfo.put(IAP_PRODUCT_NAME, title);
                                    productIAPInfo.put(IAP_PRODUCT_PRICE, price);
                                    productIAPInfo.put(IAP_PRODUCT_CURRENCY, currency);

                                    currentProduct.loadIAPProductInfo(productIAPInfo);
                                    evaluateConditions(currentProduct, true);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // These calls run on this same worker thread, so the scrolling pack store
                        // query happens after the first one finishes.
                        evalulateScrollingScreenPacks(packsIDsInScrollingScreen);
                        evaluateIAPProductsComboPacks(comboTypePacks);

                        // The saved copy includes the variant keys merged in
                        // initializeIAPProducts.
                        Utility.saveData(IAP_JSON, iapJson.toString());
                    } catch (Exception ex) {
                        DynamicIAPManager.d("evaluate IAP Products exception");
                        ex.printStackTrace();
                    }

                    try {
                        // Assets load even when pricing failed above. A missing "backgroundSpine"
                        // or "shopPalleteSpine" key throws here and sets errorDownloadingAssets.
                        loadBackgroundSpine(iapJson.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        errorDownloadingAssets = true;
                        e.printStackTrace();
                    }

                    try {
                        loadShopPalleteSpine(iapJson.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        errorDownloadingAssets = true;
                        e.printStackTrace();
                    }

                    // Set after both asset loads, whether or not they succeeded.
                    iapProductsInitialized = true;
                }
            }).start();
        }
    }

    /**
     * Mirrors the store path with the fixed title "TEST", price "0.99" and currency "$". There is
     * no purchase check, and it never sets iapProductsInitialized itself.
     */
    private void useTestIdsAndEvalueIAP_Product(final String[] productIDs, final ArrayList<DynamicIAPProduct> comboTypePacks, final ArrayList<DynamicIAPProduct> packsIDsInScrollingScreen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    d("Evaluate IAP Products getProductInfo");

                    for (int i = 0; productIDs != null && i < productIDs.length; i++) {
                        String[] iapProductInfo = "TEST".split("@");
                        String title = "TEST";
                        String price = "0.99";
                        String currency = "$";

                        DynamicIAPProduct currentProduct = (DynamicIAPProduct) iapProducts.get(productIDs[i]);
                        DictionaryKeyValue productIAPInfo = new DictionaryKeyValue();
                        productIAPInfo.put(IAP_PRODUCT_NAME, title);
                        productIAPInfo.put(IAP_PRODUCT_PRICE, price);
                        productIAPInfo.put(IAP_PRODUCT_CURRENCY, currency);

                        currentProduct.loadIAPProductInfo(productIAPInfo);
                        evaluateConditions(currentProduct, true);
                    }
                    evalulateScrollingScreenPacks(packsIDsInScrollingScreen);
                    evaluateIAPProductsComboPacks(comboTypePacks);

                    Utility.saveData(IAP_JSON, iapJson.toString());

                    try {
                        loadBackgroundSpine(iapJson.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        errorDownloadingAssets = true;
                        e.printStackTrace();
                    }

                    try {
                        loadShopPalleteSpine(iapJson.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        errorDownloadingAssets = true;
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    DynamicIAPManager.d("evaluate IAP Products exception");
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On the store path, queries scrolling packs synchronously on the caller's thread, which here
     * is the pricing worker. The results are matched to the packs by index.
     */
    private void evalulateScrollingScreenPacks(final ArrayList<DynamicIAPProduct> packsIDsInScrollingScreen) {
        if (useTestIds) {
            userTestIdsAndEvalueteScroolingPacks(packsIDsInScrollingScreen);
        } else {
            int scrollingPackIDsSize = packsIDsInScrollingScreen.size();
            String[] productIDs = new String[scrollingPackIDsSize];

            for (int i = 0; i < scrollingPackIDsSize; i++) {
                productIDs[i] = packsIDsInScrollingScreen.get(i).product_ID;
            }

            IAPProduct[] productInfo = IAP.getProductInfoById(productIDs);
            // Stops at the shorter of the result array and the pack list, so extra results or
            // extra packs are left untouched.
            for (int j = 0; productInfo != null && j < productInfo.length && j < packsIDsInScrollingScreen.size(); j++) {
                if (productInfo[j] == null || productInfo[j].getString() == null)
                    continue;
                String[] iapProductInfo = productInfo[j].getString().split("@");
                // Price is read from index 3 and currency from index 4, so results with fewer than
                // five "@" fields are skipped.
                if (iapProductInfo.length < 5)
                    continue;
                String title = iapProductInfo[0];
                if (title.contains("(")) {
                    int index = title.indexOf("(");
                    title = title.substring(0, index).trim();
                }

                String price = iapProductInfo[3];
                String currency = iapProductInfo[4];
                IAPPurchase purchase = productInfo[j].purchases;

                // Any returned purchase object marks the pack as purchased; the purchase state
                // itself is not checked here.
                if (!debug && purchase != null)
                    packsIDsInScrollingScreen.get(j).isAlreadyPurchased = true;

                DictionaryKeyValue productIAPInfo = new DictionaryKeyValue();
                productIAPInfo.put(IAP_PRODUCT_NAME, title);
                productIAPInfo.put(IAP_PRODUCT_PRICE, price);
                productIAPInfo.put(IAP_PRODUCT_CURRENCY, currency);

                packsIDsInScrollingScreen.get(j).loadIAPProductInfo(productIAPInfo);
                evaluateConditions(packsIDsInScrollingScreen.get(j), true);
            }
        }
    }

    /**
     * Still queries the store but ignores the result, then gives every scrolling pack the fixed
     * test title, price and currency.
     */
    private void userTestIdsAndEvalueteScroolingPacks(ArrayList<DynamicIAPProduct> packsIDsInScrollingScreen) {
        int scrollingPackIDsSize = packsIDsInScrollingScreen.size();
        String[] productIDs = new String[scrollingPackIDsSize];

        for (int i = 0; i < scrollingPackIDsSize; i++) {
            productIDs[i] = packsIDsInScrollingScreen.get(i).product_ID;
        }

        IAP.getProductInfoById(productIDs);
        for (int j = 0; j < packsIDsInScrollingScreen.size(); j++) {
            String[] iapProductInfo = "TEST".split("@");
            String title = "TEST";

            String price = "0.99";
            String currency = "$";

            DictionaryKeyValue productIAPInfo = new DictionaryKeyValue();
            productIAPInfo.put(IAP_PRODUCT_NAME, title);
            productIAPInfo.put(IAP_PRODUCT_PRICE, price);
            productIAPInfo.put(IAP_PRODUCT_CURRENCY, currency);

            packsIDsInScrollingScreen.get(j).loadIAPProductInfo(productIAPInfo);
            evaluateConditions(packsIDsInScrollingScreen.get(j), true);
        }
    }

    /**
     * When every item in a combo is owned, saves "Dynamic_<id>" as "true" and removes the pack
     * from iapProducts. The pack is still passed to evaluateConditions afterwards.
     */
    private void evaluateIAPProductsComboPacks(ArrayList<DynamicIAPProduct> comboTypePacks) {
        for (int j = 0; j < comboTypePacks.size(); j++) {
            DynamicIAPProduct currentPack = comboTypePacks.get(j);
            currentPack.evaluatePurchaseState();
            if (currentPack.areAllItemsInComboPurchased()) {
                d("removing product because already purchased");
                Utility.saveData("Dynamic_" + currentPack.product_ID, "true");
                iapProducts.remove(currentPack.product_ID);
            }
            evaluateConditions(currentPack, true);
        }
    }

    /**
     * Does nothing for a product that evaluateExpiry rejects. With showAfterDelay and spots, it
     * registers the product under each of its spot names, updates its state and notifies the
     * listener with true. Otherwise it updates the state and notifies with false through
     * showAfterDelay.
     */
    public void evaluateConditions(DynamicIAPProduct product, boolean showAfterDelay) {
        d("evaluateConditions");

        if (evaluateExpiry(product)) {
            if (showAfterDelay && product.spots != null) {
                d("evaluateConditions 11");
                registerSpot(product.spots, product.product_ID);
                d("evaluateConditions spots");
                if (product != null) {
                    checkStateToSetConditions(product);
                }
                // The second argument is true here, because this branch runs only when spots is
                // non-null.
                dynamicConfigListener.onDynamicIAPReady(product, product.spots != null);
                d("dynamicConfigListener ");
            } else {
                if (product != null) {
                    checkStateToSetConditions(product);
                }
                // showAfterDelay calls the listener right away with false; the shown code adds no
                // delay.
                showAfterDelay(product);
            }
        } else {
            d("expired");
        }
    }

    /**
     * Turns the spot's stateToSet into productState. Example: stateToSet "SHOWING" with
     * recurringPopup false becomes "MINIMIZED", so the product is minimized; with recurringPopup
     * true it stays SHOWING and isAutoImpression is set.
     */
    private void checkStateToSetConditions(DynamicIAPProduct product) {
        if (product.spotDataDKV != null) {
            // Expects spotDataDKV to hold an entry for currentSpot, looked up with a boxed Integer
            // key.
            DynamicIAPProduct.SpotData data = (DynamicIAPProduct.SpotData) product.spotDataDKV.get(Integer.valueOf(currentSpot));

            // The SpotData is changed in place, so a non-recurring popup shows once per SpotData
            // object and is minimized on every later evaluation.
            if (data.stateToSet.equals("SHOWING") && !data.recurringPopup) {
                data.stateToSet = "MINIMIZED";
            }

            if (data.recurringPopup) {
                data.stateToSet = "SHOWING";
            }

            // A purchased product keeps its PURCHASED state, even though the SpotData above has
            // already been updated.
            if (product.productState != DynamicIAPProduct.State.PURCHASED) {
                if (data.stateToSet != null) {
                    if (data.stateToSet.equals("SHOWING")) {
                        product.productState = DynamicIAPProduct.State.SHOWING;
                        product.isAutoImpression = true;
                    } else if (data.stateToSet.equals("MINIMIZED")) {
                        product.productState = DynamicIAPProduct.State.MINIMIZED;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the product may be shown. Purchased products are rejected, while offers
     * and scrolling packs are always accepted. Other products pass on remaining launches, or
     * through one last chance after their time has run out. Any exception counts as not expired.
     */
    public static boolean evaluateExpiry(DynamicIAPProduct product) {
        try {
            if (product.productState == DynamicIAPProduct.State.PURCHASED)
                return false;

            if (product.productType == DynamicIAPProduct.Type.OFFER)
                return true;

            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                return true;

            JSONObject iapJsonObject = product.iapJson;

            if (product.max_launchCount > 0 && product.expireTme >= 0) {
                if (!launchCountUpdated) {
                    launchCountUpdated = true;
                    // Example: a max_launchCount of 3 becomes 2 and is written into the product's
                    // JSON. For IAP-type products iapJson is also saved.
                    --product.max_launchCount;
                    iapJsonObject.put(MAXIMUM_LAUNCH_COUNT, product.max_launchCount);

                    if (product.productType == DynamicIAPProduct.Type.IAP) {
                        saveJson();
                    }
                }
                return true;
            } else if (product.expireTme < 0 && product.isLastChanceEligible) {
                Utility.saveData("Dynamic_" + product.product_ID + "_timeExpired", "true");
                iapJsonObject.put("last_chance", "false");

                if (product.productType == DynamicIAPProduct.Type.IAP) {
                    saveJson();
                }
                return true;
            } else {
                // A product with max_launchCount 0 and expireTme 5 is rejected without the
                // timeExpired flag; the flag is saved only when expireTme is below zero.
                if (product.expireTme < 0) {
                    Utility.saveData("Dynamic_" + product.product_ID + "_timeExpired", "true");
                }

                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    private static void showAfterDelay(DynamicIAPProduct product) {
        try {
            dynamicConfigListener.onDynamicIAPReady(product, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefixes every message with a fixed tag so this manager's log lines can be filtered.
     */
    public static void d(String log) {
        Debug.print("<<Dynamic_IAP>> " + log);
    }

    /**
     * For a spot name registered in spotList, re-evaluates each product ID listed under it whose
     * checkProductSpot accepts the name. It passes false, so the listener is notified without
     * re-registering spots.
     */
    @Override
    public void evaluateSpot(String spotName) {
        if (spotName == null)
            return;

        d("evaluateSpot");
        if (spotList.containsKey(spotName)) {
            d(" inside evaluateSpot");
            ArrayList<String> idList = (ArrayList<String>) spotList.get(spotName);
            for (String productID : idList) {
                d(" inside productID");

                DynamicIAPProduct product = (DynamicIAPProduct) iapProducts.get(productID);
                if (product.checkProductSpot(spotName))
                    evaluateConditions(product, false);
            }
        }
    }

    /**
     * Runs on a new thread. It calls checkConditionFromServer only when products and a non-empty
     * condition string are set, and then clears both either way.
     */
    public void evaluateSpotConditions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentSpotProducts != null && currentSpotConditions != null && !currentSpotConditions.equals("")) {
                        checkConditionFromServer();
                    }

                    currentSpotConditions = "";
                    currentSpotProducts.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only logs in the shown code, so evaluateSpotConditions in effect just resets the current
     * spot data.
     */
    private void checkConditionFromServer() {
        d("Check condition from Server");
    }

    /**
     * Each value in dynamicSpot is a String[] of spot names, and the product ID is added to
     * spotList under each of those names.
     */
    @Override
    public void registerSpot(DictionaryKeyValue dynamicSpot, String productID) {
        for (Object dynamicSpotEntry : dynamicSpot.getAllValues()) {
            if (dynamicSpotEntry != null) {
                String[] dynamicViewSpots = (String[]) dynamicSpotEntry;

                for (String dynamicViewSpot : dynamicViewSpots) {
                    if (dynamicViewSpot == null)
                        continue;

                    if (spotList.containsKey(dynamicViewSpot)) {
                        ArrayList<String> productIDs = (ArrayList<String>) spotList.get(dynamicViewSpot);

                        // IDs are compared ignoring case, so "Gems" and "gems" are registered
                        // under a spot only once, and the first spelling added is kept.
                        boolean toShiftID = true;
                        for (String id : productIDs) {
                            if (id.equalsIgnoreCase(productID)) {
                                toShiftID = false;
                                break;
                            }
                        }

                        if (toShiftID) {
                            productIDs.add(productID);
                        }
                    } else if (dynamicViewSpot != null) {
                        // The first product for a spot creates that spot's list, so spotList only
                        // holds spots with at least one product.
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(productID);
                        spotList.put(dynamicViewSpot, ids);
                    }
                }
            }
        }
    }

    /**
     * Deletes the folder that PromoAnimationManager.getDirPath resolves for DYNAMIC_IAP_DIR, along
     * with the cached main config, so assets and launch counts start over under a new signature.
     */
    private void clearPreviousData(JSONObject object) {
        String dynamicIAPDirPath = PromoAnimationManager.getDirPath(DYNAMIC_IAP_DIR);
        File dir = new File(dynamicIAPDirPath);
        Utility.deleteRecursive(dir);

        Utility.removeData(IAP_JSON);
    }
}
