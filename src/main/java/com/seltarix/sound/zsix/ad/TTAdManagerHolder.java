/*
 * Sets up the ad SDK once per process and passes the user's personalized-ads choice to it. init
 * calls TTAdSdk.init only the first time, then doStart calls TTAdSdk.start unless a start is
 * already pending or has succeeded, in which case the caller is told success at once. The choice
 * is stored in the "ADNotice" preferences under "isOpen", defaulting to true, and getData turns it
 * into the JSON the SDK config carries, both at init and on each updateNotice.
 */
package com.seltarix.sound.zsix.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seltarix.sound.zsix.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTAdManagerHolder {
    private static boolean sInit;
    /**
     * Set before start is requested and cleared only on failure, so a failed start is retried by
     * the next init call.
     */
    private static boolean sStart;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(TTAdSdk.Callback callback) {
        doInit(callback);
    }

    //step1:接入网盟广告sdk的初始化操作
    private static void doInit(TTAdSdk.Callback callback) {
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig());
            sInit = true;
        }
        doStart(callback);
    }

    private static void doStart(final TTAdSdk.Callback initCallback) {
        if (!sStart) {
            sStart = true;
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (initCallback != null)
                        initCallback.success();
                }

                @Override
                public void fail(int code, String msg) {
                    sStart = false;
                    if (initCallback != null)
                        initCallback.fail(code, msg);
                }
            });
        } else {
            // A start is already pending or done, so success is reported at once without waiting
            // on the SDK.
            if (initCallback != null)
                initCallback.success();
        }
    }

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId()) //广告appid
                .directDownloadNetworkType()
                .data(getData(getNoticeState()))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示,若设置为false则会导致通知栏不显示下载进度
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false) //是否支持多进程
                .build();
    }

    /**
     * 是否显示广告消息
     *
     * @param isOpen 是否显示
     */
    public static void updateNotice(boolean isOpen) {
        SharedPreferences sp = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isOpen", isOpen).apply();
        // Only the data field is set, so this update carries just the new flag; the preference is
        // written first so a later buildConfig reads the same value.
        TTAdConfig config = new TTAdConfig.Builder()
                .data(getData(isOpen))
                .build();
        TTAdSdk.updateAdConfig(config);
    }

    public static boolean getNoticeState() {
        SharedPreferences spf = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return spf.getBoolean("isOpen", true);
    }

    /**
     * Example: true gives [{"name":"personal_ads_type","value":"1"}] and false the same with "0";
     * if building the JSON throws, an empty string is returned.
     */
    private static String getData(boolean isOpen) {
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", isOpen ? "1" : "0");
            array.put(jsonObject);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
