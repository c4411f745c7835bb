package com.taltavik.riextensions.social.share;

import com.taltavik.riextensions.utilities.Debug;

/**
 * The share module. Sharing itself is a plain ACTION_SEND chooser
 * (ExtensionManager.showSharedDialogBox), which needs no set-up; init only marks the module
 * ready, once per launch.
 */
public class Share {
    private static boolean isInitialized = false;

    public static void init() {
        if (isInitialized)
            return;
        isInitialized = true;
        Debug.print("Share initialised");
    }
}
