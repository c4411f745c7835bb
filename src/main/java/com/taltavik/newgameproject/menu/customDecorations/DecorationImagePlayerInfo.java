package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu image for the player or item information image ("playerInfo", "itemInfo") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game changes it, so it shows the map's image.
 */
public class DecorationImagePlayerInfo extends DecorationImage {

    public DecorationImagePlayerInfo(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
