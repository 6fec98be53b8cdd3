/*
 * Tests the app's start path: StartActivity, reached through the launcher intent, shows the
 * privacy dialog until it is agreed to and then opens LauncherActivity; LauncherActivity reads the
 * ad configuration, or turns ads off without a server, and opens MainActivity; MainActivity shows
 * seven tabs and copies the bundled voice clips into the cache folder once. launcherStart and
 * launch each drive one screen and give back what it started, and the consent test relies on the
 * agreement being kept between its three starts.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.seltarix.sound.zsix.activity.LauncherActivity;
import com.seltarix.sound.zsix.activity.PrivacyActivity;
import com.seltarix.sound.zsix.activity.StartActivity;
import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.fragment.AudioIconFrament;
import com.seltarix.sound.zsix.fragment.HomeFragment;
import com.seltarix.sound.zsix.fragment.HomeFrament;
import com.seltarix.sound.zsix.fragment.LogFrament;
import com.seltarix.sound.zsix.fragment.SettingFragment;
import com.seltarix.sound.zsix.fragment.ToolFragment;
import com.seltarix.sound.zsix.fragment.WorkFragment;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy consent, launch and main screen: the start of the app as the launcher runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    @After
    public void resetAdSwitches() {
        // Runs both before and after each test, so whatever this resets does not carry over into
        // or out of other tests.
        LauncherConfigTest.resetAds();
    }

    /** StartActivity through the launcher intent, as the home screen starts it. */
    private static Activity launcherStart() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.getContext().getPackageName());
        // Resolving the launcher intent checks that the manifest makes StartActivity the entry
        // point, not only that it can be built.
        ActivityInfo info = App.getContext().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(StartActivity.class.getName(), info.name);
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void privacyDialogUntilAgreedThenStraightToLauncher() {
        TestSupport.offline();
        // First start: the dialog, whose two links open the policy and the agreement.
        Activity first = launcherStart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int type = 0; type < 2; type++) {
            // Span order decides the type: the first link must start PrivacyActivity with type 0,
            // the second with type 1.
            links[type].onClick(content);
            Intent rule = shadowOf(first).getNextStartedActivity();
            assertOpens(PrivacyActivity.class, rule);
            assertEquals(type, rule.getIntExtra("type", -1));
        }
        // Disagree closes the app and stores nothing.
        dialog.findViewById(R.id.btn_disagree).performClick();
        TestSupport.idle();
        assertTrue(first.isFinishing());
        // Nothing started means the app closed without opening another screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Next start asks again; agree opens the launcher.
        Activity second = launcherStart();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_agree).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertTrue(second.isFinishing());
        assertOpens(LauncherActivity.class, shadowOf(second).getNextStartedActivity());

        // A later start shows no dialog and goes straight on.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity third = launcherStart();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(third.isFinishing());
        assertOpens(LauncherActivity.class, shadowOf(third).getNextStartedActivity());
    }

    /** Runs LauncherActivity until it has left for the next screen. */
    static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher leaves when its own work is done, so the looper is run until it finishes,
        // for at most 30 s, before its started intent is read.
        TestSupport.waitFor(launcher::isFinishing);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launchReadsTheConfigThenOpensMain() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The asserts below tie the first answer's obj to AdConfig: appName gives the app id,
            // huawei the splash code, vivo the video code, and adMode '2' becomes the number 2.
            LauncherConfigTest.answer(server,
                    "{code:200,closeAd:0,vacation:1,obj:{appName:'5001',huawei:'887',vivo:'946',xiaomi:'947',"
                            + "oppo:'948',three:'949',adMode:'2',adDelay:'3'}}",
                    "{code:200,obj:[{sName:'1',isOpen:'1'},{sName:'2',isOpen:'1'}]}");
            assertOpens(MainActivity.class, launch());
            assertEquals("5001", AdConfig.getAdAppId());
            assertEquals("887", AdConfig.getSplashCodeId());
            assertEquals("946", AdConfig.getVideoCodeId());
            assertEquals(2, AdConfig.adMode);
            assertTrue(AdConfig.isShowSplashAd && AdConfig.Videoshow && !AdConfig.adDisable);
            // The config request must come first and the close switch query second, with the
            // channel in the query string.
            assertEquals("/api/queryConfigByKey", server.takeRequest().getPath());
            assertTrue(server.takeRequest().getPath().startsWith("/api/vip/queryCloseSwitch?channel="));
        }
    }

    @Test
    public void launchWithNoServerTurnsAdsOffAndStillOpensMain() {
        TestSupport.offline();
        assertOpens(MainActivity.class, launch());
        assertTrue(AdConfig.adDisable);
    }

    @Test
    public void mainShowsTheTabsAndCopiesTheOriginalClipsOnce() throws Exception {
        TestSupport.offline();
        // Emptying the cache folder first means any clips found later were copied by this start;
        // listFiles is null when the folder is missing.
        File temp = new File(App.getContext().getCacheTempPath());
        File[] old = temp.listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        List<String> labels = Arrays.asList("首页", "音乐", "我的", "工具", "更多工具", "备忘录", "文件");
        Class<?>[] pages = {HomeFrament.class, AudioIconFrament.class, SettingFragment.class, HomeFragment.class,
                ToolFragment.class, LogFrament.class, WorkFragment.class};
        assertEquals(7, main.tabSegment.getTabCount());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) main.viewPager.getAdapter();
        assertEquals(7, adapter.getCount());
        // For each index the tab label, the page class and the pager position after selecting the
        // tab must agree.
        for (int i = 0; i < 7; i++) {
            assertEquals(labels.get(i), main.tabSegment.getTab(i).getText().toString());
            assertTrue(pages[i].isInstance(adapter.getItem(i)));
            main.tabSegment.selectTab(i);
            TestSupport.idle();
            assertEquals(i, main.viewPager.getCurrentItem());
        }

        String[] assets = App.getContext().getAssets().list("voice/yuansheng");
        assertTrue(Arrays.asList(assets).contains("唱吧－你不知道的事.mp3"));
        // Every clip in voice/yuansheng must have been copied with content.
        for (String name : assets) assertTrue(name, new File(temp, name).length() > 0);
        // The marker file is there, so a later start copies nothing again.
        File other = new File(temp, assets[0].equals("唱吧－你不知道的事.mp3") ? assets[1] : assets[0]);
        assertTrue(other.delete());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // Had the second MainActivity copied again, the deleted clip would be back.
        assertFalse(other.exists());
    }
}
