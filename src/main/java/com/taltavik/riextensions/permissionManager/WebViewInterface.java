/*
 * Acts as the JavaScript bridge for the policy page that PermissionManager shows. The page calls
 * getConsentFromWebView with the checkbox state. A first-time answer is stored and triggers
 * ExtensionManager.initOnConsent. A changed answer given from the settings page is stored and
 * followed by a restart dialog, whose button recreates the activity after a one-second delay. Each
 * instance acts only on its first consent call.
 */
package com.taltavik.riextensions.permissionManager;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewInterface implements DialogboxListener {

    WebView webView;
    boolean isSetting = false;
    private static ProgressDialog progressDialog;
    Dialogbox dialogbox;
    /**
     * Set on the first consent call and never reset; the dialog creates a new instance each time
     * it is shown.
     */
    boolean isClicked;// ignores any click after the first one

    public WebViewInterface(WebView _mWebView, boolean isSetting) {
        webView = _mWebView;
        this.isSetting = isSetting;
        isClicked = false;
    }

    @JavascriptInterface
    public void getConsentFromWebView(boolean isChecked) {

        if (isClicked) return;

        isClicked = true;
        ExtensionManager.userConsent = isChecked;

        // "NA" means no consent has been stored yet.
        if (Utility.readData("userConsent", "NA").equalsIgnoreCase("NA")) {
            // If consent has not been set ANY input is considered as a consent from the user.
            if (ExtensionManager.userConsent) {
                Utility.saveData("userConsent", "true");
            } else {
                Utility.saveData("userConsent", "false");
            }

            // Relies on showPolicyDialogWebView having set the static dialog.
            PermissionManager.dialog.dismiss();
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ExtensionManager.initOnConsent(ExtensionManager.context, ExtensionManager.idsDictionary);
                }
            });

        } else {
            if (isSetting) {
                Utility.saveData("unknownCountry", "true");
            }
            PermissionManager.dialog.dismiss();
            // a consent changed from the settings page needs a restart to apply
            if (Boolean.parseBoolean(Utility.readData("userConsent", "NA")) != isChecked && isSetting) {
                saveAndRestart();
            }
        }
    }

    /**
     * Stores ExtensionManager.userConsent, which the consent call has just set, then shows a
     * one-button dialog with this instance as listener, so its button leads to onButtonClicked.
     */
    public void saveAndRestart() {

        if (ExtensionManager.userConsent) {
            Utility.saveData("userConsent", "true");
        } else {
            Utility.saveData("userConsent", "false");
        }

        dialogbox = new AndroidDialogbox(1,
                "Game Restart",
                "Game needs to restart to apply settings.",
                new String[]{"Restart"}, null, this);
        dialogbox.show();
    }

    @Override
    public void onButtonClicked(int optionID, int MsgID, Runnable[] functionArr) {
        // Waits one second on a separate thread so the UI thread is not blocked, then recreates
        // the activity on the UI thread; the button ids are not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {

                }
                Utility.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) ExtensionManager.context).recreate();
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void openInBrowser(String url) {
        // Passes on whatever URL the page supplies.
        Utility.openURL(url);
    }

    @JavascriptInterface
    public void openInWebView(String url, boolean isPolicy) {
       // Currently nothing happens here.
    }
}
