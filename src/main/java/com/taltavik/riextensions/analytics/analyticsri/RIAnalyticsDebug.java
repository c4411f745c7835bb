/*
 * Static on/off switch and tagged console printer for analytics debug output, with a separate flag
 * for JSON debugging.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public class RIAnalyticsDebug {
    private static boolean enabled;
    private static boolean enableDebugJSON;

    public static final String ANALYTICS_AGENT = "RIAnalyticsAgent";


    public static final String EXECUTOR_MODULE = "ExecutorUploader";
    public static final String UPLOAD_WORKER = "UploadWorker";
    public static final String ERROR = "Error";
    public static final String WORKMANAGER_HELPER = "WorkManagerHelper";


    public static void enableDebug() {
        enabled = true;
    }

    /**
     * Prints only when enabled, with each tag followed by ">>" before the message; print("sent",
     * "A", "B") prints "A>>B>>sent".
     */
    public static void print(String str, String... pre) {

        if (enabled) {
            StringBuilder p = new StringBuilder();
            for (int i = 0; i < pre.length; i++) {
                p.append(pre[i]).append(">>");
            }
            System.out.println(p + str);
        }
    }

    public static void enableDebugJSON() {
        enableDebugJSON = true;
    }

    public static boolean isDebugJSONEnabled() {
        return enableDebugJSON;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    /**
     * Only enabled is reset; the JSON debug flag keeps its value.
     */
    public static void initStatics() {
        enabled = false;
    }
}
