/* Stand-in for the Play Install Referrer Library's ReferrerDetails: the install referrer string. */
package com.android.installreferrer.api;

public class ReferrerDetails
{
    private final String installReferrer;

    ReferrerDetails(String installReferrer)
    {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer()
    {
        return installReferrer;
    }
}
