package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light from a STATICLIGHT map block: an image drawn among the decorations, looked up by name.
 */
public class StaticLight extends DecorationImage {

    public StaticLight(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
    }
}
