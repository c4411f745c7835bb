package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu text showing the weapon parts of the selected item ("weaponPartOfSelectedItem") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game fills it, so it shows the map's text.
 */
public class DecorationTextWeaponParts extends DecorationText {

    public DecorationTextWeaponParts(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
