/*
 * Stand-in for an open Play Games services saved game. It remembers the stored version it was
 * opened at, so SnapshotsClient can tell a commit over a newer save (a conflict).
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    private final int baseVersion;

    public Snapshot(SnapshotMetadata metadata, byte[] data, int baseVersion) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
        this.baseVersion = baseVersion;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public int getBaseVersion() {
        return baseVersion;
    }
}
