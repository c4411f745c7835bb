package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;

/**
 * Frees sprite frame sets that are no longer drawn.
 */
public class Disposal {

    public static void _initStatic() {
    }

    public static void dispose(SpriteFrame[] frames) {
        SpriteFrame.dispose(frames);
    }
}
