/*
 * Each loader reads the last activity given to setActivity and checks the switches and slot ids in
 * AdConfig. It then builds an AdSlot sized from the screen through UIUtils and asks a TTAdNative
 * from TTAdManagerHolder to load. Callers chain getInstance().setActivity(activity) before every
 * load, because the stored reference may be cleared or may point at another screen. The
 * full-screen and banner loaders fail silently, while loadRewardVideoAd always reports back to its
 * caller.
 */
package com.seltarix.sound.zsix.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads and shows the ads of the second pages: the rewarded video behind AdActivity/AdFragment's
 * showVideoAd, the full-screen (dialog) video and the banners, with the slot ids from AdConfig.
 * The activity is held weakly, so the singleton does not keep a closed screen alive.
 */
public class AdManager {

    private static final String TAG = "广告TAG";

    /**
     * Created lazily under the class lock in getInstance, and never reset.
     */
    private static AdManager instance;

    /**
     * Overwritten by every setActivity, so the most recent caller's screen is the one used.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Answer of a rewarded video: called once, with true when the video was shown and closed, and
     * false when it could not be loaded or shown.
     */
    public interface OnVideoAdListener {
        void onVideoFinish(boolean watched);
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns this, so the load call can be chained.
     */
    public AdManager setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
        return this;
    }

    private Activity getActivity() {
        // Null when no activity was set or when it has been collected.
        return mActivity == null ? null : mActivity.get();
    }

    private static TTAdNative createAdNative(Activity activity) {
        // A null manager from the holder gives null, and each loader treats that as no ad.
        TTAdManager manager = TTAdManagerHolder.get();
        return manager == null ? null : manager.createAdNative(activity);
    }

    /**
     * 全屏视频（插屏）广告，打开首页时弹出
     *
     * @param finishOnClose true closes the activity once the ad is closed
     */
    public void loadFullVideoAd(final boolean finishOnClose) {
        final Activity activity = getActivity();
        // The checks run in this order: no screen, ads off, dialog switch off, no slot id. Any of
        // them returns without a callback.
        if (activity == null || AdConfig.adDisable || !AdConfig.Dialogshow
                || TextUtils.isEmpty(AdConfig.getDialogCodeId())) {
            return;
        }
        // The dialog ad keeps its own pace: at most one per AdDelay.
        if (System.currentTimeMillis() - AdActivity.lastShowDialog < AdActivity.AdDelay) {
            return;
        }
        try {
            TTAdNative adNative = createAdNative(activity);
            if (adNative == null) {
                return;
            }
            // The express size is the screen in dp, its height converted from pixels; the image
            // size is the same screen in pixels.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getDialogCodeId())
                    .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(activity), UIUtils.px2dip(activity, UIUtils.getScreenHeight(activity)))
                    .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), UIUtils.getScreenHeight(activity))
                    .setAdCount(1)
                    .build();
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Load failures are only logged, and the caller is not told.
                    Log.i(TAG, "全屏视频加载失败: " + code + " " + message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // A screen that began finishing during the load gets no ad.
                    if (ad == null || activity.isFinishing()) {
                        return;
                    }
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            // Stamped when the ad is shown, not when it is closed, so the pacing
                            // window starts at display.
                            AdActivity.lastShowDialog = System.currentTimeMillis();
                        }

                        @Override
                        public void onAdClose() {
                            if (finishOnClose) {
                                // Uses the captured activity rather than the weak reference, so
                                // the screen that asked is the one closed.
                                activity.finish();
                            }
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }

                @Override
                public void onFullScreenVideoCached() {

                }
            });
        } catch (Exception e) {
            // Any exception while building or loading is printed and then swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 激励视频。The listener is answered exactly once, whatever the SDK reports and in which order.
     */
    public void loadRewardVideoAd(final OnVideoAdListener listener) {
        final Activity activity = getActivity();
        // A one-element array lets the lambda flip a shared flag, since a captured local cannot be
        // reassigned.
        final boolean[] answered = {false};
        // Every SDK path below reports through this wrapper instead of the listener; the flag
        // drops, for instance, an onAdClose that follows onVideoError.
        final OnVideoAdListener once = watched -> {
            if (answered[0]) {
                return;
            }
            answered[0] = true;
            if (listener != null) {
                listener.onVideoFinish(watched);
            }
        };
        // Unlike the other loaders, this one reads no switch itself; AdActivity.skipVideoAd checks
        // the switches before calling.
        if (activity == null || TextUtils.isEmpty(AdConfig.getVideoCodeId())) {
            once.onVideoFinish(false);
            return;
        }
        try {
            TTAdNative adNative = createAdNative(activity);
            if (adNative == null) {
                once.onVideoFinish(false);
                return;
            }
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getVideoCodeId())
                    .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(activity), UIUtils.px2dip(activity, UIUtils.getScreenHeight(activity)))
                    .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), UIUtils.getScreenHeight(activity))
                    .setAdCount(1)
                    .build();
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "激励视频加载失败: " + code + " " + message);
                    // A load error answers false, so the guarded action still runs.
                    once.onVideoFinish(false);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // A null ad or a finishing screen still gets an answer, so the caller is never
                    // left waiting.
                    if (ad == null || activity.isFinishing()) {
                        once.onVideoFinish(false);
                        return;
                    }
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClose() {
                            // Closing counts as watched whether or not the video ran to its end.
                            once.onVideoFinish(true);
                        }

                        @Override
                        public void onVideoError() {
                            // A playback error answers false, and if a close arrives afterwards,
                            // once drops it.
                            once.onVideoFinish(false);
                        }
                    });
                    try {
                        ad.showRewardVideoAd(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from showRewardVideoAd also answers false instead of
                        // leaving the caller waiting.
                        once.onVideoFinish(false);
                    }
                }

                @Override
                public void onRewardVideoCached() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The outer catch covers building the AdSlot and sending the load request.
            once.onVideoFinish(false);
        }
    }

    /**
     * Banner模板广告，放入container；加载失败时container保持为空
     */
    public void loadBannerAd(final ViewGroup container) {
        final Activity activity = getActivity();
        // There is no callback here, so every early return just leaves the container untouched.
        if (activity == null || container == null || TextUtils.isEmpty(AdConfig.getBannerCodeId())) {
            return;
        }
        try {
            TTAdNative adNative = createAdNative(activity);
            if (adNative == null) {
                return;
            }
            // For example, a screen 360 dp wide asks for a banner of 360 x 54 dp.
            float widthDp = UIUtils.getScreenWidthDp(activity);
            // The usual 600x90 banner ratio.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getBannerCodeId())
                    .setExpressViewAcceptedSize(widthDp, widthDp * 90 / 600)
                    .setAdCount(1)
                    .build();
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "banner加载失败: " + code + " " + message);
                    // Clearing on error leaves no stale ad in the container.
                    container.removeAllViews();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads == null || ads.isEmpty() || activity.isFinishing()) {
                        return;
                    }
                    // Only the first returned ad is used, matching the count of one requested.
                    TTNativeExpressAd ad = ads.get(0);
                    View adView = ad.getExpressAdView();
                    // Old content is removed first, so reloading a container does not stack
                    // banners.
                    container.removeAllViews();
                    if (adView != null) {
                        container.addView(adView);
                    }
                    ad.render();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
