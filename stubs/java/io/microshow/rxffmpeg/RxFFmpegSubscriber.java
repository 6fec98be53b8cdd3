// Small stand-in for RxFFmpeg's RxFFmpegSubscriber (library io.microshow.rxffmpeg, which no registry here serves).
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Receives the events of RxFFmpegInvoke.runCommandRxJava on the main thread. dispose() stops the
 * ffmpeg process; onCancel() then follows if the command was still running.
 */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress p) {
        if (p.state == RxFFmpegProgress.STATE_CANCEL) {
            onCancel();
        } else if (!isDisposed()) {
            onProgress(p.progress, p.progressTime);
        }
    }

    @Override
    public void onError(Throwable t) {
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
