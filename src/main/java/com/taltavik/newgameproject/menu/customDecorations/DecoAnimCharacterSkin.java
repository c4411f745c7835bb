package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu animation for the player skin preview ("playerSkin") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game changes it, so it plays as the map sets it.
 */
public class DecoAnimCharacterSkin extends DecorationAnimation {

    public DecoAnimCharacterSkin(SkeletonResources skeletonResources, EntityMapInfo mapEntityInfo) {
        super(skeletonResources, mapEntityInfo);
    }
}
