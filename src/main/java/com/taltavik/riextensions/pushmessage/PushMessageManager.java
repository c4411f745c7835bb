/*
 * Fetches a Firebase Cloud Messaging token, tracks a server-sent notification and runs its list of
 * actions. _init starts a background thread that polls ExtensionManager.serverFeedbackJSON. It
 * logs the feedback's analytics data, then hands any valid notification to receivedNewNotification
 * and any dialog to DialogboxManager, falling back to copies kept in storage.
 * receivedNewNotification keeps or replaces the stored STICKY notification by signature.
 * processNotification then checks expiry time and remaining launch count before a worker thread
 * waits the optional delay and calls doActions. doAction dispatches each action by its type string
 * to dialogs, URL requests, app exit or promo animations, and all state is static.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    private static PushMessageManager instance = null;
    /**
     * Latest notification worker thread; a newer notification interrupts it if it is still alive
     * before replacing it.
     */
    public static Thread processingNotification;
    public static final int timeoutLimit = 10;
    /**
     * Called on an "exit" action; when null, the host activity is finished instead.
     */
    private static PushMessageExitListener exitListener = null;
    /**
     * Receives pushes forwarded by onPushNotificationReceived; while null those pushes are
     * dropped.
     */
    protected static PushMessageListener listener;


    /**
     * The constructor registers itself as the shared instance, so getInstance creates one only on
     * its first call.
     */
    private PushMessageManager() {
        instance = this;
    }

    public static PushMessageManager getInstance() {
        if (instance != null)
            return instance;

        return (new PushMessageManager());
    }

    /**
     * getNotificationFromServer blocks while polling for server feedback, so it runs on its own
     * thread to leave the caller free.
     */
    public static void _init() {
        try {


            new Thread(new Runnable() {
                public void run() {
                    try {


                        getNotificationFromServer();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With consent, Firebase auto-init is turned on and a token is requested; without it, the
     * notification id is set to "NA".
     */
    public static void setConsent(boolean consent) {
        try {
            if (FirebaseMessaging.getInstance() != null){
                FirebaseMessaging.getInstance().setAutoInitEnabled(consent);
                if (consent) {
                        connect();
                } else {
                    ExtensionManager.setNotificationId("NA");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void d(String debugMsg) {
        Debug.print("PushMessageManager >>> " + debugMsg);
    }

    /**
     * getToken only starts an asynchronous request, so FirebaseInit is reported successful before
     * the token arrives; NoClassDefFoundError signals that the Firebase classes are absent at
     * runtime.
     */
    private static void connect() {
        try {
            Debug.print("Connecting to FCM");
            getToken();

            InitTracker.onModuleInitSuccessful("FirebaseInit");
        } catch (NoClassDefFoundError e) {
            InitTracker.onModuleFailedToInit("FirebaseInit");
            Debug.print("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed task is only logged, and the stored notification id keeps
                        // whatever value it had before.
                        if (!task.isSuccessful()) {
                            Debug.print("Token FAILED : " + task.getException());
                            return;
                        }
                        // Get the FCM registration token
                        String token = task.getResult();
                        // The token is stored in ExtensionManager and registered with PlayFab in
                        // the same callback.
                        ExtensionManager.setNotificationId(token);
                        PlayFabManager.registerForPushNotification(token);
                        Debug.print("Token Obtained : " + token);
                    }
                });
    }

    public static void subscribeToTopic(final String topic) {
        Debug.print("Subscribing to topic : " + topic);
        if (FirebaseMessaging.getInstance() != null)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeToTopic(final String topic) {
        Debug.print("Unsubscribing to topic : " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Plays all actions in the given array
     */
    public static void doActions(JSONArray actions, boolean isNew) {
        d("doActions("+actions+")");
        // Actions run in array order; a malformed entry is logged and skipped without stopping the
        // rest.
        for (int i = 0; i < actions.length(); ++i) {
            try {
                doAction(actions.getJSONObject(i),isNew);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Dispatches one action on its "type" value. isNew is true when the notification just came
     * from the server: dialogbox actions run only when it is false, and promo_anim actions only
     * when it is true. A missing type becomes "Unknown" and is only logged.
     */
    public static void doAction(final JSONObject action, boolean isNew) {
        d("doAction("+action+")");
        String actionType;

        // Actions may be marked to run on the UI thread.
        boolean isOnUIThread = false;
        try {
            // Only the exact value "ui" selects the UI thread; any other or missing value leaves
            // the action on a background thread.
            isOnUIThread = action.has("thread") && action.getString("thread").equals("ui");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            actionType = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            actionType = "Unknown";
        }

        // Impression types are accepted but do nothing here; impression requests are sent by
        // impressionAction and promoClickImpression.
        if (actionType.equalsIgnoreCase("impressionClickURL")) {

        } else if (actionType.equals("") || actionType.equals("null")) {
            //Do Nothing

        } else if (actionType.equals("impressionURL")) {


        } else if (actionType.equals("dialogbox")) {

            if (!isNew)
                try {
                    DialogboxManager.startDialogbox(action.getJSONObject("dialogbox"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } else if (actionType.equals("url")) {
            if(isOnUIThread){
                try {
                    // URLs containing "impressionPromo" are skipped here, since
                    // promoClickImpression sends those when a promo is clicked.
                    if(action.getString("url").contains("impressionPromo"))
                        return;
                    startURLOnUIThread(action.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
            // On this background thread startURL is not on the main UI thread, so it sends a POST
            // instead of opening the address.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if(action.getString("url").contains("impressionPromo"))
                            return;

                        startURL(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }).start();
            }
        } else if (actionType.equals("exit")) {
            // Finishing an activity has to happen on the UI thread; a set exit listener takes the
            // place of closing the activity held in ExtensionManager.context.
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        d("inside exit");
                        if (exitListener != null) {

                            d("ExitListener NOT NULL");
                            PushMessageManager.exitListener.onURLExit();

                        }
                        else {
                            d("ExitListener NULL");
                            ((Activity)ExtensionManager.context).finish();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }else if (actionType.equals("promo_anim")) {
            // Promo actions are registered only for new notifications, so a notification replayed
            // from storage does not register them.
            if(isNew)
                try {
                    PromoAnimationManager.registerPromoAction(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else {
            d("Unknown action type : "+actionType);
        }


    }

    public static void startURLOnUIThread(final String url){
        d("startURLOnUIThread(" + url + ")");
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                startURL(url);
            }
        });
    }

    /**
     * The calling thread picks the behavior: on the main UI thread the URL is opened, on any other
     * thread it gets a POST carrying the request parameters.
     */
    public static void startURL(final String url) {
        d("startURL(" + url + ")");


        if (Utility.isMainUIThread()) {
            Utility.openURL(url);
        }else{
            Utility.getStringResponseFromServer(url, Utility.getParametersAsString(Utility.getRequestParametersWithoutPrefs()), "POST");
        }

    }




    /**
     * Sends a POST to the action's "url" with the standard request parameters plus the animation
     * name, file id and spot name; an action without a url is ignored, and any failure is logged.
     */
    public static void impressionAction(JSONObject action,String animationName,String animationFileId,String spotName){
        try{
            if(action.has("url")) {
                String url = action.getString("url");
                DictionaryKeyValue d = Utility.getRequestParametersWithoutPrefs();
                d.put("impressionAnimation",animationName);
                d.put("animationFile_id",animationFileId);
                d.put("impressionSpotName",spotName);
                String params = Utility.getParametersAsString(d);

                if (url != null && params != null)
                    Utility.getStringResponseFromServer(url, params, "POST");

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only entries whose type is "url" in any letter case and whose URL contains "impressionPromo"
     * get the POST, which are exactly the URLs doAction skips. A bad entry is logged and the loop
     * moves on.
     */
    public static void promoClickImpression(JSONArray promoActionArray,String animationName,String animationFileId,String spotName){

        try {        // Call the server for impression URL.
            for (int i = 0; i < promoActionArray.length(); i++) {
                try {
                    if (promoActionArray.getJSONObject(i).getString("type").equalsIgnoreCase("url")) {
                        String url = promoActionArray.getJSONObject(i).getString("url");

                        if (url.contains("impressionPromo")) {

                            DictionaryKeyValue d = Utility.getRequestParametersWithoutPrefs();
                            d.put("impressionAnimation",animationName);
                            d.put("animationFile_id",animationFileId);
                            d.put("impressionSpotName",spotName);
                            String params = Utility.getParametersAsString(d);

                            if (url != null && params != null)
                                Utility.getStringResponseFromServer(url, params, "POST");

                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static String getCachedNotification(String key) {
        return Utility.readData(key,null);
    }

    public static void clearStickyNotification(String key) {
        try {
            Utility.removeData(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With a null argument the signature comes from the stored "notification", otherwise it is
     * parsed from the given JSON text. Absence or any parse failure yields the string "null", not
     * a null reference.
     */
    public static String getCurrentNotificationSignature(String receivedNotification) {
        try {
            JSONObject cachedNotificationJSON;
            if(receivedNotification == null ){
                String cachedNotification = getCachedNotification("notification");
                if(cachedNotification == null)
                    return "null";

                cachedNotificationJSON = new JSONObject(cachedNotification);
            }else {
                cachedNotificationJSON = new JSONObject(receivedNotification);
            }

            String signature = cachedNotificationJSON.getString("signature");

            return signature;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Collects one message per missing requirement: signature, both maximum_launch_count and
     * expire_on_time, and notification_type. It returns true only when none is missing, and
     * dialogs go through the same check. For example, JSON with expire_on_time but no
     * maximum_launch_count fails.
     */
    public static boolean validateNotification(JSONObject json){


        if(json == null){
            return false;
        }

            String errors = "";

            try {
                if(!json.has("signature"))
                    errors += "signature key is missing.\n";


                if(!(json.has("maximum_launch_count")&&json.has("expire_on_time")) )
                    errors += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";

                if(!(json.has("notification_type")) )
                    errors += "notification_type key is missing.\n";



            } catch (Exception e){
                e.printStackTrace();
            }
            if(errors.length()>0){
                d("******************************Notification has following problems******************************************* : \n" + errors);
            }

        return errors.equals("");

    }
    /**
     * fromServer is passed on as doAction's isNew flag. Non-STICKY notifications go straight to
     * processing without being stored here.
     */
    public static void receivedNewNotification(JSONObject json, boolean fromServer){
        d("receivedNewNotification("+json+")");
        try {
            String notificationType = json.getString("notification_type");
            if (notificationType.equals("STICKY")) {
                d("isAppInForeground : "+ExtensionManager.isAppInForeground);

                JSONObject cachedJSON = null;
                try {
                    String userStoredNotification = Storage.readData("notification", null);


                        // A matching signature, ignoring case, means the same notification is
                        // still active, so the stored copy with its already reduced launch count
                        // is kept. A different signature discards the stored copy so the received
                        // one is saved.
                        if (userStoredNotification != null) {
                            cachedJSON = new JSONObject(Storage.readData("notification", null));
                            if(!cachedJSON.getString("signature").equalsIgnoreCase(json.getString("signature"))){
                                clearStickyNotification("notification");
                                cachedJSON = null;
                            }else{
                                PromoAnimationManager.signatureChange = false;
                            }
                        }

                    // Keep the cached notification if it is still valid, else store the received one
                    if (cachedJSON == null)
                        Storage.saveData("notification", json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Swapping in the stored copy carries the launch count across launches instead of
                // resetting it to the server's value.
                if (cachedJSON != null)
                    json = cachedJSON;
            }

            processNotification(json, fromServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expiry is checked first, and the count check, which also decrements and saves the count,
     * runs only for an unexpired notification. Example: maximum_launch_count "2" is saved as 1 and
     * processed; a later "0" is saved as -1 and stops processing.
     */
    private static void processNotification(final JSONObject jsonObject, final boolean receivedNewNotification){

        // Leave if expired
        boolean isExpired = isTimeExpired(jsonObject, "notification", true);

        // The launch count is decremented and saved only when the time check did not expire.
        boolean isLaunchCountExpired = !isExpired && isLaunchCountExpired(jsonObject, "notification", true);

        if (isExpired || isLaunchCountExpired)
            return;

        // Stop previous processing notification thread
        try {
            // The previous worker is asked to stop so that a new notification's actions replace
            // it.
            if (processingNotification != null && processingNotification.isAlive())
                processingNotification.interrupt();

        } catch (Exception e) {
            e.printStackTrace();
        }

        processingNotification = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    try {
                        // "delay" is optional; a missing or non-numeric value is ignored and the
                        // actions run without waiting.
                        int delay = Integer.parseInt(jsonObject.getString("delay"));

                        Utility.sleepThread(delay);

                    } catch (Exception e) {
                    }

                    // Play the notification actions
                    doActions(jsonObject.getJSONArray("actions"), receivedNewNotification);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        processingNotification.start();


    }

    /**
     * Checks for server feedback up to ten times, calling Utility.sleepThread(1000) between
     * checks. Without feedback nothing from the server is processed, yet the Promo module is still
     * reported as initialized.
     */
    public static void getNotificationFromServer(){

        // Wait for feedback from server
        int timeoutBackup = 10;
        while (ExtensionManager.serverFeedbackJSON==null && timeoutBackup>0)
        {
            --timeoutBackup;

            Utility.sleepThread(1000);
        }




        if (ExtensionManager.serverFeedbackJSON==null)
            d("Failed to get ad orders from server");

        if (ExtensionManager.serverFeedbackJSON!=null) {

            // Process Log Data from server
            try {
                if(ExtensionManager.serverFeedbackJSON.has("log_data"))
                    AnalyticsManager.logServerData(ExtensionManager.serverFeedbackJSON.getJSONObject("log_data"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Process Notification from server
            try {


                JSONObject notification ;
                // Only a notification taken from the server response counts as new; one loaded
                // from storage replays with isNew false.
                boolean receivedNewNotification = false;
                if (ExtensionManager.serverFeedbackJSON.has("notification")) {

                    try {
                        notification = ExtensionManager.serverFeedbackJSON.getJSONObject("notification");
                        receivedNewNotification = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notification = null;
                    }

                } else {
                    // With no notification from the server, the promo signature change is cleared
                    // and the stored copy is loaded; a failure to load or parse it is caught
                    // below.
                    PromoAnimationManager.signatureChange(false);
                    notification = new JSONObject(Storage.readData("notification", null));
                }


                if(validateNotification(notification)) {
                    d("Received notification via SERVER");
                    receivedNewNotification(notification, receivedNewNotification);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Process Dialog from server
            try
            {
                JSONObject dialog ;

                if (ExtensionManager.serverFeedbackJSON.has("dialog")) {
                    dialog = ExtensionManager.serverFeedbackJSON.getJSONObject("dialog");
                } else {
                    // Dialogs likewise fall back to storage and must pass the same key checks as
                    // notifications.
                    dialog = new JSONObject(Storage.readData("dialog", null));
                }


                if(validateNotification(dialog)) {
                    d("Has Dialog to process");
                    DialogboxManager.receivedNewDialog(dialog);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }


        //Parse Promo Animation in a Different Thread

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Promo animations are parsed on a separate thread; without server feedback
                    // the Promo module is marked initialized with nothing to load, and any
                    // exception marks it failed.
                    if (ExtensionManager.serverFeedbackJSON!=null) {
                        PromoAnimationManager.init();
                    }else{
                        InitTracker.onModuleInitSuccessful("Promo");
                    }
                }catch (Exception ex){
                    InitTracker.onModuleFailedToInit("Promo");
                    ex.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Checks whether the notification has expired and, if deleteIfExpired is set, clears it from storage.
     */
    public static boolean isTimeExpired(JSONObject serverNotificationJSON, String key, boolean deleteIfExpired) {
        try {
            // expire_on_time is compared with System.currentTimeMillis, so it is in epoch
            // milliseconds; for example, expire 1000 checked at time 2000 counts as expired.
            final long expireTime = Long.parseLong(serverNotificationJSON.getString("expire_on_time"));
            boolean expired = System.currentTimeMillis() > expireTime;
            if (expired && deleteIfExpired)
                clearStickyNotification(key);

            return expired;

        } catch (Exception err) {

            // A missing or unparsable time counts as expired and clears the stored key whatever
            // deleteIfExpired says.
            err.printStackTrace();
            clearStickyNotification(key);
            return true;

        }
    }

    /*
    Check if notification has used up allowed launches
    */
    public static boolean isLaunchCountExpired(JSONObject json, final String key, boolean decrement_count) {

        try {
            // The count tested is the value before decrementing, so a stored 1 is saved as 0 and
            // still allowed once more; only 0 or below is expired, and a missing or invalid count
            // also counts as expired.
            int notification_max_launch_count = Integer.parseInt(json.getString("maximum_launch_count"));
            if (decrement_count) {

                // The decremented count is saved under key even when it is already exhausted, so
                // it keeps falling below zero.
                json.put("maximum_launch_count",notification_max_launch_count - 1);
                Utility.saveData(key, json.toString());
            }

            return notification_max_launch_count <= 0;

        } catch (Exception err) {
            err.printStackTrace();
            return true;
        }



    }


    public static void setExitListener(PushMessageExitListener newexitListener){
        exitListener = newexitListener;
    }



    public static void setMessageListener(PushMessageListener msgListener){
        listener = msgListener;
    }



    /**
     * ExtensionManager.context must be an Android Context, since it is cast here before Firebase
     * is initialized with it.
     */
    public static void initFirebaseLibrary(){
        FirebaseApp.initializeApp((Context) ExtensionManager.context);
    }

    /**
     * Forwards a received push to the registered listener; without one the message is dropped, and
     * listener exceptions are logged rather than thrown on.
     */
    public static void onPushNotificationReceived(DictionaryKeyValue keyValue){
        try{

            if(listener != null){
                listener.onMessageReceived(keyValue);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public static PushMessageListener getListener(){
        return listener;
    }

}
