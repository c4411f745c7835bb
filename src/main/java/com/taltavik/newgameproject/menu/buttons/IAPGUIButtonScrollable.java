package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.platform.Bitmap;

/**
 * The scrolling in-app purchase button of the shooter shop (screen 515, ID 1009). Its shared
 * "popular" badge is dropped by BitmapCacher and the launch reset.
 */
public class IAPGUIButtonScrollable extends GUIButtonScrollable {
    public static Bitmap popular;

    public IAPGUIButtonScrollable(SkeletonResources skeleton, EntityMapInfo eI, int visualType, int id) {
        super(skeleton, eI, visualType, id);
    }

    public static void _initStatic() {
        popular = null;
        GUIButtonScrollable._initStatic();
    }
}
