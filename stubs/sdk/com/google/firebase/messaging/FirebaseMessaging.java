/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. With no messaging server, a token
 * request and topic changes fail as they do offline (SERVICE_NOT_AVAILABLE).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInitEnabled = true;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable)
    {
        autoInitEnabled = enable;
    }

    public Task<String> getToken()
    {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> subscribeToTopic(String topic)
    {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> unsubscribeFromTopic(String topic)
    {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
