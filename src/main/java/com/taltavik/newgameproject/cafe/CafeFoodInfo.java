/*
 * Holds one food definition read from a libGDX JsonValue, taking the node's name as the food name
 * and falling back to defaults for optional keys.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;

public class CafeFoodInfo {
    public String[] stages;
    public int[] stagesCost;
    public String path;
    public String name;
    public boolean canBeServedRaw;
    public float scale;
    public float orderPanelScale;
    public float handOffsetX;
    public float handOffsetY;
    public float producingTime;
    public JsonValue attachmentsJSON;

    /**
     * Defaults when keys are missing: canBeServedRaw true, scale 1, orderPanelScale 0.5,
     * producingTime -1, handOffsetX 0 and handOffsetY 1. path stays null.
     */
    public CafeFoodInfo(JsonValue val) {
        this.name = val.name;
        // A missing stages or stagesCost key leaves that array null rather than empty.
        this.stages = parseStages(val.get("stages"));
        stagesCost = parseStagesCost(val.get("stagesCost"));
        if (val.get("path") != null)
            this.path = val.get("path").asString();
        if (val.has("canBeServedRaw"))
            this.canBeServedRaw = val.get("canBeServedRaw").asBoolean();
        else
            this.canBeServedRaw = true;

        if (val.has("scale"))
            this.scale = val.get("scale").asFloat();
        else
            this.scale = 1;

        if (val.has("orderPanelScale"))
            this.orderPanelScale = val.get("orderPanelScale").asFloat();
        else
            this.orderPanelScale = 0.5f;

        if (val.has("producingTime"))
            this.producingTime = val.get("producingTime").asFloat();
        else
            this.producingTime = -1;

        if (val.has("producingTime"))
            this.producingTime = val.get("producingTime").asFloat();
        else
            this.producingTime = -1;

        if (val.has("handOffsetX"))
            this.handOffsetX = val.get("handOffsetX").asFloat();
        else
            this.handOffsetX = 0;

        if (val.has("handOffsetY"))
            this.handOffsetY = val.get("handOffsetY").asFloat();
        else
            this.handOffsetY = 1;

        // Kept as raw JSON, and null when the node has no attachments child.
        this.attachmentsJSON = val.get("attachments");


    }

    private int[] parseStagesCost(JsonValue val) {
        if (val == null) return null;
        return val.asIntArray();
    }

    public String[] parseStages(JsonValue val) {
        if (val == null) return null;
        return val.asStringArray();
    }
}
