/*
 * Holds the parsed metaloop configuration as static state: the show flag and the list of areas.
 * readJson loads it from the bundled file, and checkRemoteConfigJson swaps in a remote JSON once
 * one has been stored. Each load rebuilds the whole area list, and areas are addressed by 1-based
 * numbers.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;

public class MetaLoopJsonInfo {
    /**
     * Pending remote configuration; it is applied and cleared by checkRemoteConfigJson.
     */
    public static JsonValue remoteConfigJsonValue;
    public static boolean showMetaLoop;
    private static ArrayList<MetaLoopAreaInfo> areasList;


    public static void readJson(){
        JsonReader jsonReader = new JsonReader();
        JsonValue root=jsonReader.parse(Gdx.files.internal("jsonFiles/cafe/corner/metaLoop.json"));
        readJsonValues(root);
    }

    public static void checkRemoteConfigJson(){
        if(remoteConfigJsonValue != null){
            readJsonValues(remoteConfigJsonValue);
            remoteConfigJsonValue = null;
        }
    }

    public static void readJsonValues(JsonValue root){
        showMetaLoop = root.get("cafeMetaLoop").get("showMetaLoop").asBoolean();
        JsonValue areasValue = root.get("cafeMetaLoop").get("areas");
        // A new list replaces the old one, so areas from an earlier load are dropped rather than
        // merged.
        areasList =new ArrayList<>();
        for(int i=0; i< areasValue.size ;i++){
            JsonValue areaValue=areasValue.get(i);
            MetaLoopAreaInfo areaInfo=new MetaLoopAreaInfo(areaValue);
            areasList.addElement(areaInfo);
        }
    }

    /**
     * Area numbers start at 1, so area 1 is element 0.
     */
    public static MetaLoopAreaInfo getArea(int area){
        return areasList.elementAt(area-1);
    }

    public static ArrayList<MetaLoopAreaInfo> getAreas(){
        return areasList;
    }

    /**
     * Returns the number of the first incomplete area, or the last area's number once all are
     * complete. For example, with three areas of which the first two are complete it returns 3,
     * and it also returns 3 when all three are complete. An empty list gives 1.
     */
    public static int getLatestAreaNumber(){
        for(int i=0; i<areasList.size() ; i++) {
          if(!(areasList.elementAt(i).isCompleted()) || (i == (areasList.size()-1)))  {
              return (i+1);
          }
        }
        return 1;
    }

    /**
     * True for an empty list as well.
     */
    public static boolean areAllAreasComplete(){
        for(int i=0; i<areasList.size() ; i++) {
            if(!(areasList.elementAt(i).isCompleted())) {
                return false;
            }
        }
        return true;
    }

}
