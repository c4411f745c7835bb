/* Stand-in for the PlayFab client SDK's PlayFabClientModels: the requests and results the code uses. */
package com.playfab;

import java.util.ArrayList;
import java.util.Map;

public class PlayFabClientModels
{
    public static class LoginWithAndroidDeviceIDRequest
    {
        public String AndroidDeviceId;
        public Boolean CreateAccount;
    }

    /**
     * This class has no fields here, unlike the SDK's LoginResult, which carries values such as
     * PlayFabId and SessionTicket.
     */
    public static class LoginResult
    {
    }

    public static class ExecuteCloudScriptRequest
    {
        public String FunctionName;
        public Boolean GeneratePlayStreamEvent;
    }

    public static class ExecuteCloudScriptResult
    {
        public Object FunctionResult;
    }

    /**
     * This class has no Keys list here, unlike the SDK's request.
     */
    public static class GetTitleDataRequest
    {
    }

    public static class GetTitleDataResult
    {
        public Map<String, String> Data;
    }

    public static class CatalogItem
    {
    }

    public static class PurchaseReceiptFulfillment
    {
    }

    public static class ValidateGooglePlayPurchaseRequest
    {
        public String CatalogVersion;
        public String CurrencyCode;
        public Long PurchasePrice;
        public String ReceiptJson;
        public String Signature;
    }

    public static class ValidateGooglePlayPurchaseResult
    {
        public ArrayList<PurchaseReceiptFulfillment> Fulfillments;
    }

    public static class WriteClientPlayerEventRequest
    {
        public String EventName;
        public Map<String, Object> Body;
    }

    public static class WriteEventResponse
    {
    }

    public static class AndroidDevicePushNotificationRegistrationRequest
    {
        public String DeviceToken;
        public String ConfirmationMessage;
        public Boolean SendPushNotificationConfirmation;
    }

    public static class AndroidDevicePushNotificationRegistrationResult
    {
    }
}
