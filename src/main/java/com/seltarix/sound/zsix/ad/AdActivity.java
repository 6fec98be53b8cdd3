/*
 * showVideoAd either calls adCloseCallBack at once or asks AdManager for a rewarded video and
 * calls it from that answer. lastWatchVideo is stamped only when a video was watched. skipVideoAd
 * reads the switches in AdConfig and the statics here, which AdFragment and AdManager share.
 */
package com.seltarix.sound.zsix.ad;

import android.view.ViewGroup;

import com.seltarix.sound.zsix.base.BaseActivity;

/**
 * Base of the screens that show ads. showVideoAd always ends in exactly one adCloseCallBack: at
 * once when the video ad is off or paced out, else once the rewarded video closes or fails.
 * Declares no view fields, so Kotlin subclasses keep their synthetic bannerView/bannerView2/topBar.
 */
public abstract class AdActivity extends BaseActivity {

    /** When the last rewarded video was closed (ms); 0 for none. Shared with AdFragment. */
    public static long lastWatchVideo = 0;
    /** When the last full-screen (dialog) ad was shown (ms); 0 for none. */
    public static long lastShowDialog = 0;
    /** Reset to true by LauncherActivity at every fresh launch. */
    public static boolean onlyOneVideo = true;
    /** Minimum time between two rewarded videos (and two dialog ads), in milliseconds. */
    public static int AdDelay = 0;

    /**
     * Whether showVideoAd answers at once without an ad: ads or videos are off, or the last video
     * closed less than AdDelay ago.
     */
    static boolean skipVideoAd() {
        // For example, with AdDelay 30000 and a video closed 10000 ms ago the ad is skipped. With
        // AdDelay 0 the pacing part is never true, and lastWatchVideo 0 means no video has been
        // watched yet.
        return AdConfig.adDisable || !AdConfig.Videoshow
                || (lastWatchVideo > 0 && System.currentTimeMillis() - lastWatchVideo < AdDelay);
    }

    protected void showVideoAd() {
        if (skipVideoAd()) {
            adCloseCallBack();
            return;
        }
        AdManager.getInstance().setActivity(this).loadRewardVideoAd(watched -> {
            // A failed or missing video does not open the pacing window, so the next save tries
            // the ad again.
            if (watched) {
                lastWatchVideo = System.currentTimeMillis();
            }
            adCloseCallBack();
        });
    }

    /**
     * Runs once after each showVideoAd; subclasses put the action the ad guards here.
     */
    protected void adCloseCallBack() {

    }

    /**
     * 二级页面的两个banner；广告或banner关闭时两个容器保持为空
     */
    protected void showSecondPageAd_TwoBanner(ViewGroup banner1, ViewGroup banner2) {
        // Both loads go through the same singleton, and setActivity is repeated so that each call
        // uses this screen.
        if (AdConfig.adDisable || !AdConfig.Bannershow) {
            return;
        }
        AdManager.getInstance().setActivity(this).loadBannerAd(banner1);
        AdManager.getInstance().setActivity(this).loadBannerAd(banner2);
    }
}
