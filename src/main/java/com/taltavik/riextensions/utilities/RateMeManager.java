/*
 * Runs the Google Play in-app review flow. init resets the static state and registers a listener
 * instance. cacheRateMeInfo fetches a ReviewInfo once per init, and showRateMeDialogue launches
 * the review with it. The work and each completion callback go through one single-thread executor,
 * so the review fields are written in order. The caller hears through rateMeDialogueListener
 * whenever a request ends, and a focus loss shortly after a launch is logged as an analytics
 * impression.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RateMeManager  implements LifeCycleEventListener {

    public static ReviewManager manager = null;
    /**
     * Volatile because the executor thread writes it and isRateMeReady reads it on the caller's
     * thread.
     */
    public static volatile ReviewInfo reviewInfo = null;

    /**
     * Set before the fetch completes, so after a failed fetch no retry happens until init runs
     * again.
     */
    private static boolean isCachingCalled = false;
    /**
     * True only from launchReviewFlow until its completion. onFocusChanged reads it to tell
     * whether a focus loss came from the review dialog.
     */
    private static volatile boolean checkPauseCall = false;
    private static volatile long lastCallRequest = 0l;

    public static ExecutorService executorService = null ;

    public static RateMeDialogueListener rateMeDialogueListener;


    /**
     * Must run before the other methods, since they submit to executorService, which is null until
     * now. Each call adds a new RateMeManager instance to ExtensionManager.listeners.
     */
    public static void init() {
        manager = null;
        reviewInfo = null;
        isCachingCalled = false;
        if(executorService!=null)
            executorService.shutdown();

        executorService = Executors.newSingleThreadExecutor();
        checkPauseCall = false;
        ExtensionManager.listeners.add(new RateMeManager());
    }

    public static void cacheRateMeInfo() {

        if (isCachingCalled)
            return;
        isCachingCalled = true;

         executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (manager == null)
                    manager = ReviewManagerFactory.create((Context) ExtensionManager.context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // Task listeners run on the main thread, so the result is passed back to
                        // the executor to keep writes to reviewInfo on one thread.
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (task.isSuccessful()) {
                                    reviewInfo = task.getResult();
                                    logRateMe("Successful rateMe cached ");
                                } else {
                                    logRateMe("ERROR " + ((ReviewException) task.getException()).getErrorCode());
                                    reviewInfo = null;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public static boolean isRateMeReady() {
        return reviewInfo != null;
    }

    /**
     * Never waits for the fetch. The first call only starts caching and reports a dismissal, so a
     * later call, made after the fetch succeeds, is what shows the dialog.
     */
    public static void showRateMeDialogue() {

        if (!isCachingCalled) {
            RateMeManager.cacheRateMeInfo();
            if (rateMeDialogueListener != null)
                rateMeDialogueListener.onDialogueDismissed();
            return;
        }

        if (!isRateMeReady()) {
            if (rateMeDialogueListener != null)
                rateMeDialogueListener.onDialogueDismissed();
            return;
        }
         executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Checked again on the executor thread, because init may have cleared reviewInfo
                // after the check above.
                if (reviewInfo != null) {
                    Task<Void> flow = manager.launchReviewFlow((Activity) ExtensionManager.context, reviewInfo);
                    // Records the launch time and sets checkPauseCall, so onFocusChanged can
                    // connect a following focus loss to this launch.
                    lastCallRequest = System.currentTimeMillis();
                    checkPauseCall = true;
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    logRateMe("task " + task.isSuccessful());
                                    if (task.getException() != null)
                                        logRateMe("getException " + task.getException());
                                    // Ends impression tracking and notifies the listener whether
                                    // the task succeeded or failed.
                                    checkPauseCall = false;

                                    if (rateMeDialogueListener != null)
                                        rateMeDialogueListener.onDialogueDismissed();
                                }
                            });
                        }
                    });
                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            System.currentTimeMillis();
                        }
                    });
                }
            }
        });
    }

    private static void logRateMe(String msg) {
        Debug.print("RATE_ME " + msg);
    }

     @Override
    public void onFocusChanged(boolean isInFocus) {
        // Counts an impression only when focus is lost while a launch is pending and within
        // listenForRateMEImpressionTimer milliseconds of it. With a timer of 3000, a launch at
        // 10000 and a focus loss at 11500 give 1500 <= 3000, so the event is logged.
        if(!isInFocus && checkPauseCall) {
            if(System.currentTimeMillis()  - lastCallRequest<= AppInitializeConfig.getInstance().listenForRateMEImpressionTimer) {
                try {
                    AnalyticsManager.logExtensionEvent("ri_RateAppGPImpression", new DictionaryKeyValue(), false);
                } catch (Exception e) {
                    Debug.print("Error while logging event");
                }
            }
        }
        // Cleared on every focus change, so only the first focus event after a launch can count.
        checkPauseCall = false;
    }



    @Override
    public void onResume(Object extras) {

    }

    @Override
    public void onExit(Object extras) {

    }


    @Override
    public void onPause(Object extras) {

    }

    @Override
    public void onBackKey(Object extras) {

    }



    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }
}
