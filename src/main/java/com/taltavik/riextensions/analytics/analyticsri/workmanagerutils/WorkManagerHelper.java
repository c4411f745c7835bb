/*
 * Schedules, inspects and cancels AnalyticsUploadWorker jobs through WorkManager, using the
 * application context held by ExtensionManager. scheduleWorkManagerJob first asks
 * getFreeWorkerCount whether the configured job limit leaves room, then packs the payload,
 * endpoint, form parameters and timeouts into the worker's input data. init passes the outputs of
 * succeeded jobs tagged ri_analytics to RIAnalyticsAgent.setCompletedWork and prunes finished
 * work, while getDataFromEnqueuedWorkers turns the payloads of succeeded and running jobs into
 * event IDs. Every WorkManager query blocks on the future's get, so these calls wait for the work
 * database.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkManagerHelper
{
    /**
     * Input and output keys shared with AnalyticsUploadWorker; changing one side alone breaks the
     * hand-off.
     */
    private static final String DATA = "DATA";
    private static final String URL = "URL";
    private static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
    private static final String RESPONSE_READ_TIMEOUT = "RESPONSE_READ_TIMEOUT";
    private static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    public static final String ANALYTICS_WORKER_TAG = "ri_analytics";
    public static final String DELAYED_ANALYTICS_WORKER_TAG = "ri_analytics_reliable";

    /**
     * Collects the output of succeeded workers into the agent's completed work
     * and prunes finished work.
     */
    public static void init()
    {
        // The output of a succeeded job can be "Failed", because the worker reports success even
        // when the upload fails, so this list mixes payloads and failure markers.
        ArrayListTyped<String> completedWork = new ArrayListTyped<>();
        try
        {
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag(ANALYTICS_WORKER_TAG).get();
            for (int i = 0; i < workInfoList.size(); i++)
            {
                // The per-entry try keeps one unreadable WorkInfo from stopping the rest of the
                // scan.
                try
                {
                    WorkInfo workInfo = workInfoList.get(i);
                    if (workInfo.getState().equals(WorkInfo.State.SUCCEEDED))
                    {
                        completedWork.addElement(workInfo.getOutputData().getString(DATA));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Reached only if the query succeeded; on failure the agent's completed work is left
            // untouched and nothing is pruned.
            RIAnalyticsAgent.setCompletedWork(completedWork);
            // Pruning removes eligible finished records, so outputs already handed over can drop
            // out of later scans.
            WorkManager.getInstance((Context) ExtensionManager.context).pruneWork();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Collects the payloads of succeeded jobs from their output and of running jobs from the
     * progress the worker set, and leaves out jobs that are still enqueued. It joins them through
     * RIAnalyticsAgent.getDataFromList and splits the result on newlines. Each line longer than
     * one character is parsed as a JSON object and mapped to its event ID; a line that fails
     * parsing is skipped. Any outer error yields an empty list.
     */
    public static ArrayListTyped<String> getDataFromEnqueuedWorkers()
    {
        try
        {
            ArrayListTyped<String> userData = new ArrayListTyped<>();
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag(ANALYTICS_WORKER_TAG).get();
            for (int i = 0; i < workInfoList.size(); i++)
            {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState().equals(WorkInfo.State.SUCCEEDED))
                {
                    RIAnalyticsDebug.print("succeeded Worker, Data is " + workInfo.getOutputData().getString(DATA), "WorkManagerHelper");
                    userData.addElement(workInfo.getOutputData().getString(DATA));
                }
                else if (workInfo.getState().equals(WorkInfo.State.RUNNING))
                {
                    RIAnalyticsDebug.print("Running Worker, Data is " + workInfo.getProgress().getString(DATA), "WorkManagerHelper");
                    userData.addElement(workInfo.getProgress().getString(DATA));
                }
            }
            String data = RIAnalyticsAgent.getDataFromList(userData);
            String dataObjects[] = data.split("\n");

            ArrayListTyped<String> eventIds = new ArrayListTyped<>();
            int j = 0;
            while (j < dataObjects.length)
            {
                try
                {
                    String object = dataObjects[j];
                    if (object.length() > 1)
                    {
                        RIAnalyticsDebug.print("Adding Event to transit list = " + object, "WorkManagerHelper");
                        String eventID = RIAnalyticsAgent.getEventIDFromJSON(new JSONObject(object));
                        eventIds.addElement(eventID);
                    }
                }
                catch (Exception workEx)
                {
                    workEx.printStackTrace();
                }
                j++;
            }
            return eventIds;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new ArrayListTyped<>();
    }

    /**
     * Returns false only when no worker slot is free. A null payload returns true with nothing
     * scheduled, and an exception during enqueue is logged and still returns true. The slot check
     * counts only jobs tagged ri_analytics, whatever tags this request receives.
     */
    public static boolean scheduleWorkManagerJob(String userData, String urlRequest, long delayInSeconds, String url, String... tags)
    {
        if (userData == null)
        {
            return true;
        }

        try
        {
            int availableWorkerCount = getFreeWorkerCount();
            if (availableWorkerCount <= 0)
            {
                RIAnalyticsDebug.print("Max Worker Limit Reached...", "WorkManagerHelper");
                return false;
            }

            //Constraints for network
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);
            // SCHEDULE_TIME is the enqueue time in epoch milliseconds as a string; the timeouts
            // come from AppInitializeConfig.
            requestBuilder.setInputData(new Data.Builder().putString(SCHEDULE_TIME, System.currentTimeMillis() + "").putString(URL, url)
                    .putString(DATA, "" + userData).putString(REQUEST_PARAMS, urlRequest).putInt(CONNECTION_TIMEOUT, AppInitializeConfig.getInstance().getResponseConnectionTimeout())
                    .putInt(RESPONSE_READ_TIMEOUT, AppInitializeConfig.getInstance().getResponseReadTimeout()).build());


            for (int i = 0; i < tags.length; i++)
            {
                requestBuilder.addTag(tags[i]);
            }
            // The job waits delayInSeconds and then also waits for a connected network before it
            // can run.
            OneTimeWorkRequest request = requestBuilder.setConstraints(constraints).setInitialDelay(delayInSeconds, TimeUnit.SECONDS).build();
            WorkManager.getInstance((Context) ExtensionManager.context).enqueue(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Cancels every job under the tag that is not currently running, so an upload in progress is
     * allowed to finish.
     */
    public static void cancelAllWorkManagerJobs(String tag)
    {
        try
        {
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag(tag).get();
            for (int i = 0; i < workInfoList.size(); i++)
            {
                try
                {
                    WorkInfo workInfo = workInfoList.get(i);
                    if (!workInfo.getState().equals(WorkInfo.State.RUNNING))
                    {
                        WorkManager.getInstance((Context) ExtensionManager.context).cancelWorkById(workInfo.getId());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts the jobs tagged ri_analytics that are ENQUEUED or RUNNING and subtracts them from the
     * configured maximum, floored at zero. With a maximum of 5, three enqueued jobs and one
     * running job give 1; with a maximum of 2 and three jobs in use, the result is 0. If the query
     * fails, the counts stay 0 and the full maximum is returned.
     */
    public static int getFreeWorkerCount()
    {
        int runningWorkers = 0;
        int enqueuedWorkers = 0;
        int totalUsedWorkers = 0;
        ListenableFuture<List<WorkInfo>> workInfoFuture = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag(ANALYTICS_WORKER_TAG);

        try
        {

            List<WorkInfo> workInfoList = workInfoFuture.get();
            for (int i = 0; i < workInfoList.size(); i++)
            {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState().equals(WorkInfo.State.ENQUEUED))
                {
                    enqueuedWorkers++;
                    totalUsedWorkers++;
                }
                else if (workInfo.getState().equals(WorkInfo.State.RUNNING))
                {
                    runningWorkers++;
                    totalUsedWorkers++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        RIAnalyticsDebug.print("Running Workers " + runningWorkers + " Enqueued Workers " + enqueuedWorkers, "WorkManagerHelper");
        return Math.max(0, AppInitializeConfig.getInstance().getMaxWorkManagerJobs() - totalUsedWorkers);
    }

    /**
     * Removes from the extension preferences every entry whose key Utility.isUUIDString accepts,
     * then prints the elapsed milliseconds.
     */
    public static void clearErrorKeys()
    {
        try
        {

            long start = System.currentTimeMillis();
            ArrayList keysToRemove = new ArrayList();
            SharedPreferences prefs = Utility.getExtensionPrefs();
            Map<String, Object> keys = new HashMap<String, Object>();
            // Iterates a copy of the preferences and collects keys before removing them, so
            // Storage.removeData never changes the map being walked.
            keys.putAll(prefs.getAll());

            for (Map.Entry<String, Object> entry : keys.entrySet())
            {
                String key = entry.getKey();
                if (entry != null && entry.getKey() != null && Utility.isUUIDString(key))
                {
                    keysToRemove.add(key);
                }
            }
            for (int i = 0; i < (keysToRemove.size()); i++)
            {
                Storage.removeData((String) keysToRemove.get(i));
            }
            long end = System.currentTimeMillis();
            System.out.println("CLEAR_TIME>>" + (end-start));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
