/* Stand-in for the PlayFab client SDK's PlayFabErrors: a call's result or its error. */
package com.playfab;

import java.util.List;
import java.util.Map;

public class PlayFabErrors
{
    public enum PlayFabErrorCode
    {
        Success,
        ConnectionError
    }

    public static class PlayFabError
    {
        public int httpCode;
        public String httpStatus;
        public PlayFabErrorCode pfErrorCode;
        public String errorMessage;
        public Map<String, List<String>> errorDetails;
    }

    public static class PlayFabResult<RT>
    {
        public RT Result;
        public PlayFabError Error;
    }
}
