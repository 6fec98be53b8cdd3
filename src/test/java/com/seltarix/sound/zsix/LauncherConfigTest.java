/*
 * Runs LauncherActivity against a MockWebServer and checks how its two requests set the static ad
 * switches in AdConfig and AdActivity. The first request asks for the config by key, and the
 * second asks for the close switches by channel. answer points ApiConfig.baseUrl at the server and
 * queues the replies in order, and launchToMain requires MainActivity to be the next screen. The
 * switches are statics, so resetAds restores their defaults around each test and between cases.
 * The retry test shows that both requests share one budget of three tries.
 */
package com.seltarix.sound.zsix;

import android.content.Intent;

import com.seltarix.sound.zsix.activity.LauncherActivity;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.entity.ApiConfig;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LauncherActivity's rules: the config answers, the close switches and the retry count all chains share. */
@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {

    /**
     * A close-switch reply with no entries, queued second so that only the config reply decides
     * the flags.
     */
    private static final String OPEN = "{code:200,obj:[]}";

    /** The ad switches are statics that outlive a test: back to their defaults. */
    static void resetAds() {
        AdConfig.adDisable = false;
        AdConfig.isShowSplashAd = false;
        AdConfig.Videoshow = false;
        AdConfig.Dialogshow = false;
        AdConfig.Bannershow = false;
        AdConfig.Feedshow = false;
        AdConfig.adMode = 0;
        AdActivity.AdDelay = 0;
        AdActivity.lastWatchVideo = 0;
    }

    /** Points the app at the server and queues the answers; null is an HTTP 500. */
    static void answer(MockWebServer server, String... bodies) {
        ApiConfig.baseUrl = server.url("/").toString();
        for (String body : bodies) {
            // MockWebServer gives the queued replies in order, one per request.
            server.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
        }
    }

    private static void launchToMain(MockWebServer server, String... bodies) {
        answer(server, bodies);
        // Every launch, however its requests went, must still end on MainActivity.
        assertEquals(MainActivity.class.getName(), StartFlowTest.launch().getComponent().getClassName());
    }

    private static String body(RecordedRequest request) {
        // The config request sends its key in the body, so the body is read as text to compare the
        // key.
        return request.getBody().readUtf8();
    }

    @Before
    @After
    public void resetAdSwitches() {
        resetAds();
    }

    @Test
    public void configAnswersSetModeDelaySplashAndAdsOff() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // First launch: the fixed key; the slot ids are stored, adMode 3 wins over vacation,
            // adDelay minutes become ms, closeAd 1 turns ads off.
            launchToMain(server, "{code:200,closeAd:1,vacation:1,obj:{appName:'5001',huawei:'887',vivo:'946',"
                    + "xiaomi:'947',oppo:'948',three:'949',adMode:'3',adDelay:'2'}}", OPEN);
            // Requests come back in arrival order: first the config, then the close switch, which
            // is taken and ignored so the next launch's takeRequest starts at its own config.
            assertEquals("key=com.npbgso.eaezdsc.hqevyba", body(server.takeRequest()));
            server.takeRequest();
            assertEquals("5001", AdConfig.getAdAppId());
            assertEquals("948", AdConfig.getBannerCodeId());
            assertEquals("949", AdConfig.getFeedCodeId());
            assertEquals(3, AdConfig.adMode);
            // adDelay '2' minutes becomes 2 × 60000 = 120000 ms.
            assertEquals(120000, AdActivity.AdDelay);
            assertTrue(AdConfig.adDisable);
            assertTrue(AdConfig.isShowSplashAd);

            // Later launches ask by the stored app id and keep the stored ids; on a Huawei device a
            // zol entry hides the splash; an unknown adMode keeps the reply's vacation, a bad adDelay keeps AdDelay;
            // status 0 with this channel's entry at 1.4 turns ads off.
            resetAds();
            // Preset so the test can see that the bad 'abc' leaves AdDelay untouched.
            AdActivity.AdDelay = 5000;
            ShadowBuild.setManufacturer("HUAWEI");
            String channel = App.getContext().getString(R.string.channel);
            launchToMain(server, "{code:200,closeAd:0,vacation:2,obj:{status:'0'," + channel + ":'1.4',"
                    + "vivo:'111',adMode:'7',adDelay:'abc',zol:'1'}}", OPEN);
            // The app id stored by the first launch replaces the fixed key.
            assertEquals("key=5001", body(server.takeRequest()));
            server.takeRequest();
            // The id stored by the first launch is kept, although this reply sends 111.
            assertEquals("946", AdConfig.getVideoCodeId());
            // The unknown adMode 7 is ignored, so the mode follows the reply's vacation value of
            // 2.
            assertEquals(2, AdConfig.adMode);
            assertEquals(5000, AdActivity.AdDelay);
            assertFalse(AdConfig.isShowSplashAd);
            assertTrue(AdConfig.adDisable);

            // Without an obj map closeAd alone decides, and can turn ads back on.
            resetAds();
            // Set beforehand so that only the reply can turn ads back on.
            AdConfig.adDisable = true;
            launchToMain(server, "{code:200,closeAd:0}", OPEN);
            assertFalse(AdConfig.adDisable);

            // A code other than 200 turns ads off by closeAd and leaves the rest.
            resetAds();
            launchToMain(server, "{code:500,closeAd:1,vacation:4,obj:{adMode:'1'}}", OPEN);
            assertTrue(AdConfig.adDisable);
            // adMode keeps its reset value 0 despite the obj's '1'.
            assertEquals(0, AdConfig.adMode);
        }
    }

    @Test
    public void sessionCookiesAreKeptInThePrivateCache() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The cookie comes on the config reply; the queued OPEN answers the close-switch
            // request.
            server.enqueue(new MockResponse().setBody("{code:200,closeAd:0}").addHeader("Set-Cookie", "sid=1"));
            launchToMain(server, OPEN);
            // The cookies are stored as files in the RxHttpCookie folder of the cache directory,
            // here exactly one file.
            File[] stored = new File(App.getContext().getCacheDir(), "RxHttpCookie").listFiles();
            assertEquals(1, stored.length);
            assertTrue(new String(Files.readAllBytes(stored[0].toPath())).contains("sid=1"));
        }
    }

    @Test
    public void closeSwitchesSetEachSlotAndOtherCodesTurnAdsOff() throws Exception {
        String config = "{code:200,closeAd:0,obj:{appName:'5001',huawei:'887',vivo:'946'}}";
        try (MockWebServer server = new MockWebServer()) {
            // Each flag starts opposite to its answer, so a switch written to the wrong flag shows.
            AdConfig.Dialogshow = true;
            AdConfig.Feedshow = true;
            // By the assertions below, sName 1 to 5 set the splash, video, dialog, banner and feed
            // flags, and isOpen '1' turns a flag on.
            launchToMain(server, config, "{code:200,obj:[{sName:'1',isOpen:'0'},{sName:'2',isOpen:'1'},"
                    + "{sName:'3',isOpen:'0'},{sName:'4',isOpen:'1'},{sName:'5',isOpen:'0'},{sName:'6',isOpen:'1'}]}");
            assertTrue(server.takeRequest().getPath().startsWith("/api/queryConfigByKey"));
            assertEquals("/api/vip/queryCloseSwitch?channel=" + App.getContext().getString(R.string.channel),
                    server.takeRequest().getPath());
            assertFalse(AdConfig.isShowSplashAd);
            assertTrue(AdConfig.Videoshow);
            assertFalse(AdConfig.Dialogshow);
            assertTrue(AdConfig.Bannershow);
            assertFalse(AdConfig.Feedshow);
            assertFalse(AdConfig.adDisable);

            resetAds();
            // A 401 turns ads off and ignores its entry list, so Videoshow keeps its default
            // false.
            launchToMain(server, config, "{code:401,obj:[{sName:'2',isOpen:'1'}]}");
            assertTrue(AdConfig.adDisable);
            assertFalse(AdConfig.Videoshow);
        }
    }

    @Test
    public void failedRequestsShareThreeTriesAcrossTheChains() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Nothing good: three config tries, then the switch gets one; no splash id, so ads off.
            launchToMain(server, null, null, null, null);
            // Four requests in all: three for the config and one for the switch.
            assertEquals(4, server.getRequestCount());
            for (int i = 0; i < 3; i++) assertEquals("/api/queryConfigByKey", server.takeRequest().getPath());
            assertTrue(server.takeRequest().getPath().startsWith("/api/vip/queryCloseSwitch"));
            assertTrue(AdConfig.adDisable);

            // One config failure leaves the switch two tries, after which the config's flags stand.
            resetAds();
            // One failure, then a good config, uses two of the three tries; the switch fails once
            // with the last try, and the count goes from 4 to 8 because the server counts across
            // launches.
            launchToMain(server, null, "{code:200,closeAd:0,obj:{appName:'5001',huawei:'887',adMode:'2'}}", null, null);
            assertEquals(8, server.getRequestCount());
            assertEquals(2, AdConfig.adMode);
            assertFalse(AdConfig.adDisable);

            // A relaunch that only brings the task to the front closes at once and asks nothing.
            LauncherActivity front = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
            TestSupport.idle();
            assertTrue(front.isFinishing());
            // Nothing is started, so MainActivity is not opened a second time.
            assertEquals(null, shadowOf(front).getNextStartedActivity());
            assertEquals(8, server.getRequestCount());
        }
    }
}
