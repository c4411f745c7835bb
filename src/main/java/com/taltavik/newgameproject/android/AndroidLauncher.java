package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IapListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.cloudstore.CloudSyncManager;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.PushMessageListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Android Activity that starts the game: it sets up the extensions, lays the libGDX view and
 * the progress spinner in one RelativeLayout, and forwards the Activity callbacks to
 * ExtensionManager.
 */
public class AndroidLauncher extends AndroidApplication {

    /**
     * Remote messages without a view id of their own are shown in gameplay.
     */
    public static final int DEFAULT_GAME_VIEW_ID = 500;

    public static ProgressBar progressBar;
    public RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionManager.onCreate(this);
        RemoteDataManager.setDefaultGameViewId(DEFAULT_GAME_VIEW_ID);
        RIAnalyticsHelper.setHelperClient(new AnalyticsClientImpl());
        CloudSyncManager.setCloudSyncListener(com.taltavik.platform.CloudSyncManager.getInstance());
        PushMessageManager.setMessageListener(new PushMessageListener() {
            /**
             * A push carries a notification or a dialog as JSON text, played as the server
             * feedback's own are.
             */
            @Override
            public void onMessageReceived(DictionaryKeyValue data) {
                try {
                    if (data.containsKey("notification") && PushMessageManager.validateNotification(new JSONObject((String) data.get("notification"))))
                        PushMessageManager.receivedNewNotification(new JSONObject((String) data.get("notification")), false);
                    if (data.containsKey("dialog") && PushMessageManager.validateNotification(new JSONObject((String) data.get("dialog"))))
                        DialogboxManager.receivedNewDialog(new JSONObject((String) data.get("dialog")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        layout = new RelativeLayout(this);
        ProgressSpiner.makeSpinner(layout, this);
        ExtensionManager.initStatic(this, getIdsDictionary(), layout);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        GameGDX game = new GameGDX(new PlatformUtilitiesAndroid(this));
        View gameView = initializeForView(game, config);
        layout.addView(gameView);
        setContentView(layout);
    }

    /**
     * Called by PlatformUtilitiesAndroid.initExtension once the game has started.
     */
    public void initExtension() {
        DynamicConfigClient.init();
        // The offers (coin packs, remove ads, subscriptions) come from the server feedback.
        DynamicConfigManager.enable(true);
        IapListener.init();
        ExtensionManager.init();
    }

    /**
     * The ids the extensions read. Ad, analytics and store ids are this build's own; an empty one
     * leaves its provider off.
     */
    private DictionaryKeyValue getIdsDictionary() {
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("appNameKey", "CookingRestaurant");
        ids.put("gameMusicKey", "gameMusic");
        ids.put("buildType", com.taltavik.cookingrestaurant.BuildConfig.BUILD_TYPE);
        ids.put("consent_age", "13");
        ids.put("RequestAgeConsent", "false");
        ids.put("applicationPackage", getPackageName());
        // AnalyticsManager brings up its providers (and the studio's analytics) only with this key.
        ids.put("flurry_key", "CookingRestaurantFlurryKey");
        // IAP brings up the store client only with this key.
        ids.put("iap_publickey", "CookingRestaurantIapKey");
        ids.put("mainActivityPackage", AndroidLauncher.class.getName());
        // Ad units of the interstitial spots and the rewarded video, per network (AdManager's
        // fallback waterfall reads them; a backend order may name its own).
        ids.put("admob_start", "CookingRestaurantAdmobStart");
        ids.put("admob_middle", "CookingRestaurantAdmobMiddle");
        ids.put("admobVideo_unitID", "CookingRestaurantAdmobVideo");
        ids.put("unity_key", "CookingRestaurantUnityKey");
        ids.put("unity_start", "CookingRestaurantUnityStart");
        ids.put("unity_middle", "CookingRestaurantUnityMiddle");
        ids.put("unityVideo_video", "CookingRestaurantUnityVideo");
        return ids;
    }

    @Override
    protected void onPause() {
        ExtensionManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    protected void onStop() {
        ExtensionManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ExtensionManager.onExit(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ExtensionManager.onBackKey(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ExtensionManager.onFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ExtensionManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ExtensionManager.onRestoreInstanceState(savedInstanceState);
    }
}
