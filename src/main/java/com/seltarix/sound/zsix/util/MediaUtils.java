/*
 * Helpers for audio files: formatting times and sizes, keeping the system media store in step with
 * files the app creates, deletes or renames, and listing a folder's audio files. loadAudios does
 * its disk and metadata work on a new thread, calling getDuration, formatHoursMinutesSeconds and
 * formatSize for each file, and hands the list back on the main thread. refreshSystemMedia also
 * posts UpdateDataEvent on the default EventBus, so its subscribers reload.
 */
package com.seltarix.sound.zsix.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quexin.pickmedialib.MediaModel;
import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.entity.UpdateDataEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /**
     * Extensions listed by loadAudios, in lower case.
     */
    private static final List<String> AUDIO_SUFFIXES = Arrays.asList(
            ".mp3", ".wav", ".aac", ".m4a", ".amr", ".flac", ".ogg", ".opus", ".wma", ".pcm");

    public interface LoadMediaCallback {
        void callback(ArrayList<MediaModel> list);
    }

    /**
     * Milliseconds as "mm:ss"; minutes do not wrap at an hour, e.g. 3725000 gives "62:05".
     */
    public static String formatMinutesSeconds(int ms) {
        // Negative input counts as 0, and leftover milliseconds are dropped; for example, 59999
        // gives "00:59".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "HH:mm:ss"; hours do not wrap, e.g. 5000 gives "00:00:05".
     */
    public static String formatHoursMinutesSeconds(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        // 3725000 ms is 3725 s: 1 hour with 125 s left, which gives "01:02:05".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Registers a new or changed file with the system media store, then tells the lists of saved
     * files (UpdateDataEvent) to reload.
     */
    public static void refreshSystemMedia(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Context ctx = context != null ? context.getApplicationContext() : App.getContext();
            // scanFile works asynchronously and is given no callback, so the event below is posted
            // before the scan has finished. The event is also posted when scanFile throws. The
            // application context is used so the scan does not hold on to an Activity.
            MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new UpdateDataEvent());
    }

    /**
     * Removes the media store entry of a deleted audio file; the file itself is deleted by the
     * caller (FileUtils.delFile).
     */
    public static void deleteAudio(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Matches only rows whose stored DATA path equals path exactly. Failures, including a
            // missing permission, are only logged.
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the media store entry of a renamed audio file at its new path; without an entry the
     * new file is scanned instead.
     */
    public static void updateAudioName(Context context, String oldPath, String newPath) {
        if (context == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }
        try {
            String name = new File(newPath).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, newPath);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            int dot = name.lastIndexOf(".");
            // dot > 0 keeps a name that starts with a dot whole: "song.mp3" gets the title "song",
            // while ".mp3" stays ".mp3".
            values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
            int rows = context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values, MediaStore.Audio.Media.DATA + "=?", new String[]{oldPath});
            // Zero rows means the old path was not in the store, so the new file is scanned to add
            // it.
            if (rows <= 0) {
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{newPath}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the audio files of a folder, newest first, as MediaModels with name, path, duration
     * ("HH:mm:ss") and size (e.g. "1.2MB"). Reads on a background thread and answers on the main
     * thread; a missing folder gives an empty list.
     */
    public static void loadAudios(Activity activity, String dirPath, LoadMediaCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // listFiles does not recurse into sub-folders. A missing or unreadable folder gives
            // null, and the list stays empty.
            File[] files = TextUtils.isEmpty(dirPath) ? null : new File(dirPath).listFiles();
            if (files != null) {
                // Sorts newest first by last-modified time.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    // The suffix is lowercased before the check, so "A.MP3" is listed; folders are
                    // skipped.
                    if (!file.isFile() || !AUDIO_SUFFIXES.contains(FileUtils.getSuffix(file.getName()).toLowerCase(Locale.ROOT))) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setName(file.getName());
                    model.setPath(file.getAbsolutePath());
                    // getDuration opens each file with MediaMetadataRetriever; a file it cannot
                    // read shows as "00:00:00".
                    model.setDuration(formatHoursMinutesSeconds(getDuration(file.getAbsolutePath())));
                    model.setSize(formatSize(file.length()));
                    list.add(model);
                }
            }
            Runnable answer = () -> {
                // A destroyed Activity gets no answer, so the callback never touches dead views.
                // When no Activity was given, the callback always runs.
                if (callback != null && (activity == null || !activity.isDestroyed())) {
                    callback.callback(list);
                }
            };
            if (activity != null) {
                activity.runOnUiThread(answer);
            } else {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }).start();
    }

    /**
     * Duration in milliseconds, 0 when it cannot be read.
     */
    private static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A value that is not a number makes parseInt throw, and the catch turns that into 0.
            return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            // release has its own try, so a failure there cannot replace the return value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String formatSize(long bytes) {
        // Uses binary units with one decimal place and Locale.US, so the decimal mark is always
        // ".": 1536 gives "1.5KB" and 1258291 gives "1.2MB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", bytes / 1024f / 1024f / 1024f);
    }
}
