package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu text showing the unlock rank or price of an item ("unlockRankInfo", "itemPrice...", "itemSpeedBuild") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game fills it, so it shows the map's text.
 */
public class DecorationTextUnlockInfo extends DecorationText {

    public DecorationTextUnlockInfo(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
