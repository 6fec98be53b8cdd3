// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// the SDK "starts", and every ad load answers that no ad is available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /**
     * Only the settings are kept and the context is ignored; the SDK sets itself up here, while
     * this stub contacts no service.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Answers on the main thread: success once init has been called, else a failure. */
    public static void start(Callback callback) {
        boolean initialised = config != null;
        ready = initialised;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (initialised) callback.success();
            else callback.fail(4000, "TTAdSdk.init was not called");
        });
    }

    /** Takes over the settings the update carries (the personalised-ads data). */
    public static void updateAdConfig(TTAdConfig update) {
        if (config == null) config = update;
        else if (update != null && update.data != null) config.data = update.data;
    }

    public static boolean isSdkReady() {
        return ready;
    }
}
