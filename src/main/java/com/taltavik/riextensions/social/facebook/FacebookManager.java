package com.taltavik.riextensions.social.facebook;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts the Facebook side of the extensions: the Audience Network, which the Facebook ads wait
 * for. Without the user's consent nothing is started, as the Facebook ad networks are then left
 * out of the ad order.
 */
public class FacebookManager {

    public static void initialize() {
        if (!ExtensionManager.userConsent) {
            Debug.print("<<FacebookManager>> No user consent, Facebook not initialized");
            return;
        }
        AudienceNetworkInitializeHelper.init();
        Debug.print("<<FacebookManager>> Initialized");
    }
}
