/*
 * Holds one animation step of a task, read from JSON: the skeleton animation names for old idle,
 * transition and new idle, the draw order, and a link back to the owning task.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;

public class MetaLoopTaskAnimInfo {
    public String oldIdleAnim;
    public String transitionAnim;
    public String newIdleAnim;
    public int drawOrder;
    public MetaLoopTaskInfo taskInfo;

    public MetaLoopTaskAnimInfo(JsonValue animValue, MetaLoopTaskInfo task){
        oldIdleAnim=animValue.get("oldIdleAnim").asString();
        transitionAnim=animValue.get("transitionAnim").asString();
        newIdleAnim=animValue.get("newIdleAnim").asString();
        drawOrder=animValue.get("drawOrder").asInt();
        taskInfo=task;
    }
}
