/*
 * Groups static helpers for Android features used by the extension: option and text-input dialogs,
 * device and app information, the length of bundled audio files, and store and feedback intents.
 * They reach the system through the shared ExtensionManager.context, which must be an Activity for
 * the methods that cast it. Dialog results go to the single static PlatformUtilitiesListener set
 * through setPlatformUtilitiesListener. Option dialogs pass a new PlatformUtilities instance as
 * their DialogboxListener, and its onButtonClicked forwards clicks to that listener.
 */
package com.taltavik.riextensions.platformUtilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;

import java.io.IOException;

/**
 * Android specific functionality implementation here.
 */
public class PlatformUtilities implements DialogboxListener {

    /**
     * Set to null when getUserInput starts and to the typed text when OK is pressed;
     * userInputComplete stays false over that same span.
     */
    static String inputString = "";         // Stores input text entered by user as string
    static boolean userInputComplete;
    private boolean NO_STUB = true;

    /**
     * Instances are only created inside this class, to act as dialog listeners.
     */
    private PlatformUtilities() {
    }

    /**
     * Each call creates a new instance as listener; its clicks reach platformUtilitiesListener
     * through onButtonClicked.
     */
    public static void showOptionDialogue(int dialogueBoxID, final String title, final String question, final String[] options, Runnable[] runnables) {
        DialogboxManager.showOptionsDialog(dialogueBoxID, title, question, options, runnables, new PlatformUtilities());
    }

    public static void sendInputToProcess(Object processObject, String input) {
    }

    public static void showProgressSpinner(String message, boolean cancelable) {
    }

    public static void hideProgressSpinner() {
    }

/* Popup dialogue box with textbox and OK button for user input
  Callbacks:
   userInputReceived - in platformUtilitiesListener
  */

    public static void getUserInput(final int dialogueBoxID, final String question) {
        // The context is cast to Activity below for runOnUiThread, so it must be an Activity.
        final Context context = (Context) ExtensionManager.context;
        // Both values are reset before the dialog is posted, so they already mark the input as
        // pending when this method returns.
        userInputComplete = false;
        inputString = null;
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("");
                alert.setMessage(question);

                final EditText inputText = new EditText(context);
                inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});  // Restricting input to maximum 15 chars
                alert.setView(inputText);
                // With cancel disabled, OK is the only way to close the dialog, so a set listener
                // always gets a callback.
                alert.setCancelable(false);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputString = inputText.getText().toString();
                        userInputComplete = true;
                        if (PlatformUtilities.platformUtilitiesListener != null) {
                            // Whitespace-only input such as "   " is reported as null; any other
                            // text is passed untrimmed, exactly as typed.
                            if (inputString != null && inputString.trim().equals("")) {
                                // if input text is blank, send NO input to this listener
                                platformUtilitiesListener.userInputReceived(dialogueBoxID, null);
                            } else
                                platformUtilitiesListener.userInputReceived(dialogueBoxID, inputString);
                        } else {
                            Debug.print("platformUtilitiesListener in null");
                        }
                    }
                });
                alert.show();

            }
        });
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }


    //GetDeviceUID
    public static String getDeviceUID() {
        // Returns an empty string when Play services is missing or the lookup fails. The Play
        // services lookup blocks and is not allowed on the main thread.
        AdvertisingIdClient.Info info = null;
        String result = "";
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.context);
        } catch (IOException | GooglePlayServicesNotAvailableException ignored) {

        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        if (info != null) {
            result = info.getId();
        }
        return result;
    }

    /**
     * Always returns null on this platform, whatever the command.
     */
    public static Object runExternalProcess(String commandString) {
        Debug.print("runExternalProcess currently not supported on Android ");

        return null;
    }

    /**
     * Returns the duration in milliseconds of a bundled audio asset, or -1 on an I/O error. A path
     * like "/sfx/hit" becomes "sfx/hit.ogg", and "music.ogg" stays unchanged. Only the ending
     * "ogg" is checked, without the dot.
     */
    public static int getAudioLength(String filePath) {
        try {
            if (filePath.startsWith("/"))
                filePath = filePath.substring(1);
            if (!filePath.endsWith("ogg"))
                filePath = filePath + ".ogg";

            AssetFileDescriptor afd = ((Context) ExtensionManager.context).getAssets().openFd(filePath);
            try {
                // The descriptor covers the whole package file, so the offset and length locate
                // the asset inside it; "end" is a length, as setDataSource expects.
                long start = afd.getStartOffset();
                long end = afd.getLength();

                MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
                try {
                    retriever2.setDataSource(afd.getFileDescriptor(), start, end);
                    return Integer.parseInt(retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // The retriever and descriptor are freed in finally blocks, so both are
                    // released even when parsing the duration throws.
                    retriever2.release();
                }
            } finally {
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getAppName() {
        // Resolves the application label through its resource id.
        return ((Context) ExtensionManager.context).getString(((Context) ExtensionManager.context).getApplicationInfo().labelRes);
    }


    public static String getAppVersion() {
        // If the package lookup throws, the result is the string "-1".
        int versionCode = -1;
        try {
            PackageInfo pInfo = ((Context) ExtensionManager.context).getPackageManager().getPackageInfo(((Context) ExtensionManager.context).getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception ignored) {
        }
        return versionCode + "";
    }


    public static String getAppVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = ((Context) ExtensionManager.context).getPackageManager().getPackageInfo(((Context) ExtensionManager.context).getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Concatenation turns a null versionName into the string "null" rather than returning
        // null.
        return version + "";
    }


    /**
     * The market: scheme asks the device's store app to open this package's page.
     */
    public static void rateApp() {
        ((Activity) ExtensionManager.context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((Activity) ExtensionManager.context).getApplicationContext().getPackageName())));
    }

    /**
     * The subject reads like "AppName v12 Android Feedback", built from the version code rather
     * than the version name.
     */
    public static void showFeedbackForm() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("plain/text");
        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"support@studio.example"});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                PlatformUtilities.getAppName() + " v" + PlatformUtilities.getAppVersion() + " Android Feedback");

        ((Activity) ExtensionManager.context).startActivity(Intent.createChooser(shareIntent, "Send Feedback:"));
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public static void setPlatformUtilitiesListener(PlatformUtilitiesListener _platformUtilitiesListener) {
        platformUtilitiesListener = _platformUtilitiesListener;
        Debug.print("Setting Platform util listener");
    }

    @Override
    public void onButtonClicked(int optionID, int MsgID, Runnable[] functionArr) {
        // Clicks are dropped when no listener has been set.
        if (platformUtilitiesListener != null) {
            platformUtilitiesListener.onButtonClicked(optionID, MsgID, functionArr);
        }
    }

    /**
     * Shared by all instances and by getUserInput; it stays null until
     * setPlatformUtilitiesListener is called.
     */
    private static PlatformUtilitiesListener platformUtilitiesListener = null;

    public interface PlatformUtilitiesListener {
        public void userInputReceived(int dialogueBoxID, String input);

        public void onButtonClicked(int optionID, int MsgID, Runnable[] functionArr);
    }


}
