/*
 * Turns one JSON entry of the dynamic in-app purchase config into a product object, then runs its
 * purchase and offer flows. The constructor reads attributes, asset files, attached skeletons,
 * shop pallet data, icon layout, per-spot data and an action into public fields, copying or
 * downloading any missing asset into DynamicIAPManager.dirPath. loadIAPAttributes must run first,
 * because asset_id, displayType and the spot list it sets are read by the later loaders. A
 * purchase starts in performAction and runs on the shared static purchaseThread: offers open a
 * store page or URL and finish in onResume, while other products go through performIAPAction to
 * onPurchaseComplete. That completion step saves a "Dynamic_<sku>" flag, tells
 * DynamicConfigManager.dynamicConfigListener, and consumes the purchase or marks the product
 * PURCHASED, and each step is reported through logAnalytics.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IapImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single product that can be offered to users in the Dynamic In App Purchase system.
 * This class handles all aspects of a product including:
 * - Display properties (position, scale, etc.)
 * - Purchase handling (single and combo products)
 * - Asset management (downloading, caching)
 * - Analytics tracking
 * - Different presentation types (popup, screen, etc.)
 * <p>
 * A product can be either a regular IAP or an offer, and can be configured
 * with various display options and behaviors.
 */
public class DynamicIAPProduct implements LifeCycleEventListener {

    // Reference to this instance
    public DynamicIAPProduct instance = null;

    // Event type constants for analytics tracking
    public static final String PACK_IMPRESSION = "iappack_impression";
    /**
     * Each PACK_ event name has a SUBSCRIPTION_ twin, and logAnalytics picks the twin only when
     * displayType is SUBSCRIPTION.
     */
    public static final String SUBSCRIPTION_IMPRESSION = "subscription_impression";

    public static final String PACK_PURCHASE = "iappack_purchase";
    public static final String SUBSCRIPTION_PURCHASE = "subscription_purchase";

    public static final String PACK_PURCHASE_SUCCESSFUL = "iappack_purchaseFinished";
    public static final String SUBSCRIPTION_PURCHASE_SUCCESSFUL = "subscription_purchaseFinished";

    public static final String PACK_PURCHASE_CANCELLED = "iappack_purchaseCancelled";
    public static final String SUBSCRIPTION_PURCHASE_CANCELLED = "subscription_purchaseCancelled";

    public static final String PACK_STICKER_IMPRESSION = "iappack_sticker_impression";
    public static final String SUBSCRIPTION_STICKER_IMPRESSION = "subscription_sticker_impression";
    /**
     * Impression, sticker impression and dismiss names go to AnalyticsManager.logEvent, while the
     * purchase names go to AnalyticsManager.logExtensionEvent.
     */
    public static final String SUBSCRIPTION_DISMISS = "subscription_dismiss";
    public static final String PACK_DISMISS = "iappack_dismiss";


    // Current state of the product
    public State productState;
    // Product type (IAP or offer)
    public Type productType;

    // Product identification and metadata
    public String product_ID;
    /**
     * Starts as an empty string so logAnalytics has a packName to send before loadIAPProductInfo
     * has filled it.
     */
    public String productName = "";
    public String displayName = "";

    // Asset management references
    public String asset_id;  // Unique identifier for product assets
    /**
     * These five references are set only at the end of loadIAPFiles, so they stay null when the
     * config has no "files" array or when a file fails its path check or its copy or download.
     */
    public File atlasFile;    // Texture atlas file for normal state
    public File pngFile;      // PNG texture for normal state
    public File jsonFile;     // JSON data for normal state
    public File skelFile;     // Skeleton file for normal state
    public File iconFile;

    // Display positioning and scaling
    public float posX; // X position on screen
    public float posY; // Y position on screen
    public float scale; // Scale factor for display

    // Advanced scaling options
    public float import_scale; // Scale during import
    /**
     * Set from the attributes "icon_import_scale" key, then overwritten by the icon "import_scale"
     * key when loadIAPIcon runs later in the constructor.
     */
    public float icon_import_scale = 1;
    public float iconScale = 1;

    // Skeleton animation and spot configuration
    public String animation; // Animation to play
    /**
     * Holds String arrays under the keys "spot" and "icon_spot", and the constructor's spotData
     * step replaces both when that block is present.
     */
    public DictionaryKeyValue spots = new DictionaryKeyValue(); // Display spots configuration

    // Special handling flags
    boolean isLastChanceEligible; // Whether this is a last chance offer
    /**
     * Read only from the attributes object, as a string passed to Boolean.parseBoolean, so any
     * text other than "true" in any letter case gives false.
     */
    public boolean noPopUpPurchase; // Whether to purchase without showing a popup

    // Metadata pricing and currency
    public String productPrice;
    public String productCurrency;

    // Purchase handling thread for async purchase operations
    public static Thread purchaseThread;

    // Output IDs parsed from the "output_ids" entries
    public DictionaryKeyValue outputIDS = new DictionaryKeyValue();

    // Timing configuration
    public long expireTme; // Time remaining until the product expires
    /**
     * Read from the top-level JSON rather than from the attributes object, as a string passed
     * through Integer.parseInt.
     */
    public int delay; // Display delay

    // Display frequency controls
    public int max_launchCount; // Maximum launch count
    /**
     * Both launch counts come from top-level string values, and a non-numeric value throws
     * NumberFormatException, which the JSONException handlers here do not catch, so it leaves the
     * constructor.
     */
    public int min_launchCount; // Minimum launch count

    // Combo products keyed by sku
    public DictionaryKeyValue dynamicComboProducts;

    // Shop pallet data
    public ShopPalletData shopPalletData;

    // Dynamic shop pallete data
    public DynamicShopPallete dynamicShopPallete;

    //Skeleton to be attached
    public LinkedDictionaryKeyValue skeletonsToAttachDKV = new LinkedDictionaryKeyValue();

    // Product type enumeration
    public enum Type {
        IAP,
        OFFER
    }

    // Product state enumeration
    public enum State {
        /**
         * The constructor starts every product at IDLE, and this file later moves it only to
         * ENABLED or PURCHASED; SpotData keeps "SHOWING" or "MINIMIZED" as text that matches these
         * constant names.
         */
        IDLE,
        ENABLED,
        SHOWN,
        PURCHASED,
        SHOWING,
        MINIMIZED
    }

    //Event type enumeration
    public enum EVENTS {
        /**
         * Each constant maps to one analytics event name in logAnalytics; OFFER_COMPLETE and
         * OFFER_INCOMPLETE have no subscription variant.
         */
        IMPRESSION,
        STICKER_IMPRESSION,
        PURCHASE,
        PURCHASE_FINISHED,
        PURCHASE_CANCELLED,
        OFFER_COMPLETE,
        OFFER_INCOMPLETE,
        DISMISS
    }

    // Whether the product is consumed after purchase
    public boolean isConsumable = false;

    // Whether the product stays available after purchase
    public boolean keepAfterPurchase;

    // Whether the product is already purchased
    public boolean isAlreadyPurchased = false;

    // In-app purchase data for currently running purchase
    public IAPPurchase iapPurchase;

    // Whether to fulfill offer on resume
    protected boolean fulfillOnResume = false;

    // Offer completion delay timer
    public int actionDelay = 0;
    /**
     * Stamped just after the rate-app store page opens, and onResume compares the elapsed
     * milliseconds with actionDelay to decide whether the offer counts as done.
     */
    public long currentActionTime = 0;
    /**
     * An INSTALL_APP offer with a null URL does nothing when run and never sets fulfillOnResume.
     */
    public String actionURL = null;
    public ActionType actionType = ActionType.NONE;
    public String fulfillMessage = null;
    /**
     * Stays POPUP when the attributes have no "displayType" key or give a name the switch in
     * loadIAPAttributes does not know.
     */
    public DisplayType displayType = DisplayType.POPUP;

    /**
     * Overwritten by a top-level "initialState" string when present; this class stores it but
     * never reads it.
     */
    public String initialState = "showing";
    public String iconTimeBone;
    public float timeScale;
    public String displayNameBone;
    public String priceBone;
    public float priceScale;

    /**
     * Split from the comma-separated icon "buttonStates" text, so "idle,pressed" gives two
     * entries.
     */
    public String[] iconStates;  // Button states
    public String condition_ID;

    public String timeBone;
    /**
     * Left at 0 unless the top-level JSON has an integer "unlockLevel".
     */
    public int unlocksAtLevel;

    /**
     * These maps are keyed by the integer spot ID from getSpotID, not by the spot name;
     * loadIAPIcon creates fresh maps and the spotData block adds to them.
     */
    public DictionaryKeyValue iconPOSX;
    public DictionaryKeyValue iconPOSY;
    public DictionaryKeyValue iconScaleDKV;
    public DictionaryKeyValue spotDataDKV;

    public float iconTimeScale = 1;
    public File bg_atlasFile, bg_pngFile, bg_jsonFile, bg_skelFile;
    /**
     * Built from asset_id as it stands, so icon skeleton files always point into a "button"
     * subfolder even when asset_id is empty.
     */
    public File icon_atlasFile, icon_pngFile, icon_jsonFile, icon_skelFile;
    /**
     * Each key and value pair is copied as text from the attributes "storageValuesToCheck" object.
     */
    public DictionaryKeyValueTyped<String, String> storageValuesToCheckToSetState = new DictionaryKeyValueTyped<>();

    /**
     * Sticky across calls: once a data map sets it, later events reuse that value until another
     * map carrying "isAutoImpression" changes it.
     */
    boolean isAutoImpression = false;

    /**
     * Static switch that, when true, makes loadShopPalletFiles skip copying and downloading but
     * still build ShopPalletData from whatever is on disk.
     */
    public static boolean useTestAssets = false;

    /**
     * Kept so loadIAPAttributes can read top-level keys such as "expire_time" and "type" next to
     * the attributes object it is given.
     */
    JSONObject iapJson;


    /**
     * Parses in a fixed order, so a JSONException in any step logs and skips every later step,
     * leaving only the fields parsed so far.
     */
    public DynamicIAPProduct(JSONObject iapJson, String productID) {
        instance = this;
        // Registration happens before any parsing, so the product receives lifecycle callbacks
        // even if parsing later fails.
        ExtensionManager.listeners.add(instance);
        this.product_ID = productID;
        DynamicIAPManager.d("Product ID to be displayed" + productID);

        this.iapJson = iapJson;
        this.productState = State.IDLE;
        this.productType = Type.IAP;

        try {
            // "attributes" is required, because getJSONObject throws when it is missing and then
            // no other section is loaded.
            loadIAPAttributes(iapJson.getJSONObject("attributes"));

            if (iapJson.has("files")) loadIAPFiles(iapJson.getJSONArray("files"));

            if (iapJson.has("skeletonsToAttach")) {
                loadSkeletonsToBeAttached(iapJson.getJSONArray("skeletonsToAttach"));
            }

            if (iapJson.has("shopPallet")) {
                loadShopPalletFiles(iapJson.getJSONObject("shopPallet"));
            }

            if (iapJson.has("dynamicShopPallete")) {
                loadDynamicShopPalleteData(iapJson.getJSONObject("dynamicShopPallete"));
            }

            if (iapJson.has("unlockLevel")) {
                this.unlocksAtLevel = iapJson.getInt("unlockLevel");
            }

            if (iapJson.has("icon")) {
                loadIAPIcon(iapJson.getJSONObject("icon"));
            }

            // Each enabled entry of "spotData" gives an icon position, a scale and a SpotData
            // keyed by spot ID; the keys come in JSONObject iteration order.
            if (this.iapJson.has("spotData")) {

                JSONObject spotDataJson = this.iapJson.getJSONObject("spotData");
                Iterator keys = spotDataJson.keys();
                List<String> spotStrings = new ArrayList<>();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject spotJason = spotDataJson.getJSONObject(key);

                    // A key that getSpotID does not know maps to -1, so all unknown spots share
                    // the map entry -1.
                    int spotID = getSpotID(key);
                    // "enable" is required in every spot entry, since getBoolean throws when it is
                    // missing and aborts the rest of the constructor.
                    if (!spotJason.getBoolean("enable")) {
                        continue;
                    } else {
                        String iconPos = spotJason.getString("iconPos");
                        // "iconPos" is "x,y", so "120,340" stores 120 in iconPOSX and 340 in
                        // iconPOSY for this spot ID.
                        String[] iconPosString = iconPos.split(",");

                        if (iconPOSX == null) {
                            iconPOSX = new DictionaryKeyValue();
                            iconPOSY = new DictionaryKeyValue();
                            iconScaleDKV = new DictionaryKeyValue();
                            spotDataDKV = new DictionaryKeyValue();
                        }
                        iconPOSX.put(spotID, Float.parseFloat(iconPosString[0]));
                        iconPOSY.put(spotID, Float.parseFloat(iconPosString[1]));
                        DynamicIAPProduct.SpotData spotData = new DynamicIAPProduct.SpotData(spotJason);
                        spotDataDKV.put(spotID, spotData);

                        String iconScaleString = spotJason.getString("scale");
                        iconScaleDKV.put(spotID, Float.parseFloat(iconScaleString));

                        spotStrings.add(key);
                    }
                }

                // Converted to a real String array because checkProductSpot and loadIAPIcon cast
                // the stored values to String[].
                Object[] array = spotStrings.toArray();
                String[] strings = new String[array.length];
                for (int j = 0; j < array.length; j++) {
                    strings[j] = (String) array[j];
                }

                // Replaces both the attributes spot list and any icon_spot list with the enabled
                // spot names; if every spot is disabled both become empty, so checkProductSpot
                // matches nothing.
                this.spots.put("spot", strings);
                this.spots.put("icon_spot", strings);
            }

            if (this.iapJson.has("initialState")) {
                this.initialState = this.iapJson.getString("initialState");

            }

            // The "action" object only changes behaviour for OFFER products, which _performAction
            // routes by actionType.
            if (this.iapJson.has("action")) {
                loadIAPAction(this.iapJson.getJSONObject("action"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a screen name to a fixed spot ID with a case-sensitive match, so "Menu" or any unknown
     * name returns -1.
     */
    public static int getSpotID(String key) {
        switch (key) {
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "shop":
                return 9;
            case "dynamic_iap":
                return 10;
        }
        return -1;
    }

    /**
     * Checks if product needs to be fulfilled
     */
    public boolean needsToBeFullfilled(IAPPurchase iapPurchase) {


        // True only for a store purchase in the PURCHASED state whose "Dynamic_<product_ID>" value
        // reads exactly "false", the default used when the key is absent, so any other stored text
        // counts as already fulfilled.
        if (iapPurchase != null && iapPurchase.nativePurchaseObject != null) {
            Purchase ret = (com.android.billingclient.api.Purchase) iapPurchase.nativePurchaseObject;
            return ret.getPurchaseState() == Purchase.PurchaseState.PURCHASED && Storage.readData("Dynamic_" + product_ID, "false").equals("false");
        }
        return false;

    }

    /**
     * Delegates to each combo item, and dynamicComboProducts exists only for COMBO products, so
     * call this only on those.
     */
    public void evaluatePurchaseState() {
        Object[] array = dynamicComboProducts.getAllValues();
        for (int i = 0; i < array.length; i++) {
            ((DynamicComboProduct) array[i]).evaluatePurchaseState();
        }
    }

    /**
     * Items whose action is SHOP never block completion: with item A bought and item B unbought
     * but of SHOP type, the result is true.
     */
    public boolean areAllItemsInComboPurchased() {
        Object[] array = dynamicComboProducts.getAllValues();
        for (int i = 0; i < array.length; i++) {
            if (!((DynamicComboProduct) array[i]).isPurchased()) {
                if (((DynamicComboProduct) array[i]).actionType != ActionType.SHOP)
                    return false;
            }
        }
        return true;
    }

    /**
     * Combo products pass the purchase to the matching item and become PURCHASED only when the
     * whole combo is done; single products are consumed if consumable and then leave the offer
     * unless keepAfterPurchase is set.
     */
    public void checkForConsume(IAPPurchase iapPurchase) {
        if (displayType == DisplayType.COMBO) {
            onPurchaseCompleteCallConsumeIfConsumable(iapPurchase);
            if (areAllItemsInComboPurchased()) {
                // Writes the product-level flag that needsToBeFullfilled reads, separate from the
                // per-sku flag that onPurchaseComplete already wrote.
                Utility.saveData("Dynamic_" + this.product_ID, "true");
                productState = State.PURCHASED;
            }

        } else {
            // Consuming resets isAlreadyPurchased so the same product can be bought again, and a
            // failure is only logged, so the state change below still happens.
            if (isConsumable) {
                try {
                    IAP.consume(iapPurchase);
                    isAlreadyPurchased = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With keepAfterPurchase the state is left as it was, so the product stays offerable
            // after a purchase.
            if (!keepAfterPurchase) {
                productState = State.PURCHASED;
            }
        }
    }

    /**
     * Entries are keyed by their "placementBone", and asset_id is passed in, so this must run
     * after loadIAPAttributes; a malformed entry is logged and skipped without stopping the
     * others.
     */
    protected void loadSkeletonsToBeAttached(JSONArray skeletonsJson) {
        for (int i = 0; i < skeletonsJson.length(); i++) {
            try {
                skeletonsToAttachDKV.put(skeletonsJson.getJSONObject(i).getString("placementBone"), new SkeletonToAttachInfo(asset_id, skeletonsJson.getJSONObject(i).getString("placementBone"), skeletonsJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when product_ID is null, and reads some keys from the top-level JSON and others
     * from the attributes object it is given.
     */
    protected void loadIAPAttributes(JSONObject object) {
        if (product_ID != null) {
            try {
                if (this.iapJson.has("expire_time")) {
                    // "expire_time" is an absolute epoch time in milliseconds, turned into time
                    // left when the object is built; a value 60000 ms ahead gives 60000, and a
                    // past value gives a negative number.
                    this.expireTme = this.iapJson.getLong("expire_time") - System.currentTimeMillis();
                }
                if (this.iapJson.has("delay")) {
                    this.delay = Integer.parseInt(this.iapJson.getString("delay"));
                }
                if (this.iapJson.has("maximum_launch_count")) {
                    this.max_launchCount = Integer.parseInt(this.iapJson.getString("maximum_launch_count"));
                }
                if (this.iapJson.has("minimum_launch_count")) {
                    this.min_launchCount = Integer.parseInt(this.iapJson.getString("minimum_launch_count"));
                }
                if (this.iapJson.has("type")) {
                    String type = this.iapJson.getString("type");

                    // Any type other than "offer" becomes IAP, including a missing or misspelled
                    // value.
                    switch (type) {
                        case "iap":
                            /*FALLTHROUGH*/
                        default:
                            this.productType = Type.IAP;
                            break;
                        case "offer":
                            this.productType = Type.OFFER;
                            break;
                    }
                }

                if (object.has("animation")) {
                    animation = object.getString("animation");
                }

                if (object.has("last_chance")) {
                    String value = object.getString("last_chance");
                    isLastChanceEligible = Boolean.parseBoolean(value);
                }

                // Stores the attributes spot names in JSON order; each element is cast to String,
                // so a non-string element throws ClassCastException, which is not caught here.
                if (object.has("spot")) {
                    JSONArray spot = object.getJSONArray("spot");
                    if (spot != null) {
                        String[] array = new String[spot.length()];
                        for (int i = 0; i < array.length; i++)
                            array[i] = (String) spot.get(i);
                        spots.put("spot", array);
                    } else {
                        productState = State.ENABLED;
                    }
                }

                if (object.has("position")) {
                    // "position" is "x,y"; only the first two comma parts are used.
                    posX = Float.parseFloat(object.getString("position").split(",")[0]);
                    posY = Float.parseFloat(object.getString("position").split(",")[1]);
                }

                //Scale
                import_scale = 1;
                if (object.has("import_scale")) {
                    import_scale = Float.parseFloat(object.getString("import_scale"));
                }

                if (object.has("icon_import_scale")) {
                    this.icon_import_scale = Float.parseFloat(object.getString("icon_import_scale"));
                }

                if (object.has("noPopUpPurchase"))
                    noPopUpPurchase = Boolean.parseBoolean(object.getString("noPopUpPurchase"));

                // Only the first comma part is used, so "1.5,2" gives scale 1.5.
                if (object.has("scale"))
                    scale = Float.parseFloat(object.getString("scale").split(",")[0]);

                if (object.has("priceBone"))
                    priceBone = object.getString("priceBone");

                if (object.has("price_font_scale"))
                    priceScale = Float.parseFloat(object.getString("price_font_scale"));

                if (object.has("timeBone"))
                    timeBone = object.getString("timeBone");

                if (object.has("time_font_scale"))
                    this.timeScale = Float.parseFloat(object.getString("time_font_scale"));

                // The literal text "null" in any letter case is ignored, leaving condition_ID
                // null.
                if (object.has("condition_id")) {
                    if (!object.getString("condition_id").equalsIgnoreCase("null"))
                        this.condition_ID = object.getString("condition_id");
                }

                if (object.has("output_ids")) {
                    JSONArray output_ids = object.getJSONArray("output_ids");
                    for (int i = 0; i < output_ids.length(); i++) {
                        // An entry without a "|" has no second part and throws
                        // ArrayIndexOutOfBoundsException, which the JSONException handler does not
                        // catch.
                        String[] output = output_ids.getString(i).split("\\|");
                        this.outputIDS.put(output[0], output[1]);
                    }
                }
                // Defaults to an empty string, which loadIAPFiles treats like "null" and reads as
                // having no asset subfolder.
                if (object.has("asset_id")) {
                    this.asset_id = object.getString("asset_id");
                } else {
                    this.asset_id = "";
                }

                // Unknown names fall back to POPUP, and this switch never yields SUBSCRIPTION.
                if (object.has("displayType")) {
                    String displayType = object.getString("displayType");
                    switch (displayType) {
                        case "popup":
                            /*FALLTHROUGH*/
                        default:
                            this.displayType = DisplayType.POPUP;
                            break;
                        case "screen":
                            this.displayType = DisplayType.SCREEN;
                            break;
                        case "comboPopUp":
                            this.displayType = DisplayType.COMBO;
                            break;
                        case "scrollingScreen":
                            this.displayType = DisplayType.SCROLLING;
                            break;
                    }
                }

                //Product level changes
                if (this.displayType == DisplayType.COMBO) {
                    // COMBO requires "sku_meta", since a missing key throws and skips every
                    // attribute below, including consumable and displayName.
                    JSONArray comboProducts = object.getJSONArray("sku_meta");

                    for (int i = 0; i < comboProducts.length(); i++) {
                        DynamicComboProduct product = new DynamicComboProduct(comboProducts.getJSONObject(i), this.product_ID);

                        if (this.dynamicComboProducts == null)
                            this.dynamicComboProducts = new DictionaryKeyValue();

                        this.dynamicComboProducts.put(product.sku, product);
                    }
                }

                // Scrolling products default to consumable, but this runs before the "consumable"
                // key is read, so an explicit value still wins.
                if (this.displayType == DisplayType.SCROLLING) {
                    this.isConsumable = true;
                }

                if (object.has("consumable"))
                    this.isConsumable = Boolean.parseBoolean(object.getString("consumable"));

                if (object.has("keepAfterPurchase"))
                    this.keepAfterPurchase = Boolean.parseBoolean(object.getString("keepAfterPurchase"));

                if (object.has("displayName"))
                    this.displayName = object.getString("displayName");

                if (object.has("displayNameBone"))
                    this.displayNameBone = object.getString("displayNameBone");

                if (object.has("storageValuesToCheck")) {
                    JSONObject temp = object.getJSONObject("storageValuesToCheck");
                    Iterator<String> iterator = temp.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String val = temp.getString(key);
                        storageValuesToCheckToSetState.put(key, val);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each link, works out a local path under dirPath, fetches the file only if it is not
     * already there, and at the end points the skeleton and icon references at fixed file names.
     */
    protected void loadIAPFiles(JSONArray downloadLinks) {
        String iconFileName = "";
        // An asset_id that is null, empty or "null" means files are stored flat in dirPath;
        // otherwise they go under "/<asset_id>".
        String assetDir = (this.asset_id == null || this.asset_id.equals("") || this.asset_id.equals("null")) ? "" : "/" + this.asset_id;
        try {
            for (int i = 0; i < downloadLinks.length(); i++) {
                String link = downloadLinks.getString(i);

                String fileName2 = link.substring(link.lastIndexOf("/") + 1);
                // The last link whose file name contains "icon" becomes the icon file, and with no
                // such link "icon.png" is assumed.
                if (fileName2.contains("icon"))
                    iconFileName = fileName2;

                // With asset_id "pack1", a link ending "/button/skeleton.png" maps to
                // dirPath/pack1/button/skeleton.png and any other link to dirPath/pack1/<name>;
                // without an asset_id every file goes directly in dirPath.
                String path = assetDir.equals("")
                        ? (DynamicIAPManager.dirPath + "/" + fileName2)
                        : (link.contains("/button/")
                        ? DynamicIAPManager.dirPath + assetDir + "/button/" + fileName2
                        : DynamicIAPManager.dirPath + assetDir + "/" + fileName2);

                // A name that resolves outside dirPath stops the whole method, so later links are
                // not fetched and no file reference is assigned.
                if (!isInsideAssetDir(path)) {
                    DynamicIAPManager.d("Failed to download file " + link);
                    return;
                }

                // Check if file already exists, if not, copy or download it
                if (!new File(path).exists()) {
                    // Links starting with "assets/" are copied from the app package and all others
                    // are downloaded; a file already on disk is reused and never fetched again.
                    if (link.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets(link, path)) {
                            DynamicIAPManager.d("Failed to copy file " + link);
                            return;
                        }
                    } else {
                        if (Utility.downloadFileFromServer(link, path)) {
                        } else {
                            DynamicIAPManager.d("Failed to download file " + link);
                            return;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // A JSON error in the links is only logged, and the file references below are still
            // assigned.
            e.printStackTrace();
        }

        // Initialize file references for all states. Without an asset_id the files lie flat in
        // dirPath, where the loop put them.
        this.atlasFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + "skeleton.atlas");
        this.pngFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + "skeleton.png");
        this.jsonFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + "skeleton.json");
        this.skelFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + "skeleton.skel");

        // Unlike the main skeleton files, these paths do not use assetDir, so they always include
        // a button folder named from asset_id.
        this.icon_atlasFile = new File(DynamicIAPManager.dirPath + "/" + this.asset_id + "/button/" + "skeleton.atlas");
        this.icon_pngFile = new File(DynamicIAPManager.dirPath + "/" + this.asset_id + "/button/" + "skeleton.png");
        this.icon_jsonFile = new File(DynamicIAPManager.dirPath + "/" + this.asset_id + "/button/" + "skeleton.json");
        this.icon_skelFile = new File(DynamicIAPManager.dirPath + "/" + this.asset_id + "/button/" + "skeleton.skel");

        if (iconFileName.equalsIgnoreCase(""))
            this.iconFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + "icon.png");
        else
            this.iconFile = new File(DynamicIAPManager.dirPath + assetDir + "/" + iconFileName);

    }

    /**
     * Fetches every listed shop pallet file into dirPath/shopPallet/<shopAssetID>/, and any
     * failure sets the shared DynamicIAPManager.errorDownloadingAssets flag and stops at once.
     */
    protected void loadShopPalletFiles(JSONObject shopPalleteObject) {
        try {
            JSONArray downloadLinks = shopPalleteObject.getJSONArray("files");
            String shopAssetID = "";
            // Process each file in the array
            for (int i = 0; i < downloadLinks.length(); i++) {
                String link = downloadLinks.getString(i);
                String[] splitArr = link.split("/");
                String fileName = splitArr[splitArr.length - 1];
                // Determine the file path based on the link type
                if (shopPalleteObject.has("shopAssetId"))
                    shopAssetID = shopPalleteObject.getString("shopAssetId");

                // Without a configured "shopAssetId" the folder comes from the first link's parent
                // segment, such as "gold" for ".../gold/pallet.png", and later links keep that
                // name because it is no longer empty.
                if (shopAssetID == null || shopAssetID.equals("") || shopAssetID.equals("null"))
                    shopAssetID = splitArr[splitArr.length - 2];

                String path = DynamicIAPManager.dirPath + "/shopPallet/" + shopAssetID + "/" + fileName;

                if (!isInsideAssetDir(path)) {
                    DynamicIAPManager.errorDownloadingAssets = true;
                    DynamicIAPManager.d("Failed to download file " + link);
                    return;
                }

                // With useTestAssets set, nothing is copied or downloaded, and files already on
                // disk are expected.
                if (!useTestAssets && !new File(path).exists()) {

                    if (link.startsWith("assets/")) {
                        // Copy file from assets
                        if (!Utility.copyFileFromAssets(link, path)) {
                            DynamicIAPManager.errorDownloadingAssets = true;
                            DynamicIAPManager.d("Failed to copy file " + link);
                            return;
                        }
                    } else {
                        // Download file from server
                        if (Utility.downloadFileFromServer(link, path)) {
                            // Download successful, continue
                        } else {
                            DynamicIAPManager.errorDownloadingAssets = true;
                            DynamicIAPManager.d("Failed to download file " + link);
                            return;
                        }
                    }
                }

                // Rebuilt after every file, so the last build wins; an empty "files" array leaves
                // shopPalletData null.
                shopPalletData = new ShopPalletData(DynamicIAPManager.dirPath, shopAssetID, shopPalleteObject);
            }
        } catch (JSONException e) {
            DynamicIAPManager.errorDownloadingAssets = true;
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links: with dirPath "/data/x",
     * "/data/x/../y/a.png" becomes "/data/y/a.png" and fails; the trailing separator keeps
     * "/data/xy" from matching "/data/x", and an IOException counts as outside.
     */
    private static boolean isInsideAssetDir(String path) {
        try {
            String base = new File(String.valueOf(DynamicIAPManager.dirPath)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected void loadDynamicShopPalleteData(JSONObject dynamicShopPallete) {
        this.dynamicShopPallete = new DynamicShopPallete(dynamicShopPallete);
    }

    /**
     * "import_scale" and "scale" are required, since a missing one throws and skips the icon
     * positions and spots; a bad "buttonStates" value is logged on its own without stopping.
     */
    protected void loadIAPIcon(JSONObject icon) {
        try {

            if (icon.has("buttonStates")) {
                try {
                    String tempIconStateString = icon.getString("buttonStates");
                    iconStates = tempIconStateString.split(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.icon_import_scale = Float.parseFloat(icon.getString("import_scale"));

            if (icon.has("iconTimeBone")) {
                iconTimeBone = icon.getString("iconTimeBone");
            }

            if (icon.has("iconTimeScale")) {
                iconTimeScale = Float.parseFloat(icon.getString("iconTimeScale"));
            }

            this.iconPOSX = new DictionaryKeyValue();
            this.iconPOSY = new DictionaryKeyValue();
            this.iconScaleDKV = new DictionaryKeyValue();

            iconScale = Float.parseFloat(icon.getString("scale"));

            // Retrieve spots the icon needs to be shown on
            if (this.spots != null) {
                // For each attributes spot, the "spot_position" entry at the same index wins; if
                // there is none, the general "position" is used. With spots [menu, shop] and one
                // spot_position "10,20", menu (ID 0) gets 10,20 and shop (ID 9) gets "position" or
                // no entry at all.
                int spotID = -1;
                String[] spotData = (String[]) this.spots.get("spot");

                if (spotData != null) {

                    for (int i = 0; i < spotData.length; i++) {
                        spotID = getSpotID(spotData[i]);

                        if (icon.has("spot_position")) {
                            JSONArray spotArray = icon.getJSONArray("spot_position");

                            if (i < spotArray.length()) {
                                this.iconPOSX.put(spotID, Float.parseFloat(spotArray.getString(i).split(",")[0]));
                                this.iconPOSY.put(spotID, Float.parseFloat(spotArray.getString(i).split(",")[1]));
                                this.iconScaleDKV.put(spotID, iconScale);
                                continue;
                            }
                        }

                        if (icon.has("position")) {
                            this.iconPOSX.put(spotID, Float.parseFloat(icon.getString("position").split(",")[0]));
                            this.iconPOSY.put(spotID, Float.parseFloat(icon.getString("position").split(",")[1]));
                            this.iconScaleDKV.put(spotID, iconScale);
                        }
                    }

                }
            }

            // Replaces "icon_spot" with the icon's own list, though the constructor's spotData
            // step runs later and can overwrite it.
            if (icon.has("spot")) {
                JSONArray spot = icon.getJSONArray("spot");
                String[] iconSpots = new String[spot.length()];
                int correctData = 0;

                for (int spotCount = 0; spotCount < spot.length(); spotCount++) {
                    if (spot.getString(spotCount) != null) {
                        iconSpots[spotCount] = spot.getString(spotCount);
                        correctData++;
                    }
                }

                if (correctData > 0)
                    this.spots.put("icon_spot", iconSpots);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any action type other than "install_app" or "rate_app" becomes NONE, and an OFFER with NONE
     * does nothing when performAction runs.
     */
    protected void loadIAPAction(JSONObject action) {
        try {
            if (action.has("type")) {
                String actionType = action.getString("type");
                switch (actionType) {
                    case "install_app":
                        this.actionType = ActionType.INSTALL_APP;
                        break;
                    case "rate_app":
                        this.actionType = ActionType.RATE_APP;
                        break;
                    default:
                        this.actionType = ActionType.NONE;
                        break;
                }
            }
            if (action.has("url")) this.actionURL = action.getString("url");
            // Measured in milliseconds and compared in onResume with the time spent away after the
            // store page opened.
            if (action.has("delay")) this.actionDelay = action.getInt("delay");
            if (action.has("fulfillMessage")) this.fulfillMessage = action.getString("fulfillMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum DisplayType {POPUP, SCREEN, COMBO, SCROLLING, SUBSCRIPTION}

    /**
     * SHOP is only tested here, on combo items in areAllItemsInComboPurchased; loadIAPAction never
     * assigns it.
     */
    public enum ActionType {NONE, RATE_APP, INSTALL_APP, SHOP}

    /**
     * Loads product information from configuration
     */
    void loadIAPProductInfo(DictionaryKeyValue iapItem) {
        // These values are stored with toString; productName then appears as "packName" in every
        // analytics event.
        productName = iapItem.get("iap_item_name").toString();
        productPrice = iapItem.get("iap_item_price").toString();
        productCurrency = iapItem.get("iap_item_currency").toString();
    }

    /**
     * Checks if the product is available for given product spot
     */
    boolean checkProductSpot(String productSpot) {
        // Matches without regard to letter case and returns false when no "spot" list was loaded.
        if (this.spots.containsKey("spot")) {
            String[] spotData = (String[]) this.spots.get("spot");
            for (String spotData1 : spotData) {
                if (spotData1.equalsIgnoreCase(productSpot)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initiates purchase of this product.
     * Handles both single IAPs and offers.
     */
    public void performAction(String skuToPerformAction) {
        // The sku overloads always pass isCombo as true, while the boolean overload buys
        // product_ID itself.
        performAction(skuToPerformAction, null);
    }

    public void performAction(String skuToPerformAction, String currentSpot) {
        _performAction(skuToPerformAction, true, currentSpot);
    }

    public void performAction(boolean isCombo) {
        _performAction(this.product_ID, isCombo, null);
    }

    /**
     * Initiates purchase of this product.
     * Handles both single IAPs and offers.
     */
    protected void _performAction(String _product_ID, boolean isCombo, String currentSpot) {
        // Returns without any callback while another purchase thread is alive, so the caller gets
        // no transaction-complete notice for the ignored tap.
        if (purchaseThread != null && purchaseThread.isAlive()) {
            System.out.println("Returning from perform Action");
            return;
        } // Prevent multiple simultaneous purchases

        try {
            purchaseThread = new Thread(new Runnable() {
                public void run() {
                    switch (productType) {
                        case OFFER -> {
                            if (actionType == ActionType.RATE_APP) {
                                fulfillOnResume = true;
                                // Opens this app's own store page and starts the timer only after
                                // the page opens; onResume then judges whether the user stayed
                                // away long enough.
                                Utility.openURL("market://details?id=" + ((Context) ExtensionManager.context).getPackageName());
                                currentActionTime = System.currentTimeMillis();
                            } else if (actionType == ActionType.INSTALL_APP) {
                                if (actionURL != null) {
                                    fulfillOnResume = true;
                                    Utility.openURL(actionURL);
                                }
                            }
                        }
                        // Every non-OFFER product, meaning IAP, goes through the store purchase on
                        // this background thread, so the IAP calls below block this thread and not
                        // the caller.
                        default -> performIAPAction(_product_ID, isCombo, currentSpot);
                    }
                }
            });
            purchaseThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes the actual IAP purchase process
     */
    protected void performIAPAction(String _product_ID, boolean isCombo, String currentSpot) {
        // The spot is kept in a static for the length of the purchase so logAnalytics reports it
        // ahead of DynamicConfigManager.currentSpotString, and it is cleared at the end.
        IapImpl.spotToPurchase = currentSpot;
        this.logAnalytics(EVENTS.PURCHASE, _product_ID);

        if (this.displayType == DisplayType.SUBSCRIPTION) {
            this.iapPurchase = IAP.purchaseSubscription(_product_ID, "");
        } else {
            this.iapPurchase = IAP.purchaseProduct(_product_ID, "", isCombo);
        }

        // Code 101 completes only when the returned purchase is in the PURCHASED state; 102 and
        // 105 log a cancel and release the screen without a reward; 103 completes without checking
        // the purchase object; any other code logs nothing and calls no listener.
        switch (IAP.getReponseCode()) {
            case 101:
                if (this.iapPurchase != null && this.iapPurchase.nativePurchaseObject != null) {
                    Purchase ret = (com.android.billingclient.api.Purchase) this.iapPurchase.nativePurchaseObject;
                    if (ret.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        this.logAnalytics(EVENTS.PURCHASE_FINISHED, _product_ID);
                        onPurchaseComplete(this.iapPurchase);
                    }
                }
                break;
            case 102:
            case 105:
                this.logAnalytics(EVENTS.PURCHASE_CANCELLED, _product_ID);
                DynamicConfigManager.dynamicConfigListener.onTransactionComplete(instance);
                break;
            case 103:
                this.logAnalytics(EVENTS.PURCHASE_FINISHED, _product_ID);
                onPurchaseComplete(this.iapPurchase);
                break;
        }
        IapImpl.spotToPurchase = null;
    }

    /**
     * Consumes the purchased combo item if it is consumable, otherwise stores the purchase on it
     */
    protected void onPurchaseCompleteCallConsumeIfConsumable(IAPPurchase iapPurchase) {
        // Only the first combo item whose sku equals the purchased productId is handled; with no
        // match the purchase is neither consumed nor stored.
        if (iapPurchase == null) return;

        String skusMuskedAsPurchased = iapPurchase.productId;

        // For combo products, check each item against the purchased SKUs
        Object[] array = this.dynamicComboProducts.getAllValues();

        for (int i = 0; i < array.length; i++) {
            DynamicComboProduct product = (DynamicComboProduct) array[i];
            if (product.sku.equals(skusMuskedAsPurchased)) {
                if (product.isConsumable) {
                    IAP.consume(iapPurchase);
                    isAlreadyPurchased = false;
                } else {
                    // A non-consumable item keeps the purchase object, which lets the item report
                    // itself as purchased later.
                    product.IAPPurchase = iapPurchase;
                }
                break;
            }
        }
    }


    /**
     * Handles successful purchase completion
     */
    public void onPurchaseComplete(IAPPurchase iapPurchase) {
        // Saves the per-sku flag, lets the game grant the reward, then consumes or updates state,
        // and only then releases the screen; a null purchase returns before any of this.
        if (iapPurchase == null) return;

        //Mark the purchase as fulfilled
        Utility.saveData("Dynamic_" + iapPurchase.productId, "true");

        //Giving control to game for granting reward
        DynamicConfigManager.dynamicConfigListener.onActionComplete(instance, iapPurchase.productId);

        //Consumption of Product
        checkForConsume(iapPurchase);

        //Dismissing the screen and making shop interactable
        DynamicConfigManager.dynamicConfigListener.onTransactionComplete(instance);
        return;
    }

    /**
     * Turns a tapped bounding-box name into its combo item's sku, and returns the name unchanged
     * when no item matches; it needs a COMBO product.
     */
    public String getSKUAccordingToBoundingBox(String selectedButton) {

        Object[] array = this.dynamicComboProducts.getAllValues();
        for (int i = 0; i < array.length; i++) {
            DynamicComboProduct product = (DynamicComboProduct) array[i];
            if (product.boundingBox.equals(selectedButton)) {
                selectedButton = product.sku;
                break;
            }
        }

        return selectedButton;

    }

    /**
     * For combo products the matching item's output IDs win, falling back to the product-level
     * outputIDS when no sku matches.
     */
    public DictionaryKeyValue getOutPutIds(String skuToBeFirstPurchased) {
        if (this.displayType == DisplayType.COMBO) {
            Object[] array = this.dynamicComboProducts.getAllValues();
            for (int i = 0; i < array.length; i++) {
                DynamicComboProduct product = (DynamicComboProduct) array[i];
                if (product.sku.equals(skuToBeFirstPurchased)) {
                    return product.outputIds;
                }
            }
            return outputIDS;
        }

        return this.outputIDS;
    }

    public void logAnalytics(EVENTS event, String pack) {
        logAnalytics(event, pack, null);
    }


    /**
     * Builds one event map from the auto-impression flag, pack id, pack name and spot, merges the
     * caller's data last, then picks the event name from the event type and displayType.
     */
    public void logAnalytics(EVENTS event, String pack, DictionaryKeyValue data) {
        DictionaryKeyValue logData = new DictionaryKeyValue();

        if (data != null) {
            // Only the string "true" sets the flag; a value that is not a String throws
            // ClassCastException, which is caught and logged, leaving the old value.
            if (data.containsKey("isAutoImpression")) {
                try {
                    isAutoImpression = ((String) data.get("isAutoImpression")).equals("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sticker impressions are the only events sent without the isAutoImpression field.
        if (event != EVENTS.STICKER_IMPRESSION) logData.put("isAutoImpression", isAutoImpression);

        // A null pack falls back to product_ID, which is how combo purchases can report an item
        // sku instead.
        if (pack == null) {
            logData.put("pack", this.product_ID);
        } else {
            logData.put("pack", pack);
        }

        logData.put("packName", this.productName);

        if (IapImpl.spotToPurchase != null) {
            logData.put("spot", IapImpl.spotToPurchase);
        } else if (DynamicConfigManager.currentSpotString != null) {
            logData.put("spot", DynamicConfigManager.currentSpotString);
        }

        // Caller data goes in after the defaults, so a caller can add any extra fields to the
        // event.
        if (data != null) {
            logData.putAll(data);
        }

        switch (event) {
            case IMPRESSION -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent(SUBSCRIPTION_IMPRESSION, logData, false);
                } else {
                    AnalyticsManager.logEvent(PACK_IMPRESSION, logData, false);
                }
            }
            case STICKER_IMPRESSION -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent(SUBSCRIPTION_STICKER_IMPRESSION, logData, false);
                } else {
                    AnalyticsManager.logEvent(PACK_STICKER_IMPRESSION, logData, false);
                }
            }
            case PURCHASE -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logExtensionEvent(SUBSCRIPTION_PURCHASE, logData, false);
                } else {
                    AnalyticsManager.logExtensionEvent(PACK_PURCHASE, logData, false);
                }
            }
            case PURCHASE_FINISHED -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logExtensionEvent(SUBSCRIPTION_PURCHASE_SUCCESSFUL, logData, false);
                } else {
                    AnalyticsManager.logExtensionEvent(PACK_PURCHASE_SUCCESSFUL, logData, false);
                }
            }
            case PURCHASE_CANCELLED -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logExtensionEvent(SUBSCRIPTION_PURCHASE_CANCELLED, logData, false);
                } else {
                    AnalyticsManager.logExtensionEvent(PACK_PURCHASE_CANCELLED, logData, false);
                }
            }
            case DISMISS -> {
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent(SUBSCRIPTION_DISMISS, logData, false);
                } else {
                    AnalyticsManager.logEvent(PACK_DISMISS, logData, false);
                }
            }
            case OFFER_COMPLETE -> {
                AnalyticsManager.logExtensionEvent("offer_complete", logData, false);
            }
            case OFFER_INCOMPLETE -> {
                AnalyticsManager.logExtensionEvent("offer_incomplete", logData, false);
            }
        }

    }

    /**
     * Only onResume has behaviour; the other lifecycle callbacks are kept empty so the class
     * satisfies LifeCycleEventListener.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object extraInformation) {
        // The flag is cleared before the thread starts, so each store visit is judged on only one
        // resume.
        if (this.fulfillOnResume) {
            this.fulfillOnResume = false;
            // Handle offer completion
            try {
                (new Thread(new Runnable() {
                    public void run() {
                        switch (productType) {
                            case IAP ->  {}
                            case OFFER -> {
                                if (actionType == DynamicIAPProduct.ActionType.RATE_APP) {
                                    // With actionDelay 5000, returning after 3000 ms logs
                                    // OFFER_INCOMPLETE, and returning after 6000 ms logs
                                    // OFFER_COMPLETE and runs the completion path.
                                    if (System.currentTimeMillis() - currentActionTime > actionDelay) {
                                        // Offer completed
                                        logAnalytics(EVENTS.OFFER_COMPLETE, product_ID);
                                        onPurchaseComplete(iapPurchase);
                                    } else {
                                        // Offer incomplete - mark as purchased
                                        logAnalytics(EVENTS.OFFER_INCOMPLETE, product_ID);
                                        // An incomplete rate-app offer still moves the product to
                                        // PURCHASED, just as a completed one does.
                                        productState = State.PURCHASED;
                                    }
                                } else if (actionType == ActionType.INSTALL_APP) {

                                } else {

                                }
                            }
                            default -> {
                            }
                        }
                    }
                })).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }


    @Override
    public void onPause(Object arg) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onBackKey(Object obj) {
    }

    @Override
    public void onExit(Object obj) {

    }

    public DictionaryKeyValue getDailyReward(String spinItem) {
        return null;
    }

    /**
     * Per-spot options read from one "spotData" entry; its fields are package-private and are read
     * elsewhere in this package.
     */
    public class SpotData {

        String useXoffsetRatio, useYoffsetRatio;
        boolean recurringPopup;

        String stateToSet = "";

        public SpotData(JSONObject data) {
            try {
                // Both offset options are stored as raw strings, not converted to booleans or
                // numbers.
                if (data.has("useXAspectRatioOffset")) {
                    useXoffsetRatio = data.getString("useXAspectRatioOffset");
                }

                if (data.has("useYAspectRatioOffset")) {
                    useYoffsetRatio = data.getString("useYAspectRatioOffset");
                }

                if (data.has("recurringPopup")) {
                    recurringPopup = data.getBoolean("recurringPopup");
                }

                // "autoPopUp" true gives "SHOWING" and false gives "MINIMIZED"; without the key
                // stateToSet stays empty.
                if (data.has("autoPopUp")) {
                    if (data.getBoolean("autoPopUp")) {
                        stateToSet = "SHOWING";
                    } else {
                        stateToSet = "MINIMIZED";
                    }
                }
            } catch (Exception e) {

            }
        }

    }

}
