/*
 * Robolectric tests of the works list over the app's audio folder. Before each test, setUp puts
 * two clips, one.mp3 and two.wav, into that folder, so every screen starts with exactly two
 * entries. The first test walks one row of WorkActivity through its name and date, rename, share
 * and delete. The second opens MainActivity's page at tab 6 and checks that a file saved later
 * shows up at the top. The helpers row and confirm settle the list or press the dialog's button
 * between these steps.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.sound.zsix.activity.WorkActivity;
import com.seltarix.sound.zsix.adapter.WorkAdapter;
import com.seltarix.sound.zsix.fragment.WorkFragment;
import com.seltarix.sound.zsix.util.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The works list (WorkActivity and MainActivity's 文件 page) over the audio folder. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * The folder both lists read, built from App.getContext().getAudioPath(); every clip in these
     * tests is created here.
     */
    private File audio;
    /**
     * Kept so the first test can check that the file on disk goes away after the rename.
     */
    private File one;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        audio = new File(App.getContext().getAudioPath());
        one = TestSupport.clip(audio, "one.mp3", 1);
        TestSupport.clip(audio, "two.wav", 1);
        TestSupport.shareStorage();
    }

    /**
     * The list is settled first because findViewHolderForAdapterPosition gives null for a position
     * with no laid-out holder, and .itemView would then throw; the holder is fetched again on each
     * call because rows are rebound after a rename.
     */
    private static View row(RecyclerView list, int position) {
        ToolSteps.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the "确定" button of the open dialog; both rename and delete wait for it.
     */
    private static void confirm() {
        TestSupport.click(TestSupport.findText(ToolSteps.dialog(), "确定"));
    }

    @Test
    public void worksListsRenamesDeletesAndShares() {
        WorkActivity works = Robolectric.buildActivity(WorkActivity.class).setup().get();
        WorkAdapter adapter = works.getMAdapter();
        // The count is polled rather than read once, because the list may fill after setup()
        // returns.
        TestSupport.waitFor(() -> adapter.getItemCount() == 2);
        RecyclerView list = works.findViewById(R.id.recycler_work);
        // The test does not fix the order of the two clips, so at becomes whichever position, 0 or
        // 1, holds one.mp3.
        int at = adapter.getItem(0).getName().equals("one.mp3") ? 0 : 1;
        List<String> texts = TestSupport.texts(row(list, at));
        assertTrue(texts.contains("one.mp3"));
        // The row must show the file's lastModified as minute-precision "yyyy-MM-dd HH:mm" in
        // Locale.CHINA.
        assertTrue(texts.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(one.lastModified()))));

        TestSupport.click(row(list, at).findViewById(R.id.rename));
        EditText name = ToolSteps.editText(ToolSteps.dialog());
        // The dialog is prefilled with the name without its extension: one.mp3 gives "one".
        assertEquals("one", name.getText().toString());
        // An empty name is refused with a toast, and the file stays where it was.
        name.setText("");
        confirm();
        assertTrue(ShadowToast.showedToast("请输入名称"));
        assertTrue(one.exists());
        name.setText("renamed");
        confirm();
        // The extension is kept, so "renamed" becomes renamed.mp3 in the same folder, and the
        // adapter entry changes in place at the same position.
        File renamed = new File(audio, "renamed.mp3");
        assertTrue(renamed.exists());
        assertFalse(one.exists());
        assertEquals("renamed.mp3", adapter.getItem(at).getName());

        TestSupport.click(row(list, at).findViewById(R.id.share));
        Intent chooser = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share must carry the new name, which proves the row points at the renamed file.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/renamed.mp3"));

        TestSupport.click(row(list, at).findViewById(R.id.delete));
        confirm();
        assertFalse(renamed.exists());
        // After the confirmed delete only two.wav is left, now at position 0.
        assertEquals(1, adapter.getItemCount());
        assertEquals("two.wav", adapter.getItem(0).getName());
    }

    @Test
    public void filesPageFollowsNewSaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabSegment.selectTab(6);
        TestSupport.idle();
        WorkFragment page = (WorkFragment) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(6);
        TestSupport.waitFor(() -> page.getMAdapter().getItemCount() == 2);

        File saved = TestSupport.clip(audio, "saved.mp3", 1);
        saved.setLastModified(System.currentTimeMillis() + 60000);
        MediaUtils.refreshSystemMedia(main, saved.getAbsolutePath());
        // The count must go from 2 to 3 after the media refresh alone, without the tab being
        // opened again.
        TestSupport.waitFor(() -> page.getMAdapter().getItemCount() == 3);
        assertEquals("saved.mp3", page.getMAdapter().getItem(0).getName());
    }
}
