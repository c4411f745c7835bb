/*
 * Reads a stored promo-action JSON, builds a fixed table of ten named promo spots, and configures
 * each one from the JSON's "spots" array. After that it routes spot changes, clicks and view
 * loading to PromoAdView, posting view work to the UI thread. All state lives in static fields
 * shared by every method. initStatics must run before init, because init and the error paths add
 * to the message lists without checking for null. init also waits for signatureChange to be
 * cleared by registerPromoAction or signatureChange(false). onNativeAdLoaded queues native ads,
 * showPromoView uses the oldest one, and onNativeAdClosed removes it.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;
import android.graphics.Color;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationManager {

    /**
     * signatureChange starts true, so init waits unless something clears it; isDebug only controls
     * whether messages are collected in the lists below.
     */
    public static boolean signatureChange = true, isDebug = false;
    /**
     * Set by init to the private "promoAnim" app directory; loadPromoView builds asset file paths
     * under it.
     */
    public static String dirPath;
    /**
     * Top-level click actions, used by onPromoClicked for spots that have no non-empty actions of
     * their own.
     */
    protected static JSONArray actions;
    /**
     * Maps each animation event name to its actions array; a later event with the same name
     * replaces an earlier one.
     */
    public static HashMap<String, JSONArray> animationEvents;
    /**
     * Stays null until initSpots runs; its array index is the spot_id that onSpotChanged accepts.
     */
    public static PromoSpot[] PROMO_SPOTS;

    /**
     * The spot chosen by the last onSpotChanged, or null when none applies; onPromoClicked and
     * PromoClickActions read it.
     */
    public static PromoSpot spot;
    /**
     * -1 means no spot. currentSpot is what lets onSpotChanged treat a repeated id as "clear the
     * spot".
     */
    protected static int currentSpot, newSpot;
    public static ArrayList<String> debugMessages, errorMessages;

    /**
     * init calls onPromoInitialized on this without a null check, so a listener must be set before
     * init finishes. If it is not, the call throws and the catch marks the module as failed.
     */
    public static PromoAdEventListener promoAdEventListener;

    /**
     * A first-in, first-out queue of loaded native ads: onNativeAdLoaded appends, and the other
     * methods use and remove index 0.
     */
    public static ArrayList<NativeAd> nativeAdsList;

    /**
     * Context.getDir creates the app-private directory if it is missing and returns it, so the
     * path exists after this call.
     */
    public static String getDirPath(String folderName) {
        return ((Context) ExtensionManager.context).getDir(folderName, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Resets all shared state and sets signatureChange back to true, so the next init waits again
     * for registration.
     */
    public static void initStatics() {
        signatureChange(true);
        actions = null;
        PROMO_SPOTS = null;
        spot = null;
        currentSpot = -1;
        newSpot = -1;
        debugMessages = new ArrayList<>();
        errorMessages = new ArrayList<>();
        nativeAdsList = new ArrayList<>();
    }

    //Initialize, load and setup the JSON
    public static void init() {
        // Any exception from here on marks the module as failed. The two early returns below mark
        // failure (missing JSON) or nothing at all (launch count expired).
        try {
            EventLogger.logEvent("RI_PromoAnimationManager_init");
            // Polls once per second for at most ten passes, so the delay rounds up to whole
            // seconds. If the flag clears after 2.5 s, the loop ends after 3 s; if it never
            // clears, the loop ends after 10 s.
            int totalWaitTime = 10000;              //Wait up to ten seconds for the signature change to finish
            while (signatureChange && totalWaitTime > 0) {
                totalWaitTime -= 1000;
                Utility.sleepThread(1000);
            }

            // The "null" default makes a missing key and a stored literal "null" count the same.
            if (Utility.readData("promo_action_json", "null").equals("null")) {
                if (isDebug) errorMessages.add("PROMO JSON NULL");
                InitTracker.onModuleFailedToInit("Promo");
                d("PROMO_ACTION_JSON is null");
                return;
            } else {
                debugMessages.add("PROMO JSON-> " + ExtensionManager.serverFeedbackJSON);
            }

            // The check above guarantees the key is present, so the null default is never used
            // here.
            JSONObject promoActionJSON = new JSONObject(Utility.readData("promo_action_json", null));

            // The cached notification text is parsed as JSON here. Text that is not JSON throws
            // and fails the module. An expired launch count returns without reporting success or
            // failure.
            if (PushMessageManager.isLaunchCountExpired(new JSONObject(PushMessageManager.getCachedNotification("notification")), "notification", false)) {
                if (isDebug) debugMessages.add("LAUNCH COUNT EXPIRED");
                d("launch count is expired");
                return;
            }
            dirPath = getDirPath("promoAnim");

            // Spots are built only when the stored JSON is already flagged as registered. On a
            // first run the flag is added below, PROMO_SPOTS stays null for this session, and
            // onSpotChanged then always clears the spot.
            if (promoActionJSON.has("promo_action_isregistered")) {
                initSpots(promoActionJSON);
            }

            // registerPromoAction adds the flag to this same object, so one pass normally ends the
            // loop. If putting the flag throws, the loop repeats every 500 ms.
            while (!promoActionJSON.has("promo_action_isregistered")) {
                d("Promo action not registered");
                registerPromoAction(promoActionJSON);
                Utility.sleepThread(500);
            }
            // getJSONArray throws when "actions" is absent, which fails the whole module even
            // though the spots are already built.
            actions = promoActionJSON.getJSONArray("actions");
            initAnimationEvents(promoActionJSON);
            promoAdEventListener.onPromoInitialized();
            InitTracker.onModuleInitSuccessful("Promo");
        } catch (Exception e) {
            InitTracker.onModuleFailedToInit("Promo");
            debugMessages.add("PromoAnimationManager->Exception occured" + e.getStackTrace().toString());
            d("Some exception occured while initializing");
            e.printStackTrace();
        }
        // Logged after success and after a caught exception, but not after either early return.
        EventLogger.logEvent("RI_PromoAnimationManager_init_complete");
        // Reset so that the first onSpotChanged call for any id is not mistaken for a repeat.
        currentSpot = -1;
    }

    /**
     * The map is replaced before parsing, so a failed parse leaves the events read before the
     * error plus an empty map for the rest. Each event's actions are run once here through
     * doActions with true.
     */
    private static void initAnimationEvents(JSONObject promoActionJSON) {
        animationEvents = new HashMap<>();
        try {
            if (promoActionJSON.has("promo_animation_events")) {
                JSONArray eventsArray = promoActionJSON.getJSONArray("promo_animation_events");
                for (int i = 0; i < eventsArray.length(); i++) {
                    JSONObject event = eventsArray.getJSONObject(i);
                    JSONArray eventActions = event.getJSONArray("actions");
                    PushMessageManager.doActions(eventActions, true);
                    String evtName = event.getString("eventName");
                    animationEvents.put(evtName, eventActions);
                }
            }
        } catch (Exception e) {
            if (isDebug) errorMessages.add("Exception in animationEvents" + e.getStackTrace().toString());
            e.printStackTrace();
        }
    }

    /**
     * Creates ten default spots, then matches each "spots" entry to a default by name and copies
     * in its parsed settings. An entry whose name matches no default is parsed and then discarded.
     * A bad entry is caught and skipped by itself, but a failed file setup returns from the whole
     * method.
     */
    protected static void initSpots(JSONObject promoActionJSON) throws JSONException {
        // A missing "spots" array throws out of this method to init's catch.
        JSONArray spots = promoActionJSON.getJSONArray("spots");
        int color;

        // The order fixes the indices: menu is 0, level_select 1, character_select 2,
        // level_loading 3, level_pause 4, level_complete 5, level_over 6, help 7, credits 8 and
        // gameplay 9.
        PROMO_SPOTS = new PromoSpot[]{
                new PromoSpot("menu", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_select", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("character_select", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_loading", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_pause", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_complete", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_over", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("help", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("credits", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("gameplay", false, null, 0, 0, 0, 1, 1, null, 0, 0, 0, 0, 0, null)
        };

        // These are declared outside the loop and reset at the top of each pass, so one spot's
        // optional values never carry over to the next.
        String animation = null;
        float positionX = 0;
        float positionY = 0;
        int rotation = 0;
        float scaleX = 0;
        float scaleY = 0;
        float importScale = 1;
        String file_id = null;
        JSONArray spotFiles = null;
        DictionaryKeyValue spotFileNameExtensionMapping;
        String spotName = "";
        String isNativeAd = "false";
        String nativeAdMap = null;
        String adBone = null;
        int adWidth = 0;
        int adHeight = 0;
        String adDimensions;
        String buttonBone = null;
        int adBoneRotation = 0;
        int adLoops = 0, buttonWidth = 0, buttonHeight = 0;
        String buttonDimensions = null;
        String videoAnimation = null;
        int buttonFontSize = 25;                                    //default value
        color = Color.WHITE;
        String closeButton = "boundingbox2";
        String promoUrl = null;

        int spotsCount = spots.length();
        for (int i_spot = 0; i_spot < spotsCount; i_spot++) {
            try {
                JSONObject spotsInfo = spots.getJSONObject(i_spot);
                spotName = spotsInfo.getString("name");
                animation = spotsInfo.getString("animation");

                // Defaults for every optional key; importScale, spotFiles, position, rotation and
                // scale are instead reassigned on every pass below.
                isNativeAd = "false";
                adBone = null;
                adWidth = 0;
                adHeight = 0;
                adBoneRotation = 0;
                adLoops = 0;
                buttonWidth = 0;
                buttonHeight = 0;
                buttonFontSize = 25;
                color = Color.WHITE;
                buttonBone = null;
                videoAnimation = null;
                closeButton = "boundingbox2";
                promoUrl = null;
                nativeAdMap = null;
                file_id = "promoAnim";
                spotFileNameExtensionMapping = new DictionaryKeyValue();

                // The format is "name:ext" pairs separated by commas. For example,
                // "nativeAd.png:jpg" maps "nativeAd.png" to "jpg" and sets nativeAdMap to
                // "internal:nativeAd.png". A pair with no colon throws and the entry is skipped;
                // if several names contain "nativeAd", the last one wins.
                if (spotsInfo.has("echoExtensions")) {
                    String spotEcho = spotsInfo.getString("echoExtensions");
                    if (spotEcho != null && !spotEcho.equalsIgnoreCase("null")) {
                        String[] echoArray = spotEcho.split(",");
                        for (String anEchoArray : echoArray) {
                            String[] extMap = anEchoArray.split(":");
                            spotFileNameExtensionMapping.put(extMap[0].trim(), extMap[1].trim());
                            if (extMap[0].contains("nativeAd"))
                                nativeAdMap = "internal:" + extMap[0];
                        }
                    }
                }

                String spot_type;
                // This "native_ad" type is replaced by an explicit "type" below, and on its own it
                // reaches the switch's default case, which gives PROMO_ANIM.
                if (spotsInfo.has("isNativeAd")) {
                    isNativeAd = spotsInfo.getString("isNativeAd");
                    spot_type = "native_ad";
                } else {
                    spot_type = null;
                }

                JSONArray spotActions;
                if (spotsInfo.has("actions")) {
                    spotActions = spotsInfo.getJSONArray("actions");
                } else {
                    spotActions = null;
                }

                if (spotsInfo.has("promo_url"))
                    promoUrl = spotsInfo.getString("promo_url");

                if (spotsInfo.has("type")) {
                    spot_type = spotsInfo.getString("type");
                }

                if (spotsInfo.has("adBone")) {
                    adBone = spotsInfo.getString("adBone");
                }

                if (spotsInfo.has("adBoneRotation"))
                    adBoneRotation = Integer.parseInt(spotsInfo.getString("adBoneRotation"));

                if (spotsInfo.has("adDimensions")) {
                    adDimensions = spotsInfo.getString("adDimensions");

                    // Expects "width,height"; for example, "300,250" gives adWidth 300 and
                    // adHeight 250. An empty value or "null" keeps both at 0.
                    if (adDimensions != null && !adDimensions.equalsIgnoreCase("") && !adDimensions.equalsIgnoreCase("null")) {
                        adWidth = Integer.parseInt(adDimensions.split(",")[0]);
                        adHeight = Integer.parseInt(adDimensions.split(",")[1]);
                    }
                }

                if (spotsInfo.has("adLoops"))
                    adLoops = Integer.parseInt(spotsInfo.getString("adLoops"));

                if (spotsInfo.has("buttonDimensions")) {
                    buttonDimensions = spotsInfo.getString("buttonDimensions");
                    // The same "width,height" form as adDimensions; the values are only copied to
                    // buttonAttributes when both are nonzero.
                    if (buttonDimensions != null && !buttonDimensions.equalsIgnoreCase("null")) {
                        buttonWidth = Integer.parseInt(buttonDimensions.split(",")[0]);
                        buttonHeight = Integer.parseInt(buttonDimensions.split(",")[1]);
                    }
                }

                if (spotsInfo.has("buttonFontColor") && !spotsInfo.getString("buttonFontColor").equalsIgnoreCase("null")) {
                    // Color.parseColor throws IllegalArgumentException on an unknown color, which
                    // skips this spot through the catch below.
                    color = Color.parseColor(spotsInfo.getString("buttonFontColor").toUpperCase());
                }

                if (spotsInfo.has("buttonFontSize") && !spotsInfo.getString("buttonFontSize").equalsIgnoreCase("null")) {
                    buttonFontSize = Integer.parseInt(spotsInfo.getString("buttonFontSize"));
                }

                if (spotsInfo.has("buttonBone") && !spotsInfo.getString("buttonBone").equalsIgnoreCase("null")) {
                    buttonBone = spotsInfo.getString("buttonBone");
                }

                if (spotsInfo.has("videoAnimation") && !spotsInfo.getString("videoAnimation").equalsIgnoreCase("null"))
                    videoAnimation = spotsInfo.getString("videoAnimation");

                if (spotsInfo.has("closeButton") && !spotsInfo.getString("closeButton").equalsIgnoreCase("null"))
                    closeButton = spotsInfo.getString("closeButton");

                if (spotsInfo.has("file_id") && !spotsInfo.getString("file_id").equalsIgnoreCase("null"))
                    file_id = spotsInfo.getString("file_id");

                // A per-spot import_scale overrides the top-level one. If neither exists,
                // getString throws and the spot is skipped.
                if (spotsInfo.has("import_scale")) {
                    importScale = Float.parseFloat(spotsInfo.getString("import_scale"));
                } else {
                    importScale = Float.parseFloat(promoActionJSON.getString("import_scale"));
                }

                if (spotsInfo.has("files")) {
                    spotFiles = spotsInfo.getJSONArray("files");
                } else {
                    //Will initialise files from master files section
                    spotFiles = promoActionJSON.getJSONArray("files");
                }

                // Required keys: position and scale are "x,y" pairs, for example "0.5,0.25" gives
                // 0.5 and 0.25, and rotation is an integer. A missing key throws and skips the
                // spot.
                String position = spotsInfo.getString("position");
                positionX = Float.parseFloat(position.split(",")[0]);
                positionY = Float.parseFloat(position.split(",")[1]);

                rotation = Integer.parseInt(spotsInfo.getString("rotation"));

                String scale = spotsInfo.getString("scale");
                scaleX = Float.parseFloat(scale.split(",")[0]);
                scaleY = Float.parseFloat(scale.split(",")[1]);

                d("Spot to be loaded (" + spotName + "," + animation + ", " + positionX + ", " + positionY + ", " + rotation + ", " + scaleX + ", " + scaleY + ")");

                // Only the first default spot with this name is updated, and the break stops the
                // search.
                for (int i = 0; i < PROMO_SPOTS.length; i++) {
                    PromoSpot spot = PROMO_SPOTS[i];
                    if (spot.spotID.equals(spotName)) {
                        spot.file_id = file_id;
                        // file_id is already set on the spot, but nothing else is. A false result
                        // also ends initSpots, so later entries in "spots" keep their defaults.
                        if (!spot.initializeFiles(spotFiles, spot_type, spotFileNameExtensionMapping))
                            return;
                        spot.fileNameExtensionMapping = spotFileNameExtensionMapping;
                        spot.actions = spotActions;
                        spot.importScale = importScale;
                        spot.animation = animation;
                        spot.positionX = positionX;
                        spot.positionY = positionY;
                        spot.rotation = rotation;
                        spot.scaleX = scaleX;
                        spot.scaleY = scaleY;
                        spot.isNativeAd = Boolean.parseBoolean(isNativeAd);
                        spot.adBone = adBone;
                        spot.adWidth = adWidth;
                        spot.adHeight = adHeight;
                        spot.adBoneRotation = adBoneRotation;
                        spot.adLoops = adLoops;
                        spot.buttonHeight = buttonHeight;
                        spot.buttonWidth = buttonWidth;
                        spot.buttonBone = buttonBone;
                        spot.videoAnimation = videoAnimation;
                        spot.closeButton = closeButton;
                        spot.promoUrl = promoUrl;
                        spot.nativeUrl = nativeAdMap;
                        // nativeUrl only comes from an echoExtensions name containing "nativeAd".
                        // Without one, the spot is not native even if "isNativeAd" was "true".
                        if (spot.nativeUrl == null || spot.nativeUrl.isEmpty() || spot.nativeUrl.equalsIgnoreCase("null")) {
                            spot.nativeUrl = "";
                            spot.isNativeAd = false;
                        }
                        // Width and height are stored only as a pair of nonzero values. Font color
                        // and size are always stored, defaulting to white and 25.
                        if (buttonWidth != 0 && buttonHeight != 0) {
                            spot.buttonAttributes.put("buttonWidth", buttonWidth);
                            spot.buttonAttributes.put("buttonHeight", buttonHeight);
                        }
                        spot.buttonAttributes.put("buttonFontColor", color);
                        spot.buttonAttributes.put("buttonFontSize", buttonFontSize);
                        // A null type leaves adType as the constructor set it. Only "web_view"
                        // marks the spot initialized here, and any unknown type, "native_ad"
                        // included, becomes PROMO_ANIM.
                        if (spot_type != null) {
                            switch (spot_type) {
                                case "promo_anim":
                                    spot.adType = PromoSpot.AdType.PROMO_ANIM;
                                    break;

                                case "popUp":
                                    spot.adType = PromoSpot.AdType.WEB_VIEW;
                                    break;

                                case "web_view":
                                    spot.adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                                    spot.isInitialized = true;
                                    break;

                                default:
                                    spot.adType = PromoSpot.AdType.PROMO_ANIM;
                                    break;
                            }
                        }
                        d("Spot loaded " + spot);
                        break;
                    }
                }
            } catch (Exception e) {
                if (isDebug)
                    errorMessages.add("Exception in Spot " + spotName + "-->" + e.getStackTrace().toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * spot_id is an index into PROMO_SPOTS. An id of -1, or one equal to currentSpot, clears the
     * spot. An id outside 0 to 9 other than -1 throws ArrayIndexOutOfBoundsException, because
     * nothing here catches it.
     */
    public static void onSpotChanged(int spot_id) {
        // While a promo view is in any state other than DISMISSED or INITIALIZED, changes are
        // refused and currentSpot is left as it was.
        if ((PromoAdView.instance != null && PromoAdView.instance.currentState != PromoAdView.State.DISMISSED && PromoAdView.instance.currentState != PromoAdView.State.INITIALIZED)) {
            spot = null;
            return;
        }
        if (PROMO_SPOTS == null) {
            spot = null;
            return;
        }

        int temp = spot_id;
        // Repeating the current id clears the spot and leaves currentSpot unchanged. With
        // currentSpot at 3, calling with 3 gives null every time until a different id is selected.
        if (spot_id == currentSpot)
            temp = -1;
        if (temp == -1) {
            spot = null;
            return;
        }
        spot = PROMO_SPOTS[temp];
        // currentSpot only moves to initialized spots, so an uninitialized spot can be chosen
        // again by the same id.
        if (spot.isInitialized) {
            currentSpot = temp;
        }
        // Any type other than WEB_VIEW needs an animation to be shown. Clearing the spot here does
        // not undo the currentSpot update above.
        if (spot.adType != PromoSpot.AdType.WEB_VIEW && spot.animation == null) {
            newSpot = -1;
            spot = null;
        }
    }

    /**
     * A transparent web view runs its JavaScript. Other types run the spot's own actions, or else
     * the top-level actions; an empty array counts as absent.
     */
    public static void onPromoClicked() {
        if (spot != null) {
            if (spot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW) {
                openURLOnSelector();
            } else {
                if (spot.actions != null && spot.actions.length() > 0) {
                    PromoClickActions(spot.actions);
                } else if (actions != null && actions.length() > 0) {
                    PromoClickActions(actions);
                }
            }
        }
    }

    private static void PromoClickActions(final JSONArray actions) {
        // Runs off the calling thread. spot is captured at click time, and a
        // failure there is only printed, after the actions have already run.
        final PromoSpot clickedSpot = spot;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same doActions is used with false here, while initAnimationEvents uses
                    // true. The impression is recorded with the captured spot's animation, file_id
                    // and spot ID.
                    PushMessageManager.doActions(actions, false);
                    PushMessageManager.promoClickImpression(actions, clickedSpot.animation, clickedSpot.file_id, clickedSpot.spotID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A spot of "-1" skips the extension lookup. An unknown spot name, or a call made before the
     * spots exist, throws a NullPointerException that the catch only prints, and nothing loads.
     */
    public static void loadPromoView(final boolean isNative, final String spot, final String url, final PromoAdEventListener listener) {
        try {
            setPromoAdEventListener(listener);
            DictionaryKeyValue dictionaryKeyValue = null;
            if (!spot.equals("-1")) dictionaryKeyValue = getPromoSpot(spot).fileNameExtensionMapping;

            String DIR_PATH = dirPath;
            // The file name is the part of url after its first colon, or the whole url if there is
            // no colon. For spot "menu", url "internal:nativeAd.png" and mapping nativeAd.png→jpg,
            // "menu_nativeAd.png" becomes "menu_nativeAd.jpg"; without a mapping the path ends in
            // "nativeAd.png".
            String fileName = spot + "_" + url.substring(url.indexOf(":") + 1);
            final String finalFileName = url.substring(url.indexOf(":") + 1);
            File file;
            if (dictionaryKeyValue != null && dictionaryKeyValue.get(finalFileName) != null)
                file = new File(DIR_PATH + "/" + fileName.replace(fileName.split("\\.")[1], dictionaryKeyValue.get(finalFileName) + ""));
            else
                file = new File(DIR_PATH + "/" + finalFileName);
            final File finalFile = file;
            // The file's existence is checked on the calling thread, before the UI task runs.
            final boolean fileExist = file.exists();

            final String cacheAppPath = ((Context) ExtensionManager.context).getCacheDir().getPath();
            // If no PromoAdView instance exists when this runs, nothing loads and the listener is
            // not notified.
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (PromoAdView.instance != null) {
                        PromoAdView.instance.setIsNativeAd(isNative);
                        PromoAdView.instance.loadPromoAdView(spot, url, finalFile, fileExist, cacheAppPath);
                        if (promoAdEventListener != null) promoAdEventListener.onPromoAdViewLoaded(url);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only moves an existing view to (x, y); if no instance exists, the call does nothing.
     */
    public static void updatePromoView(final float x, final float y) {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (PromoAdView.instance != null) {
                    PromoAdView.instance.updateAdView(x, y);
                }
            }
        });
    }

    /**
     * Native ads enlarge the view rectangle. For x=100, y=200, w=300, h=250 the view gets 50, 155,
     * 390, 335. The oldest queued native ad then gets height 250, width 260, x 120 and y 200. It
     * stays queued until onNativeAdClosed.
     */
    public static void showPromoView(final boolean isNative, final float x, final float y, final float w, final float h, final float rot) {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PromoAdView.instance != null) {
                        float xMargin = 0;
                        float yMargin = 0;
                        float wMargin = 0;
                        float hMargin = 0;
                        if (isNative) {
                            xMargin = 50;
                            yMargin = 45;
                            wMargin = 90;
                            hMargin = 85;
                        }
                        PromoAdView.instance.showPromoAd(x - xMargin, y - yMargin, w + wMargin, h + hMargin, rot);
                    }

                    if (isNative && nativeAdsList != null && nativeAdsList.size() > 0) {
                        NativeAd spotAdClass = nativeAdsList.get(0);
                        float yAdj = 0;
                        float hAdj = 0;
                        float xAdj = 20;
                        float wAdj = 40;
                        spotAdClass.showAdView(h - hAdj, w - wAdj, x + xAdj, y + yAdj);
                        AdManager.showAd(spotAdClass.spotName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wrapped in a logging UI-thread call; exceptions from the JavaScript call are only printed.
     */
    public static void openURLOnSelector() {
        Utility.runOnUIThreadWithLogging("RI_PromoAdView_openURLOnSelector", new Runnable() {
            @Override
            public void run() {
                try {
                    if (PromoAdView.instance != null)
                        PromoAdView.instance.openJavascript();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the promoAnim directory and the stored JSON first, then saves the flagged object.
     * Because the flag is added to the caller's object, init's loop sees it. signatureChange is
     * cleared only if the save succeeds, which is what ends init's wait.
     */
    public static void registerPromoAction(JSONObject promoActionJSON) {
        unregisterPromoAction(promoActionJSON);
        d("Registering promoAction " + promoActionJSON);
        try {
            promoActionJSON.put("promo_action_isregistered", "true");
            Utility.saveData("promo_action_json", promoActionJSON.toString());
            signatureChange = false;
            debugMessages.add("PROMO JSON REGISTERED");
        } catch (Exception e) {
            if (isDebug)
                errorMessages.add("<<PromoAnimationManager>> Exception while Registering" + e.getStackTrace().toString());
            e.printStackTrace();
        }
    }

    /**
     * Resetting both spot indices makes the next onSpotChanged treat any id as new.
     */
    public static void unregisterPromoAction(JSONObject promoActionJSON) {
        try {
            Utility.deleteRecursive(new File(getDirPath("promoAnim")));
            Utility.removeData("promo_action_json");
            currentSpot = -1;
            newSpot = -1;
        } catch (Exception e) {
            if (isDebug)
                errorMessages.add("<<PromoAnimationManager>> Exception while Registering" + e.getStackTrace().toString());
            e.printStackTrace();
        }
    }

    public static void signatureChange(boolean value) {
        signatureChange = value;
    }

    public static void d(String debug) {
        Debug.print("PromoAnimationManager.java >>> " + debug);
    }

    /**
     * onPromoInitialized fires at the end of a successful init. onPromoAdViewLoaded fires on the
     * UI thread after loadPromoView hands the file to an existing view.
     */
    public interface PromoAdEventListener {
        void onPromoInitialized();

        void onPromoAdViewLoaded(String url);
    }

    /**
     * Returns the first spot with this exact name, or null if none has it. Before initSpots runs,
     * PROMO_SPOTS is null and this throws.
     */
    public static PromoSpot getPromoSpot(String spotName) {
        for (int i = 0; i < PROMO_SPOTS.length; i++) {
            if (PROMO_SPOTS[i].spotID.equals(spotName)) return PROMO_SPOTS[i];
        }
        return null;
    }

    public static void setPromoAdEventListener(PromoAdEventListener promoAdEventListener) {
        PromoAnimationManager.promoAdEventListener = promoAdEventListener;
    }

    /**
     * Compares by reference, so removing an old listener cannot clear one that replaced it.
     */
    public static void removePromoAdEventListener(PromoAdEventListener promoAdListener) {
        if (promoAdEventListener == promoAdListener)
            promoAdEventListener = null;
    }

    /**
     * The "AdClass" value is cast to NativeAd, so any other type throws ClassCastException. Ads
     * are ignored while the list is null, that is, before initStatics.
     */
    public static void onNativeAdLoaded(DictionaryKeyValue dictionaryKeyValue) {
        if (nativeAdsList != null) {
            nativeAdsList.add((NativeAd) dictionaryKeyValue.get("AdClass"));
            d("<<Native ad >> AD class" + dictionaryKeyValue.get("AdClass"));
        }
    }

    /**
     * Tells the oldest ad to remove its layout before it leaves the queue, so the next
     * showPromoView uses the following ad.
     */
    public static void onNativeAdClosed() {
        if (nativeAdsList != null && nativeAdsList.size() > 0) {
            nativeAdsList.get(0).removeLayoutOnViewChange();
            nativeAdsList.remove(0);
        }
    }
}
