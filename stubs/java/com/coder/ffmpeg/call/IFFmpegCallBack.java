// Small stand-in for FFmpegCommand's IFFmpegCallBack (library com.coder.ffmpeg, which no registry here serves).
package com.coder.ffmpeg.call;

/** Events of one FFmpegCommand.runCmd run, delivered on the main thread. */
public interface IFFmpegCallBack {

    void onStart();

    /** progress in percent, pts: position reached in the output in milliseconds. */
    void onProgress(int progress, long pts);

    void onCancel();

    void onComplete();

    void onError(int errorCode, String errorMsg);
}
