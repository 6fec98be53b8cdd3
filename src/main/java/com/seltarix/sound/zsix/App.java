/*
 * Application subclass that runs once per process. onCreate stores itself in a static field and
 * then initialises the permission, swipe-back, HTTP, database, recorder, UMConfigure and FFmpeg
 * libraries in sequence. The rest of the class builds storage paths from that instance. Each path
 * getter except getCachePath first asks FileUtils.createFolder to make the directory and prints or
 * logs its result, and the path is returned whatever that call gave back. Other classes reach
 * these helpers through getContext, which returns null until onCreate has run.
 */
package com.seltarix.sound.zsix;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.util.FileUtils;
import com.seltarix.sound.zsix.util.RxHttpManager;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

import org.litepal.LitePal;

import tech.oom.idealrecorder.IdealRecorder;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    /**
     * Assigned only in onCreate and never cleared, so it holds the one Application instance for
     * the process.
     */
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library calls below, so any later caller of getContext sees a
        // non-null instance.
        context = this;
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        RxHttpManager.init(this);
        LitePal.initialize(this);
        IdealRecorder.init(this);
        // preInit takes its key from AdConfig.UmengId and the channel name from the
        // R.string.channel resource.
        UMConfigure.preInit(this,AdConfig.UmengId,getString(R.string.channel));
        //设置debug模式开关，控制CMD命令行等日志打印
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before the init calls
        // there load classes from a secondary dex.
        MultiDex.install(this);
    }
    /**
     * 缓存
     */
    public String getCachePath() {
        // getExternalCacheDir can return null when shared storage is unavailable, and a returned
        // directory may not exist; both cases fall back to the internal cache directory.
        File file = this.getExternalCacheDir();
        if (file != null && file.exists()) return file.getAbsolutePath();
        return this.getCacheDir().getAbsolutePath();
    }


    public String getCacheTempPath() {
        // Built from the package name rather than from getCacheDir, and independent of
        // getCachePath; with package p the result is /data/data/p/cache/temp.
        String path = "/data/data/" + App.getContext().getPackageName() + "/cache/temp";
        // Logged as one line with no separators, and the createFolder result is appended directly
        // after the path.
        logD(new String[]{"getCacheTempPath(): ", path, FileUtils.createFolder(path) + ""});
        return path;
    }

    /**
     * 本地数据的路径
     */
    public String getDatabasePath() {
        // Sits under whichever root getCachePath chose, so it moves between external and internal
        // cache along with that choice.
        String path = getCachePath() + "/databases";
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getImgPath() {
        // Shared Pictures directory plus a subfolder named by the app_name string; concatenation
        // turns the CharSequence from getText into text. The Movies, Music, Downloads and
        // Documents getters below follow the same pattern.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + this.getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getVideoPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + this.getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getAudioPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + this.getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getDownloadPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + this.getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getDocumentsPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + this.getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getSystemScreenshotPath(int androidVer) {
        // Only androidVer == 1 selects DCIM; any other value, including 0, selects Pictures, and
        // /Screenshots is appended either way.
        String path = Environment.getExternalStoragePublicDirectory((androidVer == 1) ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots";
        System.out.println("getSystemScreenshotPath: " + path);
        FileUtils.createFolder(path);
        return path;
    }
    /**
     * 复制文本到剪切板
     *
     * @param content
     * @return: void
     */
    public void copyText(String content) {
        // Replaces the current primary clip with a plain-text clip labelled "text".
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    private void logD(String... strs) {
        StringBuilder log = new StringBuilder();
        // Null or zero-length input skips the loop but still logs an empty message.
        if (strs != null && strs.length > 0) {
            for (String s : strs) {
                log.append(s);
            }
        }
        Log.d(TAG, log.toString());
    }
}
