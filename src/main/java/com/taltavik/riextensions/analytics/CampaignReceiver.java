/*
 * Handles the install-referrer broadcast. A referrer that is not blank is trimmed and written to
 * the com.taltavik.extension shared preferences under campaignReferrer on a background thread. The
 * intent is then passed on to Google Analytics' CampaignTrackingReceiver.
 */
package com.taltavik.riextensions.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReceiver extends BroadcastReceiver {

    public static final String TAG = "CampaignReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e(TAG, "RECEIVED BROADCAST");

        Bundle extras = null;
        // A failure reading the extras leaves them null, which skips the referrer write but still
        // forwards the intent.
        try {
            extras = intent.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extras != null) {
            String referrer = extras.getString("referrer");
            if (referrer != null && !referrer.isEmpty()) {
                final String finalReferrer = referrer.trim();

                if (finalReferrer != null && !finalReferrer.isEmpty()) {
                    Log.e(TAG, "Campaign data  " + finalReferrer);
                    // The write runs on its own thread, so onReceive returns without waiting for
                    // it, and the forward below can happen first.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension",
                                        Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("campaignReferrer", finalReferrer);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }

        // Forwarded for every broadcast, even one with no extras or no referrer.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
