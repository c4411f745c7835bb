package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The purpose of this class is to allow user to login to playfab server
 */
class PlayFabLoginUtility {

	private static boolean isLoggedIn;
	
	protected static void init() {
		
		// Every init clears the login state, so a new loginUser call is needed before events are
		// sent.
		isLoggedIn = false; 
	}

	/** Login to PlayFab using the device id */
	public static void loginUser() {

		PlayFabClientModels.LoginWithAndroidDeviceIDRequest request = new PlayFabClientModels.LoginWithAndroidDeviceIDRequest();
		request.AndroidDeviceId = Utility.getDeviceUID();
		// With CreateAccount set, the first login from a device creates the player account.
		request.CreateAccount = true;

		// The result comes back directly, so the caller waits for the login round trip.
		PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> loginSuccessResponse =  PlayFabClientAPI.LoginWithAndroidDeviceID(request);

		if(loginSuccessResponse != null && loginSuccessResponse.Result != null) {

			onLoginSuccess();

		}else if(loginSuccessResponse != null && loginSuccessResponse.Error != null){
			PlayFabManager.getInstance().LogPlayFabError(loginSuccessResponse);
			onLoginFailure();
		}else{
			onLoginFailure();
		}
	}

	/** On successful login callback */
	private static void onLoginSuccess() {

		PlayFabManager.d("Login Successful");
		isLoggedIn = true;
		// The "success" marker makes the manager register any push token stored before login.
		PlayFabManager.registerForPushNotification("success");

	}

	/** is logged in */
	protected static boolean isLoggedIn() {
		return isLoggedIn;
	}

	/** On Login falure */
	private static void onLoginFailure() {
		PlayFabManager.d("Login Failure");
	}

}
