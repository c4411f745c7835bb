/* Stand-in for the Facebook Audience Network SDK's AdSettings: remembers test device ids. */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings
{
    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {}

    public static void addTestDevice(String deviceIdHash)
    {
        synchronized (testDevices)
        {
            testDevices.add(deviceIdHash);
        }
    }
}
