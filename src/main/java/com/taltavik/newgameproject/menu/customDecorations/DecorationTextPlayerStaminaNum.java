package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu text showing the number of stamina points ("noOfStaminaText") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game fills it, so it shows the map's text.
 */
public class DecorationTextPlayerStaminaNum extends DecorationText {

    public DecorationTextPlayerStaminaNum(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
