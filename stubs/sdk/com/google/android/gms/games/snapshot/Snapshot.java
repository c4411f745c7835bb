/* Stand-in for Google Play Games services' Snapshot (a saved game). */
package com.google.android.gms.games.snapshot;

public interface Snapshot
{
    SnapshotContents getSnapshotContents();
}
