/*
 * Holds the string keys and integer codes that the rest of the extension uses to look up config,
 * stored data and events, grouped by feature. Most members are compile-time constants, but a few
 * strings are plain static fields, and the remote config source codes sit in a nested class.
 */
package com.taltavik.riextensions;

public class ExtensionConstants {
    public static final String NAME = "name";
    public static final String POSITION = "position";
    public static final String FAIL = "fail";
    public static final String START = "start";
    public static final String COMPLETE = "complete";
    public static final String SCALE = "scale";
    public static final String ROTATION = "rotation";
    /**
     * SPOTS and SPOT differ only by a trailing s, so refer to the constant rather than typing the
     * string.
     */
    public static final String SPOTS = "spots";
    public static final String SPOT = "spot";

    public static final String PENDING_PURCHASES_SKU = "pendingPurchasesSku";

    public static final String UNKNOWN_SOURCE = "UnknownSource";

    /**
     * A non-static nested class, yet its members are constant variables, so they are read as
     * ExtensionConstants.REMOTE_CONFIG.X with no instance needed.
     */
    public class REMOTE_CONFIG {
        public static final String REMOTE_CONFIG_SOURCE = "remote_config_source";
        /**
         * Source codes 0 to 3 are distinct, so a stored or passed int picks exactly one source; a
         * value outside that range matches none of them.
         */
        public static final int SOURCE_FIREBASE = 0;
        public static final int SOURCE_FLURRY = 1;
        public static final int SOURCE_PLAYFAB = 2;
        public static final int SOURCE_RI_REMOTE_CONFIG = 3;
    }

    public static final String RI_ANALYTICS_CONFIG = "ri_analytics_config";
    public static final String DIALOGBOX = "dialogbox";
    public static final String ANIMATION = "animation";
    public static final String ICON = "icon";
    /**
     * The value "promoAnim" differs from PROMO_ANIM's "promo_anim"; despite the similar names
     * these are two separate keys.
     */
    public static final String PROMO_ANIMATION_DIR = "promoAnim";
    public static final String CHARTBOOST_APP_ID = "chartboost_app_id";
    public static final String CHARTBOOST_SIGNATURE = "chartboost_signature";
    public static final String SIGNATURE = "signature";
    public static final String PLAYFAB_TITLE_ID = "playFabTitleId";
    public static final String ADMOB_MEDIATION = "admob_mediation";
    public static final String TARGET_PACKAGE = "target_packageName";
    public static final String IS_NATIVE_AD = "isNativeAd";

    public static final String PROMO_URL = "promo_url";
    public static final String PROMO_ANIM = "promo_anim";

    public static final String PROMO_ACTION_JSON = "promo_action_json";
    public static final String PROMO_ACTION_ISREGISTERED = "promo_action_isregistered";
    public static final String GAME_MUSIC_KEY = "gameMusicKey";

    public static final String LOAD_EMPTY_WEB_VIEW = "loadEmptyWebView";

    //ANIMATION
    public static final String ANIMATION_EVENTS = "promo_animation_events";

    //ACTIONS
    public static final String ACTIONS = "actions";
    public static final String ACTION_TYPE = "type";

    //TYPES
    public static final String FILES = "files";
    public static final String URL = "url";
    public static final String SOUND = "sound";

    //SIZES
    public static final String SIZE_SMART_BANNER = "smart";
    /**
     * SIZE_NORMAL_BANNER holds "default", not "normal", so matching must use the constant rather
     * than a string guessed from its name.
     */
    public static final String SIZE_SMALL_BANNER = "small";
    public static final String SIZE_NORMAL_BANNER = "default";
    public static final String SIZE_LARGE_BANNER = "large";
    public static final String SIZE_ADAPTIVE = "adaptive";
    public static final String EXPIRE_ON_TIME = "expire_on_time";

    /**
     * Not final: any code can reassign this key at runtime, and every reader sees whatever value
     * was last stored.
     */
    public static String DISABLE_ADS_FOR_PURCHASER = "disableAdsForPurchasers";

    /**
     * Spot ids run from 0 to 10 with no gaps, so a value can index an 11-slot array or be
     * range-checked against SPOT_SHOP.
     */
    public static final int SPOT_MENU = 0;
    public static final int SPOT_LEVEL_SELECT = 1;
    public static final int SPOT_CHARACTER_SELECT = 2;
    public static final int SPOT_LEVEL_LOADING = 3;
    public static final int SPOT_LEVEL_PAUSE = 4;
    public static final int SPOT_LEVEL_COMPLETE = 5;
    public static final int SPOT_LEVEL_OVER = 6;
    public static final int SPOT_HELP = 7;
    public static final int SPOT_CREDITS = 8;
    public static final int SPOT_GAMEPLAY = 9;
    public static final int SPOT_SHOP = 10;

    public static final String PROMOTING = "promoting";
    public static final String EXIT = "exit";

    public static final String DIALOG = "dialog";
    public static final String THREAD_TYPE = "thread";
    public static final String DELAY = "delay";
    public static final String NOTIFICATION = "notification";

    //Session Timeout Config
    public static String SESSION_TIMEOUT_CONFIG = "sessionTimeoutConfig";
    public static String ANALYTICS_EXCLUDE_LIST = "analyticsExcludeList";

    //Mute Sound on Ad being Shown
    public static final String MUTE_SOUND_ON_AD_SHOWN = "mute_sound_on_ad_shown";

    //Local Notification
    public static final String NOTIFICATION_TYPE = "notification_type";

    //Remote config keys read by the game: offline level wallet config, and the JSON of sku ids
    public static final String offlineLevelWalletKey = "offlineLevelWallet";
    public static final String SKU_IDS_KEY = "skuIds";

    //App Initialize Call Config
    public static String APPINIT_JSON_KEY = "appInitializeJson";
    public static final String PROMO_ANIM_IMPORT_SCALE = "import_scale";

    /**
     * Paired minimum and maximum keys bound app version names and launch counts; each bound is
     * looked up under its own key.
     */
    public static final String MINIMUM_APP_VERSION = "minimum_appVersionName";
    public static final String MAXIMUM_APP_VERSION = "maximum_appVersionName";
    public static final String MINIMUM_LAUNCH_COUNT = "minimum_launch_count";
    public static final String MAXIMUM_LAUNCH_COUNT = "maximum_launch_count";

    //NETWORK CODES
    public static final int NETWORK_CODE_SERVER_FEEDBACK = 99;
    public static final int NETWORK_CODE_APP_INITIALIZE_CONFIG = 100;
    public static final int NETWORK_CODE_SERVER_FEEDBACK_REFETCH = 101;

    // Smartlook SDK Consts
    public static final String SMARTLOOK_API_KEY = "smartlook_api_key";
    public static final String SMARTLOOK_SERVER_ENABLE_KEY = "smartlook_server_key";
    public static final String SMARTLOOK_SERVER_MODE_KEY = "smartlook_server_mode_key";
    public static final String SMARTLOOK_STOP_RECORD_EVENT_KEY = "stop_recording_event";
    public static final String SMARTLOOK_START_RECORD_EVENT_KEY = "start_recording_event";
    /**
     * Modes 0, 1 and 2 are distinct, so a stored int selects exactly one mode.
     */
    public static final int SMARTLOOK_MODE_DISABLE = 0;
    public static final int SMARTLOOK_MODE_ENABLE = 1;
    public static final int SMARTLOOK_MODE_ENABLE_AND_START = 2;

    public static final String SERVER_AD = "serverAdLocal";

    public static final String APP_NAME_KEY = "appNameKey";
    public static final String GAME_PREFERENCE_KEY = "gamePreferenceKey";

    public static final String ANR_WATCH_DOG_CONFIG = "anr_watchdog_config";

    // Appsflyer values
    public static final int APPSFLYER_ATTRIBUTION_SUCCESS = 0;
    public static final int APPSFLYER_ATTRIBUTION_FAILED = 1;

    // Local Note keys
    public static final int REQUEST_CODE_POST_NOTIFICATION = 501;

    public static final String LOG_DATA = "log_data";
    public static final String SHOW_EVENT_LOG_TOAST = "show_event_log_toast";

    // Consent Age
    public static final String REQUEST_AGE_CONSENT = "RequestAgeConsent";

    // User launch Count
    public static final String FIRST_LAUNCH_DATE = "firstLaunchDate";

    public static final String CONSENT_AGE = "consent_age";

    // Additional config keys
    public static final String REMOTE_CONFIG_RI_REMOTE_CONFIG = "ri_remote_config";
    /**
     * Three storage keys wrapped in underscores sit beside the source names; flurry has a name key
     * but no storage key in this class.
     */
    public static final String REMOTE_CONFIG_RI_REMOTE_CONFIG_STORAGE_KEY = "_ri_remote_config_";
    public static final String REMOTE_CONFIG_FIREBASE = "firebase";
    public static final String REMOTE_CONFIG_STORAGE_KEY = "_remote_config_";
    public static final String REMOTE_CONFIG_PLAYFAB = "playfab";
    public static final String REMOTE_CONFIG_PLAYFAB_STORAGE_KEY = "_playfab_";
    public static final String REMOTE_CONFIG_FLURRY = "flurry";

    public static final String REMOTE_ASSET_DIR = "remoteAssets";
    public static final String REMOTE_ASSET_JSON_KEY = "remote_asset_json_key";
}
