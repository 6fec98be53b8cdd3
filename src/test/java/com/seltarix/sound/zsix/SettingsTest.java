/*
 * Tests the rows of the settings page in MainActivity's third tab: the privacy and agreement rows,
 * which open PrivacyActivity on a page url taken from the server or on a bundled asset, and the
 * about screen, the feedback screen and the recommendation switch icon. setUp starts MainActivity
 * with no server and keeps the page's root view; open taps a row and starts the screen it
 * launched, and page adds a wait for the url the WebView loads. Tests that need a server point
 * ApiConfig at a MockWebServer, whose queued answers go out in the order requests arrive.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.PickerMediaActivity;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.seltarix.sound.zsix.activity.AboutActivity;
import com.seltarix.sound.zsix.activity.FeedbackActivity;
import com.seltarix.sound.zsix.activity.PrivacyActivity;
import com.seltarix.sound.zsix.ad.TTAdManagerHolder;
import com.seltarix.sound.zsix.entity.ApiConfig;
import com.seltarix.sound.zsix.fragment.SettingFragment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the 我的 page of MainActivity and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    private View settings;

    @Before
    public void setUp() {
        // Points the app at an address where nothing answers before MainActivity starts, so any
        // request it sends at start fails instead of reaching a real server.
        TestSupport.offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Index 2 is the settings page; selecting it and idling lets the pager attach the
        // fragment, and requireView throws when the fragment has no view yet.
        main.tabSegment.selectTab(2);
        TestSupport.idle();
        Fragment page = ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(2);
        assertTrue(page instanceof SettingFragment);
        settings = page.requireView();
    }

    /** Taps a row of the 我的 page and opens the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        // performClick runs the row's listener at once; the idle after it runs what the listener
        // posted before the started intent is read.
        settings.findViewById(row).performClick();
        TestSupport.idle();
        // Takes the next start from MainActivity's queue, so each call must follow exactly one tap
        // that starts a screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static String title(Activity activity) {
        return ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTitleView().getText().toString();
    }

    /** Opens the row's PrivacyActivity and waits for the url its WebView loads. */
    private String page(int row, String title) {
        PrivacyActivity privacy = open(row, PrivacyActivity.class);
        assertEquals(title, title(privacy));
        WebView web = privacy.findViewById(R.id.webView);
        // The url is set only once the page lookup has answered, so the looper is run until one is
        // loaded.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void policyRowsLoadTheServerPage() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            ApiConfig.baseUrl = server.url("/").toString();
            ApiConfig.pageUrl = server.url("/pages/").toString();
            // The first answer serves the privacy row and the second the agreement row, one
            // request each; the loaded url is pageUrl plus the answer's pageUrl, as in the
            // server's /pages/ followed by policy.html.
            server.enqueue(new MockResponse().setBody("{code:200,obj:{pageUrl:'policy.html'}}"));
            server.enqueue(new MockResponse().setBody("{code:200,obj:{pageUrl:'agreement.html'}}"));
            assertEquals(ApiConfig.pageUrl + "policy.html", page(R.id.layoutPrivacy, "隐私政策"));
            // takeRequest gives requests in the order they came, so this reads the privacy row's
            // request body.
            assertTrue(server.takeRequest().getBody().readUtf8().startsWith("umengid=com.npbgso.eaezdsc.hqevyba&"));
            assertEquals(ApiConfig.pageUrl + "agreement.html", page(R.id.policy, "用户协议"));
            assertEquals("/api/getPolicyInfo", server.takeRequest().getPath());
        }
    }

    @Test
    public void policyRowsFallBackToTheBundledPages() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            ApiConfig.baseUrl = server.url("/").toString();
            // Two error answers, one for each row; a code other than 200 must make both rows load
            // the bundled asset pages.
            for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setBody("{code:404,msg:'none'}"));
            assertEquals("file:///android_asset/privacy_policy.html", page(R.id.layoutPrivacy, "隐私政策"));
            assertEquals("file:///android_asset/user_agreement.html", page(R.id.policy, "用户协议"));
        }
        // With no server at all the same fallback urls must load.
        TestSupport.offline();
        assertEquals("file:///android_asset/privacy_policy.html", page(R.id.layoutPrivacy, "隐私政策"));
        assertEquals("file:///android_asset/user_agreement.html", page(R.id.policy, "用户协议"));
        // Checks that both fallback urls name files that really are among the app's assets.
        assertTrue(Arrays.asList(App.getContext().getAssets().list(""))
                .containsAll(Arrays.asList("privacy_policy.html", "user_agreement.html")));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = open(R.id.layoutAbout, AboutActivity.class);
        assertEquals("关于我们", title(about));
        assertEquals("V1.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void feedbackPicksAPictureThenSubmitsAndCloses() {
        FeedbackActivity feedback = open(R.id.feedback, FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.etContent);
        content.setText("声音太小了");
        feedback.findViewById(R.id.addimg).performClick();
        TestSupport.idle();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        PickerMediaParameter asked = pick.intent.getParcelableExtra(PickerMediaActivity.EXTRA_PARAMETER);
        assertEquals(PickerMediaParameter.TYPE_PICTURE, asked.getType());
        assertEquals(1, asked.getRequestCode());
        // A cancelled pick that carries no data must leave the feedback screen open.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertFalse(feedback.isFinishing());

        // Submitting needs no picture: the success dialog shows, the text box is cleared and the
        // screen finishes.
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
        assertEquals("", content.getText().toString());
        assertTrue(feedback.isFinishing());
        TestSupport.idle(); // lets ButterKnife's click debounce reset
    }

    @Test
    public void noticeIconFlipsTheStoredChoice() {
        ImageView notice = settings.findViewById(R.id.qib_user_notice);
        // The switch must start on; the second tap turns it back on, so the test leaves the stored
        // choice as it found it.
        assertTrue(TTAdManagerHolder.getNoticeState());
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());
        notice.performClick();
        TestSupport.idle();
        assertFalse(TTAdManagerHolder.getNoticeState());
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(notice.getDrawable()).getCreatedFromResId());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        notice.performClick();
        TestSupport.idle();
        assertTrue(TTAdManagerHolder.getNoticeState());
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());
    }
}
