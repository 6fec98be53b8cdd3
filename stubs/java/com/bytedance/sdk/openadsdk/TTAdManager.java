// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// gives out the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    /**
     * The context is not used, and each call gives a new loader whose loads all fail, whereas the
     * SDK's loader requests real ads.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
