/*
 * Decides where navigation from the promo page goes and reports page events. Links containing an
 * app-store scheme, and links to a host other than the current page's, are handed to
 * Utility.openURL on the UI thread and cancelled in the WebView. Links to the same host load in
 * place. Page finish and load errors go to the owning view's ClientEventListener, if one is set.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

class PromoAdWebClientSS extends WebViewClient {
    PromoAdViewSS promoAdViewSS;
    public PromoAdWebClientSS(PromoAdViewSS promoAdViewSS){
        this.promoAdViewSS = promoAdViewSS;
    }
    /**
     * Returning true cancels the WebView's own load. The test uses contains, so a store scheme
     * counts anywhere in the URL, not only at its start. If anything throws, false is returned and
     * the WebView loads the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            if (url.contains("market://") || url.contains("amzn://")) {
                Utility.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openURL(url);
                    }
                });
                return true;
            }
            if (!isSameHost(view.getUrl(), url)) {
                Utility.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openURL(url);
                    }
                });
                return true;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(promoAdViewSS.clientEventListener!=null){
            promoAdViewSS.clientEventListener.onPageFishedLoading(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            if (view != null) {
                if(promoAdViewSS.clientEventListener!=null){
                    promoAdViewSS.clientEventListener.onReceivedError(failingUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, WebResourceRequest req,  WebResourceError rerr) {
        try {
            if (view != null) {
                if (promoAdViewSS.clientEventListener!=null) {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        promoAdViewSS.clientEventListener.onReceivedError(req.getUrl().toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * If the current page has no host yet, because its URL is null or has no host part, the link
     * counts as same-host and stays in the WebView. Hosts are compared ignoring case, so current
     * host Cdn and target host cdn match. A target with no host, such as a mailto link, counts as
     * different and goes to openURL.
     */
    private static boolean isSameHost(String currentUrl, String targetUrl) {
        String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        if (currentHost == null)
            return true;
        String targetHost = Uri.parse(targetUrl).getHost();
        return targetHost != null && targetHost.equalsIgnoreCase(currentHost);
    }

    private void logDebug(String message){
        Debug.print("->PromoWebClient<-" + message);
    }
}
