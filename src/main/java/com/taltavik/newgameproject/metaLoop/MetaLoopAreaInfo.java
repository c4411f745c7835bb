/*
 * Builds one metaloop area from its JSON node: display data, a flat list of its tasks and the same
 * tasks grouped by group key. The area's completed flag and each task's flag are read from and
 * written to Storage, so progress persists across runs. Counts and the first incomplete task are
 * worked out from the flat list, which keeps the JSON order.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class MetaLoopAreaInfo {
    public String name;
    public String displayName;
    public String path;
    public float spineScale;
    public String attachment;
    /**
     * Holds the tasks in group order, then in order within each group; the progress queries walk
     * this list.
     */
    private ArrayList<MetaLoopTaskInfo> taskList; //All tasks for this area in a list
    private boolean completed;


    /**
     * Keyed by group name such as "group1", each value holding that group's tasks in order.
     */
    private DictionaryKeyValue<String,ArrayList<MetaLoopTaskInfo>> tasksDictionaryTable; //Group tasks into dictionary

    public MetaLoopAreaInfo(JsonValue areaValue){
        name = areaValue.get("name").asString();
        displayName = areaValue.get("displayName").asString();
        path = areaValue.get("path").asString();
        spineScale = areaValue.get("spineScale").asFloat();
        attachment = areaValue.get("attachment").asString();
        taskList=new ArrayList<>();
        tasksDictionaryTable=new DictionaryKeyValue<>();
        // Stored as text under "metaLoopArea_" plus the area name, and false when nothing was
        // saved.
        completed = Boolean.parseBoolean(Storage.readData("metaLoopArea_" + name,"false"));



        JsonValue tasksValue=areaValue.get("tasks");

        // Groups are fetched by the keys "group1", "group2", … for as many lookups as the tasks
        // node has children, and a missing key is skipped. For example, children group1, group3
        // and group4 lead to lookups of group1, group2 and group3, so group4 is never read.
        for(int i=0,j=0; i < tasksValue.size; i++){
            j++;
            JsonValue groupValue = tasksValue.get("group" + j);
            if(groupValue == null){
                continue;
            }

            ArrayList<MetaLoopTaskInfo> tasksArrayList = tasksDictionaryTable.get(groupValue.name);
            if(tasksArrayList == null){
                tasksArrayList = new ArrayList<>();
            }

            for(int k = 0; k < groupValue.size; k++){
                JsonValue taskValue = groupValue.get(k);
                MetaLoopTaskInfo task=new MetaLoopTaskInfo(taskValue,name, groupValue.name);
                taskList.addElement(task);
                tasksArrayList.addElement(task);
            }
            tasksDictionaryTable.put(groupValue.name, tasksArrayList);
        }

    }

    /**
     * The key is a group name, not a single task's ID; it returns that group's task list, or null
     * if the group is unknown.
     */
    public ArrayList<MetaLoopTaskInfo> getTask(String taskID){
        if(tasksDictionaryTable.containsKey(taskID)){
            return tasksDictionaryTable.get(taskID);
        }
        return null;
    }

    public ArrayList<MetaLoopTaskInfo> getTaskList(){
        return taskList;
    }

    public int getNoOfTasks(){
        return taskList.size();
    }

    public int noOfTasksCompleted(){
        int count=0;
        for(int i=0; i <taskList.size() ;i++){
            MetaLoopTaskInfo taskInfo=taskList.elementAt(i);
            if(taskInfo.isCompleted()){
                count++;
            }
        }
        return count;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        Storage.saveData("metaLoopArea_" + name,"" + completed);
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Returns the earliest unfinished task in the flat order, or null when every task is done or
     * there are none.
     */
    public MetaLoopTaskInfo getFirstIncompleteTask(){
        for(int i=0; i <taskList.size() ;i++) {
            MetaLoopTaskInfo metaLoopTaskInfo=taskList.elementAt(i);
            if(!metaLoopTaskInfo.isCompleted()){
                return metaLoopTaskInfo;
            }
        }
        return null;
    }
}
