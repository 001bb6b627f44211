/*
 * Tests GameDataManager's saved-game support on Play Games Snapshots under Robolectric. It covers
 * sign-in, saving and loading slot data, the saved-games picker and its activity result, and how
 * conflicts are resolved on open. Every callback appends one line to calls, so tests compare the
 * whole sequence of outcomes. GameDataManager is a singleton, so its instance field is cleared by
 * reflection around each test to drop the previous sign-in. The main looper is idled after each
 * asynchronous call so task listeners run before the asserts.
 */
package com.dropbox.mfsdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {
    private Activity activity;
    private GameDataManager manager;
    /**
     * Callback lines in the order they arrived; tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing before each test as well keeps any manager left by an earlier test from being
        // reused.
        forgetManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = GameDataManager.getInstance();
    }

    /** The shared manager keeps the sign-in client of the test that made it; later tests start without it. */
    @After
    public void forgetManager() throws Exception {
        Field instance = GameDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver sets the static field, so the next getInstance builds a new manager.
        instance.set(null, null);
    }

    private void signIn() {
        manager.googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            public void onSuccess() {
                calls.add("signed in");
            }

            public void onFailure(String message) {
                calls.add("sign-in failed " + message);
            }
        });
        // The sign-in result arrives through a task, so the looper is idled before the test goes
        // on.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GameDataManager.MLoadGameDataCallback loadCallback() {
        return new GameDataManager.MLoadGameDataCallback() {
            public void onSuccess(String data) {
                calls.add("loaded " + data);
            }

            public void onFailure(String message) {
                calls.add("load failed " + message);
            }

            public void onNonSignIn() {
                calls.add("not signed in");
            }
        };
    }

    private void save(String name, String data) {
        // Each save uses a 1x1 bitmap as its cover image and "desc " plus the name as its
        // description.
        manager.saveGameData(activity, name, "desc " + name, data, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                new GameDataManager.MSaveGameDataCallback() {
                    public void onSuccess(SnapshotMetadata snapshot) {
                        calls.add("saved " + snapshot.getUniqueName());
                    }

                    public void onFailure(String message) {
                        calls.add("save failed " + message);
                    }

                    public void onNonSignIn() {
                        calls.add("not signed in");
                    }
                });
        idle();
    }

    @Test
    public void saveThenLoadGivesTheSameData() {
        signIn();
        save("slot1", "level=7;gold=120");
        manager.loadGameData(activity, "slot1", loadCallback());
        idle();
        assertEquals(List.of("signed in", "saved slot1", "loaded level=7;gold=120"), calls);
    }

    @Test
    public void notSignedInReportsNonSignIn() {
        save("slot1", "data");
        manager.loadGameData(activity, "slot1", loadCallback());
        idle();
        // Without a sign-in, both the save and the load report onNonSignIn and nothing else.
        assertEquals(List.of("not signed in", "not signed in"), calls);
    }

    @Test
    public void pickedSavedGameIsLoadedForTheSelectedCallback() {
        signIn();
        save("slot1", "first");
        save("slot2", "second");
        // Asks for at most 5 entries; the selected callback receives the snapshot name and its
        // data.
        manager.showSavedGamesUI(activity, "Saves", 5, (name, data) -> calls.add("selected " + name + " " + data));
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<SnapshotMetadata> offered = picker.getParcelableArrayListExtra(SnapshotsClient.EXTRA_SNAPSHOTS);
        // The picker lists the newest save first, so slot2 comes before slot1.
        assertEquals("slot2", offered.get(0).getUniqueName());
        // Sends back request code 9009 with RESULT_OK and the second offered entry, slot1.
        manager.onActivityResult(activity, 9009, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, offered.get(1)));
        idle();
        // Picking slot1 loads its data, "first", into the selected callback.
        assertEquals("selected slot1 first", calls.get(calls.size() - 1));
    }

    /** Opens the saved game once per entry of data, then commits them in order: all but the first conflict. */
    private SnapshotsClient.DataOrConflict<Snapshot> conflicts(String... data) {
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        List<Snapshot> open = new ArrayList<>();
        // Every open happens before any commit, so each later commit is made against a copy that
        // is already stale.
        for (String ignored : data) {
            open.add(client.open("slot", true).getResult().getData());
        }
        for (int i = 0; i < data.length; i++) {
            open.get(i).getSnapshotContents().writeBytes(data[i].getBytes());
            client.commitAndClose(open.get(i), new SnapshotMetadataChange.Builder().build());
        }
        // The final open returns the data or the conflict the commits left.
        return client.open("slot", true).getResult();
    }

    @Test
    public void conflictKeepsTheNewerSnapshot() throws Exception {
        // The retry count starts at 0; the snapshot committed last, "newer", is the one kept.
        Task<Snapshot> task = manager.processSnapshotOpenResult(activity, conflicts("older", "newer"), 0);
        idle();
        assertEquals("newer", new String(task.getResult().getSnapshotContents().readFully()));
    }

    @Test
    public void conflictsGiveUpAfterFiveRetries() {
        // Seven writes give six conflicts, one more than the five retries allow, so the task
        // completes with an exception.
        Task<Snapshot> task = manager.processSnapshotOpenResult(activity, conflicts("a", "b", "c", "d", "e", "f", "g"), 0);
        idle();
        assertTrue(task.isComplete());
        assertEquals("Could not resolve snapshot conflicts", task.getException().getMessage());
        signIn(); // a load and a save that meet as many conflicts are told so
        conflicts("a", "b", "c", "d", "e", "f", "g");
        manager.loadGameData(activity, "slot", loadCallback());
        idle();
        conflicts("a", "b", "c", "d", "e", "f", "g");
        save("slot", "h");
        assertEquals(List.of("signed in", "load failed Could not resolve snapshot conflicts",
                "save failed Could not resolve snapshot conflicts"), calls);
    }
}
