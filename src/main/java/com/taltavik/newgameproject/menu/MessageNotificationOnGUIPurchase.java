package com.taltavik.newgameproject.menu;

import com.taltavik.platform.PlatformService;

/**
 * The note a GUI view shows when a shop upgrade or build has finished. showMessage asks the
 * current GUIGameView to show it on its next update.
 */
public class MessageNotificationOnGUIPurchase {
    public static boolean showMessage;

    public static void showUpgradeBuildSuccessFulMessage() {
        PlatformService.showMessageBox("Upgrade complete", "Your upgrade is ready.");
    }
}
