package com.taltavik.gamemanager;

/**
 * Frees the engine's per-view static state when a view is deallocated: the loaded map's tables
 * and rects (PolygonMap) and the above-GUI entity. The next view builds its own.
 */
public class DeallocateStatic {

    public static void _deallocateAllStatics() {
        PolygonMap._deallocateStatic();
        AboveGUIEntitiy._deallocateStatic();
    }
}
