/* Stand-in for Firebase Crashlytics: log lines and recorded exceptions are dropped, nothing is sent. */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    public void log(String message)
    {
    }

    public void recordException(Throwable throwable)
    {
    }
}
