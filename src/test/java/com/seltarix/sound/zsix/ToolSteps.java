/*
 * Shared steps for Robolectric tests of the tool screens. media tells the MediaPlayer shadow the
 * real length of given files and of any file later found in the app's TEMP folder, so players
 * prepare with real durations. pick answers the picker launch an activity has pending and returns
 * the parameter the screen asked with. drag sends a down-move-up sequence in through the window
 * root so every parent's hit test runs. settle advances the main looper, and the dialog helpers
 * read the newest dialog's views.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaActivity;
import com.quexin.pickmedialib.PickerMediaParameter;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tool-screen tests (voice, crop, merge, mix, hubs, works): player lengths, picker answers, handle drags, dialogs. */
final class ToolSteps {

    private ToolSteps() {
    }

    /** Tells the MediaPlayer shadow the real length (ffprobe) of each file, and of the files the app writes into TEMP. */
    static void media(File... files) {
        for (File f : files) {
            // Known files are registered up front under the same DataSource key the shadow builds
            // from a player's path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), info(f));
        }
        // Runs for a source with no registered info. It scans TEMP at that moment, so files the
        // app writes after this call are still found. The info is registered and then read back,
        // and unknown sources get null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File f : ScreenSteps.files(new File(App.getContext().getCacheTempPath()))) {
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(source)) {
                    ShadowMediaPlayer.addMediaInfo(source, info(f));
                    return ShadowMediaPlayer.getMediaInfo(source);
                }
            }
            return null;
        });
    }

    private static ShadowMediaPlayer.MediaInfo info(File f) {
        // Seconds from TestSupport.duration become whole milliseconds, for example 3.5 s → 3500.
        // The second argument is a preparation delay of 0.
        return new ShadowMediaPlayer.MediaInfo((int) Math.round(TestSupport.duration(f) * 1000), 0);
    }

    /** Answers the activity's pending picker launch with the files, as the picker does; returns its parameter. */
    static PickerMediaParameter pick(Activity activity, File... files) {
        ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), launch.intent.getComponent().getClassName());
        // The same launch also sits in the plain started-activity queue. It is removed so a later
        // getNextStartedActivity returns what the result starts, not the picker.
        shadowOf(activity).getNextStartedActivity();
        PickerMediaParameter parameter = launch.intent.getParcelableExtra(PickerMediaActivity.EXTRA_PARAMETER);
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File f : files) list.add(TestSupport.model(f));
        // The result echoes the request code as an extra as well as through receiveResult, and
        // idling lets the screen's handling of it finish before returning.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(PickerMediaActivity.EXTRA_RESULT, list)
                .putExtra(PickerMediaActivity.EXTRA_REQUEST_CODE, parameter.getRequestCode()));
        TestSupport.idle();
        return parameter;
    }

    /**
     * Drags a crop handle by dx pixels, as a finger would: the handle is scrolled into view, and
     * the touch lands on its centre and goes in at the root (an activity's window), so every
     * parent's hit test runs.
     */
    static void drag(View handle, float dx) {
        // The true flag asks for an immediate scroll, so scrolled parents have moved before the
        // offsets below are summed.
        handle.requestRectangleOnScreen(new Rect(0, 0, handle.getWidth(), handle.getHeight()), true);
        View root = handle;
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        // Walks up to the topmost View, adding each child's position less its parent's scroll. For
        // example, a 40 px handle at x 100 inside a parent scrolled by 30 gives 20 + 70 = 90.
        while (root.getParent() instanceof View) {
            View parent = (View) root.getParent();
            x += root.getX() - parent.getScrollX();
            y += root.getY() - parent.getScrollY();
            root = parent;
        }
        long t = SystemClock.uptimeMillis();
        // Move and up share the shifted x, so the up lands where the drag ended; the events are 10
        // ms apart.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Lets posted work and the next frames run (layout, prepared players, posted refreshes). */
    static void settle() {
        // Advances the main looper by 200 ms, running whatever falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    static List<String> dialogTexts() {
        View view = dialog();
        // Returns an empty list instead of null, so callers can call contains directly.
        return view == null ? new ArrayList<>() : TestSupport.texts(view);
    }

    /**
     * Depth-first in child order, returning the first EditText found, or null if there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
