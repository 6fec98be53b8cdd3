/*
 * Tests the home page's soundboard: the grid of clips from voice/jingdian, the voice-effect dialog
 * that filters the next clip, and the category list that opens ShowActivity. Players hooks player
 * creation, so each test can read the latest player's data source and state. The filter test runs
 * ffmpeg itself with the chosen voice's filter_complex on the same clip and requires the played
 * file to match its output byte for byte.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.sound.zsix.activity.ShowActivity;
import com.seltarix.sound.zsix.fragment.HomeFrament;
import com.seltarix.sound.zsix.util.ThisUtils;
import com.seltarix.sound.zsix.view.InputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The soundboard on the home page, its voice effects and its categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeClipsTest {

    private MainActivity main;
    private HomeFrament home;
    private RecyclerView grid;

    @Before
    public void setUp() {
        TestSupport.offline();
        Players.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 0 of MainActivity's pager, as a HomeFrament; its list1 is the clip grid.
        home = Players.page(main, 0, HomeFrament.class);
        grid = home.requireView().findViewById(R.id.list1);
    }

    private static String name(String file) {
        // Strips the last extension only, so "a.b.mp3" becomes "a.b"; a name without a dot would
        // make substring throw.
        return file.substring(0, file.lastIndexOf('.'));
    }

    /** The grid holds the first eight clips of voice/jingdian, and a tap plays the tapped one. */
    @Test
    public void gridPlaysFirstEightClips() throws Exception {
        // The grid must follow the asset listing's order: the first eight are shown and the ninth,
        // index 8, is not, so the folder needs at least nine clips.
        String[] clips = App.getContext().getAssets().list("voice/jingdian");
        assertEquals(8, grid.getAdapter().getItemCount());
        List<String> shown = TestSupport.texts(grid);
        for (int i = 0; i < 8; i++) assertTrue(clips[i], shown.contains(name(clips[i])));
        assertFalse(shown.contains(name(clips[8])));

        Players.tap(grid, 3, 0);
        MediaPlayer player = Players.last();
        // The tap must create a player whose data source is that clip's asset, and start it.
        assertEquals(Players.asset("voice/jingdian/" + clips[3]), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /** A voice chosen in the dialog is shown and the next tap plays the clip through its filter. */
    @Test
    public void chosenVoiceFiltersNextClip() throws Exception {
        TextView change = home.requireView().findViewById(R.id.qtv_change);
        change.performClick();
        TestSupport.idle();
        // The click opened the dialog, so it is the latest one shown.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        Players.tap(dialog.findViewById(R.id.list1), 2, 0);
        dialog.findViewById(R.id.qtv_dialog_sure).performClick();
        TestSupport.idle();
        // Index 2 is the row tapped in the dialog, so the label must show that voice.
        String voice = ThisUtils.getVoiceType().get(2).getType();
        assertEquals("选择声音：" + voice, change.getText().toString());
        assertFalse(dialog.isShowing());

        Players.tap(grid, 0, 0);
        // A filtered clip is not played straight away, so the test waits until a player exists
        // whose source ends in .mp3 instead of idling once.
        TestSupport.waitFor(() -> !Players.created.isEmpty() && Players.source(Players.last()).endsWith(".mp3"));
        MediaPlayer player = Players.last();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // the same clip through the voice's filter_complex, made here, matches what is played
        String clip = App.getContext().getAssets().list("voice/jingdian")[0];
        File input = File.createTempFile("clip", ".mp3");
        File expected = File.createTempFile("voice", ".mp3");
        try (InputStream in = App.getContext().getAssets().open("voice/jingdian/" + clip)) {
            Files.copy(in, input.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // -y overwrites the empty temp file just created, and -loglevel error keeps ffmpeg's
        // output down to errors.
        TestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-i", input.getPath(), "-filter_complex",
                ThisUtils.getVoiceType().get(2).getCmd(), expected.getPath());
        File played = new File(Players.source(player));
        // Equal bytes hold only if the app ran the same filter on the same input.
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(played.toPath()));
        // 大叔 keeps about the clip's length and lowers its pitch (fewer zero crossings).
        assertEquals(TestSupport.duration(input), TestSupport.duration(played), 0.1);
        // The played file must have fewer than 85% of the input's zero crossings.
        assertTrue(ScreenSteps.crossings(played) < ScreenSteps.crossings(input) * 0.85);
    }

    /** The category list and "more" open ShowActivity with their pos; ShowActivity lists that folder and plays a tap. */
    @Test
    public void categoriesOpenShowActivity() throws Exception {
        // Tapping tab row 2 must pass pos 2.
        Players.tap(home.requireView().findViewById(R.id.tabList), 2, 0);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("pos", -1));
        Players.later();
        home.requireView().findViewById(R.id.more).performClick();
        TestSupport.idle();
        // The "more" button opens the same screen with pos 4.
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("pos", -1));

        // Built from the captured category intent, so pos 2 decides the title and the folder,
        // which the test expects to be voice/mei.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, category).setup().get();
        assertEquals("只因鸡美", Players.title(show, R.id.topBar).toString());
        String[] clips = App.getContext().getAssets().list("voice/mei");
        RecyclerView list = show.findViewById(R.id.list1);
        assertEquals(clips.length, list.getAdapter().getItemCount());
        Players.tap(list, 1, 0);
        assertEquals(Players.asset("voice/mei/" + clips[1]), shadowOf(Players.last()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Players.last()).getState());
    }
}
