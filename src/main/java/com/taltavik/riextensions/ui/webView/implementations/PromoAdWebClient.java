/*
 * Decides, for each link followed in the promo page, whether it leaves the game or loads in the
 * web view. It also logs page loads and errors to the debug output.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Web client of the promo web view. Store links (market://, amzn://) and links to another host
 * open outside the game; links on the promo's own host load in the view.
 */
class PromoAdWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            if (url.contains("market://") || url.contains("amzn://") || !isSameHost(view.getUrl(), url)) {
                Utility.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openURL(url);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the check throws, so the view then loads the link itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        logDebug("Page finished: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        logDebug("Error " + errorCode + " " + description + " at " + failingUrl);
    }

    /**
     * This request-based overload is called on newer Android versions, and it logs only the
     * failing URL.
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        try {
            logDebug("Error at " + req.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isSameHost(String currentUrl, String targetUrl) {
        String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        // With no current page yet, every link counts as same-host and stays in the view.
        if (currentHost == null)
            return true;
        String targetHost = Uri.parse(targetUrl).getHost();
        // Hosts are compared ignoring case. A target with no host, such as a mailto: link, counts
        // as foreign and opens outside.
        return targetHost != null && targetHost.equalsIgnoreCase(currentHost);
    }

    private void logDebug(String message) {
        // A tag is put in front so promo web view lines stand out in the debug log.
        Debug.print("->PromoWebClient<-" + message);
    }
}
