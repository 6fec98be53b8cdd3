// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// a splash ad (this stand-in never hands one out).
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);
}
