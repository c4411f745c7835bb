/* Stand-in for the Play Install Referrer Library's InstallReferrerStateListener. */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener
{
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
