/*
 * For fragments, showVideoAd calls fragmentAdClose at once when the fragment is detached or the ad
 * is skipped. Otherwise it calls fragmentAdClose from the video's answer, after stamping
 * AdActivity.lastWatchVideo when the video was watched.
 */
package com.seltarix.sound.zsix.ad;

import android.app.Activity;

import com.seltarix.sound.zsix.base.BaseFragment;

/**
 * Fragment counterpart of AdActivity, sharing its pacing statics: showVideoAd always ends in
 * exactly one fragmentAdClose. Declares no topBar field, so Kotlin subclasses keep the synthetic one.
 */
public abstract class AdFragment extends BaseFragment {

    protected void showVideoAd() {
        Activity activity = getActivity();
        // With no activity there is nothing to show the ad on, so the guarded action runs without
        // it.
        if (activity == null || AdActivity.skipVideoAd()) {
            fragmentAdClose();
            return;
        }
        AdManager.getInstance().setActivity(activity).loadRewardVideoAd(watched -> {
            if (watched) {
                AdActivity.lastWatchVideo = System.currentTimeMillis();
            }
            fragmentAdClose();
        });
    }

    /**
     * Runs once after each showVideoAd; subclasses put the action the ad guards here.
     */
    protected void fragmentAdClose() {

    }
}
