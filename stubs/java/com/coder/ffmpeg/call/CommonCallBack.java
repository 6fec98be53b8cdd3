// Small stand-in for FFmpegCommand's CommonCallBack (library com.coder.ffmpeg, which no registry here serves).
package com.coder.ffmpeg.call;

/** An IFFmpegCallBack whose methods do nothing until overridden. */
public abstract class CommonCallBack implements IFFmpegCallBack {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress, long pts) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
