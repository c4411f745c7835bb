/*
 * Callback that receives the referrer string and the server's text response to it.
 */
package com.taltavik.riextensions.InstallReferrer;

public interface InstallReferrerListener {
    void onInstallReferrerReceived(String referrer, String response);
}
