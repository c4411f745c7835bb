/* Stand-in for Flurry Analytics' FlurryAgent: sessions, events and payments are dropped, nothing is sent. */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class FlurryAgent
{
    private FlurryAgent() {}

    public static class Builder
    {
        public Builder withLogEnabled(boolean logEnabled) { return this; }

        public Builder withConsent(FlurryConsent consent) { return this; }

        public Builder withCaptureUncaughtExceptions(boolean capture) { return this; }

        public Builder withContinueSessionMillis(long millis) { return this; }

        public Builder withLogLevel(int logLevel) { return this; }

        public void build(Context context, String apiKey) {}
    }

    public static void setAge(int age) {}

    public static void setUserId(String userId) {}

    public static void onStartSession(Context context) {}

    public static void onEndSession(Context context) {}

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {}

    public static void endTimedEvent(String eventId) {}

    public static void logPayment(String productName, String productId, int quantity, double price, String currency, String transactionId, Map<String, String> params) {}

    public static void logPayment(int resultCode, Intent data, Map<String, String> params) {}

    public static void onError(String errorId, String message, Throwable exception) {}
}
