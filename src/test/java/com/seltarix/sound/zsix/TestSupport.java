/*
 * Holds the helpers every test shares: server addresses where nothing answers, storage permissions
 * and folders, clips and media facts from the external ffmpeg and ffprobe, driving Robolectric's
 * main looper, and finding views by text. Work posted to the main looper waits until a test runs
 * it, so taps and waits go through click, idle and waitFor. run is the only way out to a process
 * and turns any failure there into an AssertionError.
 */
package com.seltarix.sound.zsix;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quexin.pickmedialib.MediaModel;
import com.seltarix.sound.zsix.entity.ApiConfig;


import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: clips made with ffmpeg, permissions, waiting on the main looper, views by text. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points the server addresses at a local port where nothing answers. */
    public static void offline() {
        // Both the api base and the page base change, so config calls and page lookups both fail.
        ApiConfig.baseUrl = "http://127.0.0.1:9/";
        ApiConfig.pageUrl = "http://127.0.0.1:9/";
    }

    /** MANAGE_EXTERNAL_STORAGE counts as granted under Robolectric (its app-op is allowed). */
    public static void grantStorage() {
        // The grants are made on the app context's shadow, so checks against App.getContext() see
        // them as given.
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A tone of the given length made with ffmpeg; the extension picks the format. */
    public static File clip(File dir, String name, double seconds) {
        dir.mkdirs();
        File out = new File(dir, name);
        // -y overwrites an earlier clip of that name; the source is a mono 440 Hz sine at 44100
        // Hz, so clip(dir, "a.wav", 2) gives a two second WAV tone.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds, "-ac", "1", out.getAbsolutePath());
        return out;
    }

    /**
     * As on a device, puts the public Music folder under external storage (FileProvider's
     * external-path) and drops the roots FileProvider kept from an earlier test.
     */
    public static void shareStorage() {
        ShadowEnvironment.setExternalStorageDirectory(musicDir().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static File musicDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    public static MediaModel model(File file) {
        MediaModel model = new MediaModel();
        model.setName(file.getName());
        model.setPath(file.getAbsolutePath());
        return model;
    }

    /** Length in seconds read by ffprobe. */
    public static double duration(File file) {
        // nw=1:nk=1 prints the bare value, so output such as 2.000000 and a newline parses to 2.0
        // after trim.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).trim());
    }

    /** The first codec or format name ffprobe gives for the file. */
    public static String codec(File file) {
        // a:0 selects the first audio stream, and its codec name comes back bare, as with
        // duration.
        return run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=codec_name",
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).trim();
    }

    public static String run(String... command) {
        try {
            // Merging stderr into stdout keeps ffmpeg's reports in output, and reading all of it
            // before waitFor stops a full pipe from stalling the process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes());
            }
            // A nonzero exit fails with the process output as the message.
            assertEquals(output, 0, process.waitFor());
            return output;
        } catch (Exception e) {
            // Checked exceptions are wrapped so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Taps the view, then lets the main looper run (ButterKnife's debounce is reset by a posted task). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        // Runs the tasks already due without moving the looper clock, so delayed work stays
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (with its clock moving on) until the condition holds, for up to 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in 30 s");
            // Each round moves the looper clock 100 ms so delayed tasks come due, and the real
            // sleep lets background threads get on; the 30 s limit counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs what was posted as the condition became true.
        idle();
    }

    public static View findText(View view, String text) {
        // Depth-first in child order, so the first match wins; contentEquals compares only the
        // characters, not spans.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Every TextView counts, buttons and edit boxes included, in pre-order, and empty texts
        // are kept as empty strings.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
