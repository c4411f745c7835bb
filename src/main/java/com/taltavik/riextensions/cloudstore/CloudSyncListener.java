/*
 * Callbacks a cloud save backend uses to report initialization, fetch and commit results and to
 * resolve conflicting saves.
 */
package com.taltavik.riextensions.cloudstore;

import java.util.Map;

public interface CloudSyncListener {

    void onCloudSyncInitialized(final boolean success);

    void onDefaultCloudSyncComplete();

    void onCloudSyncComplete(final boolean success);

    void onDataCommitComplete(final boolean success);

    int onConflict(Map<String, String>[] data);
}
