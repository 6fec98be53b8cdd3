/*
 * Exercises the voice changer and the crop screen on a 3.5-second MP3 whose real length setup
 * registers with the MediaPlayer shadow. Create listeners collect each player's shadow so tests
 * can watch state, position and data source. The voice tests check that the preview plays a
 * processed TEMP file, that a drag and save give a trimmed file handed to LogActivity, and that
 * closing releases the player. The crop test drives handles, the step-back button, a re-pick and
 * the works button, checking each saved length.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;
import android.os.Handler;

import com.seltarix.sound.zsix.activity.CropActivity;
import com.seltarix.sound.zsix.activity.LogActivity;
import com.seltarix.sound.zsix.activity.VoiceActivity;
import com.seltarix.sound.zsix.activity.WorkActivity;
import com.seltarix.sound.zsix.fragment.CropFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice changer (VoiceActivity) and crop (CropActivity with CropFragment). */
@RunWith(RobolectricTestRunner.class)
public class VoiceCropTest {

    private File clip;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        // 3.5 seconds long; ToolSteps.media then gives the player shadow its real duration.
        clip = TestSupport.clip(TestSupport.musicDir(), "voice.mp3", 3.5);
        ToolSteps.media(clip);
    }

    private static Intent with(Class<?> screen, File file) {
        // Same "Model" extra the host screens pass when starting these activities.
        return new Intent(App.getContext(), screen).putExtra("Model", TestSupport.model(file));
    }

    @Test
    public void voicePreviewsThroughTheVoiceThenSavesIntoTempAndOpensAMemo() {
        String temp = App.getContext().getCacheTempPath();
        // Listed before the screen starts, so the wait can tell the preview file apart from older
        // TEMP files.
        List<File> before = ScreenSteps.files(new File(temp));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class,
                with(VoiceActivity.class, clip).putExtra("type", 5)).setup().get();
        List<File> preview = new ArrayList<>();
        // The chosen voice (空灵) is applied into a TEMP wav, which then plays.
        TestSupport.waitFor(() -> {
            // Recomputed on every poll. The wait ends only when exactly one new TEMP file exists
            // and some player has started with it as its source.
            preview.clear();
            preview.addAll(ScreenSteps.files(new File(temp)));
            preview.removeAll(before);
            return preview.size() == 1 && players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                    && p.getDataSource().equals(DataSource.toDataSource(preview.get(0).getAbsolutePath())));
        });
        assertTrue(preview.get(0).getName().endsWith(".wav"));

        // The start handle moves to 35 %: 3.5 s -> 1.2..3.5 s, saved in whole seconds (-ss 1 -t 2).
        ToolSteps.drag(voice.findViewById(R.id.iv_crop_left), voice.findViewById(R.id.iv_crop_right).getX() * 0.35f);
        TestSupport.click(voice.findViewById(R.id.qib_save));
        TestSupport.waitFor(voice::isFinishing);
        Intent memo = shadowOf(voice).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), memo.getComponent().getClassName());
        // The memo screen gets type 1 and the saved file's path.
        assertEquals(1, memo.getIntExtra("type", -1));
        File saved = new File(memo.getStringExtra("path"));
        assertEquals(new File(temp), saved.getParentFile());
        assertTrue(saved.exists());
        assertEquals(2.0, TestSupport.duration(saved), 0.3);
        // The preview file is gone once the save has finished.
        assertFalse(preview.get(0).exists());
    }

    /** 正常 after a voice saves the clip without the voice; a pause keeps its place; closing releases the player. */
    @Test
    public void voiceSourceItemSavesTheClipUnchangedAndAPauseKeepsItsPlace() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<VoiceActivity> controller = Robolectric.buildActivity(VoiceActivity.class,
                with(VoiceActivity.class, clip).putExtra("type", 2)).setup();
        VoiceActivity voice = controller.get();
        // The first player created, reused for every source switch that follows.
        ShadowMediaPlayer player = players.get(0);
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        // A started player whose source is not the clip means the type-2 voice preview is playing.
        TestSupport.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED && !source.equals(player.getDataSource()));

        Players.tap(voice.findViewById(R.id.recycler_voice), 0, 0);
        TestSupport.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED && source.equals(player.getDataSource()));
        // One second of looper time plays; then qib_play pauses, and the position must be at least
        // 1000 ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        TestSupport.click(voice.findViewById(R.id.qib_play));
        int paused = player.getCurrentPositionRaw();
        assertTrue(paused >= 1000);
        Players.later();
        // After more time passes the raw position is unchanged, so the player really paused.
        assertEquals(paused, player.getCurrentPositionRaw());

        TestSupport.click(voice.findViewById(R.id.qib_save));
        TestSupport.waitFor(voice::isFinishing);
        File saved = new File(shadowOf(voice).getNextStartedActivity().getStringExtra("path"));
        // Crossing counts must agree within 5 %, showing the saved file is the clip without a
        // voice applied.
        assertEquals(ScreenSteps.crossings(clip), ScreenSteps.crossings(saved), ScreenSteps.crossings(clip) * 0.05);
        controller.pause().stop().destroy();
        // Pause, stop and destroy must leave the player in END, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** Taps save and returns the new file in the audio folder once the screen says it is saved. */
    private static File saveCrop(CropActivity crop) {
        File audio = new File(App.getContext().getAudioPath());
        List<File> before = ScreenSteps.files(audio);
        // Clears earlier toasts, so a "已保存" from a previous save cannot end this wait.
        ShadowToast.reset();
        TestSupport.click(crop.findViewById(R.id.qib_save));
        TestSupport.waitFor(() -> ShadowToast.showedToast("已保存"));
        File saved = ScreenSteps.newFile(audio, before);
        assertTrue(saved.getName().endsWith(".mp3"));
        return saved;
    }

    @Test
    public void cropSavesTheChosenRangeAndOpensMyWorks() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class,
                with(CropActivity.class, clip)).setup();
        CropActivity crop = controller.get();
        // Lets layout run, so handle positions are real before they are read.
        ToolSteps.settle();
        // The start handle moves to 35 % and the end handle to 85 %: 3.5 s -> 1.2..3.0 s, saved in
        // whole seconds (-ss 1 -t 1).
        float end = crop.findViewById(R.id.iv_crop_right).getX();
        ToolSteps.drag(crop.findViewById(R.id.iv_crop_left), end * 0.35f);
        ToolSteps.drag(crop.findViewById(R.id.iv_crop_right), -end * 0.15f);
        assertEquals(1.0, TestSupport.duration(saveCrop(crop)), 0.3);
        // The start steps back 5 s, to 0 and no earlier: 0..3.0 s (-ss 0 -t 2).
        TestSupport.click(crop.findViewById(R.id.qib_left));
        assertEquals(2.0, TestSupport.duration(saveCrop(crop)), 0.3);

        // Another clip picked on the screen is saved whole: the range starts again at 0.
        File other = TestSupport.clip(TestSupport.musicDir(), "other.mp3", 2);
        ToolSteps.media(other);
        TestSupport.click(crop.findViewById(R.id.ll_music));
        // ll_music launches the picker; answering it loads the 2-second clip.
        ToolSteps.pick(crop, other);
        ToolSteps.settle();
        assertEquals(2.0, TestSupport.duration(saveCrop(crop)), 0.3);

        TestSupport.click(crop.findViewById(R.id.qib_my));
        assertEquals(WorkActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());

        // Played to its end, then closed: the progress ticks stop with the screen, and the player is released.
        Handler ticks = ReflectionHelpers.getField(crop.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CropFragment).findFirst().get(), "mHandler");
        TestSupport.click(crop.findViewById(R.id.qib_play));
        // 2100 ms exceeds the 2-second clip, so playback reaches its end.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Players.later();
        controller.pause().stop().destroy();
        Players.later();
        // Players.later and a real 200 ms pause give pending work time to run after destroy,
        // before the handler queue is checked.
        Thread.sleep(200);
        // No message with what 0 may remain queued, so progress ticks have stopped.
        assertFalse(ticks.hasMessages(0));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
