package com.taltavik.newgameproject;

/**
 * Settings of a trail named by a spine event (Trail.trailJsonDataTable, keyed by the event name's
 * hash): the bones it follows (none: the entity's position), how many points it keeps, and its
 * width and colour.
 */
public class TrailJsonData {
    public String[] boneNames;
    public int length = 12;
    public float width = 6;
    public int r = 255, g = 255, b = 255, a = 255;
}
