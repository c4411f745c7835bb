package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu animation for the victory clip pose ("victoryClipPose") in the shooter menus; PolygonMap builds it from the map
 * entity's "data". Nothing in this game changes it, so it plays as the map sets it.
 */
public class DecoAnimPlayerClip extends DecorationAnimation {

    public DecoAnimPlayerClip(SkeletonResources skeletonResources, EntityMapInfo mapEntityInfo) {
        super(skeletonResources, mapEntityInfo);
    }
}
