/*
 * Checks that the tool buttons on two MainActivity tabs start the right screens. Each test selects
 * a tab, gets that page's fragment from the pager adapter, clicks its buttons and reads the
 * started intents from the activity shadow in order. Buttons that need media first launch the
 * picker. ToolSteps.pick answers that launch with a clip, and the result must then start the tool
 * with a "Model" extra whose path is the clip's. Started intents queue up on the shared activity,
 * so each click's intent is consumed before the next click.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;

import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.seltarix.sound.zsix.activity.AudioActivity;
import com.seltarix.sound.zsix.activity.CropActivity;
import com.seltarix.sound.zsix.activity.MergeActivity;
import com.seltarix.sound.zsix.activity.SoundRecordActivity;
import com.seltarix.sound.zsix.activity.SpeedActivity;
import com.seltarix.sound.zsix.activity.TextActivity;
import com.seltarix.sound.zsix.activity.TextToSpeechActivity;
import com.seltarix.sound.zsix.activity.TransformActivity;
import com.seltarix.sound.zsix.fragment.HomeFragment;
import com.seltarix.sound.zsix.fragment.ToolFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 工具 and 更多工具 pages of MainActivity: each button opens its screen, through the picker where it asks one. */
@RunWith(RobolectricTestRunner.class)
public class ToolHubsTest {

    private MainActivity main;
    /**
     * Only its path is checked: the picker result hands it over, and the tool's "Model" extra must
     * carry the same absolute path.
     */
    private final File clip = new File(TestSupport.musicDir(), "clip.mp4");

    @Before
    public void setUp() {
        // Networking is turned off and storage granted before the activity is built, because
        // setup() runs MainActivity's whole creation at once.
        TestSupport.offline();
        TestSupport.grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work that MainActivity posted during creation run before any tab is selected.
        TestSupport.idle();
    }

    /**
     * Selects the tab, idles so the pager follows, and checks that the pager's current item and
     * the adapter's fragment type match. requireView throws if that fragment has no view yet.
     */
    private View page(int tab, Class<?> type) {
        main.tabSegment.selectTab(tab);
        TestSupport.idle();
        assertEquals(tab, main.viewPager.getCurrentItem());
        Object page = ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(tab);
        assertTrue(type.isInstance(page));
        return ((androidx.fragment.app.Fragment) page).requireView();
    }

    /**
     * Removes and returns the oldest intent this activity started. It is null when none is queued,
     * so assertOpens would then fail on getComponent.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Compares fully qualified class names, so a same-named class in another package would not
     * pass.
     */
    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void toolPageOpensSpeechRecordExtractAndMerge() {
        // Speech, record and merge start their screens directly, with no picker step in between.
        View page = page(3, HomeFragment.class);
        TestSupport.click(page.findViewById(R.id.qib_speech));
        assertOpens(TextToSpeechActivity.class, next());
        TestSupport.click(page.findViewById(R.id.qib_record));
        assertOpens(SoundRecordActivity.class, next());
        TestSupport.click(page.findViewById(R.id.qib_puzzle));
        assertOpens(MergeActivity.class, next());

        TestSupport.click(page.findViewById(R.id.qib_extract));
        // Extract asks the picker for a video with request code 3, and only the picker's result
        // starts AudioActivity.
        PickerMediaParameter asked = ToolSteps.pick(main, clip);
        assertEquals(PickerMediaParameter.TYPE_VIDEO, asked.getType());
        assertEquals(3, asked.getRequestCode());
        Intent audio = next();
        assertOpens(AudioActivity.class, audio);
        assertEquals(clip.getAbsolutePath(), ((MediaModel) audio.getParcelableExtra("Model")).getPath());
    }

    @Test
    public void moreToolsPagePicksAudioThenOpensTheToolOfItsCode() {
        View page = page(4, ToolFragment.class);
        int[] buttons = {R.id.qib_crop, R.id.qib_format, R.id.qib_text, R.id.qib_speed};
        // Request codes line up by index with buttons and screens: for example i = 3 clicks
        // qib_speed, expects an audio pick with code 6, and then SpeedActivity.
        int[] codes = {1, 2, 3, 6};
        Class<?>[] screens = {CropActivity.class, TransformActivity.class, TextActivity.class, SpeedActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            TestSupport.click(page.findViewById(buttons[i]));
            PickerMediaParameter asked = ToolSteps.pick(main, clip);
            assertEquals(PickerMediaParameter.TYPE_AUDIO, asked.getType());
            assertEquals(codes[i], asked.getRequestCode());
            Intent tool = next();
            assertOpens(screens[i], tool);
            assertEquals(clip.getAbsolutePath(), ((MediaModel) tool.getParcelableExtra("Model")).getPath());
        }
    }
}
