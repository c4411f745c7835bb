/*
 * Describes one purchasable task read from JSON: message, icon, cost and its ordered animation
 * steps. Its completed flag is persisted in Storage under the area ID and task ID.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class MetaLoopTaskInfo {
    private boolean completed;
    public String message;
    public String iconPath;
    public int cost;
    public String taskID;
    private String areaID;
    public String groupName;
    public ArrayList<MetaLoopTaskAnimInfo> animationsList;

    public MetaLoopTaskInfo(JsonValue taskValue, String areaID, String groupName){
        message=taskValue.get("message").asString();
        iconPath=taskValue.get("icon").asString();
        cost=taskValue.get("cost").asInt();
        // The task's ID is its key in the group object, not a field inside it.
        taskID=taskValue.name; //value id = key
        this.groupName = groupName;

        animationsList=new ArrayList<>();

        JsonValue animationsValue =taskValue.get("animations");
        // Animation steps are fetched by the keys "1", "2", … for as many lookups as the
        // animations node has children, so they are listed in numeric key order.
        for(int i=0,j=0;i<animationsValue.size;i++){
            j++;
            JsonValue animValue=animationsValue.get(""+j);
            MetaLoopTaskAnimInfo task=new MetaLoopTaskAnimInfo(animValue,this);
            animationsList.addElement(task);
        }
        this.areaID=areaID;
        // The storage key joins the area ID and task ID, e.g. area "garden" and task "fence" give
        // "garden_fence"; unsaved tasks read as not completed.
        this.completed = Boolean.parseBoolean(Storage.readData(areaID + "_" + taskID, "false"));
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        Storage.saveData(areaID + "_" + taskID, "" + completed);
    }

    public boolean isCompleted(){
        return completed;
    }
}
