/*
 * Connects a host Android activity to the extension modules through static state and methods. The
 * expected order is onCreate, then initStatic, then init. onCreate resets module statics.
 * initStatic stores the activity and id dictionary and counts launches. init runs _init, which
 * loads the app config, starts the ANR watchdog and sets up modules that need no consent. When
 * GDPR is ready, _init calls initOnConsent, which starts two threads: one fetches install source,
 * server feedback, ads, analytics and dynamic configs, and the other handles social, PlayFab and
 * launch-notification work. Activity callbacks such as onPause and onResume update the shared
 * fields and pass each event to the registered listener lists.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.CrashSaviourListener;
import com.taltavik.riextensions.admanager.implementations.OfferWall;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudstore.CloudSyncManager;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.notification.NotificationCenter;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.ANRWatchDogListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FlurryRemoteConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.social.facebook.FacebookManager;
import com.taltavik.riextensions.social.share.Share;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.RateMeManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for extension related per run configs. ie, run id, session count etc.
 *
 */
public class ExtensionManager
{
    /**
     * Host activity stored as Object and cast to Activity or Context where used. onResume restores
     * it from backupAndroidActivity.
     */
    public static Object context = null;

    /**
     * Both listener lists are created in initStatic and are null before that, which is why most
     * dispatchers check for null first.
     */
    public static ArrayList<ExtendedLifeCycleEventListener> extendedListeners;
    public static ArrayList<LifeCycleEventListener> listeners;

    public static GetLocalizedText getLocalizedText;
    /**
     * Endpoint that getServerFeedback posts the request parameters to.
     */
    public static String feedbackURL = "https://backend.example/BackendManager/BackendManager.php";
    public static ConsentListener consentListener;
    public static CrashSaviourListener crashSaviourListener;
    /**
     * Filled from Utility.getDaysSinceFirstLaunch. getDay returns Integer 0 while it is still
     * null.
     */
    public static String currentDay;
    /**
     * Read by initOnConsent to pick the consent callback, request the app set ID and run the
     * loopback request. setDeviceUIDForAnalytics also checks it.
     */
    public static boolean userConsent = false;
    public static boolean userAgeConsent = false;
    /**
     * Reset in initStatic and on every onResume. The app set ID log reports elapsed time measured
     * from it.
     */
    public static long startTime;
    public static Object layout;
    public static String country = "";
    /**
     * Parsed backend response. getServerFeedback sets it to null at the start of every request, so
     * it stays null while a request is in flight and after a failed parse.
     */
    public static JSONObject serverFeedbackJSON;
    /**
     * Endpoint that loadPrivacyPolicyWebPage posts to. Its reply goes into
     * PermissionManager.webPage.
     */
    public static String gdprURL = "https://backend.example/PrivacyPolicyGDPR/permission.php";
    public static DictionaryKeyValue postParamsFromIntentExtras;
    /**
     * Storage keys of notifications handled this run. Created in onCreate and emptied on the next
     * onResume.
     */
    public static ArrayList <String>receivedNotificationList;
    /**
     * Overwritten by the remote "ow_flag" value in getServerFeedback.
     */
    public static boolean openWorldViewEnabled = true;
    public static final String EXTENSION_PREFERENCES = "com.taltavik.extension";

    /**
     * Set true only as the last step of _init. Threads that _init started may still be running at
     * that point.
     */
    private static boolean isReady;
    public static boolean isAppInForeground;
    public static DictionaryKeyValue idsDictionary;

    /**
     * Persisted launch counter, raised by one in each initStatic call. It equals 1 on the first
     * recorded launch.
     */
    public static int lauchCount;

    /**
     * Read from Storage in initStaticsWithoutConsent, then replaced by the remote "ow_url" value
     * when the server sends one.
     */
    public static String ow_url;

    public static boolean isSoundEnabled = true;

    /**
     * When true, getServerFeedback parses a bundled testJson.json instead of calling the server.
     */
    public static boolean testFeedbackJson = false;

    /**
     * Random value drawn from Utility.nextInt in each initStatic call. It is -1 until then.
     */
    public static int SESSION_ID = -1;

    /**
     * Only permission results with this request code reach activityResultListener.
     */
    public static int PERMISSION_REQUEST_CODE = 5;
    /**
     * One-shot listener. onRequestPermissionResult clears it after the first matching result.
     */
    private static PermissionResultListener activityResultListener;
    public static String notification_id = "NA";

    /**
     * Holds lowercased parameter names. initStatic replaces it with an empty set, which drops any
     * keys added earlier.
     */
    private static HashSet<String> postParamExclusionList;

    /**
     * isDebuggable mirrors the manifest debuggable flag. isExit turns true in onExit.
     */
    public static boolean isDebuggable, isExit;

    public static long sessionStartTime;
    public static boolean showTestAds = false;

    private static boolean isGPGSEnabled = true;

    /**
     * Time of the last onPause; reset to zero on resume.
     */
    private static long pausedTime;

    /**
     * checkForInternetConnection shows its dialog only after more than 99999999 launches.
     */
    public static final int MAX_NO_OF_OFFLINE_COUNTS = 99999999;
    public static boolean checkForRewardOnResume;

    /**
     * Pending while getServerFeedback runs. initOnConsent and updateBackEndResponse set it to
     * finished afterwards, whether the request succeeded or not.
     */
    public static serverFeedbackRequestStates serverFeedbackRequestState;

    /**
     * Stays "NA" until the AppSet success callback in initOnConsent stores a real ID. initStatic
     * resets it each session.
     */
    private static String appSetID = "NA";

    /**
     * Installer package name, or "UnknownSource" when the lookup returns null or throws.
     */
    private static String installedFromSource;

    public static int SHOW_AD_TIMEOUT_MS = 6000;

    private static ArrayList<String> eventList;

    /**
     * Default fetch timeout in milliseconds, replaced by the remote "fetchTimeout" value when one
     * is present.
     */
    public static long remoteConfigFetchTimeoutMS = 2000;

    /**
     * Storage key for the app version that produced the cached server response. The cache is
     * reused only while the version still matches.
     */
    private static String LAST_CACHED_VERSION_NAME = "last_cached_version_name_backendmanager";

    /**
     * Both listeners are set together by setAnrWatchDogListener. The report listener is cleared
     * after its first report, so it fires once until it is set again.
     */
    public static ANRWatchDogListener anrWatchDogCrashListener;
    public static ANRWatchDogListener anrWatchDogReportListener;

    // SUPPORT VALUE FOR AS
    public static String SupportValue = "notActivated";

    /**
     * Copy of the activity that onResume restores into context.
     */
    public static Object backupAndroidActivity;

    /**
     * Stores the activity and resets the statics of the event logger, dynamic config, analytics,
     * ads and IAP. Each reset has its own try block, so a failure in one module does not stop the
     * rest.
     */
    public static void onCreate(Object activity)
    {
        // Created here, so clearReceivedNotificationOnResume depends on onCreate having run.
        receivedNotificationList = new ArrayList<String>();
        context = activity;
        backupAndroidActivity = activity;
        EventLogger.initStatics();
        EventLogger.logEvent("RI_onCreate");

        // Clears both push listeners so no callback from a previous activity instance survives.
        PushMessageManager.setExitListener(null);
        PushMessageManager.setMessageListener(null);
        try
        {
            // Throwable is caught so that a load failure cannot abort onCreate.
            Class.forName("android.os.AsyncTask"); // HACK force android.os.AsyncTask load on  the UI thread.
        }
        catch (Throwable ignore)
        {
            //ignored
        }

        try
        {
            // Failures from these resets are swallowed silently. Only the IAP block prints its
            // stack trace.
            DynamicConfigManager.initStatics();
        }
        catch (Exception e)
        {
        }
        try
        {
            AnalyticsManager.initStatics();
        }
        catch (Exception e)
        {
        }
        try
        {
            AdManager.initStatics();
        }
        catch (Exception e)
        {
        }
        try
        {
            IAP.initStatics();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Runs the initialization, off the UI thread when called from it.
     */
    public static void init()
    {
        // A caller that is already off the UI thread runs _init synchronously, so the call returns
        // after isReady is set. A UI-thread caller returns at once and has to check isReady later.
        if (Utility.isMainUIThread())
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    _init();
                }
            }).start();
        }
        else
            _init();
    }


    /**
     * Must run before init, because _init reads context, idsDictionary and the listener lists set
     * here. A null dictionary throws InvalidParameterException, but only after context, the
     * session start time and the debuggable flag are already set.
     */
    public static void initStatic(Object activity, DictionaryKeyValue dictionary, Object activityLayout)
    {
        postParamExclusionList=new HashSet<String>();
        serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.pending;
        context = activity;
        backupAndroidActivity = activity;
        sessionStartTime = System.currentTimeMillis();
        // Casts context, so it has to come after context is assigned above.
        setIsDebuggable();

        try
        {
            openWorldViewEnabled = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        serverFeedbackJSON = null;
        notification_id = "NA";
        // Forces the process default locale to English. Several lifecycle callbacks below repeat
        // this, so the default returns to English if anything changes it.
        Locale.setDefault(Locale.ENGLISH);
        postParamsFromIntentExtras = new DictionaryKeyValue();
        if (dictionary == null)
        {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }
        layout = activityLayout;
        idsDictionary = dictionary;
        SESSION_ID = Utility.nextInt();
        listeners = new ArrayList<LifeCycleEventListener>();
        extendedListeners = new ArrayList<ExtendedLifeCycleEventListener>();
        isExit = false;
        startTime = System.currentTimeMillis();
        AndroidDialogbox.mp = null;

        // Raises lauchCount before the check below, so a stored "0", a missing value or an
        // unreadable value all give 1 here. All three are handled as a first launch.
        initSessionNumAnddayNum();

        if (lauchCount == 1)
        {
            Debug.print("<<DynamicIAP>> LaunchCount " + lauchCount);
            // On the first launch only, this resets the DynamicIAPCloudSync flag and stores
            // today's date as firstLaunchDate.
            Utility.saveData("DynamicIAPCloudSync", "false");

            try
            {
                Utility.saveData("firstLaunchDate", Utility.getCurrentDate());
            }
            catch (Exception e)
            {
            }
        }

        appSetID = "NA";
        long startedTime = System.currentTimeMillis();

        // Ad executor services are created on every initStatic, ahead of init.
        AdManager.initExecutorServices();

        try
        {
            // Resets the config statics so that the later AppInitializeConfig.init in _init starts
            // fresh.
            AppInitializeConfig.initStatic();
            RemoteConfig.initStatic();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Three independent steps: read the stored count, store the count plus one, and compute the
     * day number. For example, a stored "4" becomes 5 and is saved as "5". A parse failure falls
     * back to 0, so the saved value is "1".
     */
    public static void initSessionNumAnddayNum()
    {
        try
        {
            lauchCount = Integer.parseInt(Utility.readData("launchCount", "0"));
        }
        catch (Exception e)
        {
            lauchCount = 0;
            Debug.print("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            lauchCount = lauchCount + 1;
            Utility.saveData("launchCount", lauchCount + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            currentDay = Utility.getDaysSinceFirstLaunch();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Used only by the AppSet success callback in initOnConsent.
     */
    private static void setAppSetID(String appSetID)
    {
        ExtensionManager.appSetID = appSetID;
    }


    /**
     * Sequential initialization, either on a background thread or on init's caller thread.
     * pausedTime is cleared first, so the first onResume passes 0 to checkForNewSession.
     */
    private static void _init()
    {
        pausedTime = 0;

        // Initialize Firebase library.
        try
        {
            // Throwable is caught so that a missing push library does not stop the rest of _init.
            PushMessageManager.initFirebaseLibrary();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        // INITIALIZING OF APP CONFIG AND INIT TRACKER
        try
        {
            long s = System.currentTimeMillis();
            // Loads the config that later steps read through getInstance(): loadEmptyWebView, the
            // ANR timings and pause3rdPartyMusic. If it throws, those steps still run.
            AppInitializeConfig.init(false);
            InitTracker.init();
            Log.d("AppsFlyerManager", "App Initialize config " + (System.currentTimeMillis() - s));

        }
        catch (Exception e)
        {
        }

        if (AppInitializeConfig.getInstance().loadEmptyWebView)
            AdManager.loadEmptyWebView();

        eventList = new ArrayList<String>();
        // Reads the ANR timings, so it has to run after AppInitializeConfig.init.
        initANRWatchDog();

        RateMeManager.init();
        // Depends on idsDictionary from initStatic for the notification package names.
        initStaticsWithoutConsent(idsDictionary);

        // The privacy-policy request blocks until the server replies, so it runs on its own
        // thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                loadPrivacyPolicyWebPage();
            }

        }).start();

        // Falls back to "NA" when no country is stored. setCountry updates both the field and
        // storage.
        country = Utility.readData("country", "NA");

        // When GDPR is not ready, the consent-dependent setup in initOnConsent is skipped here.
        if (GDPR.isReady())
        {
            initOnConsent(context, idsDictionary);
        }

        try
        {
            // Extras on the launching intent are passed to RemoteDataManager. Null extras mean
            // there is nothing to parse.
            Activity activity = ((Activity) context);
            Bundle b = activity.getIntent().getExtras();
            if (b != null)
            {
                RemoteDataManager.parseRemoteDataFromNotification(b.keySet(), b);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.print("Failed to parse data from Notification..");
        }

        // Set last, after every synchronous step above, including one that failed and was caught.
        isReady = true;
    }

    /**
     * One listener receives both crash and report events. Calling this again re-arms the report
     * listener that the interceptor clears after its first use.
     */
    public static void setAnrWatchDogListener(ANRWatchDogListener anrWatchDogCrashListener){
        ExtensionManager.anrWatchDogCrashListener = anrWatchDogCrashListener;
        anrWatchDogReportListener = anrWatchDogCrashListener;
    }

    /**
     * A value of -1 disables kill_time or anr_report_time. If both are -1, no watchdog starts. A
     * missing value defaults to 5000 ms. The poll interval is the smaller of the two, capped at
     * 5000. Example: kill 8000 and report -1 give kill 8000, report 5000 and interval 5000. Kill
     * 3000 and report 2000 give interval 2000.
     */
    private static void initANRWatchDog(){
        try
        {
            if(AppInitializeConfig.getInstance().kill_time == -1 && AppInitializeConfig.getInstance().anr_report_time == -1){
                return;


            }
            int ANR_KILL_TIME = AppInitializeConfig.getInstance().kill_time == -1 ? 5000 : AppInitializeConfig.getInstance().kill_time;
            int ANR_REPORT_TIME = AppInitializeConfig.getInstance().anr_report_time == -1 ? 5000 : AppInitializeConfig.getInstance().anr_report_time;
            int ANR_TIME_INTERVAL = Math.min( Math.min(ANR_KILL_TIME, ANR_REPORT_TIME), 5000);
            int finalANR_KILL_TIME = ANR_KILL_TIME;

            // With watchInMessageQueue set, only an RIAnrWatchDog is constructed, and none of the
            // listener, interceptor or start calls below apply.
            if(AppInitializeConfig.getInstance().watchInMessageQueue){
                RIAnrWatchDog anrWatchDog = new RIAnrWatchDog();
            }else {
                ANRWatchDog anrWatchDog = new ANRWatchDog(ANR_TIME_INTERVAL);
                anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        // The crash listener runs only when kill_time is configured. A watchdog
                        // enabled only for reporting never calls it.
                        if (AppInitializeConfig.getInstance().kill_time > -1) {
                            if (anrWatchDogCrashListener != null)
                                anrWatchDogCrashListener.onANRDetected(error);
                        }
                    }
                });

                if (AppInitializeConfig.getInstance().anr_report_time > -1 || AppInitializeConfig.getInstance().kill_time > -1) {
                    // In the ANRWatchDog library, a positive return value postpones the ANR by
                    // that many ms, and zero or less lets it fire. With kill 8000, a 5000 ms block
                    // returns 3000 and an 8000 ms block returns 0, which triggers
                    // onAppNotResponding. With kill_time -1 the default 5000 applies, but the
                    // listener above skips the crash call.
                    anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        int ANR_KILL_TIME = finalANR_KILL_TIME;

                        @Override
                        public long intercept(long duration) {
                            // Reports once the block reaches anr_report_time. The listener is then
                            // nulled, so later blocks send no further reports.
                            if (AppInitializeConfig.getInstance().anr_report_time > -1 && duration >= AppInitializeConfig.getInstance().anr_report_time) {
                                if (anrWatchDogReportListener != null) {
                                    anrWatchDogReportListener.onANRIntercepted(duration);
                                    anrWatchDogReportListener = null;
                                }
                            }
                            return (ANR_KILL_TIME - duration);

                        }
                    });
                }

                // Tells the library to report ANRs even while a debugger is attached.
                anrWatchDog.setIgnoreDebugger(true);

                anrWatchDog.start();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void setIsDebuggable()
    {
        try
        {
            // Tests the FLAG_DEBUGGABLE bit of the application flags. If context cannot be cast,
            // the previous value stays.
            isDebuggable = (0 != (((Activity) context).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("ExtensionManager isDebuggable " + isDebuggable);
    }

    /**
     * Sets up the modules that need no user consent, in a fixed order. Blocks that catch only
     * NoClassDefFoundError let any other exception escape, which skips the remaining steps and
     * ends _init early.
     */
    private static void initStaticsWithoutConsent(DictionaryKeyValue dictionary)
    {
        try
        {
            Utility._init();
        }
        catch (Exception e)
        {
        }

        try
        {
            pause3rdPartyMusicPlayer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            PlayFabManager.initStatic();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            AppsFlyerManager.init();
        }
        catch (Exception e)
        {
        }

        try
        {
            RemoteDataManager.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            AdManager.initOrders();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            PromoAnimationManager.initStatics();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            RemoteConfig.init();
        }
        catch (Exception e)
        {
        }


        try
        {
            // Storage must be initialized before ow_url is read from it. "NA" is used when nothing
            // is stored.
            Storage._init();
            ow_url = Storage.readData("ow_url", "NA");
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
        try
        {
            PushMessageManager._init();
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
        try
        {
            Share.init();
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
        try
        {
            IAP.init();
        }
        catch (NoClassDefFoundError e)
        {
            // IAP and GPGS load failures are reported to InitTracker under their module names.
            InitTracker.onModuleFailedToInit("IAP");
            e.printStackTrace();
        }
        try
        {

            GPGS.init();
        }
        catch (NoClassDefFoundError e)
        {
            InitTracker.onModuleFailedToInit("GPGS");
            e.printStackTrace();
        }
        try
        {
            // String concatenation turns a missing dictionary key into the text "null" instead of
            // throwing.
            NotificationCenter.init("" + dictionary.get("applicationPackage"), "" + dictionary.get("mainActivityPackage"));
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }

        try
        {
            NotificationManager.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            CloudSyncManager._init();
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }

    }


    public static void pause3rdPartyMusicPlayer()
    {
        // Work from the UI thread or from a thread whose name contains "glthread"
        // (case-insensitive) moves to a new thread. Any other caller runs it directly.
        if (Utility.isMainUIThread() || Thread.currentThread().getName().toLowerCase().contains("glthread"))
        {

            new Thread(new Runnable()
            {
                public void run()
                {

                    _pause3rdPartyApp();
                }
            }).start();
        }
        else
        {
            _pause3rdPartyApp();
        }
    }

    private static void _pause3rdPartyApp()
    {
        try
        {
            // Runs only when the config asks for it and the activity implements
            // OnAudioFocusChangeListener. Requesting AUDIOFOCUS_GAIN on STREAM_MUSIC makes Android
            // tell other apps' players they have lost audio focus.
            if (AppInitializeConfig.getInstance().pause3rdPartyMusic)
            {
                /* Request audio focus for playback */
                if (context instanceof AudioManager.OnAudioFocusChangeListener)
                {
                    Activity a = (Activity) context;
                    AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
                    int result = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) context, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }

        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies the consent listener synchronously, requests the app set ID asynchronously, and
     * then starts two threads that run in parallel. The activity argument is used only for its
     * launch intent.
     */
    public static void initOnConsent(Object activity, DictionaryKeyValue dictionary)
    {
        if (consentListener != null)
        {
            if (userConsent)
            {
                consentListener.onPositiveConsent();
            }
            else
            {
                consentListener.onDeclinedConsent();
            }
        }

        try
        {
            if (userConsent)
            {
                // Requested only with consent. Only a successful result replaces the "NA" app set
                // ID.
                final Task<AppSetIdInfo> task = AppSet.getClient((Context) context).getAppSetIdInfo();
                task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>()
                {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo)
                    {
                        int scope = appSetIdInfo.getScope();
                        String appSetIdValue = appSetIdInfo.getId();
                        long now = System.currentTimeMillis();
                        setAppSetID(appSetIdValue);
                        System.out.println("APP_INFO APP_SET_ID " + appSetIdValue + " Scope " + scope + " Time taken " + (now - startTime) + "");
                    }
                });
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs its steps one after another: consent flags, then waitForAttribution, then install
        // source, loopback and server feedback. The feedback request therefore starts only after
        // waitForAttribution returns or throws.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    GDPR.setConsents(userConsent);
                }
                catch (Exception e)
                {
                }

                try
                {
                    AppsFlyerManager.getInstance().waitForAttribution();
                }
                catch (Exception e)
                {
                }
                String packageName;
                try
                {
                    // API 30 and newer use InstallSourceInfo. Older releases use
                    // getInstallerPackageName. A null installer, or any Throwable, is stored as
                    // "UnknownSource".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        //to get initiatingPackageName from referral source use :- installSourceInfo.getInitiatingPackageName()
                        InstallSourceInfo installSourceInfo = ((Context)context).getPackageManager().getInstallSourceInfo(Utility.getPackageName());
                        System.out.println("APP_INFO init package name:" + installSourceInfo.getInitiatingPackageName());
                        System.out.println("APP_INFO installing package name:" + installSourceInfo.getInstallingPackageName());
                        System.out.println("APP_INFO originating package name:" + installSourceInfo.getOriginatingPackageName());
                        System.out.println("APP_INFO signing info:" + installSourceInfo.getInitiatingPackageSigningInfo());
                        packageName = installSourceInfo.getInstallingPackageName();
                    }
                    else
                    {
                        packageName = ((Context)context).getPackageManager().getInstallerPackageName(((Context)context).getPackageName());
                        System.out.println("APP_INFO installing package name, pre R :" + packageName);
                    }
                    setInstalledFromSource(packageName);
                    if (getInstalledFromSource() == null)
                        setInstalledFromSource("UnknownSource");
                }
                catch (Throwable throwable)
                {
                    setInstalledFromSource("UnknownSource");
                    throwable.printStackTrace();
                }

                try
                {
                    if (userConsent)
                    {
                        // The loopback request is sent only when the user consented.
                        AppInitializeConfig.getInstance().checkAndDoLoopbackRequest();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    long s = System.currentTimeMillis();
                    // The state becomes finished whether the request returned or threw, so nothing
                    // waiting on it stays pending.
                    getServerFeedback();
                    serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
                    Log.d("AppsFlyerManager", "getServerFeedback complete " + (System.currentTimeMillis() - s));

                }
                catch (Exception e)
                {
                    serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
                }

                try
                {
                    // Ads and analytics set up only after getServerFeedback has returned. A
                    // failure in either is reported to InitTracker.
                    AdManager.init();
                }
                catch (Exception e)
                {
                    InitTracker.onModuleFailedToInit("AdManager");
                    e.printStackTrace();
                }

                try
                {
                    AnalyticsManager.init();
                }
                catch (Exception e)
                {
                    InitTracker.onModuleFailedToInit("Analytics");
                    e.printStackTrace();
                }

                try
                {
                    // Server-response configs are set up before the dynamic configs.
                    DynamicConfigManager.initializeServerResponseConfigs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    DynamicConfigManager.initializeDynamicConfigs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }).start();

        // Runs in parallel with the thread above, so its steps have no ordering with the server
        // feedback.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    FacebookManager.initialize();
                    InitTracker.onModuleInitSuccessful("FBManager");
                }
                catch (Exception e)
                {
                    InitTracker.onModuleFailedToInit("FBManager");
                    e.printStackTrace();

                }
                try
                {
                    PlayFabManager.init();
                }
                catch (Exception e)
                {

                    InitTracker.onModuleFailedToInit("PlayFabManager");
                    e.printStackTrace();
                }

                try
                {
                    new DictionaryKeyValue().put("_RIE_isRooted", Utility.isRooted());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    OfferWall.updateDBOnInstall();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {

                    // Copies every launch-intent extra as a string, then waits up to 10 one-second
                    // sleeps for a push listener before forwarding the data. If a listener appears
                    // after 3 s, the loop exits at counter 3. Missing extras end in the catch
                    // below.
                    int counter = 0;
                    Intent intent = ((Activity) activity).getIntent();
                    if (intent != null && activity != null)
                    {
                        try
                        {
                            intent.getExtras();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    DictionaryKeyValue receivedData = new DictionaryKeyValue();

                    for (String key : intent.getExtras().keySet())
                    {
                        receivedData.put(key, intent.getExtras().get(key) + "");
                    }
                    while (PushMessageManager.getListener() == null && counter < 10)
                    {
                        counter++;
                        Utility.sleepThread(1000);
                    }
                    PushMessageManager.onPushNotificationReceived(receivedData);
                }
                catch (Exception e)
                {
                    Debug.print("Exception while processing notification");
                    e.printStackTrace();
                }

                try
                {
                    // Errors from clearing these keys are ignored.
                    WorkManagerHelper.clearErrorKeys();
                }
                catch (Exception e)
                {
                }


            }
        }).start();
    }

    /**
     * Runs on the caller's thread. It clears the previous result, marks the state pending, and
     * fills serverFeedbackJSON from either a test file or a POST to feedbackURL. It also applies
     * the "remote" section to the remote config, offer-wall and timeout fields.
     */
    public static void getServerFeedback()
    {
        serverFeedbackJSON = null;
        serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.pending;
        if (testFeedbackJson)
        {
            String responseStr = Utility.readJsonFromPath(true, "testJson.json");
            try
            {
                serverFeedbackJSON = new JSONObject(responseStr);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {


            Log.d("AppsFlyerManager","Getting String Response From Server ");
            DictionaryKeyValue requestParameters = Utility.getRequestParameters();
            String reqStr = Utility.getParametersAsString(requestParameters); // convert parameters to a string
            String response = null;
            long startTime = System.currentTimeMillis();
            // The value 99 tags this request. On failure, the network dictionary holds the failure
            // reason under that same key.
            response = Utility.getStringResponseFromServer(feedbackURL, reqStr, "POST", 99);
            long endTime = System.currentTimeMillis();

            if (response == null)
            {
                Debug.print("Failed to get ad orders from server");
                try
                {

                    DictionaryKeyValue data = new DictionaryKeyValue();
                    DictionaryKeyValue networkDict = Utility.getNetworkDictionary();
                    if (networkDict != null && networkDict.containsKey(99))
                    {
                        data.put("reason", networkDict.get(Integer.valueOf(99)));
                    }
                    data.put("isInternetConnected", Utility.isInternetConnected());

                    AnalyticsManager.logExtensionEvent("ri_serverFeedbackFailed", data, false);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                DictionaryKeyValue data = new DictionaryKeyValue();
                data.put("isInternetConnected", Utility.isInternetConnected());
                // Milliseconds converted to seconds. For example, 1500 ms is logged as 1.5.
                data.put("timeInSec", (endTime - startTime) / 1000f);
                if (Utility.isInternetConnected())
                {
                    data.put("isWiFi", Utility.isWiFiConnected());
                }

                AnalyticsManager.logExtensionEvent("ri_serverFeedbackReceived", data, false);
            }

            // With caching enabled, a successful response is saved together with the current app
            // version. A failed request falls back to the cache only if the saved version equals
            // the current one. Otherwise the cache is deleted. A cache saved under 1.2 and read
            // under 1.3 is removed, and the response stays null.
            if (AppInitializeConfig.getInstance().isEnableCachedServerResponse())
            {
                System.out.println("ResponseCache>> Server response cache is enabled");
                if (response == null)
                {
                    String cachedVersioName = Storage.readData(LAST_CACHED_VERSION_NAME, "");

                    if (cachedVersioName.equals(Utility.getAppVersionName()))
                    {
                        System.out.println("ResponseCache>> Server response will read from cache");
                        response = Utility.readData("ServerResponse", null);
                    }
                    else
                    {
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Storage.removeData("ServerResponse");
                    }
                    Log.d("AppsFlyerManager","Server Response From storage");
                }
                else
                {
                    System.out.println("ResponseCache>> Server response will save in cache");

                    //cache the response locally
                    Utility.saveData("ServerResponse", response);
                    Storage.saveData(LAST_CACHED_VERSION_NAME, Utility.getAppVersionName());
                }
            }

            // Passes the request's deviceUID to analytics, only when the user consented.
            setDeviceUIDForAnalytics(requestParameters);

            try
            {
                serverFeedbackJSON = new JSONObject(response);
                if(response!=null) Log.d("AppsFlyerManager","Successfull String response from server ");
                Utility.getInstalledApps();
                if (serverFeedbackJSON.has("remote"))
                {
                    JSONObject remoteJson = serverFeedbackJSON.getJSONObject("remote");
                    if (remoteJson.has("flurry_config_keys"))
                    {
                        // Splits the comma-separated list into a set, so "a,b,a" becomes {a, b}.
                        HashSet<String> keysList = new HashSet<>();
                        String keyString = remoteJson.getString("flurry_config_keys");
                        if (keyString != null)
                            Collections.addAll(keysList, keyString.split(","));
                        FlurryRemoteConfig.parseRemoteConfigData(keysList);
                    }

                    if (remoteJson.has("fetchTimeout"))
                    {
                        // Value in milliseconds, replacing the 2000 default.
                        remoteConfigFetchTimeoutMS = remoteJson.getLong("fetchTimeout");
                    }

                    if (remoteJson.has("ow_url"))
                    {
                        // Storage is written only when the URL differs from the current one.
                        if (!ow_url.equals(remoteJson.getString("ow_url")))
                        {
                            Storage.saveData("ow_url", remoteJson.getString("ow_url"));
                        }

                        ow_url = remoteJson.getString("ow_url");
                    }

                    if (remoteJson.has("ow_flag"))
                    {
                        openWorldViewEnabled = remoteJson.getBoolean("ow_flag");
                    }
                }

                if (response == null)
                {
                    InitTracker.onModuleFailedToInit("RiFeedBack");
                }
                else
                {

                    InitTracker.onModuleInitSuccessful("RiFeedBack");}
            }
            catch (Exception e)
            {
                InitTracker.onModuleFailedToInit("RiFeedBack");
                Debug.print("getServerFeedback Server Response exception");
                e.printStackTrace();
            }

        }
    }

    public static void loadPrivacyPolicyWebPage()
    {
        // Uses the parameter set without prefs and blocks until the server replies. _init calls
        // this on a separate thread.
        DictionaryKeyValue requestParameters = Utility.getRequestParametersWithoutPrefs();
        String reqStr = Utility.getParametersAsString(requestParameters); // convert parameters to a string

        PermissionManager.webPage = Utility.getStringResponseFromServer(gdprURL, reqStr, "POST");
    }

    private static void setDeviceUIDForAnalytics(DictionaryKeyValue requestParameters)
    {
        if (userConsent)
        {
            // The cast assumes the request parameters hold deviceUID as a String.
            AnalyticsManager.setDeviceUID((String) requestParameters.get("deviceUID"));
        }
    }

    private static void checkForInternetConnection()
    {
        // All three conditions must hold: no connection, a launch count above 99999999, and
        // interstitials not disabled. The dialog then appears after a 2 s wait on a new thread.
        if (!Utility.isInternetConnected() && lauchCount > MAX_NO_OF_OFFLINE_COUNTS && !AdManager.isInterstitialAdDisabled())
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    showConnectToInternetDialogue();
                }
            }).start();
        }
        else
        {
            Debug.print("Internet is available");
        }
    }

    private static void showConnectToInternetDialogue()
    {
        Utility.sleepThread(250);
        // Button 0 closes the activity. Button 1 checks the connection again and shows the same
        // dialog if still offline. Once online, nothing more is shown.
        DialogboxManager.showOptionsDialog(123, "No Internet Connection", "Please Connect to Internet or purchase anything in the store to play without internet.", new String[]{"Exit", "Try Again"}, null, new DialogboxListener()
        {
            public void onButtonClicked(int dialogueId, int button, Runnable[] runnables)
            {
                if (button == 0)
                {
                    ((Activity) context).finish();
                }
                else if (button == 1)
                {
                    if (!Utility.isInternetConnected())
                        showConnectToInternetDialogue();

                }
            }
        }, false);
    }

    public static void showSharedDialogBox(String storeURL, String ShareText)
    {
        try
        {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The store URL is appended directly after the share text with no separator, so any
            // spacing has to come from ShareText.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareText + storeURL);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Utility.getAppName());
            ((Activity) context).startActivity(sharingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isReady()
    {
        // True only after _init has finished its synchronous steps.
        return isReady;
    }

    public static void setConsentListener(ConsentListener listener)
    {
        consentListener = listener;
    }

    public static void setCountry(String value)
    {
        // Empty values are ignored and a null value throws NullPointerException. Otherwise the
        // value updates the field and is saved to storage.
        if (!value.equalsIgnoreCase(""))
        {
            country = value;
            Storage.saveData("country", value);
        }

    }

    public static void setGPGSFlag(boolean isEnabled)
    {
        isGPGSEnabled = isEnabled;
    }

    public static boolean isGPGSEnabled()
    {
        return isGPGSEnabled;
    }


    // Actvity Event Listeners
    public static void onSaveInstanceState(Bundle outSavedInstanceState)
    {
        // Skips null entries. The try block wraps the whole loop, so a throwing listener stops the
        // listeners after it.
        Debug.print("ExtensionManager#onSaveInstanceState()");

        if (extendedListeners == null || extendedListeners.size() == 0)
            return;

        try
        {
            for (int i = 0; i < extendedListeners.size(); i++)
            {
                ExtendedLifeCycleEventListener listener = extendedListeners.get(i);
                if (listener != null)
                    listener.onSaveInstanceState(outSavedInstanceState);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Has the same null handling and the same stop-on-first-throw behaviour as
        // onSaveInstanceState.
        Debug.print("ExtensionManager#onRestoreInstanceState()");
        if (extendedListeners == null || extendedListeners.size() == 0)
            return;

        try
        {
            for (int i = 0; i < extendedListeners.size(); i++)
            {
                ExtendedLifeCycleEventListener listener = extendedListeners.get(i);
                if (listener != null)
                    listener.onRestoreInstanceState(savedInstanceState);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void exit()
    {
        ((Activity) context).finish();
    }

    public static void onPause(Object inSender)
    {
        // Records the pause time that onResume passes to checkForNewSession. RIAnalyticsAgent is
        // notified even when no listeners exist.
        pausedTime = System.currentTimeMillis();
        EventLogger.logEvent("RI_onPause");
        Debug.print("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        isAppInForeground = false;
        RIAnalyticsAgent.onPause();

        if (listeners == null || listeners.size() == 0)
            return;

        // Game time is logged only when listeners exist, because the return above comes first.
        if (AppInitializeConfig.getInstance().logGameTimeSpent)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Utility.getGameTimeSpent();
                }
            }).start();
        }

        try
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onPause(inSender);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void onResume(Object inSender)
    {
        EventLogger.logEvent("RI_onResume");
        // Restores context from the backup copy before anything else reads it.
        context = backupAndroidActivity;
        Debug.print("ExtensionManager#onResume()");
        startTime = System.currentTimeMillis();
        Locale.setDefault(Locale.ENGLISH);

        isAppInForeground = true;
        // Receives the last pause time, or 0 when there was none since _init. pausedTime is reset
        // right after, so each pause is counted once.
        AppInitializeConfig.getInstance().checkForNewSession(pausedTime);

        pausedTime = 0;

        // Runs before the listener check, so stored notifications are cleared even when no
        // listeners are registered.
        clearReceivedNotificationOnResume();

        if (listeners == null || listeners.size() == 0)
            return;

        try
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onResume(inSender);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private static void clearReceivedNotificationOnResume()
    {
        try
        {
            // Deletes each stored notification key on a background thread and then empties the
            // list. If onCreate never created the list, the outer catch prints the exception.
            if (receivedNotificationList.size() > 0)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            for (int i = 0; i < receivedNotificationList.size(); i++)
                                Storage.removeData(receivedNotificationList.get(i));
                            receivedNotificationList.clear();
                        }
                        catch (Exception e)
                        {

                        }

                    }
                }).start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onFocusChanged(boolean hasFocus)
    {
        try
        {
            // There is no null check here. If listeners is still null, the exception is caught and
            // printed.
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onFocusChanged(hasFocus);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void onExit(Object inSender)
    {
        EventLogger.logEvent("RI_onExit");

        // Ad shutdown and the analytics session end run before the listener check, so they happen
        // even without listeners.
        AdManager.onExit();
        Debug.print("ExtensionManager#onExit()");
        isExit = true;
        AnalyticsManager.endSession();

        if (listeners == null || listeners.size() == 0)
            return;

        try
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onExit(inSender);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        // The list is emptied after dispatch, so the other dispatchers return early until
        // initStatic creates a new one.
        listeners.clear();
    }

    public static void onBackKey(Object inSender)
    {
        Debug.print("ExtensionManager#onBackKey()");
        if (listeners == null || listeners.size() == 0)
            return;

        try
        {
            // Stops at the first listener that throws.
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onBackKey(inSender);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Object intent)
    {
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0)
            return;

        try
        {
            // Also resets the default locale to English, whether or not listeners exist.
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onActivityResult(requestCode, resultCode, intent);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A listener must be registered through setActivityListener first. A result with a
        // different request code leaves that listener in place.
        if (activityResultListener == null)
            return;
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
            activityResultListener.onRequestPermissionResult(requestCode, permissions, grantResults);
            // Cleared after one delivery, so every new request has to register a listener again.
            activityResultListener = null;
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                }
            }

        }
    }

    public static void onStart()
    {
        EventLogger.logEvent("RI_onStart");

        Debug.print("ExtensionManager#onStart()");
        // Resets the default locale, as onPause and onResume do.
        Locale.setDefault(Locale.ENGLISH);

        if (listeners == null || listeners.size() == 0)
            return;

        try
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onStart();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void onStop()
    {
        EventLogger.logEvent("RI_onStop");
        Debug.print("ExtensionManager#onStop()");

        // onStop does not touch the locale.
        if (listeners == null || listeners.size() == 0)
            return;


        try
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onStop();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }


    }

    public static String getInstalledFromSource()
    {
        // Null until the installer lookup in initOnConsent has run.
        return installedFromSource;
    }

    public static void setInstalledFromSource(String source)
    {
        installedFromSource = source;
    }

    public static void setActivityListener(PermissionResultListener listener)
    {
        activityResultListener = listener;
    }


    public static String getNotification_id()
    {
        // Returns "NA" in place of null, for example after setNotificationId(null).
        return notification_id == null ? "NA" : notification_id;
    }

    public static String getAppSetID()
    {
        // "NA" until the AppSet callback stores an ID.
        return appSetID;
    }

    public static void setNotificationId(String notificationid)
    {
        notification_id = notificationid;
    }

    public static Object getDay()
    {
        // The return type is Object because it is either Integer 0 or the stored day string.
        if (currentDay == null)
        {
            return Integer.valueOf(0);
        }
        return currentDay;
    }

    /**
     * Asks the backend for its response again (trigger names why, for the log); true when a
     * response arrived.
     */
    public static boolean updateBackEndResponse(String trigger)
    {
        // Blocks for the full request. It also returns true when the JSON came from the response
        // cache rather than the network.
        Debug.print("updateBackEndResponse: " + trigger);
        getServerFeedback();
        serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
        return serverFeedbackJSON != null;
    }

    public enum serverFeedbackRequestStates
    {
        /**
         * Set to pending when getServerFeedback starts. Set to finished by its callers after it
         * returns or throws.
         */
        pending, finished;
    }

    public static void addToExclusionSet(String key){
        if(postParamExclusionList==null) postParamExclusionList = new HashSet<String>();
        // Keys are lowercased with the English locale, so "DeviceUID" and "deviceuid" count as the
        // same key. The set is created lazily if initStatic has not run.
        String keyLower = key.toLowerCase(Locale.ENGLISH);
        postParamExclusionList.add(keyLower);
    }

    public static boolean excludePostParam(String key){
        // Matching ignores case, because both sides are lowercased. False when no set exists yet.
        if(postParamExclusionList!=null)
            return postParamExclusionList.contains(key.toLowerCase(Locale.ENGLISH));
        else return false;
    }

    public static String getSupportValue()
    {
        // Defaults to "notActivated" until setSupportValue changes it.
        return SupportValue;
    }

    public static void setSupportValue(String supportValue)
    {
        SupportValue = supportValue;
    }
}
