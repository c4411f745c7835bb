/*
 * Gathers static helpers that the game calls for platform work: dialogs, dates as yyyy_MM_dd
 * strings, blocking HTTP requests, random numbers, vibration, string hashing, reflective calls and
 * device queries, most of them forwarding to GameGDX.instance or to libGDX's Gdx services. The
 * network methods share one slot: tryAcquireDownloadSlot lets a single string or bitmap download
 * proceed, the request's listener or posted runnable sets isTaskComplete, and the calling thread
 * polls that flag every 200 ms before reading responseString or responseBitmap and freeing the
 * slot. Errors passed as a Throwable are queued in errorReportingList, which a thread started in
 * the static initializer drains every 100 ms.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.NetworkResponseListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {
    /**
     * Reverse table filled by getHashCode, so getString can turn a code back into the string
     * stored under it.
     */
    public static DictionaryKeyValue<Integer, String> hashCodes;
    /**
     * Together with downloadingStringAlready this marks the single download slot;
     * tryAcquireDownloadSlot sets one of the two only when both are false, and each download
     * method clears its own flag when it is done.
     */
    private static volatile boolean downloadingBitmapAlready;
    private static volatile boolean downloadingStringAlready;
    /**
     * Queue of ErrorReport entries added by reportError(String, Throwable) and emptied by the
     * background thread in the static initializer; reportError stops adding once the queue holds
     * more than 10.
     */
    public static ArrayList<ErrorReport> errorReportingList;
    /**
     * Completion flag for the download in flight: reset before a request, set by every listener
     * outcome or posted runnable, and polled by the waiting caller.
     */
    private static boolean isTaskComplete;
    /**
     * Result slots shared by every download; they hold a meaningful value only for the caller
     * holding the download slot, between the end of its wait and the next request resetting them.
     */
    private static Bitmap responseBitmap;
    private static String responseString;

    static {
        // These are the same values initStatics restores; the initializer also starts the
        // error-report thread, which initStatics does not.
        PlatformService.hashCodes = new DictionaryKeyValue<Integer, String>();
        PlatformService.isTaskComplete = false;
        PlatformService.responseBitmap = null;
        PlatformService.responseString = null;
        PlatformService.downloadingBitmapAlready = false;
        PlatformService.downloadingStringAlready = false;
        PlatformService.errorReportingList = new ArrayList<ErrorReport>();
        try {
            // Background thread that drains the queued error reports
            new Thread() {
                @Override
                public void run() {
                    // Loops for the life of the process: every 100 ms it checks the queue and,
                    // when it holds entries, builds a form-encoded dump with the app name, version
                    // and device model, then empties the list.
                    while (true) {
                        try {
                            if (PlatformService.errorReportingList.size() > 0) {
                                String data_dump = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getAppVersion() + "&device=" + getUserAgent() + "&";
                                int validErrorCount = 0;
                                // Each report with a non-null exception gets its own indexed keys,
                                // and validErrorCount only advances for those; with a null entry
                                // at index 0 and a valid one at index 1, the valid one is written
                                // as title0, exception0 and so on.
                                for (int i = 0; i < PlatformService.errorReportingList.size(); ++i) {
                                    final ErrorReport errorReport = PlatformService.errorReportingList.elementAt(i);
                                    if (errorReport != null && errorReport.exception != null) {
                                        data_dump = data_dump + "title" + validErrorCount + "=" + errorReport.tag + "&exception" + validErrorCount + "=" + errorReport.exception + "&stacktrace" + validErrorCount + "=" + PlatformService.getStackTrace(errorReport) + "&innerexception" + validErrorCount + "=" + errorReport.exception.getLocalizedMessage() + "&data" + validErrorCount + "=&";
                                        ++validErrorCount;
                                    }
                                }
                                // Clears every entry, including any that were skipped above for a
                                // null exception.
                                PlatformService.errorReportingList.removeAllElements();
                            }
                        } catch (Exception ex) {
                            Debug.printException("ReportError Thread", ex);
                        }
                        sleepThread(100);
                    }
                }
            }.start();
        } catch (Exception ex2) {
            Debug.printException("ReportErrorStart", ex2);
        }
    }

    /**
     * Opens the DynamicPackScreen that getInstance returns for GameManager.currentView, passing
     * the given name; closeInsufficient closes the instance returned for the same view.
     */
    public static void showInsufficientDialogue(String name) {
        DynamicPackScreen.getInstance(GameManager.currentView).show(name);
    }

    public static void closeInsufficient() {
        DynamicPackScreen.getInstance(GameManager.currentView).close();
    }

    /**
     * Returns the local clock when AppInitializeConfig.useSystemTimeForDynamicSubscription is set.
     * Otherwise it POSTs the request parameters to the time server and parses the whole body as a
     * long, returning -1 when that call gives null. A body that isn't a plain integer makes
     * Long.parseLong throw NumberFormatException to the caller.
     */
    public static long currentTimeMillisFromServer() {
        if (AppInitializeConfig.useSystemTimeForDynamicSubscription) {
            return System.currentTimeMillis();
        } else {
            String data = Utility.getParametersAsString(Utility.getRequestParametersNonBlocking());
            String result = Utility.getStringResponseFromServer("https://timeserver.example/serverTime/index.php", data, "POST");
            if (result == null) {
                return -1;
            } else {
                return Long.parseLong(result);
            }
        }
    }

    /**
     * True when getRamSizeOfDevice() reports 1 or less, so a reading of exactly 1 also counts.
     */
    public static boolean isLessThan1Gb() {
        if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Joins the frames by repeated string concatenation, putting a newline after each one; an
     * empty array gives an empty string.
     */
    private static String getStackTrace(final StackTraceElement[] stack) {
        String result = "";
        for (int i = 0; i < stack.length; ++i) {
            result = result + stack[i] + "\n";
        }
        return result;
    }

    /**
     * Needs errorReport.exception to be non-null; the background thread checks this before
     * calling.
     */
    private static String getStackTrace(final ErrorReport errorReport) {
        return getStackTrace(errorReport.exception.getStackTrace());
    }

    /**
     * Resets the hash table and the download state. Clearing both download flags frees the slot
     * even if a download is still waiting. The error queue and its thread are left as they are.
     */
    public static void initStatics() {
        PlatformService.hashCodes = new DictionaryKeyValue<Integer, String>();
        PlatformService.isTaskComplete = false;
        PlatformService.responseBitmap = null;
        PlatformService.responseString = null;
        PlatformService.downloadingBitmapAlready = false;
        PlatformService.downloadingStringAlready = false;
    }

    public static void exit() {
        GameGDX.instance.exit();
    }

    public static boolean isAccelerometerAvailable() {
        return GameGDX.instance.isAccelerometerAvailable();
    }

    public static float[] getAccelerometerReadings() {
        return GameGDX.instance.getAccelerometerReadings();
    }

    /**
     * Only logs; the screen sleep setting is not changed.
     */
    public static void preventScreenSleep() {
        Debug.print("PREVENT SCREENS SLEEP: NOT SUPPORTED YET!!!", (short) 2);
    }

    public static void allowScreenSleep() {
        Debug.print("ALLOW SCREENS SLEEP: NOT SUPPORTED YET!!!", (short) 2);
    }

    public static boolean showRateAppDialog(final String view) {
        return GameGDX.instance.rateMyApp(view);
    }

    /**
     * Shows a single Ok button with dialog type 2 and no images or choices.
     */
    public static void showMessageBox(final String title, final String message) {
        final DialogBoxView dialogBoxView = new DialogBoxView(2, title, message, new String[]{"Ok"}, null, null);
        dialogBoxView.show();
    }

    public static void showMessageBox(final int type, final String title, final String body) {
        final DialogBoxView dialogBoxView = new DialogBoxView(type, title, body, new String[]{"Ok"}, null, null);
        dialogBoxView.show();
    }

    /**
     * Goes through showOptionsDialog, so the button label is the caller's text; this overload
     * drops the dialog, while the next one returns it.
     */
    public static void showMessageBox(final String title, final String message, final String button1Text) {
        showOptionsDialog(2, title, message, new String[]{button1Text}, null);
    }

    public static DialogBoxView showMessageBox(final int type, final String title, final String message, final String button1Text) {
        return showOptionsDialog(type, title, message, new String[]{button1Text}, null);
    }

    /**
     * Formats the timestamp as yyyy_MM_dd in the default time zone, splits it back into numbers
     * and rebuilds a Calendar on that day before stepping back one day. Calendar.set only replaces
     * year, month and day, so the current time of day is kept.
     */
    public static String getYesterdayDAteinYYYY_MM_DD_Format(final long timestamp) {
        final Calendar today = Calendar.getInstance();
        today.setTimeInMillis(timestamp);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        final int[] date = getArraySeperationOfDAte(dateFormat.format(today.getTime()));
        final Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so a parsed month of 3 is passed as 2.
        calendar.set(date[0], date[1] - 1, date[2]);
        // Field 5 is Calendar.DATE. add rolls over month and year, so the first day of a month
        // becomes the last day of the month before.
        calendar.add(5, -1);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * Same steps as the timestamp overload, starting from today's date string.
     */
    public static String getYesterdayDAteinYYYY_MM_DD_Format() {
        final String today = getCurrentDataInYYYY_MM_DD_Format();
        final int[] date = getArraySeperationOfDAte(today);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);
        calendar.add(5, -1);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * Adds one day the same way, so the last day of a year becomes the first day of the next.
     */
    public static String getTommorwDAteinYYYY_MM_DD_Format() {
        final String today = getCurrentDataInYYYY_MM_DD_Format();
        final int[] date = getArraySeperationOfDAte(today);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);
        calendar.add(5, 1);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * All the date helpers here share this yyyy_MM_dd pattern and the default time zone, so their
     * outputs can be compared with plain string equality.
     */
    public static String getCurrentDataInYYYY_MM_DD_Format(final long timestamp) {
        final Calendar today = Calendar.getInstance();
        today.setTimeInMillis(timestamp);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        return dateFormat.format(today.getTime());
    }

    public static String getCurrentDataInYYYY_MM_DD_Format() {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Date.getDay numbers the days from 0 for Sunday through 6 for Saturday.
     */
    public static int getTodaysDayOfTheWeek() {
        final Calendar calendar = Calendar.getInstance();
        final Date d = calendar.getTime();
        return d.getDay();
    }

    /**
     * Parses both yyyy_MM_dd strings as local midnight and converts the difference to whole days,
     * truncated toward zero, so a date2 before date1 gives a negative count. Because of the
     * truncation, a 23-hour span across a daylight-saving change counts as 0 days. An unparseable
     * string prints the stack trace and returns 0, the same value as equal dates.
     */
    public static long getDifferencebetweenDates(final String date1, final String date2) {
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            final Date date3 = myFormat.parse(date1);
            final Date date4 = myFormat.parse(date2);
            final long diff = date4.getTime() - date3.getTime();
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Same parsing as above but in hours, so dates two days apart give 48; a parse failure also
     * returns 0.
     */
    public static long getTimeDifferenceBetweenTwoDates(final String date1, final String date2) {
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            final Date date3 = myFormat.parse(date1);
            final Date date4 = myFormat.parse(date2);
            final long diff = date4.getTime() - date3.getTime();
            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Builds yesterday's yyyy_MM_dd string and compares it exactly, so the argument needs the same
     * zero-padded form; a null argument throws NullPointerException.
     */
    public static boolean isYesterday(final String dateToCheck) {
        final String today = getCurrentDataInYYYY_MM_DD_Format();
        final int[] date = getArraySeperationOfDAte(today);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);
        calendar.add(5, -1);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        final String previousDateString = sdf.format(calendar.getTime());
        if (dateToCheck.equals(previousDateString)) {
            return true;
        }
        return false;
    }

    /**
     * Splits on underscores and parses each piece, so a yyyy_MM_dd string gives {year, month, day}
     * with the month counted from 1; a non-numeric piece throws NumberFormatException.
     */
    public static int[] getArraySeperationOfDAte(final String date) {
        final String[] timeArray = com.taltavik.gamemanager.Utility.split(date, "_");
        final int[] tm = new int[timeArray.length];
        for (int i = 0; i < timeArray.length; ++i) {
            tm[i] = Integer.parseInt(timeArray[i]);
        }
        return tm;
    }

    /**
     * Builds, shows and returns a DialogBoxView so the caller can keep a handle to it; images and
     * the choice array may be null, as the other overloads pass.
     */
    public static DialogBoxView showOptionsDialog(final int type, final String title, final String body, final String[] buttons, final String[] images) {
        final DialogBoxView dialogBoxView = new DialogBoxView(type, title, body, buttons, images, null);
        dialogBoxView.show();
        return dialogBoxView;
    }

    public static DialogBoxView showOptionsDialog(final int type, final String title, final String body, final String[] buttons, final String[] images, final boolean[] multipleChoices) {
        final DialogBoxView dialogBoxView = new DialogBoxView(type, title, body, buttons, images, multipleChoices);
        dialogBoxView.show();
        return dialogBoxView;
    }

    /**
     * Uses DialogueBoxWidImage to show the bitmap; its arguments carry body ahead of title and
     * pass no choice array.
     */
    public static void showOptionsDialog(final int type, final String title, final String body, final String[] buttons, final String[] images, final Bitmap diaLogueBmp) {
        final DialogueBoxWidImage dialogBoxView = new DialogueBoxWidImage(type, body, title, buttons, images, null, diaLogueBmp);
        dialogBoxView.show();
    }

    /**
     * Shortcut with no images; it delegates to the five-argument overload and discards the
     * returned dialog.
     */
    public static void showOptionsDialog(final int type, final String title, final String body, final String[] buttons) {
        showOptionsDialog(type, title, body, buttons, null);
    }

    /**
     * Forwards to GameGDX; the entered text is not returned by this method.
     */
    public static void getUserInput(final int type, final String hintValue) {
        GameGDX.instance.getUserInput(type, hintValue);
    }

    /**
     * Any exception from Gdx.net.openURI is logged and swallowed, so callers get no sign of
     * failure.
     */
    public static void openURL(final String URL) {
        try {
            Gdx.net.openURI(URL);
        } catch (Exception ex) {
            Debug.printException("platformService->openURL", ex);
        }
    }

    public static void errorQuit(String error) {
        GameGDX.instance.errorQuit(error);
    }

    /**
     * Sends a GET through Gdx.net and blocks the calling thread, polling every 200 ms, until a
     * listener callback sets isTaskComplete. Only a 200 status stores the body; any other status,
     * a failure or a cancellation returns null. Callers must already hold the download slot, since
     * this writes the shared response fields.
     */
    private static String getRequestToServer(final String URL) {
        try {
            PlatformService.isTaskComplete = false;
            PlatformService.responseString = null;
            final Net.HttpRequest httpGet = new Net.HttpRequest("GET");
            httpGet.setUrl(URL);
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        if (status == 200) {
                            PlatformService.responseString = httpResponse.getResultAsString();
                            PlatformService.isTaskComplete = true;
                            return;
                        }
                        PlatformService.isTaskComplete = true;
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerIN:" + status, ex);
                        PlatformService.responseString = null;
                        PlatformService.isTaskComplete = true;
                    }
                }

                @Override
                public void failed(final Throwable t) {
                    PlatformService.isTaskComplete = true;
                }

                @Override
                public void cancelled() {
                    PlatformService.isTaskComplete = true;
                }
            });
            // This loop ends only after one of the three callbacks, or the catch below, sets the
            // flag.
            while (!PlatformService.isTaskComplete) {
                sleepThread(200);
            }
        } catch (Exception ex2) {
            Debug.printException("PlatformService->GetStringFromServer", ex2);
            PlatformService.isTaskComplete = true;
        }
        Debug.print("Server response: " + PlatformService.responseString, (short) 64);
        return PlatformService.responseString;
    }

    /**
     * Same GET as the overload above, but every outcome also hands responseString to the listener;
     * that value is null on a non-200 status, a failure or a cancellation. Exceptions go to
     * reportError(String, Exception), which logs them as non-fatal instead of queuing them.
     */
    private static String getRequestToServer(final String URL, NetworkResponseListener networkResponseListener) {
        try {
            PlatformService.isTaskComplete = false;
            PlatformService.responseString = null;
            final Net.HttpRequest httpGet = new Net.HttpRequest("GET");
            httpGet.setUrl(URL);
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        if (status == 200) {
                            PlatformService.responseString = httpResponse.getResultAsString();
                            // The flag is set before the listener runs, so the waiting caller may
                            // return while the listener is still executing.
                            PlatformService.isTaskComplete = true;
                            if (networkResponseListener != null) {
                                networkResponseListener.networkResponseAvailable(responseString);
                            }
                            return;
                        }
                        PlatformService.isTaskComplete = true;
                        if (networkResponseListener != null) {
                            networkResponseListener.networkResponseAvailable(responseString);
                        }
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerIN:" + status, ex);
                        reportError("PlatformService->GetStringFromServerIN:" + status, ex);
                        PlatformService.responseString = null;
                        PlatformService.isTaskComplete = true;
                        if (networkResponseListener != null) {
                            networkResponseListener.networkResponseAvailable(responseString);
                        }
                    }
                }

                @Override
                public void failed(final Throwable t) {
                    PlatformService.isTaskComplete = true;
                    if (networkResponseListener != null) {
                        networkResponseListener.networkResponseAvailable(responseString);
                    }
                }

                @Override
                public void cancelled() {
                    PlatformService.isTaskComplete = true;
                    if (networkResponseListener != null) {
                        networkResponseListener.networkResponseAvailable(responseString);
                    }
                }
            });
            while (!PlatformService.isTaskComplete) {
                sleepThread(200);
            }
        } catch (Exception ex2) {
            Debug.printException("PlatformService->GetStringFromServer", ex2);
            reportError("PlatformService->GetStringFromServer", ex2);
            PlatformService.isTaskComplete = true;
        }
        Debug.print("Server response: " + PlatformService.responseString, (short) 64);
        return PlatformService.responseString;
    }

    /**
     * Waits for the download slot, then does a GET through getRequestToServer when parameters is
     * null, or otherwise a POST with parameters as the body. Either way it clears
     * downloadingStringAlready before returning. The listener receives the same value the method
     * returns, which is null on any non-200 status or failure. Unlike the two-argument overload,
     * this one uses the URL as given.
     */
    public static String getStringResponseFromServer(String URL, final String parameters, NetworkResponseListener networkResponseListener) {
        // tryAcquireDownloadSlot is synchronized, so only one of several waiting threads wins the
        // slot each time it frees; the others keep polling every 200 ms.
        while (!tryAcquireDownloadSlot(false)) {
            sleepThread(200);
        }
        Debug.print("Connecting server: " + URL, (short) 64);
        Debug.print("postParameters : " + parameters, (short) 64);
        if (parameters == null) {
            Debug.print("Doing HTTP_GET............", (short) 64);
            final String response = getRequestToServer(URL, networkResponseListener);
            PlatformService.downloadingStringAlready = false;
            Debug.print("Server response: " + response, (short) 64);
            return response;
        }
        try {
            PlatformService.isTaskComplete = false;
            PlatformService.responseString = null;
            final Net.HttpRequest httpPost = new Net.HttpRequest("POST");
            httpPost.setUrl(URL);
            httpPost.setContent(parameters);
            Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        if (status == 200) {
                            PlatformService.responseString = httpResponse.getResultAsString();
                            PlatformService.isTaskComplete = true;
                            if (networkResponseListener != null) {
                                networkResponseListener.networkResponseAvailable(responseString);
                            }
                            return;
                        }
                        // A non-200 status is logged and reported with a fresh Exception, which
                        // carries only this callback's stack, and the response is forced to null.
                        Debug.printException("PlatformService->Invalid Status code:" + status, new Exception());
                        reportError("PlatformService->Invalid Status code:" + status, new Exception());
                        PlatformService.responseString = null;
                        PlatformService.isTaskComplete = true;
                        if (networkResponseListener != null) {
                            networkResponseListener.networkResponseAvailable(responseString);
                        }
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerPostIN:" + status, ex);
                        reportError("PlatformService->GetStringFromServerPostIN:" + status, ex);
                        PlatformService.responseString = null;
                        PlatformService.isTaskComplete = true;
                        if (networkResponseListener != null) {
                            networkResponseListener.networkResponseAvailable(responseString);
                        }
                    }
                }

                @Override
                public void failed(final Throwable t) {
                    PlatformService.isTaskComplete = true;
                    if (networkResponseListener != null) {
                        networkResponseListener.networkResponseAvailable(responseString);
                    }
                }

                @Override
                public void cancelled() {
                    PlatformService.isTaskComplete = true;
                    if (networkResponseListener != null) {
                        networkResponseListener.networkResponseAvailable(responseString);
                    }
                }
            });
            while (!PlatformService.isTaskComplete) {
                sleepThread(200);
            }
        } catch (Exception ex2) {
            Debug.printException("PlatformService->GetStringFromServerPost", ex2);
            reportError("PlatformService->GetStringFromServerPost", ex2);
            PlatformService.isTaskComplete = true;
        }
        // Releases the slot on every POST outcome, since the catch above does not rethrow.
        PlatformService.downloadingStringAlready = false;
        Debug.print("Server response: " + PlatformService.responseString, (short) 64);
        return PlatformService.responseString;
    }

    /**
     * Same GET or POST flow as the listener overload, but without a listener and after rewriting
     * the URL.
     */
    public static String getStringResponseFromServer(String URL, final String postParameters) {
        if (URL != null && URL.contains("http://")) {
            URL = URL.replace("http://", "https://");
        }
        while (!tryAcquireDownloadSlot(false)) {
            sleepThread(200);
        }
        Debug.print("Connecting server: " + URL, (short) 64);
        if (postParameters == null) {
            Debug.print("Doing HTTP_GET............", (short) 64);
            final String response = getRequestToServer(URL);
            PlatformService.downloadingStringAlready = false;
            Debug.print("Server response: " + response, (short) 64);
            return response;
        }
        try {
            PlatformService.isTaskComplete = false;
            PlatformService.responseString = null;
            final Net.HttpRequest httpPost = new Net.HttpRequest("POST");
            httpPost.setUrl(URL);
            httpPost.setContent(postParameters);
            Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        if (status == 200) {
                            PlatformService.responseString = httpResponse.getResultAsString();
                            PlatformService.isTaskComplete = true;
                        } else {
                            Debug.printException("PlatformService->Invalid Status code:" + status, new Exception());
                            PlatformService.responseString = null;
                            PlatformService.isTaskComplete = true;
                        }
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerPostIN:" + status, ex);
                        PlatformService.responseString = null;
                        PlatformService.isTaskComplete = true;
                    }
                }

                @Override
                public void failed(final Throwable t) {
                    PlatformService.isTaskComplete = true;
                }

                @Override
                public void cancelled() {
                    PlatformService.isTaskComplete = true;
                }
            });
            while (!PlatformService.isTaskComplete) {
                sleepThread(200);
            }
        } catch (Exception ex2) {
            Debug.printException("PlatformService->GetStringFromServerPost", ex2);
            PlatformService.isTaskComplete = true;
        }
        PlatformService.downloadingStringAlready = false;
        Debug.print("Server response: " + PlatformService.responseString, (short) 64);
        return PlatformService.responseString;
    }

    /**
     * Blocks until it holds the download slot, reads the body over HttpURLConnection on the
     * calling thread, decodes it into a Pixmap, then waits for the render thread to turn that into
     * a Texture. Because that last step is posted with Gdx.app.postRunnable, this method must not
     * run on the render thread, or the wait below would never end. Returns null when the body is
     * empty, when decoding fails or when the request throws.
     */
    public static Bitmap getBitmapResponseFromServer(final String URL) {
        while (!tryAcquireDownloadSlot(true)) {
            sleepThread(200);
        }
        Debug.print("Downloading Bitmap: " + URL, (short) 64);
        InputStream instream = null;
        try {
            PlatformService.isTaskComplete = false;
            PlatformService.responseBitmap = null;
            URL serverURL = new URL(URL);
            HttpURLConnection httpConnection = (HttpURLConnection) serverURL.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setUseCaches(true);
            httpConnection.connect();
            instream = httpConnection.getInputStream();
            // The body goes into a fixed 5 MiB buffer (5 × 1024 × 1024 = 5242880 bytes), filled by
            // successive reads until end of stream or until the buffer is full.
            byte[] bytestring = new byte[5242880];
            int totalbytes = 0;
            int readbytes;
            // The loop stops at end of stream or when the buffer fills, so a body over 5242880
            // bytes is cut at that size and reaches the decoder truncated.
            while (totalbytes < 5242880 && (readbytes = instream.read(bytestring, totalbytes, 5242880 - totalbytes)) != -1) {
                totalbytes += readbytes;
            }
            // An empty body skips decoding and returns null; a body the Pixmap cannot decode
            // throws here and is caught below.
            if (totalbytes != 0) {
                final Pixmap pixmap = new Pixmap(bytestring, 0, totalbytes);
                // Texture creation needs the GL thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final TextureRegion decodedBitmapTex = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
                            PlatformService.responseBitmap = new Bitmap(decodedBitmapTex.getTexture());
                        } catch (Exception ex2) {
                            Debug.printException("PlatformService->GetBitmapFromServerIN", ex2);
                            PlatformService.responseBitmap = null;
                            PlatformService.isTaskComplete = true;
                        }
                        // The Texture has taken the pixels, so the Pixmap is disposed; the Texture
                        // is wrapped by the returned Bitmap.
                        pixmap.dispose();
                        // Set last, after responseBitmap is written, so the waiting caller reads a
                        // finished result.
                        PlatformService.isTaskComplete = true;
                    }
                });
            } else {
                PlatformService.isTaskComplete = true;
            }
        } catch (Exception ex) {
            Debug.printException("PlatformService->GetStringFromServerPost", ex);
            PlatformService.isTaskComplete = true;
        } finally {
            // Closes the stream whether or not reading succeeded; closeQuietly skips a null stream
            // and ignores errors on close.
            StreamUtils.closeQuietly(instream);
        }
        while (!PlatformService.isTaskComplete) {
            sleepThread(200);
        }
        // Clears the flag and frees the slot before returning, so the next download starts from a
        // reset state.
        PlatformService.isTaskComplete = false;
        PlatformService.downloadingBitmapAlready = false;
        return PlatformService.responseBitmap;
    }

    /**
     * Check-and-set under the class lock: returns false while either kind of download is running,
     * and otherwise claims the slot for a bitmap or a string and returns true. Callers spin on it
     * with sleepThread(200).
     */
    private static synchronized boolean tryAcquireDownloadSlot(final boolean bitmap) {
        if (PlatformService.downloadingBitmapAlready || PlatformService.downloadingStringAlready) {
            return false;
        }
        if (bitmap) {
            PlatformService.downloadingBitmapAlready = true;
        } else {
            PlatformService.downloadingStringAlready = true;
        }
        return true;
    }

    /**
     * The same device model string fills the device field of the error thread's dump.
     */
    public static String getUserAgent() {
        return GameGDX.instance.platformUtilities.getDeviceModel();
    }

    /**
     * An interruption is logged and swallowed; Thread.sleep clears the interrupted status when it
     * throws, so callers simply continue.
     */
    public static void sleepThread(final int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
            Debug.printException("platformservice->sleepthread", ex);
        }
    }

    public static boolean nextBool() {
        return GameGDX.instance.random.nextBoolean();
    }

    /**
     * Multiplies nextDouble() by scale and narrows the result to float.
     */
    public static float nextFloat(float scale) {
        return (float) (GameGDX.instance.random.nextDouble() * scale);
    }

    /**
     * Maps nextDouble() linearly onto the span from a to b; for example, a draw of 0.25 with a = 2
     * and b = 6 gives 3.
     */
    public static float nextFloat(float a, float b) {
        return (float) (a + GameGDX.instance.random.nextDouble() * (b - a));
    }

    public static int nextInt(int maxval) {
        return GameGDX.instance.random.nextInt(maxval);
    }

    public static int nextInt() {
        return GameGDX.instance.random.nextInt();
    }

    /**
     * Offsets nextInt(b - a) by a; for example, nextInt(3, 7) is 3 plus nextInt(4), so the bound
     * passed on is the width of the span.
     */
    public static int nextInt(int a, int b) {
        return a + GameGDX.instance.random.nextInt(b - a);
    }

    /**
     * Matches by substring, not equality: the first element whose name contains the argument is
     * returned, elements with a null name are skipped, and null comes back when nothing matches.
     */
    public static Object searchGameObjectInArrayListbyName(final ArrayList<GameObject> arr, final String name) {
        for (int i = 0; i < arr.size(); ++i) {
            if (arr.elementAt(i).name != null && arr.elementAt(i).name.contains(name)) {
                return arr.elementAt(i);
            }
        }
        return null;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Reads the local clock exactly as currentTimeMillis does.
     */
    public static long currentTimeMillis_Safe() {
        return System.currentTimeMillis();
    }

    public static void showFeedbackForm() {
        GameGDX.instance.showFeedbackForm();
    }

    public static void showFeedbackDailogue() {
    }

    /**
     * Replaces any existing gesture tracker with a fresh MyGesture.
     */
    public static void enableGestures() {
        GameGDX.instance.myGesture = new MyGesture();
    }

    /**
     * Clears points and time on the tracker before dropping it, so any other holder of the same
     * object sees them as null.
     */
    public static void disableGestures() {
        if (GameGDX.instance.myGesture != null) {
            GameGDX.instance.myGesture.points = null;
            GameGDX.instance.myGesture.time = null;
            GameGDX.instance.myGesture = null;
        }
    }

    /**
     * Hashes the seed with a random suffix of three numbers below 100, so the same seed can yield
     * different ids. The result is the decimal form of getHashCode, which also records the input
     * in hashCodes.
     */
    public static String getUUID(final String seedString) {
        int key = getHashCode(seedString + getRandomNumberString(100));
        String result = "" + key;
        return result;
    }

    /**
     * Concatenates three draws from nextInt(range) without separators; for example, 7, 42 and 0
     * give 7420, so the length of the result varies.
     */
    public static String getRandomNumberString(final int range) {
        String r = "";
        for (int i = 0; i < 3; ++i) {
            r += nextInt(range);
        }
        return r;
    }

    /**
     * Appends a query string with fixed id and user values and the score, then opens it with
     * openURL; the url must not already contain a query, since a '?' is always added.
     */
    public static void postScoreToFacebook(final int score, String url) {
        String keyword = "de993nla9ndcnadlid";
        String userKeyword = "dnz9ndo4924ddali";
        String postRequest = "?id=" + keyword + "&value=" + score + "&user=" + userKeyword;
        url += postRequest;
        openURL(url);
    }

    public static void runGarbageCollector() {
        System.gc();
    }

    public static void startLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * Only drops the reference and clears the running flag; the thread itself is not interrupted
     * here.
     */
    public static void stopLoadingThread() {
        GameGDX.instance.LoadingThread = null;
        GameGDX.instance.runningLoadingScreen = false;
    }

    public static void startAccelerometer() {
    }

    public static void stopAccelerometer() {
    }

    /**
     * Vibrates only when PlayerProfile.isVibrateEnabled is set; exceptions from Gdx.input are
     * logged and ignored.
     */
    public static void vibrate(final int milliseconds) {
        try {
            if (PlayerProfile.isVibrateEnabled) {
                Gdx.input.vibrate(milliseconds);
            }
        } catch (Exception ex) {
            Debug.print("exception in PlatformService.vibrate:" + ex, (short) 2);
        }
    }

    /**
     * Passes true for isVibrationBasedOnOption.
     */
    public static void vibrateGamepad(float intensityL, float intensityR, int duration_ms) {
        vibrateGamepad(intensityL, intensityR, duration_ms, true);
    }

    /**
     * Forwards to GameGDX.gameVibrationQueue; exceptions are logged and ignored.
     */
    public static void vibrateGamepad(float intensityL, float intensityR, int duration_ms, boolean isVibrationBasedOnOption) {
        try {
            GameGDX.gameVibrationQueue.vibrate(intensityL, intensityR, duration_ms, isVibrationBasedOnOption);
        } catch (Exception ex) {
            Debug.print("exception in PlatformService.vibrateGamePad:" + ex, (short) 2);
        }
    }

    /**
     * Starts at 17 and, for each character, multiplies by 31 and adds that one-character string's
     * hashCode, which equals the character's code. For example, "ab" gives 17 × 31 + 97 = 624,
     * then 624 × 31 + 98 = 19442. Int overflow wraps silently and a negative result is negated;
     * Integer.MIN_VALUE stays negative because its negation overflows back to itself. A null s
     * throws NullPointerException.
     */
    public static int getHashCode(final String s) {
        int p = 17;
        for (int stringLength = s.length(), i = 0; i < stringLength; ++i) {
            p = p * 31 + s.substring(i, i + 1).hashCode();
        }
        if (p < 0) {
            p = -p;
        }
        // Records the string under its code for getString; strings with the same code share one
        // key.
        PlatformService.hashCodes.put(p, s);
        return p;
    }

    /**
     * Returns what getHashCode recorded for this code; a code never produced here, or produced
     * before initStatics replaced the table, has no entry.
     */
    public static String getString(final int hashcode) {
        return PlatformService.hashCodes.get(hashcode);
    }

    /**
     * Hashes each element in order, so every string also lands in hashCodes.
     */
    public static Integer[] getHashCodes(final String[] arr) {
        final Integer[] ints = new Integer[arr.length];
        for (int i = 0; i < arr.length; ++i) {
            ints[i] = getHashCode(arr[i]);
        }
        return ints;
    }

    /**
     * Like showOptionsDialog, but adds a close button before showing; the dialog is not returned.
     */
    public static void showOptionsDialogWithCloseButton(final int type, final String title, final String body, final String[] buttons, final String[] images) {
        final DialogBoxView dialogBoxView = new DialogBoxView(type, title, body, buttons, images, null);
        dialogBoxView.createCloseButton();
        dialogBoxView.show();
    }

    public static String getDeviceUID() {
        return GameGDX.instance.platformUtilities.getDeviceUID();
    }

    /**
     * Schedules a debug print 5000 ms later through executeAfterInterval.
     */
    public static void testMethod() {
        Runnable runnable = () -> {
            Debug.print("PRINT");
        };
        executeAfterInterval(runnable, 5000);
    }

    /**
     * Starts a new thread for each call; the thread sleeps for interval ms and then posts the
     * block with Gdx.app.postRunnable. The block therefore runs on the render thread during a
     * later frame, not on the sleeping thread. No handle is returned, so a scheduled block cannot
     * be withdrawn.
     */
    public static void executeAfterInterval(Runnable executionBlock, int interval) {
        Thread t = new Thread(new Runnable() {
            long t0;

            @Override
            public void run() {
                sleepThread(interval);
                Gdx.app.postRunnable(executionBlock);
            }
        });
        t.start();
    }

    /**
     * Exception-typed errors go straight to platformUtilities.logNonFatalException and are not
     * queued; anything that call throws is printed and swallowed. Overload resolution picks this
     * method whenever the argument's static type is Exception or a subclass of it.
     */
    public static void reportError(String tag, Exception exception) {
        try {
            GameGDX.instance.platformUtilities.logNonFatalException(tag, exception);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only arguments whose static type is Throwable reach this queueing overload. A report equal
     * to one already queued, by ErrorReport.equals, is dropped. Otherwise it is added unless the
     * list already holds more than 10, so the list can grow to 11: at size 10 one more is added,
     * and at 11 it is refused.
     */
    public static void reportError(String tag, Throwable throwable) {
        int i = 0;
        ErrorReport error = new ErrorReport(tag, throwable);
        try {
            for (i = 0; i < PlatformService.errorReportingList.size(); ++i) {
                if (error.equals(PlatformService.errorReportingList.elementAt(i))) {
                    return;
                }
            }
        } catch (Throwable t) {
            Debug.printThrowable("PlatformService->reportError", t);
        }
        if (PlatformService.errorReportingList.size() > 10) {
            return;
        }
        PlatformService.errorReportingList.addElement(error);
    }

    /**
     * Prints heap figures in MB by dividing bytes by 1048576 (1024 × 1024) with integer division,
     * so 1572864 bytes prints as 1. Used memory comes from a second pair of reads, which can
     * differ slightly from the totals printed above.
     */
    public static void printMemoryStats() {
        Runtime rtime = Runtime.getRuntime();
        Debug.print("***** Heap utilization statistics [MB] *****", (short) 1);
        long total = rtime.totalMemory();
        Debug.print("Total Memory: " + total / 1048576L, (short) 1);
        long free = rtime.freeMemory();
        Debug.print("Free Memory: " + free / 1048576L, (short) 1);
        long used = rtime.totalMemory() - rtime.freeMemory();
        Debug.print("Used Memory: " + used / 1048576L, (short) 1);
        long max = rtime.maxMemory();
        Debug.print("Max Memory: " + max / 1048576L, (short) 1);
    }

    /**
     * Invokes methodName on the object held in each non-null declared field of object, not on
     * object itself. Parameter types come from the runtime classes of args, and getDeclaredMethod
     * matches them exactly on the field's own class. Inherited methods and methods taking
     * primitives are therefore not found (an int argument arrives boxed as Integer), and each such
     * miss is logged for that field. A null element in args throws NullPointerException before any
     * field is read.
     */
    public static void call(Object object, String methodName, Object[] args) {
        Class[] cargs = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            cargs[i] = args[i].getClass();
        }
        // Fields declared in superclasses are not visited, and every field whose class declares a
        // matching method gets the call, so several objects can be invoked in one pass.
        for (int i = 0; i < object.getClass().getDeclaredFields().length; i++){
            Field f = object.getClass().getDeclaredFields()[i];
            f.setAccessible(true);
            try {
                Object reflectedObj = f.get(object);
                if (reflectedObj == null) {
                    continue;
                }
                java.lang.reflect.Method m = reflectedObj.getClass().getDeclaredMethod(methodName, cargs);
                m.invoke(reflectedObj, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Debug.print("No such methode as " + e.getMessage(), (short) 1);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }


    public static void showProgressSpinner(int x, int y) {
        GameGDX.instance.platformUtilities.showProgressSpinner(x, y);
    }

    public static void hideProgressSpinner() {
        GameGDX.instance.platformUtilities.hideProgressSpinner();
    }

    public static void createNewWindow(int requestCode, String url, Object[] additionalInfo) {
        GameGDX.instance.platformUtilities.createNewWindow(requestCode, url, additionalInfo);
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isDestop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static void disableMultitouch() {
    }

    public static void enableMultitouch() {
    }

    /**
     * Both this and isTouchSupported report support unconditionally.
     */
    public static boolean isSoundMixingSupported() {
        return true;
    }

    public static boolean isTouchSupported() {
        return true;
    }

    /**
     * Queries GL_MAX_TEXTURE_SIZE into a 16-int buffer, which leaves room for queries that write
     * several values, and reads the first int. The call needs a current GL context, that is, the
     * render thread.
     */
    public static int getMaxAtlasSize() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }

    public static boolean isFullscreen() {
        return Gdx.graphics.isFullscreen();
    }

    public static void setFullscreenMode() {
    }

    public static void setWindowedMode() {
    }
}
