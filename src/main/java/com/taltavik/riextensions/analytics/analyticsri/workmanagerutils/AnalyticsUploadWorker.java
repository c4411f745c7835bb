/*
 * Uploads one batch of analytics data as a WorkManager job, reading the payload, endpoint, form
 * parameters and timeouts from input data written by WorkManagerHelper.scheduleWorkManagerJob. The
 * constructor republishes the payload as progress so WorkManagerHelper can read it while the job
 * runs, and doWork clears that progress when done. doWork always returns success, so WorkManager
 * does not retry. The output DATA carries the outcome instead: the original payload on an "ok"
 * reply and "Failed" otherwise, which WorkManagerHelper.init later collects.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AnalyticsUploadWorker extends Worker
{
    private boolean NO_STUB_IGNORE = false;
    /**
     * These data keys must match those in WorkManagerHelper, which writes the input this worker
     * reads.
     */
    private static final String DATA = "DATA";
    private static final String URL = "URL";
    private static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
    private static final String RESPONSE_READ_TIMEOUT = "RESPONSE_READ_TIMEOUT";
    private static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    public AnalyticsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
        String data = getInputData().getString(DATA);
        setProgressAsync(new Data.Builder().putString(DATA, data).build());
    }

    @NonNull
    @Override
    public Result doWork()
    {
        RIAnalyticsDebug.print("Starting to upload data..", "UploadWorker");
        String data = getInputData().getString(DATA);
        // Stays "Failed" unless the server answers with response "ok"; a null payload also ends
        // here, because getBytes throws.
        String returnData = "Failed";
        try
        {
            //Upload scheduled data
            RIAnalyticsDebug.print("Uploading :-" + data.getBytes().length + " Bytes Starting at " + getInputData().getString(SCHEDULE_TIME), "UploadWorker");
            // Builds a form body by appending to the caller's parameters, with the payload
            // URL-encoded as UTF-8.
            String params = getInputData().getString(REQUEST_PARAMS);
            params += "&data=" + URLEncoder.encode(data, "UTF-8");
            // getTags() is appended in its Set string form directly after "uploadWorker".
            params += "&requestSource=uploadWorker" + getTags();
            params += "&requestTime=" + System.currentTimeMillis();
            params += "&scheduleTime=" + getInputData().getString(SCHEDULE_TIME);
            params += "&simplifiedJSONResponse=true";
            // Missing timeout keys default to 30000 ms each.
            String response = RIAnalyticsHelper.getStringResponseFromServer(getInputData().getString(URL), getInputData().getInt(CONNECTION_TIMEOUT, 30000),
                    getInputData().getInt(RESPONSE_READ_TIMEOUT, 30000), params, "POST");

            // Any reply containing the text "error" counts as a failure without being parsed.
            if (response != null && !response.contains("error"))
            {
                JSONObject object;
                try
                {
                    object = new JSONObject(response);
                    if(object.has("response"))
                    {
                        if(object.getString("response").equals("ok"))
                        {
                            returnData = getInputData().getString(DATA);
                        }
                    }
                }
                catch (Exception e)
                {
                    RIAnalyticsDebug.print("Response not valid");
                    e.printStackTrace();
                }

                RIAnalyticsDebug.print("Processed.." + returnData, "UploadWorker");
            }

        }
        catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            }
            catch (Exception e2)
            {
                RIAnalyticsDebug.print("Exception in sending data...", "UploadWorker", "Error");
            }
        }
        // Empties the progress so this job's payload no longer appears as in-flight data.
        setProgressAsync(new Data.Builder().build());
        return Result.success(new Data.Builder().putString(DATA, "" + returnData).build());
    }

    @Override
    public void onStopped()
    {
        RIAnalyticsDebug.print("Worker Stopped..." + getId(), "UploadWorker", "Error");

    }
}
