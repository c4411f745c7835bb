/* Stand-in for Google Play Games services' SnapshotMetadata. */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata
{
}
