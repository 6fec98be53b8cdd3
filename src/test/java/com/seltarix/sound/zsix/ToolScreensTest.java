/*
 * Runs each tool screen on generated media and checks the file it writes into the app's audio
 * folder. Setup makes a short tone and resolves that folder. Screens are opened either through
 * Companion.show from a host followed by ScreenSteps.open, or built directly from an intent
 * carrying "Model". save snapshots the folder and toast count, taps save, waits for a fresh "已保存"
 * toast and returns the one added file. Each output is then judged by codec, duration, byte size
 * or mean volume.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.media.MediaMetadataRetriever;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.sound.zsix.activity.AdjustActivity;
import com.seltarix.sound.zsix.activity.AudioActivity;
import com.seltarix.sound.zsix.activity.FadeActivity;
import com.seltarix.sound.zsix.activity.SpeedActivity;
import com.seltarix.sound.zsix.activity.TextActivity;
import com.seltarix.sound.zsix.activity.TransformActivity;
import com.seltarix.sound.zsix.entity.TransformTypeModel;
import com.seltarix.sound.zsix.util.ThisUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seltarix.sound.zsix.TestSupport.click;
import static com.seltarix.sound.zsix.ScreenSteps.dialogTexts;
import static com.seltarix.sound.zsix.ScreenSteps.files;
import static com.seltarix.sound.zsix.ScreenSteps.meanVolume;
import static com.seltarix.sound.zsix.ScreenSteps.newFile;
import static com.seltarix.sound.zsix.ScreenSteps.open;
import static com.seltarix.sound.zsix.ScreenSteps.tapRow;
import static com.seltarix.sound.zsix.TestSupport.codec;
import static com.seltarix.sound.zsix.TestSupport.duration;
import static com.seltarix.sound.zsix.TestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tool screens that write a new file into AUDIO (and audio to text). */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /**
     * Built with length argument 2, which the duration checks below treat as 2 seconds.
     */
    private File tone;
    private File audio;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        tone = TestSupport.clip(new File(TestSupport.musicDir(), "tools"), "tone.wav", 2);
        // Folder that every save is expected to write into; save and the no-file checks list it
        // before and after.
        audio = new File(App.getContext().getAudioPath());
    }

    /** Taps save and waits for the screen's "已保存"; returns the file it added to AUDIO. */
    private File save(Activity screen) {
        List<File> before = files(audio);
        // The count taken before the click makes sure a "已保存" from an earlier save cannot end the
        // wait: the count must grow and the newest text must match.
        int toasts = ShadowToast.shownToastCount();
        click(screen.findViewById(R.id.qib_save));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts
                && "已保存".equals(ShadowToast.getTextOfLatestToast()));
        return newFile(audio, before);
    }

    /** Opened by intent with the "Model" extra, as the host starts these screens. */
    private <T extends Activity> T byIntent(Class<T> type) {
        // setup() drives the screen through create, start and resume, so it reads the extra as it
        // would when started by the host.
        return Robolectric.buildActivity(type, new Intent(App.getContext(), type).putExtra("Model", model(tone)))
                .setup().get();
    }

    @Test
    public void formatConversionWritesEachChosenFormat() {
        Activity host = ScreenSteps.host();
        TransformActivity.Companion.show(host, model(tone));
        TransformActivity screen = open(host, TransformActivity.class);
        // Expected codec per row, in the order ThisUtils.getTransformType returns rows. Null marks
        // the row whose output is checked by size instead of by probing.
        List<String> codecs = Arrays.asList("mp3", "pcm_s16le", null, "aac");
        List<TransformTypeModel> types = ThisUtils.getTransformType();
        for (int i = 0; i < types.size(); i++) {
            tapRow(screen.findViewById(R.id.recycler_transform), i);
            File out = save(screen);
            // The extension must be the row type lowercased; the file name is the assertion
            // message.
            assertTrue(out.getName(), out.getName().endsWith("." + types.get(i).getType().toLowerCase()));
            if (codecs.get(i) != null) {
                assertEquals(codecs.get(i), codec(out));
                assertEquals(2.0, duration(out), 0.1);
            } else {
                // 2 s × 16000 samples/s × 2 bytes = 64000 bytes. The 640-byte tolerance is 20 ms
                // at 32000 bytes per second.
                assertEquals(2 * 32000, out.length(), 640); // raw s16le, 16 kHz, mono
            }
        }
    }

    @Test
    public void audioFromAVideoKeepsItsLengthAndASilentVideoGetsTheScreensTip() {
        File video = new File(TestSupport.musicDir().getParentFile(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // ffmpeg makes a 2-second test-pattern video with a 440 Hz sine encoded as AAC; -shortest
        // keeps both streams to the same length.
        TestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest",
                video.getAbsolutePath());
        Activity host = ScreenSteps.host();
        AudioActivity.Companion.show(host, model(video));
        // Extraction must give MP3 of the video's length, within 0.15 s.
        File out = save(open(host, AudioActivity.class));
        assertEquals("mp3", codec(out));
        assertEquals(2.0, duration(out), 0.15);

        File silent = new File(video.getParentFile(), "silent.mp4");
        // This clip has only a video stream, so the screen has no audio to extract.
        TestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-c:v", "mpeg4", silent.getAbsolutePath());
        AudioActivity.Companion.show(host, model(silent));
        AudioActivity screen = open(host, AudioActivity.class);
        List<File> before = files(audio);
        click(screen.findViewById(R.id.qib_save));
        TestSupport.waitFor(() -> dialogTexts().contains("视频有误或没有声音！"));
        // After the tip appears the folder listing must be unchanged, so a failed extraction
        // writes nothing.
        assertEquals(before, files(audio));
    }

    @Test
    public void audioToTextShowsAndCopiesTheRecognisedTextOrSaysNoMatch() {
        Activity host = ScreenSteps.host();
        TextActivity.Companion.show(host, model(tone));
        TextActivity screen = open(host, TextActivity.class);
        click(screen.findViewById(R.id.btn_start));
        // Waits because the recognizer may be created after the click returns.
        TestSupport.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // EXTRA_AUDIO_SOURCE is the Android extra through which a caller supplies the audio to
        // recognise.
        assertTrue(shadowOf(recognizer).getLastRecognizerIntent().hasExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE));
        Bundle results = new Bundle();
        // Two candidates are delivered; only the first is expected on screen and on the clipboard.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("你好世界", "你好")));
        shadowOf(recognizer).triggerOnResults(results);
        TestSupport.idle();
        assertEquals("你好世界", ((TextView) screen.findViewById(R.id.tv_text)).getText().toString());
        click(screen.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(screen.findViewById(R.id.btn_start));
        // The second start must clear the previous text before the no-match error is triggered on
        // the same recognizer.
        TestSupport.waitFor(() -> shadowOf(recognizer).getLastRecognizerIntent() != null
                && ((TextView) screen.findViewById(R.id.tv_text)).getText().length() == 0);
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        TestSupport.idle();
        assertTrue(dialogTexts().contains("未识别到文字"));
    }

    @Test
    public void speedTwiceHalvesTheLength() {
        SpeedActivity screen = byIntent(SpeedActivity.class);
        RecyclerView speeds = screen.findViewById(R.id.recycler_speed);
        // Row 4 is expected to be the 2x item; at double speed the 2-second tone should last 1
        // second.
        tapRow(speeds, 4);
        assertTrue(TestSupport.texts(speeds).contains("2x"));
        assertEquals(1.0, duration(save(screen)), 0.1);
    }

    @Test
    public void fadeNeedsALengthThenFadesTheStartInAndTheEndOut() {
        // The screen reads the length through MediaMetadataRetriever, here the host's shadow.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tone.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        FadeActivity screen = byIntent(FadeActivity.class);
        SeekBar fadeIn = screen.findViewById(R.id.sb_fade_in);
        SeekBar fadeOut = screen.findViewById(R.id.sb_fade_out);
        // With both fades at zero, save must show the prompt and add no file.
        fadeIn.setProgress(0);
        fadeOut.setProgress(0);
        List<File> before = files(audio);
        click(screen.findViewById(R.id.qib_save));
        assertTrue(dialogTexts().contains("请设置淡入或淡出时长"));
        assertEquals(before, files(audio));

        fadeIn.setProgress(1);
        fadeOut.setProgress(1);
        assertEquals("淡入时长：1秒", ((TextView) screen.findViewById(R.id.tv_fade_in)).getText().toString());
        File out = save(screen);
        // meanVolume is given a start and a length: 0–0.2 s, 0.8–1.2 s and 1.8–2.0 s. Both edges
        // must be more than 6 dB quieter than the middle.
        double start = meanVolume(out, 0, 0.2), middle = meanVolume(out, 0.8, 0.4), end = meanVolume(out, 1.8, 0.2);
        assertTrue(start + " " + middle + " " + end, start < middle - 6 && end < middle - 6);
        assertEquals(2.0, duration(out), 0.1);
    }

    @Test
    public void volumeTwiceIsLouder() {
        AdjustActivity screen = byIntent(AdjustActivity.class);
        // Row 4 is expected to double the gain, and doubling amplitude adds 20·log10(2) ≈ 6 dB.
        // The check compares 0.2–1.2 s of output and source with 1 dB tolerance.
        tapRow(screen.findViewById(R.id.recycler_adjust), 4);
        File out = save(screen);
        assertEquals(6.0, meanVolume(out, 0.2, 1) - meanVolume(tone, 0.2, 1), 1.0);
    }
}
