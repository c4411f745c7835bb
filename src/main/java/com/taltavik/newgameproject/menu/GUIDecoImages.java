package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A decoration image from a GUI map entity ("isGUIEntity"); DecorationImage already locks such an
 * image to the screen.
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
