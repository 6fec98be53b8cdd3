/*
 * Gives the screen tests short steps over Robolectric: it checks which activity a screen started
 * and then starts it, lays out and taps list rows, reads the latest dialog, answers or drives the
 * media picker, and finds and measures the files a screen writes. Starts are read from the host's
 * queue of started intents, and each read takes one off, so calls must follow the order in which
 * the screens started them. The file measures run the external ffmpeg through TestSupport.run, so
 * ffmpeg must be on the path.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the screen tests: started screens, picker answers, dialogs, new files and ffmpeg's measures of them. */
final class ScreenSteps {

    private ScreenSteps() {
    }

    /** The activity that host started last, checked to be of the class, then started itself. */
    static <T extends Activity> T open(Activity host, Class<T> type) {
        // Fails unless the next queued start names type; setup then takes the new activity through
        // create, start and resume.
        Intent intent = started(host, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity host, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start or null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Activity host() {
        // A bare resumed Activity that a test can use as the host whose starts and results it
        // checks.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps row position of a laid-out list. */
    static void tapRow(RecyclerView list, int position) {
        // Laying out at exactly 1080 px wide and at most 1920 px high makes holders only for the
        // rows that fit, so position must be among them or findViewHolderForAdapterPosition gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        TestSupport.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The texts of the dialog shown last (tips, confirmations). */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return TestSupport.texts(dialog.getWindow().getDecorView());
    }

    /** Answers the picker that activity opened last with the files, as the picker screen would. */
    static void pick(Activity activity, File... files) {
        ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", launch);
        // The picker is matched by class name only; launch keeps its request code, which
        // receiveResult hands back with the models.
        assertEquals(PickerMediaActivity.class.getName(), launch.intent.getComponent().getClassName());
        ArrayList<MediaModel> models = new ArrayList<>();
        for (File file : files) models.add(TestSupport.model(file));
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(PickerMediaActivity.EXTRA_RESULT, models));
        TestSupport.idle();
    }

    /** Picks the file on the picker screen itself (it lists the public media folders) and hands its answer back. */
    static void pickOnScreen(Activity activity, File file) {
        ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", launch);
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, launch.intent).setup().get();
        ListView list = picker.findViewById(com.quexin.pickmedialib.R.id.picker_list);
        // The picker fills its list after it starts, so the rows are waited for before the search.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose path equals the file's path is clicked, so the file must already sit
            // in a listed folder.
            if (file.getPath().equals(((MediaModel) list.getAdapter().getItem(i)).getPath())) {
                list.performItemClick(null, i, i);
            }
        }
        TestSupport.click(picker.findViewById(com.quexin.pickmedialib.R.id.picker_confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent is passed on unchanged, so the activity reads what the
        // picker screen really returned.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.idle();
    }

    /** The one file in dir that is not among before. */
    static File newFile(File dir, List<File> before) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and removeAll
        // would throw on it; files match by path through File.equals.
        List<File> now = new ArrayList<>(Arrays.asList(dir.listFiles()));
        now.removeAll(before);
        // When the count is not one, for example two outputs or none, the message lists what is
        // new.
        assertEquals(now.toString(), 1, now.size());
        return now.get(0);
    }

    static List<File> files(File dir) {
        // Creating the folder first makes listFiles give an empty array rather than null, so the
        // result can serve as newFile's before.
        dir.mkdirs();
        return Arrays.asList(dir.listFiles());
    }

    /** ffmpeg's mean volume (dB) of length seconds from start. */
    static double meanVolume(File file, double start, double length) {
        // -ss and -t before -i limit the read to length seconds from start; volumedetect reports
        // on stderr, which run merges into out.
        String out = TestSupport.run("ffmpeg", "-hide_banner", "-ss", "" + start, "-t", "" + length,
                "-i", file.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        // For a line such as mean_volume: -20.5 dB this yields -20.5; the assert prints the whole
        // output when nothing matches.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertEquals(out, true, m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Zero crossings per sample at 48 kHz, as ffmpeg's astats counts them: fewer for a lower pitch. */
    static double crossings(File file) {
        // Resampling to 48000 Hz first makes files of different sample rates comparable: a 440 Hz
        // sine crosses zero 880 times a second, about 0.0183 per sample, and find takes the first
        // rate printed.
        Matcher rate = Pattern.compile("Zero crossings rate: ([0-9.]+)").matcher(TestSupport.run(
                "ffmpeg", "-i", file.getPath(), "-af", "aresample=48000,astats", "-f", "null", "-"));
        assertEquals(true, rate.find());
        return Double.parseDouble(rate.group(1));
    }
}
