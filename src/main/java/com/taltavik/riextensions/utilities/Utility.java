/*
 * Static helpers shared across the extension: they read device, display and app metadata, store
 * strings in SharedPreferences, make blocking HTTPS requests, copy and compress files, and build
 * the parameter dictionary sent with server calls. Nearly every method casts
 * ExtensionManager.context to Context or Activity, so that field must be set before any call, and
 * several methods need it to be an Activity. Results are cached in static fields (preference
 * stores, extension version, exclusion list), so later changes to their sources are not picked up.
 * _init builds the voided-purchase URL and exclusion list and resets the per-request status
 * dictionary. getRequestParameters pulls from many of the other getters, the preference stores and
 * remote config, then drops excluded keys.
 */
package com.taltavik.riextensions.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PermissionResultListener;
import com.taltavik.riextensions.cloudstore.DataBlob;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every member except getClientPreferencesData is static, so callers never need an instance for
 * anything but that method.
 */
public class Utility {
    public static final long EXPIRE_TIME_2030 = 1924885800000L;
    /**
     * Holds preference keys that getRequestParameters must not copy from the extension and game
     * stores into request parameters. It is filled lazily by
     * getPrefsRequestParametersExclusionList and again by _init.
     */
    private static ArrayList prefsRequestParametersExclusionList;
    /**
     * Stays null until _init runs. _init builds it from the package name and the
     * voided_api_auth_token entry of ExtensionManager.idsDictionary.
     */
    public static String VOIDED_API_URL;
    public static String GOOGLE_API_CONNECT_URL = "https://store-backend.example/iap/validate_iap/google_api_connect.php";
    public static String TOKEN_ACCESS_URL = "https://store-backend.example/iap/validate_iap/access_token.txt";
    public static final String MESSAGE_PREFIX = "msg_";
    public static final String STORAGE_PREFIX = "str_";
    public static final String IAP_PREFIX = "iap_";
    public static final String USER_PROP_PREFIX = "userProp_";
    public static final String LOG_EVENT_PREFIX = "log_";
    public static final String JSON_PREFIX = "json_";
    public static final String POST_PARAM_PREFIX = "postParam_";

    /**
     * Created on the first call to getExtensionPrefs and reused after that.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Resolved once by getGamePreference. The file name is fixed by the app name at that first
     * call, so later changes to appNameKey or the label are not seen.
     */
    private static SharedPreferences gamePreferences;

    /**
     * Maps a request ID to the last HTTP status code, or to the exception message, recorded by the
     * four-argument getStringResponseFromServer.
     */
    private static DictionaryKeyValue networkDictionary;

    /**
     * Defaults that getRequestParameters reports as gameScreenWidth and gameScreenHeight until the
     * setters below replace them.
     */
    private static int gameScreenWidth=800;
    private static int gameScreenHeight=480;
    /**
     * Cache filled by the first successful getExtensionVersion call, so the asset is read only
     * once.
     */
    private static String extensionVersion;

    /**
     * These three values select a duration in showToast, which maps them to Toast duration
     * arguments instead of passing them through as milliseconds.
     */
    public static final int TOAST_LENGTH_LONG = 4000;
    public static final int TOAST_LENGTH_MEDIUM = 3000;
    public static final int TOAST_LENGTH_SHORT = 2000;

    /**
     * Gives a random type-4 UUID with its hyphens stripped, which is 32 hex characters. If that
     * throws, it falls back to a decimal hash of the seed plus random digits.
     */
    private static String generateUUID(String seed) {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            int ranno = getHashCode(seed+getRandomNumberString(100));
            return ranno+"";
        }
    }

    /**
     * Polynomial hash that starts at 17 and multiplies by 31 before adding each one-character
     * substring's hash; int overflow wraps. For "ab": 17*31+97 = 624, then 624*31+98 = 19442. A
     * negative result is negated before it is returned.
     */
    private static int getHashCode(String s){
        int h = 17;
        for (int i = 0; i < s.length(); i++) {
            h = h * 31 + s.substring(i,i+1).hashCode();
        }

        if(h<0){
            return -h;
        }

        return h;
    }

    /**
     * Installation ID that is generated once, saved under RI_UUID and returned unchanged on later
     * calls. RI_UUID is on the exclusion list, so it reaches request parameters only as
     * installation_id.
     */
    public static String getUUID(){
        String uuID = readData("RI_UUID", null);
        if (uuID == null){
            uuID = generateUUID("");
            saveData("RI_UUID", uuID);
        }

        return uuID;

    }

    /**
     * A new Random is made on every call. Random.nextInt throws IllegalArgumentException when
     * limit is zero or negative.
     */
    public static int nextInt(int limit){
        return new Random().nextInt(limit);
    }

    /**
     * Joins three independent draws from 0 to limit-1. With limit 100, draws of 7, 42 and 5 give
     * "7425", so the length varies from 3 to 6 digits.
     */
    public static String getRandomNumberString(int limit) {
        int NUMBER_LENGTH = 3;
        String _number = "";
        for (int i=0; i<NUMBER_LENGTH; i++) {
            _number+=nextInt(limit);
        }
        return _number;
    }

    /**
     * Call after ExtensionManager.context and idsDictionary are ready. It replaces
     * networkDictionary, which drops any status codes recorded before, builds VOIDED_API_URL and
     * fills the exclusion list.
     */
    public static void _init(){
        networkDictionary=new DictionaryKeyValue();
        VOIDED_API_URL =  "https://www.googleapis.com/androidpublisher/v2/applications/"+getPackageName()+"/purchases/voidedpurchases?access_token="+ ExtensionManager.idsDictionary.get("voided_api_auth_token");
        prefsRequestParametersExclusionList = getPrefsRequestParametersExclusionList();
    }

    /**
     * Removes every character except digits, commas and dots, then handles the ".00" and "," cases
     * by checking the original string. Example: "$1,299.00" becomes "1,299.00", is cut at the last
     * dot to "1,299", loses the comma to give "1299", and parses to 1299.0.
     */
    public static double parseProductPrice(String price) {
        String valueWithoutSeparator = price.replaceAll("[^\\d,.]+", "").trim();

        //format only if price ends with .00
        if (price.endsWith(".00")) {
            valueWithoutSeparator = valueWithoutSeparator.substring(0, valueWithoutSeparator.lastIndexOf("."));
        }

        if (price.contains(",")) {
            valueWithoutSeparator = valueWithoutSeparator.replace(",", "");
        }

        return Float.parseFloat(valueWithoutSeparator);
    }

	/**
	 * Looks up the application label through its string resource ID, so it expects the manifest
	 * label to be a resource and not a literal string.
	 */
	public static String getAppName() {
        int stringId = ((Context)ExtensionManager.context).getApplicationInfo().labelRes;
        return ((Context)ExtensionManager.context).getString(stringId);
    }

    /**
     * On API 24 and above it takes the first locale in the configuration list, and below that the
     * single configuration locale. It returns the ISO language code, such as "en", and falls back
     * to Locale.getDefault when that locale is null. Any exception gives "".
     */
    public static String getDeviceLanguage() {

	    try {
            Locale deviceLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceLocale = ((Context)ExtensionManager.context).getResources().getConfiguration().getLocales().get(0);
            } else {
                deviceLocale = ((Context)ExtensionManager.context).getResources().getConfiguration().locale;
            }

            if (deviceLocale != null) {
                return deviceLocale.getLanguage();
            }

            deviceLocale = Locale.getDefault();
            return deviceLocale.getLanguage();
        }catch (Exception e){
	        return "";
        }
    }

    /**
     * Returns versionCode as a string, or "-1" when the package lookup fails.
     */
    public static String getAppVersion() {
        int code = -1;
        try {
            PackageInfo pInfo = ((Context)ExtensionManager.context).getPackageManager().getPackageInfo(((Context)ExtensionManager.context).getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code + "";
    }

    /**
     * Returns "" when the lookup fails. If versionName is null, the concatenation yields the text
     * "null".
     */
    public static String getAppVersionName() {
        String name = "";
        try {
            PackageInfo pInfo = ((Context)ExtensionManager.context).getPackageManager().getPackageInfo(((Context)ExtensionManager.context).getPackageName(), 0);
            name = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name + "";
    }

    public static int getGameScreenWidth() {
        return gameScreenWidth;
    }

    public static int getGameScreenHeight() {
        return gameScreenHeight;
    }

    public static void setGameScreenWidth(int width) {
        gameScreenWidth = width;
    }

    public static void setGameScreenHeight(int height) {
        gameScreenHeight = height;
    }

	/**
	 * On API 17 and above, getRealMetrics counts system bars and cutouts in the size. Older
	 * devices fall back to getMetrics, which reports only the app-usable area.
	 */
	public static int getScreenWidthIncludingNonUIArea() {
        getGameScreenWidth();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics.widthPixels;
    }
    /**
     * Starting with API 29, it subtracts the width of a side cutout from the real display width.
     * Any Throwable, including a null cutout on displays without one, sends the method to the full
     * width including the non-UI area.
     */
    public static int getScreenWidth() {

        try {
            getGameScreenWidth();
            int notch = 0;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                Rect rect;
                // Uses the left cutout rectangle when it has a width, and otherwise the right one.
                // If neither has a width, notch ends up 0.
                if (((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width() != 0)
                    rect = ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft();
                else
                    rect = ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectRight();

                notch = rect.width();
            } else {
                ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            // Example: a real width of 2340 px with an 80 px wide left cutout returns 2260.
            return displayMetrics.widthPixels - notch;
        } catch (Throwable t){
        }
        return getScreenWidthIncludingNonUIArea();
    }


    /**
     * Same approach as getScreenWidth, except that it subtracts the height of the top cutout
     * rectangle. Failures fall back to getScreenHeightIncludingNonUIArea.
     */
    public static int getScreenHeight() {

        try {
            int notch = 0;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                // getBoundingRectTop returns an empty rectangle when there is no top cutout, so
                // notch is 0 and the full real height is returned.
                Rect rect = ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop();

                notch = rect.height();
            } else {
                ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            return displayMetrics.heightPixels - notch;
        } catch (Throwable t){
        }
        return getScreenHeightIncludingNonUIArea();
    }

    /**
     * Returns the logical density scale factor, for example 2.0 when one dp spans two pixels. This
     * is real-display metrics on API 17 and above.
     */
    public static float getDisplayDensity(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.density;
    }

    public static int getScreenHeightIncludingNonUIArea() {
        getGameScreenHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            ((Activity)ExtensionManager.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Builds "MODEL; BRANDAndroid; DEVICE; MANUFACTURER; SDK". "Android" is joined directly to the
     * brand with no separator.
     */
    public static String getCustomUA() {
        return "" + Build.MODEL + "; " + Build.BRAND + "Android; " + Build.DEVICE + "; " + Build.MANUFACTURER + "; " + Build.VERSION.SDK_INT;
    }

    /**
     * Reads an assets text file once, strips every "M", and keeps the text after the first colon
     * when one exists. Example: "ext:1.4.2M\n" becomes "ext:1.4.2\n", then "1.4.2\n", and is
     * returned trimmed as "1.4.2".
     */
    public static String getExtensionVersion() {

        try {
            if (extensionVersion == null) {
                String version = getStringFromFileInAssets("extVerInfo.txt");
                version = version.replace("M", "");

                if (version.split(":").length == 1)
                    extensionVersion = version.split(":")[0];
                else
                    extensionVersion = version.split(":")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extensionVersion.trim();
    }

    /**
     * Needs an Activity context for getAssets. A missing asset or a read error is passed on to the
     * caller as an exception.
     */
    public static String getStringFromFileInAssets(String file) throws Exception {
        InputStream is = ((Activity)ExtensionManager.context).getAssets().open(file);
        String fileValue = convertStreamToString(is);
        is.close();
        return fileValue;
    }

    /**
     * Adds "\n" after every line, including the last, so non-empty input always ends with a
     * newline. It decodes with the platform default charset, and closing the reader also closes
     * the stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
    /**
     * Returns "" when ExtensionManager.userConsent is false or the settings lookup throws.
     */
    public static String getAndroidID(){
        if (ExtensionManager.userConsent) {
            try {
                return Settings.Secure.getString(((Context) ExtensionManager.context).getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }
    /**
     * Returns the advertising ID only when consent was given, Play services answered and ad
     * tracking is not limited. Every other case yields "NA". The Play services call blocks, so it
     * must run off the main thread.
     */
    public static String getDeviceUID() {
        if (ExtensionManager.userConsent) {
            AdvertisingIdClient.Info idInfo = null;

            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(((Context) ExtensionManager.context));
            } catch (IOException e) {
                // Error connecting to Google Play services.
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available.
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (idInfo != null) {
                if (idInfo.isLimitAdTrackingEnabled()) return "NA";
                return idInfo.getId();
            } else return "NA";
        }
        return "NA";
    }

    /**
     * An interrupt is printed and not rethrown, so the caller simply wakes early and the thread's
     * interrupted flag is left cleared.
     */
    public static void sleepThread(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when the current thread's Looper is the main Looper. A background thread with no
     * Looper gets false.
     */
    public static boolean isMainUIThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }
    /**
     * Runs synchronously when already on the main thread. Otherwise it posts to the Activity and
     * returns at once, so callers cannot assume the work has finished.
     */
    public static void runOnUIThread(Runnable runnable) {
        if(isMainUIThread())
           runnable.run();
        else
            ((Activity)ExtensionManager.context).runOnUiThread(runnable);
    }

    /**
     * Logs the event name with the thread check appended, such as "showAd_false" from a background
     * thread, and then dispatches the same way as runOnUIThread.
     */
    public static void runOnUIThreadWithLogging(String eventName, Runnable runnable) {
        EventLogger.logEvent(eventName+"_"+isMainUIThread());
        if(isMainUIThread())
            runnable.run();
        else
            ((Activity)ExtensionManager.context).runOnUiThread(runnable);
    }

    public static void runOnUIThreadWithoutLogging(Runnable runnable){
        if(isMainUIThread())
            runnable.run();
        else
            ((Activity)ExtensionManager.context).runOnUiThread(runnable);
    }

    public static void reportError(String message, Throwable t)
    {
    }


    @Deprecated
    public static void showNotification(String title, String msg)  {
    	showNotification(title, msg, null, ExtensionManager.context);
    }

    @Deprecated
	public static void showNotification(String title, String msg, Map<String,String> params, Object context) {

	}

    /**
     * Blocking GET that returns the response lines joined with no separators. It returns null on
     * any exception, including status codes of 400 and above, because getInputStream throws for
     * those.
     */
    public static String getRequestToServer(String urlStr) {
        String server_url = urlStr;
        if (urlStr != null && urlStr.startsWith("http://")) {
            String secure_url = urlStr.replace("http://", "https://");
            server_url = secure_url;
        }
        try {
            URL url = new URL(server_url);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.connect();
            int code = conn.getResponseCode();
            // For 301 and 302 responses it follows the Location header with a new GET, and the
            // redirect target's result becomes this call's result.
            if (code == 301 || code == 302) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                if ((headerFields == null) || (headerFields.size() == 0)) {
                    return null;
                }
                // If the Location header is missing, get returns null and the NullPointerException
                // is caught, so the method returns null.
                String redirect = headerFields.get("Location").get(0);
                if (redirect != null) {
                    String response = getRequestToServer(redirect);
                    return response;
                }
            }
            // readLine drops line breaks, so multi-line bodies arrive as a single line.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } catch (Exception ex) {
            System.out.println("error in conn0:" + ex);
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Fire-and-forget GET on a new thread whose body is read and discarded. Only success or
     * failure is logged, and callers get no result.
     */
    public static void hitUrl(final String urlStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server_url = urlStr;
                if (urlStr != null && urlStr.startsWith("http://")) {
                    String secure_url = urlStr.replace("http://", "https://");
                    server_url = secure_url;
                }
                try {
                    URL url = new URL(server_url);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.connect();
                    int code = conn.getResponseCode();
                    // A redirect starts a separate hitUrl thread for the Location target, and this
                    // thread then goes on to read its own redirect response as well.
                    if (code == 301 || code == 302) {
                        Map<String, List<String>> headerFields = conn.getHeaderFields();
                        if ((headerFields != null) && (headerFields.size() != 0)) {
                            String redirect = headerFields.get("Location").get(0);
                            if (redirect == null) {
                                return;
                            }
                            hitUrl(redirect);
                        }
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    Debug.print("Request success for = " + url);
                } catch (Exception ex) {
                    System.out.println("error in conn0:" + ex);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A null params value sends a plain GET that ignores method and requestID, so nothing is
     * recorded for it. Otherwise params is written as a UTF-8 body with timeouts from
     * AppInitializeConfig, and the status code or exception message is stored under requestID in
     * networkDictionary.
     */
    public static String getStringResponseFromServer(String urlStr, String params, String method, int requestID) {
        String result = null;
        if (networkDictionary==null)
            networkDictionary = new DictionaryKeyValue();
        String server_url = urlStr;
        if (urlStr != null && urlStr.startsWith("http://")) {
            String secure_url = urlStr.replace("http://", "https://");
            server_url = secure_url;
        }
        Debug.print("connection server: " + server_url);
        //If no params then do a GET request
        if (params == null) {
            result = getRequestToServer(server_url);
            return result;
        }
        try {
            URL url = new URL(server_url);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getResponseConnectionTimeout());
            conn.setReadTimeout(AppInitializeConfig.getInstance().getResponseReadTimeout());
            // Only logs the parameters. Each "&"-separated pair with at least one "=" prints its
            // first two parts, so "a=b=c" logs as "a ==> b".
            String[] postParam = params.split("&");


            for (int i=0; i<postParam.length; i++) {
                if (postParam[i].contains("=")) {
                    String[] valueKey = postParam[i].split("=");
                    if (valueKey.length>=2) {
                        Debug.print(valueKey[0] + " ==> " + valueKey[1]);
                    }
                }
            }

            // getOutputStream opens the connection implicitly, so the later connect call has no
            // further effect. The body must be written before getResponseCode, which sends the
            // request.
            byte[] outputBytes = params.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputBytes);
            os.flush();
            os.close();
            conn.connect();
            int code = conn.getResponseCode();
            // The code is stored before redirect handling, so a redirected request keeps 301 or
            // 302 in networkDictionary even though the redirect target's body is returned.
            networkDictionary.put(requestID, code);
            if (code == 301 || code == 302) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                if ((headerFields == null) || (headerFields.size() == 0)) {
                    return null;
                }
                // The redirect is followed with getRequestToServer, which is a GET, so the
                // original method and body are not sent to the new location.
                String redirect = headerFields.get("Location").get(0);
                if (redirect != null) {
                    String response = getRequestToServer(redirect);
                    return response;
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            String sresponse = response.toString();
            Debug.print("Server response: " + sresponse);
            return sresponse;
        } catch (Exception ex) {
            // Stores the exception message in place of a status code, which lets callers tell a
            // network failure from an HTTP response. The message may be null.
            networkDictionary.put(requestID, ex.getMessage());
            System.out.println("error in conn1:" + ex);
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Scales by 10^precision, rounds to the nearest integer and scales back. Example:
     * roundOff(3.14159f, 2) uses scale 100, rounds 314.159 to 314 and returns 3.14.
     */
    public static float roundOff(float value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return (float) Math.round(value * scale) / scale;
    }

    /**
     * Same request flow as the four-argument overload, but no status code or error is recorded in
     * networkDictionary.
     */
    public static String getStringResponseFromServer(String urlStr, String params, String method) {
        String result = null;

        String server_url = urlStr;
        if (urlStr != null && urlStr.startsWith("http://")) {
            String secure_url = urlStr.replace("http://", "https://");
            server_url = secure_url;
        }
        Debug.print("connection server: " + server_url);
        //If no params then do a GET request
        if (params == null) {
            result = getRequestToServer(server_url);
            return result;
        }
        try {

            URL url = new URL(server_url);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getResponseConnectionTimeout());
            conn.setReadTimeout(AppInitializeConfig.getInstance().getResponseReadTimeout());
            String[] postParam = params.split("&");

            for (int i=0; i<postParam.length; i++) {
                if (postParam[i].contains("=")) {
                    String[] valueKey = postParam[i].split("=");
                    if (valueKey.length>=2)
                        Debug.print(valueKey[0] + " ==> " + valueKey[1]);
                }
            }

            byte[] outputBytes = params.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputBytes);
            os.flush();
            os.close();
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 301 || code == 302) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                if ((headerFields == null) || (headerFields.size() == 0)) {
                    return null;
                }
                String redirect = headerFields.get("Location").get(0);
                if (redirect != null) {
                    String response = getRequestToServer(redirect);
                    return response;
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            String sresponse = response.toString();
            Debug.print("Server response: " + sresponse);
            return sresponse;
        } catch (Exception ex) {
            System.out.println("error in conn1:" + ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Any int value, negatives included, from a fresh Random.
     */
    public static int nextInt() {
        return new Random().nextInt();
    }

    /**
     * Upgrades http to https, then opens the URL with ACTION_VIEW. For market links it may pin an
     * explicit component. Only ActivityNotFoundException is caught, so other startActivity
     * failures reach the caller.
     */
    public static void openURL(String urlStr) {
        try {
            String server_url = urlStr;
            if (urlStr != null && urlStr.startsWith("http://")) {
                String secure_url = urlStr.replace("http://", "https://");
                server_url = secure_url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(server_url));
            ComponentName componentName = getComponentName(server_url, i);
            if (componentName != null) i.setComponent(componentName);
            ((Context)ExtensionManager.context).startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match in queryIntentActivities order. It returns null for URLs that are
     * not market links, when no match exists, or on error, and a null result leaves openURL's
     * intent implicit so the system picks the handler.
     */
    public static ComponentName getComponentName(String urlStr, Intent i) {
        try {
            // For market links, prefer a handler whose package name contains "android"
            if (urlStr.contains("market://")) {
                List<ResolveInfo> resInfo = ((Context)ExtensionManager.context).getPackageManager().queryIntentActivities(i, 0);
                for (ResolveInfo resolveInfo : resInfo) {
                    ActivityInfo activity = resolveInfo.activityInfo;
                    String packageName = activity.applicationInfo.packageName;
                    if (!packageName.contains("android")) {
                        continue;
                    }
                    ComponentName name = new ComponentName(packageName, activity.name);
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Total device memory in GB. For example, 4294967296 bytes gives 4.0.
     */
    private static float getRamInternal() {
        ActivityManager activityManager = (ActivityManager) ((Activity)ExtensionManager.context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return getInGB(memoryInfo.totalMem);
    }

    /**
     * Leaves out the extension, game and remote-config preference stores, which
     * getRequestParameters() includes.
     */
    public static DictionaryKeyValue getRequestParametersNonBlocking(){
        return getRequestParameters(false);
    }

    public static DictionaryKeyValue getRequestParametersWithoutPrefs(){
        return getRequestParameters(false);
    }

    /**
     * The full set of parameters, including every value in the three preference stores.
     */
    public static DictionaryKeyValue getRequestParameters() {
        return getRequestParameters(true);
    }

    /**
     * Builds the dictionary in stages: fixed device and app metadata, consent-gated IDs, install
     * source, remote-config postParam_ keys, intent extras, then the preference stores when
     * includePrefValues is true, and finally removes the keys that
     * ExtensionManager.excludePostParam rejects. Later stages put keys after earlier ones, so a
     * stored preference sharing a name with a metadata key is put again later.
     */
    private static DictionaryKeyValue getRequestParameters(boolean includePrefValues) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("platform", "android");
        dict.put("appName", getAppName() + "");
        dict.put("appVersion", getAppVersion() + "");
        dict.put("screenWidth", getScreenWidthIncludingNonUIArea() + "");
        dict.put("screenHeight", getScreenHeightIncludingNonUIArea() + "");
        dict.put("screenHeight", getScreenHeightIncludingNonUIArea() + "");
        dict.put("gameScreenWidth", getGameScreenWidth() + "");
        dict.put("gameScreenHeight", getGameScreenHeight() + "");
        dict.put("sessionID", ExtensionManager.SESSION_ID + "");
        dict.put("DexSupportVal", ExtensionManager.SupportValue + "");
        dict.put("version", getExtensionVersion());
        dict.put("customUA", getCustomUA() + "");
        dict.put("deviceRam", getRamInternal() + "");
        // Defaults to "1" when no launch count has been saved yet.
        String launchCount = Utility.readData("launchCount", "1");
        dict.put("launchCount", launchCount);
        dict.put("appVersionName", getAppVersionName() + "");
        dict.put("notificationSignature", PushMessageManager.getCurrentNotificationSignature(null));
        dict.put("packageName", getPackageName());
        dict.put("buildType", getBuildType());
        dict.put("deviceModel", getDeviceModel());
        dict.put("osVersion", getOSversion());
        dict.put("trackingParam", getTrackingParam());
        dict.put("androidVersion", Build.VERSION.RELEASE);
        dict.put("androidSDKVersion", Build.VERSION.SDK_INT);
        dict.put("userAgeConsent", ExtensionManager.userAgeConsent);
        dict.put("deviceLanguage", getDeviceLanguage());
        dict.put("day_num", ExtensionManager.getDay());
        dict.put("installedApps", getInstalledApps());
        dict.put("installation_id", getUUID());
        dict.put("notification_id", ExtensionManager.getNotification_id());

        // Only the hardware and advertising identifiers are gated on consent. trackingParam and
        // installation_id are added in every case, and trackingParam is "0" without consent
        // because getDeviceUID then returns "NA".
        if (ExtensionManager.userConsent) {

            String deviceUUID = getAndroidID();
            dict.put("android_id", deviceUUID);
            dict.put("appSet_id", ExtensionManager.getAppSetID());

            deviceUUID = getDeviceUID();
            dict.put("deviceUID", deviceUUID + "");
        }
        try {
            if(ExtensionManager.getInstalledFromSource() != null){
                String installedFromSource = ExtensionManager.getInstalledFromSource();
                dict.put("installedFromSource", installedFromSource);
            }

        }catch (Throwable t){
            t.printStackTrace();
        }


            // Fetch all the values with prefix POST_PARAM_PREFIX from the starting only

            try {
                // Adds each remote-config key that carries the post-parameter prefix, with that
                // prefix removed, so "postParam_country" is sent as "country". Any failure skips
                // all of them.
                Set<String> remoteConfigPostParams = FirebaseRemoteConfigImpl.getKeysByPrefix(POST_PARAM_PREFIX);
                for (String key : remoteConfigPostParams) {
                    dict.put(key.replace(POST_PARAM_PREFIX, ""), FirebaseRemoteConfigImpl.getString(key));
                }
            }
            catch (Exception e){
                Debug.print("Failed to append Remote config post params");
            }

            try {
                // A null extra value throws while toString is called, and the catch ends the loop,
                // so the extras after it are not added.
                for (Object key : ExtensionManager.postParamsFromIntentExtras.getAllKeys()) {
                    dict.put(key.toString(), ExtensionManager.postParamsFromIntentExtras.get(key).toString());
                }
            }
            catch (Exception e){
                Debug.print("Failed to append intent extras post param");
            }


        Map<String, Object> map = new HashMap<String, Object>();
        
        // Values keep their stored types (Boolean, Integer, String and so on), while the keys on
        // the exclusion list are skipped and logged.
        if (includePrefValues) {
            map.putAll(Utility.getExtensionPrefs().getAll());
            for (Map.Entry<String, Object> entry : map.entrySet()) {

                if (entry != null && entry.getKey() != null) {
                    if (!getPrefsRequestParametersExclusionList().contains(entry.getKey())) {
                        dict.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }

        if (includePrefValues) {
            // Uses the cached game preference store, which is the same file on every call. The
            // same exclusion list applies here.
            SharedPreferences gamePreferences = Utility.getGamePreference(true);
            map.clear();
            map.putAll(gamePreferences.getAll());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getPrefsRequestParametersExclusionList().contains(entry.getKey())) {
                        dict.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }

        if (includePrefValues) {
            // Every entry in the remote-config cache store is copied with no exclusion check.
            SharedPreferences preferences = Utility.getExtensionPrefsByName("_remote_config_");
            map.clear();
            map.putAll(preferences.getAll());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    dict.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The keys are copied into an array before any removal, so deleting entries does not
        // disturb the loop.
        try {
            Object[] keys = dict.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.excludePostParam(key)) {
                    dict.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dict;
    }

    /**
     * Recomputes a small subset of request parameters by name. Unknown names and failures give
     * "NA".
     */
    public static String getValueOfParameter(String name) {
        try {
            switch (name) {
                case "platform":
                    return "android";
                case "customUA":
                    return getCustomUA() + "";
                case "appVersionName":
                    return getAppVersionName() + "";
                case "appVersion":
                    return getAppVersion() + "";
                case "installedApps":
                    return getInstalledApps();
                case "buildType":
                    return getBuildType();
                case "androidVersion":
                    return Build.VERSION.RELEASE + "";
                case "androidSDKVersion":
                    return Build.VERSION.SDK_INT + "";
                default:
                    return "NA";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";

    }

    /**
     * Returns "0" when getDeviceUID gives "NA", which happens without consent, with tracking
     * limited or when Play services fails, and "1" otherwise.
     */
    public static String getTrackingParam() {
        String deviceUID = getDeviceUID();
        if (deviceUID != null && deviceUID.equals("NA"))
            return "0";
        else
            return "1";

    }


    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOSversion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Needs ExtensionManager.context to be set, and every helper that builds URLs or file names
     * from the package relies on it.
     */
    public static String getPackageName() {
        return ((Context)ExtensionManager.context).getPackageName();
    }

    /**
     * URL-encodes each key and value and puts "&" before every pair, so the result starts with
     * "&". Example: {a:"1 2", b:"x"} gives "&a=1+2&b=x". A null value is encoded as "null", and a
     * pair that fails to encode is skipped.
     */
    public static String getParametersAsString(DictionaryKeyValue parms) {
        Object[] keys = parms.getAllKeys();
        String parameterString = "";
        for (int i = 0; i < keys.length; i++) {
            try {
                parameterString += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + parms.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parameterString;
    }

    /**
     * Returns null on any Throwable, and also when BitmapFactory cannot decode the stream. The
     * HttpURLConnection cast works for both HTTP and HTTPS URLs.
     */
    public static Bitmap getBitmapFromURL(String urlStr) {
        Bitmap bmp = null;
        Debug.print("Downloading bitmap:" + urlStr);
        try {
            String server_url = urlStr;
            if (urlStr != null && urlStr.startsWith("http://")) {
                String secure_url = urlStr.replace("http://", "https://");
                server_url = secure_url;
            }
            URL url = new URL(server_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
            return bmp;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * Keys that are null or equal to "null" in any letter case are ignored. commit writes
     * synchronously, so the value is on disk when the method returns.
     */
    public static void saveData(String key, String value) {

        if(key == null || key.equalsIgnoreCase("null"))  return;

            SharedPreferences.Editor editor = Utility.getExtensionPrefs().edit();

            editor.putString(key, value);
            editor.commit();
    }

    /**
     * Same key rule as saveData, but it writes to the preference file named by the caller.
     */
    public static void saveDataByPreferenceName(String preferenceName, String key, String value) {
        if(key == null || key.equalsIgnoreCase("null"))  return;
        SharedPreferences preferences = Utility.getExtensionPrefsByName(preferenceName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The defaultValue is returned both for a missing key and for a null or "null" key.
     */
    public static String readData(String key, String defaultValue) {
        if(key == null || key.equalsIgnoreCase("null")) return defaultValue;
        return Utility.getExtensionPrefs().getString(key, defaultValue);
    }

    /**
     * Same key guard as saveData. The removal is committed synchronously.
     */
    public static void removeData(String key) {
        if(key == null || key.equalsIgnoreCase("null")) return;

        SharedPreferences preferences = getExtensionPrefs();
        preferences.edit().remove(key).commit();
    }

    public static void removeDataByPreferenceName(String preferenceName, String key){
        if(key == null || key.equalsIgnoreCase("null")) return;
        SharedPreferences sharedPreferences = getExtensionPrefsByName(preferenceName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Empties the named store but keeps its file.
     */
    public static void removeAllDataByPreferenceName(String preferenceName){
        SharedPreferences sharedPreferences = getExtensionPrefsByName(preferenceName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Empties the named store, then deletes its XML file from disk.
     */
    public static void removePreferenceFileByPreferenceName(String preferenceName) {
        SharedPreferences sharedPreferences = getExtensionPrefsByName(preferenceName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        clearSharedPreferences((Context)ExtensionManager.context, preferenceName);
    }

    /**
     * Builds the shared_prefs path next to the files directory, as in <data
     * dir>/shared_prefs/<name>.xml. The result of delete is ignored.
     */
    private static void clearSharedPreferences(Context context, String fileName) {
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/" + fileName + ".xml");
        dir.delete();
    }

    /**
     * True only when an active network exists and reports connected. It needs an Activity context.
     */
    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) ((Activity)ExtensionManager.context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }


    /**
     * A value from the server feedback JSON wins and is saved for later. Otherwise the last saved
     * value is used, and the app's own package name is returned when nothing was ever saved.
     */
    public static String getInstalledApps() {

        String installedApps = getPackageName();
        try {
            if(ExtensionManager.serverFeedbackJSON != null && ExtensionManager.serverFeedbackJSON.has("installedApps")){
                installedApps = ExtensionManager.serverFeedbackJSON.getString("installedApps");
                Utility.saveData("installedApps", installedApps);
            }else
                installedApps = Utility.readData("installedApps", installedApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedApps;
    }


    /**
     * PNG is lossless, so the quality argument has no effect. The width*height capacity is only a
     * starting buffer size.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * url is a file-system path. The result only says whether a file exists at that path
     * afterwards, so a file left by an earlier or partial write also gives true.
     */
    public static boolean saveBitmapToInternalStorage(String url, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File file = new File(url);
        if (!file.exists()) return false;
        return true;
    }


    @Deprecated
    public static boolean uploadFileToServer(String urlString, String url) {
        return false;
    }

    /**
     * Creates parent directories, streams the body in 16 KB chunks and returns whether the file
     * exists. A path with no parent directory throws inside the try and returns false.
     */
    public static boolean downloadFileFromServer(String urlString, String path) {
        String urlTemp = urlString;
        if (urlString != null && urlString.startsWith("http://")) {
            String secure_url = urlString.replace("http://", "https://");
            urlTemp = secure_url;
        }
        Debug.print("Utility.java >>> downloadFileFromServer(" + urlTemp + ", " + path + ")");
        File file = new File(path);
        URL url = null;
        InputStream fis = null;
        HttpURLConnection conn = null;
        OutputStream fos = null;
        try {
            url = new URL(urlTemp);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            fis = conn.getInputStream();
            file.getParentFile().mkdirs();
            file.createNewFile();
            fos = new FileOutputStream(path);
            int n, pos;
            byte[] buffer = new byte[16 * 1024];
            pos = 0;
            while ((n = fis.read(buffer)) > 0) {
                // Each chunk is written from the start of the buffer, since pos stays 0 and read
                // fills from index 0.
                fos.write(buffer, pos, n);
            }
            return file.exists();
        } catch (Exception e) {
            Debug.print("Utility>> Exception while downloading file from server");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) fos.close();

                if(conn != null)
                    conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a zip holding one entry named after the source file's name, with no directory part.
     * Any IOException, such as a missing source, returns false.
     */
    public static boolean compressFile(String sourcePath, String targetPath) {
        byte[] buffer = new byte[1024];
        File source = new File(sourcePath);
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        InputStream fileInputstream = null;
        try {
            fileOutputStream = new FileOutputStream(targetPath);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            zipOutputStream.putNextEntry(new ZipEntry(source.getName()));
            fileInputstream = new FileInputStream(source);
            int len;
            try {
                while ((len = fileInputstream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                fileInputstream.close();
            }
            zipOutputStream.closeEntry();
            return new File(targetPath).exists();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ZipOutputStream writes the zip's central directory and also closes
                // the file stream under it.
                if (zipOutputStream != null) zipOutputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Private store for extension data that saveData, readData and removeData share.
     */
    public static SharedPreferences getExtensionPrefs() {
        if (sharedPreferences == null) {
            sharedPreferences = ((Context)ExtensionManager.context).getSharedPreferences("com.taltavik.extension", Activity.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Not cached here. Each call asks the Context for the store with that name.
     */
    public static SharedPreferences getExtensionPrefsByName(String name) {
        return ((Context)ExtensionManager.context).getSharedPreferences(name, Activity.MODE_PRIVATE);
    }

    /**
     * The file name comes from appNameKey in idsDictionary or from the app label, with spaces
     * replaced by underscores, so "My Game" ends in "My_Game". It is resolved only on the first
     * call.
     */
    public static SharedPreferences getGamePreference(boolean isReadOnly) {
            if (gamePreferences == null) {
                String appName;
                if (ExtensionManager.idsDictionary.containsKey("appNameKey"))
                    appName = ExtensionManager.idsDictionary.get("appNameKey").toString();
                else
                    appName = getAppName();
                appName = appName.replace(" ", "_");
                gamePreferences = ((Context)ExtensionManager.context).getSharedPreferences("com.taltavik." + appName, Activity.MODE_PRIVATE);
            }
            return gamePreferences;
    }

    /**
     * Divides by 1024^3. Example: 3221225472 bytes gives 3.0.
     */
    public static float getInGB(long sizeInByte) {
        return (sizeInByte / (1024f * 1024f * 1024f));
    }

    /**
     * Deletes the children first so that each directory is empty when its own delete runs. The
     * delete results are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        Debug.print("Deleting " + fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();

    }

    /**
     * Pads the shorter string with ".0" until the lengths match, strips the dots and subtracts the
     * two numbers. Example: installed "1.2.3" and argument "1.3" give "1.3.0", so 130 - 123 = 7,
     * and a positive result means the argument is higher. Non-numeric parts throw
     * NumberFormatException.
     */
    public static int compareAppVersion(String appVersion) { // 1.2.3
        String currentAppVersion = getAppVersionName();
        while (currentAppVersion.length() > appVersion.length()) {
            appVersion += ".0";
        }
        while (currentAppVersion.length() < appVersion.length()) {
            currentAppVersion += ".0";
        }
        int currentAppVersionNumber = Integer.parseInt(currentAppVersion.replace(".", ""));
        int appVersionNumber = Integer.parseInt(appVersion.replace(".", ""));

        Debug.print("appVersionNumber : " + appVersionNumber + " - currentAppVersionNumber : " + currentAppVersionNumber);
        return (appVersionNumber - currentAppVersionNumber);
    }

    /**
     * SHORT maps to 0, LONG to 1 and MEDIUM to 3000. Any other value keeps the default of 1. The
     * message is shown with a leading space.
     */
    public static void showToast(final String tostMessage, final int displayDuration) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                int duration = 1;
                if (displayDuration == TOAST_LENGTH_SHORT) {
                    duration = 0;
                } else if (displayDuration == TOAST_LENGTH_LONG) {
                    duration = 1;
                } else if (displayDuration == TOAST_LENGTH_MEDIUM) {
                    duration = 3000;
                }
                android.widget.Toast.makeText(((Context)ExtensionManager.context), " " + tostMessage, duration).show();
            }
        });

    }

    public static void showVideo(String urlOfVideo, boolean isLooping, boolean isSkippable) {
        CinematicVideoView.showCinematicView(urlOfVideo, isLooping, isSkippable);
    }


    /**
     * True if an "su" file exists in any of the fixed system or data directories that findBinary
     * checks.
     */
    public static boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Stops at the first directory that holds the named file. Only existence is checked, not
     * whether the file can run.
     */
    private static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Strips "assets/" from the asset path and creates the target directories and an empty target
     * file before opening the asset. A missing asset returns false but may leave an empty file
     * behind.
     */
    public static boolean copyFileFromAssets(String assetFilePath, String targetPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Debug.print("Utility >>> copyFileFromAssets(" + assetFilePath + "," + targetPath + ")");

        assetFilePath = assetFilePath.replace("assets/", "");
        // targetPath must contain "/". Without one, lastIndexOf returns -1 and substring throws
        // before the try block.
        String outputFileDestDir = targetPath.substring(0, targetPath.lastIndexOf("/"));
        File targetDirectory = new File(outputFileDestDir);
        File outputFile = new File(targetPath);

        if (!targetDirectory.exists()) {
            try {
                targetDirectory.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            inputStream = ((Context)ExtensionManager.context).getAssets().open(assetFilePath);
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return outputFile.exists();
    }

    public static void exit() {
        ExtensionManager.exit();
    }

    /**
     * Reads buildType from idsDictionary and returns "NA" when it is absent.
     */
    public static String getBuildType() {
        return (ExtensionManager.idsDictionary.get("buildType") != null ? (String) ExtensionManager.idsDictionary.get("buildType") : "NA");
    }

    /**
     * Builds the six excluded keys on the first call and returns the same list afterwards.
     */
    public static ArrayList getPrefsRequestParametersExclusionList() {
        if (prefsRequestParametersExclusionList == null) {
            prefsRequestParametersExclusionList = new ArrayList();
            prefsRequestParametersExclusionList.addElement("appInitializeJson");
            prefsRequestParametersExclusionList.addElement("iap_dynamic_config");
            prefsRequestParametersExclusionList.addElement("promo_action_json");
            prefsRequestParametersExclusionList.addElement("DynamicNotificationPayload");
            prefsRequestParametersExclusionList.addElement("ServerResponse");
            prefsRequestParametersExclusionList.addElement("RI_UUID");
        }
        return prefsRequestParametersExclusionList;
    }

    /**
     * Copies two game preference stores into one string map: the one named from the app label and
     * a fixed game store. On a shared key the second store's value replaces the first. Unlike
     * getGamePreference, it always uses the label and never appNameKey.
     */
    public DataBlob getClientPreferencesData() {
            Map<String, String> clientPreferences = new HashMap();
            String appName = getAppName();

            appName = appName.replace(" ", "_");
            String pref_name = "com.taltavik." + appName;
            Map<String, ?> prefs = ((Context)ExtensionManager.context).getSharedPreferences(pref_name, Activity.MODE_PRIVATE).getAll();
            for (String key : prefs.keySet()) {
                clientPreferences.put(key, prefs.get(key).toString());
            }

            prefs = ((Context)ExtensionManager.context).getSharedPreferences("com.taltavik.game", Activity.MODE_PRIVATE).getAll();
            for (String key : prefs.keySet()) {
                clientPreferences.put(key, prefs.get(key).toString());
            }

            DataBlob  preferenceBlob =  new DataBlob(clientPreferences);
            return preferenceBlob;
    }

    /**
     * Reads the saved total in milliseconds, adds the time since this session started, saves the
     * sum and returns it.
     */
    public static long getGameTimeSpent(){
        long previousSpentTime = Long.parseLong(Storage.readData("GameTimeSpent", "0"));
        Storage.saveData("GameTimeSpent", previousSpentTime + getCurrentSessionTimeSpent()+"");
        return previousSpentTime + getCurrentSessionTimeSpent();
    }
    /**
     * Milliseconds since ExtensionManager.startTime.
     */
    public static long getCurrentSessionTimeSpent() {
        return System.currentTimeMillis() - ExtensionManager.startTime;
    }

    /**
     * Returns "NA" when the telephony service is missing or throws. Without a network operator the
     * result may be "".
     */
    public static String getOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager) ((Context)ExtensionManager.context).getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

	/**
	 * Tries the telephony network country first, then AppInitializeConfig, then device location
	 * with Geocoder, and upper-cases whichever answer it finds. The location path may show a
	 * dialog and blocks the calling thread until a permission result arrives.
	 */
	public static String getCountry() {

        System.out.println("<<Permission>> Asking for location");

        try {
            TelephonyManager tm = (TelephonyManager) ((Context)ExtensionManager.context).getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && !countryCode.isEmpty()) {
                    System.out.println("<<Permission>> Got Country via telephony..." + countryCode);
                    return countryCode.toUpperCase();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        System.out.println("<<Permission>> Asking for location via app init config...");
        String countryCode = AppInitializeConfig.getInstance().getCountry();

        if (countryCode != null && !countryCode.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + countryCode);
            return countryCode.toUpperCase();
        }

        // One-element array so the anonymous listener can set a flag the waiting loop below reads.
        final boolean[] permissionResult = {false};
        final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        System.out.println("<<Permission>>  Asking for location via permission...");

            // At or below API 23 the permission step is treated as already done, so the loop below
            // ends at once.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                permissionResult[0] = true;
            } else {

                if (locationPermissionNotGranted()) {
                    System.out.println("<<Permission>>  Asking for location via runtime permission...");

                    // Shows the explanation dialog on the UI thread. Pressing its button starts
                    // the permission request.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                            new AndroidDialogbox(
                                    0,
                                    "Permission Required",
                                    "Location permission is required for us to detect your location and apply applicable privacy options as per local laws.",
                                    new String[]{"ok"}, new DialogboxListener() {
                                        @Override
                                        public void onButtonClicked(int ringingValue, int buttonIndex, Runnable[] handlerList) {
                                            // The permission request is sent before the result
                                            // listener is registered, and any result, granted or
                                            // denied, sets the flag.
                                            ActivityCompat.requestPermissions((Activity) ExtensionManager.context, permissions, ExtensionManager.PERMISSION_REQUEST_CODE);
                                            ExtensionManager.setActivityListener(new PermissionResultListener() {
                                                @Override
                                                public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                                                    permissionResult[0] = true;
                                                }
                                            });
                                        }
                                    }).show();
                        }
                    });
                } else {
                    permissionResult[0] = true;
                }
            }

            // Polls every 100 ms until the flag is set. Nothing else ends the wait, so the caller
            // stays blocked until a permission result comes back.
            while(!permissionResult[0])
            {
                sleepThread(100);
            }

            System.out.println("<<Permission>> Done Asking for permission");

            LocationManager locationManager = (LocationManager) ((Context)ExtensionManager.context).getSystemService(Context.LOCATION_SERVICE);

            // Returns null if neither fine nor coarse location was granted.
            if (locationPermissionNotGranted()) {
                System.out.println("<<Permission>> Asking for permission not granted..");
                return null;
            }
            else
                System.out.println("<<Permission>> permission  granted..");

           Location location = null;
            // Keeps the last non-null location in provider order, not the newest one, across the
            // enabled providers.
            List<String> providers = locationManager.getProviders(true);
            if(providers != null) {
                for (String provider : providers) {
                    Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                    if(lastKnownLocation == null)
                        continue;
                    location = lastKnownLocation;
                }
            }
            // Falls back to the network provider's last fix when no enabled provider returned one.
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            Geocoder geo = new Geocoder((Context)ExtensionManager.context, Locale.getDefault());
            List<Address> addresses = null;

            try {
                if (location != null) {
                    // Asks for one address. Its country code is upper-cased and returned, and a
                    // geocoder failure is caught and logged.
                    addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        countryCode = addresses.get(0).getCountryCode();
                        return countryCode.toUpperCase();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            System.out.println("<<Permission>> Country via GPS..." + countryCode);
            return countryCode;
    }

    /**
     * True only when both fine and coarse location are denied. Either one being granted counts as
     * granted.
     */
    private static boolean locationPermissionNotGranted() {
        return ActivityCompat.checkSelfPermission((Context)ExtensionManager.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission((Context)ExtensionManager.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Bundled files are read from assets and decoded as UTF-8. Other paths are resolved under the
     * app files directory, and a missing file gives null.
     */
    public static String readJsonFromPath(boolean isBundled, String path) {
        String json = null;
        InputStream is = null;
        try {
            File filesDir = ((Context)ExtensionManager.context).getFilesDir();
            File file = new File(filesDir, path);
            byte[] buffer;
            // For assets the buffer is sized from available(). For app files it is sized from the
            // file length.
            if(isBundled){
                is = ((Context)ExtensionManager.context).getAssets().open(path);
                int size = is.available();
                buffer = new byte[size];
            }
            else {
                if (file.exists()) {
                    int size = (int) file.length();
                    buffer = new byte[size];
                    is = new FileInputStream(file);
                } else return json;
            }
            try {
                is.read(buffer);
            } finally {
                is.close();
            }

            // For app files the bytes read into buffer are not used. Scanner with the "\A"
            // delimiter reads the whole file again in the default charset, and an empty file makes
            // next throw, which returns null.
            if(isBundled)
                json = new String(buffer, "UTF-8");
            else
                json = new Scanner(file).useDelimiter("\\A").next();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Returns today's local date as day_month_year with two-digit day and month, the same format
     * getDaysSinceFirstLaunch parses.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
        return formatter.format(calendar.getTime());
    }

    /**
     * Uses today as the first-launch date when none was saved, which gives "0". It does not save
     * the date itself. The difference is cut to whole days, so a date saved three days earlier
     * gives "3".
     */
    public static String getDaysSinceFirstLaunch() {

        String currentDate = getCurrentDate();
        String firstLaunchDate = Utility.readData("firstLaunchDate", currentDate);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = sdf.parse(firstLaunchDate);
            date2 = sdf.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }

        long getDiff = date2.getTime() - date1.getTime();
        long getDaysDiff = TimeUnit.DAYS.convert(getDiff, TimeUnit.MILLISECONDS);
        return String.valueOf(getDaysDiff);
    }

    /**
     * firstInstallTime in epoch milliseconds as a string, or "" on failure.
     */
    public static String getInstallTime() {
        try {
            return ((Context)ExtensionManager.context).getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime+"";
        } catch (Exception e) {
          return "";
        }
    }
    /**
     * True when the active network is Wi-Fi, whether or not it reports connected. Errors give
     * false.
     */
    public static boolean isWiFiConnected() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) ExtensionManager.context).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                isConnected = true;
        } catch (Exception e) {

        }
        return isConnected;
    }

    /**
     * Returns null until _init or the first four-argument getStringResponseFromServer call creates
     * the dictionary.
     */
    public static DictionaryKeyValue getNetworkDictionary() {
        return networkDictionary;
    }

    /**
     * Clears both game stores named the same way as in getClientPreferencesData and commits
     * synchronously. The XML files stay on disk.
     */
    public static void deletePreferenceFile() {
        String appName = getAppName();
        appName = appName.replace(" ", "_");
        String preferenceName = "com.taltavik." + appName;
        ((Context)ExtensionManager.context).getSharedPreferences(preferenceName, Activity.MODE_PRIVATE).edit().clear().commit();
        ((Context)ExtensionManager.context).getSharedPreferences("com.taltavik.game", Activity.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * True only for a 32-character string that splits on "-" into exactly four parts, with an
     * 8-character first part and a 12-character last part.
     */
    public static boolean isUUIDString(String string) {
        if (string == null) return false;
        if (string.length() == 32) {
            String []result = string.split("-");
            if(result!=null && result.length==4){
                if(result[0].length() == 8 && result[3].length() == 12){
                    return true;
                }else {
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    private static void getQuery() {
    }

}
