/*
 * Loads tutorial settings per level and per customer into the static tutorials map, and decides
 * whether tutorials are on for the upcoming level. loadTutorials reads a bundled JSON file and
 * lets a non-empty remote config string replace it. It then rebuilds the map and sets enabled from
 * the JSON's enable flag and the level lookup. CustomerTutorialInfo holds one customer's settings
 * and logs a completion event.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Class to handle Tutorial Manager
 */
public class NewTutorialManager
{
    /**
     * Keys are level numbers; each value is a map from customer number to that customer's
     * CustomerTutorialInfo.
     */
    public static DictionaryKeyValue tutorials = new DictionaryKeyValue();
    public static boolean enabled = false;
    public static int startLevel = 1;

    public static String dustbinHint = "Click here to put food in dustbin";

    public static float playbackSpeed = 1f;

    public static void loadTutorials()
    {
        JsonValue tuts = new JsonReader().parse(Gdx.files.internal("jsonFiles/tuts.json"));
        // A non-empty remote "tuts" string replaces the bundled file entirely; the two are not
        // merged.
        if (RemoteConfigManager.getString("tuts") != null && !RemoteConfigManager.getString("tuts").equals(""))
        {
            tuts = new JsonReader().parse(RemoteConfigManager.getString("tuts"));
        }

        if (tuts == null || tuts.equals("")) {
            enabled = false;
            return;
        }

        // Cleared before refilling so a repeated load replaces earlier data instead of adding to
        // it.
        tutorials.clear();
        /* to load tuts levels data */
        JsonValue levels = tuts.get("tutorialInfo");
        for ( int i = 0; i < levels.size; i++ )
        {
            // Level entries are named with the number after a dash, e.g. "level-3" splits to "3";
            // a name without a dash or with a non-numeric part throws here.
            int levelNumber = Integer.parseInt(levels.get(i).name.split("-")[1]);
            DictionaryKeyValue<Integer, CustomerTutorialInfo> info = new DictionaryKeyValue<>();

            /* to load each customer's tuts data */
            JsonValue levelInfo = levels.get(i);
            for ( int j = 0; j < levelInfo.size; j++ )
            {
                // Customer keys drop the "customer_" prefix, so "customer_2" is stored under 2.
                info.put(Integer.valueOf(levelInfo.get(j).name.replace("customer_","")),new CustomerTutorialInfo(levelInfo.get(j)));
            }
            tutorials.put(levelNumber,info);
        }

        if(tuts.getBoolean("enable")) {
            // Looks one past the current level's ID: with current ID 4, tutorials run only if
            // level 5 has an entry.
            enabled = tutorials.containsKey( LevelInfo.getCurrentLevel().getID() + 1);
        }else {
            enabled = false;
        }
    }


    public static class CustomerTutorialInfo
    {
        public float tutorialInterval = 0;
        public boolean autoSitEnabled = false;

        /**
         * Keys missing from the JSON leave the defaults: interval 0 and auto-sit off.
         */
        public CustomerTutorialInfo(JsonValue data)
        {
            //if customer has autoSit settings
            if (data.has("autoSit"))
            {
                autoSitEnabled = data.get("autoSit").getBoolean("enable");
            }
            if (data.has("tutorialInterval"))
            {
                tutorialInterval = data.getFloat("tutorialInterval");
            }
        }

        public void trackCompletion(String level, String foodName,String isAuto) {
            // A null food name logs nothing.
            if(foodName == null) return;
            System.out.println("Tut========= "+level+" food " + foodName+ " isAuto "+isAuto);
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue keyValue = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            keyValue.put("tutorialName",level);
            keyValue.put("isAuto",isAuto);
            keyValue.put("foodName",foodName);
            AnalyticsManager.logEvent("tutorialCompleted", keyValue, false);
        }
    }
}
