package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * The panel image of a level on a level select map (a "panel" entity with a "levelName"),
 * drawn as a plain decoration image.
 */
public class LevelSelectAreaImage extends DecorationImage {

    public LevelSelectAreaImage(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }

    public static void _initStatic() {
    }
}
