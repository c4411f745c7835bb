package com.taltavik.ext_gamemanager.assetbundles;

/**
 * The game's view as the extension game manager sees it: an opaque handle to the current screen.
 */
public interface GameViewInterface {
}
