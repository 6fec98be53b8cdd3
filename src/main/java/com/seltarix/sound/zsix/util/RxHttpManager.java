package com.seltarix.sound.zsix.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {

    /**
     * Plain client with OkHttp defaults: no cookies, no cache settings, and none of the 10-second
     * timeouts below.
     */
    public static OkHttpClient simpleClient = new OkHttpClient.Builder().build();

    public static void init(Application app) {
        // Cookies are persisted in a file under the app's private cache directory, where no other
        // app can read them; they survive restarts but can be cleared together with the cache.
        File cookieStore = new File(app.getCacheDir(), "RxHttpCookie");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieStore))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        //设置 OkHttp 全局配置，非必须
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);
        // Cache limit is 100 * 1000 = 100,000 bytes. Requests go to the network first and fall
        // back to the cached response only when the network fails.
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // The "time" parameter is left out of cache keys, so requests that differ only by
        // timestamp share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
