/*
 * Wraps Google Play Games sign-in, player lookup and saved-game snapshots behind one shared
 * instance with callback interfaces. Load and save both go through executeService. It runs the
 * snapshot work at once after a sign-in check has succeeded; otherwise it asks the sign-in client
 * first and reports onNonSignIn if the player is not authenticated. Each snapshot operation opens
 * a named snapshot, passes any conflict to processSnapshotOpenResult, then either reads and
 * discards it or writes and commits it. The saved-games picker stores its callback in a field that
 * onActivityResult reads later, so the hosting activity must forward its results here after
 * showSavedGamesUI.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.utils.SDKLogger;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.Date;

public class GameDataManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static GameDataManager instance;
    /**
     * Bounds the recursion in processSnapshotOpenResult, which gives up when a resolve finishes at
     * retryCount 5.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;
    private static final String TAG = "GameDataManager";
    /**
     * Request code that showSavedGamesUI passes to startActivityForResult for the snapshot picker.
     */
    private static final int RC_SAVED_GAMES = 9009;
    private GamesSignInClient gamesSignInClient;
    /**
     * Set by showSavedGamesUI and read by onActivityResult, so only the most recent picker call's
     * callback is notified.
     */
    private MGameDataSelectedCallback selectedCallback;
    /**
     * Set to true only after isAuthenticated succeeds in checkSignInStatus and never cleared in
     * this class, so once it is true, later calls skip the check.
     */
    private boolean isSignIn;

    /**
     * Assigned only in the authenticated branch of checkSignInStatus, which always runs before any
     * runnable from executeService that uses it.
     */
    private SnapshotsClient mSnapshotsClient;

    /**
     * Asks Play Games whether the player is already authenticated, without showing sign-in UI. A
     * failed task counts as not authenticated. Only the non-null callback is told onNonSignIn,
     * because loadGameData passes a null save callback and saveGameData passes a null load
     * callback.
     */
    private void checkSignInStatus(Activity activity, Runnable executeOnSuccess, MSaveGameDataCallback saveGameDataCallback, MLoadGameDataCallback loadGameDataCallback) {
        if (gamesSignInClient == null) {
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        boolean isAuthenticated =
                                (task.isSuccessful() && task.getResult().isAuthenticated());
                        SDKLogger.d(TAG, "isAuthenticated:" + isAuthenticated);
                        if (isAuthenticated) {
                            isSignIn = true;
                            // Must be set before executeOnSuccess runs, because both snapshot
                            // runnables call mSnapshotsClient directly.
                            mSnapshotsClient = PlayGames.getSnapshotsClient(activity);
                            executeOnSuccess.run();
                        } else {
                            if (saveGameDataCallback != null) {
                                saveGameDataCallback.onNonSignIn();
                            }
                            if (loadGameDataCallback != null) {
                                loadGameDataCallback.onNonSignIn();
                            }
                        }
                    }

                });
    }


    /**
     * Entry point for snapshot work. The cached flag avoids an isAuthenticated round trip on every
     * call after the first success.
     */
    private void executeService(Activity activity, Runnable executeOnSuccess, MSaveGameDataCallback saveGameDataCallback, MLoadGameDataCallback loadGameDataCallback) {
        if (isSignIn) {
            executeOnSuccess.run();
        } else {
            checkSignInStatus(activity, executeOnSuccess, saveGameDataCallback, loadGameDataCallback);
        }

    }

    public static GameDataManager getInstance() {
        if (instance == null) {
            synchronized (GameDataManager.class) {
                if (instance == null) {
                    instance = new GameDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * On failure only the message is logged, so successListener is never called and the caller
     * gets no other signal.
     */
    public void getCurrentPlayer(Activity activity, OnSuccessListener<Player> successListener) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                .addOnSuccessListener(successListener)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        SDKLogger.e("PlayGameName", e.getMessage());
                    }
                });
    }

    /**
     * Starts an explicit sign-in. It does not touch isSignIn; the next load or save still confirms
     * authentication through checkSignInStatus. A completed task that is not authenticated is
     * reported as a failure with a fixed message.
     */
    public void googleGameSignIn(Activity activity, MGoogleGameSignInCallBack callBack) {
        if (gamesSignInClient == null) {
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.signIn()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        callBack.onFailure(e.getMessage());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult result) {
                        if (result.isAuthenticated()) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFailure("Sign in failure");
                        }
                    }
                });
    }

    /**
     * Reads the named snapshot as a string. Opening with create-if-missing means an unknown name
     * gives a new, empty snapshot instead of an error. Conflicts are handled both by the open
     * policy, which favours the most recently modified copy, and by processSnapshotOpenResult.
     */
    public void loadGameData(Activity activity, String name, MLoadGameDataCallback callback) {
        executeService(activity, new Runnable() {
            @Override
            public void run() {
                // The lock covers only building the task chain; the listeners run later, after it
                // has been released.
                synchronized (GameDataManager.this) {
                    mSnapshotsClient.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    SDKLogger.e(TAG, "Error while opening Snapshot." + e.getMessage());
                                    callback.onFailure(e.getMessage());

                                }
                            }).continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            // A conflict that cannot be resolved fails here; a failed open was
                            // reported above already.
                            return processSnapshotOpenResult(activity, result, 0).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    callback.onFailure(e.getMessage());
                                }
                            });
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                        @Override
                        public void onSuccess(Snapshot snapshot) {
                            try {
                                // Bytes are decoded with the platform default charset, matching
                                // the data.getBytes() encoding used by saveGameData.
                                callback.onSuccess(new String(snapshot.getSnapshotContents().readFully()));

                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailure("Error while reading contents." + e.getMessage());
                            }
                            // Only read, so the opened snapshot is released unchanged.
                            mSnapshotsClient.discardAndClose(snapshot);
                        }
                    });
                }
            }
        }, null, callback);
    }

    /**
     * Branches only on which extra the picker's result intent carries. A selected snapshot is
     * loaded by its unique name and handed to selectedCallback together with that name. Load
     * failures and a missing sign-in produce no callback at all.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                String saveName = snapshotMetadata.getUniqueName();
                loadGameData(activity, saveName, new MLoadGameDataCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (selectedCallback != null) {
                            selectedCallback.onSelected(saveName, data);
                        }
                    }

                    @Override
                    public void onFailure(String message) {

                    }

                    @Override
                    public void onNonSignIn() {

                    }
                });

            } else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                new Date().getTime();
            }
        }
    }

    /**
     * Turns an open or resolve result into a task for a single snapshot. When there is no
     * conflict, the data is wrapped in an already-completed task. When there is one, the copy with
     * the later last-modified timestamp is kept and resolveConflict runs again; each result is fed
     * back through this method with retryCount one higher.
     */
    Task<Snapshot> processSnapshotOpenResult(Activity theActivity, SnapshotsClient.DataOrConflict<Snapshot> result,
                                             final int retryCount) {
        // A result flagged as a conflict but with a null conflict object is still treated as data.
        if (!result.isConflict() || result.getConflict() == null) {
            SDKLogger.d(TAG, "no conflict");
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            // There was no conflict, so return the result of the source.
            source.setResult(result.getData());
            return source.getTask();
        } else {
            SDKLogger.d(TAG, "Has conflict to resolved.");
            // There was a conflict.  Try resolving it
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();

            Snapshot snapshot = conflict.getSnapshot();
            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
            long snapshotModifiedTime = snapshot.getMetadata().getLastModifiedTimestamp();
            long conflictSnapshotModifiedTime = conflictSnapshot.getMetadata().getLastModifiedTimestamp();
            Snapshot resolveSnapshot = snapshot;
            // For example, timestamps of 1000 for the snapshot and 2000 for the conflicting one
            // pick the conflicting copy. On equal timestamps the first snapshot is kept.
            if (snapshotModifiedTime < conflictSnapshotModifiedTime) {
                SDKLogger.d(TAG, "snapshotModifiedTime:" + snapshotModifiedTime + ",conflictSnapshotModifiedTime" + conflictSnapshotModifiedTime);
                resolveSnapshot = conflictSnapshot;
            }
            // Resolve between conflicts by selecting the newest of the conflicting snapshots.

            return PlayGames.getSnapshotsClient(theActivity).resolveConflict(
                    conflict.getConflictId(), resolveSnapshot).continueWithTask(
                    new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            // Counting from the first call at 0, at most six resolveConflict calls
                            // are made. The one made at retryCount 5 fails the task once it
                            // completes, whatever its result. A failed resolve also fails the
                            // chain here, since task.getResult() rethrows its exception.
                            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                                // Recursively attempt again
                                SDKLogger.d(TAG, "Try resolving another conflict:" + retryCount);
                                return processSnapshotOpenResult(theActivity, task.getResult(), retryCount + 1);
                            } else {
                                // Give up after too many attempts
                                throw new Exception("Could not resolve snapshot conflicts");
                            }
                        }
                    });
        }
    }

    /**
     * Writes data into the named snapshot, creating it if absent, and commits it with the given
     * description and cover image. Success reports the metadata of the committed snapshot. A
     * failed open, an unresolved conflict, a failed write or a failed commit each report onFailure
     * with a message.
     */
    public void saveGameData(Activity activity, String name, String description, String data, Bitmap coverImage, MSaveGameDataCallback callback) {
        executeService(activity, new Runnable() {
            @Override
            public void run() {
                synchronized (GameDataManager.this) {
                    // Unlike loadGameData, this open passes no resolution policy, so every
                    // conflict is settled by processSnapshotOpenResult alone.
                    Task<Snapshot> op = mSnapshotsClient.open(name, true).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            SDKLogger.e(TAG, "Error while opening Snapshot." + e.getMessage());
                            callback.onFailure(e.getMessage());

                        }
                    }).continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            // A conflict that cannot be resolved fails here; a failed open was
                            // reported above already.
                            return processSnapshotOpenResult(activity, result, 0).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    callback.onFailure(e.getMessage());
                                }
                            });
                        }
                    });
                    op.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                        @Override
                        public void onSuccess(Snapshot snapshot) {
                            // A null snapshot ends the operation with no callback.
                            if (snapshot != null) {
                                // writeBytes replaces the contents with the string's bytes in the
                                // platform default charset; a false return skips the commit.
                                if (snapshot.getSnapshotContents().writeBytes(data.getBytes())) {
                                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                            .setCoverImage(coverImage)
                                            .setDescription(description)
                                            .build();
                                    // Commit the operation
                                    mSnapshotsClient.commitAndClose(snapshot, metadataChange)
                                            .addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                                                @Override
                                                public void onSuccess(SnapshotMetadata snapshotMetadata) {
                                                    callback.onSuccess(snapshotMetadata);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            callback.onFailure(e.getMessage());
                                        }
                                    });
                                } else {
                                    SDKLogger.e(TAG, "Error while writing Snapshot contents.");
                                    callback.onFailure("Error while writing Snapshot contents.");
                                }
                            }
                        }
                    });
                }
            }
        }, callback, null);
    }

    /**
     * Requests the Play Games saved-games picker intent, allowing both add and delete, showing up
     * to maxSnapshot entries, and launches it for a result. The callback is stored before the
     * intent task completes. If the intent cannot be obtained, nothing is launched and no callback
     * fires.
     */
    public void showSavedGamesUI(Activity activity, String title, int maxSnapshot, MGameDataSelectedCallback selectedCallback) {
        this.selectedCallback = selectedCallback;
        Task<Intent> intentTask = PlayGames.getSnapshotsClient(activity).getSelectSnapshotIntent(title,
                true, true, maxSnapshot);
        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                activity.startActivityForResult(intent, RC_SAVED_GAMES);
            }
        });
    }

    /**
     * Receives the unique name and decoded contents of the snapshot picked in the saved-games UI.
     */
    public interface MGameDataSelectedCallback {
        void onSelected(String name, String data);
    }

    /**
     * Result of saveGameData; onNonSignIn fires when the player is not authenticated and no save
     * is attempted.
     */
    public interface MSaveGameDataCallback {
        void onSuccess(SnapshotMetadata snapshot);

        void onFailure(String message);

        void onNonSignIn();
    }

    /**
     * Result of loadGameData; onSuccess gets the whole snapshot decoded as a string.
     */
    public interface MLoadGameDataCallback {
        void onSuccess(String data);

        void onFailure(String message);

        void onNonSignIn();
    }

    /**
     * Result of googleGameSignIn; onFailure carries the exception message or a fixed text when the
     * sign-in completed unauthenticated.
     */
    public interface MGoogleGameSignInCallBack {
        void onSuccess();

        void onFailure(String message);
    }

}
