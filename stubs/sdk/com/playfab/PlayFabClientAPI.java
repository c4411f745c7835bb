/*
 * Stand-in for the PlayFab client SDK's PlayFabClientAPI. No server is reached: every call answers
 * at once with a ConnectionError, as the SDK does when it cannot connect.
 */
package com.playfab;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PlayFabClientAPI
{
    private PlayFabClientAPI() {}

    private static <RT> PlayFabErrors.PlayFabResult<RT> noConnection()
    {
        PlayFabErrors.PlayFabError error = new PlayFabErrors.PlayFabError();
        error.httpCode = 400;
        error.httpStatus = "BadRequest";
        error.pfErrorCode = PlayFabErrors.PlayFabErrorCode.ConnectionError;
        error.errorMessage = "No connection to the PlayFab server";
        PlayFabErrors.PlayFabResult<RT> result = new PlayFabErrors.PlayFabResult<>();
        result.Error = error;
        return result;
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> LoginWithAndroidDeviceID(PlayFabClientModels.LoginWithAndroidDeviceIDRequest request)
    {
        return noConnection();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.ExecuteCloudScriptResult> ExecuteCloudScript(PlayFabClientModels.ExecuteCloudScriptRequest request)
    {
        return noConnection();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult> GetTitleData(PlayFabClientModels.GetTitleDataRequest request)
    {
        return noConnection();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> ValidateGooglePlayPurchase(PlayFabClientModels.ValidateGooglePlayPurchaseRequest request)
    {
        return noConnection();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.AndroidDevicePushNotificationRegistrationResult> AndroidDevicePushNotificationRegistration(PlayFabClientModels.AndroidDevicePushNotificationRegistrationRequest request)
    {
        return noConnection();
    }

    public static FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.WriteEventResponse>> WritePlayerEventAsync(final PlayFabClientModels.WriteClientPlayerEventRequest request)
    {
        return new FutureTask<>(new Callable<PlayFabErrors.PlayFabResult<PlayFabClientModels.WriteEventResponse>>()
        {
            public PlayFabErrors.PlayFabResult<PlayFabClientModels.WriteEventResponse> call()
            {
                return noConnection();
            }
        });
    }
}
