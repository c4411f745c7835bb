package com.taltavik.debug;

/**
 * The relation viewer's switch ("Relation Viewer (P)" on the debug panel). The entity editor turns
 * it off when it opens an entity's properties on the same key.
 */
public class DebugEntityRelation {
    public static boolean showRelation = false;
}
