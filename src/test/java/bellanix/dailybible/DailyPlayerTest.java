/*
 * Exercises the media service through its binder interface. bind sets up the service, wraps its
 * onBind result with the interface stub, and registers a listener that appends each callback to
 * heard as a string. The tests give the MediaPlayer shadow a duration or an exception for each
 * URL, then call play, pause, seek, stop or save. Callbacks arrive on other threads, so the tests
 * poll heard or the player state with Loop.until. The save test instead polls the app's files
 * folder and the database row recorded for the download.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import bellanix.dailybible.model.JsDev;
import bellanix.dailybible.room.AppDatabase;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The media service as the screens use it; Robolectric's MediaPlayer shadow stands in for the device's player. */
@RunWith(RobolectricTestRunner.class)
public class DailyPlayerTest {
    /**
     * These URLs serve only as keys that the MediaPlayer shadow matches; each test sets their
     * durations.
     */
    private static final String VERSE = "http://stream.esvmedia.org/mp3-play/hw/43003016";
    private static final String PLAN = "http://stream.esvmedia.org/mp3-play/hw/01001001-01001031";

    /**
     * The list is synchronized because service callbacks add to it while Loop.until reads it from
     * the test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback is appended in order, and progress is recorded as "position/duration", so a
     * test can assert exact sequences.
     */
    private final DailyPlayerListener listener = new DailyPlayerListener.Stub() {
        @Override public void onPrefetch() { heard.add("prefetch"); }
        @Override public void onStart(int duration) { heard.add("start " + duration); }
        @Override public void onProgress(int position, int duration) { heard.add("progress " + position + "/" + duration); }
        @Override public void onFinish() { heard.add("finish"); }
        @Override public void onError() { heard.add("error"); }
    };

    private DailyPlayer bind() throws RemoteException {
        DailyBibleMediaService service = Robolectric.setupService(DailyBibleMediaService.class);
        DailyPlayer player = DailyPlayer.Stub.asInterface(service.onBind(new Intent(service, DailyBibleMediaService.class)));
        player.registerListener(listener);
        return player;
    }

    /** Playing, and at the given position unless that is negative. */
    private static boolean playingAt(DailyPlayer player, int position) {
        try {
            // A negative position skips the position check, so the call only asks whether the
            // player is playing.
            return player.isPlaying() && (position < 0 || player.getProgress() == position);
        } catch (RemoteException e) {
            // Rethrowing as an unchecked AssertionError lets lambdas passed to Loop.until call the
            // interface and still fail the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void playsTwoUrlsInTurnAndPausesSeeksAndStops() throws Exception {
        // MediaInfo(2000, 0) gives a duration of 2000 ms and no preparation delay; the second URL
        // lasts 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VERSE), new MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PLAN), new MediaInfo(5000, 0));
        DailyPlayer player = bind();

        player.play(new String[]{VERSE, PLAN}, "John 3:16");
        assertTrue(Loop.until(() -> heard.contains("start 2000"), 10_000));
        // The prefetch callback comes before start for the first file.
        assertEquals(List.of("prefetch", "start 2000"), heard.subList(0, 2));
        assertEquals("John 3:16", player.getPlayingDetails());
        // Advancing the main looper 500 ms moves the shadow's playback position, giving the
        // progress report "500/2000".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Loop.until(() -> heard.contains("progress 500/2000"), 3000));

        player.pause(false);
        // Pausing reports finish to the listener, and the position stays at 500 for a later
        // resume.
        assertTrue(Loop.until(() -> heard.contains("finish"), 3000));
        assertFalse(player.isPlaying());
        assertEquals(500, player.getProgress());
        // The wake lock is released on pause.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());   // paused: the CPU may sleep

        // The same list again resumes where it was; a seek lands and plays on.
        player.play(new String[]{VERSE, PLAN}, "John 3:16");
        // The same URL list resumes at 500 rather than restarting at 0, and the wake lock is held
        // again.
        assertTrue(Loop.until(() -> playingAt(player, 500), 3000));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        player.seekTo(1500);
        assertTrue(Loop.until(() -> playingAt(player, 1500), 3000));

        // The first file ends: the second one is fetched and started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the seek to 1500 in a 2000 ms file, 600 ms more reaches 2100, past the end. The
        // service then prefetches the second URL and starts it with its 5000 ms duration.
        assertTrue(Loop.until(() -> heard.contains("start 5000"), 10_000));
        // One prefetch has been recorded for each file.
        assertEquals(2, Collections.frequency(heard, "prefetch"));

        player.stop(false);
        assertTrue(Loop.until(() -> !playingAt(player, -1), 3000));
        // Unlike pause, stop resets the position to 0.
        assertEquals(0, player.getProgress());
    }

    @Test
    public void unreachableUrlEndsInError() throws Exception {
        String lost = "https://content.unreachable.example/lost.mp3";
        // The shadow throws the given IOException when this URL is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), new IOException("unreachable"));
        DailyPlayer player = bind();

        player.play(new String[]{lost}, "Lost");
        assertTrue(Loop.until(() -> heard.contains("error"), 10_000));
        // The whole sequence is prefetch, error, finish, with no start.
        assertEquals(List.of("prefetch", "error", "finish"), heard);
        assertFalse(player.isPlaying());
    }

    @Test
    public void saveDownloadsIntoTheDevotionsFolderAndRecordsTheDescription() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DailyPlayer player = bind();

        player.save("Psalm 23", "The Lord is my shepherd", "https://content.swncdn.com/psalms/23.mp3");
        File folder = new File(app.getFilesDir(), "dailybible_devotions");
        // A one-element array lets the lambda hand the found row back to the asserts below.
        JsDev[] row = new JsDev[1];
        assertTrue(Loop.until(() -> {
            File[] files = folder.listFiles();
            // Waits for exactly one file in the folder, keyed by its absolute path. The DAO runs
            // on another thread through supplyAsync, since Room refuses queries on the main thread
            // by default.
            row[0] = files == null || files.length != 1 ? null : CompletableFuture.supplyAsync(
                    () -> AppDatabase.getInstance(app).jsDevDao().getDev(files[0].getAbsolutePath())).join();
            return row[0] != null && "The Lord is my shepherd".equals(row[0].getDescription());
        }, 15_000));
        assertEquals("Psalm 23", row[0].getTitle());
        assertEquals("https://content.swncdn.com/psalms/23.mp3", row[0].getRemote());
        byte[] audio = Files.readAllBytes(new File(row[0].getLocal()).toPath());
        // The saved file starts with the four-byte "RIFF" tag and is 8044 bytes long in total.
        assertEquals("RIFF", new String(audio, 0, 4));
        assertEquals(44 + 8000, audio.length);
    }
}
