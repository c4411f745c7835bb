/*
 * Stand-in for the legacy Google Analytics (Play services) CampaignTrackingReceiver, the
 * INSTALL_REFERRER broadcast receiver. It reports nowhere.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
