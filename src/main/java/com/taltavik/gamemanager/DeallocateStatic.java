package com.taltavik.gamemanager;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfettiGenerator;

/**
 * Frees the engine's per-view static state when a view is deallocated: the loaded map's tables
 * and rects (PolygonMap), the above-GUI entity and the resources BitmapCacher loaded, its shared
 * skeleton table included (entities dispose the table's skeletons as they go), and the falling
 * confetti built on those frames. The next view builds its own.
 */
public class DeallocateStatic {

    public static void _deallocateAllStatics() {
        PolygonMap._deallocateStatic();
        AboveGUIEntitiy._deallocateStatic();
        BitmapCacher._deallocateStatic();
        ConfettiGenerator._deallocateStatic();
    }
}
