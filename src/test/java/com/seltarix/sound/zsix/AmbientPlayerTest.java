/*
 * Tests the ambient player from the list screen to playback, plus MusicUtils' play modes,
 * favourites and sleep timer used directly. SearchActivity lists the music folder, and a tapped
 * row starts MusicActivity on the shared MusicUtils singleton. Robolectric's ShadowMediaPlayer
 * gives every source a 3000 ms length, and the main looper's clock is moved by hand, so track ends
 * and timer minutes happen on demand. setUp clears the singleton's static field so that each test
 * builds a fresh player.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.seltarix.sound.zsix.activity.MusicActivity;
import com.seltarix.sound.zsix.activity.SearchActivity;
import com.seltarix.sound.zsix.entity.MusicModel;
import com.seltarix.sound.zsix.util.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.seltarix.sound.zsix.TestSupport.click;
import static com.seltarix.sound.zsix.ScreenSteps.started;
import static com.seltarix.sound.zsix.ScreenSteps.tapRow;
import static com.seltarix.sound.zsix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ambient player (SearchActivity -> MusicActivity) and MusicUtils' play modes, favourites and sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class AmbientPlayerTest {

    /**
     * Length reported for every media source by the info provider in setUp; trackEnds waits just
     * past it.
     */
    private static final int TRACK_MS = 3000;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        // MediaInfo(duration, preparation delay): a delay of 0 lets prepare finish as soon as the
        // looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // The shared player keeps its folder, position and MediaPlayer for the whole process.
        ReflectionHelpers.setStaticField(MusicUtils.class, "mMusicUtils", null);
        TestSupport.shareStorage();
    }

    @After
    public void tearDown() {
        // Only a track still playing is stopped; a test that ended with playback stopped leaves
        // the player alone.
        if (MusicUtils.getInstance().isPlaying()) MusicUtils.getInstance().stop();
    }

    private static void minutes(double minutes) {
        // Runs every main-looper task that falls due within the span, for example 1.9 minutes as
        // 114000 ms.
        ShadowLooper.idleMainLooper((long) (minutes * 60000), TimeUnit.MILLISECONDS);
    }

    /** Lets the playing track run to its end (one completion). */
    private static void trackEnds() {
        // The 50 ms margin makes sure the completion due at 3000 ms has run.
        ShadowLooper.idleMainLooper(TRACK_MS + 50, TimeUnit.MILLISECONDS);
    }

    private static String current() {
        return MusicUtils.getInstance().getCurrentModel().getName();
    }

    @Test
    public void ambientListPlaysPausesChangesModeSeeksSleepsAndShares() throws Exception {
        Activity host = ScreenSteps.host();
        host.startActivity(new Intent(host, SearchActivity.class).putExtra("type", "music"));
        SearchActivity search = ScreenSteps.open(host, SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.list);
        List<MusicModel> tracks = MusicUtils.loadMusicModels("music");
        // The folder holds three tracks, and the list shows all of them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(list).contains(tracks.get(1).getName()));
        // Each track's cover is a bundled image.
        for (MusicModel track : tracks) {
            // Covers are asset URLs: removing the prefix gives an asset path, and open throws,
            // failing the test, if the image is missing.
            App.getContext().getAssets().open(track.getCover().substring("file:///android_asset/".length())).close();
        }

        // The tap starts MusicActivity from search; started() picks up that intent, so the
        // activity is built with the extras the row sent.
        tapRow(list, 1);
        List<ShadowMediaPlayer> made = new ArrayList<>();
        // Records every MediaPlayer made from here on, so the first one, used only to read the
        // length, can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> made.add(shadow));
        ActivityController<MusicActivity> controller =
                Robolectric.buildActivity(MusicActivity.class, started(search, MusicActivity.class)).setup();
        MusicActivity music = controller.get();
        idle();
        MusicUtils player = MusicUtils.getInstance();
        assertTrue(player.isPlaying());
        assertEquals(tracks.get(1).getName(), ((TextView) music.findViewById(R.id.tv_music_title)).getText().toString());
        // The track's 3000 ms shown as minutes:seconds.
        assertEquals("00:03", ((TextView) music.findViewById(R.id.tv_time_count)).getText().toString());
        // The player that only read that length is released.
        assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());

        // The same button toggles, so two clicks pause and then resume.
        click(music.findViewById(R.id.qib_play));
        assertFalse(player.isPlaying());
        click(music.findViewById(R.id.qib_play));
        assertTrue(player.isPlaying());

        // A fresh player starts at type 1, and each tap moves it up by one.
        click(music.findViewById(R.id.qib_play_type));
        assertEquals(2, player.getPlayType());
        click(music.findViewById(R.id.qib_play_type));
        assertEquals(3, player.getPlayType());

        SeekBar seek = music.findViewById(R.id.seeb_bar_music);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        // Changing the progress between start and stop tracking imitates a user drag; the 60 ms
        // tolerance covers playback time elapsed after the seek.
        seek.setProgress(1500);
        drag.onStopTrackingTouch(seek);
        idle();
        assertEquals(1500, player.getPlayCurrentTime(), 60);

        // Sleep timer: drag the clock bar to 2 minutes, switch it on.
        click(music.findViewById(R.id.qib_clock));
        assertEquals(View.VISIBLE, music.findViewById(R.id.qcl_music_clock).getVisibility());
        RangeSeekBar clock = music.findViewById(R.id.range_seek_bar_clock);
        // The touch range is the bar's width less its padding and 10 dp at each end; x sits
        // 2.5/120 of the way along it, and the test expects that point to select 2 minutes.
        float left = clock.getPaddingLeft() + 10 * clock.getResources().getDisplayMetrics().density;
        float right = clock.getWidth() - clock.getPaddingRight() - 10 * clock.getResources().getDisplayMetrics().density;
        float x = left + (right - left) * 2.5f / 120;
        long now = SystemClock.uptimeMillis();
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(2, player.getClockMinute());
        click(music.findViewById(R.id.qib_clock_switch));
        assertTrue(player.isClockSwitch());
        // At 1.9 minutes playback still runs; by 2.1 minutes the timer has stopped it and turned
        // its own switch off.
        minutes(1.9);
        assertTrue(player.isPlaying());
        minutes(0.2);
        assertFalse(player.isPlaying());
        assertFalse(player.isClockSwitch());

        click(music.findViewById(R.id.qib_share));
        // The shared copy is named after the asset's file name, the part after the last slash, and
        // must have the asset's byte count.
        File copy = new File(App.getContext().getAudioPath(), tracks.get(1).getMusic().replaceAll(".*/", ""));
        try (InputStream asset = music.getAssets().open(tracks.get(1).getMusic())) {
            assertEquals(asset.readAllBytes().length, copy.length());
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(music).getNextStartedActivity().getAction());

        // The top bar's back leaves a stopped track stopped.
        click(music.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back));
        // Back finishes the screen, and playback, already stopped by the timer, does not restart.
        assertTrue(music.isFinishing());
        assertFalse(player.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void playModesPickTheNextTrack() {
        MusicUtils player = MusicUtils.getInstance();
        player.updateFolder("music");
        List<MusicModel> tracks = player.getMusicModels();
        // A fresh player starts in type 1.
        assertEquals(1, player.getPlayType());
        // 1: in order, and stops after the last track.
        player.updatePosition(1);
        assertTrue(player.play());
        // Lets prepare and start finish before any track time passes.
        idle();
        trackEnds();
        assertEquals(tracks.get(2).getName(), current());
        assertTrue(player.isPlaying());
        trackEnds();
        // After the last track, the position wraps to the first one, but playback stops there.
        assertEquals(tracks.get(0).getName(), current());
        assertFalse(player.isPlaying());
        // 2: shuffle, never the same track twice in a row.
        player.updateType();
        player.play();
        idle();
        // Six completions in a row, each of which must land on a different track from the one
        // before.
        for (int i = 0; i < 6; i++) {
            String before = current();
            trackEnds();
            assertNotEquals(before, current());
            assertTrue(player.isPlaying());
        }
        // 3: repeats the track.
        player.updateType();
        // Type 3 keeps the position, so the same track starts again.
        String same = current();
        trackEnds();
        assertEquals(same, current());
        assertTrue(player.isPlaying());
        // 4: in order, from the last track back to the first, still playing.
        player.updateType();
        player.updatePosition(2);
        player.play();
        idle();
        trackEnds();
        assertEquals(tracks.get(0).getName(), current());
        assertTrue(player.isPlaying());
        // A fourth updateType brings the type back to 1, so the types cycle 1 to 4.
        player.updateType();
        assertEquals(1, player.getPlayType());
    }

    @Test
    public void favouritesHoldOnlySavedTracksAndRemovingTheCurrentOneMovesToTheNext() {
        MusicUtils player = MusicUtils.getInstance();
        player.updateFolder("music");
        List<MusicModel> tracks = player.getMusicModels();
        player.updateFolder("collection");
        assertTrue(player.getMusicModels().isEmpty());

        player.updateFolder("music");
        // Moves to each track and saves it, so every track in the folder ends up in the
        // favourites.
        for (int i = 0; i < tracks.size(); i++) {
            player.updatePosition(i);
            player.collection();
        }
        player.updateTitle("收藏");
        player.updateFolder("collection");
        assertEquals(tracks.size(), player.getMusicModels().size());
        player.updatePosition(1);
        // Removing item 1 of three leaves two, and the current track becomes the one that followed
        // it, tracks.get(2).
        player.cancelCollection();
        assertEquals(tracks.size() - 1, player.getMusicModels().size());
        assertEquals(tracks.get(2).getName(), current());
    }

    @Test
    public void sleepTimerStopsAfterItsMinutesAndNotOnceSwitchedOff() {
        MusicUtils player = MusicUtils.getInstance();
        player.updateType();
        player.updateType(); // 3: repeat one, so only the timer ends playback
        // The timer is set to 3 minutes before anything plays.
        player.updateClockMinute(3);
        assertTrue(player.play());
        idle();
        // updateClockSwitch toggles the switch and returns the new state: on, then off again.
        assertTrue(player.updateClockSwitch());
        assertFalse(player.updateClockSwitch());
        // With the switch off, 4 minutes pass without a stop, longer than the 3 that were set.
        minutes(4);
        assertTrue(player.isPlaying());

        // The count starts when the switch is turned on: at 2.9 minutes playback still runs, and
        // by 3.1 minutes it has stopped.
        assertTrue(player.updateClockSwitch());
        minutes(2.9);
        assertTrue(player.isPlaying());
        minutes(0.2);
        assertFalse(player.isPlaying());
        assertFalse(player.isClockSwitch());
    }
}
