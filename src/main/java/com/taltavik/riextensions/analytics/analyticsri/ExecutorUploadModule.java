/*
 * Uploads batched analytics data on one background thread, either posting the first chunk at once
 * or deferring it to WorkManager jobs. upload queues sendPostData, which takes the bucket from
 * RIAnalyticsAgent, cuts one chunk and cancels jobs tagged "ri_analytics" and
 * "ri_analytics_reliable". If the last upload was too recent it schedules delayed jobs and stops.
 * Otherwise it schedules backup jobs, posts the chunk, and on an "ok" reply cancels the backups
 * and reports the decoded chunk as uploaded. The last upload time is persisted so the throttle
 * window survives restarts.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {
    private boolean NO_STUB_IGNORE = false;
    private static final String LAST_UPLOAD_TIME = "lastUploadTimeForAnalytics";
    private final ExecutorService networkService;
    /**
     * Milliseconds of the last post attempt; starts at 0 when nothing is stored, which makes the
     * first request count as long overdue.
     */
    private long lastUploadTime;

    public ExecutorUploadModule() {
        networkService = Executors.newSingleThreadExecutor();
        // A stored value that is not a decimal number makes this constructor throw
        // NumberFormatException.
        lastUploadTime = Long.parseLong(RIAnalyticsHelper.readData(LAST_UPLOAD_TIME, "0"));
    }

    @Override
    public void onDataUploaded(String data, boolean isFailedData) {
        RIAnalyticsAgent.onDataUploaded(data, isFailedData);
    }

    @Override
    public void upload() {
        // The single-thread executor runs upload requests one at a time in the order they were
        // submitted.
        networkService.submit(new Runnable() {
            boolean NO_STUB_IGNORE = false;

            @Override
            public void run() {
                try {
                    sendPostData();
                } catch (Exception e) {
                    RIAnalyticsDebug.print("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    private synchronized void sendPostData() {
        long initTimeofRequest = System.currentTimeMillis();
        RIAnalyticsDebug.print("Received upload request..." + initTimeofRequest, "ExecutorUploader");
        int scheduleDelay = AppInitializeConfig.getInstance().getWorkManagerDelay();
        int delayBetweenReports = AppInitializeConfig.getInstance().getWorkManagerGap();
        long maxTimeToTriggerUpload = AppInitializeConfig.getInstance().getMaxTimeBetweenAnalyticsUploadInSeconds();
        // Seconds since the last post. A negative result, from a clock moved backwards, is treated
        // as the full window, giving a zero difference below so the post goes ahead.
        long lastUploadBefore = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        if (lastUploadBefore < 0) {
            lastUploadBefore = maxTimeToTriggerUpload;
        }
        String dataToUpload = RIAnalyticsAgent.createUploadBucket();
        if (dataToUpload.length() == 0) {
            RIAnalyticsDebug.print("Nothing to upload...returning", "ExecutorUploader");
            return;
        }
        // The limit of 1 chunk means only the first chunk is posted here; the rest stays for later
        // requests or the worker jobs.
        String[] chunks = RIAnalyticsAgent.getStringToUploadInChunks(dataToUpload, AppInitializeConfig.getInstance().getUploadSizeInBytes(), 1);
        DictionaryKeyValue dictionary = RIAnalyticsHelper.getPostParameters();
        String parameterString = RIAnalyticsHelper.getParametersAsString(dictionary);
        String firstChunk = chunks[0];
        if (firstChunk == null) {
            RIAnalyticsDebug.print("No Data to upload...", "ExecutorUploader");
            return;
        }
        try {
            // Cancelling first leaves only the jobs scheduled in this call.
            WorkManagerHelper.cancelAllWorkManagerJobs("ri_analytics_reliable");
            WorkManagerHelper.cancelAllWorkManagerJobs("ri_analytics");
            long timeDifference = maxTimeToTriggerUpload - lastUploadBefore;
            // Defers when the window has not elapsed and the chunk fits under the upload size.
            // Example: max 120 s, last post 30 s ago, gives a difference of 90, so the chunk is
            // deferred.
            if (timeDifference > 0 && firstChunk.getBytes().length < AppInitializeConfig.getInstance().getUploadSizeInBytes()) {
                // The extra failed-upload delay is added to the remaining window; with 90 s left
                // and a 30 s delay the jobs start after 120 s. These jobs carry both tags.
                long delayAutoReschedule = timeDifference + AppInitializeConfig.getInstance().getFailedUploadAutoScheduleDelay();
                RIAnalyticsDebug.print("Scheduling auto remaining data dump after " + delayAutoReschedule + "s" + ", dataToUpload is :" + firstChunk, "RIAnalyticsAgent");
                scheduleUploadViaWorker(firstChunk, dataToUpload, delayAutoReschedule, delayBetweenReports, parameterString, "ri_analytics_reliable", "ri_analytics");
                RIAnalyticsDebug.print("Can Schedule Actual Upload after " + timeDifference + "s" + ", dataToUpload is :" + firstChunk, "RIAnalyticsAgent");
                return;
            }
            try {
                // Backup jobs tagged only "ri_analytics", so an "ok" reply below can cancel them
                // while the direct post proceeds.
                scheduleUploadViaWorker(firstChunk, dataToUpload, scheduleDelay, delayBetweenReports, parameterString, "ri_analytics");
            } catch (Exception e) {
                RIAnalyticsDebug.print("Exception in scheduling workers...", "ExecutorUploader", "Error");
                e.printStackTrace();
            }
            // Marked before posting, so a failed post still restarts the throttle window and
            // leaves the backup jobs to deliver the data.
            markUploadTime();
            RIAnalyticsDebug.print("Uploading :-" + firstChunk.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            dictionary.put("data", firstChunk);
            dictionary.put("requestSource", "executor");
            dictionary.put("requestTime", "" + System.currentTimeMillis());
            dictionary.put("scheduleTime", "" + System.currentTimeMillis());
            dictionary.put("simplifiedJSONResponse", "true");
            String postData = RIAnalyticsHelper.getParametersAsString(dictionary);
            String response = RIAnalyticsHelper.getStringResponseFromServer(getURL(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), postData, "POST");
            RIAnalyticsDebug.print("Received Response:-" + response, "ExecutorUploader");
            if (response != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("response")) {
                        // Only an exact "ok" counts as success; any other reply, an error or a
                        // null response keeps the backup jobs scheduled.
                        if (jsonResponse.getString("response").equals("ok")) {
                            WorkManagerHelper.cancelAllWorkManagerJobs("ri_analytics");
                            // The chunk is Base64-decoded before being reported to the agent.
                            onDataUploaded(RIAnalyticsAgent.encoderBase64.decodeBase64(firstChunk), false);
                        }
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.print("Response not valid");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.print("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.print("Finished upload request..." + initTimeofRequest, "ExecutorUploader");
    }

    /**
     * Job data must fit in 9728 bytes minus the parameter string; if the parameters alone reach
     * that limit nothing is scheduled. Example: 728-byte parameters leave 9000; a 12000-byte chunk
     * makes the whole bucket be re-cut into up to getMaxWorkManagerJobs chunks, and with a 60 s
     * delay and 10 s gap the jobs start at 60, 70, 80 s.
     */
    private void scheduleUploadViaWorker(String firstChunk, String dataToUpload, long scheduleDelay, long delayBetweenReports, String parameterString, String... tags) {
        int spaceAvailableForAnalytics = 9728;
        int spaceRequiredForOtherParameters = spaceAvailableForAnalytics - parameterString.getBytes().length;
        if (spaceRequiredForOtherParameters > 0) {
            if (firstChunk.getBytes().length > spaceRequiredForOtherParameters) {
                String[] chunks = RIAnalyticsAgent.getStringToUploadInChunks(dataToUpload, spaceRequiredForOtherParameters, AppInitializeConfig.getInstance().getMaxWorkManagerJobs());
                for (int i = 0; i < chunks.length; i++) {
                    WorkManagerHelper.scheduleWorkManagerJob(chunks[i], parameterString, scheduleDelay + (i * delayBetweenReports), getURL(), tags);
                }
            } else {
                WorkManagerHelper.scheduleWorkManagerJob(firstChunk, parameterString, scheduleDelay, getURL(), tags);
            }
        }

    }

    private void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        // Persisted as a decimal string so the constructor can parse it on the next start.
        RIAnalyticsHelper.saveData(LAST_UPLOAD_TIME, "" + lastUploadTime);
    }

    @Override
    public String getURL() {
        return AppInitializeConfig.getInstance().getAnalyticsURL();
    }
}
