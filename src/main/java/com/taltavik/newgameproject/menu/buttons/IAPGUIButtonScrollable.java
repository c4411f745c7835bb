package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.platform.Bitmap;

/**
 * The scrolling in-app purchase button of the shooter shop. Only its shared "popular" badge is
 * kept here; BitmapCacher and the launch reset drop it.
 */
public class IAPGUIButtonScrollable {
    public static Bitmap popular;

    public static void _initStatic() {
        popular = null;
    }
}
