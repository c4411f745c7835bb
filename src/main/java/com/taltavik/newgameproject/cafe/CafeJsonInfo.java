/*
 * Loads cafe food and container definitions from two JSON assets into static collections that
 * other cafe code looks up. _initStatic must run before readJson, because both readers add into
 * the collections it creates. Each file is parsed as an outer array of groups, and each group's
 * entries become CafeFoodInfo or ContainerInfo objects. Foods are keyed by name, and containers
 * are kept in a list that is searched by item ID.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeJsonInfo
{
    /**
     * Keyed by CafeFoodInfo.name, so a later food with the same name replaces the earlier one in
     * put.
     */
    public static DictionaryKeyValue<String,CafeFoodInfo> foodDictionary;
    public static ArrayList<ContainerInfo> containerList;


    public static void _initStatic(){
        foodDictionary = new DictionaryKeyValue<>();
        containerList = new ArrayList<>();
    }

    public static void readJson(){
        readFoods();
        readContainers();
    }

    private static void readContainers(){
        readContainers("jsonFiles/cafe/corner/containers.json");
    }

    /**
     * Linear scan in load order that returns the first container whose itemID equals the argument,
     * or null when none matches.
     */
    public static ContainerInfo getContainerInfo(String itemID){
        for (int i = 0; i < containerList.size(); i++) {
            if (containerList.elementAt(i).itemID.equals(itemID)){
                return containerList.elementAt(i);
            }
        }

        return null;
    }

    private static void readContainers(String path) {
        JsonReader jsonReader = new JsonReader();
        // Containers are resolved through AssetsBundleManager, while foods below are read straight
        // from internal files.
        JsonValue jsonValue = jsonReader.parse(AssetsBundleManager.checkAndReturnFileHandle(path));

        for (int i = 0; i < jsonValue.size; i++) {
            JsonValue containerArray = jsonValue.get(i);

            for (int j = 0; j < containerArray.size; j++) {
                JsonValue containerJson = containerArray.get(j);
                ContainerInfo containerInfo = new ContainerInfo(containerJson);

                // Entries judged equal by ContainerInfo's equals are skipped, so the list holds
                // one copy of each.
                if (!containerList.contains(containerInfo)){
                    containerList.addElement(containerInfo);
                }
            }
        }
    }

    private static void readFoods(){

        JsonReader jsonReader = new JsonReader();
        JsonValue jsonValue = jsonReader.parse(Gdx.files.internal("jsonFiles/cafe/corner/food.json"));

        for (int i = 0; i < jsonValue.size; i++) {
            JsonValue foodArrayObject = jsonValue.get(i);
            for (int j = 0; j < foodArrayObject.size; j++) {
                JsonValue foodObject = foodArrayObject.get(j);
                CafeFoodInfo cafeFoodInfo = new CafeFoodInfo(foodObject);

                foodDictionary.put(cafeFoodInfo.name,cafeFoodInfo);
            }
        }

    }


}
