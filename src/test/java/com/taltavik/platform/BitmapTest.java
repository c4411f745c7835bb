package com.taltavik.platform;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a level, the map's, customers' and furniture's images are packed at start onto shared pages;
 * disposing one of those bitmaps leaves the page, and so every other image on it, drawable. Once
 * the level's packages are removed, a packed skeleton's atlas still loads.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapTest {

    @Test
    public void disposingARuntimePackedBitmapKeepsTheSharedPage() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        Bitmap green = new Bitmap("Images/GameObjects/timer/bgGreen.png");
        Bitmap red = new Bitmap("Images/GameObjects/timer/bgRed.png");
        assertSame(green.image, red.image);

        green.dispose();
        assertNotEquals(0, red.image.getTextureObjectHandle());

        Bitmap.removeAllPackages();
        assertNotNull(Bitmap.loadTextuerAtlas("Images/GameObjects/chair_skeleton/skeleton.atlas").findRegion("box"));
    }
}
