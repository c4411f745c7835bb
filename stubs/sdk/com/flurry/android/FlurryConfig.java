/*
 * Stand-in for Flurry's FlurryConfig (remote config). There is no config server: a fetch succeeds
 * with no values, activation completes, and every read returns the default the caller passes.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

public final class FlurryConfig
{
    private static final FlurryConfig instance = new FlurryConfig();
    private final List<FlurryConfigListener> listeners = new ArrayList<>();

    private FlurryConfig() {}

    public static FlurryConfig getInstance()
    {
        return instance;
    }

    public synchronized void registerListener(FlurryConfigListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void resetState()
    {
        listeners.clear();
    }

    public void fetchConfig()
    {
        for (FlurryConfigListener listener : copyOfListeners())
        {
            listener.onFetchSuccess();
        }
    }

    public boolean activateConfig()
    {
        for (FlurryConfigListener listener : copyOfListeners())
        {
            listener.onActivateComplete(false);
        }
        return true;
    }

    public String getString(String key, String defaultValue)
    {
        return defaultValue;
    }

    private synchronized List<FlurryConfigListener> copyOfListeners()
    {
        return new ArrayList<>(listeners);
    }
}
