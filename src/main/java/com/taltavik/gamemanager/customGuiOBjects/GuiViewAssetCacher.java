/*
 * Holds the static art and font that each DialogBoxView copies in its constructor.
 * loadDialogBoxAssets registers the button sound, loads the background and button textures, wraps
 * them as nine-patch drawables, loads the close-cross bitmap and takes the game font, so it must
 * run before any dialog is built. dispose frees the textures and bitmaps and clears references;
 * initStatic resets two of them.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {

    /**
     * Textures are kept separately so dispose can free them behind their patches.
     */
    static Texture                      ninePatchBgTexture,
            ninePatchButtonTexture,ninePatchButtonTextureGREEN;

    static NinePatch                    buttonPatch,buttonPatchGREEN;
    static NinePatch                    bgPatch;

    static NinePatchDrawable            ninePatchBg,
            ninePatchButton;
    static NinePatchDrawable            ninePatchButtonGreen;

    public   static Bitmap cross;
    public   static GameFont gameFont;

    public static Bitmap cashImage;
    public static Bitmap goldImage;


    public static void loadDialogBoxAssets() {
        // DialogBoxView plays sound 157 on button presses.
        SoundManager.add(157, "audio/gui/buttonForward.ogg");
        // libGDX NinePatch takes left, right, top and bottom insets in pixels, which mark the
        // stretchable middle of each image.
        bgPatch             = new NinePatch((ninePatchBgTexture    = new Texture("Images/boxpatch_9v3.png")           )    , 182 , 203 , 90 , 105) ;
        buttonPatch         = new NinePatch((ninePatchButtonTexture        = new Texture("Images/buttonpatch.9.png")  )      , 23  , 24  , 20 , 19);
        buttonPatchGREEN         = new NinePatch((ninePatchButtonTextureGREEN        = new Texture("Images/buttonpatchGreen.9.png")  )      , 23  , 24  , 20 , 19);
        cross             = new Bitmap("Images/close.png");
        ninePatchBg         = new NinePatchDrawable (bgPatch) ;
        ninePatchButton     = new NinePatchDrawable (buttonPatch) ;
        ninePatchButtonGreen     = new NinePatchDrawable (buttonPatchGREEN) ;

        gameFont = Game.font2;
    }

    /**
     * Expects loadDialogBoxAssets to have run and cashImage and goldImage to be assigned, since
     * each is disposed without a null check.
     */
    public static void dispose() {

        cashImage.dispose();
        goldImage.dispose();
        cashImage=null;
        goldImage=null;

        ninePatchBgTexture.dispose();
        ninePatchBgTexture = null;
        ninePatchButtonTexture.dispose();
        ninePatchButtonTexture = null;
        ninePatchButtonTextureGREEN.dispose();
        ninePatchButtonTextureGREEN = null;
        cross.dispose();
        cross = null;
        buttonPatch = null;
        bgPatch     = null;
        ninePatchBg = null;
        ninePatchButton = null;
    }
    
    /**
     * Clears only the background patch and the plain button drawable.
     */
    public static void initStatic() {
        bgPatch     = null;
        ninePatchButton = null;
    }
}
