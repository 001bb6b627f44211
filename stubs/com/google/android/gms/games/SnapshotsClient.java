/*
 * Stand-in for the Play Games services saved-games client. Each saved game is a JSON file in the
 * app's files ("games_snapshots/<name>.json"): its stored version, data and metadata, and the
 * commits that were made over a newer save (conflicts), which every open hands to the caller to
 * resolve, whatever the policy. The picker Intent lists the saved games; the host answers it with
 * EXTRA_SNAPSHOT_METADATA (the chosen one) or EXTRA_SNAPSHOT_NEW.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps each saved game's state as a JSON file with a version counter. open wraps the stored
 * state, or a blank version-0 one, with its first conflict. commitAndClose bumps the version when
 * the snapshot's base version matches and otherwise appends a conflict with a random id.
 * resolveConflict replaces the state with the chosen snapshot and drops that conflict, and the
 * picker Intent reads every file's metadata.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /**
     * The picker Intent's action, and its list of saved games (newest first, at most the maximum).
     */
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    public static final String EXTRA_SNAPSHOTS = "com.google.android.gms.games.SNAPSHOTS";

    private static long lastTime;
    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "games_snapshots");
        dir.mkdirs();
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return open(name, createIfNotFound, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        try {
            JSONObject state = read(name);
            if (state == null && !createIfNotFound) {
                throw new IOException("Snapshot not found: " + name);
            }
            return Tasks.forResult(result(name, state != null ? state : entry("", new byte[0], 0)
                    .put("version", 0).put("conflicts", new JSONArray())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Stores the snapshot when nothing was saved since it was opened; else keeps it as a conflict.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            String name = snapshot.getMetadata().getUniqueName();
            JSONObject state = read(name);
            int version = state == null ? 0 : state.getInt("version");
            String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
            JSONObject saved = entry(description, snapshot.getSnapshotContents().readFully(), nextTime());
            if (snapshot.getBaseVersion() == version) {
                state = saved.put("version", version + 1).put("conflicts", state == null ? new JSONArray() : state.get("conflicts"));
            } else {
                state.getJSONArray("conflicts").put(saved.put("id", UUID.randomUUID().toString()));
            }
            write(name, state);
            return Tasks.forResult(metadata(name, saved));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Closes a snapshot without storing it; the saved game stays as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        // Unlike Play Games, which closes the snapshot's contents, nothing is closed here, so the
        // snapshot can still be read or committed afterwards.
        return Tasks.forResult(null);
    }

    /**
     * Stores the chosen snapshot in place of the conflict; the result is the next conflict, if any.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        try {
            String name = snapshot.getMetadata().getUniqueName();
            JSONObject state = read(name);
            JSONArray conflicts = state == null ? new JSONArray() : state.getJSONArray("conflicts");
            for (int i = 0; i < conflicts.length(); i++) {
                if (conflicts.getJSONObject(i).getString("id").equals(conflictId)) {
                    conflicts.remove(i);
                    SnapshotMetadata m = snapshot.getMetadata();
                    state = entry(m.getDescription(), snapshot.getSnapshotContents().readFully(), m.getLastModifiedTimestamp())
                            .put("version", state.getInt("version") + 1).put("conflicts", conflicts);
                    write(name, state);
                    return Tasks.forResult(result(name, state));
                }
            }
            throw new IOException("Unknown conflict: " + conflictId);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        try {
            ArrayList<SnapshotMetadata> list = new ArrayList<>();
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName().replaceFirst("\\.json$", "");
                list.add(metadata(name, read(name)));
            }
            list.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
            return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
                    .putExtra("title", title)
                    .putExtra("allow_add", allowAddButton)
                    .putExtra("allow_delete", allowDelete)
                    .putParcelableArrayListExtra(EXTRA_SNAPSHOTS, new ArrayList<>(list.subList(0, Math.min(maxSnapshots, list.size())))));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private DataOrConflict<Snapshot> result(String name, JSONObject state) throws JSONException {
        int version = state.getInt("version");
        Snapshot current = snapshot(name, state, version);
        JSONArray conflicts = state.getJSONArray("conflicts");
        if (conflicts.length() == 0) {
            return new DataOrConflict<>(current, null);
        }
        JSONObject conflict = conflicts.getJSONObject(0);
        return new DataOrConflict<>(null, new SnapshotConflict(conflict.getString("id"), current, snapshot(name, conflict, version)));
    }

    private static Snapshot snapshot(String name, JSONObject entry, int version) throws JSONException {
        return new Snapshot(metadata(name, entry), Base64.decode(entry.getString("data"), Base64.NO_WRAP), version);
    }

    private static SnapshotMetadata metadata(String name, JSONObject entry) throws JSONException {
        return new SnapshotMetadata(name, entry.getString("description"), entry.getLong("modified"));
    }

    private static JSONObject entry(String description, byte[] data, long modified) throws JSONException {
        return new JSONObject().put("description", description == null ? "" : description)
                .put("data", Base64.encodeToString(data, Base64.NO_WRAP)).put("modified", modified);
    }

    /**
     * Modification times on this device, strictly increasing.
     */
    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private JSONObject read(String name) throws IOException, JSONException {
        File file = new File(dir, name + ".json");
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private void write(String name, JSONObject state) throws IOException {
        Files.write(new File(dir, name + ".json").toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        public DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        /**
         * The stored save.
         */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /**
         * The save committed over it.
         */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
