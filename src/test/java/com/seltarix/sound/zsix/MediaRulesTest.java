/*
 * Checks two helper behaviours under Robolectric. The first is the millisecond-to-clock
 * formatters, which drop partial seconds and let the leading unit run past its usual ceiling. The
 * second is the asset copier, whose output is compared byte for byte with the packaged asset
 * inside a fresh temporary folder.
 */
package com.seltarix.sound.zsix;

import com.seltarix.sound.zsix.util.AssetsUtils;
import com.seltarix.sound.zsix.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that recording, the recordings list, the ambient player and the players rest on: MediaUtils' time formats and AssetsUtils' copies. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void timeFormats() {
        // Whole seconds are floored: 999 ms gives 00:00 and 59999 ms gives 00:59. Minutes keep
        // counting past 59, so 3600000 ms reads 60:00.
        assertEquals("00:00", MediaUtils.formatMinutesSeconds(999));
        assertEquals("00:59", MediaUtils.formatMinutesSeconds(59999));
        assertEquals("01:00", MediaUtils.formatMinutesSeconds(60000));
        assertEquals("60:00", MediaUtils.formatMinutesSeconds(3600000));
        assertEquals("00:00:59", MediaUtils.formatHoursMinutesSeconds(59999));
        assertEquals("00:59:59", MediaUtils.formatHoursMinutesSeconds(3599999));
        assertEquals("01:00:00", MediaUtils.formatHoursMinutesSeconds(3600000));
        // 90061000 ms is 25 h + 61 s, so hours are not wrapped at 24 and the result is 25:01:01.
        assertEquals("25:01:01", MediaUtils.formatHoursMinutesSeconds(90061000));
    }

    /** A folder's files go into the dest folder, a single file to the dest path; a missing asset copies nothing. */
    @Test
    public void assetCopyFolderVersusFile() throws Exception {
        File dir = Files.createTempDirectory("assets").toFile();
        // The asset listing gives the expected count, and it must hold at least two clips because
        // clips[1] is used below.
        String[] clips = App.getContext().getAssets().list("voice/mei");
        AssetsUtils.copyFilesFromAssets(App.getContext(), "voice/mei", dir + "/mei");
        assertEquals(clips.length, new File(dir, "mei").list().length);
        for (String clip : clips) assertCopy("voice/mei/" + clip, new File(dir, "mei/" + clip));

        AssetsUtils.copyFilesFromAssets(App.getContext(), "voice/mei/" + clips[0], dir + "/one.mp3");
        assertCopy("voice/mei/" + clips[0], new File(dir, "one.mp3"));

        // The sub folder was never created by the test, so the file found there shows that
        // copyFile makes parent folders.
        assertTrue(AssetsUtils.copyFile("voice/mei/" + clips[1], dir + "/sub/two.mp3"));
        assertCopy("voice/mei/" + clips[1], new File(dir, "sub/two.mp3"));
        // An asset that does not exist makes copyFile return false and leaves no file behind.
        assertFalse(AssetsUtils.copyFile("voice/mei/none.mp3", dir + "/none.mp3"));
        assertFalse(new File(dir, "none.mp3").exists());
    }

    private static void assertCopy(String asset, File copy) throws Exception {
        assertTrue(copy + " is a file", copy.isFile());
        try (InputStream in = App.getContext().getAssets().open(asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }
}
