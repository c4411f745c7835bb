package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu image for the gold reward panel of the survival menu (entities named "GoldRewardsForSurvival"); PolygonMap builds it from the map entity. Nothing in this game changes it,
 * so it shows the map's image.
 */
public class GoldRewardsForSurvival extends DecorationImage {

    public GoldRewardsForSurvival(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
