/*
 * Callback that receives an iap_pack JSON object, or null when none was obtained.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

public interface IAPPackListener {
        void onIapPackReceived(JSONObject iapPack);
}
