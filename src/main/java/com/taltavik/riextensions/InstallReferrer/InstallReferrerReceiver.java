/*
 * Handles install broadcasts by first forwarding each intent to CampaignReceiver. For a referrer
 * extra without "utm_source", it starts a background thread that waits for ExtensionManager to be
 * ready and saves the referrer under "payload" with "Referred" set to "true". The thread then
 * POSTs the URL-encoded referrer, with the common request parameters, to a fixed URL and passes
 * the response to the listener held by InstallReferrer. The referrer sits in a static field that
 * the thread reads when it runs.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.CampaignReceiver;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    static String referrer = "";
    static String url="https://installs.example/InstallReferrer/GiveLinkFulfillment.php?";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Runs in its own try, so a campaign-tracking failure does not stop the referrer
            // handling below.
            new CampaignReceiver(). onReceive(context,intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (intent.getStringExtra("referrer") != null) {
                // Referrers containing "utm_source" get no server request here; only the campaign
                // handling above sees them.
                if(!intent.getStringExtra("referrer").contains("utm_source")){

                    System.out.println("RIInstallReferrerReceiver\tReferrer:\t" + intent.getStringExtra("referrer"));


                    referrer = intent.getStringExtra("referrer");

                    // The readiness wait and the network call run off onReceive, which Android
                    // calls on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String response="";
                            // URL-encoded so the referrer's own separators stay inside one
                            // parameter, e.g. "a=b&c" becomes "a%3Db%26c".
                            String payload = "&payload=" + encodeParameter(referrer);

                            // Polls once a second with no limit; Storage and the request
                            // parameters are used only after this.
                            while (!ExtensionManager.isReady()) {
                                Utility.sleepThread(1000);
                            }
                            Storage.saveData("payload", referrer);
                            Storage.saveData("Referred", "true");

                            String parameters = payload + Utility.getParametersAsString(Utility.getRequestParametersWithoutPrefs());

                            System.out.println("RIInstallReferrerReceiver\tparameter:\t" + parameters);
                            response=Utility.getStringResponseFromServer(url, parameters,"POST");

                            System.out.println("RIInstallReferrerReceiver\tresponse:\t" + response);
                            // The listener, if set, runs on this background thread with the
                            // referrer and the raw response.
                            if (InstallReferrer.listener!=null)
                                InstallReferrer.listener.onInstallReferrerReceived(
                                        referrer,
                                        response
                                );


                        }
                    }).start();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Encodes with UTF-8, which every JVM supports; if the checked exception is ever thrown, an
     * empty string is returned.
     */
    private static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
