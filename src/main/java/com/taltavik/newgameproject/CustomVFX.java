package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

/**
 * Base of map-placed effects that keep updating while the desktop entity editor is open
 * (PolygonMap.update); their pool is dropped with the level's statics.
 */
public abstract class CustomVFX extends GameObject {
    public static ObjectPool pool;

    public CustomVFX(int ID) {
        super(ID);
    }

    public static void _initStatic() {
        pool = null;
    }
}
