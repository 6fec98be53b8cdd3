/*
 * Checks that the merge and mix screens each write exactly one new mp3 into the app's audio
 * folder, with the expected length measured by TestSupport.duration to within 0.3 s. Clips are
 * generated in the music folder and picked through the screen's own picker by withClips. save
 * finds the result by comparing the audio folder before and after saving. The create listener
 * collects every player the screens make, in order, so tests can check that deleting or replacing
 * rows releases them.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seltarix.sound.zsix.activity.MergeActivity;
import com.seltarix.sound.zsix.activity.MixActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Merge (concat) and mix (amix) of picked clips into the audio folder. */
@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {

    /**
     * Source clips are generated here; saved results go to the separate audio folder.
     */
    private final File dir = TestSupport.musicDir();
    private File audio;
    /**
     * Filled in creation order, so index 0 is the player of the first row ever built in the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        audio = new File(App.getContext().getAudioPath());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Starts the screen, picks the clips through its picker and waits until their rows are ready. */
    private <T extends Activity> T withClips(Class<T> type, File... clips) {
        ToolSteps.media(clips);
        T activity = Robolectric.buildActivity(type).setup().get();
        TestSupport.click(activity.findViewById(R.id.ll_music));
        ToolSteps.pick(activity, clips);
        ToolSteps.settle();
        // One row per picked clip; any other count stops the test before saving.
        assertEquals(clips.length, ((ViewGroup) activity.findViewById(R.id.ll_music_list)).getChildCount());
        return activity;
    }

    /** Saves and returns the one new file in the audio folder. */
    private File save(Activity activity) {
        List<File> before = ScreenSteps.files(audio);
        TestSupport.click(activity.findViewById(R.id.qib_save));
        // The screen finishing marks the end of saving, and only then is the folder compared with
        // its earlier listing.
        TestSupport.waitFor(activity::isFinishing);
        File saved = ScreenSteps.newFile(audio, before);
        assertTrue(saved.getName().endsWith(".mp3"));
        return saved;
    }

    @Test
    public void mergeJoinsTheTrimmedClips() {
        File a = TestSupport.clip(dir, "a.mp3", 2);
        File b = TestSupport.clip(dir, "b.mp3", 3);
        MergeActivity merge = withClips(MergeActivity.class, a, b);
        // The second clip's end handle moves a quarter in: 3 s -> 0..2.25 s, cut in whole seconds (-t 2).
        View row = ((ViewGroup) merge.findViewById(R.id.ll_music_list)).getChildAt(1);
        View right = row.findViewById(R.id.iv_crop_right);
        ToolSteps.drag(right, -right.getX() / 4);
        // The untouched first clip adds 2 s to the 2 s cut from the second, for 4 s in total.
        assertEquals(4.0, TestSupport.duration(save(merge)), 0.3);
    }

    @Test
    public void mergeRefusesAClipUnderOneSecond() {
        File a = TestSupport.clip(dir, "short.mp3", 0.5);
        File b = TestSupport.clip(dir, "b.mp3", 2);
        MergeActivity merge = withClips(MergeActivity.class, a, b);
        List<File> before = ScreenSteps.files(audio);
        TestSupport.click(merge.findViewById(R.id.qib_save));
        // The one-second minimum applies to each clip. The refusal shows a dialog and leaves the
        // audio folder exactly as before.
        assertTrue(ToolSteps.dialogTexts().contains("裁剪时长最短1秒钟"));
        assertEquals(before, ScreenSteps.files(audio));
        // Deleting the short clip's row releases its player.
        TestSupport.click(((ViewGroup) merge.findViewById(R.id.ll_music_list)).getChildAt(0).findViewById(R.id.qib_delete1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void mixFollowsTheLongestOrShortestChoice() {
        File a = TestSupport.clip(dir, "one.mp3", 1);
        File b = TestSupport.clip(dir, "two.mp3", 2);
        File c = TestSupport.clip(dir, "three.mp3", 3);
        int[] choices = {R.id.rb_mix1, R.id.rb_mix2};
        // Paired by index with choices: rb_mix1 gives the longest clip's 3 s and rb_mix2 the
        // shortest clip's 1 s.
        double[] lengths = {3, 1};
        // Picking again rebuilds the rows and releases the earlier rows' players.
        MixActivity first = withClips(MixActivity.class, a, b);
        TestSupport.click(first.findViewById(R.id.ll_music));
        ToolSteps.pick(first, a, b);
        // Both players of the first pick have reached END after picking again.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        for (int i = 0; i < choices.length; i++) {
            // Each choice gets a fresh screen, so both saves start from the same three rows.
            MixActivity mix = withClips(MixActivity.class, a, b, c);
            TestSupport.click(mix.findViewById(choices[i]));
            assertEquals(lengths[i], TestSupport.duration(save(mix)), 0.3);
        }
    }
}
