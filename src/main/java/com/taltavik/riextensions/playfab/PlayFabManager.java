/*
 * Decides from remote configuration whether PlayFab runs, then sets the title ID, logs in and
 * registers a push token. initStatic must run before init: it clears the stored token and computes
 * isEnabled, and while reading the config it loads the event include and exclude filters into
 * PlayFabAnalyticsUtility. init resets the instance, login and cloud script state; when enabled it
 * sets the title ID and logs in synchronously, then reports success or failure to InitTracker. A
 * push token that arrives before login is held until the login success path calls
 * registerForPushNotification with "success".
 */
package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.playfab.PlayFabSettings;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayFabManager {

	private static PlayFabManager instance;
	private static boolean isEnabled = false;
	/**
	 * Only ever set to true, so it takes effect for later initStatic and init calls.
	 */
	private static boolean disablePlayfab = false;
	private static String pushToken;

	private boolean isInitialized =  false;

	public static void initStatic() {
		resetToken();
		isEnabled =  _isEnabled();
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static void init() {

		// A fresh instance starts with isInitialized false on every init.
		instance = null;
		PlayFabLoginUtility.init();
		PlayFabCloudScript.init();

		// A disabled module is still reported as a successful init; title setup and login are
		// skipped.
		if(!isEnabled()) {
			InitTracker.onModuleInitSuccessful(PlayFabManager.class.getSimpleName());
			return;
		}

		try {
			getInstance().initialize();
			InitTracker.onModuleInitSuccessful(PlayFabManager.class.getSimpleName());

		} catch(Exception e) {
			InitTracker.onModuleFailedToInit(PlayFabManager.class.getSimpleName());
			e.printStackTrace();
		}
	}

	public static PlayFabManager getInstance() {
		if(instance == null)
			instance = new PlayFabManager();
		return instance;
	}

	public static boolean isInitialized() {
		return getInstance().isInitialized;
	}

	private void initialize() {

		d("Initializing PlayFabManager");

		// If disablePlayfab was set after initStatic, nothing happens here, isInitialized stays
		// false, and init still reports success.
		if(!disablePlayfab) {

			Object obj = ExtensionManager.idsDictionary.get("playFabTitleId", null);

			if (obj == null) {
				this.isInitialized = false;
				return;
			}

			PlayFabSettings.TitleId = ExtensionManager.idsDictionary.get("playFabTitleId", null).toString();
			onInitialized();
		}
	}

	public static void disablePlayfab() {
		disablePlayfab = true;
	}

	private void onInitialized() {
		this.isInitialized = true;
		PlayFabLoginUtility.loginUser();
	}

	/**
	 * Only the string "true", in any case, enables the module, because Boolean.parseBoolean gives
	 * false for "yes" or "1". A missing "enablePlayfab" key also gives false.
	 */
	private static boolean _isEnabled() {

		boolean AndroidInitEnabled  = false;

		try {
			if(disablePlayfab || ExtensionManager.idsDictionary.get("playFabTitleId", null) == null )
				return false;

			JSONObject initJsonObj = AppInitializeConfig.getInstance().getInitializeConfig();
			if (initJsonObj != null) {

				if (initJsonObj.has("enablePlayfab") && !initJsonObj.isNull("enablePlayfab"))
					AndroidInitEnabled = Boolean.parseBoolean(initJsonObj.getString("enablePlayfab"));
				
				// Filters load whatever enablePlayfab says; the add methods skip duplicates, so
				// repeated initStatic calls don't add entries twice.
				if(initJsonObj.has("event_filter") && !initJsonObj.isNull("event_filter")) {
					
					JSONObject obj = initJsonObj.getJSONObject("event_filter");
					
					if(obj.has("includedEvents") && !obj.isNull("includedEvents")) {
						JSONArray jsonArray = obj.getJSONArray("includedEvents");
						for(int i = 0; i < jsonArray.length(); i++) {
							PlayFabAnalyticsUtility.addEventsToIncludedList(jsonArray.getString(i));
						}	
					}
					if(obj.has("excludedEvents") && !obj.isNull("excludedEvents")) {
						JSONArray jsonArray = obj.getJSONArray("excludedEvents");
						for(int i = 0; i < jsonArray.length(); i++) {
							PlayFabAnalyticsUtility.addEventsToExcludedList(jsonArray.getString(i));
						}
					}
				}
			}

		}catch (Exception e) {
			// On any exception the previous isEnabled value is returned, which is false on a first
			// call; filters added before the failure stay in place.
			return isEnabled;	
		}
		return AndroidInitEnabled;
	}

	public static boolean isLoggedIn() {
		return PlayFabLoginUtility.isLoggedIn();
	}

	public static void resetToken() {
		pushToken = null;
	}

	/** Register for push notification
	 * @param token push token, or "success" once the login succeeded */
	public static void registerForPushNotification(final String token) {

		// Before login a real token is only stored, and the "success" marker does nothing.
		if(!isLoggedIn()) {
			if(!token.equalsIgnoreCase("success"))
				pushToken = token;
			return;
		}

		// a token received after login replaces the stored one
		if(!token.equalsIgnoreCase("success"))
			pushToken = token;

		// Registration runs on its own thread, so the caller, including the login path, does not
		// wait for it.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				registerForPushNotificationInternal();
			}
		});
		t.start();
	}

	/** Private register for push notification with the stored push token */
	private static void registerForPushNotificationInternal() {

		// With only "success" and no stored token, nothing is sent.
		if(pushToken!= null) {
			try {

				PlayFabClientModels.AndroidDevicePushNotificationRegistrationRequest request = 
						new PlayFabClientModels.AndroidDevicePushNotificationRegistrationRequest();

				request.DeviceToken = pushToken;
				request.ConfirmationMessage = "Push Notification Registration - Success"; 
				request.SendPushNotificationConfirmation = true;

				PlayFabClientAPI.AndroidDevicePushNotificationRegistration(request);
			}catch (Exception e) {

			}
		}
	}

	/** Global log message
	 * @param message */
	protected static void d(String message) {
		Debug.print("<<PlayFab>> "+message);
	}

	/** Logs the error of a PlayFab result
	 * @param result 
	 * @return the logged message, or null if there is no error */
	protected <RT> String LogPlayFabError(PlayFabErrors.PlayFabResult<RT> result) {

		if (result == null || result.Error == null)
			return null;

		String logString = "";
		if (result.Error.errorMessage != null)
			logString += result.Error.errorMessage;
		if (result.Error.errorDetails != null) {
			// Each detail key maps to a list of messages, and each message adds one "key: message"
			// line. For example, "Invalid input" with {"TitleId": ["missing"]} gives "Invalid
			// input\nTitleId: missing".
			for (Map.Entry entry : result.Error.errorDetails.entrySet()) {
				for (String error : (List<String>)entry.getValue()) {
					logString += "\n" + (String)entry.getKey() + ": " + error;
				}
			}
		}

		d(logString);
		return logString;
	}

}
