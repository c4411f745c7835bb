package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu image for the selection panel ("selectionPanel") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game changes it, so it shows the map's image.
 */
public class DecorationImageSelectionPanel extends DecorationImage {

    public DecorationImageSelectionPanel(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
