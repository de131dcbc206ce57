/*
 * Robolectric tests of the story player screen, opened through the main screen and the story list.
 * Each test starts a local HTTP server over the stub feed folder and points the JVM's HTTP proxy
 * at it, so feed and track requests reach the stub files, and every media source reports a
 * ten-minute length. Tests cover loading the feed and first track, play controls, favorites in the
 * database, the sleep timer, downloading, the offline path, bare or missing feeds and time
 * formatting.
 */
package com.dallavan.audiobooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import books.example.BookFeedServer;
import com.storyapp.core.TimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class PlayStoryTest {
    /**
     * Folder of stub feed and track files that the server serves.
     */
    static final String FEED = "stubs/books/example/audiobooksnew";
    /**
     * Track URLs are this prefix plus the track number and .mp3; for example, track 2 ends in
     * book1-2.mp3.
     */
    static final String TRACK = "http://books.example/audiobooksnew/book1-";
    BookFeedServer server;
    /**
     * Static so the static open helper can hand the lifecycle controller to a test that destroys
     * the screen.
     */
    static ActivityController<ActivityPlayStory> controller;

    @Before
    public void startFeedServer() throws Exception {
        // Port 0 lets the server pick a free port, which is then read back for the proxy setting.
        server = BookFeedServer.start(new File(FEED), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Every data source reports a duration of 600,000 ms, which is ten minutes, and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @After
    public void stopFeedServer() {
        server.stop();
        // Cleared so later tests do not route requests through a server that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock, running delayed work that falls due, such as timer ticks and
        // progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the main screen, taps Adventure, then story row {@code row}, and opens that story. */
    static ActivityPlayStory open(int row) throws Exception {
        Intent intent = MainScreenTest.tap(StoryListTest.open(1), R.id.listViewStory, row);
        controller = Robolectric.buildActivity(ActivityPlayStory.class, intent).setup();
        ActivityPlayStory activity = controller.get();
        idle();
        // A loader may be absent; when one is present, get blocks until its background work ends,
        // and idle then runs what it posted back to the main thread.
        if (activity.storyLoader != null) {
            activity.storyLoader.get();
            idle();
        }
        return activity;
    }

    static void assertTrack(int track, ActivityPlayStory activity) {
        assertEquals(DataSource.toDataSource(TRACK + track + ".mp3"), shadowOf(activity.mediaPlayer).getDataSource());
    }

    static void click(ActivityPlayStory activity, int id) {
        activity.findViewById(id).performClick();
    }

    static MenuItem menuItem(ActivityPlayStory activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void openingStoryShowsFeedAndPlaysFirstTrack() throws Exception {
        ActivityPlayStory activity = open(0);
        String page = shadowOf(activity.descriptionView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("The Lighthouse Keeper"));
        assertTrue(page.contains("Mara Quill"));
        assertTrue(page.contains("An old keeper tends a lighthouse"));
        assertEquals(3, activity.stories.size());
        assertTrack(1, activity);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_pause, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void controlsPauseWrapSeekAndFollowCompletion() throws Exception {
        ActivityPlayStory activity = open(0);
        click(activity, R.id.btnPlay);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        click(activity, R.id.btnPlay);
        assertTrue(activity.mediaPlayer.isPlaying());

        // Back from track 1 wraps to the last track, 3, and Next from 3 wraps to 1; completion of
        // track 1 then moves on to 2.
        click(activity, R.id.btnBack);
        assertTrack(3, activity);
        click(activity, R.id.btnNext);
        assertTrack(1, activity);
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        assertTrack(2, activity);

        // Progress 50 lands on 5:00 of the 10:00 duration, so the bar is read as a percentage;
        // idling 150 ms lets the time labels refresh.
        activity.audioPlayer.seekBar.setProgress(50);
        activity.audioPlayer.onStopTrackingTouch(activity.audioPlayer.seekBar);
        idleFor(150);
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.txtTotalTime)).getText().toString());
        assertEquals("5:00", ((TextView) activity.findViewById(R.id.txtCurrentTime)).getText().toString());
    }

    /**
     * Packs the Favorite row count for category 1 and this story into the tens, and the story's
     * IsFavorite flag into the units; for example, 11 is one row with the flag set and 0 is
     * neither.
     */
    static int favorites(int storyId) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("ab.mp3", 0, null);
        try (Cursor f = db.rawQuery("select count(*) from Favorite where CategoriID=1 and StoryID=?", new String[]{String.valueOf(storyId)});
             Cursor s = db.rawQuery("select IsFavorite from Stories where id=?", new String[]{String.valueOf(storyId)})) {
            f.moveToFirst();
            s.moveToFirst();
            return f.getInt(0) * 10 + s.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void favoriteTogglesTableAndTitleAndBackReturnsResult() throws Exception {
        ActivityPlayStory unchanged = open(1);
        // Kept before the screen is destroyed so that its released state can be checked
        // afterwards.
        MediaPlayer player = unchanged.mediaPlayer;
        unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with no favorite change returns result 0.
        assertEquals(0, shadowOf(unchanged).getResultCode());
        controller.pause().stop().destroy();
        // Destroying the screen releases the player and removes the pending progress callback.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(unchanged.audioPlayer.handler.hasCallbacks(unchanged.audioPlayer.progressRunnable));

        ActivityPlayStory activity = open(1);
        MenuItem item = menuItem(activity, R.id.action_favorite);
        assertEquals("Favorite Book", item.getTitle().toString());
        // Each toggle adds or removes the Favorite row, flips IsFavorite and swaps the menu title.
        activity.onOptionsItemSelected(item);
        assertEquals(11, favorites(2));
        assertEquals("Unfavorite Book", item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        assertEquals(0, favorites(2));
        assertEquals("Favorite Book", item.getTitle().toString());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Result 1 after two toggles, even though the favorite ended where it started.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the sleep dialog from the menu, types the minutes and presses its button, then returns
     * the dialog so a test can check that it closed.
     */
    static Dialog sleepDialog(ActivityPlayStory activity, String minutes) {
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_set_time_turn_off));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMinutes)).setText(minutes);
        dialog.findViewById(R.id.dialogButton).performClick();
        return dialog;
    }

    @Test
    public void sleepTimerCountsDownPausesAndCancels() throws Exception {
        ActivityPlayStory activity = open(0);
        Dialog empty = sleepDialog(activity, "");
        // An empty field still closes the dialog, but creates no timer and leaves the info layout
        // hidden.
        assertFalse(empty.isShowing());
        assertEquals(View.GONE, activity.playInfoLayout.getVisibility());
        assertNull(activity.sleepTimer.countDownSleepTimer);

        sleepDialog(activity, "1");
        // Cancel hides the layout, and two minutes later playback is still running, so the
        // one-minute timer no longer pauses it.
        click(activity, R.id.txtCancel);
        assertEquals(View.GONE, activity.playInfoLayout.getVisibility());
        idleFor(120_000);
        assertTrue(activity.mediaPlayer.isPlaying());

        Dialog dialog = sleepDialog(activity, "1");
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.playInfoLayout.getVisibility());
        idleFor(30_500);
        // Half a minute into a one-minute timer, the label reads 0:30.
        assertEquals("0:30", activity.timeText.getText().toString());
        // Next replaces the track, and the timer still pauses the screen's current player when the
        // minute ends.
        click(activity, R.id.btnNext);
        idleFor(30_000);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.playInfoLayout.getVisibility());
    }

    @Test
    public void downloadSavesCurrentTrack() throws Exception {
        ActivityPlayStory activity = open(0);
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_download));
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so once this empty task finishes, any task
        // queued earlier on it has finished too; idle then runs the main-thread completion.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        idle();
        // The track is saved at the external storage root under its own file name, byte for byte
        // equal to the stub file.
        File saved = new File(Environment.getExternalStorageDirectory(), "book1-1.mp3");
        assertArrayEquals(Files.readAllBytes(new File(FEED, "book1-1.mp3").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void offlineOpensWithoutAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        ActivityPlayStory activity = open(0);
        // No interstitial ad is created offline, yet the description page still shows the story
        // title.
        assertNull(activity.interstitialAd);
        assertTrue(shadowOf(activity.descriptionView).getLastLoadDataWithBaseURL().data.contains("The Lighthouse Keeper"));
        click(activity, R.id.btnPlay);
        activity.audioPlayer.onStopTrackingTouch(activity.audioPlayer.seekBar);
        // Play and seek do nothing without a player, and the player stays null.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void feedWithoutDescriptionOrItems() throws Exception {
        ActivityPlayStory activity = open(0);
        File folder = Files.createTempDirectory("feed").toFile();
        Files.writeString(new File(folder, "bare.xml").toPath(), "<book><item><title>t</title></item></book>");
        server.stop();
        server = BookFeedServer.start(folder, 0);
        // The new server has a new port, so the proxy setting must follow it.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Runs the load task's background step directly on the test thread, against the chosen
        // file name.
        ActivityPlayStory.StoryLoadTask task = activity.new StoryLoadTask(activity);
        activity.selectedStory.fileName = "bare.xml";
        task.doInBackground();
        // A feed with no description and an item without a track URL yields an empty description
        // and no tracks.
        assertEquals("", activity.description);
        assertEquals(0, activity.stories.size());
        activity.selectedStory.fileName = "missing.xml";
        task.doInBackground();
        // A missing file leaves both the description and the track list null.
        assertNull(activity.description);
        assertNull(activity.stories);
    }

    @Test
    public void timeFormatterSwitchesToHoursAtOneHour() {
        TimeFormatter formatter = new TimeFormatter();
        // Milliseconds are truncated to whole seconds: 5,999 shows 0:05 and 3,599,999 shows 59:59,
        // while 3,725,000 is 1 h 2 min 5 s, so it shows 1:02:05.
        assertEquals("0:05", formatter.format(5_999));
        assertEquals("59:59", formatter.format(3_599_999));
        assertEquals("1:00:00", formatter.format(3_600_000));
        assertEquals("1:02:05", formatter.format(3_725_000));
    }
}
