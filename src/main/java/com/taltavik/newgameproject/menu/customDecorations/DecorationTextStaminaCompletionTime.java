package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu text showing the time until the stamina bar is full ("staminaBarCompletionTime") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game fills it, so it shows the map's text.
 */
public class DecorationTextStaminaCompletionTime extends DecorationText {

    public DecorationTextStaminaCompletionTime(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
