/*
 * Stand-in for Play In-App Review's ReviewManagerFactory. The manager it makes answers like a
 * review flow the Play Store chose not to show: the request succeeds and the flow completes at once
 * with nothing shown and nothing sent (the real API never tells whether the user reviewed).
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory
{
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context)
    {
        return new ReviewManager()
        {
            public Task<ReviewInfo> requestReviewFlow()
            {
                return Tasks.forResult((ReviewInfo) new ReviewInfo() {});
            }

            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
            {
                return Tasks.forResult(null);
            }
        };
    }
}
