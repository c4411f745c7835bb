/*
 * Stand-in for the Play Install Referrer Library's InstallReferrerClient. It connects at once and
 * reports the referrer the store gives an organic install (no campaign).
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient
{
    public static final class InstallReferrerResponse
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static final class Builder
    {
        private Builder() {}

        public InstallReferrerClient build()
        {
            return new InstallReferrerClient();
        }
    }

    private static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";
    private boolean connected;

    private InstallReferrerClient() {}

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener)
    {
        connected = true;
        // The listener runs with OK inside startConnection, before it returns; the library calls
        // back later, once its service is bound, and can report other codes.
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public void endConnection()
    {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException
    {
        if (!connected)
        {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails(ORGANIC_REFERRER);
    }
}
