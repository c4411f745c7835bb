package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu image for the image shown while a rewarded ad downloads ("adDownload"); PolygonMap builds it from the map entity. Nothing in this game changes it,
 * so it shows the map's image.
 */
public class DecorationImageADDOWNLOAD extends DecorationImage {

    public DecorationImageADDOWNLOAD(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
