/*
 * Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks. With no link service to resolve a
 * launch link, an app never has a pending link (the task succeeds with null).
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks
{
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {}

    public static FirebaseDynamicLinks getInstance()
    {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent)
    {
        return Tasks.forResult(null);
    }

    public DynamicLink.Builder createDynamicLink()
    {
        return new DynamicLink.Builder();
    }
}
