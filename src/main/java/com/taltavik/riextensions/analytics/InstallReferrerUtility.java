/*
 * Reads the Play install referrer off the main thread and turns it, or a campaign supplied by
 * AppsFlyerManager, into a campaign value that is stored under "campaignReferrer" and logged as an
 * analytics event. init starts a new thread that builds an InstallReferrerClient and connects. The
 * listener callbacks hand their work to the single-thread executor that init creates, so init must
 * run before any connection. A successful setup reads the referrer, then closes the connection and
 * resolves the campaign through getCampaignData. A disconnect reconnects once before falling back
 * to stored data, with the static maxTries and isLogged fields shared between the two callbacks.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InstallReferrerUtility {
    private static InstallReferrerUtility instance;
    private static ExecutorService executor;
    /**
     * Reconnects allowed after a service disconnect; the constructor resets it to 1, and each
     * disconnect decrements it before reconnecting, so a second disconnect falls through to
     * getCampaignData.
     */
    private static int maxTries = 1;
    /**
     * Set once the setup-finished path has run getCampaignData, so a later disconnect with no
     * tries left does not resolve the campaign a second time.
     */
    private static boolean isLogged;
    private  InstallReferrerClient referrerClient;
    /**
     * "NA" means no campaign yet; getCampaignData replaces it with the stored referrer or
     * "others", and getCampaign returns it only when AppsFlyer has none.
     */
    public String campaign ="NA";
    private InstallReferrerUtility() {
        maxTries = 1;
        isLogged = false;
    }

    public static void init() {
        try {
            // Clearing the singleton makes the background thread build a fresh object, whose
            // constructor resets maxTries and isLogged for this run.
            instance = null;
            // Replaced on each init; both listener callbacks submit to it, so their work runs one
            // task at a time in arrival order.
            executor = Executors.newSingleThreadExecutor();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("CampaignReceiver","Init on non ui thread...,Is on main thread "+ Utility.isMainUIThread());

                    getInstance().initialize();
                    Log.e("CampaignReceiver","Request Complete...,Is on main thread "+ Utility.isMainUIThread());

                }
            }).start();
        } catch (Exception e){e.printStackTrace();}
    }

    public static InstallReferrerUtility getInstance() {
        if(instance==null)
        {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    /**
     * Returns false when the kochava_id resource equals "default" in any case; otherwise returns
     * the "enableKochava" boolean from the initialize config if that key exists and is not null,
     * else false. Any exception, such as a non-boolean value, also gives false.
     */
    public boolean isKochavaEnabled() {
        try {
            boolean flag = false;
            String kochId = ((Context) ExtensionManager.context).getString(R.string.kochava_id);
            if (kochId.equalsIgnoreCase("default")) {
                Log.d("CampaignReceiver", "Kochava No dev key ");
                return flag;
            }
            JSONObject initConfig = AppInitializeConfig.getInstance().getInitializeConfig();
            if (initConfig != null && initConfig.has("enableKochava") && !initConfig.isNull("enableKochava")) {
                Log.d("CampaignReceiver", "Enable Kochava ");
                flag = initConfig.getBoolean("enableKochava");
                Log.d("CampaignReceiver.TAG", "Flag status " + flag);
            }
            return flag;
        }catch (Exception e){
            Log.d("CampaignReceiver", "isEnabled Exception ");
        }
        return false;
    }

    private void initialize()
    {
        // A new client is built on every call, so the reconnect after a disconnect does not reuse
        // the closed one.
        referrerClient =
                InstallReferrerClient.newBuilder((Context) ExtensionManager.context).build();
        connect();
    }
    private InstallReferrerStateListener getListener()
    {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                try
                {
                    // The callback only queues work; reading the referrer and storage happen on
                    // the executor thread.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try
                                {
                                    // Only OK reads the referrer; the other codes still fall
                                    // through to closing the connection and resolving the campaign
                                    // from what is already stored.
                                    switch (responseCode) {
                                        case InstallReferrerClient.InstallReferrerResponse.OK:
                                            try {
                                                Log.e("CampaignReceiver","Is on main thread "+ Utility.isMainUIThread());
                                                getReferralDetails();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                            // API not available on the current Play Store app.
                                            break;
                                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                            // Connection couldn't be established.
                                            break;
                                    }

                                    // The connection is closed on every response code before the
                                    // campaign is resolved.
                                    referrerClient.endConnection();

                                    getCampaignData();
                                    // Not reached if endConnection throws, in which case a later
                                    // disconnect may still call getCampaignData.
                                    isLogged = true;

                                }
                                catch (Exception ex){
                                ex.printStackTrace();
                                }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try
                {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Log.e("CampaignReceiver","Is on main thread..disconneced"+ Utility.isMainUIThread());
                                referrerClient.endConnection();
                                // With maxTries starting at 1, the first disconnect builds a new
                                // client and reconnects; the next one only resolves the campaign,
                                // and only if the setup path has not already done so.
                                if(maxTries>0){
                                    maxTries-=1;
                                    initialize();
                                }else{
                                    if(!isLogged){
                                        getCampaignData();
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
    private void connect() {
        try{
            referrerClient.startConnection( getListener());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the first referrer ever stored: if "campaignReferrer" already holds a non-empty value
     * the new one is only compared and logged, never written. A null referrer stores nothing.
     */
    private void getReferralDetails() {
        try{
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            if(referrerUrl!=null){
                String oldReferrer = Storage.readData("campaignReferrer", null);
                if (oldReferrer != null && !oldReferrer.isEmpty()) {
                    if (referrerUrl.equalsIgnoreCase(oldReferrer)) {
                        // log data as both successful and matched.
                        Log.e("CampaignReceiver", " Both Utilities successful" );
                    } else {
                        Log.e("CampaignReceiver", " Utility 1 : " + oldReferrer);
                        Log.e("CampaignReceiver", " Utility 2 : " + referrerUrl);
                    }
                } else {
                    Storage.saveData("campaignReferrer", referrerUrl);
                    Log.e("CampaignReceiver", "Utility 1 failed but playReferrer succeeded with campaign_data " + referrerUrl);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Picks the campaign in priority order: a value from getCampaign other than "NA" is saved and
     * put under "referrerUrl" without logging an event; else a stored referrer becomes the
     * campaign and is logged as "campaign_referrer"; else the campaign becomes "others".
     */
    private void getCampaignData() {
        try {
            String campaignReferrer = Storage.readData("campaignReferrer", null);
            DictionaryKeyValue dictionaryKeyValue= new DictionaryKeyValue();
            if(getCampaign()!=null && !getCampaign().equalsIgnoreCase("NA"))
            {
                Storage.saveData("campaignReferrer",getCampaign());
                dictionaryKeyValue.put("referrerUrl", getCampaign());
            }
            else if(campaignReferrer!=null && !campaignReferrer.isEmpty()){
                String[] split;
                // The split is used only for its length check. A value made only of separators,
                // such as "&&", splits to an empty array, so no event is logged and campaign keeps
                // its previous value.
                if ((campaignReferrer).contains("&")) {
                    split = campaignReferrer.split("&");
                } else {
                    split = campaignReferrer.split(",");
                }
                if (split.length > 0) {
                    campaign = campaignReferrer;
                    dictionaryKeyValue.put("campaign", campaignReferrer);
                    AnalyticsManager.logExtensionEvent("campaign_referrer", dictionaryKeyValue,false);
                }
            }else{
                campaign = "others";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Prefers the AppsFlyer campaign when it is non-null, so any value set by getCampaignData is
     * returned only while AppsFlyer has none.
     */
    public String getCampaign()
    {
        return AppsFlyerManager.getInstance().getCampaign() !=null?AppsFlyerManager.getInstance().getCampaign():campaign;
    }
}
