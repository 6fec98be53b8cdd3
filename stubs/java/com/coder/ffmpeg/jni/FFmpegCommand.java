// Small stand-in for FFmpegCommand (library com.coder.ffmpeg, which no registry here serves): instead of a
// bundled native ffmpeg it runs the `ffmpeg` program on the PATH, through the RxFFmpeg stand-in's runner.
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegProgress;
import io.reactivex.subscribers.DisposableSubscriber;

public final class FFmpegCommand {

    private FFmpegCommand() {
    }

    /** Starts the command (cmd[0] is "ffmpeg") in the background; the callback hears of it on the main thread. */
    public static void runCmd(String[] cmd, IFFmpegCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack != null) callBack.onStart();
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(new DisposableSubscriber<RxFFmpegProgress>() {
                @Override
                public void onNext(RxFFmpegProgress p) {
                    if (callBack == null) return;
                    if (p.state == RxFFmpegProgress.STATE_CANCEL) callBack.onCancel();
                    else callBack.onProgress(p.progress, p.progressTime);
                }

                @Override
                public void onError(Throwable t) {
                    if (callBack == null) return;
                    int code = t instanceof RxFFmpegInvoke.FFmpegException
                            ? ((RxFFmpegInvoke.FFmpegException) t).getExitCode() : -1;
                    callBack.onError(code, t.getMessage());
                }

                @Override
                public void onComplete() {
                    if (callBack != null) callBack.onComplete();
                }
            });
        });
    }
}
