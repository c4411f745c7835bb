/*
 * Receives Firebase Cloud Messaging callbacks: each data message is copied into a
 * DictionaryKeyValue and handed to PushMessageManager, and each new registration token is passed
 * to ExtensionManager.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * The most recently constructed service; every constructor call overwrites it.
     */
    private static PushMessagingService instance;
    public PushMessagingService() {
        super();
        instance = this;
    }
    /**
     * When no instance exists, the constructor called here stores the new object as the instance,
     * so later calls return that same object.
     */
    public static PushMessagingService getInstance() {
        if (instance == null) {
            return new PushMessagingService();
        } else {
            return instance;
        }
    }

    public static void d(String message){
        Debug.print("PushMessagingService >>> "+message);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // When the app is not in the foreground and no context is set, the service itself becomes
        // ExtensionManager's context for the handling that follows.
        if (!ExtensionManager.isAppInForeground && ExtensionManager.context == null){
            ExtensionManager.context = this;
        }

        DictionaryKeyValue payload = new DictionaryKeyValue();
        // Only the data map is copied; notification fields of the message are not included in the
        // payload.
        for (String key : remoteMessage.getData().keySet()){
            payload.put(key,remoteMessage.getData().get(key));
        }
        d("payload received via FCM "+payload);
        PushMessageManager.onPushNotificationReceived(payload);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        System.out.println("PushMessagingService:-> New Token Generated:-> "+s);
        ExtensionManager.setNotificationId(s);

    }

}
