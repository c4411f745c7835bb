/*
 * Callback delivering a re-fetched remote config JSON object along with a caller tag.
 */
package com.taltavik.riextensions;

import org.json.JSONObject;

public interface RemoteConfigRefetchListener {
    void onRemoteConfigRefetchComplete(JSONObject config,String tag);
}
