/*
 * Stand-in for Google Play Games services' SnapshotsClient (saved games). The player is signed
 * out, so opening or committing a snapshot fails.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient
{
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    public static class DataOrConflict<T>
    {
        private final T data;

        DataOrConflict(T data)
        {
            this.data = data;
        }

        public T getData() { return data; }
    }

    SnapshotsClient() {}

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
    {
        return Tasks.forException(new IllegalStateException("Sign-in required"));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
    {
        return Tasks.forException(new IllegalStateException("Sign-in required"));
    }

    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        return Tasks.forException(new IllegalStateException("Sign-in required"));
    }
}
