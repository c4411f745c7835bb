/*
 * Stand-in for Firebase Remote Config. There is no config server: the values are the defaults the
 * app sets, a fetch-and-activate succeeds with nothing new activated (false), and reads return the
 * defaults ("" for an unknown key).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app)
    {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId)
    {
        defaults.putAll(DefaultsXmlParser.getDefaultsFromXml(app.getApplicationContext(), resourceId));
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate()
    {
        return Tasks.forResult(false);
    }

    public Task<Void> reset()
    {
        defaults.clear();
        return Tasks.forResult(null);
    }

    public Set<String> getKeysByPrefix(String prefix)
    {
        Set<String> keys = new TreeSet<>();
        for (String key : defaults.keySet())
        {
            if (prefix == null || key.startsWith(prefix))
            {
                keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key)
    {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
