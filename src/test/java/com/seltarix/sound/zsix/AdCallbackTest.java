/*
 * Drives showVideoAd on an AdActivity and on an AdFragment through five combinations of the static
 * ad switches, and counts their close callbacks. Each case must end in exactly one callback,
 * either at once or after the looper runs. The fragment is attached to the activity, so both read
 * the same statics, which are set for each case and reset before and after the test. A fragment
 * with no host is checked last.
 */
package com.seltarix.sound.zsix;

import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.ad.AdFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** AdActivity/AdFragment: every showVideoAd() ends in exactly one adCloseCallBack()/fragmentAdClose(). */
@RunWith(RobolectricTestRunner.class)
public class AdCallbackTest {

    /**
     * Smallest possible AdActivity: it borrows an existing layout, does nothing in init and only
     * counts adCloseCallBack calls, with show() exposing showVideoAd to the test.
     */
    public static class Screen extends AdActivity {
        int closed;

        @Override
        protected int getContentViewId() {
            return R.layout.activity_start;
        }

        @Override
        protected void init() {
        }

        @Override
        protected void adCloseCallBack() {
            closed++;
        }

        void show() {
            showVideoAd();
        }
    }

    /**
     * Fragment counterpart of Screen: it counts fragmentAdClose calls and exposes showVideoAd
     * through show().
     */
    public static class Page extends AdFragment {
        int closed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_start;
        }

        @Override
        protected void fragmentAdClose() {
            closed++;
        }

        void show() {
            showVideoAd();
        }
    }

    @Before
    @After
    public void resetAdSwitches() {
        // Shared with LauncherConfigTest, so both tests start from the same default switches.
        LauncherConfigTest.resetAds();
    }

    @Test
    public void showVideoAdEndsInExactlyOneCallback() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Page page = new Page();
        // commitNow attaches the fragment synchronously, so page.show() runs while it already has
        // a host activity.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Page detached = new Page();
        // Captured once; each case's last video time is counted back from this value.
        long now = System.currentTimeMillis();
        // {adDisable, Videoshow, last video ms ago (0 none), AdDelay, video slot id, answers at once}
        Object[][] cases = {
                {true, true, 0L, 0, "946", true},          // ads off
                {false, false, 0L, 0, "946", true},        // rewarded videos off
                {false, true, 1000L, 60000, "946", true},  // inside AdDelay since the last video
                {false, true, 0L, 0, "", true},            // no video slot id
                {false, true, 61000L, 60000, "946", false}, // ad service asked: its load fails later
        };
        for (Object[] c : cases) {
            AdConfig.adDisable = (Boolean) c[0];
            AdConfig.Videoshow = (Boolean) c[1];
            // An offset of 0 means no earlier video and leaves lastWatchVideo at 0 rather than
            // now. 1000 puts a video one second ago, inside an AdDelay of 60000; 61000 puts it
            // just past that delay.
            long last = (Long) c[2] == 0 ? 0 : now - (Long) c[2];
            AdActivity.lastWatchVideo = last;
            AdActivity.AdDelay = (Integer) c[3];
            AdConfig.setVideoCodeId((String) c[4]);
            // The same screen and page are reused for every case, so their counters start again
            // from zero.
            screen.closed = 0;
            page.closed = 0;
            screen.show();
            page.show();
            // Only the last case asks the ad service, so it expects 0 callbacks before idling and
            // 1 after; the others expect 1 at once and no second one later.
            int atOnce = (Boolean) c[5] ? 1 : 0;
            assertEquals(atOnce, screen.closed);
            assertEquals(atOnce, page.closed);
            // Running the looper delivers the later failure of the load, which must add the one
            // missing callback and nothing more.
            TestSupport.idle();
            assertEquals(1, screen.closed);
            assertEquals(1, page.closed);
            // A video that was not watched does not restart the pacing.
            assertEquals(last, AdActivity.lastWatchVideo);
        }
        // A page not attached to a screen answers at once.
        detached.show();
        assertEquals(1, detached.closed);
    }
}
