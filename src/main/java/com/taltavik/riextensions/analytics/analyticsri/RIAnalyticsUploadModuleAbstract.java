package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Upload contract used by the agent to push cached events.
 */
public interface RIAnalyticsUploadModuleAbstract {
    public void upload();//force data upload

    /**
     * imediate is forwarded to the agent's onDataUploaded.
     */
    public void onDataUploaded(String uploadData,boolean imediate);//called after successfull upload of data

    public String getURL();//returns the upload url
}
