/*
 * Runs a two-stage permission poll whose progress is kept in persistent storage, and shows a
 * consent or policy page in a WebView dialog. isEligibleForPermissionRequest reads the stored
 * first-poll and second-poll flags and the launch count saved at the first poll, and allows a
 * second poll only a fixed number of launches later on Android M or newer. showPolicyDialogWebView
 * builds the dialog on the UI thread and loads either the bundled asset page or the HTML held in
 * webPage. It attaches a WebViewInterface under the name "Android" so the page can report the
 * user's choice. The static dialog field is shared with WebViewInterface, which dismisses it.
 */
package com.taltavik.riextensions.permissionManager;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

public class PermissionManager {

      //launchCount to start the second poll after the first poll, the sequence goes as (FIRST POLL -> LAUNCH_COUNT -> SECOND POLL)
        private static final int SECOND_POLL_LAUNCHCOUNT_OFFSET = 5;
        private static final int PERMISSION_REQUEST_CODE = 5;
        /**
         * When null, the bundled permission.html asset is loaded; otherwise this string is loaded
         * as HTML with the asset folder as base URL, so relative links in it resolve against the
         * assets.
         */
        public static String webPage;
        public static String parameters;
        /**
         * Holds the most recently built policy dialog so WebViewInterface can dismiss it; it stays
         * null until showPolicyDialogWebView has run on the UI thread.
         */
        public static Dialog dialog;
        /**
         * Sentinel default for a missing first-poll launch count, so "never stored" can be told
         * apart from a real count.
         */
        private static final int DONT_CARE_VALUE = 9999;

        /**
         * Returns the permissions from a fixed list of three that are not yet granted, in list
         * order; an empty list means all three are granted.
         */
        private static ArrayList<String> getPermissionsToPoll() {
            ArrayList<String> permissions = new ArrayList<>();
            ArrayList<String> deniedPermissions = new ArrayList<>();

            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            permissions.add("android.permission.RECORD_AUDIO");
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (!hasPermission(permission))
                    deniedPermissions.add(permission);
            }
            return deniedPermissions;
        }

        private static boolean hasPermission(String permission) {
            // Checks against the shared ExtensionManager.context, which must already hold a
            // Context when this runs.
            return (ContextCompat.checkSelfPermission((Context) ExtensionManager.context, permission) == PackageManager.PERMISSION_GRANTED);
        }

        public static boolean isPre_M() {
            // Used to avoid requesting runtime permission below Android "Marshmallow"
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        }

        /**
         * Returns true whenever no first poll is recorded, on any OS version. After the first poll
         * it returns false below Android M or once the second poll is recorded; otherwise it
         * returns true when the launch count has reached the stored first-poll count plus the
         * offset.
         */
        public static boolean isEligibleForPermissionRequest() {

            boolean wasFirstPollComplete = Boolean.parseBoolean(Utility.readData("isFirstPollComplete", "false"));
            if (wasFirstPollComplete) {
                if (isPre_M()) {
                    return false;
                }
                boolean wasSecondPollComplete = Boolean.parseBoolean(Utility.readData("isSecondPollComplete", "false"));
                if (!wasSecondPollComplete) {
                    // Example: with a first poll stored at launch 3, a second poll is allowed from
                    // launch 8 (3 + 5).
                    int flaunchCount = Integer.parseInt(Utility.readData("firstPollLaunchCount", DONT_CARE_VALUE + ""));
                    if (flaunchCount == DONT_CARE_VALUE) {
                        // The current launch count is saved for later calls, but this call still
                        // compares against the sentinel, so it returns true only at a launch count
                        // of 10004 or more.
                        saveFirstPollLaunchCountInStorage(true);
                    }
                    return (ExtensionManager.lauchCount >= (flaunchCount + SECOND_POLL_LAUNCHCOUNT_OFFSET));
                } else {
                    Debug.print("Dont show Alert !!");
                    return false;
                }
            } else {
                Debug.print(" Launch Count " + ExtensionManager.lauchCount);
                Debug.print(" Storage " + Utility.readData("isFirstPollComplete", "false"));
                return true;
            }
        }

        /**
         * The flag only controls the log line; the current launch count is saved in either case,
         * replacing any earlier value.
         */
        private static void saveFirstPollLaunchCountInStorage(boolean fromIsEligibleCall) {
            if (fromIsEligibleCall) {
                Debug.print("Saving first poll launch Count for devices which already had requested permission before this update");
            }
            Utility.saveData("firstPollLaunchCount", ExtensionManager.lauchCount + "");
        }

        public static void showPolicyDialogWebView(String parameters, boolean isSetting) {

            // Views and dialogs are built on the UI thread. Any exception is printed and
            // swallowed, so the caller gets no sign that nothing was shown.
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        View dialogView = LayoutInflater.from((Context) ExtensionManager.context).inflate(R.layout.custom_dialog, null);
                        WebView dialogWebView = (WebView) dialogView.findViewById(R.id.dialogWebView);
                        WebSettings webSettings = dialogWebView.getSettings();

                        // JavaScript must be on for the page to call the @JavascriptInterface
                        // methods on the "Android" object.
                        webSettings.setJavaScriptEnabled(true);
                        WebViewInterface webViewInterface = new WebViewInterface(dialogWebView, isSetting);
                        dialogWebView.addJavascriptInterface(webViewInterface, "Android");

                        if (webPage == null) {
                            dialogWebView.loadUrl("file:///android_asset/permission.html");
                        } else {
                            dialogWebView.loadDataWithBaseURL("file:///android_asset/", webPage, "text/html", "UTF-8", null);
                        }

                        // dialog size is not definable after its done getting created so overriding its color to make it transparent
                        dialog = new Dialog((Context) ExtensionManager.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Back press and outside taps cannot close the dialog, so it stays open
                        // until the page's consent call dismisses it.
                        dialog.setCancelable(false);

                        // WebView is already implemented as a layout file there is no need to add it again
                        dialog.setContentView(dialogView);
                        dialog.show();

                        // This client only logs load errors, and it is attached after loading has
                        // already started.
                        dialogWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                Debug.print("WebView error occured");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
