/*
 * Holds a shop pallete's JSON, PNG, atlas and skeleton files, with an import scale that starts at
 * 1.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

public class DynamicShopPalleteAssets {
    public float backgroundImportScale = 1f;
    public File shopPalleteJson;
    public File shopPalletePng;
    public File shopPalleteAtlas;
    public File shopPalleteSkel;
}
