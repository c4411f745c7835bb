/*
 * Declares the key-value storage, string-file storage, event logging and application-type lookup
 * that the analytics code reaches through a single object.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;
import java.util.Map;

public interface AnalyticsClient {

    void saveData(String key, String value);
    String readData(String key, String defaultValue);
    void saveFileAsString(String key, String value, boolean append);
    void saveFileAsString(String key, String value);
    String loadFileAsString(String key) throws IOException;
    boolean isFileExists(String key);
    void logEvent(String eventName, Map<String,String> parameters);
    String getApplicationType();
}
