/*
 * Fixed string names for analytics logging, grouped into nested classes for event names, parameter
 * keys and a few parameter values. The nested classes are not static, but because every field is a
 * compile-time String constant, the fields can be read as, for example,
 * AnalyticsConstants.Events.LEVEL_START without creating any instance.
 */
package com.taltavik.newgameproject;

public class AnalyticsConstants {

    /**
     * Event names. Their casing and separators vary between constants, so each string has to be
     * used exactly as written to match the events already recorded.
     */
    public class Events {

        public static final String LEVEL_START = "Level_Start";
        public static final String LEVEL_CLEAR = "Level_Clear";
        public static final String LEVEL_FAIL = "Level_Fail";
        public static final String HOME_PRESSED = "HomePressed";
        public static final String RATE_APP1 = "RateApp";
        public static final String GAME_VIEW_SCREEN = "game_view_screen";
        public static final String GAME_VIEW = "GameView";
        public static final String IAP_ITEM_VIEW = "IAPItemView";
        public static final String STORE_ITEM_CLICK = "StoreItemClick";
        public static final String CURRENCY_SOURCE = "currencySource";
        public static final String CURRENCY_SINK = "currencySink";
        public static final String BAD_RATING = "BadRating";
        public static final String METALOOP_COMPLETE_TASK = "MetaLoop_Complete_Task";
        public static final String PLAYER_DIE = "PlayerDie";
        public static final String USE_POWER_UP = "UsePowerUp";
        public static final String TUTORIAL_COMPLETE = "TutorialComplete";
        public static final String DOWNLOAD_FAILED = "downloadFailed";
        public static final String REWARDED_ADS = "rewarded_ad";
        public static final String PACK_IMPRESSION = "packImpression";
        public static final String INSUFFICIENT_IMPRESSION = "insufficientImpression";
        public static final String ANR_DETECTED = "anrDetected";
        public static final String ANR_DETECTED_FOR_CRASH = "anrDetectedForCrash";
        public static final String ANR_CRASH_CONFIRMED = "anrCrashConfirmed";
        public static final String DEALLOCATE_STATIC = "deallocate_static";
        public static final String ANR_CRASH_CONFIRMED_FROM_STORAGE = "anrCrashConfirmedFromStorage";
    }

    /**
     * Keys for the parameters attached to events. GAME_SCREEN is the exception: it holds the value
     * "Game" rather than a key name.
     */
    public class Parameters {
        public static final String LEVEL = "level";
        public static final String VIEW_NAME = "ViewName";
        public static final String SCREEN_NAME = "ScreenName";
        public static final String CURRENCY_NAME = "currencyName";
        public static final String USER_RATING = "UserRating";
        public static final String GAME_SCREEN = "Game";
        public static final String LIVES = "lives";
        public static final String METALOOP_AREA = "metaloopArea";
        public static final String METALOOP_TASK = "metaloopTask";
        public static final String METALOOP_CURRENCY = "metaloopCurrency";
        public static final String POWER_UP_NAME = "powerUpName";
        public static final String REASON = "reason";
        public static final String PRODUCT_ID = "product_id";
        public static final String PLACE = "place";
        public static final String BUNDLE = "bundle";
        public static final String ITEM_NAME = "itemName";
        public static final String CURRENCY = "currency";
        public static final String COUNT = "count";
        public static final String UNLOCKED_LEVEL = "unlockedLevel";
        public static final String PLAYER_POSITION = "playerPosition";
    }

    /**
     * Parameter values, as opposed to keys.
     */
    public class Values {
        public static final String INSUFFICIENT_SCREEN = "insufficientScreen";
    }

    /**
     * Further parameter values. These use both camelCase and upper-case constant names, so look
     * them up by the exact name.
     */
    public class EventsValues {
        public static final String levelClearScreen = "screenLevelClear";
        public static final String ANR_CRASHED = "anrCrashed";
    }

}
