package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;

/**
 * The game's reads of remote values, answered by RemoteConfig (XML defaults overwritten by the
 * providers). An empty value counts as absent, as in RemoteConfig.getParameterValue.
 */
public class RemoteConfigManager {

    public static String getValueOrDefault(String key, String defaultValue) {
        return RemoteConfig.getParameterValue(key, defaultValue);
    }

    /**
     * Null when the key has no value.
     */
    public static String getString(String key) {
        return RemoteConfig.getParameterValue(key, null);
    }

    /**
     * Null when the key has no value.
     */
    public static String getValue(String key) {
        return RemoteConfig.getParameterValue(key, null);
    }
}
