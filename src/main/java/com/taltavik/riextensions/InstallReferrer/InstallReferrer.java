/*
 * Keeps one static listener that the referrer receiver calls after its server request; each call
 * replaces the previous listener.
 */
package com.taltavik.riextensions.InstallReferrer;

public class InstallReferrer {
    public static InstallReferrerListener listener;

    public static void setInstallReferrerListener(InstallReferrerListener listener) {
        try{
            InstallReferrer.listener=listener;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
