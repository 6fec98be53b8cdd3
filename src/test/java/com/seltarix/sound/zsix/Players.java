/*
 * Shared helpers that put Robolectric's MediaPlayer shadow into a known state and reach into the
 * main screen and its lists. install must run before any screen creates a player. It fixes every
 * duration at 60 s, names asset descriptors by their offset so asset() can build an equal
 * DataSource, and records each new player in created, which last and index lookups read. tap
 * combines later, row and a click, so list taps get past the screens' tap guard.
 */
package com.seltarix.sound.zsix;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the soundboard, video and recording tests: the main screen's pages, list taps and the MediaPlayers the app creates. */
final class Players {

    /**
     * Static, so it spans tests; install clears it, so after install it holds only the current
     * test's players.
     */
    static final List<MediaPlayer> created = new ArrayList<>();

    private Players() {
    }

    /** Every source gets 60 s of media info, an asset fd is named by its offset in the APK, and new players are kept. */
    static void install() {
        created.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
    }

    static DataSource asset(String path) throws Exception {
        try (android.content.res.AssetFileDescriptor fd = App.getContext().getAssets().openFd(path)) {
            // Builds the same "fd@" plus offset string as the transform in install, so the result
            // equals the source of a player opened on that asset.
            return DataSource.toDataSource("fd@" + fd.getStartOffset());
        }
    }

    static CharSequence title(android.app.Activity activity, int topBar) {
        return ((com.qmuiteam.qmui.widget.QMUITopBarLayout) activity.findViewById(topBar)).getTopBar().getTitle();
    }

    static MediaPlayer last() {
        // Throws if no player has been created since install.
        return created.get(created.size() - 1);
    }

    static String source(MediaPlayer player) {
        try {
            // DataSource keeps its string in a private field, so reflection reads it back; a
            // reflection failure becomes a test failure.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(shadowOf(player).getDataSource());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects a tab of the main screen and gives its page. */
    static <T extends Fragment> T page(MainActivity main, int index, Class<T> type) {
        main.tabSegment.selectTab(index);
        TestSupport.idle();
        assertNotNull(main.viewPager.getAdapter());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the requested class, not necessarily the one
            // at index.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type);
    }

    /** Lets the screens' 500 ms tap guard (System.currentTimeMillis, the real clock) pass. */
    static void later() {
        try {
            // Sleeping moves the real clock the guard reads. Idling the looper by the same 510 ms
            // lets posted work catch up.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
    }

    static View row(RecyclerView list, int position) {
        TestSupport.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // A list that was never laid out has no view holders. Measuring and laying it out at
            // 1080x1920 binds the rows that fit, so positions beyond that still fail.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Taps a row (or the view `id` inside it) as a user would, after the tap guard. */
    static void tap(RecyclerView list, int position, int id) {
        later();
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        TestSupport.idle();
    }
}
