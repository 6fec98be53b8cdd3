// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// a full-screen video ad (this stand-in never hands one out).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdClose();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);
}
