/*
 * Checks the video grid on the music page against the bundled JSON list, and that tapping an item
 * plays its bundled clip. The test reads the asset array, builds MainActivity and finds
 * AudioIconFrament on tab 1, then compares item count and titles. It confirms each thumbnail asset
 * opens, follows the tap's intent into a real SimplePlayer build, and inspects the newest
 * MediaPlayer shadow.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.sound.zsix.activity.SimplePlayer;
import com.seltarix.sound.zsix.fragment.AudioIconFrament;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video grid of the music page and the player it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Test
    public void videoGridOpensPlayerWithEntry() throws Exception {
        TestSupport.offline();
        Players.install();
        JSONArray entries;
        // Decoded as UTF-8; try-with-resources closes the asset stream once the array is parsed.
        try (InputStream in = App.getContext().getAssets().open("json/鸡你太美.json")) {
            entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioIconFrament page = Players.page(main, 1, AudioIconFrament.class);
        RecyclerView grid = page.requireView().findViewById(R.id.list1);
        // Entry 0 is left out of the grid, so it holds one item fewer than the array; the next
        // line checks its title is absent.
        assertEquals(entries.length() - 1, grid.getAdapter().getItemCount());
        List<String> shown = TestSupport.texts(grid);
        assertFalse(shown.contains(entries.getJSONObject(0).getString("title")));
        for (int i = 1; i < entries.length(); i++) {
            assertTrue(shown.contains(entries.getJSONObject(i).getString("title")));
            // Each entry's thumbnail is a bundled image.
            App.getContext().getAssets().open(entries.getJSONObject(i).getString("img")
                    .substring("file:///android_asset/".length())).close();
        }

        // Because entry 0 is skipped, this tap is expected to open entries[2].
        Players.tap(grid, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        String title = entries.getJSONObject(2).getString("title");
        String url = entries.getJSONObject(2).getString("url");
        assertEquals(SimplePlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        // The entry's url travels under the "rawId" extra.
        assertEquals(url, intent.getStringExtra("rawId"));

        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, intent).setup().get();
        TestSupport.idle();
        assertEquals(title, Players.title(player, R.id.topbar).toString());
        // The player must use the bundled clip the url points at, and be STARTED right after setup
        // without any further tap.
        assertEquals(Players.asset(url.substring("file:///android_asset/".length())),
                shadowOf(Players.last()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Players.last()).getState());
    }
}
