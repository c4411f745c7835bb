/*
 * Reads banner placements from the server feedback JSON into a static dictionary and tracks which
 * banners are on screen. init resets all static state and starts a background thread that polls
 * ExtensionManager.serverFeedbackJSON once a second for up to timeoutLimit seconds; if the JSON
 * never arrives nothing is parsed and isInitialized stays false. parseJson maps each entry's name
 * to a spot constant and then to a key from "bannerAd0" to "bannerAd9", storing a BannerAdSpot
 * with its size type, size limits and scaled position. setPosition later looks up the spot for
 * currentSpot, and the hide and unhide methods walk the shown list on the UI thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager {

    public static DictionaryKeyValue bannerSpotsDictionary = new DictionaryKeyValue();
    /**
     * setPosition appends currentSpot to "bannerAd" to find the placement, so it must hold one of
     * the spot constants mapped in parseJson.
     */
    public static int currentSpot, newSpot;
    /**
     * addToShownList skips duplicates, so each banner is hidden or unhidden once per call.
     */
    private static ArrayList<BannerAd> bannersInView = new ArrayList<>();
    private static String bannerAdUrl = "https://203.0.113.10/bannerAd.php";
    protected static boolean isInitialized = false;
    /**
     * Number of one-second waits for the server JSON before giving up.
     */
    private static int timeoutLimit = 10;

    /**
     * Called by init, so a repeated init drops every spot parsed before.
     */
    public static void _initStatic() {
        bannerSpotsDictionary = new DictionaryKeyValue();
        bannersInView = new ArrayList<>();
        isInitialized = false;
        timeoutLimit = 10;
    }

    public static void init() {
        _initStatic();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int c = timeoutLimit;
                    // If the JSON appears after 3 seconds the loop has run three times, leaving c
                    // at 7, and parsing follows; after 10 empty seconds c reaches 0 and nothing is
                    // parsed.
                    while (ExtensionManager.serverFeedbackJSON == null && c > 0) {
                        c--;
                        Utility.sleepThread(1000);
                    }
                    if (ExtensionManager.serverFeedbackJSON != null) {
                        BannerAdManager.parseJson(ExtensionManager.serverFeedbackJSON);
                    }
                } catch (Exception e) {
                    isInitialized = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private static void parseJson(JSONObject jsonObject) {
        try {
            // A missing key or wrong type throws JSONException, caught below; entries stored
            // before the failure stay in the dictionary.
            JSONObject bannerAds = jsonObject.getJSONObject("bannerAds");
            JSONArray bannerSpotArray = bannerAds.getJSONArray("bannerSpots");

            for (int i = 0; i < bannerSpotArray.length(); i++) {
                JSONObject bannerJSONObject = bannerSpotArray.getJSONObject(i);

                String spotName = "";
                if (bannerJSONObject.has("name")) {
                    spotName = bannerJSONObject.getString("name");
                }

                String type = "";
                int maxWidth = -1, maxHeight = -1;
                // "adaptive" alone keeps type "adaptive" with no limits; "adaptive,320" gives type
                // "adaptive" and maxWidth 320; "320,50" gives maxWidth 320, maxHeight 50 and an
                // empty type; any other string is kept as the type. Numbers must be plain
                // integers, because the parts after split are not trimmed and parseInt throws on a
                // space.
                if (bannerJSONObject.has("size")) {
                    type = bannerJSONObject.getString("size");

                    if (type.contains("adaptive")) {
                        if (type.contains(",")) {
                            String widthString = type.trim().split(",")[1];
                            maxWidth = Integer.parseInt(widthString);
                            type = "adaptive";
                        }
                    } else if (type.contains(",")) {
                        String size[] = type.trim().split(",");
                        maxWidth = Integer.parseInt(size[0]);
                        maxHeight = Integer.parseInt(size[1]);
                        type = "";
                    }
                }

                // Both coordinates are multiplied by the ratio of the full screen width to the
                // game screen width and truncated. For example, with a screen of 1920, a game
                // width of 960 and position "100,200", the result is x 200 and y 400.
                int x = 0, y = 0;
                if (bannerJSONObject.has("position")) {
                    String position = bannerJSONObject.getString("position");

                    String posSplit[] = position.trim().split(",");
                    int posX = Integer.parseInt(posSplit[0]);
                    int posY = Integer.parseInt(posSplit[1]);

                    int widthIncludingNonUIArea = Utility.getScreenWidthIncludingNonUIArea();
                    int gameScreenWidth = Utility.getGameScreenWidth();

                    // Scale the position from game coordinates to screen coordinates
                    x = (int) (posX * ((float) widthIncludingNonUIArea / gameScreenWidth));
                    y = (int) (posY * ((float) widthIncludingNonUIArea / gameScreenWidth));
                }

                int spotNo = -1;
                // A missing or unlisted name leaves spotNo at -1.
                switch (spotName) {
                    case "menu":
                        spotNo = ExtensionConstants.SPOT_MENU;
                        break;
                    case "level_select":
                        spotNo = ExtensionConstants.SPOT_LEVEL_SELECT;
                        break;
                    case "character_select":
                        spotNo = ExtensionConstants.SPOT_CHARACTER_SELECT;
                        break;
                    case "level_loading":
                        spotNo = ExtensionConstants.SPOT_LEVEL_LOADING;
                        break;
                    case "level_pause":
                        spotNo = ExtensionConstants.SPOT_LEVEL_PAUSE;
                        break;
                    case "level_complete":
                        spotNo = ExtensionConstants.SPOT_LEVEL_COMPLETE;
                        break;
                    case "level_over":
                        spotNo = ExtensionConstants.SPOT_LEVEL_OVER;
                        break;
                    case "help":
                        spotNo = ExtensionConstants.SPOT_HELP;
                        break;
                    case "credits":
                        spotNo = ExtensionConstants.SPOT_CREDITS;
                        break;
                    case "gameplay":
                        spotNo = ExtensionConstants.SPOT_GAMEPLAY;
                        break;
                }

                // With spotNo at -1 no case matches and the key stays "", so every unmatched entry
                // overwrites the previous one under that key.
                String spotNumber = "";
                switch (spotNo) {
                    case ExtensionConstants.SPOT_MENU:
                        spotNumber = "bannerAd0";
                        break;
                    case ExtensionConstants.SPOT_LEVEL_SELECT:
                        spotNumber = "bannerAd1";
                        break;
                    case ExtensionConstants.SPOT_CHARACTER_SELECT:
                        spotNumber = "bannerAd2";
                        break;
                    case ExtensionConstants.SPOT_LEVEL_LOADING:
                        spotNumber = "bannerAd3";
                        break;
                    case ExtensionConstants.SPOT_LEVEL_PAUSE:
                        spotNumber = "bannerAd4";
                        break;
                    case ExtensionConstants.SPOT_LEVEL_COMPLETE:
                        spotNumber = "bannerAd5";
                        break;
                    case ExtensionConstants.SPOT_LEVEL_OVER:
                        spotNumber = "bannerAd6";
                        break;
                    case ExtensionConstants.SPOT_HELP:
                        spotNumber = "bannerAd7";
                        break;
                    case ExtensionConstants.SPOT_CREDITS:
                        spotNumber = "bannerAd8";
                        break;
                    case ExtensionConstants.SPOT_GAMEPLAY:
                        spotNumber = "bannerAd9";
                        break;
                }

                // A later entry with the same name replaces an earlier one.
                bannerSpotsDictionary.put(spotNumber, new BannerAdSpot(spotNumber, type, spotName, x, y, maxWidth, maxHeight));
            }
            // Set only after every entry has been parsed without a JSONException.
            isInitialized = true;

        } catch (JSONException e) {
            isInitialized = false;
            e.printStackTrace();
        }
    }


    /**
     * The loop runs inside a runnable passed to Utility.runOnUIThread rather than on the calling
     * thread.
     */
    public static void hideShownBannerAd() {

        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bannersInView.size(); i++) {
                    bannersInView.get(i).hideBannerAd();
                }

            }
        });
    }

    public static void unHideShownBannerAd() {

        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bannersInView.size(); i++) {
                    bannersInView.get(i).unhideBannerAd();
                }

            }
        });
    }

    public static void addToShownList(BannerAd bannerAd) {
        if (!bannersInView.contains(bannerAd)) {
            bannersInView.add(bannerAd);
        }

    }

    public static void showBanner(BannerAd bannerAd) {
    }

    /**
     * Returns silently when no placement exists for currentSpot, for example before parsing has
     * finished or when the server did not list that name.
     */
    public static void setPosition(BannerAd bannerAd) {
        BannerAdSpot bannerAdSpot = (BannerAdSpot) bannerSpotsDictionary.get("bannerAd" + currentSpot);
        if (bannerAdSpot == null) {
            return;
        }
        bannerAd.setPosition(bannerAdSpot.posX, bannerAdSpot.posY);
    }

}
