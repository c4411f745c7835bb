/*
 * Keeps a local queue of analytics events and hands batches of them to an upload module. build()
 * sets everything up. logEvent() stamps each event with a persisted counter and appends its JSON
 * line to a cache file and to the in-memory cacheBucket, each on its own single-thread executor.
 * createUploadBucket() and the chunk methods turn cacheBucket into Base64 chunks, skipping events
 * already uploaded or already in the enqueued-work list. After an upload, onDataUploaded() or
 * setCompletedWork() records the events in the uploaded file, and the next build() strips those
 * events from the cache file and empties the uploaded file.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.flurry.android.FlurryAgent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgent {

    /**
     * IDs, as built by getEventIDFromJSON, of events uploaded during this run; createUploadBucket
     * skips them. Each build() replaces it with an empty list.
     */
    private static ArrayListTyped<String> uploadedEvents;

    public static DateFormat dateFormat;
    public static Encoder encoderBase64;

    private static long currentSessionTimeStamp; //Epoch Time stamp
    /**
     * Persisted under FIRST_SESSION_TIME_STAMP, with -1 meaning not yet stored, so it keeps the
     * first build's time across restarts.
     */
    private static long firstSessionTimeStamp; //Epoch Time stamp

    public static final String EVENT_COUNTER = "EVENT_COUNTER";
    public static final String FIRST_SESSION_TIME_STAMP = "firstSessionTimeStamp";

    /**
     * Last event number handed out; it is persisted under EVENT_COUNTER after every increment, so
     * numbering continues after a restart.
     */
    private static int GLOBAL_EVENT_COUNTER = 0;

    public static final String FILENAME_UPLOADED = "analyticsReport_uploaded";
    public static final String FILENAME_CACHE = "analyticsReport_cached";

    public static final String SEPARATOR = "\n";

    /**
     * In-memory copy of the cache file: one JSON event per line, each ending in SEPARATOR. Appends
     * run on cacheBucketWriterService and removeUploadedEventsFromCache prunes it.
     */
    private static String cacheBucket; //Live Bucket
    /**
     * Set true only at the end of build() and cleared by initStatics(); logEvent, onPause and the
     * queued writer tasks do nothing while it is false.
     */
    private static boolean isInitialized;

    /**
     * Each of the three executors is single-threaded, so tasks queued on one run in submission
     * order; the bucket executor serialises the queued changes to cacheBucket.
     */
    private static ExecutorService cacheBucketWriterService;

    private static ExecutorService cacheFileWriterService;
    private static ExecutorService uploadedFileWriterService;

    private static ExecutorUploadModule executorUploadModule;

    /**
     * Initialises the agent. It returns early, leaving it uninitialised, when no AnalyticsClient
     * has been set or RI analytics is disabled in AppInitializeConfig. A stored counter that is
     * not a number makes Integer.parseInt throw out of this method.
     */
    public static void build() {


        if (RIAnalyticsHelper.getAnalyticsClient() == null) {
            // The toast is shown only when the install source is "UnknownSource".
            if (ExtensionManager.getInstalledFromSource().equals("UnknownSource"))
                Utility.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
            return;
        }

        if (!AppInitializeConfig.getInstance().isRIAnalyticsEnabled()) return;

        if (AppInitializeConfig.getInstance().isEnableAnalyticsDebug()) {
            RIAnalyticsDebug.enableDebug();
        }

        dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        encoderBase64 = new Base64EncoderAndroid();

        WorkManagerHelper.init();

        GLOBAL_EVENT_COUNTER = Integer.parseInt(RIAnalyticsHelper.readData(EVENT_COUNTER, "0"));

        startNewSession();

        firstSessionTimeStamp = Long.parseLong(RIAnalyticsHelper.readData(FIRST_SESSION_TIME_STAMP, "-1"));

        if (firstSessionTimeStamp == -1) {
            firstSessionTimeStamp = System.currentTimeMillis();
            RIAnalyticsHelper.saveData(FIRST_SESSION_TIME_STAMP, firstSessionTimeStamp + "");
        }

        // The executors and the upload module are created before loadDataAndCreateLiveBucket,
        // which may call upload().
        cacheBucketWriterService = Executors.newSingleThreadExecutor();
        cacheFileWriterService = Executors.newSingleThreadExecutor();
        uploadedFileWriterService = Executors.newSingleThreadExecutor();

        executorUploadModule = new ExecutorUploadModule();
        uploadedEvents = new ArrayListTyped<>();

        loadDataAndCreateLiveBucket();


        // Set last, so logEvent ignores calls made while build() is still running.
        isInitialized = true;
    }

    /**
     * Restores cacheBucket from the cache file and drops every event also listed in the uploaded
     * file. It then writes the pruned cache back, empties the uploaded file and starts an upload
     * if anything is left. Missing files are first created empty.
     */
    private static void loadDataAndCreateLiveBucket() {

        if (!RIAnalyticsHelper.isFileExists(FILENAME_CACHE)) {
            RIAnalyticsHelper.saveFileAsString(FILENAME_CACHE, "");
        }

        if (!RIAnalyticsHelper.isFileExists(FILENAME_UPLOADED)) {
            RIAnalyticsHelper.saveFileAsString(FILENAME_UPLOADED, "");
        }

        //load cache
        try {

            cacheBucket = RIAnalyticsHelper.loadFileAsString(FILENAME_CACHE);

            //load uploaded.., and refresh cache:
            String uploadedFileData = RIAnalyticsHelper.loadFileAsString(FILENAME_UPLOADED);
            // Runs synchronously here, so cacheBucket is already pruned when it is written back
            // below.
            removeUploadedEventsFromCache(uploadedFileData, true);

            //Save Cache and clear uploaded..
            RIAnalyticsHelper.saveFileAsString(FILENAME_UPLOADED, "");//clear
            RIAnalyticsHelper.saveFileAsString(FILENAME_CACHE, cacheBucket);


        } catch (Exception e) {
            e.printStackTrace();
        }


        //force new upload if cached data exists
        try {
            // length() > 1 treats a bucket of at most one character as empty; onPause uses the
            // same test.
            if (cacheBucket.length() > 1) {
                executorUploadModule.upload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Removes from cacheBucket every cached text equal to the JSONObject re-serialisation of a
     * line in dataToRemove. Matching is plain string replacement, so a line goes only when both
     * serialisations are identical, and every copy of it goes. Lines that fail to parse are logged
     * and skipped. With imediately true the work runs on the caller's thread; otherwise it is
     * queued behind pending appends on cacheBucketWriterService.
     */
    private static void removeUploadedEventsFromCache(final String dataToRemove, boolean imediately) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String[] events = formatString(dataToRemove).split(SEPARATOR);
                for (int i = 0; i < events.length; i++) {
                    try {
                        JSONObject eventObject = new JSONObject(events[i]);
                        String eventID = eventObject.toString();

                        cacheBucket = cacheBucket.replace(eventID, "");// remove from cache


                    } catch (Exception e) {
                        RIAnalyticsDebug.print("Error Parsing JSON : " + events[i]);
                        e.printStackTrace();
                    }
                }
                // Collapses the empty lines that replace() leaves behind.
                cacheBucket = formatString(cacheBucket);

            }
        };

        if (imediately) {
            runnable.run();
        } else {
            cacheBucketWriterService.execute(runnable);
        }
    }

    /**
     * Builds the text for the next upload from cacheBucket. Each line is parsed and re-serialised,
     * and events whose ID is in the enqueued-work list or in uploadedEvents are left out. A line
     * that fails to parse is still included as raw text when it is longer than one character. If
     * anything was kept, an "uploadData_ri" event with counter -1 carrying AnalyticsManager's
     * extra parameters is appended. For example, three cached events with one already uploaded
     * give two event lines plus that line, each ending in SEPARATOR.
     */
    public static String createUploadBucket() {

        String[] events = cacheBucket.split("\n");

        ArrayListTyped<String> enqueuedWork = WorkManagerHelper.getDataFromEnqueuedWorkers();
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < events.length; i++) {

            String event = events[i];
            try {

                JSONObject eventObject = new JSONObject(events[i]);
                String eventID = getEventIDFromJSON(eventObject);

                if (enqueuedWork != null && enqueuedWork.contains(eventID)) {
                    RIAnalyticsDebug.print("Data already in transit.." + eventID, RIAnalyticsDebug.ANALYTICS_AGENT);
                    continue;
                }

                if (uploadedEvents.contains(eventID)) {
                    RIAnalyticsDebug.print("Event Already uploaded.." + eventID, RIAnalyticsDebug.ANALYTICS_AGENT);
                    continue;
                }
                // The re-serialised form replaces the raw line, so it matches what
                // removeUploadedEventsFromCache produces for the same event.
                event = eventObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.print("Error parsing event: " + event, RIAnalyticsDebug.EXECUTOR_MODULE);
            }

            if (event.length() > 1) {
                stringBuilder.append(event);
                stringBuilder.append(SEPARATOR);
            }


        }

        if (stringBuilder.length() > 1) {

            DictionaryKeyValue params = new DictionaryKeyValue();
            AnalyticsManager.appendAdditionalParameters(params);
            Map<String, String> data = new HashMap<>();

            final Object[] allKeys = params.getAllKeys();

            for (int i = 0; i < allKeys.length; i++) {
                // DictionaryKeyValue entries become a String map through toString() on each key
                // and value.
                data.put(allKeys[i].toString(), params.get(allKeys[i]).toString());
            }

            RIEventJSON uploadEvent = new RIEventJSON(-1, "uploadData_ri", data);
            stringBuilder.append(uploadEvent.getJSON());
            stringBuilder.append(SEPARATOR);
        }


        return stringBuilder.toString();
    }

    /**
     * Keeps only lines longer than one character and ends each kept line with SEPARATOR. For
     * example, the lines "{}", "" and "x" become "{}" plus a newline. A null input makes split
     * throw, which is caught, and the empty string is returned.
     */
    public static String formatString(String data) { //avoid null-data

        try {
            String[] events = data.split(SEPARATOR);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < events.length; i++) {
                if (events[i].length() > 1) {
                    stringBuilder.append(events[i]);
                    stringBuilder.append(SEPARATOR);
                }
            }
            return stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.print("Error in formatting string " + data, RIAnalyticsDebug.ERROR);
        }
        return "";
    }


    /**
     * If the agent is initialised and cacheBucket holds more than one character, asks the upload
     * module to upload.
     */
    public static void onPause() {


        if (!isInitialized) return;
        try {
            if (cacheBucket.length() > 1) {
                executorUploadModule.upload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one event. A null name is rejected, and null params are replaced by the one-entry
     * map {params: "passed null"} so the event is still logged. The counter is incremented and
     * persisted before the event is written. Any failure is reported through FlurryAgent.onError
     * rather than thrown.
     */
    public static void logEvent(String eventName, Map<String, String> params) {

        if (!isInitialized) {
            RIAnalyticsDebug.print("Agent not initialized, unable to log event", RIAnalyticsDebug.ANALYTICS_AGENT);
            return;
        }

        if (eventName == null) {
            RIAnalyticsDebug.print("Event Name is null, unable to log event", RIAnalyticsDebug.ANALYTICS_AGENT);
            return;
        }


        if (params == null) {
            params = new HashMap<>();
            params.put("params", "passed null");
            RIAnalyticsDebug.print("parameters passed to log event were null", RIAnalyticsDebug.ANALYTICS_AGENT);
        }

        try {
            ++GLOBAL_EVENT_COUNTER;
            RIEventJSON event = new RIEventJSON(GLOBAL_EVENT_COUNTER, eventName, params);

            RIAnalyticsHelper.saveData(EVENT_COUNTER, GLOBAL_EVENT_COUNTER + "");//save

            JSONObject eventObject = event.getJSON();


            // Returns only the time taken to queue the two writes; the file append and the bucket
            // update happen later on the executors.
            long time_took = writeToCacheFile(eventObject.toString());


            RIAnalyticsDebug.print("Log Event Scheduled[took " + time_took + " ms]" + eventObject, RIAnalyticsDebug.ANALYTICS_AGENT);

        } catch (Exception e) {
            FlurryAgent.onError("RIAnalyticsAgent", "Error logging RI event: " + eventName, e);
            e.printStackTrace();
        }
    }

    /**
     * Single-chunk form of getStringToUploadInChunks over a fresh createUploadBucket(); the
     * returned array has one slot.
     */
    public static String[] getStringToUploadInChunk(long chunkSize) { //chunkSize is in bytes

        final String dataToUpload = createUploadBucket();
        int chunkCount = 1;

        return getStringToUploadInChunks(dataToUpload, chunkSize, chunkCount);
    }

    public static String[] getStringToUploadInChunks(String data, long chunkSize, int chunkCount) { //chunkSize is in bytes


        long timeTookToChunkData = System.currentTimeMillis();

        String[] dataChunks = new String[chunkCount];

        String[] eventLogs = data.split("\n");
        StringBuilder builder = new StringBuilder();

        int currentChunkArrayPointer = 0;
        for (int i = 0; i < eventLogs.length; i++) {
            try {
                if (currentChunkArrayPointer >= chunkCount) {
                    break; //limit with max chunk
                }
                if (eventLogs[i].length() > 1) {
                    builder.append(eventLogs[i]);
                    builder.append("\n");
                }

                // && binds tighter than ||, so this reads (i > 0 and i a multiple of 10) or the
                // last line.
                if (i > 0 && i % 10 == 0 || i == eventLogs.length - 1) {
                    String encodedData = encoderBase64.encodeBase64(builder.toString());
                    // Base64 output is ASCII, so the byte count equals the character count.
                    long chunkSizeRequired = encodedData.getBytes().length; //current length in bytes
                    dataChunks[currentChunkArrayPointer] = encodedData;

                    if (chunkSizeRequired >= chunkSize) {
                        currentChunkArrayPointer++;
                        builder = new StringBuilder();
                    }

                }

            } catch (Exception e) {
                FlurryAgent.onError("Error in encoding data for bucket", eventLogs[i], e);
                e.printStackTrace();
            }
        }

        RIAnalyticsDebug.print("Took " + (System.currentTimeMillis() - timeTookToChunkData) + " ms, to chunkify data..compression time: 0", RIAnalyticsDebug.EXECUTOR_MODULE);

        return dataChunks;

    }

    /**
     * Marks uploaded events. Their IDs go into uploadedEvents so createUploadBucket skips them at
     * once, and their lines are removed from cacheBucket on the bucket executor. They are also
     * appended to the uploaded file so the next build() can strip them from the cache file.
     * imediate is passed on as inBackground: true queues the file write on
     * uploadedFileWriterService, and false writes on the caller's thread.
     */
    public static void onDataUploaded(final String data, boolean imediate) {
        try {
            String[] eventData = formatString(data).split("\n");

            for (int i = 0; i < eventData.length; i++) {
                try {
                    JSONObject eventObject = new JSONObject(eventData[i]);
                    String eventID = getEventIDFromJSON(eventObject);
                    uploadedEvents.addElement(eventID);
                } catch (Exception e) {
                    RIAnalyticsDebug.print("Error Parsing uploaded JSON for event : " + eventData[i]);
                    e.printStackTrace();
                }
            }

            removeUploadedEventsFromCache(data, false);
            writeToUploadedFile(data, imediate);
        } catch (Exception e) {
            FlurryAgent.onError("Error in writing uploaded data..", data, e);
            e.printStackTrace();
        }
    }


    /**
     * Queues an event line for both stores: the cache-file append on cacheFileWriterService and
     * the cacheBucket append on cacheBucketWriterService. Each task returns without writing if
     * isInitialized is false by the time it runs.
     */
    public static long writeToCacheFile(String data) {


        // Each raw newline in data is preceded by a backslash.
        final String finalData = data.replace(SEPARATOR, "\\" + SEPARATOR);

        final long currentTime = System.currentTimeMillis();

        //create file data
        cacheFileWriterService.execute(new Runnable() {
            @Override
            public void run() {

                if (!isInitialized) return;

                final long timeStamp = System.currentTimeMillis();
                try {
                    RIAnalyticsHelper.saveFileAsString(FILENAME_CACHE, finalData + SEPARATOR, true);
                } catch (Exception e) {
                    FlurryAgent.onError("Error in writing event to cache file...", data, e);
                    e.printStackTrace();
                }

                RIAnalyticsDebug.print("Cached Event in [" + (System.currentTimeMillis() - timeStamp) + " ms]" + data, "RIAnalyticsAgent_TIME");
            }
        });

        cacheBucketWriterService.execute(new Runnable() {
            @Override
            public void run() {
                //add to cacheBucket..
                try {
                    if (!isInitialized) return;
                    cacheBucket += finalData + SEPARATOR;
                    // Re-normalised so the bucket keeps one event per line with no blank lines.
                    cacheBucket = formatString(cacheBucket);
                } catch (Exception e) {
                    FlurryAgent.onError("Error in updating cache bucket..", data, e);
                    RIAnalyticsDebug.print("Error updating cache bucket..", RIAnalyticsDebug.ANALYTICS_AGENT);
                }

            }
        });

        return (System.currentTimeMillis() - currentTime);
    }

    /**
     * Appends the formatted data to the uploaded file, on uploadedFileWriterService when
     * inBackground is true and on the caller's thread otherwise.
     */
    private static void writeToUploadedFile(final String data, final boolean inBackground) {


        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    long timeStamp = System.currentTimeMillis();
                    RIAnalyticsHelper.saveFileAsString(FILENAME_UPLOADED, formatString(data), true);

                    RIAnalyticsDebug.print("Uploaded Report Saved..in " + (System.currentTimeMillis() - timeStamp) + " ms", RIAnalyticsDebug.ANALYTICS_AGENT);

                } catch (Exception e) {
                    FlurryAgent.onError("Event in writing in uploaded file..", data, e);
                    RIAnalyticsDebug.print("Error in writing in uploaded file..", RIAnalyticsDebug.ANALYTICS_AGENT, RIAnalyticsDebug.ERROR);
                }
            }
        };

        if (inBackground) {
            uploadedFileWriterService.execute(runnable);
        } else {
            runnable.run();
        }


    }


    public static long getSessionStartTimeStamp() {
        return currentSessionTimeStamp;
    }

    public static long getFirstSessionStartTimeStamp() {
        return firstSessionTimeStamp;
    }

    /**
     * Builds an event's ID as eventName_sessionTimestamp_eventOffset; for example, "win", "123"
     * and "7" give "win_123_7". If any of the three keys is missing, the error is logged and an
     * empty ID is returned, so all such events share that ID.
     */
    public static String getEventIDFromJSON(JSONObject jsonObject) {
        try {

            String sessionTimeStamp = jsonObject.getString("sessionTimestamp");
            String eventName = jsonObject.getString("eventName");
            String eventCounter = jsonObject.getString("eventOffset");

            return eventName + "_" + sessionTimeStamp + "_" + eventCounter;

        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.print("Error in getting Event ID for event for json " + jsonObject.toString(), RIAnalyticsDebug.ANALYTICS_AGENT, RIAnalyticsDebug.ERROR);
        }
        return "";
    }


    /**
     * Decodes the Base64 chunks of completed work and appends their event lines to the uploaded
     * file on the caller's thread. cacheBucket and uploadedEvents are not touched, so these events
     * leave the cache file only at the next build().
     */
    public static void setCompletedWork(ArrayListTyped<String> completedWork) {

        String completedData = getDataFromList(completedWork);

        RIAnalyticsHelper.saveFileAsString(FILENAME_UPLOADED, completedData, true);
    }

    /**
     * Decodes each Base64 element, splits it into lines and keeps those longer than one character.
     * An element that fails to decode is logged and skipped, and the others are still used.
     */
    public static String getDataFromList(ArrayListTyped<String> dataList) {

        StringBuilder completedWorkString = new StringBuilder();

        for (int i = 0; i < dataList.size(); i++) {

            try {
                String encodedString = dataList.elementAt(i);
                String[] eventData = encoderBase64.decodeBase64(encodedString).split(SEPARATOR);


                for (int j = 0; j < eventData.length; j++) {
                    if (eventData[j].length() > 1) {
                        completedWorkString.append(eventData[j]);
                        completedWorkString.append(SEPARATOR);

                        System.out.println("Completed Work.." + eventData[j]);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.print("Error in decoding data while setting completed work..." + dataList.elementAt(i), RIAnalyticsDebug.ANALYTICS_AGENT, RIAnalyticsDebug.ERROR);
            }

        }
        return formatString(completedWorkString.toString());
    }


    /**
     * Resets the agent. isInitialized is cleared first, so writer tasks that start afterwards
     * return without writing. Each executor is then stopped with shutdownNow, which drops queued
     * tasks and interrupts running ones, and debug output is disabled. build() must run again
     * before events are logged.
     */
    public static void initStatics() {

        isInitialized = false;

        if (cacheBucketWriterService != null) cacheBucketWriterService.shutdownNow();
        cacheBucketWriterService = null;

        if (cacheFileWriterService != null) cacheFileWriterService.shutdownNow();
        cacheFileWriterService = null;

        if (uploadedFileWriterService != null) uploadedFileWriterService.shutdownNow();
        uploadedFileWriterService = null;

        RIAnalyticsDebug.initStatics();
    }

    /**
     * Stamps the current time as the session start returned by getSessionStartTimeStamp(); build()
     * calls it each time it initialises.
     */
    public static void startNewSession() {
        currentSessionTimeStamp = System.currentTimeMillis();
    }


}
