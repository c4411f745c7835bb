/*
 * Plain holder for one background Spine skeleton's files, animation names, level id and an import
 * scale that defaults to 1.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

public class BackgroundSpineAssets {
    public File backgroundSpineAtlas;
    public File backgroundSpineSkel;
    public File backgroundSpineJson;
    public File backgroundSpinePng;
    public String[] animations;
    public int levelId;

    public float backgroundImportScale = 1f;


}
