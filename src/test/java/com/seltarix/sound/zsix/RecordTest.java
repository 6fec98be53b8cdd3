/*
 * Exercises the recording screen and the recordings list, both reached from the music page of a
 * main screen built in setUp. Players.install runs first, so every player the screens create is
 * recorded and reports a fixed length. Recording uses a fake AudioRecord source that yields a sine
 * wave. Each take is checked on disk by polling until its WAV header describes the whole file. The
 * list test renames, shares and deletes real files in the app's audio folder and checks the state
 * of the one player the list uses.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.sound.zsix.activity.LocalAudioActivity;
import com.seltarix.sound.zsix.activity.SoundRecordActivity;
import com.seltarix.sound.zsix.fragment.AudioIconFrament;
import com.seltarix.sound.zsix.view.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording and my recordings, both opened from the music page. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Rebuilt for each test; only its music page buttons are used to open the screens under test.
     */
    private MainActivity main;
    /**
     * The app's audio folder, where takes are written and listed recordings are read.
     */
    private File dir;

    @Before
    public void setUp() {
        TestSupport.offline();
        Players.install();
        dir = new File(App.getContext().getAudioPath());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks a button on the music page (tab 1) and returns the intent it started, so the test
     * builds that screen itself.
     */
    private Intent open(int button) {
        Players.page(main, 1, AudioIconFrament.class).requireView().findViewById(button).performClick();
        TestSupport.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Permission state, record/stop writes AUDIO/record_<time>.wav with timer and wave, back deletes, confirm registers. */
    @Test
    public void recordDeleteAndSave() throws Exception {
        Intent intent = open(R.id.qib_record);
        assertEquals(SoundRecordActivity.class.getName(), intent.getComponent().getClassName());
        // Before storage is granted the screen shows its empty view; the same intent is used again
        // after granting.
        Activity denied = Robolectric.buildActivity(SoundRecordActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, denied.findViewById(R.id.empty_view).getVisibility());

        TestSupport.grantStorage();
        // Each read sleeps 20 ms, so recording takes real time and the timer moves. It fills the
        // buffer with a sine of amplitude 8000, giving the wave view non-zero samples.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i / 8.0));
                return size;
            }
        });
        ActivityController<SoundRecordActivity> controller =
                Robolectric.buildActivity(SoundRecordActivity.class, intent).setup();
        Activity rec = controller.get();
        assertEquals(View.GONE, rec.findViewById(R.id.empty_view).getVisibility());

        File take = record(rec);
        // WaveView keeps its samples in a private field; a non-empty list shows the take reached
        // the wave view.
        Field samples = WaveView.class.getDeclaredField("samples");
        samples.setAccessible(true);
        assertFalse(((List<?>) samples.get(rec.findViewById(R.id.wave_view))).isEmpty());
        // Back discards the take: the file is deleted and the timer resets to zero.
        rec.findViewById(R.id.ib_back).performClick();
        TestSupport.idle();
        assertFalse(take.exists());
        assertEquals("00:00:00", ((TextView) rec.findViewById(R.id.tv_sound_record_duration)).getText().toString());

        take = record(rec);
        // Confirming registers the file with the media scanner, sets RESULT_OK and keeps the file.
        rec.findViewById(R.id.ib_sure).performClick();
        TestSupport.idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(take.getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        assertTrue(take.exists());

        // A new take keeps the confirmed one, and cannot be confirmed while it still records.
        TextView state = rec.findViewById(R.id.tv_sound_record);
        rec.findViewById(R.id.ib_sound_record).performClick();
        TestSupport.waitFor(() -> "停止录音".contentEquals(state.getText()));
        assertTrue(take.exists());
        // Confirming while still recording is refused with a dialog.
        rec.findViewById(R.id.ib_sure).performClick();
        TestSupport.idle();
        assertTrue(ScreenSteps.dialogTexts().contains("录音未开始或结束！"));

        // Leaving while recording stops the recorder, so the screen opened next records.
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(SoundRecordActivity.class, intent).setup().get();
        TextView againState = again.findViewById(R.id.tv_sound_record);
        again.findViewById(R.id.ib_sound_record).performClick();
        TestSupport.waitFor(() -> "停止录音".contentEquals(againState.getText()));
        again.findViewById(R.id.ib_sound_record).performClick();
        TestSupport.waitFor(() -> "开始录音".contentEquals(againState.getText()));
    }

    /** One take: start, wait for the timer to move, stop, wait for the finished WAV, which ffprobe reads. */
    private File record(Activity rec) throws Exception {
        TextView state = rec.findViewById(R.id.tv_sound_record);
        TextView timer = rec.findViewById(R.id.tv_sound_record_duration);
        rec.findViewById(R.id.ib_sound_record).performClick();
        TestSupport.waitFor(() -> "停止录音".contentEquals(state.getText()));
        TestSupport.waitFor(() -> !"00:00:00".contentEquals(timer.getText()));
        rec.findViewById(R.id.ib_sound_record).performClick();
        TestSupport.waitFor(() -> "开始录音".contentEquals(state.getText()));
        // The name must be record_ plus 14 digits plus .wav. Exactly one such file is expected, so
        // each call needs the folder free of earlier takes.
        File[] takes = dir.listFiles((d, name) -> name.matches("record_\\d{14}\\.wav"));
        assertEquals(1, takes.length);
        // The take is complete when the little-endian data size at byte 40 equals the file length
        // minus the 44-byte header, and the file is longer than 44 bytes. Read errors just mean
        // the check is tried again.
        TestSupport.waitFor(() -> {
            try (RandomAccessFile wav = new RandomAccessFile(takes[0], "r")) {
                wav.seek(40);
                return Integer.reverseBytes(wav.readInt()) == wav.length() - 44 && wav.length() > 44;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(TestSupport.duration(takes[0]) > 0);
        return takes[0];
    }

    /** AUDIO files listed with name, duration and size; play/pause, rename (not to ""), delete after asking, share. */
    @Test
    public void myRecordingsPlayRenameDeleteShare() throws Exception {
        TestSupport.shareStorage();
        File a = TestSupport.clip(dir, "a.mp3", 1);
        File b = TestSupport.clip(dir, "b.wav", 2);
        // a is newer than b, and the list shows a first.
        a.setLastModified(2_000_000_000_000L);
        b.setLastModified(1_000_000_000_000L);
        // Durations come from the retriever shadow: 1000 and 2000 ms show as 00:00:01 and
        // 00:00:02.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        Intent intent = open(R.id.qib_my);
        assertEquals(LocalAudioActivity.class.getName(), intent.getComponent().getClassName());
        // The next player created belongs to this screen; the same player later plays both files.
        int players = Players.created.size();
        ActivityController<LocalAudioActivity> controller =
                Robolectric.buildActivity(LocalAudioActivity.class, intent).setup();
        Activity act = controller.get();
        RecyclerView list = act.findViewById(R.id.recycler_audio);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> first = TestSupport.texts(Players.row(list, 0));
        List<String> second = TestSupport.texts(Players.row(list, 1));
        assertTrue(first.toString(), first.contains("a.mp3") && first.contains("00:00:01")
                && first.contains(String.format(java.util.Locale.US, "%.1fKB", a.length() / 1024f)));
        assertTrue(second.toString(), second.contains("b.wav") && second.contains("00:00:02")
                && second.stream().anyMatch(t -> t.endsWith("KB")));

        MediaPlayer player = Players.created.get(players);
        Players.tap(list, 0, R.id.qiv_bf);
        assertEquals(DataSource.toDataSource(a.getPath()), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(R.mipmap.icon_audio_pause, shadowOf(((ImageView) Players.row(list, 0).findViewById(R.id.qiv_bf))
                .getDrawable()).getCreatedFromResId());
        Players.tap(list, 0, R.id.qiv_bf);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        Players.tap(list, 0, R.id.qiv_bz);
        Players.tap(list, 0, R.id.qiv_cmm);
        Dialog rename = ShadowDialog.getLatestDialog();
        // Confirming an empty name shows a toast and keeps the dialog open.
        TestSupport.findText(rename.getWindow().getDecorView(), "确定").performClick();
        TestSupport.idle();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        // The name is entered without an extension, and the rename keeps the original .mp3.
        find(rename.getWindow().getDecorView()).setText("memo");
        TestSupport.findText(rename.getWindow().getDecorView(), "确定").performClick();
        File memo = new File(dir, "memo.mp3");
        TestSupport.waitFor(() -> TestSupport.texts(list).contains("memo.mp3"));
        assertTrue(memo.exists() && !a.exists());

        Players.tap(list, 0, R.id.qiv_sahre);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // b plays while memo, the row above it, is deleted: b's row moves up still marked as playing.
        Players.tap(list, 1, R.id.qiv_bf);
        assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(player).getDataSource());
        // The delete button only asks; the file remains until the dialog is confirmed.
        Players.tap(list, 0, R.id.qiv_del);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定删除此文件？"));
        assertTrue(memo.exists());
        TestSupport.findText(ask.getWindow().getDecorView(), "确定").performClick();
        TestSupport.idle();
        assertFalse(memo.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotEquals(null, TestSupport.findText(list, "b.wav"));
        // After the delete, b's row has moved to position 0 and still shows the pause icon, so
        // tapping it pauses b.
        assertEquals(R.mipmap.icon_audio_pause, shadowOf(((ImageView) Players.row(list, 0).findViewById(R.id.qiv_bf))
                .getDrawable()).getCreatedFromResId());
        Players.tap(list, 0, R.id.qiv_bf);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        // Destroying the screen releases its player, leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Depth-first search of the dialog's views for the first EditText; returns null if there is
     * none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
