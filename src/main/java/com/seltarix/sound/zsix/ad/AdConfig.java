/*
 * The switches and adMode are plain static fields, read by AdActivity, AdFragment and AdManager.
 * The app id and the five slot ids go through a private SharedPreferences file. Each getter reads
 * that file afresh on every call, and each setter writes with apply. An empty dialog, video or
 * banner id turns that ad off, because the matching loader in AdManager returns when its id is
 * empty.
 */
package com.seltarix.sound.zsix.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.seltarix.sound.zsix.App;

/**
 * Ad switches and slot ids. The switches live in memory and are set at every launch by
 * LauncherActivity; the app id and the slot ids are kept in the "AdConfig" preferences file so
 * later launches can refresh the config by the stored app id.
 */
public class AdConfig {

    /**
     * 友盟AppKey
     */
    public static final String UmengId = "6583f0a1a7208a5af18e2c4d";

    /** true turns every ad off, whatever the single switches say. */
    public static boolean adDisable = false;
    /** 开屏广告 */
    public static boolean isShowSplashAd = false;
    /** 激励视频 */
    public static boolean Videoshow = false;
    /** 插屏（全屏视频）广告 */
    public static boolean Dialogshow = false;
    /** banner广告 */
    public static boolean Bannershow = false;
    /** 信息流广告 */
    public static boolean Feedshow = false;
    /** The server's ad mode, 1 to 5; 0 until a config has been read. */
    public static int adMode = 0;

    /**
     * Preference file name and keys; renaming one leaves the values stored under the old name
     * unread.
     */
    private static final String SP_NAME = "AdConfig";
    private static final String KEY_APP_ID = "adAppId";
    private static final String KEY_SPLASH = "splashCodeId";
    private static final String KEY_VIDEO = "videoCodeId";
    private static final String KEY_DIALOG = "dialogCodeId";
    private static final String KEY_BANNER = "bannerCodeId";
    private static final String KEY_FEED = "feedCodeId";

    /**
     * Compares manufacturer and brand regardless of case, and a brand of honor also counts.
     */
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * "1" is the placeholder id before any config has been stored.
     */
    public static String getAdAppId() {
        return getString(KEY_APP_ID, "1");
    }

    public static void setAdAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public static String getSplashCodeId() {
        return getString(KEY_SPLASH, "");
    }

    public static void setSplashCodeId(String codeId) {
        putString(KEY_SPLASH, codeId);
    }

    public static String getVideoCodeId() {
        // An empty default leaves the rewarded video unloaded: loadRewardVideoAd then answers
        // false at once, so the guarded action still runs.
        return getString(KEY_VIDEO, "");
    }

    public static void setVideoCodeId(String codeId) {
        putString(KEY_VIDEO, codeId);
    }

    public static String getDialogCodeId() {
        return getString(KEY_DIALOG, "");
    }

    public static void setDialogCodeId(String codeId) {
        putString(KEY_DIALOG, codeId);
    }

    public static String getBannerCodeId() {
        // With no stored id, loadBannerAd returns and the banner containers are left as they are.
        return getString(KEY_BANNER, "");
    }

    public static void setBannerCodeId(String codeId) {
        putString(KEY_BANNER, codeId);
    }

    public static String getFeedCodeId() {
        return getString(KEY_FEED, "");
    }

    public static void setFeedCodeId(String codeId) {
        putString(KEY_FEED, codeId);
    }

    private static SharedPreferences getSp() {
        // Fetched from App's context on each call; MODE_PRIVATE keeps the file to this app.
        return App.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    /**
     * A null value (a key missing from the server's map) removes the entry, so the getter gives
     * its default again.
     */
    private static void putString(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a getter called right after reads the new value.
            getSp().edit().remove(key).apply();
        } else {
            getSp().edit().putString(key, value).apply();
        }
    }
}
