package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu text showing item information ("itemInfo...") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game fills it, so it shows the map's text.
 */
public class DecorationTextItemInfo extends DecorationText {

    public DecorationTextItemInfo(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
