/* Stand-in for Firebase Analytics: events and user properties are dropped, nothing is sent. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * The flag is ignored here; Firebase Analytics turns collection on or off with it.
     */
    public void logEvent(String name, Bundle params)
    {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
    }

    public void setUserProperty(String name, String value)
    {
    }
}
